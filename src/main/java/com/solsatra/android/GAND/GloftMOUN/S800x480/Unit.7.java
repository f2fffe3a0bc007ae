package com.solsatra.android.GAND.GloftMOUN.S800x480;

import java.lang.reflect.Array;

final class Unit implements Constants
{

    private static int gridWidth;
    private static int gridHeight;
    private static int gridStep;
    private static int gridMargin;
    private static int gridSelection;
    private static PathState pathState;
    public static short markerCount;
    private static Unit sortedHead;
    private static int eventCount;
    private static byte[] gridCells;
    private static int[] gridStart;
    private static int[] gridEnd;
    public static Unit heroTwo;
    private static Unit controlUnit;
    static SoundManager companion;
    static Unit player;
    static Unit partner;
    private static Unit focusUnit;
    public static int activeCount;
    public static int lifeCount;
    public static int bonusCount;
    public static int counterC;
    public static int coinCount;
    private static Unit lockedUnit;
    public static Unit activeTarget;
    private static boolean triggered;
    private static Unit timedEffect;
    public static Unit heroOne;
    public static Unit specialUnit;
    private static Unit grabbedUnit;
    private static Unit lastHitUnit;
    static int cameraX;
    static int cameraY;
    static Unit cameraZone;
    private static Unit followUnit;
    private static int cameraOffset;
    private static Unit lastTouched;
    private static Unit[] activeActors = new Unit[20];
    private static int activeCount2 = 0;
    private static int[] priorityTable = { 
        1, 101, 2, 101, 21, 101, 7, 100, 11, 100, 
        79, 97, 4, 99, 31, 99, 24, 104, 29, 82, 
        23, 102, 15, 81, 14, 81
    };
    private static int[] heightTable = { 
        1, 101, 2, 100, 4, 102, 80, 150, 17, 50, 
        15, 102, 78, 150, 23, 150
    };
    private static int[] hitPointsByDifficulty;
    private static int[] extraHitPoints;
    private static int[] animByKind;
    private static int[] spriteByVariant;
    public static short[] bossIds;
    private static int[] rectBuf;
    private static int[] localRect;
    private int savedParam;
    Unit nextUnit;
    private Unit prevUnit;
    int type;
    int posX;
    int posY;
    public Unit linked;
    int baseX;
    int baseY;
    private int layer;
    private int priority;
    int flags;
    private short[] params;
    int[] counters;
    private int[][] history;
    private int moveSpeed;
    private int id;
    private int variant;
    private long duration;
    SoundManager anim;
    private Sprite frameRenderer;
    private int extraValue;
    public int[] bounds;
    private int[] interactArea;
    public int state;
    private int actionParam;
    int hitPoints = 0;
    private int defaultState = 2;

    /**
     * Builds a unit from a level record. The record array is kept as params and not copied, so the
     * writes below to params[7], [8], [9] and [10] change the caller's record too. Creating twice
     * from the same record would add baseX to those offsets twice.
     */
    private static Unit create(short[] data, int spriteIndex) {
        Unit unit = new Unit();
        // record header: type, id, position
        unit.type = data[0];
        unit.id = data[1];
        unit.baseX = data[2];
        unit.baseY = data[3];
        int flagsIndex = getParamIndex(3, unit.type);
        if (flagsIndex != -1) {
            unit.flags = data[flagsIndex];
        }
        int extraIndex = getParamIndex(4, unit.type);
        if (extraIndex != -1) {
            unit.extraValue = data[extraIndex];
        }
        unit.params = data;
        // Record coordinates are whole units; the live position is fixed point, hence the shift by
        // Fixed.shift.
        unit.setPosition(unit.baseX << Fixed.shift, unit.baseY << Fixed.shift);
        unit.counters = new int[10];
        unit.frameRenderer = null;
        // A negative spriteIndex means "look it up from the record". A type with no sprite
        // parameter gets -1, which leaves frameRenderer null and anim never created.
        if (spriteIndex < 0) {
            int spriteParam = getParamIndex(1, unit.type);
            if (spriteParam != -1) {
                short spriteId = data[spriteParam];
                spriteIndex = SpriteMap.spriteIds[spriteId];
            } else {
                spriteIndex = -1;
            }
        }
        // the top four bits of param 7 select the sprite variant
        if (unit.type == 11 && spriteIndex != 38) {
            // Example: data[7] = 0x3123 picks spriteByVariant[3] and leaves 0x123 for later reads
            // of params[7]. Masking must come after the shift, or the variant is lost.
            int variantIndex = data[7] >> 12 & 0xf;
            spriteIndex = spriteByVariant[variantIndex];
            data[7] &= 0xfff;
        }
        if (spriteIndex != -1) {
            unit.frameRenderer = GameScreen.sprites[spriteIndex];
        }
        if (unit.frameRenderer != null) {
            unit.anim = new SoundManager(unit.frameRenderer, data[2], data[3]);
        }
        // Default of 80 unless the type appears in heightTable. Both tables are flat (type, value)
        // pairs; the first matching type wins, and a type with no entry keeps the default.
        unit.priority = 80;
        for (int i = 0; i < Unit.heightTable.length; i += 2) {
            if (unit.type == Unit.heightTable[i]) {
                int[] table = Unit.heightTable;
                // Step to the value half of the pair; the break stops the outer i += 2 from
                // running on this odd index.
                i++;
                unit.priority = table[i];
                break;
            }
        }
        for (int i = 0; i < Unit.priorityTable.length; i += 2) {
            if (unit.type == Unit.priorityTable[i]) {
                int[] table = Unit.priorityTable;
                i++;
                unit.setState(table[i]);
                break;
            }
        }
        int animParam = getParamIndex(2, unit.type);
        short animId;
        if (animParam != -1) {
            animId = unit.params[animParam];
        } else {
            animId = -1;
        }
        // Base hit points come from the difficulty index; several cases below override this value.
        unit.hitPoints = hitPointsByDifficulty[GameScreen.difficulty];
        unit.setExtent(0, 0);
        // Runs after the table lookups, so flag bit 4 overrides any state set from priorityTable.
        if ((unit.flags & 4) != 0) {
            unit.setState(101);
        } else if (unit.layer == 0) {
            unit.setState(80);
        }
        switch (unit.type) {
            case 0:
            case 42:
                {
                    unit.setAnim(animId, 0);
                    int unitType = unit.type;
                    if (unit.params[6] >= 0) {
                        unit.setState(unit.params[6]);
                    }
                    if ((unit.params[5] & GameScreen.bitOf(0)) != 0L) {
                        unit.setState(-2);
                    }
                    unit.defaultState = 2;
                    if (GameScreen.isTwoPlayer()) {
                        unit.setFlag(1048576);
                    }
                    break;
                }
            case 1:
                {
                    unit.setFlag(256);
                    unit.setAnim(animId, 2);
                    // Anim 0 takes the early exit: this unit gets no history buffer and becomes
                    // neither heroOne, player nor partner.
                    if (animId == 0) {
                        unit.enterState(393216, 38);
                        break;
                    }
                    heroOne = unit;
                    activeCount = 5;
                    int[] dimensions = {20, 5};
                    // Same as new int[20][5].
                    unit.history = (int[][]) Array.newInstance(int.class, dimensions);
                    unit.applyTemplate(UnitTemplates.templates[1], 0);
                    if ((unit.flags & 4) != 0) {
                        unit.enterState(393216, 0);
                        unit.actionParam = 0;
                        player = unit;
                        break;
                    }
                    // Without flag bit 4 this hero is the partner; with it, the player.
                    unit.changeState(327680, 200, 0);
                    partner = unit;
                    break;
                }
            case 2:
                {
                    heroTwo = unit;
                    unit.setFlag(256);
                    // Facing is forced right while probing frames and restored afterwards, so the
                    // probe measures the unflipped frame.
                    boolean facingLeft = unit.isFacingLeft();
                    unit.setFacingLeft(false);
                    unit.anim.startSequence(29, 1);
                    int length = unit.anim.getCurrentLength();
                    // Walks sequence 29 until a frame whose rect has a non-zero width. When
                    // rendering is off, localRect is not refilled and the test reads whatever it
                    // held before.
                    for (int i = 0; i < length; i++) {
                        Sprite sprite = unit.frameRenderer;
                        int[] rect = localRect;
                        int unitFlags = unit.flags;
                        if (Fixed.renderEnabled) {
                            sprite.fillPixels(29, i, 1, rect, unitFlags, false);
                        }
                        if (localRect[0] != localRect[2]) {
                            break;
                        }
                    }
                    unit.setFacingLeft(facingLeft);
                    unit.setAnim(animId, 2);
                    int[] dimensions = {20, 5};
                    unit.history = (int[][]) Array.newInstance(int.class, dimensions);
                    unit.applyTemplate(UnitTemplates.templates[1], 0);
                    if ((unit.flags & 4) != 0) {
                        unit.enterState(524288, 15);
                        partner = unit;
                        unit.actionParam = 0;
                    } else {
                        player = unit;
                        unit.changeState(65536, 0, 0);
                    }
                    unit.setExtent(160, 320);
                    if (GameScreen.isRestarting()) {
                        unit.setFlag(16);
                    }
                    break;
                }
            case 3:
                {
                    unit.applyTemplate(UnitTemplates.templates[3], 0);
                    if (animId == 11) {
                        unit.changeState(0, 1003, 0);
                    }
                    unit.setAnim(animId, 0);
                    // The linked unit uses flags 4 only in depth-sorted mode.
                    unit.linked = spawn(12, 21, 1, unit.baseX, unit.baseY, isDepthSorted() ? 4 : 0, 1);
                    break;
                }
            case 4:
                {
                    unit.setAnim(animId, 0);
                    unit.variant = unit.params[8];
                    unit.applyTemplate(UnitTemplates.templates[6], 0);
                    if (unit.params[8] == 1) {
                        unit.changeState(0, 1005, 0);
                        unit.defaultState = 10;
                    }
                    break;
                }
            case 5:
                unit.setState(150);
                unit.setAnim(unit.params[7], 0);
                unit.updateBounds();
                if (GameScreen.isTwoPlayer() && !unit.hasFlag(8)) {
                    unit.setFlag(1048576);
                }
                break;
            case 6:
                {
                    unit.setAnim(animId, 2);
                    unit.applyTemplate(UnitTemplates.templates[5], 1);
                    if (GameScreen.isTwoPlayer()) {
                        unit.setFlag(1048576);
                    }
                    break;
                }
            case 7:
                if ((unit.flags & 4) == 0) {
                    unit.setAnim(animByKind[unit.params[12]], 2);
                    unit.applyTemplate(UnitTemplates.templates[2], 1);
                    if (unit.hasFlag(32)) {
                        unit.changeState(0, 1060, 0);
                        if (unit.linked == null) {
                            unit.linked = spawn(12, 40, 1, unit.baseX, unit.baseY, unit.flags, 1);
                        }
                    }
                } else {
                    unit.setAnim(unit.params[7], 0);
                    unit.actionParam = unit.params[15];
                    if (unit.params[12] == 4) {
                        unit.enterState(393216, 1051);
                    } else {
                        unit.enterState(393216, 1000);
                    }
                }
                // counters[2] becomes the largest of 180 or 220 (by flag bit 1), |params[8]| and
                // |params[9]|. These must be read while params 8 and 9 are still offsets.
                if (unit.hasFlag(1)) {
                    unit.counters[2] = 180;
                } else {
                    unit.counters[2] = 220;
                }
                if (Math.abs(unit.params[8]) > unit.counters[2]) {
                    unit.counters[2] = Math.abs(unit.params[8]);
                }
                if (Math.abs(unit.params[9]) > unit.counters[2]) {
                    unit.counters[2] = Math.abs(unit.params[9]);
                }
                // Converts the two offsets to absolute x. Example: baseX 500, params[8] -300 gives
                // counters[2] = 300 and params[8] = 200.
                unit.params[8] += unit.baseX;
                unit.params[9] += unit.baseX;
                unit.duration = 2500L;
                if (unit.params[12] == 0 && (unit.flags & 4) != 0) {
                    unit.hitPoints = 30;
                }
                break;
            case 8:
                {
                    unit.setAnim(animId, 2);
                    unit.applyTemplate(UnitTemplates.templates[4], 0);
                    break;
                }
            case 9:
                {
                    unit.setAnim(animId, 2);
                    unit.applyTemplate(UnitTemplates.templates[7], 0);
                    unit.hitPoints = 1;
                    break;
                }
            case 11:
                {
                    if (unit.frameRenderer.equals(GameScreen.sprites[38])) {
                        unit.setAnim(animId, 1);
                        unit.applyTemplate(UnitTemplates.templates[8], 0);
                        unit.changeState(0, 1002, 0);
                        break;
                    }
                    unit.setAnim(animId, 0);
                    unit.applyTemplate(UnitTemplates.templates[8], 1);
                    break;
                }
            case 12:
                unit.setAnim(animId, unit.hasFlag(1) ? 0 : 2);
                unit.counters[0] = 255;
                break;
            case 13:
                {
                    unit.applyTemplate(UnitTemplates.templates[9], 0);
                    break;
                }
            case 14:
                {
                    unit.setAnim(animId, 0);
                    unit.applyTemplate(UnitTemplates.templates[28], 1);
                    // Same offset-to-absolute conversion as type 7, on params 9 and 10.
                    unit.params[9] += unit.baseX;
                    unit.params[10] += unit.baseX;
                    break;
                }
            case 15:
                {
                    unit.setAnim(unit.params[7], 2);
                    unit.applyTemplate(UnitTemplates.templates[10], 1);
                    unit.updateBounds();
                    // Stores the leading edge of the bounds: the left edge when facing right, the
                    // right edge when facing left.
                    unit.counters[4] = !unit.isFacingLeft() ? unit.bounds[0] : unit.bounds[2];
                    unit.counters[5] = !unit.isFacingLeft() ? unit.bounds[0] : unit.bounds[2];
                    if (unit.state == 1022) {
                        unit.duration = unit.params[13];
                        break;
                    }
                    if (unit.state == 1027) {
                        unit.duration = 30L;
                        unit.counters[6] = unit.baseX;
                        unit.counters[7] = unit.baseY - unit.params[16];
                        unit.counters[8] = 0;
                        unit.counters[9] = -90;
                    }
                    break;
                }
            case 16:
                unit.setAnim(unit.params[7], 0);
                unit.state = 1003;
                break;
            case 17:
                {
                    unit.setAnim(unit.params[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[11], 3);
                    if (unit.hasFlag(32)) {
                        unit.setState(101);
                    }
                    // A zero in params[10] is treated as -1, meaning none; any other value starts
                    // the unit in state 1005.
                    if (unit.params[10] == 0) {
                        unit.params[10] = -1;
                    }
                    if (unit.params[10] != -1) {
                        unit.changeState(0, 1005, 0);
                    }
                    break;
                }
            case 18:
                {
                    unit.setAnim(unit.params[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[12], 1);
                    unit.defaultState = 2;
                    break;
                }
            case 19:
                {
                    unit.setState(unit.params[8]);
                    unit.setAnim(unit.params[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[14], 1);
                    unit.duration = unit.params[11];
                    break;
                }
            case 20:
                unit.hitPoints = 1;
                if ((unit.flags & 4) == 0) {
                    unit.setAnim(unit.params[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[13], 1);
                    unit.duration = unit.params[9];
                    if (unit.state == 1000) {
                        unit.hitPoints = extraHitPoints[GameScreen.difficulty] << 1;
                    }
                }
                break;
            case 21:
                {
                    controlUnit = unit;
                    player = unit;
                    (companion = new SoundManager()).setSprite(GameScreen.sprites[36]);
                    unit.setFlag(256);
                    unit.applyTemplate(UnitTemplates.templates[16], 0);
                    unit.setExtent(160, 320);
                    // Spawned at most once per level: resetLevel clears timedEffect. It is also
                    // skipped when stored slot 29 already equals saveVersion.
                    if (timedEffect == null && GLLib.readStoredInt(GameScreen.saveData, 29) != GameScreen.saveVersion) {
                        (timedEffect = spawn(5, 6, 24, player.baseX, player.baseX, 0, 0)).setFlag(unit.flags);
                        timedEffect.duration = 3000;
                    }
                    break;
                }
            case 22:
                {
                    unit.setAnim(animId, 0);
                    unit.applyTemplate(UnitTemplates.templates[15], 3);
                    if (animId >= 3 && animId <= 7) {
                        unit.changeState(0, 1000, 0);
                        unit.setAnim(animId, 0);
                    }
                    unit.setFlag(1048576);
                    break;
                }
            case 23:
                {
                    unit.applyTemplate(UnitTemplates.templates[17], 0);
                    unit.setFlag(64);
                    break;
                }
            case 24:
                {
                    unit.applyTemplate(UnitTemplates.templates[18], 0);
                    unit.setExtent(160, 320);
                    unit.duration = 5000;
                    break;
                }
            case 25:
                if ((unit.flags & 0x4000) == 0) {
                    unit.setAnim(animId, 0);
                    if (unit.hasFlag(128)) {
                        unit.defaultState = 2;
                    } else {
                        unit.setFlag(64);
                    }
                    unit.applyTemplate(UnitTemplates.templates[19], 1);
                    if ((unit.flags & 4) != 0) {
                        unit.actionParam = unit.params[12];
                        unit.setState(101);
                    } else if (unit.state == 1004) {
                        unit.setState(79);
                    }
                    if (unit.state != 1009 && unit.state != 1010) {
                        break;
                    }
                    unit.duration = unit.params[9];
                    unit.counters[4] = unit.posX;
                    unit.counters[5] = unit.posY;
                }
                break;
            case 26:
                {
                    unit.setAnim(animId, 2);
                    unit.applyTemplate(UnitTemplates.templates[20], 0);
                    unit.changeState(0, 1003, 0);
                    unit.duration = 0;
                    break;
                }
            case 27:
                {
                    unit.setAnim(unit.params[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[21], 1);
                    if (GameScreen.isTwoPlayer()) {
                        unit.setFlag(1048576);
                    }
                    // Only the first ten bossIds entries are checked, so the array must hold at
                    // least ten. Two-player mode picks a different starting state for a boss.
                    for (int i = 0; i < 10; i++) {
                        if (unit.id == bossIds[i]) {
                            if (GameScreen.isTwoPlayer()) {
                                unit.changeState(0, 1006, 0);
                            } else {
                                unit.changeState(0, 1002, 0);
                            }
                        }
                    }
                    break;
                }
            case 28:
                {
                    unit.setAnim(animId, 0);
                    unit.applyTemplate(UnitTemplates.templates[23], 1);
                    if (isDepthSorted()) {
                        unit.setState(101);
                    }
                    break;
                }
            case 30:
                if ((unit.flags & 0x4000) == 0) {
                    unit.state = 1000;
                    unit.hitPoints = 0;
                    unit.actionParam = 0;
                    unit.setFlag(32);
                    unit.updateInteractArea();
                    // Splits the interaction area into a 4 by 5 grid; counters 0 and 1 hold the
                    // cell width and height. Integer division drops the remainder, e.g. a width of
                    // 103 gives cells of 25.
                    unit.counters[0] = (unit.interactArea[2] - unit.interactArea[0]) / 4;
                    unit.counters[1] = (unit.interactArea[3] - unit.interactArea[1]) / 5;
                    // each child unit gets a marker unit linked to it
                    for (int i = 0; i < unit.params[10]; i++) {
                        Unit child = spawn(30, 4, 114, unit.baseX, unit.baseY, 0, 0);
                        child.setFlag(292);
                        child.state = 1005;
                        // One above the parent, so each child sorts just after it.
                        child.priority = unit.priority + 1;
                        child.setState(101);
                        child.linked = unit;
                        Unit marker = spawn(5, 6, 22, 0, 0, 0, 0);
                        marker.linked = child;
                        marker.setFlag(288);
                        marker.state = 1000;
                    }
                }
                break;
            case 31:
                {
                    unit.setAnim(unit.params[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[24], 1);
                    break;
                }
            case 32:
                {
                    unit.hitPoints = 1;
                    unit.moveSpeed = 70;
                    unit.setAnim(unit.params[7], 0);
                    unit.clearFlag(2048);
                    unit.applyTemplate(UnitTemplates.templates[22], 1);
                    unit.setExtent(160, 320);
                    break;
                }
            case 33:
                unit.setAnim(animId, 0);
                if (unit.hasFlag(1)) {
                    unit.state = 1001;
                    unit.priority = 101;
                    if (animId == 1) {
                        unit.setFlag(32);
                    }
                } else if (unit.hasFlag(4)) {
                    unit.state = 1002;
                } else {
                    unit.state = 1000;
                    unit.priority = 102;
                }
                unit.defaultState = 2;
                break;
            case 34:
                if ((unit.flags & 4) != 0) {
                    unit.setState(101);
                    if (unit.params[8] == 1) {
                        unit.hitPoints = 1;
                    }
                    unit.applyTemplate(UnitTemplates.templates[25], 0);
                    unit.setAnim(animId, 1);
                }
                break;
            case 35:
                if (unit.params[13] != 2 && unit.params[13] != 3) {
                    unit.setAnim(animId, 0);
                    unit.applyTemplate(UnitTemplates.templates[26], 1);
                    unit.savedParam = unit.params[9];
                    unit.duration = 1000;
                    if (GameScreen.isTwoPlayer()) {
                        unit.setFlag(1048576);
                    }
                    break;
                }
                unit.setAnim(animId, 0);
                unit.enterState(393216, 1000);
                unit.hitPoints = 60;
                unit.duration = unit.params[9];
                unit.actionParam = unit.params[14];
                break;
            case 36:
                if (unit.params[13] == 1) {
                    // Only one special unit exists at a time; a new type 36 with params[13] == 1
                    // replaces the old one.
                    if (specialUnit != null) {
                        specialUnit = null;
                    }
                    unit.hitPoints = 8;
                    unit.setAnim(unit.params[7], 1);
                    unit.applyTemplate(UnitTemplates.templates[27], 1);
                    unit.actionParam = unit.params[11];
                    specialUnit = unit;
                    unit.duration = 2000;
                }
                break;
            case 37:
                unit.setState(-1);
                break;
            case 38:
                if ((unit.flags & 4) != 0) {
                    unit.setState(99);
                }
                if ((unit.params[5] & GameScreen.bitOf(6)) != 0L) {
                    unit.clearFlag((int) GameScreen.bitOf(6));
                }
                unit.setAnim(animId, 0);
                break;
            case 40:
                unit.setAnim(animId, 0);
                // Turns the sign of params[9] and the current facing into 0/1 flags, then clears
                // facing so later code reads direction from counters[1].
                unit.counters[0] = unit.params[9] > 0 ? 1 : 0;
                unit.counters[1] = unit.isFacingLeft() ? 1 : 0;
                unit.counters[2] = unit.params[8];
                unit.setFacingLeft(false);
                break;
            case 79:
                unit.setFlag(256);
                break;
            case 80:
                unit.setFlag(256);
                break;
            case 81:
                if (GameScreen.isTwoPlayer()) {
                    unit.setFlag(1048576);
                }
                unit.setFlag(64);
                break;
            case 82:
                if (GameScreen.isTwoPlayer()) {
                    unit.setFlag(1048576);
                }
                if (unit.frameRenderer != null) {
                    unit.setAnim(animId, 0);
                }
                break;
            case 85:
                unit.setFlag(64);
                break;
            default:
                if (unit.frameRenderer != null && animId != -1) {
                    unit.setAnim(animId, 0);
                }
                break;
        }
        unit.updateBounds();
        unit.updateInteractArea();
        // Types 39 and 37, and type 42 on a negative layer, go into the sorted draw list. Every
        // other type goes through linkUnit and indexUnit instead.
        if (unit.type != 39 && unit.type != 37 && (unit.type != 42 || unit.layer >= 0)) {
            linkUnit(unit);
            indexUnit(unit);
        } else {
            // insert into the list kept sorted by layer, then by depth or id
            Unit prev = null;
            Unit next = sortedHead;
            if (isDepthSorted()) {
                int count = 0;
                prev = null;
                Unit following;
                // Ties on layer are ordered by y, with elevated units counted 32 units higher.
                // Using >= places a new unit after any equal ones, so equal keys keep creation
                // order.
                for (; next != null && (unit.layer > next.layer || unit.layer == next.layer
                        && (isElevated(unit) ? unit.posY - (32 << Fixed.shift) : unit.posY) >= (isElevated(next) ? next.posY - (32 << Fixed.shift) : next.posY)); next = following) {
                    following = next.nextUnit;
                    count++;
                    prev = next;
                }
            } else {
                Unit following;
                // In non-depth mode ties on layer are ordered by id, again after any equal ids.
                for (; next != null && (unit.layer > next.layer || unit.layer == next.layer && unit.id >= next.id); next = following) {
                    following = next.nextUnit;
                    prev = next;
                }
            }
            // Splice: a null prev means the unit becomes the new head; a null next means it is the
            // new tail.
            unit.prevUnit = prev;
            unit.nextUnit = next;
            if (prev == null) {
                sortedHead = unit;
            } else {
                prev.nextUnit = unit;
            }
            if (next != null) {
                next.prevUnit = unit;
            }
        }
        // Tracks at most 20 type 5 units; any beyond that are created but not listed here.
        if (data[0] == 5 && activeCount2 < 20) {
            activeActors[activeCount2++] = unit;
        }
        return unit;
    }

    /**
     * Type 25 units with params[11] == 11 sort as if 32 units higher.
     */
    private static boolean isElevated(Unit unit) {
        return unit.type == 25 && unit.params[11] == 11;
    }

    /**
     * A null rect is never on screen. rectBuf is shared static scratch space, so this call
     * overwrites it each time.
     */
    static boolean isOnScreen(int[] rect) {
        boolean visible = false;
        if (rect != null) {
            rectBuf[0] = cameraX;
            rectBuf[1] = cameraY;
            rectBuf[2] = rectBuf[0] + Constants.viewWidth;
            rectBuf[3] = rectBuf[1] + Constants.viewHeight;
            visible = rectsOverlap(rectBuf, rect);
        }
        return visible;
    }

    /**
     * Restarting keeps bonus, life, coin and counterC values; a fresh level zeroes them.
     * activeCount is reset either way.
     */
    public static void resetLevel() {
        activeCount = 5;
        if (!GameScreen.isRestarting()) {
            bonusCount = 0;
            lifeCount = 0;
            coinCount = 0;
            counterC = 0;
        }
        setCameraZone(getTemplateActor());
        cameraZone.setFlag(16777216);
        if (GameScreen.isTwoPlayer()) {
            cameraOffset = Constants.coopCameraOffset;
            // In two-player mode both player and the camera target switch to the control unit.
            player = followUnit = controlUnit;
        } else {
            cameraOffset = 0;
        }
        cameraX = 0;
        cameraY = 0;
        focusUnit = null;
        // Four bytes per cell of a gridSize by gridSize grid.
        gridCells = new byte[Constants.gridSize * Constants.gridSize << 2];
        gridStart = new int[2];
        gridEnd = new int[2];
        // -1 marks a start or end not yet set.
        gridStart[0] = -1;
        gridStart[1] = -1;
        gridEnd[0] = -1;
        gridEnd[1] = -1;
        gridWidth = 10;
        gridHeight = 10;
        gridStep = 5;
        gridMargin = 8;
        gridSelection = -1;
        pathState = new PathState();
        lastTouched = null;
        lastHitUnit = null;
        eventCount = 0;
        timedEffect = null;
        activeTarget = null;
        clearEffects();
        grabbedUnit = null;
        markerCount = 0;
        lockedUnit = null;
        specialUnit = null;
        triggered = false;
        resetTriggers();
    }

    public static boolean isDepthSorted() {
        return GameScreen.sortMode == 1;
    }

    private boolean isHeroOne() {
        return type == 1;
    }

    private boolean isDefaultType() {
        return type == 0;
    }

    private boolean isTargetable() {
        // && binds tighter than ||, so the state checks apply only to type 7 and the params[13]
        // test only to type 36.
        return type == 7 && state != 1058 && state != 1059 || type == 35 && !GameScreen.isTwoPlayer() || type == 32 || type == 20
                || type == 36 && params[13] == 1;
    }

    /**
     * Requires heroOne, heroTwo and player to be set. In non-depth mode flag bit 4 is cleared on
     * both heroes; in depth mode it is set and the player enters state 0 of group 393216.
     */
    public static void applyViewMode() {
        if (!isDepthSorted()) {
            heroTwo.setState(101);
            heroOne.setState(100);
            heroTwo.flags &= ~4;
            heroOne.flags &= ~4;
        } else {
            heroTwo.setState(101);
            heroOne.setState(101);
            heroTwo.setFlag(4);
            heroOne.setFlag(4);
            player.enterState(393216, 0);
        }
    }
}
