/*
 * Runs per-chunk level scripts: each call to stepScripts advances every running chunk by one step,
 * reads that step's opcodes to move actors, the camera or markers, change flags, play sounds and
 * open cursor messages, and retires a chunk once none of its commands has an entry past the
 * current step. Around that, settings and progress are packed into byte records ("Robin", "Maint",
 * "Start_Maint") through GLLib, and queued events are turned into actors. restoreAfterLoad and
 * rebuildAll reset state before or after a load. All state is static: mapTiles, chunkIndexes and
 * cellBits are parallel arrays indexed by chunk, and saveData must be filled by loadProgress
 * before saveProgress or restoreAfterLoad read it.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

public final class GameScreen extends GLLib implements ScreenLayout
{

    /**
     * For each chunk, a list of command byte arrays. Byte 0 of a command is its kind, bytes 2-3
     * hold an actor slot for kinds 2 and 3, and the last two bytes hold the offset of the next
     * step entry to read.
     */
    private static byte[][][] mapTiles;
    /**
     * Only its length is used here, as the number of chunks that stepScripts walks.
     */
    private static short[] cellFlags;
    /**
     * Current step of each chunk. A negative value means the chunk is not running, and finished
     * chunks are set to -2.
     */
    public static short[] chunkIndexes;
    /**
     * Per-chunk bits. Bit 2 keeps the chunk out of the active count and makes it run again through
     * runScript when it finishes; on finishing, bit 4 is set and bit 1 cleared.
     */
    public static byte[] cellBits;
    /**
     * True only while fastForwardScripts runs; opcodes 104 and 111 check it so that no cursor
     * message opens while scripts are being skipped.
     */
    private static boolean levelLoaded;
    /**
     * When set, the next chunk to finish calls Actor.restoreControl and clears it.
     */
    public static boolean keepDrawing;
    /**
     * One-shot switch: the next finishing chunk skips Actor.onScriptEnd and clears this flag.
     */
    public static boolean skipScriptEndCall;
    public static boolean canContinue;
    /**
     * Bits 0x1 and 0x2 are set or cleared by two-argument script commands. With 0x1 set an actor
     * keeps its x, with 0x2 it keeps its y, and with both it does not move.
     */
    public static int controlFlags;
    private static int cursorX;
    private static int cursorY;
    /**
     * Progress block read and written at fixed byte offsets. It is 1653 bytes when created fresh.
     */
    static byte[] saveData;
    private static SoundManager[] buttons;
    private static SoundManager activeLevel;
    static int baseY;
    public static int tilesWide;
    public static int actionCount;
    public static int gameMode;
    public static int gameMode2;
    /**
     * Event data arrays; element 0 of each entry is its type. initEventQueue allocates room for
     * 1000 entries.
     */
    static short[][] eventQueue;
    static int eventCount;
    static short eventFlags;
    private static boolean loadingFromSave;
    private static int menuStep;
    public static int selectedOption;
    public static boolean firstLaunch;
    /**
     * Set when the last cursor message had no actor to point at, so endCursorMessage skips closing
     * sound 50.
     */
    private static boolean cursorWithoutTarget = false;
    public static byte maintMode = 0;
    public static boolean musicEnabled = true;
    public static boolean soundEnabled = true;
    private static boolean initialized = false;
    public static int musicVolume = 100;
    public static int soundVolume = 100;
    private static boolean vibrateEnabled = false;
    static boolean cursorVisible;
    static boolean backPressed;
    public static int savedValue;
    public static boolean savedFlag;
    public static int savedSlotA;
    public static int savedSlotB;
    private static long eventMask;
    /**
     * True only while restoreAfterLoad is swapping the player sprite.
     */
    private static boolean switchingPlayer;
    /**
     * Nonzero while a cursor message is showing; endCursorMessage does nothing when it is 0.
     */
    private static int menuIndex;
    public static int bonusCount;

    // Runs the level scripts until no cell is left to visit, without starting cursor messages
    private static void fastForwardScripts()
    {
        // The flag makes opcodes 104 and 111 skip themselves, so scripts reach their end without
        // showing messages.
        levelLoaded = true;
        // Each pass advances every running chunk by one step, so the loop ends once
        // hasUnvisitedCell reports nothing left.
        while (hasUnvisitedCell())
        {
            stepScripts();
        }
        // Cleared so that later normal steps show cursor messages again.
        levelLoaded = false;
    }

    // Advances every running level script by one step; returns how many scripts still count as active
    private static int stepScripts()
    {
        // n comes from cellFlags, so mapTiles, chunkIndexes and cellBits must each have at least n
        // entries.
        int n = cellFlags.length;
        int chunksActive = 0;
        for (int c = 0; c < n; c++)
        {
            // Chunks that have not started or have already finished (-2) are skipped and are not
            // counted.
            if (chunkIndexes[c] < 0)
            {
                continue;
            }
            // The count is taken before the chunk is stepped, so a chunk that finishes during this
            // call is still counted in the return value.
            if ((cellBits[c] & 2) == 0)
            {
                ++chunksActive;
            }
            // Stays true only if no command in the chunk has an entry for a step after the current
            // one.
            boolean chunkJustFinished = true;
            byte[][] chunk = mapTiles[c];
            // The old step is kept for every comparison below, while the stored index moves on so
            // that the next call handles step + 1.
            short step = chunkIndexes[c];
            chunkIndexes[c] = (short) (step + 1);
            for (byte[] cmd : chunk)
            {
                byte kind = cmd[0];
                Actor a = null;
                short actorSlot = -1;
                // Kinds 2 and 3 bind the command to an actor found by the slot in bytes 2-3. If no
                // actor is found, break leaves the kind switch, so none of that command's entries
                // are read. Other kinds go straight to default with no actor and a slot of -1.
                switch (kind)
                {
                    case 2:
                    case 3:
                        actorSlot = GLLib.readShort(cmd, 2);
                        a = Actor.find(actorSlot, false);
                        if (a == null)
                        {
                            break;
                        }
                    // Kind 1 drives the camera; other kinds drive the bound actor or, failing
                    // that, a marker.
                    default:
                    {
                        // the last two bytes hold the offset of the next step entry to read
                        int i = GLLib.readShort(cmd, cmd.length - 2);
                        int end = cmd.length - 2;
                        int targetX = 0;
                        int targetY = 0;
                        short targetStep = -1;
                        // Each entry is a short step index, a byte of op count at offset 2, then
                        // the ops. The scan stops at the first entry that yields a target, or at
                        // the end of the entry data.
                        while (i < end)
                        {
                            short stepIndex = GLLib.readShort(cmd, i);
                            // A later entry means the chunk is not finished. If it is exactly the
                            // next step, its offset is saved so that the next call starts reading
                            // there. The actor gets flag 32768 while steps are still pending for
                            // it.
                            if (step < stepIndex)
                            {
                                chunkJustFinished = false;
                                if ((step + 1) == stepIndex)
                                {
                                    GLLib.writeShort(cmd, cmd.length - 2, (short) i);
                                }
                                if (a != null)
                                {
                                    a.setFlag(32768);
                                }
                            }
                            int count = cmd[i + 2];
                            // Skips the 2-byte step index and the count byte, so i points at the
                            // first op.
                            i += 3;
                            boolean hasTarget = false;
                            for (int s = 0; s < count; s++)
                            {
                                // Every op reads all of its arguments before checking the step,
                                // which keeps i lined up with the next op even when the op does
                                // nothing.
                                int b = cmd[i++] & 0xff;
                                switch (b)
                                {
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41:
                                    {
                                        short x = GLLib.readShort(cmd, i);
                                        i += 2;
                                        short y = GLLib.readShort(cmd, i);
                                        i += 2;
                                        // Entries at or after the current step set a target, so a
                                        // future entry's position is approached gradually by the
                                        // move code further down.
                                        if (stepIndex >= step)
                                        {
                                            // Opcode 12 is relative to the ScreenLayout offsets,
                                            // opcode 11 is shifted up by half of the height above
                                            // 480. For example, a screenHeight of 600 takes 60 off
                                            // targetY.
                                            if (b == 12)
                                            {
                                                targetX = x - ScreenLayout.offsetX;
                                                targetY = y - ScreenLayout.offsetY;
                                            }
                                            else
                                            {
                                                targetY = y;
                                                targetX = x;
                                            }
                                            hasTarget = true;
                                            if (b == 11)
                                            {
                                                targetY -= (Fixed.screenHeight - 480) / 2;
                                            }
                                            targetStep = stepIndex;
                                        }
                                        break;
                                    }
                                    case 22:
                                    case 42:
                                    {
                                        // Four bytes are read; the second and fourth are skipped.
                                        int plumeType = cmd[i++] & 0xff;
                                        i++;
                                        int plumeAnim = cmd[i++] & 0xff;
                                        i++;
                                        if (step == stepIndex && a != null)
                                        {
                                            // Sets part flag 1 when plumeAnim is 1 and part flag 2
                                            // for any other value.
                                            a.setPartFlag(plumeType, 1 << (plumeAnim != 1 ? 1 : 0));
                                        }
                                        break;
                                    }
                                    case 23:
                                    case 43:
                                    {
                                        int mask = GLLib.readInt(cmd, i);
                                        i += 4;
                                        if (step == stepIndex)
                                        {
                                            // Bit 0x800000 is swapped for 0x20 before use. For
                                            // example, a mask of 0x800001 becomes 0x21.
                                            if ((mask & 0x800000) != 0)
                                            {
                                                mask = (mask & ~(0x800000)) | 0x20;
                                            }
                                            if (a != null)
                                            {
                                                a.flags |= mask;
                                            }
                                        }
                                        break;
                                    }
                                    case 24:
                                    case 44:
                                    {
                                        int mask = GLLib.readInt(cmd, i);
                                        i += 4;
                                        if (step == stepIndex)
                                        {
                                            // The same bit swap as opcodes 23 and 43, but here the
                                            // mask clears flags.
                                            if ((mask & 0x800000) != 0)
                                            {
                                                mask = (mask & ~(0x800000)) | 0x20;
                                            }
                                            a.flags &= ~mask;
                                        }
                                        break;
                                    }
                                    case 32:
                                    {
                                        // Opcode 32 only skips its 2-byte argument.
                                        i += 2;
                                        break;
                                    }
                                    case 37:
                                    case 38:
                                    case 39:
                                    {
                                        // opcodes 37..39 carry one to three arguments
                                        int argCount = (b - 34) % 3 + 1;
                                        short arg1 = -1;
                                        short arg2 = -1;
                                        if (argCount > 0)
                                        {
                                            arg1 = GLLib.readShort(cmd, i);
                                            i += 2;
                                        }
                                        if (argCount >= 2)
                                        {
                                            arg2 = GLLib.readShort(cmd, i);
                                            i += 2;
                                        }
                                        if (argCount >= 3)
                                        {
                                            i += 2;
                                        }
                                        // Only the entry for the current step runs the command.
                                        // One-argument commands pick an action by arg1, and
                                        // two-argument commands use arg1 as the action and arg2 as
                                        // its value.
                                        if (step == stepIndex)
                                        {
                                            if (argCount == 1)
                                            {
                                                switch (arg1)
                                                {
                                                    case 0:
                                                    {
                                                        beginPause(0);
                                                        break;
                                                    }
                                                    case 1:
                                                    {
                                                        beginCountdown(0);
                                                        break;
                                                    }
                                                    case 2:
                                                    {
                                                        changeLevel(true);
                                                        break;
                                                    }
                                                    case 3:
                                                    {
                                                        cursorX = 0;
                                                        cursorY = 8;
                                                        break;
                                                    }
                                                    case 4:
                                                    {
                                                        resetCursor();
                                                        break;
                                                    }
                                                    case 5:
                                                    {
                                                        Actor.partner.addState(33554432);
                                                        break;
                                                    }
                                                    case 6:
                                                    {
                                                        Actor.partner.removeState(33554432);
                                                        Actor.releasePartner();
                                                        break;
                                                    }
                                                    case 7:
                                                    {
                                                        // Action 7 holds the player: the partner gets state
                                                        // 33554432, the player stops and gets action 131072,
                                                        // the camera zone gets flag 16777216 and the player
                                                        // gets state 8.
                                                        Actor.partner.addState(33554432);
                                                        Actor.player.stopMovement();
                                                        Actor.player.setAction(131072, 101, 0);
                                                        Actor.cameraZone.setFlag(16777216);
                                                        Actor.player.addState(8);
                                                        break;
                                                    }
                                                    case 8:
                                                    {
                                                        Actor.restoreControl();
                                                        break;
                                                    }
                                                    case 9:
                                                    {
                                                        // Puts the last action time one second in the past
                                                        // before the player is given action 393216.
                                                        Actor.lastActionTime = System.currentTimeMillis() - 1000L;
                                                        Actor.player.setAction(393216, 56, 0);
                                                        Actor.activeCount = 0;
                                                        keepDrawing = false;
                                                        break;
                                                    }
                                                    case 10:
                                                    {
                                                        Actor.player.removeState(67108864);
                                                        break;
                                                    }
                                                    case 11:
                                                    {
                                                        Actor.cornerTaken = false;
                                                        break;
                                                    }
                                                    case 12:
                                                    {
                                                        Actor next;
                                                        // next is read before destroy is called, so the walk
                                                        // never depends on the destroyed actor's link
                                                        // afterwards.
                                                        for (Actor a2 = Actor.head; a2 != null; a2 = next)
                                                        {
                                                            next = a2.nextActor2;
                                                            if (a2.type == 30 || a2.type == 5)
                                                            {
                                                                a2.destroy();
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                            else if (argCount == 2)
                                            {
                                                switch (arg1)
                                                {
                                                    case 0:
                                                    {
                                                        Actor.setCameraMode(arg2);
                                                        break;
                                                    }
                                                    case 1:
                                                    {
                                                        // arg2 of 1 sets the lock bit and any other value
                                                        // clears it.
                                                        if (arg2 == 1)
                                                        {
                                                            controlFlags |= 0x1;
                                                        }
                                                        else
                                                        {
                                                            controlFlags &= ~0x1;
                                                        }
                                                        break;
                                                    }
                                                    case 2:
                                                    {
                                                        if (arg2 == 1)
                                                        {
                                                            controlFlags |= 0x2;
                                                        }
                                                        else
                                                        {
                                                            controlFlags &= ~0x2;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // Runs each time a camera-mode entry from an earlier step
                                        // is read again, which can happen because the saved read
                                        // offset only moves ahead to entries for step + 1.
                                        if (arg1 == 0 && argCount == 2 && step > stepIndex)
                                        {
                                            Actor.shakeCamera();
                                        }
                                        break;
                                    }
                                    case 101:
                                    {
                                        short arg1 = GLLib.readShort(cmd, i);
                                        i += 2;
                                        if (step == stepIndex)
                                        {
                                            playSound(arg1, false);
                                        }
                                        break;
                                    }
                                    case 102:
                                    {
                                        if (step == stepIndex)
                                        {
                                            triggerSound(0);
                                        }
                                        break;
                                    }
                                    case 103:
                                    {
                                        short id = GLLib.readShort(cmd, i);
                                        i += 2;
                                        short action = GLLib.readShort(cmd, i);
                                        i += 2;
                                        short turn = GLLib.readShort(cmd, i);
                                        i += 2;
                                        if (step == stepIndex)
                                        {
                                            Actor a2 = Actor.find(id, false);
                                            if (a2 != null)
                                            {
                                                applyAction(a2, action, turn);
                                            }
                                        }
                                        break;
                                    }
                                    case 104:
                                    {
                                        short arg1 = GLLib.readShort(cmd, i);
                                        i += 2;
                                        short arg2 = GLLib.readShort(cmd, i);
                                        i += 2;
                                        // Opcodes 104 and 111 open a cursor message at the actor's
                                        // posX2 and bounds[1]. With no actor they use -1, -1 and
                                        // set cursorWithoutTarget, so endCursorMessage will not
                                        // play sound 50.
                                        if (step == stepIndex && !levelLoaded)
                                        {
                                            Actor a2 = Actor.find(arg1, false);
                                            if (a2 == null)
                                            {
                                                backPressed = true;
                                                cursorWithoutTarget = true;
                                                moveCursor(-1, -1, encodeLevelKey(arg2));
                                            }
                                            else
                                            {
                                                cursorWithoutTarget = false;
                                                backPressed = true;
                                                moveCursor(a2.posX2, a2.bounds[1], encodeLevelKey(arg2));
                                            }
                                        }
                                        break;
                                    }
                                    case 111:
                                    {
                                        short arg1 = GLLib.readShort(cmd, i);
                                        i += 2;
                                        short arg2 = GLLib.readShort(cmd, i);
                                        i += 2;
                                        short arg3 = GLLib.readShort(cmd, i);
                                        i += 2;
                                        short arg4 = GLLib.readShort(cmd, i);
                                        i += 2;
                                        if (step == stepIndex && !levelLoaded)
                                        {
                                            Actor a2 = Actor.find(arg1, false);
                                            if (a2 == null)
                                            {
                                                backPressed = true;
                                                cursorWithoutTarget = true;
                                                // break leaves the opcode switch at once, so the
                                                // actor branch below is skipped.
                                                setCursor(-1, -1, encodeLevelKey(arg2), arg3, arg4);
                                                break;
                                            }
                                            backPressed = true;
                                            cursorWithoutTarget = false;
                                            setCursor(a2.posX2, a2.bounds[1], encodeLevelKey(arg2), arg3, arg4);
                                        }
                                        break;
                                    }
                                    case 121:
                                    {
                                        break;
                                    }
                                    case 122:
                                    {
                                        if (stepIndex >= step)
                                        {
                                            // Targets the current position, rounded to the nearest
                                            // whole unit by adding half a unit before shifting.
                                            // With a shift of 8, a fixed value of 4736 (18.5
                                            // units) plus 128 gives 4864, which shifts to 19.
                                            if (kind == 1)
                                            {
                                                targetX = (Actor.cameraX + (1 << (Fixed.fixedShift - 1))) >> Fixed.fixedShift;
                                                targetY = (Actor.cameraY + (1 << (Fixed.fixedShift - 1))) >> Fixed.fixedShift;
                                            }
                                            else
                                            {
                                                targetX = (a.posX + (1 << (Fixed.fixedShift - 1))) >> Fixed.fixedShift;
                                                targetY = (a.posY + (1 << (Fixed.fixedShift - 1))) >> Fixed.fixedShift;
                                            }
                                            targetStep = stepIndex;
                                            hasTarget = true;
                                        }
                                        break;
                                    }
                                    case 123:
                                    {
                                        // Clears the actor's pending flag and ends the scan
                                        // without setting targetStep, so no move follows.
                                        if (stepIndex >= step)
                                        {
                                            a.flags &= ~(0x8000);
                                            hasTarget = true;
                                        }
                                        break;
                                    }
                                    case 124:
                                    {
                                        short arg1 = GLLib.readShort(cmd, i);
                                        i += 2;
                                        short arg2 = GLLib.readShort(cmd, i);
                                        i += 2;
                                        if (step == stepIndex && a != null)
                                        {
                                            applyAction(a, arg1, arg2);
                                        }
                                        break;
                                    }
                                    case 125:
                                    {
                                        short spID = GLLib.readShort(cmd, i);
                                        i += 2;
                                        if (step == stepIndex)
                                        {
                                            // Only ids 0 and 1 swap the player; other ids do
                                            // nothing.
                                            if (spID == 0)
                                            {
                                                Actor.swapPlayers(Actor.firstPlayer);
                                            }
                                            else if (spID == 1)
                                            {
                                                Actor.swapPlayers(Actor.defaultSprite);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            // Entries without a target op are passed over; the first entry that
                            // has one ends the scan.
                            if (!hasTarget)
                            {
                                continue;
                            }
                            // If another entry follows the current one, the chunk is not finished,
                            // and the read offset is saved when that entry is for step + 1.
                            if (step == stepIndex && i < end)
                            {
                                chunkJustFinished = false;
                                if (step + 1 == GLLib.readShort(cmd, i))
                                {
                                    GLLib.writeShort(cmd, cmd.length - 2, (short) i);
                                }
                            }
                            break;
                        }
                        short[] marker;
                        // Commands without a live actor fall back to a marker for their slot. For
                        // kinds other than 2 and 3 the slot is -1.
                        if (kind != 1 && a == null)
                        {
                            marker = Actor.findMarker(actorSlot);
                        }
                        else
                        {
                            marker = null;
                        }
                        // A move needs a target step and something to move: the camera, an actor
                        // or a marker.
                        if (targetStep >= 0 && (kind == 1 || a != null || marker != null))
                        {
                            int sX;
                            int sY;
                            if (kind == 1)
                            {
                                // Camera coordinates are whole units, so they are shifted into
                                // fixed point to match the targets.
                                sX = Actor.cameraX << Fixed.fixedShift;
                                sY = Actor.cameraY << Fixed.fixedShift;
                            }
                            else if (a != null)
                            {
                                sX = a.posX;
                                sY = a.posY;
                            }
                            else
                            {
                                sX = marker[2] << Fixed.fixedShift;
                                sY = marker[3] << Fixed.fixedShift;
                            }
                            if (targetStep >= 0)
                            {
                                targetX <<= Fixed.fixedShift;
                                targetY <<= Fixed.fixedShift;
                                int dX;
                                // When the target belongs to this step, the full distance is used.
                                if (targetStep == step)
                                {
                                    dX = targetX - sX;
                                }
                                else
                                {
                                    // move only one step's share of the way towards the target
                                    int v6 = targetStep - step + 1;
                                    dX = (targetX - sX) / v6;
                                    int dY = (targetY - sY) / v6;
                                    targetX = sX + dX;
                                    targetY = dY + sY;
                                }
                                if (kind == 1)
                                {
                                    // The camera target goes back to whole units, rounded to the
                                    // nearest.
                                    Actor.setCameraTarget(((1 << (Fixed.fixedShift - 1)) + targetX) >> Fixed.fixedShift,
                                                          ((1 << (Fixed.fixedShift - 1)) + targetY) >> Fixed.fixedShift);
                                }
                                else if (a != null)
                                {
                                    // The old position is stored before the move.
                                    a.prevFixedX = a.posX;
                                    a.fixedBottom = a.posY;
                                    // Facing is based on x only. Moving toward smaller x sets flag
                                    // 1 and moving toward larger x clears it, but only for actors
                                    // that can face and are in mode 65536 or 327680.
                                    if (a.canFace()
                                            && (a.mode == 65536 || a.mode == 327680))
                                    {
                                        if (dX < 0)
                                        {
                                            if ((a.flags & 1) == 0)
                                            {
                                                a.setFlag(1);
                                            }
                                        }
                                        else if (dX > 0
                                                 && (a.flags & 1) != 0)
                                        {
                                            a.flags &= ~1;
                                        }
                                    }
                                    if ((controlFlags & 0x1) != 0
                                            && (controlFlags & 0x2) != 0)
                                    {
                                        // both axes locked: the actor stays in place
                                    }
                                    else if ((controlFlags & 0x1) != 0)
                                    {
                                        a.moveTo(a.posX, targetY);
                                    }
                                    else if ((controlFlags & 0x2) != 0)
                                    {
                                        a.moveTo(targetX, a.posY);
                                    }
                                    else
                                    {
                                        a.moveTo(targetX, targetY);
                                    }
                                }
                                else if (marker != null)
                                {
                                    // Markers store rounded whole-unit positions in elements 2 and
                                    // 3.
                                    marker[2] = (short) (((1 << (Fixed.fixedShift - 1)) + targetX) >> Fixed.fixedShift);
                                    marker[3] = (short) (((1 << (Fixed.fixedShift - 1)) + targetY) >> Fixed.fixedShift);
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // The chunk ends when none of its commands had an entry past the current step.
            if (chunkJustFinished)
            {
                backPressed = true;
                // Marks the chunk done: the step becomes -2 so later passes skip it, bit 4 is set,
                // bit 1 is cleared, and actors bound by kind-2 commands lose pending flag 0x8000.
                if (chunkIndexes[c] >= 0)
                {
                    backPressed = true;
                    byte[][] j = mapTiles[c];
                    chunkIndexes[c] = -2;
                    cellBits[c] |= 4;
                    cellBits[c] &= ~1;
                    for (byte[] k : j)
                    {
                        switch (k[0])
                        {
                            case 2:
                            {
                                Actor a = Actor.find(GLLib.readShort(k, 2), false);
                                if (a != null)
                                {
                                    a.flags &= ~(0x8000);
                                }
                                break;
                            }
                        }
                    }
                }
                if (keepDrawing)
                {
                    Actor.restoreControl();
                    keepDrawing = false;
                }
                if (skipScriptEndCall)
                {
                    skipScriptEndCall = false;
                }
                else
                {
                    Actor.onScriptEnd();
                }
                // Chunks with bit 2 start over through runScript as soon as they finish.
                if ((cellBits[c] & 2) != 0)
                {
                    runScript(c);
                }
            }
        }
        // Counts running chunks without bit 2.
        return chunksActive;
    }

    private static void resetSaveData()
    {
        // Resets progress and writes it to storage straight away through saveProgress.
        resetProgress();
    }

    // Writes the settings and progress block to the record store
    static void saveProgress()
    {
        // Layout: byte 1 music, 2 sound, 3 selectedOption, 4 savedFlag, 5 and 6 slots, 7
        // savedValue, 8 gameMode2, 9 stage, 10 world, and 21-22 the score as a short. Byte casts
        // keep only the low 8 bits.
        GLLib.writeByte(saveData, 1, (byte) (musicEnabled ? 1 : 0));
        GLLib.writeByte(saveData, 2, (byte) (soundEnabled ? 1 : 0));
        GLLib.writeByte(saveData, 3, (byte) selectedOption);
        GLLib.writeByte(saveData, 4, (byte) (!savedFlag ? 0 : 1));
        GLLib.writeByte(saveData, 5, (byte) savedSlotA);
        GLLib.writeByte(saveData, 6, (byte) savedSlotB);
        GLLib.writeByte(saveData, 7, (byte) savedValue);
        GLLib.writeByte(saveData, 8, (byte) gameMode2);
        GLLib.writeByte(saveData, 9, (byte) Actor.currentStage);
        GLLib.writeByte(saveData, 10, (byte) Actor.currentWorld);
        GLLib.writeShort(saveData, 21, (short) Actor.totalScore);
        // saveData must already exist, so loadProgress or resetProgress has to run first.
        GLLib.saveRecord("Robin", saveData);
    }

    static void saveMaintenance()
    {
        // A separate four-byte record holds the volumes, the vibrate flag and maintMode.
        byte[] bs = new byte[4];
        GLLib.writeByte(bs, 0, (byte) musicVolume);
        GLLib.writeByte(bs, 1, (byte) soundVolume);
        GLLib.writeByte(bs, 2, (byte) (!vibrateEnabled ? 0 : 1));
        GLLib.writeByte(bs, 3, maintMode);
        GLLib.saveRecord("Maint", bs);
    }

    private static void saveStartMaint()
    {
        // loadStartMaint reads the score back from offset 0 and the stage from offset 3 of this
        // record.
        byte[] bs = new byte[5];
        GLLib.writeShort(bs, 0, (short) Actor.totalScore);
        GLLib.writeShort(bs, 2, (short) Actor.currentWorld);
        GLLib.writeShort(bs, 3, (short) Actor.currentStage);
        GLLib.saveRecord("Start_Maint", bs);
    }

    private static void loadStartMaint()
    {
        byte[] bs = GLLib.loadRecord("Start_Maint");
        // If the record is missing, score and stage keep their current values.
        if (bs != null)
        {
            Actor.totalScore = GLLib.readShort(bs, 0);
            Actor.currentStage = GLLib.readShort(bs, 3);
        }
    }

    // Loads the settings and progress block, creating a fresh one when none is stored
    private static void loadProgress()
    {
        // With no stored record, a fresh 1653-byte block is made and resetProgress writes its
        // defaults to storage at once.
        if ((saveData = GLLib.loadRecord("Robin")) == null)
        {
            firstLaunch = true;
            saveData = new byte[1653];
            resetProgress();
        }
        else
        {
            musicEnabled = saveData[1] == 1;
            soundEnabled = saveData[2] == 1;
            savedFlag = saveData[4] == 1;
            // Bytes are read as signed values, so a slot saved as -1 comes back as -1.
            savedSlotA = saveData[5];
            savedSlotB = saveData[6];
            savedValue = saveData[7];
            gameMode2 = saveData[8];
            Actor.currentStage = saveData[9];
            Actor.currentWorld = saveData[10];
            Actor.totalScore = GLLib.readShort(saveData, 21);
        }
    }

    private static void resetProgress()
    {
        savedFlag = false;
        // -1 marks an empty slot. A gameMode2 of -1 is stored in byte 8, which restoreAfterLoad
        // checks.
        savedSlotA = -1;
        savedSlotB = -1;
        gameMode2 = -1;
        resetPlayerState();
        saveProgress();
    }

    private static boolean isModeTwo()
    {
        return gameMode2 == 2;
    }

    public static boolean isModeTen()
    {
        return gameMode2 == 10;
    }

    private static void initEventQueue()
    {
        // When a save is being loaded, item ids, free slots, slot states and boss count are kept;
        // otherwise they are cleared. Pending spawn and target are always cleared.
        eventQueue = new short[1000][];
        eventCount = 0;
        eventMask = 6291776L;
        if (!loadingFromSave)
        {
            Actor.currentItemId = 0;
            for (int i = 0; i < 400; i++)
            {
                Actor.freeSlots[i] = 0;
            }
            for (int i = 0; i < 10; i++)
            {
                Actor.slotStates[i] = 0;
            }
            Actor.bossCount = 0;
        }
        Actor.pendingSpawn = null;
        Actor.pendingTarget = null;
    }

    private static void clearGameState()
    {
        // All actors are released first, then the static references that point at them are
        // dropped.
        Actor.releaseAll();

        eventQueue = null;
        eventCount = 0;
        eventFlags = 0;
        Actor.defaultSprite = null;
        Actor.firstPlayer = null;

        Actor.templateActor = null;

        Actor.cameraZone = null;

        Actor.clearSpawnQueue();
        Actor.activeDoor = null;

        Actor.tempList = null;
        baseY = 0;

        buttons = null;
        activeLevel = null;
        cursorVisible = true;

        Actor.activeTarget = null;
    }

    // Spawns the queued events; those of type 6 and 26 that are not ready are spawned in a second pass
    private static void flushEvents()
    {
        Actor.eventList = null;
        // Indexes of type 6 and 26 events whose data[8] and data[9] are not both 1. Up to 100 can
        // be held.
        int[] deferred = new int[(100)];
        int deferredCount = 0;
        // Other events are added in queue order, and null entries are skipped.
        for (int i = 0; i < eventCount; i++)
        {
            short[] data = eventQueue[i];
            if (data == null)
            {
                continue;
            }
            if (data[0] == 6 || data[0] == 26)
            {
                if (data[8] == 1 && data[9] == 1)
                {
                    Actor.addSpawnData(data);
                }
                else
                {
                    deferred[deferredCount++] = i;
                }
            }
            else
            {
                Actor.addSpawnData(data);
            }
        }
        // Deferred events are spawned only after every other event has been added.
        for (int i = 0; i < deferredCount; i++)
        {
            short[] data = eventQueue[deferred[i]];
            if (data == null)
            {
                continue;
            }
            Actor.spawnFromData(data);
        }
        // The template is applied last, and cameraZone must already be set by the spawned events
        // because its flag is set without a null check.
        Actor.applyTemplate(Actor.getTemplateActor());
        Actor.cameraZone.setFlag(16777216);
    }

    private static void restoreAfterLoad()
    {
        initialized = false;
        Actor.dirty = (false);
        Actor.resetState();
        // There are three cases. A save made in the same mode (byte 29 equals gameMode2) restores
        // the actors. A save from another mode reloads progress but keeps the current score. A
        // fresh start with a stored mode in byte 8 reloads progress.
        if (loadingFromSave && saveData[29] == gameMode2)
        {
            if (saveData[29] == gameMode2)
            {
                Actor.loadState();
                // For type 3 actors, and type 7 actors with flag 32, the target is activated
                // before the actor itself.
                for (int i = 0; i < Actor.currentItemId; i++)
                {
                    Actor a = Actor.find(Actor.freeSlots[i], false);
                    if (a == null)
                    {
                        continue;
                    }
                    if (a.type == 3 || (a.type == 7 && a.hasFlag(32)))
                    {
                        if (a.target != null)
                        {
                            a.target.activate(false);
                        }
                        a.activate(false);
                    }
                    else
                    {
                        a.activate(false);
                    }
                }
            }
        }
        else if (loadingFromSave && saveData[29] != gameMode2)
        {
            // loadProgress overwrites gameMode2 from byte 8, so mode 10 is noted first and put
            // back afterwards.
            boolean modeTen = isModeTen();
            int score = Actor.totalScore;
            loadProgress();
            Actor.totalScore = score;
            // A byte 29 of -1 also pulls score and stage from the Start_Maint record.
            if (saveData[29] == -1)
            {
                loadStartMaint();
            }
            if (modeTen)
            {
                gameMode2 = 10;
            }
        }
        else if (!loadingFromSave && saveData[8] != -1)
        {
            boolean modeTen = isModeTen();
            loadProgress();
            if (modeTen)
            {
                gameMode2 = 10;
            }
        }

        // Outside the special mode, player flag 4 chooses defaultSprite and a bonusCount of 1;
        // otherwise firstPlayer is used and bonusCount is 0.
        if (!isSpecialMode2())
        {
            if ((Actor.player.flags & 4) != 0)
            {
                bonusCount = 1;
                switchingPlayer = true;
                Actor.swapPlayers(Actor.defaultSprite);
                switchingPlayer = false;
            }
            else
            {
                bonusCount = 0;
                switchingPlayer = true;
                Actor.swapPlayers(Actor.firstPlayer);
                switchingPlayer = false;
            }
        }
        else
        {
            bonusCount = 0;
        }
        // After loading a save, a partner without flag 0x10 is placed on the player.
        if (loadingFromSave && Actor.partner != null)
        {
            if ((Actor.partner.flags & 0x10) == 0)
            {
                Actor.partner.moveTo(Actor.player.posX, Actor.player.posY);
            }
        }

        actionCount = 0;
        tilesWide = 0;
        menuIndex = 0;
        keepDrawing = false;
        canContinue = (false);
        gameMode = 0;
        // Cleared so that the next restore is treated as a fresh start unless a load sets it
        // again.
        loadingFromSave = false;
    }

    private static void rebuildAll()
    {
        Actor.prepareReload();

        clearGameState();

        // Screens 0-61 are unloaded except 4, 5, 7 and 8, and except 23 when gameMode2 is 0 or 1.
        for (int i = 0; i < 62; i++)
        {
            if (i == 5 || i == 4 || i == 8 || i == 7 || (gameMode2 == 0 || gameMode2 == 1) && i == 23)
            {
                continue;
            }
            unloadScreen(i);
        }
        resetResources();
        for (int i = 0; i < Fixed.soundSlotCount; i++)
        {
            SoundManager.allocateSlot(i);
        }
        unloadScreen(62);
        // Sound screens start at 63, one per slot. For example, three slots unload 63, 64 and 65.
        for (int i = 0; i < Fixed.soundSlotCount; i++)
        {
            unloadScreen(i + 63);
        }
    }

    public static void clearLibState()
    {
        GLLib.clearState(0, false);
    }

    // Ends the current cursor message and plays its closing sound when it pointed at an actor
    private static void endCursorMessage()
    {
        // Does nothing unless a message is showing, so calling it again has no effect.
        if (menuIndex != 0)
        {
            menuIndex = 0;
            menuStep = 0;
            backPressed = true;
            if (!cursorWithoutTarget)
            {
                playSound(50, false);
            }
            else
            {
                // A message with no actor ends silently and clears the flag for the next one.
                cursorWithoutTarget = false;
            }
        }
    }
}
