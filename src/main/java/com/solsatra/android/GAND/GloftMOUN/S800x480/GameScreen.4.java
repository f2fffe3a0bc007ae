/*
 * Holds the game's shared static state and drives sound-channel choice, the two volume sliders,
 * staged level loading and the parsing of packed level records. Loading is spread over many calls
 * of runLoadStep: coinCount picks the phase, frameCounter2 picks the step within it, and cueReady
 * is raised once frameCounter2 reaches bonusValue. parseFrames, run during one of those steps,
 * fills frameRects, enemyCounts, eventQueue and flagsMask, and the later sprite steps read
 * flagsMask to decide which sprites to load. Sounds reach a channel through chooseSlot. The slider
 * setters turn a touch x into 0–100 and save it, and drawHud turns the stored values back into
 * knob positions.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import java.io.InputStream;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.r;

/**
 * Every member shown is static, so the class serves as one global store shared by all callers, not
 * as per-instance state.
 */
public final class GameScreen extends GLLib implements ScreenLayout {
    /**
     * Set by runLoadStep when the step counter reaches bonusValue; nothing here clears it again.
     */
    public static boolean cueReady;
    private static boolean cueActive;
    private static int frameCounter;
    /**
     * hasUnvisitedCell takes its loop length from this array but reads cellBits, so cellBits must
     * be at least as long.
     */
    private static short[] cellFlags;
    public static byte[] cellBits;
    private static int cursorX;
    private static int cursorY;
    public static int currentLevel;
    public static int currentScreen;
    /**
     * Load phase read by runLoadStep: 0 loads menu resources, 1 loads a level, 2 unloads and
     * rebuilds sprites 72–77.
     */
    public static int coinCount;
    /**
     * Step index within the current load phase, advanced once per runLoadStep call until it
     * reaches bonusValue.
     */
    public static int frameCounter2;
    public static int bonusValue;
    /**
     * Set to id + 20 by beginCountdown; beginPause only lifts a negative value to 0.
     */
    public static int tilesWide;
    /**
     * Small state value (0–3) gated and set by beginPause and beginCountdown.
     */
    public static int actionCount;
    public static int difficulty;
    public static int gameMode;
    /**
     * Bit set of toggles: bit id is flipped by flipToggle and tested by isToggleOn.
     */
    private static int sfxTrack;
    private static String cheatMessage;
    /**
     * GameClock tick at which the last toggle message was produced.
     */
    private static int messageTimer;
    public static int healthPoints;
    public static int energy;
    public static int ammo;
    public static int keyCount;
    /**
     * First of the three blobs read for map entry 0 in runLoadStep.
     */
    static byte[] dataBuffer;
    public static int gameMode2;
    /**
     * Four ints per type-83 record: field 2, field 3, field 2 + field 4, field 3 + field 5; record
     * k starts at index k << 2.
     */
    static int[] frameRects;
    /**
     * Field 1 of each type-83 record, parallel to frameRects; enemyIndex holds how many entries
     * are filled.
     */
    private static int[] enemyCounts;
    private static int enemyIndex;
    /**
     * Non-83 records from parseFrames are appended here at eventCount, so it must already be
     * allocated large enough.
     */
    static short[][] eventQueue;
    static int eventCount;
    static short eventFlags;
    private static boolean loadingFromSave;
    public static int levelId;
    private static r[] imageCache;
    public static TileMap[] sprites;
    public static String currentPath = null;
    /**
     * Used only as the value resetCursor gives cursorX.
     */
    private static int defaultDelay = 45;
    /**
     * The same twelve ids appear as the cases in markTracked and as the branches of loadLevelFile;
     * runStepAction reports a level's position in this array.
     */
    private static int[] allowedKeys = {0, 1, 2, 3, 4, 5, 10, 11, 12, 15, 16, 20};
    public static boolean musicOn = true;
    public static boolean musicOn2 = true;
    public static boolean soundActive = false;
    /**
     * Flipped on every chooseSlot call for non-priority sounds, so the free-slot scan alternates
     * between ascending and descending order.
     */
    private static boolean parity = true;
    /**
     * Despite its name, this is the rotating slot (4, 5, 6) that chooseSlot takes over when every
     * slot from 1 to 9 is busy.
     */
    private static int lineSpacing = 4;
    /**
     * loadMainData resets every entry to -1.
     */
    private static int[] colorRgb = new int[3];
    public static int musicVolume = 100;
    public static int sfxVolume = 100;
    /**
     * markTracked does nothing while this is false.
     */
    private static boolean menuChanged = false;
    private static String[] cheatNames;
    private static String[] mapPaths;
    private static int[] levelDataIndex;
    private static String[] suffixes;
    /**
     * Per-mode bit masks: in runLoadStep, bit n enables tileset n and map entry n for the current
     * gameMode2.
     */
    public static final int[] levelFlags;
    private static int[] levelIds;
    private static int[] infoIds;
    /**
     * The last music volume that played the slider click, so dragging without changing the value
     * stays silent.
     */
    private static int listenerX;
    private static int[] skillIds;
    /**
     * -1 means no pending command; set by setPendingEvent and cleared by clearPendingEvent.
     */
    private static int pendingCommand;
    /**
     * One bit per sprite slot. parseFrames sets the bits, and the sprite steps of runLoadStep load
     * each slot whose bit is set.
     */
    private static long flagsMask;
    private static boolean cheatsEnabled;
    public static int bonusCount;
    /**
     * Searched for two model names to choose the flag passed to SoundManager.loadSound.
     */
    private static String deviceModel;

    /**
     * Returns a channel for sound id, or -1 to skip playing it. Ids that pass isSmallIndex use
     * only slot 0: if slot 0 is busy, the new sound takes it only when lookupCode ranks it lower,
     * e.g. new 2 against current 5 stops slot 0 and returns 0. Other ids take a free slot from 1
     * to 9, or else evict a rotating slot from 4 to 6.
     */
    private static int chooseSlot(int id) {
        if (isSmallIndex(id)) {
            if (isUnlocked(0)) {
                int current = SoundManager.getCurrentSound(0);
                int priorityNew = lookupCode(id);
                int priorityCurrent = lookupCode(current);
                if (priorityNew < priorityCurrent) {
                    stopSound(0);
                    return 0;
                } else {
                    return -1;
                }
            } else {
                return 0;
            }
        } else {
            // In mode 7, id 47 gets slot 7 to itself and is restarted there unless it is already
            // the sound playing in slot 7.
            if (gameMode2 == 7 && id == 47) {
                if (isUnlocked(7) && SoundManager.getCurrentSound(7) == id) {
                    return -1;
                }
                stopSound(7);
                return 7;
            }
            // Keeps id 47 from playing twice at once in any of slots 1–9.
            if (id == 47) {
                for (int i = 1; i < 10; i++) {
                    if (isUnlocked(i) && SoundManager.getCurrentSound(i) == 47) {
                        return -1;
                    }
                }
            }
            // With parity starting true, the first call flips it to false and scans 9 down to 1;
            // the next scans 1 up to 9, spreading sounds over both ends.
            parity = !parity;
            int slot;
            if (parity) {
                slot = 1;
                while (slot < 10) {
                    if (!isUnlocked(slot)) {
                        return slot;
                    }
                    slot++;
                }
            } else {
                slot = 9;
                while (slot > 0) {
                    if (!isUnlocked(slot)) {
                        return slot;
                    }
                    slot--;
                }
            }
            // When all nine slots are busy, any id except 46 evicts a rotating slot: lineSpacing 4
            // stops and returns 4, then 5, then 6, then 7 resets to 4. Id 46 falls through to -1.
            if (id != 46) {
                if (lineSpacing > 6) {
                    lineSpacing = 4;
                }
                stopSound(lineSpacing);
                return lineSpacing++;
            }
        }
        return -1;
    }

    /**
     * Plays the sound with the second playSound argument false; resetScreen does exactly the same.
     */
    public static void switchScreen(int id) {
        playSound(id, false);
    }

    public static void resetScreen(int id) {
        playSound(id, false);
    }

    /**
     * Slot 0 is the channel chooseSlot reserves for priority sounds; failures from SoundManager
     * are ignored.
     */
    private static void applyMusicVolume(int volume) {
        try {
            SoundManager.setVolume(0, volume);
        } catch (Exception e) {
        }
    }

    /**
     * Applies the volume to slots 1–9; the first exception ends the loop and leaves the remaining
     * slots unchanged.
     */
    private static void applySfxVolume(int volume) {
        int slot = 1;
        while (slot < 10) {
            try {
                SoundManager.setVolume(slot, volume);
                slot++;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Does nothing when both on flags are false, so stopping is skipped while all sound is off.
     */
    public static void stopSound(int id) {
        if (musicOn || musicOn2) {
            try {
                SoundManager.stopSlot(id);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops every slot from 0 to 10 whose current sound equals id; the first exception ends the
     * scan.
     */
    private static void stopSoundById(int id) {
        int slot = 0;
        while (slot <= 10) {
            try {
                if (id == SoundManager.getCurrentSound(slot)) {
                    SoundManager.stopSlot(slot);
                }
                slot++;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Acts only from states 0 or 3: it moves to state 2, sets difficulty to 1 and lifts a negative
     * tilesWide to 0.
     */
    public static void beginPause(int id) {
        if (actionCount != 2 && actionCount != 1) {
            difficulty = 1;
            actionCount = 2;
            if (tilesWide <= 0) {
                tilesWide = 0;
            }
        }
    }

    /**
     * Acts only from states 1 or 2. runLoadStep calls beginPause(0) first, so from state 0 the
     * state goes 0→2→3 and tilesWide becomes 3 + 20 = 23.
     */
    public static void beginCountdown(int id) {
        if (actionCount != 3 && actionCount != 0) {
            difficulty = 1;
            actionCount = 3;
            tilesWide = id + 20;
        }
    }

    /**
     * id must be 0–31, since an int shift uses only the low five bits of the count.
     */
    public static boolean isToggleOn(int id) {
        return (sfxTrack & (1 << id)) != 0;
    }

    /**
     * Flips bit id, then builds the message from cheatNames[id], adding " DISABLE" when the bit is
     * now clear. On screen 14, toggles 6–8 also act at once whichever way they flipped. Callers
     * must pass an id within cheatNames.
     */
    private static void flipToggle(int id) {
        if (isToggleOn(id)) {
            sfxTrack &= ~(1 << id);
        } else {
            sfxTrack |= 1 << id;
        }
        cheatMessage = cheatNames[id];
        if (!isToggleOn(id)) {
            cheatMessage = new StringBuffer().append(cheatMessage).append(" DISABLE").toString();
        }
        if (currentScreen == 14) {
            switch (id) {
                case 6:
                    gameMode = 3;
                    break;
                case 7:
                    loadLevel(false, false);
                    break;
                case 8:
                    loadLevel(true, false);
                    beginCountdown(0);
                    break;
            }
        }
        messageTimer = GameClock.ticks;
    }

    private static boolean isSpecialLevel(int id) {
        return id == 0 || id == 1 || id == 2;
    }

    /**
     * Maps touch x onto the track of widget (18, 5): offset × 101 / (track width − knob width),
     * then clamped to 0–100. With a span of 200, an offset of 100 gives 50, and 198 gives 99. The
     * track frame must be wider than the knob frame, or the division fails.
     */
    public static void setMusicVolumeFromX(int x) {
        TileMap tileMap = sprites[LevelData.spriteSlots[UiWidget.getImageBank(18, 5)]];
        int frame = UiWidget.getFrameIndex(18, 5);
        musicVolume = (x - tileMap.frameLeft(frame) - UiWidget.getDrawX(18, 5))
                * 101 / (tileMap.frameWidth(frame) - sprites[49].frameWidth(49));
        if (musicVolume < 0) {
            musicVolume = 0;
        } else if (musicVolume > 100) {
            musicVolume = 100;
        }
        if (musicVolume <= 0) {
            musicOn2 = false;
        } else {
            musicOn2 = true;
            soundActive = true;
        }
        // This music value is applied to slots 1–9, the channels chooseSlot uses for ordinary
        // sounds.
        applySfxVolume(musicVolume);
        if (musicVolume != listenerX) {
            playSound(22, false);
            listenerX = musicVolume;
        }
        // soundActive is cleared only when both sliders are at zero.
        if (musicOn2 == musicOn && !musicOn2) {
            soundActive = false;
        }
        saveMaintData();
    }

    /**
     * Same mapping as setMusicVolumeFromX, but against widget (18, 6). A value above zero turns
     * sound back on and starts sound 0 in slot 0 if that slot is idle. The value is applied to
     * slot 0 only.
     */
    public static void setSfxVolumeFromX(int x) {
        TileMap tileMap = sprites[LevelData.spriteSlots[UiWidget.getImageBank(18, 6)]];
        int frame = UiWidget.getFrameIndex(18, 6);
        sfxVolume = (x - tileMap.frameLeft(frame) - UiWidget.getDrawX(18, 6))
                * 101 / (tileMap.frameWidth(frame) - sprites[49].frameWidth(49));
        if (sfxVolume < 0) {
            sfxVolume = 0;
        } else if (sfxVolume > 100) {
            sfxVolume = 100;
        }
        if (sfxVolume <= 0) {
            musicOn = false;
        } else {
            soundActive = true;
            musicOn = true;
            if (!isUnlocked(0)) {
                playSound(0, true);
            }
        }
        if (musicOn2 == musicOn && !musicOn2) {
            soundActive = false;
        }
        applyMusicVolume(sfxVolume);
        saveMaintData();
    }

    /**
     * Releases held resources, records levelId and builds the path "/" + pack name. For each of
     * the twelve allowedKeys ids, it loads entry 0, the level sprites and saved data. On
     * currentLevel 22 it also loads the mode-specific entry from levelIds. Any other index loads
     * nothing, but selectLevelSprite still runs.
     */
    private static void loadLevelFile(int levelIndex) {
        releaseResources();
        levelId = levelIndex;
        String path = new StringBuffer().append("/").append(getPackName(levelId)).toString();
        if (levelIndex == 0) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 4) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 3) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 5) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 2) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 1) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 15) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 16) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 10) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 12) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 11) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        } else if (levelIndex == 20) {
            loadPackEntry(path, 0);
            loadLevelSprites();
            saveGameData();
            if (currentLevel == 22) {
                loadPackEntry(path, levelIds[gameMode2]);
            }
        }
        selectLevelSprite();
    }

    /**
     * Maps a level id to a widget index in group 17, e.g. 10 → 9 and 20 → 13, and highlights that
     * widget when the index appears in skillIds. Ids outside the switch map to widget 0.
     */
    public static void markTracked(int id) {
        if (menuChanged) {
            int mapped = 0;
            switch (id) {
                case 0:
                    mapped = 2;
                    break;
                case 1:
                    mapped = 4;
                    break;
                case 2:
                    mapped = 3;
                    break;
                case 3:
                    mapped = 5;
                    break;
                case 4:
                    mapped = 6;
                    break;
                case 5:
                    mapped = 7;
                    break;
                case 10:
                    mapped = 9;
                    break;
                case 11:
                    mapped = 12;
                    break;
                case 12:
                    mapped = 11;
                    break;
                case 15:
                    mapped = 8;
                    break;
                case 16:
                    mapped = 10;
                    break;
                case 20:
                    mapped = 13;
                    break;
            }
            UiWidget preview = UiWidget.getWidget(17, mapped);
            preview.highlighted = false;
            for (int i = 0; i < skillIds.length; i++) {
                if (mapped == skillIds[i]) {
                    preview.highlighted = true;
                }
            }
        }
    }

    /**
     * Each step value matches at most one of the separate if blocks, so one call runs one action.
     */
    private static void runStepAction(int step) {
        if (step == 0) {
            stopSound(0);
            setOption(false, 50, 1);
            setOption(false, 52, 3);
            setOption(false, 54, 4);
            setOption(false, 56, 2);
            setOption(false, 53, 5);
            // Reports text 31 with levelId's position in allowedKeys, e.g. levelId 10 gives 6; a
            // level not in the array gives -1.
            int levelCopy1 = levelId;
            int levelCopy2 = levelId;
            int levelCopy3 = levelId;
            String text = getText(31);
            int level = levelId;
            int index = -1;
            for (int i = 0; i < allowedKeys.length; i++) {
                if (allowedKeys[i] == level) {
                    index = i;
                    break;
                }
            }
            AdManager.logEvent(text, index);
        }
        if (step == 3) {
            playSound(0, true);
        }
        if (step == 1) {
            int soundId;
            // Picks an id from the platform id, with 0 for unknown platforms; state 6 is set only
            // if AdManager.canShow accepts it.
            switch (getPlatformId()) {
                case 1:
                    soundId = 21;
                    break;
                case 19:
                    soundId = 26;
                    break;
                case 18:
                case 5:
                    soundId = 25;
                    break;
                case 3:
                    soundId = 23;
                    break;
                case 4:
                    soundId = 24;
                    break;
                case 2:
                    soundId = 32;
                    break;
                default:
                    soundId = 0;
                    break;
            }
            if (AdManager.canShow(soundId)) {
                setPendingState(6);
            }
        }
        if (step == 2) {
            try {
                // Any Throwable from opening is swallowed, so this step never propagates a
                // failure.
                AdManager.open(context);
            } catch (Throwable t) {
            }
        }
        if (step == 4) {
            AdManager.setActive(false);
        }
        if (step == 5) {
            AdManager.setActive(true);
        }
    }

    /**
     * The listed ids are ignored. Any other id becomes pendingCommand, and repeating the current
     * id changes nothing.
     */
    public static void setPendingEvent(int id) {
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
                break;
            default:
                if (pendingCommand == id) {
                    break;
                }
                pendingCommand = id;
                break;
        }
    }

    /**
     * Clears only when id equals the stored command; -1 is never matched as a command.
     */
    public static void clearPendingEvent(int id) {
        if (pendingCommand != -1 && pendingCommand == id) {
            pendingCommand = -1;
        }
    }

    /**
     * Linear search over the filled part of enemyCounts. The result k locates that record's four
     * values at frameRects[k << 2].
     */
    static int findFrameIndex(int id) {
        for (int i = 0; i < enemyIndex; i++) {
            if (enemyCounts[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each record is one unsigned byte n followed by n two-byte values read with readShort; value
     * 0 is the record type. The same bytes are walked three times: once to count type-83 records,
     * once to fill the arrays sized from that count, and once to queue every other record. For
     * example, [83, 7, 10, 20, 30, 40] stores id 7 and the values 10, 20, 40, 60.
     */
    private static void parseFrames(int id) {
        readPackData(id);
        byte[] data = readPackData(id);
        enemyIndex = 0;

        // pass 1: count the frame records
        int length = data.length;
        short pos = 0;
        while (pos < length) {
            int n = data[pos] & 0xFF;
            short[] props = new short[n];
            pos++;
            for (int j = 0; j < n; ++j) {
                props[j] = readShort(data, pos);
                pos += 2;
            }
            if (props[0] == 83) {
                enemyIndex++;
            }
        }
        frameRects = new int[enemyIndex << 2];
        enemyCounts = new int[enemyIndex];
        // Reset so the second pass refills from index 0 and ends with enemyIndex equal to the
        // record count.
        enemyIndex = 0;

        // pass 2: fill frame data
        length = data.length;
        pos = 0;
        while (pos < length) {
            int n = data[pos] & 0xFF;
            short[] props = new short[n];
            pos++;
            for (int j = 0; j < n; ++j) {
                props[j] = readShort(data, pos);
                pos += 2;
            }
            if (props[0] == 83) {
                enemyCounts[enemyIndex] = props[1];
                frameRects[enemyIndex << 2] = props[2];
                frameRects[(enemyIndex << 2) + 1] = props[3];
                frameRects[(enemyIndex << 2) + 2] = frameRects[enemyIndex << 2] + props[4];
                frameRects[(enemyIndex << 2) + 3] = props[5] + frameRects[(enemyIndex << 2) + 1];
                enemyIndex++;
            }
        }

        // pass 3: records parsing (events)
        length = data.length;
        int i = 0;
        while (i < length) {
            int n = data[i] & 0xFF;
            short[] fields = new short[n];
            i++;
            for (int j = 0; j < n; ++j) {
                fields[j] = readShort(data, i);
                i += 2;
            }
            if (fields[0] != 83) {
                eventQueue[eventCount++] = fields;
                // If Actor.findParamIndex names a field of this record type, that field is a
                // sprite id, and its mask is ORed into flagsMask so the sprite gets loaded later.
                int idx = Actor.findParamIndex(1, fields[0]);
                short tile;
                if (idx != -1) {
                    tile = fields[idx];
                } else {
                    tile = -1;
                }
                if (tile != -1) {
                    flagsMask |= tileFlagMask(tile);
                }
            }
        }
        eventFlags = 2000;
    }

    /**
     * Sets the bit given by LevelData.spriteSlots[id], or nothing when the slot is -1. Slot 4 also
     * sets bit 9, and slot 28 also sets bit 36 (0x1000000000), so those sprites load together.
     */
    private static long tileFlagMask(int id) {
        int bit = LevelData.spriteSlots[id];
        long mask = 0L;
        if (bit != -1) {
            mask = 1L << bit;
        }
        if (bit == 4) {
            mask |= 0x200L;
        } else if (bit == 28) {
            mask |= 0x1000000000L;
        }
        return mask;
    }

    /**
     * Stores the value and then resets the player flags through Actor.
     */
    public static void setProgress(int value) {
        bonusCount = value;
        Actor.resetPlayerFlags();
    }

    /**
     * Inverse of the slider setters: knob x = value × span / 101 + track origin, e.g. span 200 and
     * value 50 give an offset of 99. It draws a bar from the track start to the knob, then draws
     * the knob sprite 49 on top. Both bars take their frame from widget (18, 6)'s tile map.
     */
    public static void drawHud(q g) {
        TileMap tileMap = sprites[LevelData.spriteSlots[UiWidget.getImageBank(18, 6)]];
        int frame = UiWidget.getFrameIndex(18, 6);
        int volLeft = musicVolume * (tileMap.frameWidth(frame) - sprites[49].frameWidth(49)) / 101 + UiWidget.getDrawX(18, 5) + tileMap.frameLeft(frame);
        int sfxLeft = sfxVolume * (tileMap.frameWidth(frame) - sprites[49].frameWidth(49)) / 101 + UiWidget.getDrawX(18, 6) + tileMap.frameLeft(frame);
        drawSprite(UiWidget.getDrawX(18, 5) + tileMap.frameLeft(frame),
                UiWidget.getDrawY(18, 5) + tileMap.frameTop(frame),
                volLeft - UiWidget.getDrawX(18, 5) - tileMap.frameLeft(frame),
                UiWidget.getTop(18, 5), g, UiWidget.getFrameIndex(18, 7));
        drawSprite(UiWidget.getDrawX(18, 6) + tileMap.frameLeft(frame),
                UiWidget.getDrawY(18, 6) + tileMap.frameTop(frame),
                sfxLeft - UiWidget.getDrawX(18, 6) - tileMap.frameLeft(frame),
                UiWidget.getTop(18, 6), g, UiWidget.getFrameIndex(18, 8));
        sprites[49].drawPixels(g, 49, volLeft, UiWidget.getDrawY(18, 5)
                + tileMap.frameTop(frame), 0, 0, 0);
        sprites[49].drawPixels(g, 49, sfxLeft, UiWidget.getDrawY(18, 6)
                + tileMap.frameTop(frame), 0, 0, 0);
    }

    /**
     * Runs exactly one load step per call. Any exception is swallowed, so a failed step still
     * advances frameCounter2.
     */
    private static void runLoadStep() {
        try {
            if (coinCount == 0) {
                switch (frameCounter2) {
                    case 1:
                        ensureScreenLoaded(4);
                        ensureScreenLoaded(5);
                        break;
                    case 2:
                        ensureScreenLoaded(8);
                        break;
                    case 3:
                        ensureScreenLoaded(7);
                        break;
                    case 4:
                        // Reads the first entry of pack "/5" into imageCache[1], then closes the
                        // pack before AdManager is set up with the layout origin.
                        currentPath = "/5";
                        openPack(currentPath);
                        byte[] data = readPackData(0);
                        imageCache[1] = r.c(data, 0, data.length);
                        closePack();
                        currentPath = null;
                        AdManager.init(GloftMOUN.instance, canvas, GameConfig.layoutX, GameConfig.layoutY);
                        break;
                }
            } else if (coinCount == 1) {
                if (frameCounter2 == 0) {
                    // Step 0 of level loading prepares eventQueue before parseFrames appends to it
                    // in a later step.
                    initEventQueue();
                    currentPath = new StringBuffer().append("/").append(getPackName(levelId)).toString();
                    loadPackEntry(currentPath, levelIds[gameMode2]);
                    closePack();
                    currentPath = null;
                } else if (frameCounter2 == 1) {
                    frameCounter = 0;
                    if (isSpecialLevel(gameMode2)) {
                        ensureScreenLoaded(23);
                    }
                } else if (frameCounter2 < fontIndexBase) {
                    String msg = new StringBuffer().append("TILESET -- VISUAL:").append(frameCounter2 - 1).toString();
                    currentPath = suffixes[gameMode2];
                    openPack(currentPath);
                    int tilesetIndex = frameCounter2 - 1;
                    // Tileset n loads only when bit n of this mode's levelFlags is set.
                    if ((levelFlags[gameMode2] & (1L << tilesetIndex)) != 0L) {
                        ensureScreenLoaded(tilesetIndex + 63);
                    }
                } else if (frameCounter2 == fontIndexBase) {
                    if (isSpecialLevel(gameMode2)) {
                        ensureScreenLoaded(62);
                    }
                    SoundManager.init(canvas.getWidth(), canvas.getHeight(), 40, 40);
                } else if (frameCounter2 < fontIndexSum) {
                    String msg = new StringBuffer().append("MAP -- ").append(frameCounter2 - fontIndexNext).toString();
                    // The first map step opens the map pack and resets frameCounter. Each enabled
                    // entry then consumes three consecutive pack entries, so disabled entries take
                    // no pack space.
                    if (frameCounter2 == fontIndexNext) {
                        currentPath = mapPaths[gameMode2];
                        openPack(currentPath);
                        frameCounter = 0;
                    }
                    int giRaw = frameCounter2 - fontIndexNext;
                    if ((levelFlags[gameMode2] & (1L << giRaw)) != 0L) {
                        byte[] data = readPackData(frameCounter++);
                        byte[] data2 = readPackData(frameCounter++);
                        byte[] vt = readPackData(frameCounter++);
                        if (giRaw != 0) {
                            if (giRaw == 1 || giRaw == 2) {
                                SoundManager.loadSlot(giRaw, vt, data, data2, sprites[giRaw + 63], 1, 16, 1, 2);
                            } else {
                                SoundManager.loadSlotDefault(giRaw, vt, data, data2, sprites[giRaw + 63], false, 16, 1, 2);
                            }
                        }
                        // Entry 0 supplies dataBuffer and two values read at bytes 0 and 2 of the
                        // third blob, each scaled by 40, e.g. 20 and 15 give 800 and 600.
                        if (giRaw == 0) {
                            dataBuffer = data;
                            healthPoints = readShort(vt, 0);
                            energy = readShort(vt, 2);
                            ammo = healthPoints * 40;
                            keyCount = energy * 40;
                        }
                    }
                } else if (frameCounter2 == fontIndexSum) {
                    currentPath = "/14";
                    openPack(currentPath);
                    // Fills flagsMask from the level's frame records, which the sprite steps below
                    // test.
                    parseFrames(levelDataIndex[gameMode2]);
                    parseScript(readPackData(levelDataIndex[gameMode2] + 1));
                    closePack();
                    currentPath = null;
                } else if (frameCounter2 < fontRowOne) {
                    if (frameCounter2 == fontIndexTop) {
                        currentPath = "/4";
                        openPack(currentPath);
                    }
                    int spriteIndex = frameCounter2 - fontIndexTop;
                    // Modes accepted by isSpecialMode2 always include sprite 34 (bit 0x400000000).
                    if (isSpecialMode2() && (flagsMask & 0x400000000L) == 0L) {
                        flagsMask |= 0x400000000L;
                    }
                    // Loads a sprite only if its bit is set and it isn't already loaded, so
                    // sprites kept from earlier loads are reused.
                    if ((flagsMask & (1L << spriteIndex)) != 0L && sprites[spriteIndex] == null) {
                        ensureScreenLoaded(spriteIndex);
                    }
                } else if (frameCounter2 == fontRowOne) {
                    closePack();
                    currentPath = null;
                } else if (frameCounter2 == fontRowTwo) {
                    // nothing to load at this step
                } else if (frameCounter2 == fontRowThree) {
                    if (deviceModel.indexOf("LG-P700") >= 0 || deviceModel.indexOf("LT22i") >= 0) {
                        SoundManager.loadSound("/3", infoIds[gameMode2], true);
                    } else {
                        SoundManager.loadSound("/3", infoIds[gameMode2], false);
                    }
                } else if (frameCounter2 == fontRowFour) {
                    // The final step clears the actor selection and resets level objects. With
                    // cheatsEnabled it restores state and starts the countdown; otherwise it hides
                    // widgets 3 and 4 and reconfigures widgets 1 and 5.
                    Actor.selectedActor = null;
                    Actor.targetActor = null;
                    Actor.hasTarget = false;
                    ensureScreenLoaded(3);
                    resetLevelObjects();
                    if (cheatsEnabled) {
                        if (!loadingFromSave) {
                            saveStartMaint();
                        }
                        restoreAfterLoad();
                        beginPause(0);
                        beginCountdown(3);
                    } else {
                        cueActive = false;
                        UiWidget.getWidgetOfCurrent(3).setVisible(false);
                        UiWidget.getWidgetOfCurrent(4).setVisible(false);
                        UiWidget.getWidgetOfCurrent(1).setAction(27);
                        UiWidget focused = UiWidget.getWidgetOfCurrent(5);
                        focused.setText(9);
                        focused.setFlags(64);
                    }
                } else if (frameCounter2 == fontRowFive) {
                    ensureScreenLoaded(49);
                }
                clearUnusedResources();
            } else if (coinCount == 2) {
                int id;
                switch (frameCounter2) {
                    case 0:
                        id = 0;
                        while (id < 62) {
                            // Keeps ids 4, 5, 7, 8 and 23, the screens loaded in phases 0 and 1,
                            // while unloading everything else below 62.
                            if (id != 5 && id != 4 && id != 8 && id != 7 && id != 23) {
                                unloadScreen(id);
                            }
                            id++;
                        }
                        resetResources();
                        break;
                    case 1:
                        clearGameState();
                        break;
                    case 2:
                        id = 0;
                        while (id < GameConfig.slotCount) {
                            SoundManager.allocateSlot(id);
                            id++;
                        }
                        break;
                    case 3:
                        for (id = 62; id <= 66; id++) {
                            unloadScreen(id);
                        }
                        resetResources();
                        break;
                }
                // This block runs after the switch on every phase-2 step, whatever frameCounter2
                // is. Sprites 73–74 copy the frame data set on 72, and 76–77 copy 75, each
                // recomputed after copying.
                currentPath = "/2";
                openPack(currentPath);
                ensureScreenLoaded(72);
                ensureScreenLoaded(73);
                ensureScreenLoaded(74);
                short[] frameData = (short[]) readPackObject(11);
                sprites[72].setFrameData(frameData);
                sprites[73].copyFrom(sprites[72]);
                sprites[73].recompute();
                sprites[74].copyFrom(sprites[72]);
                sprites[74].recompute();
                ensureScreenLoaded(75);
                ensureScreenLoaded(76);
                ensureScreenLoaded(77);
                frameData = (short[]) readPackObject(10);
                sprites[75].setFrameData(frameData);
                sprites[76].copyFrom(sprites[75]);
                sprites[76].recompute();
                sprites[77].copyFrom(sprites[75]);
                sprites[77].recompute();
                closePack();
                currentPath = null;
            }
        } catch (Exception e) {
        }
        // Once cueReady is set, frameCounter2 stops advancing and stays at bonusValue.
        if (!cueReady && ++frameCounter2 >= bonusValue) {
            cueReady = true;
        }
    }

    /**
     * Any exception ends the rest of the load silently.
     */
    private static void loadMainData() {
        // clear all entries
        for (int i = 0; i < colorRgb.length; i++) {
            colorRgb[i] = -1;
        }
        try {
            currentPath = "/1";
            openPack(currentPath);
            currentPath = "/0";
            // Pack "/0" is read only once: an int count, then for each entry an int length and
            // that many bytes. The shared inputStream is swapped out for the read and restored
            // afterwards, so readInt and readBytes use the new stream.
            if (preloadedData == null) {
                InputStream savedStream = inputStream;
                inputStream = openStream(currentPath);
                int count = readInt();
                preloadedData = new byte[count][];
                for (int i = 0; i < count; i++) {
                    int len = readInt();
                    preloadedData[i] = new byte[len];
                    readBytes(preloadedData[i], 0, len);
                }
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
                inputStream = savedStream;
            }
            SoundManager.initSlots(51);
            int i = 0;
            while (i < 51) {
                // All 51 sounds come from "/3", and the last flag is true only when the model
                // string contains one of the two listed names.
                if (deviceModel.indexOf("LG-P700") >= 0 || deviceModel.indexOf("LT22i") >= 0) {
                    SoundManager.loadSound("/3", i, true);
                } else {
                    SoundManager.loadSound("/3", i, false);
                }
                i++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when any cell has bit 0 set and bit 1 clear, e.g. 0b01 counts and 0b11 does not. A null
     * cellFlags gives false.
     */
    static boolean hasUnvisitedCell() {
        if (cellFlags != null) {
            int count = cellFlags.length;
            for (int i = 0; i < count; i++) {
                if ((cellBits[i] & 1) != 0 && (cellBits[i] & 2) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts the cursor at (45, -8) using defaultDelay.
     */
    private static void resetCursor() {
        cursorX = defaultDelay;
        cursorY = -8;
    }
}
