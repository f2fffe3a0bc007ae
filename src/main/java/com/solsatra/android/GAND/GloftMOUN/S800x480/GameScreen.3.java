/*
 * Loads and post-processes one tile map per screen number into a shared cache. It also runs small
 * byte-coded record lists over map tile data and turns numeric UI commands into game-state
 * changes. ensureScreenLoaded picks a resource pack and entry from the screen number and loads a
 * TileMap. It adjusts the palettes according to per-screen bit masks and stores the result in
 * sprites, which unloadScreen later releases. handleCommand is the central dispatcher: most cases
 * set counters and call setPendingState to request the next state, then persist through
 * saveGameData or saveMaintData. Static fields such as currentScreen, currentLevel2, gameMode2 and
 * saveData carry state from one call to the next.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Every member is static, so the class acts as one global holder of game state plus helpers, and
 * it uses inherited GLLib and Constants members directly.
 */
public final class GameScreen extends GLLib implements Constants
{

    /**
     * Keeps at most one TileMap per screen index in sprites and returns at once when one is
     * already cached. It always returns true, and screen 63 returns without loading anything. n
     * must be a valid index into both sprites and levelLocked.
     */
    public static boolean ensureScreenLoaded(int n)
    {
        if (sprites[n] == null)
        {
            String s;
            int flag;
            // Screens 64 to 66 do not switch packs, so they read from whichever pack was opened
            // last. Their entry is n - 64, so 65 gives entry 1, and 66 gives entry 2 unless
            // isSpecialMode2 forces entry 1.
            if (n >= 63 && n <= 66)
            {
                if (63 == n)
                    return true;
                if (isSpecialMode2() && n == 66)
                    flag = 1;
                else
                    flag = n - 63 - 1;
            } else
            {
                // Screens 69 to 77 map to entries 1 to 9 of pack "/2"; for example, 72 gives entry
                // 1 + 3 = 4.
                if (n >= 69 && n <= 77)
                {
                    s = "/2";
                    flag = 1 + (n - 69);
                } else
                if (n == 62)
                {
                    s = "/7";
                    flag = isSpecialMode() ? 1 : 0;
                } else
                {
                    // Any other screen uses its own number as the entry index in pack "/4".
                    s = "/4";
                    flag = n;
                }
                // switch resource packs only when a different one is requested
                if (currentPath != null && s.equals(currentPath));
                else
                {
                    // Closing before opening keeps only one pack open at a time. currentPath
                    // records which pack that is, so loading several screens from the same pack
                    // does not reopen it.
                    closePack();
                    currentPath = null;
                    currentPath = s;
                    openPack(s);
                }
            }
            TileMap map = new TileMap();
            // getPackData reads from the pack that is currently open, so this call has to come
            // after the pack switch above.
            map.load(GLLib.getPackData(flag), 0);
            int k1 = map.paletteCount;
            boolean flag1 = false;
            boolean flag2 = false;
            boolean flag3 = false;
            // k is the highest palette index that the loop below processes, and by default every
            // palette is processed; with paletteCount 4, k is 3 and palettes 0 to 3 are visited.
            int k = k1 - 1;
            boolean flag4 = levelLocked[n];
            if (flag4)
                flag2 = true;
            // A set bit n in deviceKey enables the row copy in the loop (flag3) and the final
            // clearAll (flag1). Screens 13 and 14 instead process only palette 0 and skip
            // clearAll.
            if ((deviceKey & (1L << n)) != 0L)
            {
                flag3 = true;
                flag1 = true;
                if (n == 14 || n == 13)
                {
                    flag1 = false;
                    k = 0;
                }
            } else
            if (Fixed.useFixed && (0L & (1L << n)) != 0L)
                flag2 = true;
            if (flag3 && (0x100000L & (1L << n)) != 0L)
                flag1 = false;
            // A locked screen (flag2) never receives clearAll, even when its deviceKey bit is set.
            if (flag2)
                flag1 = false;
            boolean flag5;
            // Screen 20 overrides all the flags above: it is never cached with beginCache, and it
            // always copies rows, enables flag A and runs clearAll.
            if (n == 20)
            {
                flag2 = false;
                flag3 = true;
                flag5 = true;
                flag1 = true;
            } else
            {
                flag5 = false;
            }
            if (flag5)
                map.enableFlagA(true);
            // per-screen bit masks select how the palettes are post-processed
            int i1;
            // The first matching mask picks the palette mode. Mode 2 resets rows for every palette
            // except the last, mode 3 recolours pure-black pixels, mode 4 merges the first half of
            // the palettes into the second half, and 0 means no processing.
            if ((0x50040400000L & (1L << n)) != 0L)
                i1 = 2;
            else
            if ((0xba0b8e9f60bcL & (1L << n)) != 0L)
                i1 = 3;
            else
            if ((0x200000L & (1L << n)) != 0L)
                i1 = 4;
            else
                i1 = 0;
            if (i1 == 2)
                k--;
            else
            if (i1 == 4)
                k = (-1 + map.paletteCount) / 2;
            for (int j = 0; j <= k; j++)
            {
                if (i1 != 0)
                {
                    if (i1 == 1)
                        map.applyAlpha(j, 80);
                    else
                    if (i1 == 2)
                        map.resetRows(j);
                    else
                    if (i1 == 4)
                        map.mergeAlpha(j, (1 + map.paletteCount) / 2 + j);
                    else
                    if (i1 == 3)
                    {
                        // Only pixelCache[0] is changed. Any pixel whose RGB part is zero,
                        // whatever its alpha, is replaced with the fixed ARGB constant.
                        int[][] pixels = map.pixelCache[0];
                        for (int l = 0; l < pixels[j].length; l++)
                            if ((0xffffff & pixels[j][l]) == 0)
                                pixels[j][l] = 0xb2280028;
                    }

                }
                if (flag3)
                    if (n == 8)
                    {
                        // Screen 8 copies rows for palette 0 only, in two calls whose ranges start
                        // at 0 and at 63, with resetRows between them; its other palettes get no
                        // copy.
                        if (j == 0)
                        {
                            map.copyRows(j, 0, 62, -1);
                            map.resetRows(j);
                            map.copyRows(j, 63, -1, -1);
                        }
                    } else
                    {
                        map.copyRows(j, 0, -1, -1);
                    }
            }

            // Locked screens start caching at index 0 once all palette processing is finished.
            if (flag2)
                map.beginCache(0);
            if (flag3 && flag1)
                map.clearAll(true);
            // The map is stored only after all processing, so sprites[n] becomes non-null only
            // once the map is complete.
            sprites[n] = map;
        }
        return true;
    }

    /**
     * Releases and clears a cached map so that the next ensureScreenLoaded reloads it. It does
     * nothing when the map is not loaded, and it leaves the open pack and currentPath unchanged.
     */
    public static void unloadScreen(int n)
    {
        if (sprites[n] != null)
        {
            sprites[n].releaseAll();
            sprites[n] = null;
        }
    }

    /**
     * Searches cellFlags from the start and returns the position of the first entry equal to i, or
     * -1 when there is none.
     */
    static int indexOfId(int i)
    {
        int j = cellFlags.length;
        for(int k = 0; k < j; k++)
            if((int)cellFlags[k] == i)
                return k;

        return -1;
    }

    /**
     * Each record in mapTiles[i] is a byte array whose first byte is an opcode. Opcode 2 reads a
     * short at offset 2 and passes it to Actor.findBySerial. Every record then gets a length value
     * written into its last two bytes: 6 for opcode 2 and 4 for anything else. For an 8-byte
     * record, that value lands at offset 6. Records must be at least 2 bytes long, and opcode-2
     * records at least 4.
     */
    static void runScript(int i)
    {
        byte abyte0[][] = mapTiles[i];
        // Before the records run, the chunk index for this slot is reset to 0 and bit 0 of its
        // cellBits entry is set.
        chunkIndexes[i] = 0;
        cellBits[i] |= 1;
        for(int j = 0; j < abyte0.length; j++)
        {
            byte abyte1[] = abyte0[j];
            int k;
            switch(abyte1[0])
            {
            default:
                k = 4;
                break;

            case 2: // '\002'
                Actor.findBySerial(GLLib.readShort(abyte1, 2), false);
                k = 6;
                break;
            }
            GLLib.writeShort(abyte1, abyte1.length - 2, (short)k);
        }

    }

    /**
     * Casting to long before the shift lets n run up to 63. With an int shift, the amount would
     * wrap at 32, so bitOf(40) would not give 1L << 40.
     */
    public static long bitOf(int n)
    {
        return (long) 1 << n;
    }

    /**
     * A command of -1 returns at once without clearing keys. Unknown numbers fall through to
     * default but still clear keys. Cases 20, 109, 113 and 114 call handleCommand recursively, and
     * each inner call also clears keys.
     */
    public static void handleCommand(int i)
        throws javax.microedition.a.a
    {
        if (i == -1)
            return;
        switch(i)
        {
        case 0: // '\0'
            setPendingState(6);
            break;

        case 1: // '\001'
            // Command 1 picks its target by screen: 21 goes to 23, 22 goes to 11, 23 goes to 6.
            // Any other screen returns to currentLevel, except on a first run where currentLevel
            // is 2, in which case no state is requested.
            if(currentScreen == 25 && currentLevel == 22 && isUnlocked(0))
                stopSound(0);
            if(currentScreen == 21)
            {
                setPendingState(23);
                break;
            }

            if (currentScreen == 22)
            {
                // Sound channel 0 is stopped only when the sound it is currently playing has id 2.
                if (SoundManager.getCurrentSound(0) == 2)
                    stopSound(0);
                setPendingState(11);
                break;
            }
            if (currentScreen == 23)
            {
                setPendingState(6);
                break;
            }
            if (!firstRun || currentLevel != 2)
                setPendingState(currentLevel);

            break;

        case 3: // '\003'
            setPendingState(21);
            autoPlay = true;
            break;

        case 4: // '\004'
            // Resuming takes gameMode2 from saveData[8]. The lifeCount 14 and coinCount 1 pair is
            // set by the start paths that request state 4 in cases 4, 15, 18, 20, 25 and 108.
            gameMode2 = saveData[8];
            loadingFromSave = true;
            lifeCount = 14;
            coinCount = 1;
            resetResources();
            setPendingState(4);
            break;

        case 5: // '\005'
            setPendingState(21);
            autoPlay = false;
            menuVisible = true;
            break;

        case 6: // '\006'
            setPendingState(8);
            break;

        case 7: // '\007'
            UiWidget.showDialog(-1, 75, 102, 101);
            break;

        case 8: // '\b'
            UiWidget.showDialog(82, 85, 113, 101);
            break;

        case 9: // '\t'
            {
                // After requesting state 25, the cursor is reset in a different slot depending on
                // whether the current screen is 8 (-5) or any other screen (-1). Cases 22, 23, 40
                // and 43 follow the same pattern.
                setPendingState(25);
                if (currentScreen == 8)
                    UiWidget.screenCursor[4] = -5;
                else
                    UiWidget.screenCursor[14] = -1;
            }
            break;

        case 10: // '\n'
            {
                int j = currentScreen;
                lifeCount = 20;
                setPendingState(20);
            }
            break;

        case 11: // '\013'
            UiWidget.popOverlay();
            setPendingState(15);
            break;

        case 12: // '\f'
            if(currentScreen == 11)
            {
                UiWidget.showMessage(73, 105, 101);
                break;
            }

            if (currentScreen != 19)
            {
                UiWidget.popOverlay();
                setPendingState(6);
            }
            break;

        case 14: // '\016'
            UiWidget.showMessage(81, 104, 101);
            break;

        case 15: // '\017'
            // The selected entry is the slider position plus the cursor offset; for example, 2 + 3
            // gives 5. Without autoPlay this only moves to state 7. With autoPlay it starts a game
            // when saveData[8] is -1, and otherwise it shows a confirmation message.
            cursorIndex = UiWidget.sliderPos + UiWidget.screenCursor[10];
            if(!autoPlay)
            {
                setPendingState(7);
                break;
            }
            if(saveData[8] == -1)
            {
                currentLevel2 = cursorIndex;
                gameMode2 = 0;
                lifeCount = 14;
                coinCount = 1;
                setPendingState(4);
                break;
            }
            UiWidget.showMessage(143, 108, 101);
            break;

        case 16: // '\020'
            // The sound plays only when both conditions hold, but exitFlag and the state change to
            // 11 always happen.
            if(hasUnvisitedCell() && canContinue)
                playSound(22, false);
            exitFlag = true;
            setPendingState(11);
            break;

        case 17: // '\021'
            playSound(22, false);
            setPendingState(14);
            break;

        case 18: // '\022'
            {
                // The first pass shows a message and clears menuVisible when saveData[29] is set
                // or menuVisible is true. Only a later pass, with the menu hidden and the slot
                // empty, reaches the start code below.
                lastLevel = UiWidget.sliderPos + UiWidget.screenCursor[11];
                secondSlotChosen = true;
                if (saveData[29] != -1) {
                    UiWidget.showMessage(144, 109, 101);
                    menuVisible = false;
                    break;
                }
                if (menuVisible) {
                    UiWidget.showMessage(144, 109, 101);
                    menuVisible = false;
                    break;
                }

                // Starting this way moves the pending selection into currentLevel2, resets the
                // Actor counters, and marks byte 29 as -1. gameMode2 takes lastLevel before
                // lastLevel is reset to -1, and then the game is saved.
                currentLevel2 = cursorIndex;
                cursorIndex = -1;
                loadingFromSave = false;
                Actor.killsInBatch = 0;
                Actor.counterA = 0;
                Actor.kills = 3;
                writeByte(saveData, 29, (byte) -1);
                gameMode2 = lastLevel;
                lifeCount = 14;
                coinCount = 1;
                setPendingState(4);
                lastLevel = -1;
                saveGameData();

            }

            break;

        case 19: // '\023'
            // The order is fixed: pending scripts run first, then the pause tick, and only then
            // are all actors reset.
            runPendingScripts();
            handlePauseTick();
            Actor.resetAll();
            break;

        case 20: // '\024'
            // On level 0 with messages enabled, the first call pushes a dialog, sets
            // doubleJumpEnabled, moves to level 1 and saves; a later call delegates to command 11.
            // On level 1 it only pushes a dialog. Any other case advances gameMode2 by one and
            // starts state 4.
            if(currentLevel2 == 0 && messagesEnabled)
            {
                if(!doubleJumpEnabled)
                {
                    // The dialog text is text 90, a newline and space, then text 92. If getText
                    // returns null, StringBuilder appends the word "null".
                    String s = (new StringBuilder()).append(getText(90)).append("\n ").append(getText(92)).toString();
                    UiWidget.pushDialog(92, s, 11);
                    doubleJumpEnabled = true;
                    if(currentLevel2 == 0)
                    {
                        currentLevel2 = 1;
                        gameMode2 = 0;
                    }
                    saveGameData();
                } else
                {
                    handleCommand(11);
                }
                break;
            }

            if (currentLevel2 == 1 && messagesEnabled)
            {
                UiWidget.pushDialog(145, new StringBuffer().append(getText(90)).append("\n ").append(getText(145)).toString(), 11);
                break;
            }
            lifeCount = 14;
            coinCount = 1;
            gameMode2++;
            setPendingState(4);
            saveGameData();
            break;

        case 21: // '\025'
            UiWidget.popOverlay();
            setPendingState(99);
            break;

        case 22: // '\026'
            // Toggles musicOn2. Turning it on plays sound 22, while turning it off plays nothing.
            if (musicOn2) {
                musicOn2 = false;

            } else {
                musicOn2 = true;
                playSound(22, false);
                int j = currentScreen;
                playSound(22, false);
            }
            if (currentScreen == 8)
                UiWidget.screenCursor[4] = -5;
            else
                UiWidget.screenCursor[14] = -1;
            break;

        case 23: // '\027'
            // Nothing happens unless canOpenBrowser is true, and in that case the cursor reset is
            // skipped too.
            if(canOpenBrowser)
            {
                if(isNetworkConnected())
                    try
                    {
                        String s2 = portalUrl;
                        // For levelId 20 and levelId 12 the language code comes from indexes 4 and
                        // 0 instead.
                        String s3 = getLanguageCode(levelId);
                        if(levelId == 20)
                            s3 = getLanguageCode(4);
                        else
                        if(levelId == 12)
                            s3 = getLanguageCode(0);
                        s3 = s3.toLowerCase();
                        // The page is inserted just before the query. For example, "h/p/?x=1"
                        // becomes "h/p/ingamebrowser.php?x=1", and "&lg=" plus the code is added
                        // after that. If portalUrl has no '?', substring throws; the catch below
                        // swallows the exception and no page opens.
                        String s4 = s2.substring(0, s2.indexOf('?'));
                        String s5 = (new StringBuilder()).append(s4).append("ingamebrowser.php").toString();
                        String s6 = new StringBuilder(String.valueOf(s5)).append(s2.substring(s2.indexOf('?'))).toString();
                        String s7 = (new StringBuilder(String.valueOf(s6))).append("&lg=").append(s3).toString();
                        if(s7 != null && !s7.equals("0"))
                        {
                            // The IMEI property is encoded with encodeBytes when it is present;
                            // otherwise null is appended, which shows as the text "null".
                            String s9 = System.getProperty("IMEI");
                            String s10 = s9 != null ? encodeBytes(s9.getBytes()) : s9;
                            String s11 = (new StringBuilder()).append(s7).append("&opref=").append(s10).toString();
                            String s12 = (new StringBuilder()).append(s11).append("&extra_4=").toString();
                            String s13 = System.getProperty("MAC");
                            if(s13 == null)
                                s13 = midlet.getAppProperty("MAC");
                            // The MAC value is taken from the system property or, failing that,
                            // the app property. It is added only when it is present and not all
                            // zeros, and it is encrypted before encoding. If encrypt returns null,
                            // the "&extra_8=" parameter is left out entirely.
                            if(s13 != null && s13.compareTo("00:00:00:00:00:00") != 0)
                            {
                                byte abyte2[] = com.solsatra.android.wrapper.Utils.encrypt(s13, "<ENCRYPTION_KEY>");
                                if(abyte2 != null)
                                {
                                    String s14 = (new StringBuilder()).append(s12).append("&extra_8=").toString();
                                    String s15 = encodeBytes(abyte2);
                                    s12 = (new StringBuilder()).append(s14).append(s15).toString();
                                }
                            }
                            String s8 = midlet.getAppProperty("MIDlet-Version");
                            if(s8 != null)
                            {
                                String s16 = (new StringBuilder()).append(s12).append("&extra_13=").toString();
                                s12 = (new StringBuilder()).append(s16).append(s8).toString();
                            }
                            String s17 = com.solsatra.android.wrapper.Utils.getDeviceId();
                            String s18;
                            // A non-empty device id is encoded; an empty or null id is appended as
                            // it is.
                            if(s17 != null && !s17.equals(""))
                                s18 = encodeBytes(s17.getBytes());
                            else
                                s18 = s17;
                            String s19 = (new StringBuilder()).append(s12).append("&extra_15=").toString();
                            s7 = (new StringBuilder()).append(s19).append(s18).toString();
                        }
                        com.solsatra.android.GAND.GloftMOUN.BrowserLauncher.openUrl(s7);
                    }
                    catch(Exception _ex) { }
                else
                {
                    // With no network, countdown and errorText are set, which the error display
                    // uses instead of opening the page.
                    countdown = 25;
                    errorText = 153;
                }
                if(currentScreen == 8)
                    UiWidget.screenCursor[4] = -5;
                else
                    UiWidget.screenCursor[7] = -1;
            }
            break;

        case 24: // '\030'
            setPendingState(22);
            break;

        case 25: // '\031'
            // A fresh game starts from level 0 in mode 0, with endingShown set and resources reset
            // before state 4 is requested.
            freshStart = true;
            endingShown = true;
            currentLevel2 = 0;
            gameMode2 = 0;
            lifeCount = 14;
            coinCount = 1;
            resetResources();
            setPendingState(4);
            break;

        case 26: // '\032'
            cursorIndex = -1;
            setPendingState(23);
            break;

        case 27: // '\033'
            // cueActive makes this run only once. The start snapshot is skipped when the game was
            // resumed from a save.
            if(!cueActive)
            {
                if(!loadingFromSave)
                    saveStartMaint();
                cueActive = true;
                restoreAfterLoad();
                beginPause(0);
                beginCountdown(3);
            }
            break;

        case 28: // '\034'
            setPendingState(9);
            break;

        case 29: // '\035'
            // Cases 29 to 39 and 42 differ only in the argument to loadLevelFile. Each returns to
            // currentLevel, or to state 5 when currentLevel is 2, and then saves maintenance data.
            loadLevelFile(0);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 30: // '\036'
            loadLevelFile(2);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 31: // '\037'
            loadLevelFile(1);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 32: // ' '
            loadLevelFile(3);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 33: // '!'
            loadLevelFile(4);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 34: // '"'
            loadLevelFile(5);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 35: // '#'
            loadLevelFile(15);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 36: // '$'
            loadLevelFile(16);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 37: // '%'
            loadLevelFile(10);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 38: // '&'
            loadLevelFile(12);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 39: // '\''
            loadLevelFile(11);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 40: // '('
            if(isNetworkConnected())
            {
                String s = midlet.getAppProperty("MIDlet-Version");
                String s1 = getLanguageCode(levelId);
                if(levelId == 20)
                    s1 = getLanguageCode(4);
                else
                if(levelId == 12)
                    s1 = getLanguageCode(0);
                // The privacy page URL carries the app version twice and the language code. A
                // failure to open it is ignored.
                String s20 = (new StringBuilder("https://redirect.example/redir/?from=")).append("MOUN").append("&op=").append("GAND").append("&ctg=PRIVACY").append("&ver=").append(s).append("&game_ver=").append(s).append("&lg=").append(s1).append("&os=android").toString();
                try
                {
                    com.solsatra.android.GAND.GloftMOUN.BrowserLauncher.openUrl(s20);
                }
                catch(Exception _ex) { }
            } else
            {
                countdown = 25;
                errorText = 153;
            }
            if(currentScreen == 8)
                UiWidget.screenCursor[4] = -5;
            else
                UiWidget.screenCursor[7] = -1;
            break;

        case 41: // ')'
            UiWidget.popOverlay();
            AdManager.show();
            break;

        case 42: // '*'
            loadLevelFile(20);
            if(currentLevel != 2)
                setPendingState(currentLevel);
            else
                setPendingState(5);
            menuChanged = true;
            saveMaintData();
            break;

        case 43: // '+'
            if(isNetworkConnected())
            {
                String s = midlet.getAppProperty("MIDlet-Version");
                String s1 = getLanguageCode(levelId);
                if(levelId == 20)
                    s1 = getLanguageCode(4);
                else
                if(levelId == 12)
                    s1 = getLanguageCode(0);
                // This follows the same path as command 40 but requests the terms category.
                String s21 = (new StringBuilder("https://redirect.example/redir/?from=")).append("MOUN").append("&op=").append("GAND").append("&ctg=TERMS").append("&ver=").append(s).append("&game_ver=").append(s).append("&lg=").append(s1).append("&os=android").toString();
                try
                {
                    com.solsatra.android.GAND.GloftMOUN.BrowserLauncher.openUrl(s21);
                }
                catch(Exception _ex) { }
            } else
            {
                countdown = 25;
                errorText = 153;
            }
            if(currentScreen == 8)
                UiWidget.screenCursor[4] = -5;
            else
                UiWidget.screenCursor[7] = -1;
            break;

        case 44: // ','
            UiWidget.showDialog(82, 151, 114, 101);
            break;

        case 45: // '-'
            UiWidget.showDialog(82, 150, 103, 101);
            break;

        case 46: // '.'
            {
                // langCode is saved before the request. The version gets an "a" suffix, and locale
                // and device properties are added to the query. This path calls platformRequest
                // outside any try block, so its exceptions propagate to the caller.
                langCode = 1;
                saveMaintData();
                String s2 = GloftMOUN.instance.getAppProperty("MIDlet-Version");
                s2 = (new StringBuilder(String.valueOf(s2))).append("a").toString();
                String s22 = System.getProperty("microedition.locale.country");
                String s23 = System.getProperty("microedition.device.version");
                String s24 = System.getProperty("microedition.locale");
                String s25 = System.getProperty("microedition.device");
                String s26 = (new StringBuilder("https://redirect.example/redir/?from=")).append("MOUN").append("&game=").append("MOUN").append("&op=").append("FVGL").append("&ctg=GAME_REVIEW").append("&ver=").append(s2).append("&game_ver=").append(s2).append("&lg=").append(s24).append("&country=").append(s22).append("&f=").append(s23).append("&t=").append("review").append("&d=").append(s25).append("&os=android").toString();
                midlet.platformRequest(s26);
                setPendingState(14);
            }
            break;

        case 47: // '/'
            // Commands 47 and 48 both reset elapsedMs and return to state 14, but only 47 saves
            // maintenance data.
            langCode = 2;
            setPendingState(14);
            elapsedMs = 0;
            saveMaintData();
            break;

        case 48: // '0'
            langCode = 3;
            setPendingState(14);
            elapsedMs = 0;
            break;

        case 49: // '1'
        {
            // Toggles helpOn, and both music flags follow it. Turning it on starts looping sound 0
            // when that sound is not already playing, and then plays sound 22.
            helpOn = !helpOn;
            if(!helpOn)
                SoundManager.tick();
            musicOn2 = helpOn;
            musicOn = helpOn;
            if(helpOn)
            {
                if(!isUnlocked(0))
                    playSound(0, true);
                playSound(22, false);
            }
            UiWidget.screenCursor[18] = -1;
            break;
        }

        case 114: // 'r'
            // Commands 113 and 114 close the overlay, reopen the dialogs of commands 44 and 45,
            // and reset cursor slot 5.
            UiWidget.popOverlay();
            handleCommand(45);
            UiWidget.screenCursor[5] = -1;
            break;

        case 113: // 'q'
            UiWidget.popOverlay();
            handleCommand(44);
            UiWidget.screenCursor[5] = -1;
            break;


        case 112: // 'p'
            UiWidget.popOverlay();
            setPendingState(5);
            break;

        case 111: // 'o'
            UiWidget.popOverlay();
            setPendingState(5);
            break;

        case 110: // 'n'
            UiWidget.popOverlay();
            coinCount = 2;
            lifeCount = 24;
            setPendingState(4);
            break;

        case 109: // 'm'
            // The actor state is saved before command 18 runs, and the overlay closes afterwards.
            Actor.saveState();
            handleCommand(18);
            UiWidget.popOverlay();
            break;

        case 108: // 'l'
            UiWidget.popOverlay();
            // The pending selection becomes currentLevel2, and only the maximum state of that slot
            // is cleared before a fresh start at mode 0.
            currentLevel2 = cursorIndex;
            cursorIndex = -1;
        {
            if(currentLevel2 == 0)
            {
                maxStateP0 = -1;
            } else
            {
                maxStateP1 = -1;
            }
            resetPlayerState();
            gameMode2 = 0;
            lifeCount = 14;
            coinCount = 1;
            setPendingState(4);
            saveGameData();
            break;
        }

        case 107: // 'k'
            resetPlayerState();
            changeLevel(false);
            forcedExit = false;
            UiWidget.popOverlay();
            break;

        case 106: // 'j'
            {
                levelLoaded2 = false;
                resumeDelay = 10;
                // currentLevel2 is kept across resetPlayerState so the same level reloads.
                int j = currentLevel2;
                resetPlayerState();
                currentLevel2 = j;
                loadLevel(false, false);
                saveStartMaint();
                beginPause(0);
                beginCountdown(3);
                // Byte 7 of saveData records the current level before the record is written out.
                writeByte(saveData, 7, (byte)currentLevel2);
                saveRecord("Mike", saveData);
                forcedExit = false;
                UiWidget.popOverlay();
                break;
            }

        case 105: // 'i'
            levelLoaded2 = false;
            changeLevel(false);
            UiWidget.popOverlay();
            break;

        case 104: // 'h'
        {
            levelLoaded2 = false;
            gameOverFlag = true;
            // The batch kill count is stored as a short at offset 23 and counterA as a byte at
            // offset 10, both before the record is saved.
            writeShort(saveData, 23, (short)Actor.killsInBatch);
            writeByte(saveData, 10, (byte)Actor.counterA);
            saveRecord("Mike", saveData);
            loadLevel(false, true);
            setPendingState(14);
            beginPause(0);
            beginCountdown(3);
            handlePendingActions();
            UiWidget.popOverlay();
            break;
        }

        case 101: // 'e'
            UiWidget.popOverlay();
            // On screen 8, a cursor sitting at entry 2 is moved to -5 when going back.
            if(currentScreen == 8 && UiWidget.screenCursor[UiWidget.currentScreen] == 2)
                UiWidget.screenCursor[UiWidget.currentScreen] = -5;
            backPressed = true;
            if(currentScreen == 7)
                menuVisible = true;
            break;

        case 102: // 'f'
            // exitRequested lets the save and the exit request happen only once.
            if(!exitRequested)
            {
                exitRequested = true;
                saveGameData();
                requestedState = -1;
            }
            break;

        case 103: // 'g'
            resetDefaults();
            UiWidget.updateLinkedSlots(4, 82);
            UiWidget.popOverlay();
            UiWidget.openOptionsScreen(86);
            if(currentScreen == 8 && UiWidget.screenCursor[UiWidget.currentScreen] == 2)
                UiWidget.screenCursor[UiWidget.currentScreen] = -5;
            break;

        default:
            break;
        }
        // Input is cleared after every dispatched command, and a held key is released.
        GLLib.clearKeys();
        if(keyHeld)
            keyHeld = false;
    }

    public static boolean keyHeld=false;
    public static String currentPath=null;
    /**
     * A negative index gives an empty string, and a missing string gives null.
     */
    public static String getText(int i)
    {
        String s;
        if(i < 0)
        {
            s = "";
        } else
        {
            s = getString(i);
            if(s == null)
                return null;
        }
        return s;
    }

    /**
     * Packs the level id for gameMode2 above Fixed.fixedShift bits, with i in the low bits. With a
     * shift of 8, id 3 and i = 5, the result is 3 * 256 + 5 = 773. i must fit below the shift.
     */
    private static int encodeLevelKey(int i)
    {
        return (levelIds[gameMode2] << Fixed.fixedShift) | i;
    }

    /**
     * itemTable rows are pairs. The search returns column 1 of the first row whose column 0 equals
     * i, or -1 when there is no such row.
     */
    private static int lookupCode(int i)
    {
        int j = itemTable.length;
        for(int k = 0; k < j; k++)
            if(i == itemTable[k][0])
                return itemTable[k][1];

        return -1;
    }

    /**
     * Returns whether sound i is playing. Any exception from SoundManager is treated as false.
     */
    static boolean isUnlocked(int i)
    {
        boolean flag = false;
        try
        {
            flag = SoundManager.isPlaying(i);
        }
        catch(Exception _ex) { }
        return flag;
    }

    /**
     * True for indexes 0 to 9.
     */
    private static boolean isSmallIndex(int i)
    {
        return i >= 0 && i < 10;
    }

    /**
     * True for indexes 10 to 50.
     */
    private static boolean isMediumIndex(int i)
    {
        return i >= 10 && i < 51;
    }

    public static int currentScreen;

    public static int gameMode2;
    public static boolean musicOn = true;
    private static boolean menuChanged = false;

    public static boolean exitRequested = false;
    private static boolean autoPlay = false;
    private static int lastLevel = -1;

    public static int levelId;
    private static int[] levelIds;

    public static boolean doubleJumpEnabled;

    private static int countdown;
    private static int errorText;

    /**
     * Cache indexed by screen number, filled by ensureScreenLoaded and emptied by unloadScreen.
     */
    public static TileMap sprites[];
    public static boolean helpOn = false;
    public static boolean messagesEnabled;
    public static int currentLevel;
    public static boolean firstRun;
    private static boolean cueActive;
    public static int coinCount;
    private static boolean loadingFromSave;
    private static boolean levelLoaded2 = false;
    private static boolean freshStart;
    private static int resumeDelay;

    private static int lifeCount;
    /**
     * Bit n enables row copying and clearAll for screen n in ensureScreenLoaded.
     */
    private static long deviceKey;
    private static boolean[] levelLocked;

    private static byte mapTiles[][][];
    public static short chunkIndexes[];
    public static byte cellBits[];
    public static boolean canContinue;
    public static boolean canOpenBrowser;
    public static boolean exitFlag;
    /**
     * A value of -1 means no entry is selected; commands 15 and 18 set it, and commands 18, 26,
     * 106 and 108 clear or consume it.
     */
    static int cursorIndex = -1;
    private static boolean secondSlotChosen = false;
    private static boolean menuVisible = true;
    public static int maxStateP0;
    public static int maxStateP1;
    public static byte langCode = 0;
    private static boolean gameOverFlag;
    private static short cellFlags[];
    public static boolean musicOn2 = true;
    public static int currentLevel2;
    public static long elapsedMs;
    /**
     * Save record bytes. The offsets used here are 7 (level), 8 (mode, where -1 means empty), 10,
     * 23 and 29.
     */
    static byte saveData[];
    static boolean backPressed;
    private static boolean forcedExit;
    static boolean endingShown;
}
