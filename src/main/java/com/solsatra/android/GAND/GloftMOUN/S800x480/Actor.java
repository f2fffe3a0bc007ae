package com.solsatra.android.GAND.GloftMOUN.S800x480;

import java.lang.reflect.Array;

/**
 * Game object whose static fields hold world-wide state; instances are chained through nextActor
 * in ascending priority order (see insertActor).
 */
final class Actor implements ScreenLayout, Config
{
    private static int spawnDelayA;
    private static int spawnDelayB;
    private static int moveStepA;
    private static int moveStepB;
    private static int lastTargetIndex;
    private static PathFinder pathFinder;
    public static short eventId;
    public static int eventCount;
    static SoundManager effectAnim;
    private static Actor firstActor;
    static Actor focusedActor;
    private static Actor pendingActor;
    private static int tickCounter;
    private static boolean pathActive;
    private static int scrollX;
    private static int scrollY;
    private static int scrollTargetX;
    private static int scrollTargetY;
    private static int shakeX;
    private static int shakeY;
    private static int shakeTimer;
    private static int worldWidth;
    private static int worldHeight;
    private static int viewLeft;
    private static int viewTop;
    private static int viewTimer;
    private static boolean cameraShaking;
    private static boolean cameraFollow;
    private static boolean cameraLocked;
    private static boolean scrollPending;
    private static boolean viewDirty;
    private static boolean listDirty;
    private static byte[] pixelBuffer;
    private static int[] lockedXs;
    private static int[] lockedYs;
    public static Actor hudActor;
    private static Actor spareActor;
    static Actor player;
    static Actor partner;
    private static Actor followActor;
    public static int activeCount;
    public static int maxActiveCount;
    public static int killCount;
    public static int comboCount;
    public static int bonusCount;
    public static int rescueCount;
    public static int itemCount;
    public static int goalCount;
    private static Actor lockedActor;
    public static Actor carriedSprite;
    public static Actor mountActor;
    private static boolean spawnPaused;
    private static int[] spawnQueue;
    public static Actor markerActor;
    private static Actor effectActor;
    public static Actor leaderActor;
    private static int frameCounter;
    private static boolean tutorialShown;
    private static boolean introPlayed;
    private static boolean bossSpawned;
    private static boolean bossDefeated;
    private static boolean doorOpen;
    private static boolean alarmActive;
    private static boolean stealthMode;
    private static boolean rageMode;
    private static boolean shieldActive;
    private static boolean slowMotion;
    private static boolean freezeEnemies;
    private static boolean autoAim;
    private static boolean hudVisible;
    private static boolean inputLocked;
    private static boolean cutsceneActive;
    private static boolean mapVisible;
    private static boolean objectiveDone;
    private static int selectedIndex;
    public static boolean paused;
    public static int selectX;
    public static int selectY;
    private static int spawnX;
    private static int spawnY;
    private static int spawnTimer;
    private static boolean dragging;
    private static int waveIndex;
    private static Actor hoverActor;
    private static SoundManager cursorAnim;
    private static Actor previousSelected;
    private static Actor pickedActor;
    static int cameraX;
    static int cameraY;
    static Actor trackedActor;
    static Actor secondaryTracked;
    private static Actor cursorActor;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragTimer;
    private static boolean replaying;
    private static boolean recording;
    private static boolean replayDone;
    private static int idleTimer;
    public static long lastUpdateTime;
    private static int lastSlot;
    private static int replayIndex;
    private static int historyCount;
    private static int[] waypoints;
    private static int touchX;
    private static int touchY;
    private static Actor nearestActor;
    private static Actor listHead = null;
    public static boolean listsReady = false;
    public static Actor primaryTarget = null;
    public static Actor secondaryTarget = null;
    private static Actor[] spawnList = new Actor[20];
    private static int spawnCount = 0;
    private static Actor[] removeList = new Actor[20];
    private static int removeCount = 0;
    private static Actor[] updateList = new Actor[20];
    private static int updateCount = 0;
    public static Actor[] trackedSlots = new Actor[50];
    public static boolean[] trackedFlags = new boolean[50];
    /**
     * Rows are keyed by column 0 and read through lookupColumn; column 5 sets how many extra
     * shorts makeSprite allocates, and -1 entries mean the column has no slot for that type.
     */
    private static byte[][] unitTable = {{42, 7, 8, 4, 5, 7}, {0, 7, 8, 4, 5, 13}, {2, 6, 7, 4, 5, 4}, {1, 6, 7, 4, 5, 5},
            {5, 6, 7, 4, 5, 13}, {6, 6, 7, 4, 5, 10}, {80, -1, -1, 4, 5, 11}, {9, 6, 7, 4, 5, 6}, {15, 6, 7, 4, 5, 15},
            {82, -1, -1, 4, 5, 6}, {3, 6, 7, 4, 5, 5}, {12, 6, 7, 4, 5, 4}, {7, 6, 7, 4, 5, 13}, {14, 6, 7, 4, 5, 7},
            {8, 6, 7, 4, 5, 5}, {16, 6, 7, 4, 5, 6}, {79, -1, -1, 4, 5, 4}, {4, 6, 7, 4, 5, 5}, {13, 6, 7, 4, 5, 5},
            {81, -1, -1, 4, 5, 11}, {33, 6, 7, 4, 5, 7}, {10, 18, 17, 4, 5, 19}, {83, -1, -1, -1, -1, 2},
            {17, 6, 7, 4, 5, 7}, {18, 6, 7, 4, 5, 4}, {27, 6, 7, 4, 5, 10}, {78, -1, -1, 4, 5, 7}, {11, 6, 7, 4, 5, 4},
            {37, -1, -1, 4, 5, 4}, {38, 6, 7, 4, 5, 7}, {28, 6, 7, 4, 5, 5}, {25, 6, 7, 4, 5, 14}, {26, 6, 7, 4, 5, 15},
            {21, 6, 7, 4, 5, 4}, {22, 6, 7, 4, 5, 6}, {32, 6, 7, 4, 5, 9}, {23, 6, 7, 4, 5, 5}, {24, 6, 7, 4, 5, 7},
            {39, -1, -1, 4, 5, 6}, {35, 6, 7, 4, 5, 13}, {29, 6, 7, 4, 5, 7}, {31, 6, 7, 4, 5, 9}, {40, 6, 7, 4, 5, 7},
            {85, -1, -1, -1, -1, 2}, {34, 6, 7, 4, 5, 6}, {36, 6, 7, 4, 5, 11}, {30, 6, 7, 4, 5, 9},
            {41, 6, 7, 4, 5, 4}, {20, 6, 7, 4, 5, 8}, {19, 6, 7, 4, 5, 9}};
    /**
     * Flat list of pairs: even index is a type, the following odd index its value.
     */
    private static int[] typeValuePairs = {1, 101, 2, 101, 21, 101, 7, 100, 11, 100, 79, 97, 4, 99, 31, 99, 24, 104, 29, 82, 23,
            102, 15, 81, 14, 81};
    private static int[] typeBonusPairs = {1, 101, 2, 100, 4, 102, 80, 150, 17, 50, 15, 102, 78, 150, 23, 150};
    private static int[][] triggerRects = new int[10][4];
    private static int[][] exitRects = new int[10][4];
    private static Actor lastSpawned = null;
    private static boolean spawnLocked = false;
    private static int[] offsetBuf = new int[4];
    private static Actor[] nearbyActors = new Actor[10];
    private static int nearbyCount = 0;
    private static int[][] clipRects = new int[2][4];
    private static int keyIndexC = 7;
    private static int keyIndexD = 13;
    private static int keyIndexE = 15;
    private static int keyIndexF = 9;
    private static int keyIndexA = 1;
    private static int keyIndexB = 2;
    private static int keyIndexI = 6;
    private static boolean historyFull = false;
    /**
     * Used as a 100-entry ring with lastSlot and replayIndex, so slot arithmetic wraps modulo 100.
     */
    private static int[][] history = new int[100][5];
    private static int[] speedTable = {30, 30};
	/**
	 * Indexed by GameScreen.currentLevel2 and compared against chargeCount.
	 */
    private static int[] jumpTable = {10, 10};
    private static int[] frameTable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static boolean sortDirty = false;
    private static boolean collisionEnabled = true;
    private static Actor grabbedActor = null;
    static Actor heldActor = null;
    private static int[] animIndexTable = {14};
    private static boolean shadowsEnabled = true;
    private static Actor dialogActor = null;
    public static boolean gameOver = false;
    private static byte inputMode = 0;
    private static int[] unionRect = new int[4];
    static int[] clipRect = new int[4];
    private static boolean touchActive = false;
    public static int[] scratchBox = new int[4];
    static int[] attackBox = new int[4];
    static int[] hurtBox = new int[4];
    private static int[] testBox = new int[4];
    private static int boxCount = 0;
    /**
     * Stores path steps as x,y pairs, so at most 30 steps fit.
     */
    private static int[] pathTiles = new int[60];
    public static short[] eventData = new short[400];
    public static short[] eventParams = new short[10];
    private static int[] layerOffsets = {8, 56, 25, 8, 16, 16, 4, 2, 7, 30, 14, 2, 13, 48, 33, 18, 27, 16};
    private static int[] drawRect = new int[4];
    /**
     * The two tables differ only at index 6, where the alternate table has no sound (-1).
     */
    private static int[] soundByState = {-1, 13, 6, 7, 0, 10, 11, 8, -1, 9};
    private static int[] altSoundByState = {-1, 13, 6, 7, 0, 10, -1, 8, -1, 9};
    static int[] screenRect = new int[4];
    private static boolean groupsMerged = false;

    private int spriteIndex;
    private Actor nextActor;
    private Actor nextSorted;
    Actor nextActor2;
    private Actor prevActive;
    int type;
    int posX;
    int posY;
    int prevFixedX;
    int fixedBottom;
    int posY2;
    int velX;
    int velY;
    private int extraSpeedX;
    private int extraSpeedY;
    int depth;
    private int priority;
    int flags;
    private short[] stats;
    int[] limits;
    private int[][] animTable;
    private int cooldown;
    private int groupId;
    private int shadowOffset;
    private int shadowSize;
    private int depth2;
    private long timer;
    private int chargeLevel;
    int ammo;
    int chargeCount = 0;
    SoundManager anim;
    private TileMap frameRenderer;
    private boolean freshlyStarted = true;
    private boolean visibleFlag = true;
    private boolean needsBounds = true;
    private int altId;
    public Actor target;
    private Actor owner;
    private int[] prevBounds;
    private int[] attackBox2;
    private int[] areaBounds;
    private int[] moveRect;
    public int mode;
    public int state;
    private int lastAction;
    private int transitionAction;
    private int[] animData;
    private int animIndex;
    private int actionCode;
    private int hitCounter;
    private Actor linkedActor;
    private int age;
    private int direction;
    private int delay;
    private int ageCounter = 0;
    private int cooldown2 = 0;

    /**
     * Scans tiles n2..n3 inclusive along one row or column (b true keeps n as the first tileAt
     * argument) and returns 2 at the first blocking tile, or -1 if none blocks or the range is
     * empty.
     */
    private final int probeTile(final boolean b, final int n, int n2, final int n3) {
        while (n2 <= n3) {
            int n4 = 0;
            Label_0075: {
                if (b) {
                    n4 = Actor.tileAt(n, n2);
                }
                else {
                    n4 = Actor.tileAt(n2, n);
                }
                if (n4 == 2 || n4 == 7 || n4 == 9) {
                    return 2;
                }
                if (this.type != 33) {
                    break Label_0075;
                }
                // For type 33 only, tile 5 blocks while moving upward (velY < 0) and is passable
                // otherwise.
                if (n4 == 5) {
                    if (this.velY < 0) {
                        return 2;
                    }
                }
            }
            ++n2;
        }
        return -1;
    }
    
    /**
     * n must be a key in unitTable with no -1 in columns 2 to 5, or a lookup indexes at -1 and
     * throws. Example: n = 12 gives a 12-short array with n3 at index 6, n6 at 7 and n7 at 4.
     */
    private static Actor makeSprite(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        final short[] array = new short[lookupColumn(5, n) + 8];
        array[0] = (short)n;
        array[2] = (short)n4;
        array[3] = (short)n5;
        array[lookupColumn(2, n)] = (short)n3;
        array[lookupColumn(3, n)] = (short)n6;
        array[lookupColumn(4, n)] = (short)n7;
        return createActor(array, n2);
    }
    
    /**
     * Writes the position into slots 2 and 3 of the caller's array in place, so the caller's array
     * is changed too.
     */
    private static Actor createFromData(final short[] array, final int n, final int n2) {
        final short[] array2;
        final short[] array3 = array2 = array;
        final int n3 = 2;
        array3[n3] = (short)n;
        array2[3] = (short)n2;
        return createActor(array2, -1);
    }
    
    private static void setSelection(final int selectY, final int selectX, final Actor actor) {
        Actor.selectY = selectY;
        Actor.selectX = selectX;
        // When no x is given and the actor is in state 1002, 1016 or 1020, x takes the y value;
        // actor is only read when selectX is 0.
        if (selectX == 0 && (actor.state == 1002 || actor.state == 1016 || actor.state == 1020)) {
            Actor.selectX = selectY;
        }
    }
    
    private void receiveEvent(final int n, final Actor actor) {
        switch (n) {
            case 1: {
                if (!this.isInteractable()) {
                    break;
                }
                // The same screen switch runs again after the state change below; both use the
                // same condition.
                GameScreen.switchScreen((this.isHeavyUnit() || GameScreen.isSpecialMode2()) ? 24 : 33);
                makeSprite(12, 8, 28, this.bounds[0] + this.bounds[2] >> 1, this.bounds[1] - 40, 0, 0);
                // Lowers the count by currentLevel2 + 1 and clamps at zero; with currentLevel2 = 2
                // it drops by 3.
                Actor.activeCount -= GameScreen.currentLevel2 + 1;
                if (Actor.activeCount < 0) {
                    Actor.activeCount = 0;
                }
                int direction = 5;
                if (this.hasWFlag(65536)) {
                    direction = 29;
                }
                if ((this.flags & 0x4) != 0x0) {
                    this.changeState(393216, direction);
                    // Direction points from the player toward the actor, and the negative step
                    // then moves this actor the opposite way.
                    this.direction = directionTo(actor.posX - Actor.player.posX, actor.posY - Actor.player.posY);
                    this.moveInDirection(-ScreenLayout.eightUnit, this.direction);
                }
                else if (this.mode == 196608) {
                    this.handleEvent(196608, direction, 0);
                }
                else {
                    if (this.mode == 131072) {
                        this.handleEvent(131072, direction, 0);
                    }
                    else {
                        this.handleEvent(65536, direction, 0);
                    }
                    this.faceTarget(actor);
                    // Keeps the speed's size but points it away from the side being faced.
                    if (!this.isFacingLeft()) {
                        this.setSpeedX(-Math.abs(this.velX));
                    }
                    else {
                        this.setSpeedX(Math.abs(this.velX));
                    }
                }
                this.addWFlag(256);
                this.ammo = ScreenLayout.doubleUnit2;
                GameScreen.switchScreen((this.isHeavyUnit() || GameScreen.isSpecialMode2()) ? 24 : 33);
                break;
            }
            case 4: {
                if (!GameScreen.isSpecialMode2()) {
                    GameScreen.showMainMenu();
                    if ((this.flags & 0x4) != 0x0) {
                        this.resetVelocity();
                        this.changeState(393216, 8);
                        this.playSound(28, 2);
                    }
                    else {
                        this.handleEvent(65536, 8, 0);
                        // Distance in the 100-slot ring from replayIndex to lastSlot; when it is
                        // over 12, replayIndex moves to 12 slots behind. Example: lastSlot 5,
                        // replayIndex 80 gives 25, so replayIndex becomes 93. Adding 100 keeps
                        // Java's % from returning a negative value.
                        if (Actor.partner.state == 208 && (Actor.lastSlot - Actor.replayIndex + 100) % 100 > 12) {
                            Actor.replayIndex = (Actor.lastSlot - 12 + 100) % 100;
                        }
                        if (this.hasWFlag(8)) {
                            this.clearWFlag(8);
                        }
                    }
                }
                else {
                    this.handleEvent(65536, 214, 0);
                }
                // A zero stat falls back to doubleUnit8, and special mode then overrides both
                // values with 999, so the special-mode check has to stay last.
                final int n2 = actor.stats[8] * ScreenLayout.baseUnit;
                GameScreen.baseY = n2;
                this.ammo = n2;
                if (this.ammo == 0) {
                    GameScreen.baseY = (this.ammo = ScreenLayout.doubleUnit8);
                }
                if (GameScreen.isSpecialMode2()) {
                    GameScreen.baseY = 999;
                    this.ammo = 999;
                }
                this.addWFlag(128);
                this.clearWFlag(256);
                this.chargeLevel = 0;
                break;
            }
            case 5: {
                if (!this.isInteractable()) {
                    break;
                }
                makeSprite(12, 8, 28, this.bounds[0] + this.bounds[2] >> 1, this.bounds[1] - 40, 0, 0);
                Actor.activeCount -= GameScreen.currentLevel2 + 1;
                if (Actor.activeCount < 0) {
                    Actor.activeCount = 0;
                }
                this.handleEvent(131072, 110, 0);
                // Upward launch speed depends on whether the other actor is type zero.
                if (actor.isDefaultType()) {
                    this.setSpeedY(ScreenLayout.negativeBig);
                }
                else {
                    this.setSpeedY(ScreenLayout.negativeMid);
                }
                this.addWFlag(256);
                this.ammo = ScreenLayout.doubleUnit2;
                if (this.isHeavyUnit()) {
                    GameScreen.switchScreen(24);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Keeps the list ascending by priority, then groupId. Equal keys are placed after the existing
     * entries, so insertion order is preserved among equals. nextSorted is set to the predecessor,
     * which makes it the back link.
     */
    private static void insertActor(final Actor actor) {
        Actor firstActor = null;
        Actor nextActor;
        for (nextActor = Actor.firstActor; nextActor != null && (actor.priority > nextActor.priority || (actor.priority == nextActor.priority && actor.groupId >= nextActor.groupId)); nextActor = nextActor.nextActor) {
            firstActor = nextActor;
        }
        actor.nextSorted = firstActor;
        actor.nextActor = nextActor;
        if (firstActor == null) {
            Actor.firstActor = actor;
        }
        else {
            firstActor.nextActor = actor;
        }
        if (nextActor != null) {
            nextActor.nextSorted = actor;
        }
    }
    
    private void applyEffect(final Actor actor, final int n) {
        this.showIcon(actor, n, 0, 0);
    }
    
    /**
     * Acts only when there is no carried sprite yet, its direction is negative, n is negative, or
     * this is type 33 and the player has flag 268435456. The sprite is created on first use.
     */
    private void showIcon(final Actor actor, final int n, final int chargeCount, final int n2) {
        if (Actor.carriedSprite == null || Actor.carriedSprite.direction < 0 || n < 0 || (this.type == 33 && Actor.player.hasWFlag(268435456))) {
            if (Actor.carriedSprite == null) {
                Actor.carriedSprite = makeSprite(5, 6, n, actor.posX2, actor.bounds[1], 0, 0);
            }
            // Flag 0x800 lets the sound play once; it is cleared below, so the sound plays again
            // only after something sets the flag.
            if ((Actor.carriedSprite.flags & 0x800) != 0x0) {
                Actor.carriedSprite.playSound(n, 0);
            }
            // + binds tighter than <<, so the chargeCount offset is added in pixels before the
            // shift to fixed point.
            Actor.carriedSprite.setPosition(actor.posX, actor.bounds[1] + chargeCount << Fixed.shift);
            Actor.carriedSprite.addWFlag(n2);
            Actor.carriedSprite.target = actor;
            Actor.carriedSprite.direction = this.groupId;
            Actor.carriedSprite.chargeCount = chargeCount;
            Actor.carriedSprite.flags &= ~0x800;
        }
    }
    
    private static void computePath(final Actor source, final int n2, final int n3, final Actor actor) {
        // start and goal in tiles of the path grid centred on the camera
        Actor.lockedXs[0] = source.posX2 / 40 - Actor.cameraX / 40 + (ScreenLayout.widthUnit >> 1);
        // Example with widthUnit 10 and cameraX 400: posX2 520 maps to 13 - 10 + 5 = 8.
        Actor.lockedXs[1] = source.posY2 / 40 - Actor.cameraY / 40 + (ScreenLayout.heightUnit >> 1);
        Actor.lockedYs[0] = n2 / 40 - Actor.cameraX / 40 + (ScreenLayout.widthUnit >> 1);
        Actor.lockedYs[1] = n3 / 40 - Actor.cameraY / 40 + (ScreenLayout.heightUnit >> 1);
        if (actor != null) {
            // The goal is nudged by the target's direction. Because this is an else-if chain, 4
            // and 5 take the first branch and 6 and 7 the second, so only 2 and 3 reach the column
            // branches.
            if (actor.direction == 0 || actor.direction == 4 || actor.direction == 5) {
                ++Actor.lockedYs[1];
                if (Actor.lockedYs[1] > (ScreenLayout.heightUnit << 1) - 1) {
                    Actor.lockedYs[1] = (ScreenLayout.heightUnit << 1) - 1;
                }
            }
            else if (actor.direction == 1 || actor.direction == 6 || actor.direction == 7) {
                Actor.lockedYs[1] -= 2;
                if (Actor.lockedYs[1] < 0) {
                    Actor.lockedYs[1] = 0;
                }
            }
            else if (actor.direction == 2 || actor.direction == 4 || actor.direction == 6) {
                ++Actor.lockedYs[0];
                if (Actor.lockedYs[0] > (ScreenLayout.widthUnit << 1) - 1) {
                    Actor.lockedYs[0] = (ScreenLayout.widthUnit << 1) - 1;
                }
            }
            else if (actor.direction == 3 || actor.direction == 5 || actor.direction == 7) {
                --Actor.lockedYs[0];
                if (Actor.lockedYs[0] < 0) {
                    Actor.lockedYs[0] = 0;
                }
            }
        }
        // Clamps the goal into the widthUnit*2 by heightUnit*2 grid the path finder is built on.
        if (Actor.lockedYs[0] >= ScreenLayout.widthUnit << 1) {
            Actor.lockedYs[0] = (ScreenLayout.widthUnit << 1) - 1;
        }
        else if (Actor.lockedYs[0] < 0) {
            Actor.lockedYs[0] = 0;
        }
        if (Actor.lockedYs[1] >= ScreenLayout.heightUnit << 1) {
            Actor.lockedYs[1] = (ScreenLayout.heightUnit << 1) - 1;
        }
        else if (Actor.lockedYs[1] < 0) {
            Actor.lockedYs[1] = 0;
        }
        // When start and goal share a tile, no search runs and lastTargetIndex is -1.
        if (Actor.lockedXs[0] == Actor.lockedYs[0] && Actor.lockedXs[1] == Actor.lockedYs[1]) {
            Actor.lastTargetIndex = -1;
            return;
        }
        Actor.pathFinder.init(ScreenLayout.widthUnit << 1, ScreenLayout.heightUnit << 1, Actor.pixelBuffer, Actor.spawnDelayA, Actor.spawnDelayB, Actor.moveStepA, Actor.moveStepB);
        Actor.pathFinder.setEndpoints(Actor.lockedXs[0], Actor.lockedXs[1], source.direction, Actor.lockedYs[0], Actor.lockedYs[1]);
        // -1 means no path was found; pathTiles is left unchanged in that case.
        if ((Actor.lastTargetIndex = Actor.pathFinder.getPathLength()) == -1) {
            return;
        }
        for (int i = 0; i <= Actor.lastTargetIndex; ++i) {
            // Undoes the camera-centred offset, giving world tile coordinates.
            Actor.pathTiles[i << 1] = Actor.pathFinder.getPathX(i) + Actor.cameraX / 40 - (ScreenLayout.widthUnit >> 1);
            Actor.pathTiles[(i << 1) + 1] = Actor.pathFinder.getPathY(i) + Actor.cameraY / 40 - (ScreenLayout.heightUnit >> 1);
        }
    }
    
    /**
     * Stores into the first empty slot or replaces the first entry with the same groupId. The scan
     * stops at the first null, and a full table with no match stores nothing.
     */
    private static void unlinkActor(final Actor actor, final Actor[] array, final boolean[] array2, final boolean b) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == null) {
                array[i] = actor;
                array2[i] = true;
                break;
            }
            if (array[i].groupId == actor.groupId) {
                array[i] = actor;
                array2[i] = true;
                break;
            }
        }
    }
    
    /**
     * Rects are {left, top, right, bottom}. The first array is overwritten and may come out empty
     * (left > right), so callers must check.
     */
    public static void intersectRect(final int[] array, final int[] array2) {
        array[0] = Math.max(array[0], array2[0]);
        array[1] = Math.max(array[1], array2[1]);
        array[2] = Math.min(array[2], array2[2]);
        array[3] = Math.min(array[3], array2[3]);
    }
    
    public static void clearSlots(final Actor[] array, final boolean[] array2) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = null;
        }
        for (int j = 0; j < array2.length; ++j) {
            array2[j] = false;
        }
    }
    
    /**
     * n,n2 is the goal, n3 the speed, n4 the arrival radius and n5 an animation id (-1 for none).
     * Returns true on arrival. n4 must be positive so a zero distance returns before the division
     * below.
     */
    private boolean canReach(final int n, final int n2, final int n3, final int n4, final int n5, final Actor actor) {
        final int n6 = n - this.posX;
        final int n7 = n2 - this.posY;
        final int dist = distance(n6, n7);
        if (dist < n4) {
            this.resetVelocity();
            this.posX = n;
            this.posY = n2;
            return true;
        }
        // Re-aims at the given actor only outside special mode, with flag 4 set and canAct false.
        if (!GameScreen.isSpecialMode2() && (this.flags & 0x4) != 0x0 && !this.canAct()) {
            int direction = this.direction;
            if (actor != null) {
                direction = directionTo(actor.posX - this.posX, actor.posY - this.posY);
            }
            if (direction != this.direction) {
                this.direction = direction;
            }
        }
        if (n5 != -1) {
            if ((this.flags & 0x4) != 0x0 && !this.canAct()) {
                this.playAnimation(n5, this.direction, 0);
            }
            else {
                this.playSound(n5, 0);
            }
        }
        // Type 7 with stats[12] == 4 and an active cooldown2 keeps moving along its current
        // direction instead of steering to the point.
        if (this.type == 7 && this.stats[12] == 4 && this.cooldown2 > 0) {
            this.moveInDirection(n3, this.direction);
        }
        else {
            // Each component is speed * delta / dist in fixed point, rounded twice. Doubling and
            // then adding 1 before >> 1 rounds half up. Example with a shift of 8: delta 768,
            // speed 512, dist 1280 gives (1536 << 9) / 1280 = 614, then (614 + 1) >> 1 = 307,
            // about 1.2. The long casts keep delta * speed from overflowing int.
            this.setSpeedX((int)(((long)(int)((long)n6 * n3 + (1 << Fixed.shift - 1) >> Fixed.shift) << Fixed.shift << 1) / dist + 1L) >> 1);
            this.setSpeedY((int)(((long)(int)((long)n3 * n7 + (1 << Fixed.shift - 1) >> Fixed.shift) << Fixed.shift << 1) / dist + 1L) >> 1);
        }
        return false;
    }
    
    /**
     * Inclusive on all four edges; a null rect contains nothing.
     */
    private static boolean inRect(final int n, final int n2, final int[] array) {
        return array != null && n >= array[0] && n <= array[2] && n2 >= array[1] && n2 <= array[3];
    }
    
    /**
     * Entries are 7 ints. Bit 0 of animIndex asks for the entry whose third field matches the
     * current sequence index plus a per-sheet offset. Bit 1 allows falling back to the first entry
     * when none matches. Non-null data must hold at least one entry.
     */
    private boolean applyTemplate(final int[] animData, final int animIndex) {
        this.animIndex = -1;
        this.animData = animData;
        if (this.animData == null) {
            return false;
        }
        final int length = this.animData.length;
        for (int i = 0; i < length; i += 7) {
            for (int j = i + 7; j < length; j += 7) {
            }
        }
        if ((animIndex & 0x1) != 0x0) {
            final int length2 = this.animData.length;
            int n3 = this.anim.sequenceIndex;
            // Offsets 50, 80 and 110 keep indexes from sheets 13, 25 and 44 apart from each other.
            if (this.anim.sequence == GameScreen.sprites[13]) {
                n3 += 50;
            }
            else if (this.anim.sequence == GameScreen.sprites[25]) {
                n3 += 80;
            }
            else if (this.anim.sequence == GameScreen.sprites[44]) {
                n3 += 110;
            }
            for (int k = 0; k < length2; k += 7) {
                if (this.animData[k + 2] == n3) {
                    this.destroy(this.animData[k], 0);
                    return true;
                }
            }
            return (animIndex & 0x2) != 0x0 && this.destroy(this.animData[0], 0);
        }
        return this.destroy(this.animData[0], 0);
    }
    
    /**
     * Inclusive overlap test. A rect with both zero width and zero height never counts, on either
     * side, but a zero-width line still can.
     */
    static boolean overlaps(final int[] array, final int n, final int n2, final int n3, final int n4) {
        return array[0] <= n3 && array[2] >= n && array[1] <= n4 && array[3] >= n2 && (array[0] != array[2] || array[1] != array[3]) && (n != n3 || n2 != n4);
    }
    
    /**
     * Exact edge contact with the previous bounds. Side contact counts only while moving
     * vertically, and top or bottom contact only while moving horizontally.
     */
    private static boolean isBlockedBy(final int[] array, final Actor actor) {
        return (array[0] == actor.prevBounds[2] && actor.velY != 0) || (array[2] == actor.prevBounds[0] && actor.velY != 0) || (array[1] == actor.prevBounds[3] && actor.velX != 0) || (array[3] == actor.prevBounds[1] && actor.velX != 0);
    }
    
    private boolean isAnimFinished() {
        // A missing animation counts as finished.
        return this.anim == null || this.anim.isFinished();
    }
    
    private void drawSelf() {
        // A zero cooldown resets the saved transform to 100. For type 21, the companion animation
        // is kept in step.
        if (this.cooldown != 0) {
            if (Fixed.transformEnabled) {
                this.anim.savedTransform = this.cooldown;
            }
            if (this.type == 21) {
                if (Fixed.transformEnabled) {
                    Actor.companion.savedTransform = this.cooldown;
                }
            }
        }
        else {
            if (Fixed.transformEnabled) {
                this.anim.savedTransform = 100;
            }
            if (this.type == 21) {
                if (Fixed.transformEnabled) {
                    Actor.companion.savedTransform = 100;
                }
            }
        }
        this.anim.render();
        // Type 11 needs a non-null target; the switch fires only when the current frame has cells.
        if (this.type == 11 && this.anim.sequence.getOpaquePoints(this.anim.getFrame(), null, 0, -1) != null && overlaps(this.target.bounds, Actor.scratchBox)) {
            GameScreen.switchScreen(47);
        }
        if (this.type == 21) {
            final int positionX = this.anim.positionX;
            final int positionY = this.anim.positionY;
            final int[] cells = this.anim.sequence.getOpaquePoints(this.anim.getFrame(), null, 0, -1);
            final int flipBits = this.anim.sequence.getFlipBits(this.anim.sequenceIndex, this.anim.frameIndex);
            if (cells != null) {
                int n = cells[0];
                final int n2 = cells[1];
                // Flip bit 0 mirrors the horizontal cell offset, so the companion stays on the
                // correct side of a flipped frame.
                if ((flipBits & 0x1) != 0x0) {
                    n = -n;
                }
                Actor.companion.positionX = n + positionX;
                Actor.companion.positionY = n2 + positionY;
                // Drawn after the main animation, so the companion appears on top.
                Actor.companion.render();
            }
        }
    }
    
    /**
     * Linear search on column 0; returns -1 when n2 is absent. Example: lookupColumn(5, 12)
     * returns 4.
     */
    public static int lookupColumn(final int n, final int n2) {
        for (int i = 0; i < Actor.unitTable.length; ++i) {
            if (Actor.unitTable[i][0] == n2) {
                return Actor.unitTable[i][n];
            }
        }
        return -1;
    }
    
    private void setExtent(final int shadowOffset, final int shadowSize) {
        this.shadowOffset = shadowOffset;
        this.shadowSize = shadowSize;
    }

    public static short currentItemId;
    public static int bossCount;
    static SoundManager effectSound;
    public static int kills;
    public static int killsInBatch;
    public static int lifeCount;
    public static int counterA;
    public static int coinCount;
    public static int counterC;
    private static Actor extraUnit;
    static Actor pendingHead;
    public static Actor[] actors = new Actor[50];
    public static boolean[] actorFlags = new boolean[50];
    private static Actor lastTarget;
    static Actor focusActor;
    public static short freeSlots[];
    public static short bossIds[];
    // freeSlots takes the 400 removed-actor ids saveState writes from offset 49, bossIds the ten
    // the boss check reads.
    static {
        freeSlots = new short[400];
        bossIds = new short[10];
        // Not in the code: the pick-up anim of each spawn kind 1-9 (spawnUnit); the counting in
        // enterState (type 3, state 1001) reads the anim: 6 health, 7 full health, 8 extra life,
        // 9 token piece, 10 bag (kind 5 bursts into ten kind 4 pieces), 13 key.
        frameIds = new int[]{0, 6, 7, 8, 12, 10, 11, 9, 13, 9};
    }
    private static int[] frameIds;

    /**
     * leaveState runs before mode and state are overwritten, so both hooks still see the old pair
     * in this.mode and this.state and the new pair in the arguments. lastAction keeps the old
     * packed action.
     */
    private void changeState(int mode, int state)
    {
        leaveState(mode, state);
        enterState(mode, state);
        lastAction = this.mode + this.state;
        this.mode = mode;
        this.state = state;
        animIndex = -1;
    }

    // action packs the mode in the high bits and the state in the low 16 bits
    private boolean destroy(int action, int arg)
    {
        if(action == -1)
            action = transitionAction;
        // A packed action of -1, either passed in or taken from transitionAction, means nothing is
        // applied and the method returns false.
        return action != -1 ? handleEvent(~0xffff & action, 0xffff & action, arg) : false;
    }

    private boolean enterState(int mode, int state)
    {
        if(player == this && !isHardMode() && !GameScreen.isSpecialMode2())
        {
            // This applies only to the player outside hard mode and special mode 2. It fires when
            // mode 0x20000 is entered from any mode but 0x30000 or 0x20000, or re-entered from
            // state 105.
            if(this.mode != 0x30000 && this.mode != 0x20000 && mode == 0x20000 || this.mode == 0x20000 && this.state == 105 && mode == 0x20000)
            {
                if(owner != null && owner.type == 4)
                {
                    setIdleState();
                    recordHistory(5);
                } else
                if(!isCarried())
                {
                    // With a moving owner the player dies, otherwise a replay starts.
                    if(owner != null && owner.velX != 0)
                        setDeadState();
                    else
                        startReplay();
                }
            }

            if(this.mode == 0x30000 && blockingUnit != null && blockingUnit.stats[7] == 0 && state != 5 && mode == 0x20000)
                setDeadState();

            if(this.mode == 0x10000 && mode == 0x40000)
                startReplay();

            // When the player is carried, the partner is moved to 0x50000/202 unless it is already
            // in 204 or has flag 0x2000000.
            if((this.mode == 0x20000 && mode == 0x10000 || this.mode == 0x20000 && mode == 0x20000 && state == 105) && isCarried() && partner.state != 204 && !partner.hasWFlag(0x2000000))
                partner.changeState(0x50000, 202);

            // Flag 0x1000000 records that mode 0x20000 was entered from 0x40000, and it is cleared
            // on any other entry.
            if(mode == 0x20000)
                if(this.mode == 0x40000)
                    addWFlag(0x1000000);
                else
                    clearWFlag(0x1000000);
        }

        switch(type)
        {
        case 1: // '\001'
            if(state == 59)
            {
                focusActor.playSound(focusActor.stats[7] + 1, 2);
                // Adding half a unit before the shift rounds to the nearest whole unit. With shift
                // 8, 384 + 128 = 512 and 512 >> 8 gives 2. The delta is taken before setPosition
                // moves the player, so the camera shifts by the same amount.
                int dx = focusActor.posX - player.posX + (1 << GameConfig.shift - 1) >> GameConfig.shift;
                int dy = focusActor.posY - player.posY + (1 << GameConfig.shift - 1) >> GameConfig.shift;
                if(lastTarget.stats[10] == 1)
                    setCameraPos(dx + cameraX, dy + cameraY);
                player.setPosition(focusActor.posX, focusActor.posY);
                GameScreen.beginCountdown(1);
            }
            break;

        case 2: // '\002'
        {
            // Case 2 only reacts to entering state 59, and even then not in the listed mode and
            // state combinations.
            if(mode == 0x40000 && state == 20 && !isHardMode() || mode == 0x20000 && state == 109
                    || state == 57 && isHeavyUnit() && type == player.type || state != 59)
                break;
            focusActor.playSound(focusActor.stats[7] + 1, 2);
            int dx = focusActor.posX - player.posX + (1 << GameConfig.shift - 1) >> GameConfig.shift;
            int dy = focusActor.posY - player.posY + (1 << GameConfig.shift - 1) >> GameConfig.shift;
            if(lastTarget.stats[10] == 1)
                setCameraPos(dx + cameraX, dy + cameraY);
            player.setPosition(focusActor.posX, focusActor.posY);
            GameScreen.beginCountdown(1);
            break;
        }

        case 3: // '\003'
            if(mode == 0 && state == 1001)
            {
                chargeLevel = 0;
                if(anim.sequenceIndex == 6)
                {
                    // activeCount is capped at 5. The branch below saves the old value before
                    // forcing it to 5.
                    if(activeCount < 5)
                        activeCount++;
                    GameScreen.switchScreen(27);
                } else
                if(anim.sequenceIndex == 7)
                {
                    GameScreen.savedActiveCount = activeCount;
                    activeCount = 5;
                    GameScreen.switchScreen(27);
                } else
                if(anim.sequenceIndex == 10)
                {
                    timer = 50L;
                    GameScreen.switchScreen(26);
                    lifeCount++;
                } else
                if(anim.sequenceIndex == 9)
                {
                    GameScreen.switchScreen(26);
                    counterA++;
                    coinCount++;
                    Hud.setRangeVisible(18, 23, true);
                    // Slots map to widgets 21 to 23. Earlier slots get frame 24, the current one
                    // frame 26, and later ones are hidden. When counterA reaches 3, every slot is
                    // moved to its fixed position.
                    for(int slot = 0; slot < 3; slot++)
                    {
                        if(slot < counterA - 1)
                            Hud.getWidgetOfCurrent(slot + 21).playAnimation(24, 1);
                        else
                        if(slot == counterA - 1)
                            Hud.getWidgetOfCurrent(slot + 21).playAnimation(26, 1);
                        else
                            Hud.setWidgetVisible(slot + 21, false);
                        if(counterA == 3)
                            Hud.getWidgetOfCurrent(slot + 21).setPosition(Hud.savedX[slot], Hud.savedY[slot]);
                    }
                    Hud.retryCount = 20;
                    Hud.waitingForDrop = false;
                } else
                if(anim.sequenceIndex == 8)
                {
                    GameScreen.switchScreen(26);
                    // kills saturates at 99.
                    if(++kills > 99)
                        kills = 99;
                    counterC++;
                } else
                if(anim.sequenceIndex == 13)
                {
                    player.addWFlag(16);
                    if(target != null)
                    {
                        target.release(true);
                        target = null;
                    }
                    release(true);
                    GameScreen.switchScreen(26);
                }
                setState(150);
                if(limits[3] <= 0)
                {
                    // remember which frame set matches the picked-up item
                    int slot;
                    // The search starts at index 1, so entry 0 never matches. limits[3] is only
                    // set while it is not positive and a match exists.
                    for(slot = 1; slot < frameIds.length && frameIds[slot] != anim.sequenceIndex; slot++) {}
                    if(slot < frameIds.length)
                        limits[3] = slot;
                }
                break;
            }
            if(mode == 0 && state == 1004)
            {
                chargeLevel = 0;
                // The player is attached first, then takes this actor's facing.
                player.sendMessage(4, this);
                player.setFacingLeft(isFacingLeft());
                GameScreen.switchScreen(26);
                break;
            }
            if(mode == 0 && state == 1003)
            {
                flags &= ~0x20;
                if(target != null)
                    target.flags &= ~0x20;
                break;
            }
            if(mode == 0 && state == 1005)
            {
                setFlag(32);
                if(target != null)
                {
                    target.setFlag(32);
                    target.setPosition(posX, posY);
                }
                break;
            }
            if(mode == 0 && state == 1002)
                GameScreen.switchScreen(26);
            break;

        case 6: // '\006'
            if(state == 1001)
                Hud.getWidgetOfCurrent(10).playAnimation(6, 1);
            if(state == 1003)
                GameScreen.switchScreen(10);
            break;

        case 7: // '\007'
            switch(state)
            {
            case 1001:
                if(hasWFlag(0x200))
                    GameScreen.switchScreen(15);
                break;

            case 1003:
                if(mode == 0x60000)
                    pendingHead = this;
                break;

            case 1008:
                GameScreen.switchScreen(16);
                spawnUnit(stats[14]);
                break;

            case 1017:
                chargeCount = 0;
                // State 1017 dereferences target without a null check, so a target must exist on
                // entry.
                target.release(true);
                target = null;
                break;

            case 1018:
                release(true);
                break;

            case 1047:
                GameScreen.switchScreen(21);
                break;

            case 1049:
                GameScreen.switchScreen(18);
                break;

            case 1050:
                spawnUnit(stats[14]);
                break;

            case 1058:
                GameScreen.switchScreen(13);
                break;

            case 1061:
                GameScreen.switchScreen(9);
                break;

            case 1066:
                GameScreen.switchScreen(13);
                break;
            }
            break;

        case 9: // '\t'
        {
            if(state != 1007 && state != 1010)
                break;
            Actor found = findBySerial(stats[8], false);
            if(found != null)
            {
                found.clearDeadFlag();
                if(!isHardMode())
                    found.setState(100);
                if(found.type == 7)
                    found.limits[7] = groupId;
            }
            spawnUnit(stats[9]);
            GameScreen.switchScreen(38);
            break;
        }

        case 13: // '\r'
            if(state == 1001)
            {
                spawnUnit(stats[8]);
                // The sprite is placed at the midpoint of box entries 0 and 2 and entries 1 and 3.
                // For example, 10 and 30 give 20.
                createSprite(3, attackBox2[0] + attackBox2[2] >> 1, attackBox2[1] + attackBox2[3] >> 1).setState(depth);
                GameScreen.switchScreen(38);
            }
            break;

        case 15: // '\017'
            if(state == 1006)
                timer = 1000L;
            else
            if(state == 1004)
                timer = 1000L;
            else
            if(state == 1003)
            {
                clearWFlag(2);
            } else
            if(state == 1022 || state == 1026)
            {
                timer = stats[14];
            }
            break;

        case 17: // '\021'
            if(state == 1003 && overlapsCamera(bounds))
                GameScreen.switchScreen(38);
            break;

        case 19: // '\023'
            if(state == 1003)
            {
                // The vertical speed is stats[9] converted to fixed point and scaled by
                // speedFactor.
                setSpeedY(baseUnit * (stats[9] << GameConfig.shift));
                GameScreen.switchScreen(36);
            }
            if(state == 1006)
                GameScreen.switchScreen(36);
            break;

        case 20: // '\024'
            if(state == 1000)
                timer = stats[11];
            else
            if(state == 1004)
            {
                release(true);
            } else
            if(state == 1003)
                GameScreen.switchScreen(13);
            break;

        case 21: // '\025'
            if(state == 2)
                GameScreen.playSound(25);
            if(state == 202)
                timer = 500L;
            else
            if(state == 0)
            {
                if((flags & 1) != 0)
                    flags &= -2;
            } else
            if(state == 204)
            {
                GameScreen.switchScreen(31);
                cooldown = 0;
            }
            break;

        case 22: // '\026'
            if(state == 1013)
                spawnUnit(stats[8]);
            break;

        case 23: // '\027'
            if(state == 1002)
                GameScreen.switchScreen(31);
            else
            if(state == 1001)
            {
                // posY2 holds whole units and posY the same value in fixed point.
                posY = (posY2 = cameraY) << GameConfig.shift;
                setState(150);
                GameScreen.playSfx(37);
            }
            break;

        case 24: // '\030'
            if(state == 1004 || state == 1003)
                GameScreen.switchScreen(17);
            if(mode == 0 && state == 1001)
                release(true);
            break;

        case 25: // '\031'
            switch(state)
            {
            default:
                break;

            case 1001:
            case 1015:
                // The mask reads the short stats[9] as unsigned, so -1 becomes 65535.
                timer = stats[9] & 0xffff;
                break;
            case 1002:
            case 1008:
            case 1016:
                GameScreen.switchScreen(12);
                break;
            case 1020:
            case 1026:
                GameScreen.switchScreen(41);
                break;
            case 1003:
                GameScreen.switchScreen(11);
                break;
            case 1021:
            case 1027:
                GameScreen.switchScreen(41);
                break;
            }
            if((flags & 4) != 0)
                setState(101);
            break;

        case 27: // '\033'
        {
            if(state != 1001 && state != 1005)
                break;
            int bOffX = posX2;
            int bOffY = posY2;
            // A non-zero stats[12] or stats[13] replaces the actor's own position as the saved
            // offset, and both coordinates are taken from the stats.
            if(stats[12] != 0 || stats[13] != 0)
            {
                bOffX = stats[12];
                bOffY = stats[13];
            }
            // Once bossCount reaches 10, each new id overwrites the tenth entry instead of
            // advancing.
            if(bossCount >= 10)
                bossCount--;
            bossIds[bossCount++] = (short)groupId;
            GLLib.writeByte(GameScreen.saveData, 11, (byte)player.type);
            GLLib.writeInt(GameScreen.saveData, 12, player.flags);
            GLLib.writeInt(GameScreen.saveData, 16, player.altId);
            GLLib.writeByte(GameScreen.saveData, 20, (byte)activeCount);
            GLLib.writeShort(GameScreen.saveData, 23, (short)killsInBatch);
            GLLib.writeShort(GameScreen.saveData, 25, (short)bonusCount);
            GLLib.writeShort(GameScreen.saveData, 27, (short)lifeCount);
            GLLib.writeByte(GameScreen.saveData, 29, (byte)GameScreen.gameMode2);
            GLLib.writeByte(GameScreen.saveData, 30, (byte)counterC);
            GLLib.writeByte(GameScreen.saveData, 31, (byte)counterA);
            GLLib.writeByte(GameScreen.saveData, 32, (byte)coinCount);
            GLLib.writeShort(GameScreen.saveData, 33, (short)kills);
            GLLib.writeInt(GameScreen.saveData, 34, bOffX << GameConfig.shift);
            GLLib.writeInt(GameScreen.saveData, 38, bOffY << GameConfig.shift);
            GLLib.writeByte(GameScreen.saveData, 42, (byte)player.direction);
            // -1 in this field means there was no partner.
            GLLib.writeInt(GameScreen.saveData, 43, partner == null ? -1 : partner.flags);
            GLLib.writeShort(GameScreen.saveData, 47, currentItemId);
            // Save layout: 400 shorts from offset 49. Slot 399 sits at 49 + 798 = 847 and ends at
            // 848, which leaves the header at 849 and 851 and actor records from 853.
            for(int freeSlot = 0; freeSlot < 400; freeSlot++)
                GLLib.writeShort(GameScreen.saveData, (freeSlot << 1) + 49, freeSlots[freeSlot]);
            // per-actor records; the mask bits select position (2), flags (4), altId (8) and mode + state (16)
            Actor actor = firstActor;
            int actorStartOffset = 853;
            int savedCount = 0;
            for(; actor != null; actor = actor.nextActor)
            {
                // Actors with flag 0x4000 set are not saved, and neither are types whose
                // lookupType mask is 0.
                if((actor.flags & 0x4000) == 0)
                {
                    int propMask = lookupType(actor.type);
                    if(propMask != 0)
                    {
                        GLLib.writeShort(GameScreen.saveData, actorStartOffset, (short)actor.groupId);
                        actorStartOffset += 2;
                        if((propMask & 2) != 0)
                        {
                            // Positions are stored rounded to whole units in 16 bits. The player
                            // offsets above are instead written already shifted into fixed point.
                            GLLib.writeShort(GameScreen.saveData, actorStartOffset, (short)(actor.posX + (1 << GameConfig.shift - 1) >> GameConfig.shift));
                            actorStartOffset += 2;
                            GLLib.writeShort(GameScreen.saveData, actorStartOffset, (short)(actor.posY + (1 << GameConfig.shift - 1) >> GameConfig.shift));
                            actorStartOffset += 2;
                        }
                        if((propMask & 4) != 0)
                        {
                            GLLib.writeInt(GameScreen.saveData, actorStartOffset, actor.flags);
                            actorStartOffset += 4;
                        }
                        if((propMask & 8) != 0)
                        {
                            // altId is cut to its low 16 bits and then stored sign-extended in a
                            // 4-byte field.
                            GLLib.writeInt(GameScreen.saveData, actorStartOffset, (short)actor.altId);
                            actorStartOffset += 4;
                        }
                        if((propMask & 0x10) != 0)
                        {
                            // mode + state is the packed action, with the mode in the high bits
                            // and the state in the low 16.
                            GLLib.writeInt(GameScreen.saveData, actorStartOffset, actor.mode + actor.state);
                            actorStartOffset += 4;
                        }
                        savedCount++;
                    }
                }
            }
            // The count and end offset are only known after the loop, so the header goes in last.
            // The append code further down reads these two fields back.
            GLLib.writeShort(GameScreen.saveData, 849, (short)savedCount);
            GLLib.writeShort(GameScreen.saveData, 851, (short)actorStartOffset);
            GLLib.saveRecord("Robin", GameScreen.saveData);
            // append the actors queued for removal to the saved record
            Actor unloadedActors[] = Actor.actors;
            boolean unloadedFlags[] = Actor.actorFlags;
            if(unloadedActors != null)
            {
                for(int slot = 0; slot < unloadedActors.length; slot++)
                {
                    if(unloadedActors[slot] == null)
                        continue;
                    Actor queued = unloadedActors[slot];
                    boolean itemOnly = unloadedFlags[slot];
                    if(queued != null)
                    {
                        GLLib.writeByte(GameScreen.saveData, 30, (byte)counterC);
                        // For queued entries, counterA is stored as 0 once it has reached 3.
                        GLLib.writeByte(GameScreen.saveData, 31, (byte)(counterA >= 3 ? 0 : counterA));
                        GLLib.writeByte(GameScreen.saveData, 32, (byte)coinCount);
                        // A flagged slot only rewrites the current item id and its slot entry. It
                        // adds no actor record.
                        if(itemOnly)
                        {
                            GLLib.prepareSave();
                            GLLib.writeShort(GameScreen.saveData, 47, currentItemId);
                            // currentItemId is used 1-based here. Item 3 maps to freeSlots[2] at
                            // byte 49 + 4 = 53, so an id of 0 would index -1.
                            GLLib.writeShort(GameScreen.saveData, (currentItemId - 1 << 1) + 49, freeSlots[currentItemId - 1]);
                            GLLib.saveRecord("Robin", GameScreen.saveData);
                        } else
                        {
                            int propMask = lookupType(queued.type);
                            if(propMask != 0)
                            {
                                // Queued actors are appended using the count and end offset stored
                                // in the header at 849 and 851, not the local offset. Each append
                                // therefore extends whatever record the previous saveRecord left.
                                short endOffset = GLLib.readShort(GameScreen.saveData, 851);
                                short newCount = (short)(GLLib.readShort(GameScreen.saveData, 849) + 1);
                                GLLib.writeShort(GameScreen.saveData, endOffset, (short)queued.groupId);
                                int offset = (short)(endOffset + 2);
                                if((propMask & 2) != 0)
                                {
                                    GLLib.writeShort(GameScreen.saveData, offset, (short)(queued.posX + (1 << GameConfig.shift - 1) >> GameConfig.shift));
                                    offset = (short)(offset + 2);
                                    GLLib.writeShort(GameScreen.saveData, offset, (short)(queued.posY + (1 << GameConfig.shift - 1) >> GameConfig.shift));
                                    offset = (short)(offset + 2);
                                }
                                if((propMask & 4) != 0)
                                {
                                    GLLib.writeInt(GameScreen.saveData, offset, queued.flags);
                                    offset = (short)(offset + 4);
                                }
                                if((propMask & 8) != 0)
                                {
                                    GLLib.writeInt(GameScreen.saveData, offset, (short)queued.altId);
                                    offset = (short)(offset + 4);
                                }
                                if((propMask & 0x10) != 0)
                                {
                                    GLLib.writeInt(GameScreen.saveData, offset, queued.state + queued.mode);
                                    offset = (short)(offset + 4);
                                }
                                GLLib.writeShort(GameScreen.saveData, 849, newCount);
                                GLLib.writeShort(GameScreen.saveData, 851, (short)offset);
                                GLLib.saveRecord("Robin", GameScreen.saveData);
                            }
                        }
                    }
                    // Each slot is cleared once handled, so a queued actor is written only once.
                    unloadedActors[slot] = null;
                    unloadedFlags[slot] = false;
                }
            }
            GameScreen.switchScreen(26);
            break;
        }

        case 28: // '\034'
            if(state == 1002)
                GameScreen.switchScreen(38);
            else
            if(state == 3002)
            {
                spawnUnit(stats[8]);
                extraUnit = null;
            }
            break;

        case 32: // ' '
            if(this.state == 1002 && state == 1000)
                timer = 2000L;
            else
            if(state == 1004)
            {
                GameScreen.switchScreen(31);
                setFlag(1048576);
                target = null;
            } else
            if(state == 1002)
                pendingHead = this;
            else
            if(state == 1006)
                setFacingLeft(player.posX2 < posX2);
            else
            if(state == 1003)
            {
                GameScreen.switchScreen(16);
            }
            break;

        case 35: // '#'
            if(state == 1037)
            {
                player.takeDamage(1, this);
                destroy(-1, 0);
            } else
            if(state == 1008 || this.state == 1050)
            {
                GameScreen.switchScreen(16);
                spawnUnit(stats[15]);
            } else
            if(mode == 0x60000 && state == 1003)
                pendingHead = this;
            else
            if(state == 1045)
            {
                GameScreen.switchScreen(16);
            } else
            if(state == 1047 && GameScreen.isSpecialMode2())
            {
                GameScreen.switchScreen(36);
            }
            break;

        default:
            break;
        }

        // State 3002 clears the target and releases this actor for every type. It runs after the
        // type-specific code, so case 28 can spawn its unit first.
        if(state == 3002)
        {
            target = null;
            release(true);
        }
        return true;
    }

    private boolean leaveState(int mode, int state)
    {
        switch(type)
        {
        default:
            break;

        case 1: // '\001'
        case 2: // '\002'
            // Leaving state 59 returns the partner to 0x80000/15 in hard mode or 0x50000/200
            // otherwise. This is skipped when the partner is in state 50 or when the new state
            // passed in equals that target state.
            if(this.state == 59)
            {
                player.clearWFlag(2);
                partner.clearWFlag(2);
                if(partner.state != 50)
                    if(isHardMode())
                    {
                        if(state != 15)
                            partner.setModeAndState(0x80000, 15);
                    } else
                    if(state != 200)
                        partner.changeState(0x50000, 200);
            }
            break;

        case 7: // '\007'
        case 35: // '#'
            // pendingHead is only cleared if this actor holds it, so a claim made by another actor
            // survives.
            if(this.mode == 0x60000 && this.state == 1003 && pendingHead == this)
                pendingHead = null;
            break;

        case 9: // '\t'
            if(this.state == 1007)
                release(true);
            break;

        case 32: // ' '
            if(this.state == 1002 && pendingHead == this)
                pendingHead = null;
            break;
        }
        return true;
    }

    private void setVelocity(int speedX, int speedY)
    {
        setSpeedX(speedX);
        setSpeedY(speedY);
    }

    private void setFacing(int dx, int dy)
    {
        extraSpeedX = 0;
        extraSpeedY = 0;
        // Diagonal extra speed is only set when dx differs from dy and the actor can move
        // diagonally, and it is otherwise reset to 0.
        if(dx != dy && canMoveDiagonally())
        {
            extraSpeedX = !isFacingLeft() ? tileSize : -tileSize;
            extraSpeedY = !isZero(dx) ? tileSize : -tileSize;
        }
    }

    // 0 up, 1 down, 2 left, 3 right
    private static int directionTo(int dx, int dy)
    {
        char dir = '\0';
        if(Math.abs(dx) > Math.abs(dy))
            dir = dx >= 0 ? '\003' : '\002';
        else
            dir = dy >= 0 ? '\001' : '\0';
        return dir;
    }

    private void moveInDirection(int speed, int direction)
    {
        if(direction == 2)
        {
            setSpeedX(-speed);
            // Without diagonal movement, a horizontal move zeroes the vertical speed, and vertical
            // moves below do the reverse.
            if(!canMoveDiagonally())
                setVelocityY(0);
        } else
        if(direction == 3)
        {
            setSpeedX(speed);
            if(!canMoveDiagonally())
                setSpeedY(0);
        } else
        if(direction == 1)
        {
            if(!canMoveDiagonally())
                setVelocityX(0);
            setSpeedY(speed);
        } else
        if(direction == 0)
        {
            if(!canMoveDiagonally())
                setSpeedX(0);
            setSpeedY(-speed);
        } else
        if(direction == 4)
        {
            // Directions 4 to 7 are diagonals. The horizontal speed is scaled to 7/10 with
            // truncation toward zero: 10 gives 7, and -3 gives -21 / 10 = -2. The vertical speed
            // keeps the current velY magnitude.
            setSpeedX((-speed * 7) / 10);
            setSpeedY(velY);
        } else
        if(direction == 6)
        {
            setSpeedX((-speed * 7) / 10);
            setSpeedY(-velY);
        } else
        if(direction == 5)
        {
            setSpeedX((speed * 7) / 10);
            setSpeedY(-velY);
        } else
        if(direction == 7)
        {
            setSpeedX((speed * 7) / 10);
            setSpeedY(velY);
        }
    }

    private int animFor(int frame, int direction)
    {
        // The frame is only offset while flag 4 is set: +1 for direction 1 and +2 for direction 0.
        if((flags & 4) != 0)
            if(direction == 1)
                frame++;
            else
            if(direction == 0)
                frame += 2;
        return frame;
    }

    private static Actor findByType(int index, int kind)
    {
        // index becomes a random pick. The loop returns the match at that position, or null when
        // there are fewer matches.
        index = GLLib.randomRange(0, index);
        int count = 0;
        Actor actor;
        for(actor = firstActor; actor != null; actor = actor.nextActor)
        {
            boolean flag = false;
            // Kind 0 matches type 36 with stats[13] 0 and stats[14] 1. Any other kind matches type
            // 82.
            if(kind == 0)
            {
                if(actor.type == 36 && actor.stats[13] == 0 && actor.stats[14] == 1)
                    flag = true;
            } else
            if(actor.type == 82)
                flag = true;
            if(!flag)
                continue;
            if(index == count)
                break;
            count++;
        }

        return actor;
    }

    private boolean inAnimationRange(int min, int max)
    {
        int stageId = anim.sequenceIndex;
        // Both bounds are inclusive.
        return stageId >= min && stageId <= max;
    }

    static void setCameraPos(int x, int y)
    {
        int oldX = cameraX;
        int oldY = cameraY;
        cameraX = x;
        cameraY = y;
        // The 0x1f40 offset only shifts the layer offsets, and cameraY keeps the unshifted value.
        if(GameScreen.isSpecialMode2())
            y += 0x1f40;
        for(int layer = 0; layer < GameConfig.tileLayerCount; layer++)
            if((GameScreen.levelFlags[GameScreen.gameMode2] & 1L << layer) != 0L && layer != 0)
                SoundManager.setOffset(layer, cameraX, y);
    }

    private static int stepTowards(int value, int limit)
    {
        // The value is halved first, truncating toward zero, and then clamped to [-limit, limit].
        // With limit 2, 7 gives 3 and then 2, and -5 gives -2.
        value /= 2;
        if(value <= limit)
            if(value < -limit)
                value = -limit;
            else
                value = value;
        else
            value = limit;
        return value;
    }

    public static int tileAt(int x, int y)
    {
        // Coordinates outside the grid of healthPoints columns by energy rows return -2.
        if(x < 0 || x >= GameScreen.healthPoints || y < 0 || y >= GameScreen.energy)
            return -2;
        if(GameConfig.wideTiles)
            return GLLib.readShort(GameScreen.dataBuffer, (y * GameScreen.healthPoints + x) << 1);
        else
            return GLLib.readByte(GameScreen.dataBuffer, y * GameScreen.healthPoints + x);
    }

    private static void markPosition(int x, int y)
    {
        // The first call only creates and positions the effect. Rendering and advancing start with
        // the next call.
        if(effectSound == null)
        {
            effectSound = new SoundManager();
            effectSound.setSequence(GameScreen.sprites[34]);
            effectSound.startSequence(0, -1);
            effectSound.positionX = x - cameraX;
            effectSound.positionY = y - cameraY;
        } else
        {
            effectSound.positionX = x - cameraX;
            effectSound.positionY = y - cameraY;
            effectSound.render();
            effectSound.advance(GLLib.frameDelta);
        }
    }

    // fast octagonal approximation of the distance
    private static int distance(int dx, int dy)
    {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        int min = Math.min(dx, dy);
        // For dx 30 and dy 40 this gives 70 - 15 - 7 + 1 = 49, against a true distance of 50.
        return (dx + dy) - (min >> 1) - (min >> 2) + (min >> 4);
    }

    private static int accelerate(int step, int increment, int limit, boolean decrement)
    {
        // Only the bound in the direction of movement is enforced. Step 5 plus 3 with limit 6
        // gives 6, and a step already below -limit stays there when incremented.
        if(decrement)
        {
            step -= increment;
            if(step < -limit)
                step = -limit;
        } else
        {
            step += increment;
            if(step > limit)
                step = limit;
        }
        return step;
    }

	private boolean isOnSlope()
	{
		// Only free actors, those with no owner, count as on a slope.
		return owner == null && (leftTileType == 10 || lockRight == 10 || lockFront == 10 || action == 10);
	}

	private boolean updateMovement()
	{
		boolean playerWasntHit = true;

		int reqdir = currentInput(); //requested direction
		//combined directions are ignored while the player's owner is of type 17
		if(player.owner != null && player.owner.type == 17)
		{
			if(reqdir == 5 || reqdir == 4 || reqdir == 7 || reqdir == 6)
				reqdir = -1;
		}

		boolean atSlope = false, isfree = (owner == null && !player.hasWFlag(65536));

		if(isfree)
		{
			if(leftTileType == 7 && (direction == 2 || direction == 4 || direction == 6))
				atSlope = true;
			else if(lockRight == 7 && (direction == 3 || direction == 5 || direction == 7))
				atSlope = true;
			else if(lockFront == 7 && direction == 0)
				atSlope = true;
			else if(action == 7 && direction == 1)
				atSlope = true;
			else if(leftTileType == 9 && (direction == 2 || direction == 4 || direction == 6))
				atSlope = true;
			else if(lockRight == 9 && (direction == 3 || direction == 5 || direction == 7))
				atSlope = true;
			else if(lockFront == 9 && (direction == 0 || direction == 4 || direction == 5))
				atSlope = true;
			else if(action == 9 && (direction == 1 || direction == 6 || direction == 7))
				atSlope = true;
		}

		//on a slope a combined direction is turned into a single one
		if(atSlope)
		{

			if(reqdir == 5)
			{
				if(lockRight == 9 || lockRight == 7)
					reqdir = 3;
				else if(lockFront == 9 || lockFront == 7)
					reqdir = 0;
			}
			else if(reqdir == 7)
			{
				if(lockRight == 9 || lockRight == 7)
					reqdir = 3;
				else if(action == 9 || action == 7)
					reqdir = 1;
			}
			else if(reqdir == 4)
			{
				if(leftTileType == 9 || leftTileType == 7)
					reqdir = 2;
				else if(lockFront == 9 || lockFront == 7)
					reqdir = 0;
			}
			else if(reqdir == 6)
			{
				if(leftTileType == 9 || leftTileType == 7)
					reqdir = 2;
				else if(action == 9 || action == 7)
					reqdir = 1;
			}
			// Already facing the slope after collapsing the direction stops the actor here, and
			// false is returned without any movement this frame.
			if(direction == reqdir)
			{
				resetAfterHit();

				if (hasWFlag(536870912) && carriedSprite != null && carriedSprite.anim.sequenceIndex == 28)
					releaseCarried();
				return false;
			}
		}

		recordTrail();

		//*****************************************
		//Movement
		//*****************************************
		if(isAnimInRange(22))
		{
			// Halves the speed each frame while the stop animation plays, e.g. 8 gives 4 and -8
			// gives -4. The speed is zeroed once the animation ends.
			if(Math.abs(velX) > 0)
				setSpeedX(velX - (velX >> 1));
			if(Math.abs(velY) > 0)
				velY -= (velY >> 1);
			if(isAnimFinished())
			{
				playAnimation(2, direction, 0);

				setVelocity(0, 0);
			}
			playerWasntHit = false;
		}
		else if(reqdir == -1)
		{
			boolean isSlope = false;
			// With no input, an actor on a slope tile moving into that side keeps sliding, with
			// speed stepped toward 0. When both speeds reach 0, animation 22 starts.
			if(owner == null)
			{
				if(velX < 0 && (leftTileType == 10 || leftTileType == 7))
				{
					isSlope = true;
					direction = 2;
				}
				else if(velX > 0 && (lockRight == 10 || lockRight == 7))
				{
					isSlope = true;
					direction = 3;
				}
				else if(velY < 0 && (lockFront == 10 || lockFront == 7))
				{
					isSlope = true;
					direction = 0;
				}
				else if(velY > 0 && (action == 10 || action == 7))
				{
					isSlope = true;
					direction = 1;
				}
			}

			if(isSlope)
			{
				if(!isAnimInRange(2))
					playAnimation(2, direction, 2);
				setSpeedX(stepWithinBounds(velX, shortPadding, 0, isFacingLeft()));
				setSpeedY(stepWithinBounds(velY, shortPadding, 0, isZero(direction)));
				if(velX == 0 && velY == 0)
				{
					if(!isAnimInRange(22))
					{
						playAnimation(22, direction, 2);
						chargeLevel = 0;
					}
					setFacing(direction, direction);
				}
			}
			else
			{
				resetVelocity();

				if(isSpecialAnim())
				{
					resetVelocity();
				}
				else if(chargeLevel > 10 && !hasWFlag(65536))
				{
					if(!isAnimInRange(2) && !isAnimInRange(22))
					{
						playAnimation(22, direction, 2);
						chargeLevel = 0;
					}
				}
				else
				{
					playAnimation(2, direction, 0);
					setModeState(393216, 0);
					setVelocity(0, 0);
					setFacing(direction, direction);
					chargeLevel = 0;
				}
			}
		}
		else
		{
			timer = 0;
			chargeLevel++;

			boolean allowMotion = true;
			int pr = direction;

			// Single directions 0-3 always move. A combined direction is refused while the actor
			// already faces one of its two parts: 4 pairs 0 and 2, 5 pairs 0 and 3, 6 pairs 1 and
			// 2, and 7 pairs 1 and 3.
			if(reqdir <= 3)
			{
				allowMotion = true;
				if(isTypeOne())
				{
					limits[3] = reqdir;
				}
			}
			else
			{
				if(reqdir == 4 && (pr == 0 || pr == 2))
					allowMotion = false;
				else if(reqdir == 5 && (pr == 0 || pr == 3))
					allowMotion = false;
				else if(reqdir == 6 && (pr == 1 || pr == 2))
					allowMotion = false;
				else if(reqdir == 7 && (pr == 1 || pr == 3))
					allowMotion = false;
			}

			int intrinsicVY = 0;

			if(allowMotion)
			{
				playAnimation(8, reqdir, 0);
				if(reqdir != direction)
				{
					setFacing(reqdir, direction);
					int idir = direction;
					// A full reversal adds half the current speed toward the new facing. For
					// example, velX -8 turning to 3 adds 4 to extraSpeedX.
					boolean mused = (reqdir == 2 && idir == 3 ||
									 reqdir == 3 && idir == 2 ||
									 reqdir == 0 && idir == 1 ||
									 reqdir == 1 && idir == 0);
					int fx = mused ? Math.abs(velX) >> 1 : 0;
					int fy = mused ? Math.abs(velY) >> 1 : 0;
					extraSpeedX += (isFacingLeft() ? -fx : fx);
					extraSpeedY += (isZero(reqdir) ? -fy : fy);
				}
				direction = reqdir;
				if(isOnSlope())
				{
					if(direction == 2 || direction == 3)
					{
						extraSpeedX = stepWithinBounds(extraSpeedX, shortPadding, 0, isFacingLeft());
						intrinsicVY = extraSpeedX;
					}
					else
					{
						extraSpeedY = stepWithinBounds(extraSpeedY, shortPadding, 0, isZero(direction));
						intrinsicVY = extraSpeedY;
					}
					// Forced non-positive so a slope only lowers the run speed, e.g. extraSpeedX 3
					// gives slopeRunSpeed - 3.
					if(intrinsicVY > 0)
						intrinsicVY = -intrinsicVY;
				}
			}
			else
			{
				playAnimation(8, direction, 0);
			}

			//intrinsically move
			if(isOnSlope())
			{
				setSpeedX(stepWithinBounds(velX, shortPadding, 0, isFacingLeft()));
				if(velY != 0)
					setSpeedY(stepWithinBounds(velY, shortPadding, 0, velY < 0));
			}

			if(!isOnSlope())
				moveInDirection(runSpeed, reqdir);
			else
				moveInDirection(slopeRunSpeed + intrinsicVY, reqdir);
		}

		return playerWasntHit;
	}

	private void updateTimers()
	{
		//***************************************
		//short timed action
		//***************************************
		if((isHardMode() && isAnimInRange(2) || !isHardMode() && anim.sequenceIndex==2))
		{
			// Accumulates frame time while idle. Past 4000 it plays one sound, 44 and 45 each at
			// even odds, and restarts the count.
			if(timer > 4000L)
			{
				if(isBlocked() && this == player && !isHardMode())
					playSound(90,2);
				else if(GLLib.random(0,100)<50)
					playSound(44,2);
				else
					playSound(45,2);
				timer = 0;
			}
			else
				timer+=GLLib.frameTime;
		}
		if(isAnimFinished())
		{
			if(isSpecialAnim())
			{
				if(isHardMode())
					playAnimation(2, direction, 0);
				else
					playSound(2, 0);
			}
		}
	}

	private boolean isSpecialAnim()
    {
		if(anim.sequenceIndex == 44 || anim.sequenceIndex == 45)
			return true;
		else if(anim.sequenceIndex == 90)
			return true;
		return false;
	}

	/**
	 * Keeps a ring of 20 trail points in animTable, and limits[2] is the slot last written. A
	 * point is added only once the squared distance from the last one exceeds fixedThirty.
	 */
	private void recordTrail()
	{
		if(action == 2 || action == 4 || isCombatType(action))
		{
			//add history point
			if(distance(posX - animTable[limits[2]][0], posY - animTable[limits[2]][1]) > fixedThirty)
			{
				int nframe = animTable[limits[2]][3];
				limits[2]++;
				if(limits[2] >= 20)
					limits[2] = 0;
				animTable[limits[2]][0] = posX;
				animTable[limits[2]][1] = posY;
				animTable[limits[2]][2] = 2000;
				// Alternates with the previous point: if that held 0 this holds 1, then 0 again.
				animTable[limits[2]][3] = 1 - nframe;
				// Stores limits[3], the last single direction set in updateMovement for type-one
				// actors.
				animTable[limits[2]][4] = limits[3];
			}
		}
	}

	private static int currentInput()
	{
		// Combined directions win first, in the order 5, 7, 4, 6, then 1, 0, 2, 3. It returns -1
		// when nothing is held.
		return altAttackHeld||combinedF ? 5 : keyPressedE || combinedE? 7 : attackHeld||combinedC? 4 : keyPressedD || combinedD ? 6 :
			keyPressedB || downHeld ? 1 : fireHeld||guarded? 0 : holdUp || holdLeft ? 2 : guardHeld || holdRight ? 3 : -1;
	}

	private boolean isAirAttack()
	{
		return type == 17 && !hasWFlag(32);
	}

	private void resetAfterHit()
	{
		setModeState(458752, 100);
		playAnimation(60, direction, 32);
		resetVelocity();
		chargeLevel = 0;

		// The partner is stopped too, unless its state is 50.
		if(partner.state!=50)
		{
			partner.resetVelocity();
			partner.setModeState(524288,16);
		}
	}

	private boolean isJumping()
	{
		boolean isforward;
		// Both are false while the actor is not free.
		if(isFree())
		{
			boolean faceleft = isFacingLeft();
			isforward = (holdLeft&&faceleft || holdRight&&!faceleft);
		}
		else isforward = false;
		return isforward;
	}

	private boolean isFalling()
	{
		boolean isback;
		if(isFree())
		{
			boolean faceleft = isFacingLeft();
			isback = (holdLeft && !faceleft || holdRight && faceleft);
		}
		else isback = false;
		return isback;
	}

	private static boolean isLinked()
	{
		return keyPressedB || downHeld || keyPressedD || combinedD || keyPressedE || combinedE;
	}

	/**
	 * The Y speed follows X by slope type. For velX 6, types 11 and 12 give 3 and types 13 and 14
	 * give -3. Any upward result is then cut to 0.
	 */
	private void applyVelocity()
	{
		//set speed
		if(action == 5)
		{
			setVelocity(velX,velX);
			if(velY<0)
				setSpeedY(0);
		}
		else if(action == 6)
		{
			setSpeedX(velX);
			setSpeedY(-velX);
			if(velY<0)
				setSpeedY(0);
		}
		else if(action == 11 || action == 12)
		{
			setSpeedX(velX);
			setSpeedY(velX >> 1);
			if(velY<0)
				setSpeedY(0);
		}
		else if (action == 14 || action == 13)
		{
			setSpeedX(velX);
			setSpeedY(-(velX >> 1));
			if(velY<0)
				setSpeedY(0);
		}
		else
		{
			if(action != 0 && action != -1
				|| isFootSoldier() && player.mode == 196608
				|| player.owner != null)
			{
				setSpeedX(velX);
				setSpeedY(0);
			}
			else
				setSpeedY(Math.abs(velX >> 1));
		}
	}

	private void resetMovement()
	{
		setModeState(393216, 0);
	}

	private int findNearestTrigger()
	{
		int dist = -1, nearestDist = -1;
		Actor other = Actor.head;
		while(other != null)
		{
			if((other.flags & 0x1000) != 0)
			{
				if(other != this && other != player.owner && other.type == 17)
				{
					if(other.state != 1003)
					{
						if((player.direction == 2 && (other.posX2 < player.posX2)
							|| player.direction == 3 && (other.posX2 > player.posX2))
								&& player.posY2 >= other.bounds[1] && player.posY2 <= other.bounds[3])
						{
							dist = Math.abs(player.posX2 - other.posX2);
						}
						else if((player.direction == 0 && (other.posY2 < player.posY2)
							|| player.direction == 1 && (other.posY2 > player.posY2))
								&& player.posX2 >= other.bounds[0] && player.posX2 <= other.bounds[2])
						{
							dist = Math.abs(player.posY2 - other.posY2);
						}

						if(nearestDist == -1 || nearestDist > dist)
						{
							nearestDist = dist;
						}
					}
				}
			}

			other = other.nextActor2;
		}

		// Returns -1 when nothing qualifies or the nearest lies beyond 180, or beyond 270 in game
		// mode 5.
		return nearestDist < (GameScreen.gameMode2 == 5 ? 270 : 180) ? nearestDist : -1;
	}

	static Actor head;

	private static boolean combinedD, combinedE, keyPressedJump, exploded, boostHeld;

	private static Actor[] overlayActors;
	// Ten, as the slot tables renderActors walks.
	static {
		overlayActors = new Actor[10];
	}
	private static int overlayCount;

	private static boolean frozen;

	public static void clearOverlays()
	{
		overlayCount = 0;
		for(int i = 0; i < overlayActors.length; ++i)
			overlayActors[i] = null;
	}

	private void prepareFrame()
	{
		for(int i = 0; i < overlayActors.length; ++i)
			if(overlayActors[i] != null && overlayActors[i] == this)
				return;
		int sequence = anim.sequenceIndex;
		int frame = anim.frameIndex;
		offsetBuf[0] = 0;
		offsetBuf[1] = 0;
		offsetBuf[2] = 0;
		offsetBuf[3] = 0;
		// If the frame bounds are not filled in, offsetBuf stays a zero-size box at posX2/posY2,
		// which boxIntersects always rejects.
		if((frameRenderer.flags & 0x8000) != 0)
		{
			if(Fixed.frameRectsEnabled)
				frameRenderer.fillPixels(sequence, frame, 1, offsetBuf, flags, false);
		}
		// Turns offsetBuf from position and size into corners, e.g. x 3, width 10 at posX2 100
		// gives left 103, right 113.
		offsetBuf[0] += posX2;
		offsetBuf[1] += posY2;
		offsetBuf[2] += offsetBuf[0];
		offsetBuf[3] += offsetBuf[1];
		if(boxIntersects(player.bounds, offsetBuf))
			overlayActors[overlayCount++] = this;
	}

	public static Actor addSpawnData(short[] script)
	{
		return create(script, -1);
	}

	/**
	 * Counts down and clamps at 0. It returns true once expired, including when it was already 0.
	 */
	private boolean isTimerExpired()
	{
		timer -= GLLib.frameTime;
		if(timer < 0)
			timer = 0;
		return timer == 0;
	}

	/**
	 * Keeps the list linked both ways through nextActor2 and prevActive, in ascending depth. On
	 * equal depth, hard mode orders by posY, treating timed triggers as 32 << Fixed.shift higher
	 * up. Otherwise it orders by groupId. Using >= places the new sprite after its equals. The
	 * returned position is counted only in hard mode, so it is 0 otherwise.
	 */
	private static int insertSorted(Actor sprite)
	{
		int position = 0;

		Actor prevSprite = null, nextSprite = head;

		if(isHardMode())
		{
			while(nextSprite != null && (sprite.depth > nextSprite.depth || sprite.depth == nextSprite.depth
				&& (!isTimedTrigger(sprite) ? sprite.posY : sprite.posY - (32 << Fixed.shift)) >= (!isTimedTrigger(nextSprite) ? nextSprite.posY : nextSprite.posY - (32 << Fixed.shift))))
			{
				++position;
				prevSprite = nextSprite;
				nextSprite = nextSprite.nextActor2;
			}
		}
		else
		{
			while(nextSprite != null && (sprite.depth > nextSprite.depth || sprite.depth == nextSprite.depth && sprite.groupId >= nextSprite.groupId))
			{
				prevSprite = nextSprite;
				nextSprite = nextSprite.nextActor2;
			}
		}
		sprite.prevActive = prevSprite;
		sprite.nextActor2 = nextSprite;
		if(prevSprite == null)
		{
			head = sprite;
		}
		else
		{
			prevSprite.nextActor2 = sprite;
		}

		if(nextSprite != null)
		{
			nextSprite.prevActive = sprite;
		}
		return position;
	}

	private static void drawBeam(int outlineX, int outlineY, int outlineCenterX, int outlineCenterY, int colour1, int colour2, int colour3, int colour4)
	{
		int deltaY = outlineCenterY - outlineY;
		int length = GLLib.isqrt(deltaY * deltaY + (outlineCenterX - outlineX) * (outlineCenterX - outlineX));
		// Zero is replaced by 1 so the ratio below never divides by zero. For example, length 10
		// over deltaY 5 gives 2, so the extra line at offset -1 is drawn.
		int safeDeltaY = deltaY == 0 ? 1 : deltaY;
		int safeLength = length == 0 ? 1 : length;
		GLLib.graphics.setColor(colour1);
		if(safeLength / safeDeltaY <= 2)
		{
			GLLib.drawLine(GLLib.graphics, outlineX - cameraX - 1, outlineY - cameraY - 1, outlineCenterX - cameraX - 1, outlineCenterY - cameraY - 1, true);
			GLLib.graphics.setColor(colour2);
		}

		GLLib.drawLine(GLLib.graphics, outlineX - cameraX, outlineY - cameraY, outlineCenterX - cameraX, outlineCenterY - cameraY, true);
		GLLib.graphics.setColor(colour3);
		GLLib.drawLine(GLLib.graphics, outlineX - cameraX + 1, outlineY - cameraY + 1, outlineCenterX - cameraX + 1, outlineCenterY - cameraY + 1, true);
		GLLib.graphics.setColor(colour4);
		GLLib.drawLine(GLLib.graphics, outlineX - cameraX + 2, outlineY - cameraY + 2, outlineCenterX - cameraX + 2, outlineCenterY - cameraY + 2, true);
	}

	/**
	 * Boxes are [left, top, right, bottom] with inclusive edges, so touching boxes count as
	 * intersecting. A null box never intersects, and neither does a zero-size box where both
	 * corners are equal.
	 */
	static boolean boxIntersects(int[] box1, int[] box2)
	{
		return box1 != null
			   && box2 != null
			   && (box1[0] <= box2[2] && box1[2] >= box2[0] && box1[1] <= box2[3] && box1[3] >= box2[1])
			   && !(box1[0]==box1[2]&&box1[1]==box1[3])
			   && !(box2[0]==box2[2]&&box2[1]==box2[3]);
	}

	private static void setDelay(int playerDelay, boolean freeze, int shake)
	{
		delayCounter = playerDelay;
		frozen = true;
		shakeMode = shake;
	}

	public static void resetFlags()
	{
		fireHeld = keyPressedB = guarded = downHeld = boostHeld = keyPressedJump = attackHeld = altAttackHeld = combinedC = combinedF =
		holdLeft = holdRight = holdUp = guardHeld = canInteract = exploded = combinedD = combinedE = keyPressedD = keyPressedE = false;
		GLLib.resetKeys();
	}

	static void restoreControl()
	{
		if(player.hasWFlag(4))
		{
			partner.resetVelocity();
		}
		else
		{
			if(isHardMode())
			{
				player.setModeState(393216, 0);
				partner.setModeState(524288, 15);
			}
			else
			{
				player.setModeState(65536, 0);
				partner.handleEvent(327680, 200, 0);
			}

			player.resetVelocity();
			partner.resetVelocity();
		}
	}

	private static int delayCounter;
	private static Actor[] activeActors = new Actor[20];
	private static int activeCount2 = 0;

	private static int scaleFixed(int value) {
		// Rounds to nearest instead of truncating, because half a unit is added before the shift.
		// The product is taken in long so that a large value times frameTicks cannot overflow int.
		// If shift were 8, value 512 and frameTicks 3 give (1536 + 128) >> 8 = 6.
		return (int) (((long) value * GameScreen.frameTicks + (1 << Fixed.shift - 1)) >> Fixed.shift);
	}

	// The unit code's name for scaleFixed.
	private static int scaleSpeed(int value) { return scaleFixed(value); }

	static void updateAll() {
		for (Actor actor = head; actor != null; actor = actor.nextActor2)
			if (actor.isSpecialState())
				actor.update();

	}

	static void updateStateFive() {
for (int i = 0; i < activeCount2; i++) { Actor actor = activeActors[i];
			if (actor != null && actor.type == 5) actor.update(); }
	}

	// True when the current animation sequence is base, base + 1 or base + 2.
	private boolean isAnimInRange(int base) {
		int sequenceIndex = anim.sequenceIndex;
		return sequenceIndex >= base && sequenceIndex <= base + 2;
	}

	private static int historyX(int index) {
		return history[index][0];
	}

	static void releaseAll() {
		// Each loop ends only if release removes the actor from the head of that list.
		while (firstActor != null)
			firstActor.release(false);
		while (head != null)
			head.release(false);
		while (listHead != null)
			listHead.release(false);
	}

	private static int historyY(int index) {
		return history[index][1];
	}

	// Walks the active list and re-inserts every actor that is out of order.
	private static void sortActive() {
		Actor actor = head;
		int count = 0;
		while (actor != null) {
			Actor prevNode = actor.prevActive;
			int targetIndex = -1;
			if (usePrevBounds()) {
				// Hard mode orders actors by depth, then by posY, counting timed triggers as 32
				// units higher. Otherwise, equal depths are ordered by groupId.
				if (actor.nextActor2 != null && (actor.depth > actor.nextActor2.depth
						|| (actor.depth == actor.nextActor2.depth && (isTimedTrigger(actor)
								? actor.posY - (32 << Fixed.shift)
								: actor.posY) > (isTimedTrigger(actor.nextActor2)
										? actor.nextActor2.posY - (32 << Fixed.shift)
										: actor.nextActor2.posY)))
						|| actor.prevActive != null && (actor.depth < actor.prevActive.depth
								|| (actor.depth == actor.prevActive.depth && (isTimedTrigger(actor)
										? actor.posY - (32 << Fixed.shift)
										: actor.posY) < (isTimedTrigger(actor.prevActive)
												? actor.prevActive.posY - (32 << Fixed.shift)
												: actor.prevActive.posY)))) {
					actor.removeFromActive();
					targetIndex = insertSorted(actor);
				}
			} else if (actor.nextActor2 != null && (actor.depth > actor.nextActor2.depth
					|| (actor.depth == actor.nextActor2.depth && actor.groupId > actor.nextActor2.groupId))
					|| actor.prevActive != null && (actor.depth < actor.prevActive.depth
							|| (actor.depth == actor.prevActive.depth && actor.groupId < actor.prevActive.groupId))) {
				actor.removeFromActive();
				targetIndex = insertSorted(actor);
			}
			// A negative index means the actor stayed in place, so the walk moves on. A later
			// index resumes from the node that followed the actor's old predecessor.
			if (targetIndex < 0) {
				actor = actor.nextActor2;
				count++;
			} else if (targetIndex > count) {
				actor = prevNode != null ? prevNode.nextActor2 : head;
			} else {
				if (!isHardMode() && targetIndex == 0)
					actor = actor.prevActive;
				else {
					if (targetIndex < count) {
						actor = actor.nextActor2;
						targetIndex++;
						count = targetIndex;
					}
				}
			}
		}
	}

	// Fills or rewinds the 100-entry ring buffer of player positions, then restarts the partner.
	private static void recordHistory(int count) {
		if (count < 0) {
			for (int i = -1; i >= count; i--) {
				// Wraps backward through the 100 slots. Adding 100 only once assumes lastSlot +
				// count is never below -100.
				replayIndex = lastSlot + i;
				if (replayIndex < 0)
					replayIndex += 100;
				history[replayIndex][0] = player.posX;
				history[replayIndex][1] = player.posY;
				history[replayIndex][2] = player.anim.sequenceIndex;
				history[replayIndex][3] = player.anim.frameIndex;
				history[replayIndex][4] = player.isFacingLeft() ? 1 : 0;
			}
		} else {
			replayIndex = lastSlot - count;
			if (replayIndex < 0)
				replayIndex += 100;
		}
		partner.changeState(327680, 208);
		partner.setState(100);
	}

	private void removeFromIdle() {
		if (nextSorted != null)
			nextSorted.nextActor = nextActor;
		else
			firstActor = nextActor;
		if (nextActor != null)
			nextActor.nextSorted = nextSorted;
		// Clearing both links lets the actor be inserted into a list again.
		nextActor = null;
		nextSorted = null;
	}

	// Lets the player land on or ride this platform; returns true when the player is carried.
	private boolean tryStandOn(int level) {
		boolean flag = true;
		// By operator precedence this is the rounded whole-pixel step of this frame's vertical
		// movement. scratchBox is the platform's box moved down by that step.
		int ddy = scaleFixed(velY) + (1 << Fixed.shift - 1) >> Fixed.shift;
		scratchBox[0] = bounds[0];
		scratchBox[1] = bounds[1] + ddy;
		scratchBox[2] = bounds[2];
		scratchBox[3] = ddy + bounds[3];
		if (player.owner == null && player.bounds[3] <= scratchBox[3] && Actor.overlaps(player.bounds, scratchBox)) {
			if (player.state >= 100 && player.state <= 105 && (player.posX2 < scratchBox[0] || player.posX2 > scratchBox[2])
					&& (state < 1022 || state > 1026)) {
				if (player.posX2 <= posX2 && player.velX > 0) {
					// Pushes the player out to the left so the two boxes just touch. A platform
					// centred at 100 and 40 wide, with a player 20 wide, gives 100 - 10 - 20 = 70.
					player.posX2 = (posX2 - (player.bounds[2] - player.bounds[0]) / 2)
							- (scratchBox[2] - scratchBox[0]) / 2;
					if (player.velY > 0)
						player.setSpeedX(0);
				} else if (player.posX2 > posX2 && player.velX < 0) {
					player.posX2 = (posX2 + (player.bounds[2] - player.bounds[0]) / 2)
							+ (scratchBox[2] - scratchBox[0]) / 2;
					if (player.velY > 0)
						player.setSpeedX(0);
				}
				// Keeps the fixed-point position in step with the adjusted pixel position.
				player.posX = player.posX2 << Fixed.shift;
			} else if (player.velY >= 0 && (player.fixedBottom + (1 << Fixed.shift - 1) >> Fixed.shift) <= bounds[1]) {
				player.owner = this;
				player.posY2 = scratchBox[1];
				player.setSpeedY(0);
				player.posY = player.posY2 << Fixed.shift;
				if (level == 1) {
					addWFlag(2);
					timer = 300L;
				}
				return flag;
			}
		} else if (player.owner == this && state == 1029) {
			// In state 1029 the platform carries both the player and the partner by its own
			// movement.
			player.posX = player.posX + scaleFixed(velX);
			player.posY = player.posY + scaleFixed(velY);
			player.posY2 = player.posY + (1 << Fixed.shift - 1) >> Fixed.shift;
			partner.posX = partner.posX + scaleFixed(velX);
			partner.posY = partner.posY + scaleFixed(velY);
			partner.posY2 = partner.posY + (1 << Fixed.shift - 1) >> Fixed.shift;
		} else if (player.owner == this && state >= 1016) {
			if (player.mode == 0x20000
					&& (player.state == 100 || player.state == 102)) {
				return false;
			}
			player.posY2 = scratchBox[1];
			player.posY = player.posY2 << Fixed.shift;
			player.posX = player.posX + scaleFixed(velX);
			if ((partner.flags & 0x10) == 0 && partner.anim.sequenceIndex != 12
					&& partner.anim.sequenceIndex != 13
					&& partner.anim.sequenceIndex != 14
					&& partner.anim.sequenceIndex != 12
					&& partner.anim.sequenceIndex != 13
					&& partner.anim.sequenceIndex != 14) {
				partner.posY2 = scratchBox[1];
				partner.posY = player.posY2 << Fixed.shift;
				partner.posX = partner.posX + scaleFixed(velX);
			}
			return flag;
		}
		return false;
	}

	private void removeFromActive() {
		if (prevActive != null)
			prevActive.nextActor2 = nextActor2;
		else
			head = nextActor2;
		if (nextActor2 != null)
			nextActor2.prevActive = prevActive;
		nextActor2 = null;
		prevActive = null;
	}

	public static void setFreeze(int delay) {
		delayCounter = delay;
		frozen = false;
	}

/**
 * Scene object kept in linked lists: nextActor2 chains every actor from head, while nextActor and
 * nextSorted are its neighbours in the priority order.
 */
  private static boolean canInteract;
  public static Actor defaultSprite;
  public static boolean carrying;
  public static int[] cameraRect;
  static { cameraRect = new int[4]; } // storeCameraRect fills it, updateCamera reads it
  private static int[] typeTable;
  // Not in the code: what the checkpoint save keeps per type (lookupType): the flags (mask 4) of
  // pick-ups, checkpoints and triggers, so used triggers stay used.
  static { typeTable = new int[]{3, 4, 27, 4, 81, 4}; }

  private static boolean isMeleeType(int paramInt)
  {
    return (paramInt == 6) || (paramInt == 14) || (paramInt == 13);
  }

  /**
   * Draws the tile region whose origin is stats[2..3] and whose size is stats[6..7], limited to
   * the camera rectangle and the current clip.
   */
  private void drawTiles()
  {
    int i = GLLib.getClipX(GLLib.graphics, true);
    int j = GLLib.getClipY(GLLib.graphics, true);
    int k = i + GLLib.getClipWidth(GLLib.graphics, true);
    int m = j + GLLib.getClipHeight(GLLib.graphics, true);

    clipRect[0] = this.stats[2];
    clipRect[1] = this.stats[3];
    clipRect[2] = (clipRect[0] + this.stats[6]);
    clipRect[3] = (clipRect[1] + this.stats[7]);

    if (overlaps(clipRect, cameraRect))
    {
      intersectRect(clipRect, cameraRect);

      int n = clipRect[0] - cameraX;
      int i1 = clipRect[1] - cameraY;
      int i2 = clipRect[2] - cameraX;
      int i3 = clipRect[3] - cameraY;

      // Intersect with the clip that was active on entry, so tile drawing stays inside the
      // caller's clip.
      int i4 = Math.max(n, i);
      int i5 = Math.max(i1, j);
      int i6 = Math.min(i2, k);
      int i7 = Math.min(i3, m);

      GLLib.setClip(GLLib.graphics, i4, i5, i6 - i4, i7 - i5, true);

      if (this.type != 39)
      {
        GameScreen.checkButtons(i4, i5, i6, i7);
      }

      // Grid cells are 40 pixels. Start indices are floored at 0, and end indices run two cells
      // past the rectangle so partly covered tiles at the right and bottom still draw; e.g. x
      // 100..180 covers columns 2 through 6.
      int i8 = Math.max(0, clipRect[0] / 40);
      int i9 = Math.max(0, clipRect[1] / 40);
      int i10 = clipRect[2] / 40 + 2;
      int i11 = clipRect[3] / 40 + 2;

      if ((this.type == 39) && (GameScreen.gameMode2 != 0) && (GameScreen.gameMode2 != 1))
      {
        for (int i15 = i9; i15 <= i11; i15++)
        {
          for (int i13 = i8; i13 <= i10; i13++)
          {
            int i14 = i13 * 40 - cameraX;
            int i17 = i15 * 40 - cameraY;

            // Cells touching the screen border are skipped. A cell draws only if its top-left
            // corner lies strictly inside the screen and a full 40-pixel cell fits before the
            // right and bottom edges.
            if ((i14 <= 0) || (i14 >= ScreenLayout.screenWidth - 40) || (i17 <= 0) || (i17 >= ScreenLayout.screenHeight - 40))
            {
              continue;
            }

            // Layer 1 appears only in modes 7 and 4, while layer 2 is drawn in every mode of this
            // branch.
            if ((GameScreen.gameMode2 == 7) || (GameScreen.gameMode2 == 4))
            {
              SoundManager.drawFrame(GLLib.graphics, 1, i13, i15, i14, i17);
            }
            SoundManager.drawFrame(GLLib.graphics, 2, i13, i15, i14, i17);
          }
        }
      }
      else
        for (int i16 = 0; i16 <= 3; i16++)
        {
          // Only layers 1 and 2 are drawn here; 0 and 3 are skipped.
          if ((i16 == 0) || (i16 == 3))
          {
            continue;
          }
          for (int i18 = i9; i18 <= i11; i18++)
          {
            for (int i20 = i8; i20 <= i10; i20++)
            {
              int i19 = i20 * 40 - cameraX;
              int i21 = i18 * 40 - cameraY;

              SoundManager.drawFrame(GLLib.graphics, i16, i20, i18, i19, i21);
            }
          }
        }
      // Restore the entry clip. This is only needed inside this branch because the clip is changed
      // only here.
      GLLib.setClip(GLLib.graphics, i, j, k - i, m - j, true);
    }
  }

  private static boolean isRangedType(int paramInt)
  {
    return (paramInt == 5) || (paramInt == 11) || (paramInt == 12);
  }

  private void drawOverlay()
  {
    // The overlay draws only for actors with an anim, bit 0x1000 set and bit 0x20 clear.
    if ((this.anim == null) || ((this.flags & 0x1000) == 0) || ((this.flags & 0x20) != 0))
    {
      return;
    }

    int i = 0;
    boolean bool = false;

    if ((this.flags & 0x4) != 0)
    {
      bool = (((isFootSoldier()) && (player.state != 21) && ((this.anim.sequenceIndex < 57) || (this.anim.sequenceIndex > 59))) || (this.type == 33) || ((this.type == 7) && (this.state != 1058) && (this.state != 1059)) || ((this.type == 35) && (this.stats[13] != 4) && (!hasWFlag(2048))) || ((this.type == 6) && (this.state == 1000)) || (this.type == 4) || (this.type == 36) || ((this.type == 17) && (hasWFlag(32)))) ? true : false;
    }
    else
    {
      // This is the tile just below the actor's feet: column from posX2, row from one pixel under
      // the bottom of bounds.
      int j = tileAt(this.posX2 / 40, (this.bounds[3] + 1) / 40);

      if ((j == 2) || (j == 1) || (isCombatType(j)) || (j == 3))
      {
        if ((!isFootSoldier()) || (player.mode == 196608) || (this.anim.sequenceIndex == 14) || (this.anim.sequenceIndex == 12) || (this.anim.sequenceIndex == 13))
        {
          bool = false;
        }
        else
        {
          bool = true;
          if (isTypeOne())
            i = this.bounds[3] - this.posY2;
        }
      }
      else if ((player.owner != null) && (player.mode != 196608) && (player.owner.type != 18))
      {
        if ((player == this) && (player.owner.type != 4))
        {
          bool = true;
        }
        else
        {
          bool = (isTypeOne()) && ((partner.posY == player.posY) || (partner.bounds[3] + 4 >= player.owner.bounds[1]));

          if ((bool) && (isTypeOne()) && ((this.anim.sequenceIndex == 14) || (this.anim.sequenceIndex == 12) || (this.anim.sequenceIndex == 13)))
          {
            i = this.bounds[3] - this.posY2;
            bool = true;
          }

        }

      }
      else if ((isFootSoldier()) && ((hasWFlag(33554432)) || (hasWFlag(-2147483648))))
      {
        bool = true;
      }

      if ((isSpecialState2()) && (!hasWFlag(2048)))
      {
        bool = true;
      }

      if ((this.type == 4) && (!GameScreen.hasUnvisitedCell()) && (this.state != 1002))
      {
        bool = true;
      }
    }

    if (((isFootSoldier()) && ((player.state == 58) || (player.state == 59))))
    {
      i = this.frameRenderer.getOffsetY(this.anim.sequenceIndex, this.anim.frameIndex);
      bool = true;
    }
    // In sequences 2 to 10 the partner also gets the overlay. Outside that range bool is left
    // unchanged.
    bool = ((((bool) || (partner == this))) && ((this.anim.sequenceIndex >= 2) && (this.anim.sequenceIndex <= 10))) ? true : (bool);

    if (bool)
    {
      this.anim.sequence.drawRepeat(GLLib.graphics, 0, this.posX2 - cameraX, i + this.posY2 - cameraY, 0, 0, 0);
    }

    // Bit 0x80000000 is one-shot: it is cleared after this draw's check.
    if ((isFootSoldier()) && (hasWFlag(-2147483648)))
    {
      clearWFlag(-2147483648);
    }
  }

  private static boolean isCombatType(int paramInt)
  {
    return (isMeleeType(paramInt)) || (isRangedType(paramInt));
  }

  private static int lookupType(int paramInt)
  {
    int i = 0;

    // typeTable holds key, value pairs. The loop has no break, so the last matching pair wins; 0
    // is returned when no key matches.
    for (int j = 0; j < typeTable.length / 2; j++)
    {
      if (paramInt != typeTable[(j << 1)])
      {
        continue;
      }
      i = typeTable[((j << 1) + 1)];
    }

    return i;
  }

  public static void resetSelection()
  {
    selectX = 0;
    selectY = 0;
    carrying = false;
  }

  public static void sendCommand(int paramInt)
  {
    // The cast keeps only the low 16 bits, and the whole save buffer is written back on every
    // call.
    GLLib.putShort(GameScreen.saveData, 33, (short)paramInt);
    GLLib.saveRecord("Robin", GameScreen.saveData);
  }

  /**
   * Returns null for kinds other than 1 to 7 and 9, or when the type 28 tile check refuses the
   * spawn point.
   */
  private Actor spawnUnit(int paramInt)
  {
    int i = this.posX2;
    int j = paramInt == 5 ? this.posY2 : 0;
    Actor localActor = null;

    if ((paramInt == 1) || (paramInt == 2) || (paramInt == 3) || (paramInt == 6) || (paramInt == 9) || (paramInt == 5) || (paramInt == 7))
    {
      // The spawn point is 24 pixels above posY2, or 1 below it in hard mode.
      j = this.posY2 - 24;

      if (isHardMode())
      {
        j = this.posY2 + 1;
      }

      // A type 28 spawner refuses to spawn when the tile at the spawn point is above 1 and is not
      // 3, 4 or 8.
      if (this.type == 28)
      {
        int k = tileAt(i / 40, j / 40);
        if ((k > 1) && (k != 3) && (k != 8) && (k != 4))
        {
          return null;
        }
      }

      localActor = createActor(3, 7, frameIds[paramInt], i, j, isHardMode() ? 4 : 0, 0);

      if (paramInt == 6)
      {
        // Kind 6 starts in state 1003 instead of being linked to the shared actor.
        localActor.handleEvent(0, 1003, 0);
      }
      else
      {
        localActor.applyTemplate(UnitTemplates.templates[3], 0);
      }

      if (GameScreen.isSpecialMode2())
      {
        if (paramInt == 2)
        {
          localActor.handleEvent(0, 1000, 0);
        }

        localActor.setFlag(1048576);
      }

      localActor.limits[3] = paramInt;

      // For kinds 9 and 7, the new actor's target is pointed back at this spawner. Without a
      // target, the new actor is returned unchanged.
      if ((paramInt == 9) || (paramInt == 7))
      {
        if (localActor.target == null)
        {
          return localActor;
        }
        localActor.target.target = this;
      }

    }
    else if (paramInt == 4)
    {
      j = this.posY2 - 80;

      if (this.type == 28)
      {
        int m = tileAt(i / 40, j / 40);
        if ((m > 1) && (m != 3) && (m != 8) && (m != 4))
        {
          return null;
        }
      }

      localActor = createActor(6, 7, frameIds[paramInt], i, j, 0, 0);

      if (GameScreen.isSpecialMode2())
      {
        localActor.changeState(0, 1000);
      }
      else
      {
        localActor.changeState(0, 1002);
        // The limit is 30 units above posY, scaled by Fixed.SHIFT.
        localActor.limits[1] = (this.posY - (30 << Fixed.SHIFT));
      }

      if (isHardMode())
      {
        localActor.setFlag(4);
        localActor.setState(101);
      }

    }

    return localActor;
  }

  private void drawDebugBoxes()
  {
    // Debug boxes draw only while toggle 1 is on.
    if (!GameScreen.isToggleOn(1))
    {
      return;
    }

    GLLib.graphics.setColor(16777215);

    if (this.bounds != null)
    {
      GLLib.graphics.drawRect(this.bounds[0] - cameraX, this.bounds[1] - cameraY, this.bounds[2] - this.bounds[0], this.bounds[3] - this.bounds[1]);
    }

    GLLib.graphics.setColor(65280);

    if (this.prevBounds != null)
    {
      GLLib.graphics.drawRect(this.prevBounds[0] - cameraX, this.prevBounds[1] - cameraY, this.prevBounds[2] - this.prevBounds[0], this.prevBounds[3] - this.prevBounds[1]);
    }

    if (this.moveRect != null)
    {
      GLLib.graphics.drawRect(this.moveRect[0] - cameraX, this.moveRect[1] - cameraY, this.moveRect[2] - this.moveRect[0], this.moveRect[3] - this.moveRect[1]);
    }

    if (((isHardMode()) || (GameScreen.isSpecialMode2())) && (this.areaBounds != null))
    {
      GLLib.graphics.setColor(65535);
      GLLib.graphics.drawRect(this.areaBounds[0] - cameraX, this.areaBounds[1] - cameraY, this.areaBounds[2] - this.areaBounds[0], this.areaBounds[3] - this.areaBounds[1]);

      int[] arrayOfInt = new int[4];
      // The inner box is inset by one sixth of the width and height on each side; a 120 by 60 area
      // gives insets of 20 and 10.
      int i = (this.areaBounds[2] - this.areaBounds[0]) / 6;
      int j = (this.areaBounds[3] - this.areaBounds[1]) / 6;

      arrayOfInt[0] = (this.areaBounds[0] + i);
      arrayOfInt[1] = (this.areaBounds[1] + j);
      arrayOfInt[2] = (this.areaBounds[2] - i);
      arrayOfInt[3] = (this.areaBounds[3] - j);

      GLLib.graphics.drawRect(arrayOfInt[0] - cameraX, arrayOfInt[1] - cameraY, arrayOfInt[2] - arrayOfInt[0], arrayOfInt[3] - arrayOfInt[1]);
    }

    GLLib.graphics.setColor(16711680);

    if ((attackBox != null) && (!GameScreen.isSpecialMode2()))
    {
      GLLib.graphics.drawRect(attackBox[0] - cameraX, attackBox[1] - cameraY, attackBox[2] - attackBox[0], attackBox[3] - attackBox[1]);
    }

    if (this.attackBox2 != null)
    {
      GLLib.graphics.drawRect(this.attackBox2[0] - cameraX, this.attackBox2[1] - cameraY, this.attackBox2[2] - this.attackBox2[0], this.attackBox2[3] - this.attackBox2[1]);
    }

    if ((this.shadowOffset != 0) && (this.shadowSize != 0))
    {
      GLLib.graphics.setColor(-1);
      GLLib.graphics.drawArc(this.posX2 - cameraX - this.shadowOffset, this.posY2 - (this.bounds[3] - this.bounds[1]) / 2 - cameraY - this.shadowOffset, this.shadowSize, this.shadowSize, 0, 360);
    }

    if ((this.flags & 0x8) != 0)
    {
      // Flag 8 assumes areaBounds is set.
      GLLib.graphics.drawRect(this.areaBounds[0] - cameraX, this.areaBounds[1] - cameraY, this.areaBounds[2] - this.areaBounds[0], this.areaBounds[3] - this.areaBounds[1]);
    }

    if (this.type != 7)
    {
      return;
    }

    GLLib.graphics.setColor(0);

    if (hasWFlag(1024))
    {
      GLLib.graphics.drawRect(this.areaBounds[0] - cameraX, this.areaBounds[1] - cameraY, this.areaBounds[2] - this.areaBounds[0], this.areaBounds[3] - this.areaBounds[1]);
    }
    else
    {
      // Without WFlag 1024, the type 7 box spans limits[2] on each side of stats[2] and is 30
      // pixels tall above posY2.
      GLLib.graphics.drawRect(this.stats[2] - cameraX - this.limits[2], this.posY2 - cameraY - 30, this.limits[2] << 1, 30);
    }

    GLLib.graphics.setColor(65535);
    GLLib.graphics.drawRect(this.stats[8] - cameraX, this.posY2 - cameraY - 30, this.stats[9] - this.stats[8], 30);

    GLLib.graphics.setColor(16711680);

    if (isFacingLeft())
    {
      // The red box is the 120 by 40 area ahead of the actor in its facing.
      GLLib.graphics.drawRect(this.posX2 - cameraX - 120, this.posY2 - cameraY - 40, 120, 40);
    }
    else
      GLLib.graphics.drawRect(this.posX2 - cameraX, this.posY2 - cameraY - 40, 120, 40);
  }

  /**
   * Returns the step only when the result stays on the allowed side of zero, otherwise 0. Adding:
   * -10 and 4 give -6, but -3 and 5 give 0. Subtracting: 10 and 4 give 6, but 3 and 5 give 0.
   */
  private static int stepWithinBounds(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    int i = 0;
    int j;

    if (paramBoolean)
    {
      j = paramInt1 + paramInt2;

      if (j <= 0)
      {
        i = j;
      }

    }
    else
    {
      j = paramInt1 - paramInt2;

      if (j >= 0)
        i = j;
    }
    return i;
  }

  private static int halfHeight(int[] paramArrayOfInt)
  {
    // The shift binds looser than the minus, so this halves the height. The arithmetic shift
    // rounds down, e.g. 21 gives 10.
    return paramArrayOfInt[3] - paramArrayOfInt[1] >> 1;
  }

  // Re-inserts the actor when its priority or group no longer fits between its neighbours.
  private static void sortActor(Actor paramActor)
  {
    // Along nextActor the list stays ordered by priority, then by groupId. The actor moves only
    // when a neighbour breaks that order.
    if (((paramActor.nextActor != null) && ((paramActor.priority > paramActor.nextActor.priority) || ((paramActor.priority == paramActor.nextActor.priority) && (paramActor.groupId > paramActor.nextActor.groupId)))) || ((paramActor.nextSorted != null) && ((paramActor.priority < paramActor.nextSorted.priority) || ((paramActor.priority == paramActor.nextSorted.priority) && (paramActor.groupId < paramActor.nextSorted.groupId)))))
    {
      paramActor.removeFromIdle();
      insertActor(paramActor);
    }
  }

  public static void spawnFromData(short[] paramArrayOfShort)
  {
    int i = paramArrayOfShort[0];

    int j = paramArrayOfShort[2];
    int k = paramArrayOfShort[3];
    int m;
    int n;
    int i1;
    int i2;
    int i3;
    int i4;

    // Only kinds 6 and 26 read the grid fields. Any other kind gets zero rows and spawns nothing.
    if (i == 6)
    {
      m = paramArrayOfShort[8];
      n = paramArrayOfShort[9];
      i1 = paramArrayOfShort[10];
      i2 = paramArrayOfShort[11];
      i3 = paramArrayOfShort[12];
      i4 = paramArrayOfShort[13];
    }
    else if (i == 26)
    {
      m = paramArrayOfShort[8];
      n = paramArrayOfShort[9];
      i1 = paramArrayOfShort[10];
      i2 = paramArrayOfShort[11];
      i3 = paramArrayOfShort[12];
      i4 = paramArrayOfShort[13];
    }
    else
    {
      m = 0;
      n = 0;
      i1 = 0;
      i2 = 0;
      i3 = 0;
      i4 = 0;
    }
    Actor localActor = null;

    // Each cell offsets x by i1 per row and i4 per column, and y by i3 per row and i2 per column,
    // so sheared grids are possible. For example, 2 by 3 with i1 = 40, i2 = 30 and the rest 0 puts
    // cells at x + 0 or 40 and y + 0, 30 or 60.
    for (int i5 = 0; i5 < m; i5++)
    {
      for (int i6 = 0; i6 < n; i6++)
      {
        if (i == 6)
        {
          localActor = createFromData(paramArrayOfShort, j + i5 * i1 + i6 * i4, k + i6 * i2 + i5 * i3);
        }
        else if (i == 26)
        {
          localActor = createFromData(paramArrayOfShort, j + i5 * i1 + i6 * i4, k + i6 * i2 + i5 * i3);
          if (paramArrayOfShort[18] != -1)
          {
            localActor.addWFlag(4);
          }

        }
        if (localActor == null)
        {
          continue;
        }
        // Bit 0x4000 is cleared on every actor created from the grid.
        localActor.flags &= -16385;
      }
    }
  }

  // True when any edge of the second rectangle crosses the first one.
  private static boolean edgesIntersect(int[] paramArrayOfInt1, int[] paramArrayOfInt2)
  {
    return (GLLib.lineHitsRect(paramArrayOfInt1[0], paramArrayOfInt1[1], paramArrayOfInt1[2], paramArrayOfInt1[3], paramArrayOfInt2[0], paramArrayOfInt2[1], paramArrayOfInt2[0], paramArrayOfInt2[3]) == 1) || (GLLib.lineHitsRect(paramArrayOfInt1[0], paramArrayOfInt1[1], paramArrayOfInt1[2], paramArrayOfInt1[3], paramArrayOfInt2[2], paramArrayOfInt2[1], paramArrayOfInt2[2], paramArrayOfInt2[3]) == 1) || (GLLib.lineHitsRect(paramArrayOfInt1[0], paramArrayOfInt1[1], paramArrayOfInt1[2], paramArrayOfInt1[3], paramArrayOfInt2[0], paramArrayOfInt2[1], paramArrayOfInt2[2], paramArrayOfInt2[1]) == 1) || (GLLib.lineHitsRect(paramArrayOfInt1[0], paramArrayOfInt1[1], paramArrayOfInt1[2], paramArrayOfInt1[3], paramArrayOfInt2[0], paramArrayOfInt2[3], paramArrayOfInt2[2], paramArrayOfInt2[3]) == 1);
  }

  /**
   * True if another active actor (bit 0x1000) of type 25, in state 1009 or 1010, names this
   * groupId in stats[8].
   */
  private boolean canLift()
  {
    for (Actor localActor = head; localActor != null; localActor = localActor.nextActor2)
    {
      if ((localActor.flags & 0x1000) == 0) continue; if (localActor == this) continue; if ((localActor.type == 25) && ((localActor.state == 1009) || (localActor.state == 1010)) && (localActor.stats[8] == this.groupId))
      {
        return true;
      }
    }

    return false;
  }

  private void updateHardMode()
  {
    // Runs only in hard mode and only for actors with flag 4.
    if ((!isHardMode()) || ((this.flags & 0x4) == 0))
    {
      return;
    }

    markTargetHit(player);

    // Bit 0x80 mirrors whether the player's bounds overlap areaBounds during this update. The
    // states below read it as "player inside".
    if (overlaps(this.areaBounds, player.bounds))
    {
      if ((this.flags & 0x80) == 0)
      {
        setFlag(128);
      }
    }
    else if ((this.flags & 0x80) != 0)
    {
      this.flags &= -129;
    }

    if (this.stats[11] == 11)
    {
      // Walks the serial chain starting at stats[13] and following each actor's stats[8]. It stops
      // at a missing serial or on returning to the first actor. WFlag 64 is cleared only if every
      // actor in the chain has WFlag 1024.
      Actor localActor1 = findBySerial(this.stats[13], false);
      Actor localActor2 = localActor1;
      int i = 1;
      while (localActor1 != null)
      {
        if (!localActor1.hasWFlag(1024))
        {
          i = 0;
        }
        localActor1 = findBySerial(localActor1.stats[8], false);
        if (localActor1 != localActor2) continue; localActor1 = null;
      }

      if ((i != 0) && (hasWFlag(64)))
      {
        clearWFlag(64);
      }
    }

    switch (this.state)
    {
    case 1019:
      if ((canLift()) && (this.stats[11] == 3) && (!hasWFlag(64)))
      {
        addWFlag(64);
      }

      if (hasWFlag(64))
      {
        if ((this.flags & 0x80) != 0)
        {
          handleEvent(0, 1021, 0);
        }
      }

      break;
    case 1020:
    case 1021:
    case 1026:
    case 1027:
      collideWithSprite(player);
      break;
    case 1018:
      checkPendingTrigger();
      collideWithSprite(player);
      propagateLinks();

      if (this.stats[11] == 8)
      {
        if (overlaps(player.prevBounds, this.prevBounds))
        {
          if (player.hasWFlag(16))
          {
            handleEvent(0, 1020, 0);
            player.clearWFlag(16);

            if (hasWFlag(64))
            {
              clearWFlag(64);
            }
            releaseCarried();
          }
          else
          {
            showIcon(player, -1, -1, 4);
          }
        }
        else
        {
          releaseCarried();
        }
      }

      // Operator precedence makes this "WFlag 64 not set, or player outside areaBounds", so event
      // 1020 fires unless both the flag and the overlap hold.
      if ((hasWFlag(64)) && ((this.flags & 0x80) == 0) || (!hasWFlag(64)))
      {
        handleEvent(0, 1020, 0);
      }

      break;
    case 1024:
      if (hasWFlag(64))
      {
        if ((this.flags & 0x80) == 0)
        {
          handleEvent(0, 1026, 0);
          releaseCarried();
        }
        else
        {
          applyEffect(this, 21);
        }

      }

      if (this.stats[11] == 13)
      {
        canInteractWith(player);
        checkPendingTrigger();
        collideWithSprite(player);
        propagateLinks();

        // The player must overlap through attackBox2 and face this actor: direction 2 faces
        // smaller x, 3 larger x, 0 smaller y, 1 larger y.
        int j = (overlaps(player.attackBox2, this.bounds)) && (((this.posX < player.posX) && (player.direction == 2)) || ((this.posX > player.posX) && (player.direction == 3)) || ((this.posY < player.posY) && (player.direction == 0)) || ((this.posY > player.posY) && (player.direction == 1))) ? 1 : 0;

        if ((j == 0) || (!player.isTypeOne()) || (player.anim.sequenceIndex != animFor(106, player.direction)))
        {
          return;
        }
        handleEvent(0, 1026, 0);

        if (!hasWFlag(64))
        {
          break;
        }
        Actor localActor3 = findBySerial(this.stats[8], false);
        if ((localActor3 != null) && ((localActor3.flags & 0x800) != 0))
        {
          localActor3.clearDeadFlag();
        }
        clearWFlag(64);
        releaseCarried();
      }

      break;
    case 1025:
      if ((hasWFlag(64)) && ((this.flags & 0x80) != 0))
      {
        handleEvent(0, 1027, 0);
      }
      if ((defaultSprite.state != 50) || (hasWFlag(64))) break;
      addWFlag(64);

      break;
    case 1028:
      if ((this.flags & 0x80) != 0)
      {
        applyEffect(this, 1);
        GameScreen.setListener(this);
        GameScreen.panelOpen = true;
      }
      else
      {
        GameScreen.clearListener(this);
        GameScreen.panelOpen = false;
        releaseCarried();
      }

      if ((overlaps(this.attackBox2, player.bounds)) && (canInteract) && (player.hasWFlag(1048576)))
      {
        handleEvent(0, 1029, 0);

        Actor localActor4 = findBySerial(this.stats[8], false);
        GameScreen.switchScreen(35);

        if (localActor4 != null)
        {
          if ((localActor4.state != 1019) && ((this.flags & 0x80) == 0) && (localActor4.stats[11] == 4))
          {
            localActor4.handleEvent(0, 1020, 0);
          }

          if (localActor4.hasWFlag(64))
          {
            localActor4.clearWFlag(64);
          }
          addWFlag(2);
          carrying = true;

          // Both actors stay marked with 0x100 until state 1029 clears the pair.
          setFlag(256);
          localActor4.setFlag(256);

          // stats[9] is read as unsigned, so -1 gives a timer of 65535.
          localActor4.timer = (this.stats[9] & 0xFFFF);
        }

      }

      return;
    case 1029:
      releaseCarried();

      GameScreen.panelOpen = false;

      Actor localActor5 = findBySerial(this.stats[8], false);

      if (localActor5 == null)
      {
        handleEvent(0, 1028, 0);
        return;
      }

      if ((localActor5 == null) || (!localActor5.hasWFlag(64)))
        return;
      handleEvent(0, 1028, 0);

      clearWFlag(2);
      resetSelection();

      // Undoes the 0x100 marks that were set together in state 1028.
      this.flags &= -257;
      localActor5.flags &= -257;
    }
  }

/**
 * A single game object driven by its state number. The static fields are shared by every actor, so
 * there is one player, one hint icon, one active lift, one trap and one lever hint owner at a
 * time.
 */
    private static int currentTile;
    private static Actor sceneActor;
    public static Actor hintIcon;
    private static boolean holdLeft;
    private static boolean holdRight;
    private static boolean pressLeft;
    private static boolean pressRight;
    private static Actor trapActor;
    private static SoundManager trapAnim;
    static int viewX;
    private static boolean interactPressed;
    private static Actor activeLift;
    private static Actor[] specialList = new Actor[20];
    private static int specialCount = 0;
    private static Actor excludedActor;
    private static boolean hintEnabled;
    private static Actor hintOwner;
    public static boolean trapTriggered;
    private static byte trapStep;
    /**
     * posX2/posY2 are posX/posY converted from fixed point to whole pixels with rounding. Code
     * that changes posX/posY directly must update them too.
     */
    int posX2;
    /**
     * Boxes are [left, top, right, bottom] in pixels, with top < bottom.
     */
    public int[] bounds;
    int restartFlag = 0;

    private void updateCrate() {
        if (isHardMode() && (flags & 4) != 0) {
            faceTarget(player);
            // Inside this block a plain break only leaves the switch, so the facing code below
            // still runs. break l1 skips it. As written, only states 1006, 1007 and 1008 reach the
            // facing update, and the return in 1015 also skips the contact check further down.
            l1: {
                switch (state) {
                    case 1000:
                        drawSelf();
                        break l1;
                    case 1001:
                        if (isAnimationOver() && stats[11] == 3) {
                            changeState(0, 1003, 0);
                        }
                        break l1;
                    case 1004:
                        if (boxIntersects(areaBounds, player.bounds)) {
                            if ((flags & 0x80) == 0) {
                                addFlags(128);
                            }
                        } else if ((flags & 0x80) != 0) {
                            flags &= ~0x80;
                        }
                        if ((flags & 0x80) != 0) {
                            applyEffect(this, 1);
                            GameScreen.actionPromptShown = true;
                        } else {
                            hideIcon();
                            GameScreen.actionPromptShown = false;
                        }
                        if (boxIntersects(bounds, player.bounds) && boxIntersects(areaBounds, player.bounds)) {
                            GameScreen.attachFocus(this);
                        } else {
                            GameScreen.detachFocus(this);
                        }
                        if (boxIntersects(bounds, player.bounds) && interactPressed) {
                            setState(0, 1005, 0);
                            GameScreen.playSound(35);
                            // stats[8] is the serial of the linked actor. Both kinds of link get
                            // flag 256 and the carrying flag set together, and 1005 clears them
                            // together.
                            Actor linked = findBySerial(stats[8], false);
                            if (linked != null) {
                                if (linked.type == 38) {
                                    linked.clearStatus((int) GameScreen.getConfig(6));
                                    if (linked.stats[7] == 13) {
                                        linked.stats[7] = 17;
                                        linked.setAnimation(17, 2);
                                    }
                                    carrying = true;
                                    setStatus(2);
                                    addFlags(256);
                                    linked.addFlags(256);
                                    linked.flags &= ~0x10;
                                    // Masking with 0xffff reads the short as unsigned, so stats[9]
                                    // = -1 gives a timer of 65535, not -1.
                                    linked.timer = stats[9] & 0xffff;
                                } else {
                                    if (linked.stats[11] == 4) {
                                        linked.setState(0, 1016, 0);
                                    } else {
                                        linked.setState(0, 1002, 0);
                                    }
                                    setStatus(2);
                                    carrying = true;
                                    addFlags(256);
                                    linked.addFlags(256);
                                }
                            }
                        }
                        break l1;
                    case 1005:
                        {
                            hideIcon();
                            GameScreen.actionPromptShown = false;
                            Actor linked = findBySerial(stats[8], false);
                            // && binds tighter than ||: a type 38 link releases when its animation
                            // ends, and any other link releases on reaching state 1003 or 1017.
                            if (linked != null && (linked.type == 38 && linked.isAnimationOver() || linked.state == 1003 || linked.state == 1017)) {
                                changeState(0, 1004, 0);
                                clearStatus(2);
                                linked.hideIcon();
                                resetSelection();
                                flags &= ~0x100;
                                linked.flags &= ~0x100;
                                // excludedActor keeps its status and its animation 17 when
                                // released.
                                if (linked.type == 38 && !linked.equals(excludedActor)) {
                                    linked.setStatus((int) GameScreen.getConfig(6));
                                    if (linked.stats[7] == 17) {
                                        linked.stats[7] = 13;
                                        linked.setAnimation(13, 2);
                                    }
                                }
                            }
                            break l1;
                        }
                    case 1006:
                        {
                            canInteractWith(player);
                            drawSelf();
                            if (stats[11] == 8) {
                                if (boxIntersects(player.prevBounds, prevBounds)) {
                                    if (player.hasStatus(16)) {
                                        setState(0, 1008, 0);
                                        player.clearStatus(16);
                                        hideIcon();
                                        break;
                                    }
                                    showIcon(player, 0, -1, 4);
                                    // The counter only counts overlapping frames. After a miss it
                                    // is -1, so the first overlap raises it to 0 and the sound
                                    // plays on the second overlapping frame.
                                    if (++GameScreen.hitCounter == 1) {
                                        GameScreen.playSound(45);
                                    }
                                    break;
                                }
                                hideIcon();
                                GameScreen.hitCounter = -1;
                            }
                            break;
                        }
                    case 1007:
                    case 1008:
                        break;
                    case 1014:
                        {
                            canInteractWith(player);
                            updateMovement();
                            drawSelf();
                            if (stats[11] == 15 && overlaps(player.prevBounds, prevBounds) && player.hasWFlag(16)) {
                                setState(0, 1016, 0);
                                player.clearStatus(16);
                            }
                            break l1;
                        }
                    case 1015:
                        if (isAnimationOver() && stats[11] == 4) {
                            // While the player is in state 48, its target becomes this actor's
                            // target. The state holds as long as that target overlaps this.
                            if (player.state == 48 && player.target != null) {
                                target = player.target;
                            }
                            if (target != null && boxIntersects(bounds, target.bounds)) {
                                return;
                            }
                            setState(0, 1017, 0);
                        }
                        break l1;
                    default:
                        break l1;
                }
                // turn towards the player's side
                if (player.prevBounds[3] < bounds[3]) {
                    setState(101);
                } else if (player.prevBounds[3] > bounds[3]) {
                    setState(99);
                }
            }
            // Only states up to 1005 check contact here. 1006 and 1014 already did it in their own
            // cases.
            if (state <= 1005) {
                canInteractWith(player);
            }
        } else {
            switch (state) {
                case 1004:
                    if (boxIntersects(bounds, player.bounds) && interactPressed) {
                        if (canLift()) {
                            if (allowsRide(false)) {
                                setState(0, 1005, 0);
                                setStatus(2);
                                timer = stats[9];
                            }
                            break;
                        }
                        setState(0, 1005, 0);
                    }
                    break;
                case 1005:
                    {
                        if (canLift() && isAnimationOver()) {
                            allowsRide(true);
                            changeState(0, 1004, 0);
                            clearStatus(2);
                        }
                        int objective = GameScreen.indexOfId(stats[16]);
                        // The objective is completed only while neither bit 1 nor bit 4 is set.
                        // This check repeats on every frame spent in 1005.
                        if (objective >= 0 && (GameScreen.cellBits[objective] & 4) == 0 && (GameScreen.cellBits[objective] & 1) == 0) {
                            GameScreen.runScript(objective);
                        }
                        break;
                    }
                case 1009:
                case 1010:
                    // stats[8] == -1 means no linked actor, so the path advances on animation end
                    // alone. Otherwise movement lasts while the link holds status 2. After that,
                    // stats[17] == 0 makes it go back along the path, and any other value makes it
                    // stop.
                    if (stats[8] == -1) {
                        if (animFinished()) {
                            advancePath();
                        }
                    } else {
                        Actor linked = findBySerial(stats[8], false);
                        if (linked == null) {
                            break;
                        }
                        if (linked.hasStatus(2)) {
                            followPath(true);
                        } else if (isAnimationOver()) {
                            if (stats[17] == 0) {
                                followPath(false);
                            } else {
                                resetVelocity();
                            }
                        }
                    }
                    // && binds tighter than ||. The player is pushed out either when not in status
                    // 256 while this has flag 2, or when the player's y is lower than the top of
                    // this box plus the player's own height.
                    if (!player.hasWFlag(256) && (flags & 2) != 0 || player.posY2 > bounds[1] + halfHeight(player.bounds)) {
                        pushOther(player);
                        // In state 1010 the player is damaged only when overlapping both this and
                        // the actor with serial stats[16], and vertically within each one's
                        // height.
                        if (state == 1010 && boxIntersects(player.bounds, bounds) && Math.abs(player.posY2 - posY2) < bounds[3] - bounds[1]) {
                            Actor other = findBySerial(stats[16], false);
                            if (other != null && boxIntersects(player.bounds, other.bounds) && Math.abs(player.posY2 - other.posY2) < other.bounds[3] - other.bounds[1]) {
                                player.takeDamage(1, this);
                            }
                        }
                    }
                    separateFrom(player);
                    // move the riding player and partner along with this platform
                    if (player.owner != null && player.owner == this) {
                        player.posX += scaleSpeed(velX);
                        player.posY += scaleSpeed(velY);
                        // Because - binds tighter than <<, 1 << FRACTION_BITS - 1 is half a pixel
                        // in fixed point. Adding it before the shift rounds to the nearest pixel
                        // instead of truncating. For example, with 4 fraction bits, 40 (2.5 px)
                        // becomes 3.
                        player.posY2 = player.posY + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS;
                        player.posX2 = player.posX + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS;
                        partner.posX += scaleSpeed(velX);
                        partner.posY += scaleSpeed(velY);
                        partner.posY2 = partner.posY + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS;
                        partner.posX2 = partner.posX + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS;
                    }
                    break;
                case 1054:
                    advancePath();
                    if (boxIntersects(bounds, player.bounds)) {
                        player.takeDamage(1, this);
                    }
                    if (hasStatus(4096) && stats[14] <= 0) {
                        setState(0, 1055, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void updateLift() {
        Actor rider = player;
        if (!isFrozen()) {
            int[] ownBox = bounds;
            int[] ownBox2 = bounds;
            int[] playerBox = player.bounds;
            int[] playerBox2 = player.bounds;
            Math.abs(scaleSpeed(player.velX) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS);
            resolveEdgeCollisions();
            l1: switch (state) {
                case 1000:
                case 1001:
                    {
                        // This holds the full box width, shifted into fixed point. The moves below
                        // use half of it.
                        int halfWidth = bounds[2] - bounds[0] << Fixed.FRACTION_BITS;
                        int left = bounds[0] << Fixed.FRACTION_BITS;
                        int right = bounds[2] << Fixed.FRACTION_BITS;
                        int top = bounds[1] << Fixed.FRACTION_BITS;
                        // Input steers the lift only while the player rides it, is outside mode
                        // 131072 and is not in state 24. The player is then snapped to the lift's
                        // x and top edge every frame.
                        if (player.owner == this && player.mode != 131072 && player.state != 24) {
                            if (!pressLeft && !holdLeft) {
                                if (pressRight || holdRight) {
                                    setSpeedX(accelerate(velX, ScreenLayout.RIDE_ACCEL, ScreenLayout.RIDE_MAX_SPEED, false));
                                    if (state != 1001) {
                                        changeState(0, 1001, 0);
                                    }
                                    player.setFacingLeft(false);
                                }
                            } else {
                                setSpeedX(accelerate(velX, ScreenLayout.RIDE_ACCEL, ScreenLayout.RIDE_MAX_SPEED, true));
                                if (state != 1001) {
                                    setState(0, 1001, 0);
                                }
                                player.setFacingLeft(true);
                            }
                            player.setPosition(posX, top);
                        }
                        if (state == 1000) {
                            if (overlaps(player.bounds, bounds) && player.owner != this && player.mode == 65536 && !player.hasWFlag(4096)) {
                                applyEffect(this, 10);
                                player.setStatus(2048);
                                activeLift = this;
                            } else {
                                player.clearStatus(2048);
                                if (carriedSprite != null && carriedSprite.anim.sequenceIndex == 10) {
                                    hideIcon();
                                }
                                activeLift = null;
                            }
                            // the player lands on the lift while falling onto its upper half
                            if (player.hasWFlag(4096) && player.posY2 < bounds[1] + bounds[3] >> 1 && overlaps(player.bounds, bounds) && player.posX > left && player.posX < right
                                    && player.velY >= 0) {
                                player.posY = top;
                                player.posX = posX;
                                player.resetVelocity();
                                player.clearStatus(4096);
                                player.owner = this;
                                partner.owner = this;
                            }
                        } else if (state == 1001) {
                            if (player.owner != this || !pressLeft && !holdLeft && !pressRight && !holdRight) {
                                // The lift slows down unless it stands on tile 5, 11 or 12 facing
                                // right, or on 6, 13 or 14 facing left. In those cases it speeds
                                // up in the facing direction at slide rates.
                                if ((currentTile != 5 && currentTile != 11 && currentTile != 12 || isFacingLeft())
                                        && (currentTile != 6 && currentTile != 14 && currentTile != 13 || !isFacingLeft())) {
                                    if (player.owner == this) {
                                        setSpeedX(stepWithinBounds(velX, ScreenLayout.RIDE_ACCEL, 0, velX < 0));
                                    } else {
                                        setSpeedX(stepWithinBounds(velX, ScreenLayout.SLIDE_ACCEL, 0, velX < 0));
                                    }
                                    if (velX == 0) {
                                        // Stopping on a slope turns the lift round instead of
                                        // returning to idle, so it keeps sliding.
                                        if (isCombatType(currentTile)) {
                                            setFacingLeft(!isFacingLeft());
                                        } else {
                                            changeState(0, 1000, 0);
                                        }
                                    }
                                } else {
                                    setSpeedX(accelerate(velX, ScreenLayout.SLIDE_ACCEL, ScreenLayout.SLIDE_MAX_SPEED, isFacingLeft()));
                                }
                            }
                            applyVelocity();
                        }
                        // Without support, the lift and the player are both moved half a box width
                        // in the direction of travel before falling starts in 1002. At zero speed
                        // neither moves.
                        if (!isSupported()) {
                            if (velX < 0) {
                                posX -= halfWidth >> 1;
                                player.setPosition(player.posX - (halfWidth >> 1), player.posY);
                            } else if (velX > 0) {
                                posX += halfWidth >> 1;
                                player.setPosition((halfWidth >> 1) + player.posX, player.posY);
                            }
                            setState(0, 1002, 0);
                        }
                        if (velX > 0) {
                            // Tiles are 40 px. aheadColumn is the column holding the right edge
                            // after this frame's rounded step. Example: right edge 120, step 3
                            // gives (3 + 119) / 40 = 3. The check row is 20 px above posY2.
                            int aheadColumn = ((scaleSpeed(velX) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS) + bounds[2] - 1) / 40;
                            if (tileAt(aheadColumn, (posY2 - 20) / 40) > 0 && !isCombatType(tileAt(posX2 / 40, (bounds[3] + 1) / 40))) {
                                for (int row = bounds[1] / 40; row <= bounds[3] / 40; row++) {
                                    int centerColumn = ((scaleSpeed(velX) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS) + posX2) / 40;
                                    if (tileAt(aheadColumn, row) == 6 || tileAt(aheadColumn, row) == 13 || tileAt(aheadColumn, row) == 14 || tileAt(centerColumn, row) == 6
                                            || tileAt(centerColumn, row) == 13 || tileAt(centerColumn, row) == 14) {
                                        // Any of these slope tiles in the lift's height lets it
                                        // keep its speed. Otherwise the blocking tile stops it.
                                        break l1;
                                    }
                                }
                                setSpeedX(0);
                            }
                            break;
                        }
                        if (velX < 0) {
                            int aheadColumn = ((scaleSpeed(velX) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS) + bounds[0]) / 40;
                            if (tileAt(aheadColumn, (posY2 - 20) / 40) > 0 && !isCombatType(tileAt(posX2 / 40, (bounds[3] + 1) / 40))) {
                                for (int row = bounds[1] / 40; row <= bounds[3] / 40; row++) {
                                    int centerColumn = ((scaleSpeed(velX) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS) + posX2) / 40;
                                    if (tileAt(aheadColumn, row) == 5 || tileAt(aheadColumn, row) == 11 || tileAt(aheadColumn, row) == 12 || tileAt(centerColumn, row) == 6
                                            || tileAt(centerColumn, row) == 13 || tileAt(centerColumn, row) == 14) {
                                        break l1;
                                    }
                                }
                                setSpeedX(0);
                            }
                        }
                        break;
                    }
                case 1002:
                    if (isSupported()) {
                        changeState(0, 1000, 0);
                        break;
                    }
                    // Falling with a rider drops the player off into state 103 of mode 131072,
                    // ends the ride and queues event 5.
                    if (player.owner == this) {
                        player.owner = null;
                        player.setState(131072, 103, 0);
                        clearRide();
                        setFreeze(5);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void resolveCarry() {
        for (int index = 0; index < specialCount; index++) {
            // Every listed solid pushes this actor out before the player's ride is checked.
            specialList[index].pushOther(this);
        }
        if (player.owner != null && player.owner.type == 4 && boxIntersects(player.owner.bounds, bounds)) {
            Actor ride = player.owner;
            ride.pushOther(this);
            if (boxIntersects(ride.bounds, bounds)) {
                if (type == 7 && state == 1016) {
                    setState(0, 1017, 0);
                }
                // Only a moving ride affects what it touches. Type 7 and type 9 go to 1007, and
                // type 15 goes to 1033 only in 1030 to 1033 with ride stats[8] == 1.
                if (ride.velX != 0) {
                    if (type == 7) {
                        GameScreen.playSound(30);
                        setState(0, 1007, 0);
                        addFlags(256);
                    } else if (type == 9) {
                        setState(0, 1007, 0);
                    } else if (type == 15 && state >= 1030 && state <= 1033 && ride.stats[8] == 1) {
                        setState(0, 1033, 0);
                    }
                }
            }
        }
    }

    private void updateProjectile() {
        switch (state) {
            case 1000:
            case 1001:
                if (boxIntersects(attackBox, player.bounds)) {
                    // Player statuses 128 and 256 block the damage, but the projectile is
                    // destroyed on contact either way.
                    if (!player.hasStatus(128) && !player.hasStatus(256)) {
                        player.takeDamage(1, this);
                    }
                    destroy(-1, 0);
                    break;
                }
                if (player.target != null && boxIntersects(attackBox, player.target.bounds)) {
                    destroy(-1, 0);
                    break;
                }
                // In mode 393216 only tile 2 stops the projectile. Otherwise any non-empty tile
                // other than 4 or 8 stops it. The right limit sits 5 px inside the screen edge.
                if (isHardMode() && mode == 393216) {
                    if (tileAt(posX2 / 40, posY2 / 40) == 2 || isTimerExpired() || posX2 > viewX + ScreenLayout.screenWidth - 5 || posX2 < viewX) {
                        destroy(-1, 0);
                    }
                } else if (tileAt(posX2 / 40, posY2 / 40) > 0 && tileAt(posX2 / 40, posY2 / 40) != 8 && tileAt(posX2 / 40, posY2 / 40) != 4 || isTimerExpired()
                        || posX2 > viewX + ScreenLayout.screenWidth - 5 || posX2 < viewX) {
                    destroy(-1, 0);
                }
                if (state == 1001) {
                    // Only state 1001 falls, and gravity is added each frame.
                    setSpeedY(velY + ScreenLayout.GRAVITY);
                }
                break;
            case 1002:
                {
                    // the player's hit box stretched 40 pixels upwards
                    int[] reach = {player.prevBounds[0], player.prevBounds[1] - 40, player.prevBounds[2], player.prevBounds[3]};
                    if (isTimerExpired()) {
                        destroy(-1, 0);
                        break;
                    }
                    if (overlaps(prevBounds, reach) && !player.hasWFlag(128) && !player.hasWFlag(256)) {
                        player.sendMessage(1, this);
                    }
                    break;
                }
            default:
                break;
        }
    }

    private void updatePushBlock() {
        if (type == 14) {
            // The player's vertical step this frame, rounded to whole pixels and then halved. A
            // rounded step of 7 px gives 3 px, so the probe box only looks half a step ahead.
            int fallStep = scaleSpeed(player.velY) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS >> 1;
            // innerBox is shared scratch that must already be a four-element array. It is the
            // player's box moved down by fallStep.
            innerBox[0] = player.bounds[0];
            innerBox[1] = player.bounds[1] + fallStep;
            innerBox[2] = player.bounds[2];
            innerBox[3] = fallStep + player.bounds[3];
            int touching;
            // The player counts as touching only if their centre x is strictly inside the block
            // and their shifted bottom is not below the block's bottom.
            if (boxIntersects(bounds, innerBox) && innerBox[3] <= bounds[3] && player.posX2 > bounds[0] && player.posX2 < bounds[2]) {
                touching = 1;
            } else {
                touching = 0;
            }
            int landed;
            if (!player.hasStatus(4096) && touching != 0 && player.velY > 0 && activeCount > 0) {
                // The player is put on the block at its centre, one pixel below its top edge. Both
                // pixel and fixed-point positions are set.
                player.posX2 = bounds[0] + bounds[2] >> 1;
                player.posY2 = bounds[1] + 1;
                player.setPosition(player.posX2 << Fixed.FRACTION_BITS, player.posY2 << Fixed.FRACTION_BITS);
                player.setState(131072, 109, 0);
                GameScreen.playSound(22);
                hideIcon();
                landed = 1;
            } else {
                landed = 0;
            }
            switch (state) {
                case 1001:
                    if (landed != 0) {
                        destroy(-1, 0);
                        break;
                    }
                    // patrol between the two limits
                    if (stats[9] >= posX2) {
                        setFacingLeft(false);
                    } else if (stats[10] <= posX2) {
                        setFacingLeft(true);
                    }
                    setSpeedX(isFacingLeft() ? -(ScreenLayout.PATROL_SPEED >> 1) : ScreenLayout.PATROL_SPEED >> 1);
                    break;
                case 1011:
                    if (landed != 0) {
                        destroy(-1, 0);
                        break;
                    }
                    if (touching != 0 && atRail) {
                        int blockCenter = bounds[0] + bounds[2] >> 1;
                        int playerCenter = player.bounds[0] + player.bounds[2] >> 1;
                        // A player exactly at the block's centre picks no side, so nothing is
                        // grabbed. Side 3 means the player is on the left and 2 on the right.
                        int side = -1;
                        if (playerCenter < blockCenter) {
                            side = 3;
                        } else if (playerCenter > blockCenter) {
                            side = 2;
                        }
                        direction = side;
                        // A grab only starts when the player holds no target.
                        if (side >= 0 && player.target == null) {
                            player.target = this;
                            player.setStatus(268435456);
                            if (hasStatus(16)) {
                                showIcon(player, 26, -34, 1);
                            } else {
                                showIcon(player, 1, -34, 1);
                            }
                            GameScreen.attachFocus(this);
                            if (hasStatus(1024)) {
                                clearStatus(1024);
                            }
                        }
                        break;
                    }
                    if (touching == 0 && player.target != null) {
                        if (hasStatus(16)) {
                            clearStatus(16);
                        }
                        hideIcon();
                        GameScreen.clearFocus();
                        if (player.target == this) {
                            player.target = null;
                            player.clearStatus(268435456);
                        }
                    }
                    break;
                case 1013:
                    if (landed != 0) {
                        destroy(-1, 0);
                    }
                    break;
                case 1014:
                    if (dodging && player.target == this) {
                        posX += scaleSpeed(velX * -4);
                        needsBounds = true;
                        updateBounds();
                        // dragTarget is dereferenced whenever a release is requested while
                        // grabbing this block, so it must be non-null at that point. Four frames
                        // of motion are undone first. Then the block is placed one pixel clear of
                        // whichever edge of dragTarget it still overlaps.
                        if (bounds[0] < dragTarget.bounds[2] && bounds[2] > dragTarget.bounds[2]) {
                            posX += dragTarget.bounds[2] - bounds[0] + 1 << Fixed.FRACTION_BITS;
                        } else if (bounds[2] > dragTarget.bounds[0] && bounds[0] < dragTarget.bounds[0]) {
                            posX += dragTarget.bounds[0] - bounds[2] - 1 << Fixed.FRACTION_BITS;
                        }
                        dragTarget = null;
                        resetVelocity();
                        setState(0, 1011, 0);
                        hideIcon();
                        dodging = false;
                        player.target = null;
                    }
                    if (velX != 0 || velY != 0) {
                        if (holdLeft) {
                            setAnimation(4, 0);
                        } else if (holdRight) {
                            setAnimation(3, 0);
                        }
                        // While status 1024 is set, the block does not move. It is cleared once
                        // the player's left edge passes the block's left edge in the direction of
                        // travel.
                        if ((velX > 0 && player.bounds[0] > bounds[0] || velX < 0 && player.bounds[0] < bounds[0]) && hasStatus(1024)) {
                            clearStatus(1024);
                        }
                        if (!hasStatus(1024)) {
                            posX += scaleSpeed(velX);
                            posY += scaleSpeed(velY);
                        }
                        updateBounds();
                    }
                    if (boxIntersects(bounds, player.bounds) && player.state == 48) {
                        // Zero velocity leaves here, so the two zero checks after
                        // refreshBounds(true) can only pass if that call stopped the block.
                        if (velX == 0 && velY == 0) {
                            break;
                        }
                        resolveEdgeCollisions();
                        if (velX == 0 && velY == 0) {
                            updateBounds();
                            player.target = null;
                            setState(0, 1011, 0);
                        }
                        if (velX == 0 && velY == 0) {
                            updateBounds();
                        }
                        // If the player is on the side the block is moving towards, the player
                        // gives way. Otherwise the block is pushed out of the player.
                        if (velX < 0 && player.posX2 < posX2 || velX > 0 && player.posX2 > posX2 || velY > 0 && player.posY2 > posY2 || velY < 0 && player.posY2 < posY2) {
                            player.pushOther(this);
                        } else {
                            pushOther(player);
                        }
                        // Tile 5 under the block's centre launches it upwards and ends the grab.
                        if (tileAt((bounds[0] + bounds[2] >> 1) / 40, (bounds[1] + bounds[3] >> 1) / 40) == 5) {
                            setSpeedY(ScreenLayout.BOUNCE_SPEED);
                            setState(0, 1011, 0);
                            player.setSpeedY(0);
                            player.target = null;
                            player.setStatus(2);
                            break;
                        }
                        resetVelocity();
                        GameScreen.clearFocus();
                        break;
                    }
                    if (player.target == this) {
                        player.target = null;
                        setState(0, 1011, 0);
                        resetVelocity();
                        hideIcon();
                        GameScreen.clearFocus();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // The unit code's updateMovement (an enemy's beat, type 4, a heavy partner on its path): their speeds move them.
    private void updateInert() {}

    private static boolean isBossScene() {
        // sceneActor is dereferenced only while a script runs, so it must be set by then.
        return GameScreen.hasUnvisitedCell() && sceneActor.state == 215;
    }

    private void updateTrap() {
        // trapTriggered is static, so only the first trap touched fires until resetTraps. The
        // animation is made once and reused.
        if (!trapTriggered && boxIntersects(prevBounds, player.prevBounds)) {
            GameScreen.playSound(26);
            trapTriggered = true;
            trapActor = this;
            addFlags(32);
            player.resetVelocity();
            player.setState(393216, 60, 0);
            if (trapAnim == null) {
                (trapAnim = new SoundManager()).setSequence(GameScreen.sprites[47]);
                trapAnim.startSequence(0, -1);
            }
        }
    }

    public static void resetTraps() {
        trapTriggered = false;
        trapStep = 0;
        trapActor = null;
        trapAnim = null;
        // This also re-enables the shared lever hint and clears its owner.
        hintEnabled = true;
        hintOwner = null;
    }

    private void updateLever() {
        // Flag 0x20 freezes the lever in its current state.
        if ((flags & 0x20) == 0) {
            switch (state) {
                case 1000:
                    {
                        // The hint belongs to whichever lever the player last overlapped. Only
                        // that lever hides it. Any pull turns the hint off for all levers until
                        // resetTraps.
                        if (hintEnabled) {
                            if (boxIntersects(bounds, player.bounds)) {
                                applyEffect(player, 21);
                                hintOwner = this;
                            } else if (equals(hintOwner)) {
                                hideIcon();
                            }
                            if (carriedSprite != null) {
                                carriedSprite.setPosition(player.posX, player.bounds[1] << Fixed.FRACTION_BITS);
                            }
                        }
                        canInteractWith(player);
                        // the player's attack pulls the lever from the side it is facing
                        if (player.state == 53 && boxIntersects(player.attackBox, bounds) && (posY < player.posY && player.direction == 0 || posY > player.posY && player.direction == 1)) {
                            GameScreen.playSound(23);
                            setState(0, 1001, 0);
                            // Animations count from stats[7]: +1 pulled, +3 returning, +2 waiting,
                            // then the base again.
                            setAnimation(stats[7] + 1, 2);
                            hideIcon();
                            hintEnabled = false;
                        }
                        break;
                    }
                case 1001:
                    if (isTimerExpired()) {
                        setState(0, 1002, 0);
                        setAnimation(stats[7] + 3, 0);
                        // stats[9] sets the wait in 1003. After that the lever resets and sets
                        // restartFlag.
                        timer = stats[9];
                    }
                    break;
                case 1002:
                    if (animFinished()) {
                        setState(0, 1003, 0);
                        setAnimation(stats[7] + 2, 2);
                    }
                    break;
                case 1003:
                    if (isTimerExpired()) {
                        changeState(0, 1000, 0);
                        restartFlag = 1;
                        setAnimation(stats[7], 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // --- Game Objects ---
    private static boolean combinedC, combinedF;
    /**
     * Shared scratch box for updateGrab and updatePull; its contents are valid only during one
     * call.
     */
    private static int[] innerBox = new int[4]; // scratch: the push block's probe and updateGrab's span

    // --- Instance Fields ---

    // Timers & Logic helpers
    private int activeFlags;
    // --- AI / Interaction Helpers ---
    static Actor pendingTarget = null;
    /**
     * At most one actor holds the player at a time; the holder clears this when it lets go.
     */
    private static Actor blockingUnit;

    private void updateSpawn() {
        if (!hasWFlag(4)) {
            if (state == 0) {
                // State 0 is a one-off start delay counted down from the initial timer. Reloading
                // timer with stats[12] means that in mode 0 the first spawn fires on the next
                // frame, then one every stats[12].
                timer -= GLLib.frameTime;
                if (timer < 0L) {
                    timer = stats[12];
                    state = 1;
                }
            } else if (state == 1) {
                // A target carrying flag 0x2000 is dropped, so the spawner stops waiting on it.
                if (target != null && (target.flags & 0x2000) != 0) {
                    target = null;
                }
                if ((flags & 0x1000000) != 0 && target == null) {
                    if (hasWFlag(0x2)) {
                        addWFlag(0x4);
                        // This clears bit 24, the same bit set when the cap is reached, so with
                        // wflag 2 the spawner stops without being released.
                        flags &= 0xfeffffff;
                        limits[0] = 0;
                    } else {
                        release(true);
                    }
                } else {
                    boolean bool;
                    // stats[11] picks the timing. 0 spawns every stats[12]. 2 does the same but
                    // holds the timer at 0 while a spawned target exists. Any other value spawns
                    // at once whenever no target exists.
                    if (stats[11] == 0) {
                        timer += GLLib.frameTime;
                        if (timer <= stats[12]) {
                            bool = false;
                        } else {
                            timer = 0;
                            limits[0]++;
                            // stats[13] caps the spawn count, and -1 means no cap. Reaching it
                            // sets bit 24, which ends the spawner once it has no target left.
                            if (limits[0] >= stats[13] && stats[13] != -1) {
                                setFlag(1 << 24);
                            }
                            bool = true;
                        }
                    } else if (stats[11] == 2) {
                        if (target != null) {
                            timer = 0;
                            bool = false;
                        } else {
                            timer += GLLib.frameTime;
                            if (timer <= stats[12]) {
                                bool = false;
                            } else {
                                timer = 0;
                                limits[0]++;
                                if (limits[0] >= stats[13] && stats[13] != -1) {
                                    setFlag(1 << 24);
                                }
                                bool = true;
                            }
                        }
                    } else if (target != null) {
                        bool = false;
                    } else {
                        limits[0]++;
                        if (limits[0] >= stats[13] && stats[13] != -1) {
                            setFlag(1 << 24);
                        }
                        bool = true;
                    }
                    if (bool) {
                        if (stats[10] == 1) {
                            // The count is random and may be zero. Each actor is placed just past
                            // the right edge of the screen, 15 apart downward from the player's
                            // top.
                            int count = GLLib.random(0, 5);
                            int spawnX = cameraX + ScreenLayout.screenWidth;
                            int spawnY = player.bounds[1];
                            for (int i = 0; i < count; i++) {
                                Actor actor = spawnActor(11, 4, 32, spawnX, i * 15 + spawnY, 0, 0);
                                actor.setFacingLeft(true);
                                actor.handleEvent(0, 1000, 0);
                            }
                        } else {
                            Actor spawned;
                            if (stats[10] == 6) {
                                spawned = spawnActor(28, 4, 116, posX2, posY2, 0, 0);
                                spawned.playSound(116, 0);
                                spawned.setFlag(1 << 8);
                                spawned.setAnim(Assets.animations[23], 1);
                            } else {
                                if (stats[10] == 0) {
                                    // An enemy (type 7) of kind stats[21] in the spawner's sprite and
                                    // anim, its beat 100 either side of the spawner, 2000 waits at its ends.
                                    Actor actor = spawnActor(7, LevelData.spriteMap[stats[18]], stats[17], posX2, posY2, 0, 0);
                                    actor.stats[8] = (short) (posX2 - 100);
                                    actor.stats[9] = (short) (posX2 + 100);
                                    actor.stats[10] = 2000;
                                    actor.stats[11] = 2000;
                                    actor.setFacingLeft(actor.posX > player.posX);
                                    actor.addWFlag(1 << 9);
                                    actor.limits[2] = ScreenLayout.screenWidth;
                                    target = null;
                                    actor.stats[12] = stats[21];
                                    return;
                                }
                                if (stats[10] == 2) {
                                    Actor actor = spawnActor(17, 11, 0, posX2, posY2, 0, 0);
                                    actor.setSpeedX(stats[14] << Fixed.shift);
                                    actor.setSpeedY(stats[15] << Fixed.shift);
                                    actor.setFlag(1 << 8);
                                    return;
                                }
                                if (stats[10] == 3) {
                                    Actor minion = spawnActor(25, LevelData.spriteMap[stats[18]],
                                            stats[17], posX2, posY2, 0, 0);
                                    minion.setState(101);
                                    minion.direction = hasWFlag(1) ? 4 : 0;
                                    minion.setFlag(1 << 8);
                                    minion.setFacingLeft(isFacingLeft());
                                    minion.stats[8] = stats[14];
                                    minion.stats[9] = stats[15];
                                    minion.stats[11] = 7;
                                    minion.setAnim(Assets.animations[19], 0);
                                    minion.handleEvent(0, 1050, 0);
                                    minion.playSound(stats[17], 2);
                                    // With wflag 2 set the minion is not kept as target, so mode 2
                                    // timing does not wait on it.
                                    if (!hasWFlag(2)) {
                                        target = minion;
                                    }
                                    return;
                                }
                                if (stats[10] != 4) {
                                    return;
                                }
                                spawned = spawnActor(15, 39, stats[17], posX2, posY2, 0, 0);
                                spawned.setFlag(1 << 8);
                                spawned.addWFlag(1 << 12);
                                spawned.setAnim(Assets.animations[10], 1);
                                spawned.stats[11] = stats[20];
                                // Spawns chain together: the spawner keeps the newest, and each
                                // new one holds the one before it as its own target.
                                if (target != null) {
                                    Actor previous = target;
                                    target = spawned;
                                    spawned.target = previous;
                                    return;
                                }
                            }
                            target = spawned;
                        }
                    }
                }
            } else {
                flags &= ~0x80;
            }
        }
    }

    private void updateApproach() {
        switch (state) {
            case 1000:
                if (target != null) {
                    target.setPosition(posX, posY);
                }
                if (isHardMode() ? overlaps(bounds, player.prevBounds)
                        : overlaps(bounds, player.bounds)) {
                    Actor actor = player;
                    if (!hasLinkedItem()) {
                        setState(0, 1001, 0);
                        spawnActor(12, 21, 0, (bounds[0] + bounds[2]) >> 1,
                                (bounds[1] + bounds[3]) >> 1,
                                isHardMode() ? 4 : 0, 2);
                    }
                }
                break;
            case 1001:
            case 1004:
                setSpeedY(ScreenLayout.negativeThreeUnit);
                chargeLevel++;
                if (target != null) {
                    target.setPosition(posX, posY);
                }
                // With limits[3] == 5, up to 10 actors are emitted at 50 timer units apart,
                // counted in limits[2].
                if (limits[3] == 5
                        && isTimerExpired() && limits[2] < 10) {
                    timer = 50;
                    Actor s = spawnActor(6, 7, frameIds[4], posX2, bounds[1], 0, 0);
                    if (overlapsCamera(s.bounds)) {
                        s.handleEvent(0, 1003, 0);
                    }
                    limits[2]++;
                }
                if (chargeLevel > 20) {
                    if (state == 1004) {
                        posX = stats[2] << Fixed.shift;
                        posY = stats[3] << Fixed.shift;
                        handleEvent(0, 1005, 0);
                        return;
                    }
                    // Release waits until all 10 emissions are done.
                    if (limits[3] == 5
                            && limits[2] < 10) {
                        return;
                    }
                    // The target's own target must be read before the target is released and
                    // cleared below.
                    Actor p = null;
                    if (target != null) {
                        p = target.target;
                    }
                    if (target != null
                            && (target.flags & 0x2000) == 0) {
                        target.release(true);
                        target = null;
                    }
                    release(true);
                    if (limits[3] == 7
                            || limits[3] == 9) {
                        // With flag 0x4000 clear this actor is unlinked itself; otherwise the
                        // actor captured in p is unlinked.
                        if ((flags & 0x4000) == 0) {
                            unlinkActor(this, actors, actorFlags, true);
                        } else {
                            if (p != null) {
                                unlinkActor(p, actors, actorFlags, true);
                            }
                        }
                    }
                }
                break;
            case 1002:
                // Shift binds looser than +, so the whole sum (rightMargin + cameraX) is shifted
                // into fixed point; the same holds for 150 + cameraY below.
                int dX = (ScreenLayout.rightMargin + cameraX << Fixed.shift) - posX;
                int dY = (150 + cameraY << Fixed.shift) - posY;
                int dst = distance(dX, dY);
                if (dst < scaleFixed(ScreenLayout.menuWidth)) {
                    player.addWFlag(1 << 4);
                    if (target != null) {
                        target.release(true);
                        target = null;
                    }
                    release(true);
                } else {
                    // fixed-point speed * direction / distance, rounded
                    setSpeedX((int) (((long) (int) ((long) ScreenLayout.menuWidth * dX + (1 << Fixed.shift - 1) >> Fixed.shift)
                            << Fixed.shift << 1) / dst + 1L) >> 1);
                    // Same rounding as the line above: doubling the quotient, adding 1 and halving
                    // rounds to nearest for positive values, e.g. 7 / 2 gives (14 / 2 + 1) >> 1 =
                    // 4.
                    setSpeedY((int) (((long) (int) ((long) dY * ScreenLayout.menuWidth + (1 << Fixed.shift - 1) >> Fixed.shift)
                            << Fixed.shift << 1) / dst + 1L) >> 1);
                }
                break;
            default:
                break;
        }
    }

    private void updateGrab() {
        if (stats[6] == -1) {
            return;
        }
        if (target == null) {
            target = findBySerial(stats[6], false);
        }
        if (target == null) {
            return;
        }
        // The claim on the player lapses once the player leaves mode 196608 (3 << 16), so another
        // actor can take it.
        if (player.mode != 196608 && blockingUnit == this) {
            blockingUnit = null;
        }
        // True when the player's x lies outside the span between this actor and its target, on
        // either side.
        boolean bool = (posX < target.posX && (player.posX < posX || player.posX > target.posX)) || (posX > target.posX && (player.posX > posX || player.posX < target.posX));

        if (blockingUnit == this) {
            if (bool) {
                // The player is moved down by its own height and returned to mode 131072 with
                // state 102 when it passes outside the span.
                player.posY = player.posY + ((player.bounds[3] - player.bounds[1]) << Fixed.shift);
                player.handleEvent(131072, 102, 0);
                blockingUnit = null;
            }
        } else {
            innerBox[0] = posX2;
            innerBox[1] = posY2;
            innerBox[2] = target.posX2;
            innerBox[3] = target.posY2;
            // With both ends on the same row the box would have no height; adding 3 gives it rows
            // that boxIntersects can hit.
            if (innerBox[1] == innerBox[3]) {
                innerBox[3] += 3;
            }
            Actor actor = player;
            if (!hasLinkedItem() && !bool && boxIntersects(innerBox, player.bounds) && player.mode == 131072
                    && tileAt(player.posX2 / 40, (player.posY2 / 40) + 1) <= 0
                    && (player.state == 103 || player.state == 104 || player.state == 102)) {
                int p1 = posX;
                int p2 = posY;
                int p3 = target.posX;
                int p4 = target.posY;
                int p5 = player.posX;
                // When both ends share a height the line is flat and p4 already holds the answer.
                // Otherwise, in whole units, ends at (0, 0) and (100, 50) with the player at x 40
                // give 40 * 50 / 100 = 20.
                if (p2 != p4) {
                    // height of the line between the two ends at the player's x
                    p4 = ((int) (((long) (int) ((long) (p5 - p1) * (p4 - p2) + (1 << Fixed.shift - 1) >> Fixed.shift)
                            << Fixed.shift << 1) / (p3 - p1) + 1L) >> 1) + p2;
                }
                // The player is caught only if the line lies less than four scaled vertical speeds
                // below its top edge; a line above the top also passes, because the difference is
                // then negative.
                if (p4 - (player.bounds[1] << Fixed.shift) < (scaleFixed(player.velY) << 2)) {
                    player.posY = p4;
                    if (stats[7] == 0) {
                        player.handleEvent(196608, 0, 0);
                    } else {
                        player.handleEvent(196608, 26, 0);
                        // Vertical slide speed is cursorSize scaled by the slope |dy| / |dx|, so a
                        // drop of 50 over 100 gives half of cursorSize while the horizontal speed
                        // stays at cursorSize.
                        int dstY = (int) ((long) Math.abs(posY - target.posY) * ScreenLayout.cursorSize + (1 << Fixed.shift - 1) >> Fixed.shift);
                        int dstX = Math.abs(posX - target.posX);
                        player.setSpeedY((int) (((long) dstY << Fixed.shift << 1) / dstX + 1L) >> 1);
                        // The product is negative when the x and y differences have opposite
                        // signs; that slope sends the player left.
                        if ((int) ((long) (posX - target.posX) * (posY - target.posY) + (1 << Fixed.shift - 1) >> Fixed.shift) < 0) {
                            player.setFacingLeft(true);
                            player.setSpeedX(-ScreenLayout.cursorSize);
                        } else {
                            player.setFacingLeft(false);
                            player.setSpeedX(ScreenLayout.cursorSize);
                        }
                    }
                    blockingUnit = this;
                }
            }
        }
    }

    private void updatePull() {
        if (stats[6] == -1) {
            return;
        }
        if (target == null) {
            target = findBySerial(stats[6], false);
        }
        if (target == null) {
            return;
        }
        innerBox[0] = posX2;
        innerBox[1] = posY2;
        innerBox[2] = target.posX2;
        innerBox[3] = target.posY2;
        Actor actor = player;
        // Hold ends on a linked item, on leaving the box, or when the cell under the player's feet
        // is above 1.
        if (hasLinkedItem() || !overlaps(innerBox, player.bounds) || tileAt(player.posX2 / 40, ((player.bounds[3] + 1) / 40)) > 1) {
            if (blockingUnit == this) {
                if ((player.flags & 0x10) == 0) {
                    if ((combinedF) || (combinedC)) {
                        player.handleEvent(131072, 102, 0);
                    } else {
                        player.handleEvent(131072, 104, 0);
                    }
                }
                blockingUnit = null;
                if (stats[7] == 2) {
                    clearHiddenFlag();
                }
            }
        } else if (stats[7] != 4 || Math.abs(innerBox[3] - player.posY2) >= 120) {
            if (player.mode == 131072 && ((player.isBehindTarget(this) && player.velX != 0) || player.velX == 0) && player.bounds[1] > innerBox[1]) {
                player.resetVelocity();
                player.posX = posX;
                if (stats[7] != 2 && stats[7] != 4) {
                    player.handleEvent(196608, 32, 0);
                } else {
                    player.handleEvent(196608, 27, 0);
                }
                blockingUnit = this;
            } else if (player.state == 34) {
                if (player.bounds[1] <= innerBox[1]) {
                    player.resetVelocity();
                    // Whole-unit and fixed-point positions are both written, so each stays in step
                    // with the other.
                    player.posY2 = player.bounds[3] - player.bounds[1] + posY2;
                    player.posY = player.posY2 << Fixed.shift;
                    player.handleEvent(196608, 36, 0);
                }
            } else if (player.bounds[1] < innerBox[1] && isSupported() && player.mode == 65536) {
                player.handleEvent(196608, 37, 0);
                if (player.posX2 > posX2) {
                    // The 1-unit offset keeps the player on the side it came from; facing uses the
                    // same comparison.
                    player.posX2 = posX2 + 1;
                } else {
                    player.posX2 = posX2 - 1;
                }
                blockingUnit = this;
                player.posX = player.posX2 << Fixed.shift;
                player.setFacingLeft(player.posX2 > posX2);
                startReplay();
            }
        }
    }

    private void updateInteract() {
        boolean bool = true;
        switch (state) {
            case 1000:
            case 1004:
            case 1005:
            case 1006:
                playSound(stats[7], 0);
                // While this actor carries the player outside mode 393216 (6 << 16), it neither
                // moves nor catches.
                if (player.owner == this && player.mode != 393216) {
                    break;
                }
                // State 1005 follows waypoints: stats[10] names a switch point and stats[8] a
                // waypoint. With wflag 1 << 10 set on the point, the waypoint's stats[6] is
                // followed instead. Speed comes from the waypoint's stats[8], with six used when
                // that is zero or less.
                if (state == 1005) {
                    Actor waterPoint = findBySerial(stats[10], false);
                    if (waterPoint == null) {
                        break;
                    }
                    Actor local = findBySerial(stats[8], false);
                    if (local == null) {
                        break;
                    }
                    if (waterPoint.hasWFlag(1 << 10)) {
                        local = findBySerial(local.stats[6], false);
                        int d = local.stats[8] << Fixed.shift;
                        if (d <= 0) {
                            d = ScreenLayout.six;
                        }
                        canReach(local.posX, local.posY, d, scaleFixed(d), anim.sequenceIndex, local);
                    } else {
                        int d = local.stats[8] << Fixed.shift;
                        if (d <= 0) {
                            d = ScreenLayout.six;
                        }
                        canReach(local.posX, local.posY, d, scaleFixed(d), anim.sequenceIndex, local);
                    }
                } else {
                    updateLink();
                }
                if (player.owner == this) {
                    int x1 = bounds[0];
                    int y1 = bounds[1];
                    int x2 = bounds[2];
                    int y2 = bounds[3];
                    if (player.direction != 2 && player.direction != 3) {
                        if ((lockFront != 2 || player.direction == 0) && (action != 2 || player.direction == 1)) {
                            // Clamping applies only while the player moves differently from this
                            // carrier: y to [top + 20, bottom + 10] or x to [left - 20, right +
                            // 20].
                            if (player.velY != player.owner.velY) {
                                if (player.posY2 > y2 + 10) {
                                    player.posY2 = y2 + 10;
                                } else if (player.posY2 < y1 + 20) {
                                    player.posY2 = y1 + 20;
                                } else {
                                    bool = false;
                                }
                            } else {
                                bool = false;
                            }
                        }
                    } else if (leftTileType != 2 && lockRight != 2) {
                        if (player.velX != player.owner.velX) {
                            if (player.posX2 > x2 + 20) {
                                player.posX2 = x2 + 20;
                            } else if (player.posX2 < x1 - 20) {
                                player.posX2 = x1 - 20;
                            } else {
                                bool = false;
                            }
                        } else {
                            bool = false;
                        }
                    }
                    // Only a clamp reaches here with bool still true; the fixed-point position is
                    // rebuilt from the clamped whole units.
                    if (bool) {
                        player.prepareMove();
                        player.posY = player.posY2 << Fixed.shift;
                        player.posX = player.posX2 << Fixed.shift;
                        player.target = this;
                    }
                    break;
                }
                if (player.owner == null) {
                    int anim = (player.anim.sequenceIndex == 57 || player.anim.sequenceIndex == 58 || player.anim.sequenceIndex == 59) ? 1 : 0;
                    if (anim != 0 && player.anim.sequence.getFrameMarker(player.anim.sequenceIndex, player.anim.frameIndex) >= 0) {
                        player.updateBounds();
                        // The player's box is raised by 2 and this box trimmed by 30 at the
                        // bottom, so contact counts only near the top.
                        int[] p1 = new int[] { player.prevBounds[0], player.prevBounds[1] - 2, player.prevBounds[2], player.prevBounds[3] };
                        int[] p2 = new int[] { bounds[0], bounds[1], bounds[2], bounds[3] - 30 };
                        if (overlaps(p1, p2)) {
                            if (state == 1000) {
                                handleEvent(0, 1001, 0);
                            }
                            player.setModeState(393216, 0);
                            player.owner = this;
                            player.target = null;
                            // Setting all four locks to 4 keeps every == 2 test above from
                            // blocking movement.
                            leftTileType = 4;
                            lockRight = 4;
                            lockFront = 4;
                            action = 4;
                            player.resetVelocity();
                        }
                    }
                }
                break;
            case 1002:
                {
                    Actor local = head;
                    for (; local != null; local = local.nextActor2) {
                        if ((local.flags & 0x1000) != 0
                                && local != this && local.type == 17
                                && local.state != 1003) {
                            local.updateBounds();
                            if (overlaps(local.bounds, bounds)) {
                                break;
                            }
                        }
                    }
                    // local is non-null only when the loop broke on an overlapping match.
                    if (local != null) {
                        local.handleEvent(0, 1003, 0);
                        local.resetVelocity();
                        if (local == player.owner) {
                            player.owner = null;
                            player.addWFlag(1 << 13);
                        }
                    }
                    break;
                }
            case 1003:
                if (animFinished()) {
                    release(true);
                }
                break;
            default:
                break;
        }
    }

    private void checkContact() {
        // Both operators have the same precedence and group left to right, so this tests ((flags &
        // 0x4) != 0) == isHardMode(): the contact logic runs only when flag bit 0x4 matches the
        // hard-mode setting.
        if ((flags & 0x4) != 0 == isHardMode()) {
            if (state != 1001 && state != 1003 && state != 1005) {
                // Ending states release once their animation is done; states outside both groups
                // do nothing.
                if ((state == 1002 || state == 1004 || state == 1006) && isAnimFinished()) {
                    release(true);
                }
                return;
            }
            if (!player.hasWFlag(1 << 7) && player.posY2 >= (bounds[1] + bounds[3]) >> 1) {
                pushOther(player);
            }
            // The actor in mode 5 << 16 keeps this as target only while overlapping; it is cleared
            // only if it still points here.
            if (defaultSprite.mode == 5 << 16 && overlaps(defaultSprite.bounds, bounds)) {
                defaultSprite.target = this;
            } else if (defaultSprite.mode == 5 << 16 && defaultSprite.target == this) {
                defaultSprite.target = null;
            }
            separateFrom(player);
            canInteractWith(player);
            // An engaged contact returns before either screen switch below.
            if (player.hasWFlag(1 << 7) && engageTarget(player)) {
                return;
            }
            // player faces this actor while overlapping it
            if (hasWFlag(1 << 13) && (overlaps(player.attackBox2, bounds) && ((posX < player.posX && player.direction == 2) || (posX > player.posX && player.direction == 3) || (posY < player.posY && player.direction == 0) || (posY > player.posY && player.direction == 1))) && player.isTypeOne()
                    && player.anim.sequenceIndex == animFor(106, player.direction)) {
                GameScreen.switchScreen(40);
                if (state == 1005) {
                    handleEvent(0, 1006, 0);
                } else {
                    setState(0, 1004, 0);
                }
            }
            if (player.owner != null && player.owner.type == 4 && overlaps(player.owner.bounds, bounds)) {
                GameScreen.switchScreen(40);
                handleEvent(0, 1002, 0);
            } else if (pendingTarget != null && overlaps(pendingTarget.bounds, bounds)) {
                GameScreen.switchScreen(30);
                handleEvent(0, 1002, 0);
            }
        }
    }

    private void updateByState() {
        switch (state) {
            case 1000:
            case 1003:
                // With activeFlags bit 0x2 clear the actor just stands; with it set, it steps its
                // animation every 1000 timer units.
                if ((activeFlags & 0x2) == 0) {
                    tryStandOn(1);
                    break;
                }
                if (isTimerExpired()) {
                    timer = 1000;
                    destroy(-1, 0);
                }
                break;
            case 1001:
            case 1004:
                tryStandOn(0);
                // fall through
            case 1006:
                if (isTimerExpired()) {
                    destroy(-1, 0);
                }
                break;
            case 1002:
                if (isAnimationOver()) {
                    if (player.owner == this) {
                        player.owner = null;
                    }
                    release(true);
                }
                break;
            case 1016:
            case 1017:
            case 1018:
            case 1019:
            case 1021:
            case 1035:
                if (stats[12] >= 0) {
                    updateLink();
                }
                updateBounds();
                // stats[12] == -1 waits; it becomes 0 after standing, with the timer elapsed and
                // the default actor in state 200.
                if (tryStandOn(0) && isTimerExpired() && stats[12] == -1 && defaultSprite.state == 200) {
                    stats[12] = 0;
                }
                if (hasWFlag(1 << 12)
                        && stats[11] <= 0) {
                    handleEvent(0, 1028, 0);
                }
                if (state == 1021 && player.owner != this && player.posY2 > bounds[1]) {
                    pushOther(player);
                }
                if (partner.owner == this) {
                    partner.posY += scaleFixed(velY);
                }
                break;
            case 1020:
            case 1034:
                if (stats[12] == 0) {
                    if (state == 1034) {
                        handleEvent(0, 1035, 0);
                    } else {
                        handleEvent(0, 1021, 0);
                    }
                } else if (tryStandOn(0) && stats[12] == -1) {
                    stats[12] = 0;
                    handleEvent(0, 1021, 0);
                }
                if (target == null && stats[18] != -1) {
                    target = findBySerial(stats[18], false);
                }
                if (target != null && target.state == 1005) {
                    if (target.target != null && (target.target.flags & 0x10) == 0) {
                        target.target.setFlag(16);
                    }
                    stats[12] = 0;
                }
                // The partner attaches only when landing from above: not already owned, falling or
                // at rest, and its rounded fixed bottom at or above this top edge.
                if (partner.owner == null && partner.hasWFlag(1 << 25) && partner.bounds[3] <= bounds[3] && overlaps(partner.bounds, bounds) && partner.velY >= 0
                        && partner.fixedBottom + (1 << Fixed.shift - 1) >> Fixed.shift <= bounds[1]) {
                    partner.owner = this;
                }
                break;
            case 1022:
            case 1026:
                tryStandOn(0);
                if (isTimerExpired()) {
                    destroy(-1, 0);
                }
                // fall through
            case 1023:
            case 1024:
            case 1025:
                // The player is let go once it no longer overlaps and is level or below, outside
                // the x span, or out of mode 1 << 16.
                if (player.owner != null
                        && player.owner == this && !overlaps(player.bounds, bounds)
                        && (player.posY2 >= posY2 || player.posX2 < bounds[0] || player.posX2 > bounds[2] || player.mode != 1 << 16)) {
                    player.owner = null;
                }
                break;
            case 1027:
                {
                    // swing around (limits[6], limits[7]) by limits[9] degrees with radius stats[16]
                    int cosValue = GLLib.cos(limits[9] * GLLib.angleFull / 360);
                    int angle = limits[9] * GLLib.angleFull / 360;
                    // cos(quarter - angle) yields the sine. At limits[9] = -90 the cosine is 0 and
                    // the sine is -1, so the actor hangs stats[16] straight below the pivot. The
                    // >> 8 takes the trig scale out of each product.
                    int sinValue = GLLib.cos(GLLib.angleQuarter - angle);
                    int pivotX = limits[6];
                    posX2 = (cosValue * stats[16] >> 8) + pivotX;
                    posY2 = limits[7] - (sinValue * stats[16] >> 8);
                    setSpeedX(ScreenLayout.baseUnit * ((posX2 << Fixed.shift) - posX));
                    setSpeedY(ScreenLayout.baseUnit * ((posY2 << Fixed.shift) - posY));
                    posX = posX2 << Fixed.shift;
                    posY = posY2 << Fixed.shift;
                    if (isTimerExpired()) {
                        if (limits[8] == 0) {
                            limits[9] -= 5;
                            // The swing stays between -90 - stats[15] and -90 + stats[15] degrees;
                            // with stats[15] = 30 it runs from -120 to -60, 5 degrees per step,
                            // and limits[8] holds the direction.
                            if (Math.abs(limits[9] + 90) > stats[15]) {
                                limits[9] = -stats[15] - 90;
                                limits[8] = 1;
                            }
                        } else if (limits[8] == 1) {
                            limits[9] += 5;
                            if (90 - Math.abs(limits[9]) > stats[15]) {
                                limits[9] = stats[15] - 90;
                                limits[8] = 0;
                            }
                        }
                        timer = 30;
                    }
                    tryStandOn(0);
                    // The step speeds set above last only through this tryStandOn call; zeroing
                    // them leaves the position writes as the only motion.
                    setSpeedX(0);
                    setSpeedY(0);
                    break;
                }
            case 1028:
                if (isAnimFinished() && player.owner == this) {
                    player.owner = null;
                }
                break;
            case 1029:
                tryStandOn(0);
                break;
            case 1030:
                {
                    Actor p = findBySerial(stats[18], false);
                    if (p != null && p.state == 1005) {
                        handleEvent(0, 1031, 0);
                    }
                    break;
                }
            case 1031:
            case 1032:
                resolveCarry();
                // fall through
            case 1033:
                tryStandOn(0);
                break;
            default:
                break;
        }
    }

/**
 * Every actor shares the static input flags, camera, throw preview and pool below, so one update
 * pass at a time reads and writes them.
 */
    private static int tileAhead;
    private static int tileBelow;
    private static boolean groundHit;
    public static Actor throwOrigin;
    private static boolean upHeld;
    private static boolean downHeld;
    private static boolean leftHeld;
    private static boolean rightHeld;
    private static boolean autoAttackEnabled;
    private static int[] trailPoints;
    private static int trailPower = 16; // the throw power swings between 16 and 60 (updateThrowAim), so it starts there
    /**
     * The pool has a fixed capacity of 20, and poolSize counts the used slots from index 0.
     */
    private static Actor[] pool = new Actor[20];
    private static int poolSize = 0;
    public static boolean trailPlaying;
    private static boolean trailRising;

    /**
     * Steers a wandering actor inside areaBounds: it turns back when leaving the box, chases the
     * player when allowed, and otherwise re-aims or idles when blocked or crowding the player.
     */
    private void arenaItem() {
        int range = ScreenLayout.chaseRange;
        int reach = 100;
        if (this.type == 35) {
            range = ScreenLayout.shortChaseRange;
            reach = 35;
        }
        // inner box is the area shrunk by a sixth on every side
        int marginX = (this.areaBounds[2] - this.areaBounds[0]) / 6;
        int marginY = (this.areaBounds[3] - this.areaBounds[1]) / 6;
        // For example, an area spanning 0..600 gets a margin of 100, so the inner box spans
        // 100..500.
        Actor.innerBox[0] = this.areaBounds[0] + marginX;
        Actor.innerBox[1] = this.areaBounds[1] + marginY;
        Actor.innerBox[2] = this.areaBounds[2] - marginX;
        Actor.innerBox[3] = this.areaBounds[3] - marginY;
        // Adding half a unit before the shift rounds the predicted next position to the nearest
        // whole unit, so 1.5 becomes 2. The additions bind before the shift.
        if (this.cooldown2 > 0 && !inRect(this.posX + scaleFixed(this.velX) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, this.posY + scaleFixed(this.velY) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, Actor.innerBox)) {
            this.setModeState(393216, 1051);
            this.playAnimation(0, this.direction, 0);
        }
        else if (!inRect(this.posX2, this.posY2, this.areaBounds) && this.hasWFlag(512) || !inRect(this.posX2, this.posY2, Actor.innerBox) && !this.hasWFlag(512)) {
            // outside the allowed area: head back to its centre
            int centerX = this.areaBounds[0] + this.areaBounds[2] >> 1 << Fixed.fracBits;
            int centerY = this.areaBounds[1] + this.areaBounds[3] >> 1 << Fixed.fracBits;
            // The actor re-aims only when blocked, or when its next step is already back inside
            // its box. Otherwise it keeps its current motion.
            if (this.isTimerExpired() || this.canReach(centerX, centerY, range, scaleFixed(range), 3, null)
                    || inRect(this.posX + scaleFixed(this.velX) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, this.posY + scaleFixed(this.velY) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, this.areaBounds) && this.hasWFlag(512)
                    || inRect(this.posX + scaleFixed(this.velX) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, this.posY + scaleFixed(this.velY) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, Actor.innerBox) && !this.hasWFlag(512)) {
                if (this.stats[12] == 4) {
                    if (this.cooldown2 <= 0) {
                        this.direction = directionTo(centerX - this.posX, centerY - this.posY);
                    }
                    this.setModeState(393216, 1051);
                    this.playAnimation(0, this.direction, 0);
                }
                else {
                    this.direction = directionTo(centerX - this.posX, centerY - this.posY);
                    this.setModeState(393216, 1000);
                    this.playAnimation(0, this.direction, 0);
                }
                this.timer = GLLib.random(500, 1000);
            }
        }
        else {
            // Types 7 and 35 only start chasing once chargeCount passes the jumpTable entry for
            // the current level, so currentLevel2 must index inside jumpTable.
            if (this.hasWFlag(512) && (this.type != 7 && this.type != 35 || this.chargeCount > Actor.jumpTable[GameScreen.currentLevel2]) && !this.hasWFlag(16)) {
                int targetX = Actor.player.posX2 + this.limits[8];
                int targetY = Actor.player.posY2 + this.limits[9];
                this.direction = directionTo((targetX << Fixed.fracBits) - this.posX, (targetY << Fixed.fracBits) - this.posY);
                if (!this.hasWFlag(512)) {
                    this.setModeState(393216, 1000);
                    this.playAnimation(0, this.direction, 0);
                    if (!this.hasWFlag(512)) {
                        this.timer = GLLib.random(1000, 1500);
                        return;
                    }
                }
                else {
                    // If the spot beside the player lies outside the area, the actor stops and
                    // waits instead of following the player out.
                    if (!inRect(targetX, targetY, this.areaBounds)) {
                        if (this.stats[12] == 4) {
                            this.setModeState(393216, 1051);
                            this.playAnimation(0, this.direction, 0);
                        }
                        else {
                            this.setModeState(393216, 1000);
                            this.playAnimation(0, this.direction, 0);
                        }
                        this.timer = GLLib.random(500, 1000);
                        return;
                    }
                    if (distance(Actor.player.posX - this.posX, Actor.player.posY - this.posY) >= reach << Fixed.fracBits && !this.canReach(targetX << Fixed.fracBits, targetY << Fixed.fracBits, range, scaleFixed(range), 3, null)) {
                        return;
                    }
                    this.direction = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
                    this.resetVelocity();
                    // An attack starts only while pendingHead is null; otherwise the actor just
                    // idles facing the player.
                    if (Actor.pendingHead == null) {
                        if (this.hasWFlag(1)) {
                            this.setModeState(393216, 1004);
                            this.playAnimation(33, this.direction, 2);
                        }
                        if (this.stats[12] == 4) {
                            this.setModeState(393216, 1056);
                            this.playAnimation(6, this.direction, 2);
                            return;
                        }
                        this.setModeState(393216, 1003);
                        this.playAnimation(12, this.direction, 2);
                        return;
                    }
                    this.setModeState(393216, 1000);
                    this.playAnimation(0, this.direction, 0);
                }
            }
            else {
                if ((this.type == 7 || this.type == 35) && this.chargeCount <= Actor.jumpTable[GameScreen.currentLevel2]) {
                    // Before their charge threshold, types 7 and 35 test blocking over twice the
                    // range.
                    range <<= 1;
                }
                int homeX = this.limits[8] << Fixed.fracBits;
                int homeY = this.limits[9] << Fixed.fracBits;
                if (this.hasWFlag(16) && (this.canReach(homeX, homeY, range, scaleFixed(range), 3, Actor.player) || this.isTimerExpired())) {
                    if (this.stats[12] == 4 && this.cooldown2 <= 0) {
                        this.setModeState(393216, 1051);
                        this.playAnimation(0, this.direction, 0);
                    }
                    else if (this.stats[12] != 4) {
                        this.setModeState(393216, 1000);
                        this.playAnimation(0, this.direction, 0);
                    }
                    if (this.hasWFlag(512)) {
                        this.timer = GLLib.random(500, 1000);
                    }
                    else {
                        this.timer = GLLib.random(1000, 1500);
                    }
                    // Flag 16 is cleared once the actor has reacted to being blocked, so this
                    // branch fires once per setting.
                    this.clearWFlag(16);
                    return;
                }
                if (this.canReach(homeX, homeY, range, scaleFixed(range), 3, null) && this.hasWFlag(512) && this.chargeCount <= Actor.jumpTable[GameScreen.currentLevel2]) {
                    return;
                }
                if (this.isTimerExpired()) {
                    if (this.stats[12] == 4 && this.cooldown2 <= 0) {
                        this.setModeState(393216, 1051);
                        this.playAnimation(0, this.direction, 0);
                    }
                    else if (this.stats[12] != 4) {
                        this.setModeState(393216, 1000);
                        this.playAnimation(0, this.direction, 0);
                    }
                    if (!this.hasWFlag(512)) {
                        this.timer = GLLib.random(1000, 1500);
                        return;
                    }
                }
                else {
                    // only stop when touching the player while still moving towards it
                    if (!overlaps(Actor.player.prevBounds, this.prevBounds) || (Actor.player.posX2 > this.posX2 || this.velX >= 0) && (Actor.player.posX2 <= this.posX2 || this.velX <= 0) && (Actor.player.posY2 > this.posY2 || this.velY >= 0)
                            && (Actor.player.posY2 <= this.posY2 || this.velY <= 0)) {
                        return;
                    }
                    this.resetVelocity();
                    if (this.stats[12] == 4 && this.cooldown2 <= 0) {
                        this.setModeState(393216, 1051);
                        this.playAnimation(0, this.direction, 0);
                    }
                    else if (this.stats[12] != 4) {
                        this.setModeState(393216, 1000);
                        this.playAnimation(0, this.direction, 0);
                    }
                }
            }
            // Every path that did not return above re-arms the timer with 500..1000.
            this.timer = GLLib.random(500, 1000);
        }
    }

    /**
     * Target holds the spawned projectile, so only one is spawned per attack animation. It is
     * released when the animation ends.
     */
    private void updateAttackState() {
        int leftFlag = 1;
        switch (this.state) {
            case 1000:
                // A leashed actor ignores a player standing outside its area.
                if (this.hasInteractArea() && !inRect(Actor.player.posX2, Actor.player.posY2, this.areaBounds)) {
                    return;
                }
                if (Actor.player.posX2 > this.posX2) {
                    this.setFacingLeft(false);
                }
                else if (Actor.player.posX2 < this.posX2) {
                    this.setFacingLeft(true);
                }
                if (this.isTimerExpired()) {
                    this.changeState(0, 1001, 0);
                }
                break;
            case 1001:
                // Equal left and right edges mean the attack box is empty for this frame.
                if (this.attackBox2[0] != this.attackBox2[2] && this.target == null) {
                    this.target = spawnActor(20, 33, 6, this.attackBox2[0], this.attackBox2[1], !this.isFacingLeft() ? 0 : leftFlag, 2048);
                    GameScreen.playSound(14);
                }
                if (this.animFinished()) {
                    this.target = null;
                }
                break;
            case 1002:
                if (this.canInteractWith(Actor.player)) {
                    this.setAttackHit(true);
                }
                break;
            default:
                break;
        }
        if (this.state <= 1001 && this.state != 1002) {
            this.canInteractWith(Actor.player);
        }
        if (this.state != 1002 && this.state != 1003) {
            this.canInteractWith(Actor.player);
        }
    }

    // No code reads a hit mark: the hit reached the player through canInteractWith already.
    private void setAttackHit(boolean flag) {
    }

    private boolean isSupported() {
        this.updateBounds();
        // This samples the tile one pixel below the bottom edge on a 40-pixel grid. A bottom edge
        // of 119 reads row 120 / 40 = 3.
        return getTileAt(this.posX2 / 40, (this.bounds[3] + 1) / 40) > 0;
    }

    private void resolveCrowding() {
        Actor head = Actor.firstActor;
        for (int i = 0; i < Actor.poolSize; i++) {
            Actor other = Actor.pool[i];
            if (overlaps(other.prevBounds, this.prevBounds)) {
                int dir = directionTo(this.posX - other.posX, this.posY - other.posY);
                // Type 33 latches onto the first overlapping actor as its target.
                if (this.target == null && this.type == 33) {
                    this.target = other;
                }
                // It drops the target while any overlapping actor is in state 1007 or 1008, even
                // if that actor is not the target.
                if (this.target != null && this.type == 33 && (other.state == 1007 || other.state == 1008)) {
                    this.target = null;
                }
                if (other.hasWFlag(512)) {
                    this.avoidActor(other);
                }
                else if (other.direction == dir) {
                    // turn the other actor sideways so it walks off
                    if (dir == 0 || dir == 1) {
                        // Each side is picked with roughly even odds. A push along 0/1 turns the
                        // other actor to 2 or 3, and a push along 2/3 turns it to 0 or 1.
                        other.direction = GLLib.random(0, 100) % 2 == 0 ? 3 : 2;
                    }
                    if (dir == 3 || dir == 2) {
                        other.direction = GLLib.random(0, 100) % 2 == 0 ? 0 : 1;
                    }
                    other.setModeState(393216, 1000);
                    other.playAnimation(0, other.direction, 0);
                    other.timer = GLLib.random(500, 1500);
                }
            }
            else if (this.target == other && this.type == 33) {
                this.target = null;
            }
        }
    }

    public static void drawTrail() {
        // Points are stored as x,y pairs in fixed point. Drawing stops at the first point over
        // tile 2, so nothing past an obstacle is shown.
        for (int i = 0; i < Actor.trailPoints.length / 2; i++) {
            int width = ScreenLayout.screenWidth;
            int height = ScreenLayout.screenHeight;
            GLLib.setClip(GLLib.graphics, 0, 0, width, height, true);
            int pointX = Actor.trailPoints[i << 1] + (1 << Fixed.fracBits - 1) >> Fixed.fracBits;
            int pointY = Actor.trailPoints[(i << 1) + 1] + (1 << Fixed.fracBits - 1) >> Fixed.fracBits;
            if (getTileAt(pointX / 40, pointY / 40) == 2) {
                break;
            }
            int screenX = pointX - Actor.cameraX;
            int screenY = pointY - Actor.cameraY;
            GLLib.fillRect(GLLib.graphics, screenX, screenY, 6, 6, true);
        }
    }

    private void updateThrowAim() {
        // throw power swings back and forth between 16 and 60
        if (Actor.trailPower == 60) {
            Actor.trailRising = false;
        }
        else if (Actor.trailPower == 16) {
            Actor.trailRising = true;
        }
        if (Actor.trailRising) {
            Actor.trailPower++;
        }
        else {
            Actor.trailPower--;
        }
        // The preview has 30 points. Each point moves 1.5 throwStepX sideways, and its vertical
        // step grows by throwGravity per index. These are the same step and lift expressions used
        // for the release speeds below.
        Actor.trailPoints = new int[60];
        for (int i = 0; i < Actor.trailPoints.length / 2; i++) {
            if (i == 0) {
                int[] points = Actor.trailPoints;
                int startX = Actor.throwOrigin.posX;
                points[i << 1] = (Actor.partner.isFacingLeft() ? -scaleFixed(ScreenLayout.throwStepX * 3 / 2) : scaleFixed(ScreenLayout.throwStepX * 3 / 2)) + startX;
                Actor.trailPoints[(i << 1) + 1] = Actor.throwOrigin.posY + scaleFixed(ScreenLayout.throwGravity * i - ScreenLayout.throwLift * (Actor.trailPower << Fixed.fracBits));
            }
            else {
                int[] points = Actor.trailPoints;
                int prevX = Actor.trailPoints[i - 1 << 1];
                points[i << 1] = (Actor.partner.isFacingLeft() ? -scaleFixed(ScreenLayout.throwStepX * 3 / 2) : scaleFixed(ScreenLayout.throwStepX * 3 / 2)) + prevX;
                Actor.trailPoints[(i << 1) + 1] = Actor.trailPoints[(i - 1 << 1) + 1] + scaleFixed(ScreenLayout.throwGravity * i - ScreenLayout.throwLift * (Actor.trailPower << Fixed.fracBits));
            }
        }
        Actor.trailPlaying = true;
        this.applyEffect(this, 1);
        // Pressing key 5 or holding key 6 releases the throw with the current power.
        if (GLLib.wasKeyPressed(5) || GLLib.isKeyDown(6)) {
            GameScreen.playSound(44);
            this.changeState(131072, 102, 0);
            this.setAnimation(119, 0);
            Actor.partner.setAnimation(119, 2);
            GameScreen.playSound(37);
            this.setSpeedX(Actor.partner.isFacingLeft() ? -ScreenLayout.throwStepX * 3 / 2 : ScreenLayout.throwStepX * 3 / 2);
            this.setSpeedY(-ScreenLayout.throwLift * (Actor.trailPower << Fixed.fracBits));
            Actor.trailPlaying = false;
            this.releaseHold();
        }
    }

    private boolean isDisabled() {
        boolean started = false;
        if (this.canAct()) {
            int oldVelX = this.velX;
            int nextState;
            if (!Actor.leftHeld && !Actor.rightHeld && (!Actor.upHeld || this.state == 27 || this.state == 33 || this.state == 32)) {
                // -65536 is the "no move" marker.
                nextState = -65536;
            }
            else {
                if (Actor.leftHeld) {
                    this.setFacingLeft(true);
                }
                else if (Actor.rightHeld) {
                    this.setFacingLeft(false);
                }
                GameScreen.playSound(44);
                nextState = 102;
            }
            if (nextState != -65536) {
                this.changeState(131072, 102, 0);
                // Holding up, or moving faster than slideThreshold, carries the old horizontal
                // speed into the jump.
                if (Actor.upHeld || Math.abs(oldVelX) > ScreenLayout.slideThreshold) {
                    this.setSpeedX(oldVelX);
                }
                // Without sideways input, flag 2048 gives way to 4096. The actor snaps to the
                // lift's x (activeLift), stops sideways, and pulls the partner to its height.
                if (this.hasWFlag(2048) && !Actor.leftHeld && !Actor.rightHeld) {
                    this.setWFlag(4096);
                    this.clearWFlag(2048);
                    this.releaseHold();
                    this.posX = Actor.activeLift.posX;
                    this.setSpeedX(0);
                    Actor.partner.setModeState(327680, 204);
                    Actor.partner.posY = this.posY;
                }
                started = true;
            }
        }
        return started;
    }

    private boolean canSwap() {
        boolean landed = false;
        // Landing requires falling or standing still (velY >= 0), plus either a ground hit or an
        // owner to stand on.
        if (this.velY >= 0 && (Actor.groundHit || this.owner != null)) {
            this.setSpeedY(0);
            landed = true;
        }
        return landed;
    }

    private boolean isInvulnerable() {
        boolean canClimb = true;
        boolean climbing = false;
        // Flag 1073741824 blocks climbing entirely.
        if (!this.hasWFlag(1073741824)) {
            // A climb starts on tile 8 ahead in mode 65536 with up or down held, or on tile 8
            // below in mode 131072 when the falling and flag checks allow it and flag 512 is
            // clear.
            if ((Actor.tileAhead != 8 || this.mode != 65536 || !Actor.upHeld && !Actor.downHeld)
                    && (Actor.tileBelow != 8 || this.mode != 131072 || (this.velY <= 0 || !this.hasWFlag(16777216)) && this.hasWFlag(16777216) || this.hasWFlag(512))) {
                canClimb = false;
            }
            if (canClimb) {
                this.changeState(262144, 20, 0);
            }
            climbing = canClimb;
        }
        return climbing;
    }

    private boolean tryAutoAttack() {
        boolean attacked = false;
        if (this.isIdle() && !this.hasWFlag(65536)) {
            // Holding key 5 keeps resetting the idle timer, which suppresses the automatic attack.
            if (GLLib.isKeyDown(5)) {
                this.timer = 0L;
            }
            if (Actor.autoAttackEnabled && (Actor.player.target == null || Actor.player.mode != 393216 || !Actor.player.hasWFlag(268435456)) && !GameScreen.hasUnvisitedCell()) {
                // attack on its own after a second of idling
                this.timer += (long) GLLib.frameTime;
                if (this.timer > 1000L) {
                    GameScreen.playSound(42);
                    this.resetVelocity();
                    this.setModeState(393216, 51);
                    this.playAnimation(100, this.direction, 2);
                    this.timer = 0L;
                    attacked = true;
                }
            }
        }
        return attacked;
    }

    private static boolean isIdle() {
        // A negative count also counts as none active.
        return Actor.activeCount <= 0;
    }

    /**
     * This clamps only in the direction of travel. For value 5, step 3 and limit 6, increasing
     * gives 6, while decreasing from -5 gives -6. A value already past the opposite limit passes
     * through unchanged.
     */
    private static int scaleClamp(int value, int step, int limit, boolean decrease) {
        int result;
        if (decrease) {
            result = value - step;
            if (result < -limit) {
                return -limit;
            }
        }
        else {
            result = value + step;
            if (result > limit) {
                return limit;
            }
        }
        return result;
    }

	private static int tileCurrent;
	private static int tileA;
	private static int tileC;
	private static int tileB;
	private static int tileD;
	private static int tileWallLeft;
	private static int tileWallRight;
	private static boolean atRail;
	private static boolean canMoveA;
	private static boolean canMoveB;
	private static boolean isValid;
	private static boolean inTubeCenterY;
	public static Actor firstPlayer;
	private static Actor altSprite;
	public static Actor bellbag;
	private static Actor activeActor;
	int[] vars;
	private int linkId;
	int linkOffset = 0;
	private boolean active = true;

	// alignToTrack (side view) and resolveTileCollisions (top-down) write one set of tile probes under their own
	// names, and the hero code reads a third: each writer hands its probes to all three.
	private static void shareProbes(int above, int ahead, int center, int below) {
		tileCurrent = lockFront = tileAbove = above;
		tileC = tileAhead = ahead;
		tileB = action = tileCenter = center;
		tileD = neighborTile = tileBelow = below;
	}

	/** Looks up the tiles around the actor and returns the vertical correction for slopes and rails. */
	private int alignToTrack() {
		int yAdjust = 0;
		updateBounds();
		int topY = bounds[1];
		int aboveplayer = bounds[3] + 1;
		atRail = false;
		inTubeCenterY = velY != 0;
		// Rounds the fixed-point x to the nearest pixel, then divides by the 40-pixel tile size.
		// For example, pixel 95 gives column 2.
		int animFrameSeq = (posX + (1 << Fixed.shift - 1) >> Fixed.shift) / 40;
		tileCurrent = tileAt(animFrameSeq, topY / 40);
		tileA = tileAt(animFrameSeq, topY / 40 + 1);
		tileB = tileAt(animFrameSeq, aboveplayer / 40);
		tileC = tileAt(animFrameSeq, aboveplayer / 40 - 1);
		tileD = tileAt(animFrameSeq, aboveplayer / 40 + 1);
		tileWallLeft = tileAt(animFrameSeq - 1, aboveplayer / 40);
		tileWallRight = tileAt(animFrameSeq + 1, aboveplayer / 40);
		// The player in mode 131072 skips all ground snapping unless it is falling (velY > 0).
		if (this != player || mode != 131072 || velY > 0) {
			// Tile types 8, 4 and 9 are not treated as ground under the feet. Only the tile just
			// below the box (bounds[3] + 1) is tested here.
			if (tileB > 0 && tileB != 8 && tileB != 4 && tileB != 9) {
				yAdjust = aboveplayer % 40;
				if (yAdjust != 0) {
					inTubeCenterY = true;
				}
				if (tileCurrent > 0 && tileA > 0 && tileCurrent != 8) {
					inTubeCenterY = false;
				} else if (tileC > 0 && tileCurrent != 8) {
					yAdjust += 40;
					tileD = tileB;
					tileB = tileC;
					isValid = false;
				}
				atRail = true;
				int offsetX = posX2 % 40;
				// Types 11 to 14 are half-height slopes, each covering 20 pixels over a 40-pixel
				// tile. alignTile is 0 to 19. For example, at x offset 30 it is 15, and the lift
				// is 15 for type 11, 35 for type 12, 25 for type 13 and 5 for type 14.
				if (tileB >= 11 && tileB <= 14) {
					int alignTile = posX2 % 40 >> 1;
					if (tileB == 11) {
						yAdjust -= alignTile;
					} else if (tileB == 12) {
						alignTile += 20;
						yAdjust -= alignTile;
					} else if (tileB == 13) {
						yAdjust -= 20 - alignTile + 20;
					} else if (tileB == 14) {
						yAdjust -= 20 - alignTile;
					}
					isValid = false;
					inTubeCenterY = true;
				} else if (tileB == 5 && velY >= 0) {
					inTubeCenterY = true;
					isValid = false;
					yAdjust -= 40 - (40 - offsetX);
				} else if (tileB == 6 && velY >= 0) {
					yAdjust -= 40 - offsetX;
					inTubeCenterY = true;
					isValid = false;
				}
			}
			// With no ground below, a slope in a neighbouring column pulls the actor down onto it.
			// Unlike the branch above, this writes posY directly as well as returning the
			// adjustment.
			if (tileB == -1 && mode != 131072) {
				if (tileWallLeft == 5) {
					atRail = true;
					yAdjust = 40 - aboveplayer % 40 + posX2 % 40;
					posY += yAdjust << Fixed.shift;
				} else if (tileWallRight == 6) {
					atRail = true;
					yAdjust = 40 - aboveplayer % 40 + 40 - posX2 % 40;
					posY += yAdjust << Fixed.shift;
				} else if (tileWallRight == 13) {
					atRail = true;
					yAdjust = 40 - aboveplayer % 40 + (40 - posX2 % 40 >> 1);
					posY += yAdjust << Fixed.shift;
				} else if (tileWallLeft == 12) {
					atRail = true;
					yAdjust = 40 - aboveplayer % 40;
					posY += yAdjust << Fixed.shift;
				}
			}
		}
		shareProbes(tileCurrent, tileC, tileB, tileD);
		sideTileLeft = tileWallLeft;
		sideTileRight = tileWallRight;
		groundHit = atRail;
		return yAdjust;
	}

	private boolean canMoveDirection() {
		if (velX < 0) return canMoveA;
		if (velX > 0) return canMoveB;
		// When standing still, the facing direction decides which move flag applies.
		return isFacingLeft() ? canMoveA : canMoveB;
	}

	/** Walks toward the next path node; returns true once the path is finished or the actor has stopped. */
	private boolean stepAlongPath() {
		boolean isTarget = false;
		int spx = posX2;
		int spy = posY2;
		if (lastTargetIndex >= 0 && spx / 40 == pathTiles[lastTargetIndex << 1] && spy / 40 == pathTiles[(lastTargetIndex << 1) + 1]) isTarget = true;
		if (isTarget) {
			if (--lastTargetIndex == -1) return true;
			// Heads for the centre of the next node's tile, 20 pixels into it. The vector is
			// scaled to labelWidth or labelHeight so the speed stays the same whatever the
			// distance.
			int ax = (pathTiles[lastTargetIndex << 1] * 40 + 20 - posX2) << Fixed.shift;
			int ay = (pathTiles[(lastTargetIndex << 1) + 1] * 40 + 20 - posY2) << Fixed.shift;
			int mspeed = distance(ax, ay);
			if (!isBoosted()) {
				setSpeedX(ax * labelWidth / mspeed);
				setSpeedY(labelWidth * ay / mspeed);
			} else {
				setSpeedX(ax * labelHeight / mspeed);
				setSpeedY(labelHeight * ay / mspeed);
			}
			direction = directionTo(velX, velY);
			playAnimation(8, direction, 0);
			if (isHeavyUnit()) {
				vars[3] = direction;
			}
		} else if (velX == 0 && velY == 0) return true;
		return false;
	}

	private void releaseCarried() {
		// Only acts when carriedSprite is linked to this actor, which is when its direction equals
		// this groupId, as showIcon sets it. A direction of -1 marks it as not linked.
		if (carriedSprite != null && carriedSprite.direction == groupId) {
			carriedSprite.target = null;
			carriedSprite.direction = -1;
			carriedSprite.setFlag(2048);
			carriedSprite.clearWFlag(-1);
			GameScreen.clearSelectedItem();
			if (GameScreen.gameMode2 == 5) {
				heldActor = null;
			}
		}
	}

	// The unit code's names for releaseCarried.
	private void hideIcon() { releaseCarried(); }
	private void releaseHold() { releaseCarried(); }
	private void resetAction() { releaseCarried(); }

	private void updateInteraction() {
		if ((flags & 0x4000) != 0) {
			if (anim.sequenceIndex != 6 && anim.sequenceIndex != 0x18) {
				if (GameScreen.isSpecialMode2() && anim.sequenceIndex == 1) {
					if (target.state == 1003 || target.state == 1016) {
						release(true);
					}
				} else if (state == 1000) {
					if ((flags & 0x20) != 0) {
						if (target.state == 1004 && !player.hasWFlag(65536)) {
							posX = target.posX;
							posY = target.bounds[1] - 15 << Fixed.shift;
							flags &= ~0x20;
						}
					} else if (target.state != 1004 || player.hasWFlag(65536)) {
						setFlag(32);
					}
				} else if (hasWFlag(1)) {
					setPosition(target.posX, target.bounds[1] + linkOffset << Fixed.shift);
				}
			} else {
				posX = player.posX;
				posY = player.bounds[1] << Fixed.shift;
				if (anim.sequenceIndex == 0x18) posY = player.posY;
				if (isAnimationOver()) {
					release(true);
					heldActor = null;
				}
			}
		} else if (stats[8] == 0 || stats[8] == 2) {
			if (boxIntersects(bounds, player.bounds)) {
				flags &= ~0x20;
				if (stats[8] == 2 && !hasWFlag(16)) addWFlag(16);
				if (anim.sequenceIndex != 1 && (anim.sequenceIndex != 0x1e || GameScreen.gameMode2 != 8)) {
					GameScreen.setPendingEvent(anim.sequenceIndex);
				} else GameScreen.setListener(this);
			} else {
				setFlag(32);
				if (anim.sequenceIndex != 1 && (anim.sequenceIndex != 0x1e || GameScreen.gameMode2 != 8)) {
					GameScreen.clearPendingEvent(anim.sequenceIndex);
				} else GameScreen.clearListener(this);
				if (stats[8] == 2 && hasWFlag(16)) release(true);
			}
			// stats[13] to stats[16] hold linked serials, with -1 meaning unused. Once any linked
			// actor no longer exists, this one releases itself.
			for (int linkCount = 13; linkCount <= 16; linkCount++) {
				if (stats[linkCount] != -1 && findBySerial(stats[linkCount], false) == null) {
					if (anim.sequenceIndex == 1 || anim.sequenceIndex == 0x1e && GameScreen.gameMode2 == 8) GameScreen.clearListener(this);
					release(true);
					return;
				}
			}
		} else if (stats[8] == 1) {
			if (boxIntersects(bounds, player.bounds)) {
				release(true);
			}
		} else if (stats[8] == 3) {
			if (player.owner != null && player.owner.type == 4 && boxIntersects(bounds, player.bounds)) {
				flags &= ~0x20;
				// Pushes this actor 80 pixels to the side of the player it is on.
				if (posX < player.posX) setPosition(player.posX - (80 << Fixed.shift), posY);
				else setPosition(player.posX + (80 << Fixed.shift), posY);
				if (!hasWFlag(16)) addWFlag(16);
			} else {
				setFlag(32);
				if (hasWFlag(16)) release(true);
			}
		}
	}

	private void updateState3() {
		// the player's box is stretched vertically while it is in state 48
		if (player.state == 48) {
			player.prevBounds[1] -= 10;
			player.prevBounds[3] += 10;
		}
		switch (state) {
		default:
			break;
		case 1001:
			if ((flags & 0x20) == 0) {
				Actor obstacle = findBySerial(stats[9], false);
				if (obstacle != null) {
					int centerX = bounds[0] + bounds[2] >> 1;
					int centerY = bounds[1] + bounds[3] >> 1;
					int targetX;
					int targetY;
					if (obstacle == defaultSprite) {
						targetX = obstacle.posX2;
						targetY = obstacle.posY2;
					} else {
						targetX = obstacle.prevBounds[0] + obstacle.prevBounds[2] >> 1;
						targetY = obstacle.prevBounds[1] + obstacle.prevBounds[3] >> 1;
						if (boxIntersects(bounds, player.prevBounds)) {
							if (anim.sequenceIndex == 0x15 || anim.sequenceIndex == 0x17 || anim.sequenceIndex == 0x19 || anim.sequenceIndex == 0x1b || anim.sequenceIndex == 0x1d) {
								playSound(anim.sequenceIndex + 1, 0);
							}
						} else if (anim.sequenceIndex == 0x16 || anim.sequenceIndex == 0x18 || anim.sequenceIndex == 0x1a || anim.sequenceIndex == 0x1c || anim.sequenceIndex == 0x1e) {
							playSound(anim.sequenceIndex - 1, 0);
						}
					}
					int distance = distance(centerX - targetX, centerY - targetY);
					// The obstacle counts as reached within 9 pixels of centre distance, or within
					// 36 pixels for a type-one obstacle.
					if (distance >= 9 && (!obstacle.isTypeOne() || distance >= 36)) {
						if (hasWFlag(1024)) {
							if (anim.sequenceIndex != 1) playSound(anim.sequenceIndex - 1, 0);
							clearWFlag(1024);
							if (obstacle.isTypeOne() && obstacle.hasWFlag(131072)) {
								obstacle.clearWFlag(131072);
								releaseCarried();
							}
						}
						break;
					}
					// The obstacle's offset from its previous position is rounded to pixels. It
					// snaps in only when it is now closer than it was before, and only while the
					// player is pushing it.
					if (distance < distance(centerX - (targetX + (obstacle.prevFixedX - obstacle.posX + (1 << Fixed.shift - 1) >> Fixed.shift)), centerY - (targetY + (obstacle.fixedBottom - obstacle.posY + (1 << Fixed.shift - 1) >> Fixed.shift))) && obstacle == player.target) {
						// Directions 0 to 3 are up, down, right and left of this actor. The player
						// is placed flush against the matching edge.
						if (player.direction == 0) {
							player.posY2 = bounds[3] + (player.prevBounds[3] - player.prevBounds[1]);
						} else if (player.direction == 1) {
							player.posY2 = bounds[1];
						} else if (player.direction == 2) {
							player.posX2 = bounds[2] + (player.bounds[2] - player.bounds[0]) / 2;
						} else player.posX2 = bounds[0] - (player.bounds[2] - player.bounds[0]) / 2;
						player.target = null;
						player.posX = player.posX2 << Fixed.shift;
						player.posY = player.posY2 << Fixed.shift;
						player.resetVelocity();
						player.clearWFlag(268435456);
						obstacle.posX2 = posX2;
						obstacle.posY2 = posY2;
						obstacle.posX = obstacle.posX2 << Fixed.shift;
						obstacle.posY = obstacle.posY2 << Fixed.shift;
						obstacle.resetVelocity();
						obstacle.state = 1005;
						GameScreen.switchScreen(35);
						// Sound index is the sequence index plus 27.
						obstacle.playSound(obstacle.anim.sequenceIndex + 32 - 5, 2);
						setFlag(32);
						GLLib.resetKeys();
					}
					if (!hasWFlag(1024)) {
						if (anim.sequenceIndex != 1) playSound(anim.sequenceIndex + 1, 0);
						addWFlag(1024);
						if (obstacle.isTypeOne()) {
							obstacle.addWFlag(131072);
						}
					}
				}
			}
			break;
		case 1000: {
			updateBounds();
			if (boxIntersects(bounds, player.prevBounds)) {
				if (!player.hasWFlag(65536) && (player.state == 0 || player.state == 19)) {
					if (player.state == 19) {
						setSpeedY(player.velY);
						state = 1004;
						return;
					}
					int localX = bounds[0] + bounds[2] >> 1;
					int localY = bounds[1] + bounds[3] >> 1;
					int distance = player.bounds[0] + player.bounds[2] >> 1;
					int touchingFace = player.prevBounds[1] + player.prevBounds[3] >> 1;
					int direction = -1;
					// A 20-pixel band around the centre on each axis decides which face the player
					// touches. Touching a corner leaves direction at -1, which lets the carried
					// actor go.
					if (distance <= localX - 20 || distance >= localX + 20) {
						if (touchingFace > localY - 20 && touchingFace < localY + 20) {
							if (distance > bounds[2]) direction = 2;
							else if (distance < bounds[0]) direction = 3;
						}
					} else if (touchingFace > bounds[3]) direction = 0;
					else if (touchingFace < bounds[1]) direction = 1;
					this.direction = direction;
					if (direction < 0 || !player.isTypeOne()) {
						releaseCarried();
						if (player.target == this) {
							player.target = null;
							player.clearWFlag(268435456);
						}
					} else {
						player.target = this;
						player.addWFlag(268435456);
						if (carriedSprite != null && !carriedSprite.hasWFlag(1)) {
							carriedSprite.direction = groupId;
							releaseCarried();
						}
						if (player.isTypeOne()) showIcon(player, 1, -17, 1);
						else showIcon(player, -1, -1, 2);
						GameScreen.setListener(this);
					}
				}
				collideWithSprite(player);
				if (player.target != null && player.target != this) {
					if ((posX2 < player.posX2 && player.velX < 0) || (posX2 > player.posX2 && player.velX > 0) || (posY2 < player.posY2 && player.velY < 0) || (posY2 > player.posY2 && player.velY > 0))
						player.addWFlag(32);
				}
			} else {
				releaseCarried();
				if (player.target == this) {
					player.target = null;
					player.clearWFlag(268435456);
				}
			}
			break;
		}
		case 1003:
			if (velX != 0 || velY != 0) {
				posX += scaleFixed(velX);
				posY += scaleFixed(velY);
				updateBounds();
			}
			if (boxIntersects(bounds, player.prevBounds) && player.state == 48) {
				Actor collidedSlider;
				updateBounds();
				if (velX == 0 && velY == 0) return;
				resolveEdgeCollisions();
				if (velX == 0 && velY == 0) {
					updateBounds();
					player.target = null;
					state = 1000;
				}
				collidedSlider = firstActor;
				while (collidedSlider != null) {
					if (collidedSlider != this && (collidedSlider.flags & 0x1000) != 0 && boxIntersects(bounds, collidedSlider.prevBounds) && ((collidedSlider.type == 25 && (collidedSlider.state == 1024 || collidedSlider.state == 1018 || collidedSlider.state == 1000 || collidedSlider.state == 1006 || collidedSlider.state == 1014)) || (collidedSlider.type == 33 && (collidedSlider.state == 1000 || collidedSlider.state == 1002))) && collidedSlider.collideWithSprite(this)) {
						player.target = null;
						state = 1000;
						break;
					}
					collidedSlider = collidedSlider.nextActor;
				}
				if (velX == 0 && velY == 0) updateBounds();
				if ((velX < 0 && player.posX2 < posX2) || (velX > 0 && player.posX2 > posX2) || (velY > 0 && player.posY2 > posY2) || (velY < 0 && player.posY2 < posY2)) player.collideWithSprite(this);
				else collideWithSprite(player);
				// Landing the centre on a type 5 tile turns the push into a slide (state 1004).
				// The player is detached from it.
				if (tileAt((bounds[0] + bounds[2] >> 1) / 40, (bounds[1] + bounds[3] >> 1) / 40) == 5) {
					setSpeedY(slideSpeed);
					state = 1004;
					player.setSpeedY(0);
					player.target = null;
					player.addWFlag(2);
					return;
				}
				resetVelocity();
				break;
			}
			if (player.target == this) {
				player.target = null;
				state = 1000;
				resetVelocity();
				releaseCarried();
			}
			return;
		case 1002:
			collideWithSprite(player);
			break;
		case 1004:
			// Sliding continues while either the centre tile or the tile 40 pixels right and 80
			// pixels up of the top-left corner is type 5.
			if (tileAt((bounds[0] + bounds[2] >> 1) / 40, (bounds[1] + bounds[3] >> 1) / 40) != 5 && tileAt((bounds[0] + 40) / 40, (bounds[1] - 80) / 40) != 5) {
				setSpeedY(0);
				state = 1000;
				player.clearWFlag(2);
			}
			break;
		case 1005:
			collideWithSprite(player);
			if (animationDone()) {
				state = 1002;
				playSound(anim.sequenceIndex + 37 - 32, 0);
			}
			break;
		}
		// Reverses the stretch applied to the player's box at the top of this method. The two
		// amounts must match.
		if (player.state == 48) {
			player.prevBounds[1] += 10;
			player.prevBounds[3] -= 10;
		}
	}

	private void updateSpriteLogic() {
		boolean isActive = true;
		// Walks the ring of actors linked through stats[8], starting from stats[13], and stops on
		// returning to the first one. isActive stays true only if every member has flag 1024, or
		// if the ring is empty.
		Actor node = findBySerial(stats[13], false);
		Actor head = node;
		while (node != null) {
			if (!node.hasWFlag(1024)) {
				isActive = false;
			}
			if ((node = findBySerial(node.stats[8], false)) == head) {
				node = null;
			}
		}
		if (state == 1000 || state == 1014) {
			if (isActive) {
				if (stats[8] != -1 && active) {
					target = findBySerial(stats[8], false);
					if (target.type == 81) {
						target.release(true);
						target = null;
					}
				}
				if (!hasWFlag(64) || !active) handleEvent(0, state, 0);
				else active = false;
			} else collideWithSprite(player);
		}
		propagateLinks();
		if (state == 1000 || state == 1014) {
			checkPendingTrigger();
			if (hasWFlag(64)) {
				if (!active && (boxIntersects(bounds, player.prevBounds) || boxIntersects(bounds, partner.prevBounds)))
					handleEvent(0, state + 2, 0);
			}
		} else if (state == 1001) {
			if (!boxIntersects(bounds, player.prevBounds) && !boxIntersects(bounds, partner.prevBounds)) {
				if (hasWFlag(64) && !active) {
					handleEvent(0, state + 2, 0);
				}
			}
		}
	}

	private void propagateLinks() {
		Actor ladder;
		if (player.state == 48) {
			if (player.velY != 0 && player.target != null && boxIntersects(prevBounds, (ladder = player.target).prevBounds)) {
				collideWithSprite(player.target);
				ladder.collideWithSprite(player);
			}
		}
	}

	public static void saveState() {
		// Byte 29 is set to -1, and the coin and HUD counts are zeroed both in memory and in bytes
		// 9 and 10 before the record is written.
		GLLib.writeByte(GameScreen.saveData, 29, (byte) -1);
		killsInBatch = 0;
		counterA = 0;
		GLLib.writeByte(GameScreen.saveData, 9, (byte) killsInBatch);
		GLLib.writeByte(GameScreen.saveData, 10, (byte) counterA);
		GLLib.saveRecord("Robin", GameScreen.saveData);
	}

	/** Restores the player and the saved actors from the save data. */
	public static void loadState() {
		// Byte 11 is the player type. Type 2 plays firstPlayer with itself as partner, type 21
		// plays altSprite with no partner, and anything else plays defaultSprite.
		if (GLLib.readByte(GameScreen.saveData, 11) == 2) {
			player = activeActor = firstPlayer;
			partner = firstPlayer;
		} else if (GLLib.readByte(GameScreen.saveData, 11) == 21) {
			player = activeActor = altSprite;
			partner = null;
		} else {
			player = activeActor = defaultSprite;
			partner = defaultSprite;
		}
		player.type = GLLib.readByte(GameScreen.saveData, 11);
		player.flags = GLLib.readInt(GameScreen.saveData, 12);
		player.altId = GLLib.readInt(GameScreen.saveData, 16);
		activeCount = GLLib.readByte(GameScreen.saveData, 20);
		killsInBatch = GLLib.readShort(GameScreen.saveData, 23);
		bonusCount = GLLib.readShort(GameScreen.saveData, 25);
		lifeCount = GLLib.readShort(GameScreen.saveData, 27);
		counterC = GLLib.readByte(GameScreen.saveData, 30);
		counterA = GLLib.readByte(GameScreen.saveData, 31);
		coinCount = GLLib.readByte(GameScreen.saveData, 32);
		if (!GameScreen.debugOverlay) kills = GLLib.readByte(GameScreen.saveData, 33);
		player.posX = GLLib.readInt(GameScreen.saveData, 34);
		player.posY = GLLib.readInt(GameScreen.saveData, 38);
		player.direction = GLLib.readByte(GameScreen.saveData, 42);
		if (GLLib.readByte(GameScreen.saveData, 11) == 2) defaultSprite.flags = GLLib.readInt(GameScreen.saveData, 43);
		else if (GLLib.readByte(GameScreen.saveData, 11) == 1) firstPlayer.flags = GLLib.readInt(GameScreen.saveData, 43);
		currentItemId = GLLib.readShort(GameScreen.saveData, 47);
		// Bytes 49 to 848 hold 400 shorts. The actor count sits at 849, and the per-actor records
		// start at 853.
		for (int i = 0; i < 400; ++i) freeSlots[i] = GLLib.readShort(GameScreen.saveData, (i << 1) + 49);
		short numSprites = GLLib.readShort(GameScreen.saveData, 849);
		int saveOffset = 853;
		Actor actCache;
		int actAttributes;
		// Each record is a serial short followed by the fields whose bits are set in lookupType.
		// Bit 2 gives position shorts in pixels, bit 4 the flags int, bit 8 the altId int and 0x10
		// the mode/state int, in that order. The reader must keep this order, or every later
		// record is misread.
		for (int i = 0; i < numSprites; ++i) {
			// A serial that matches no actor here leaves actCache null.
			actCache = findBySerial(GLLib.readShort(GameScreen.saveData, saveOffset), false);
			saveOffset += 2;
			actAttributes = lookupType(actCache.type);
			if ((actAttributes & 2) != 0) {
				actCache.posX = GLLib.readShort(GameScreen.saveData, saveOffset) << Fixed.shift;
				saveOffset += 2;
				actCache.posY = GLLib.readShort(GameScreen.saveData, saveOffset) << Fixed.shift;
				saveOffset += 2;
				actCache.posX2 = (actCache.posX + (1 << Fixed.shift - 1)) >> Fixed.shift;
				actCache.posY2 = (actCache.posY + (1 << Fixed.shift - 1)) >> Fixed.shift;
			}
			if ((actAttributes & 4) != 0) {
				actCache.flags = GLLib.readInt(GameScreen.saveData, saveOffset);
				saveOffset += 4;
			}
			if ((actAttributes & 8) != 0) {
				actCache.altId = GLLib.readInt(GameScreen.saveData, saveOffset);
				if (actCache.type == 25 && actCache.stats[11] == 11 && actCache.hasWFlag(64)) actCache.active = false;
				saveOffset += 4;
			}
			if ((actAttributes & 0x10) != 0) {
				// mode in the high bits, state in the low 16 bits
				int state = GLLib.readInt(GameScreen.saveData, saveOffset);
				// Keeps bits 16 to 19 as the mode; for example 0x20000 is mode 131072. State 1000
				// is not replayed.
				int mode = (state & 0xF0000);
				state &= 0xFFFF;
				if (1000 != state) {
					if (isResuming()) {
						if ((actAttributes & 0x20) != 0) {
							actCache.handleEvent(mode, state, 0);
						} else actCache.setModeState(mode, state);
					} else actCache.handleEvent(mode, state, 0);
				}
				saveOffset += 4;
			}
		}
		// Rounds the restored fixed-point position to pixels before the box is rebuilt.
		player.posX2 = (player.posX + (1 << Fixed.shift - 1)) >> Fixed.shift;
		player.posY2 = (player.posY + (1 << Fixed.shift - 1)) >> Fixed.shift;
		player.updateBounds();
	}

    private static int lockFront;
    private static int action;
    private static int leftTileType;
    private static int lockRight;
    private static boolean pushed;
    private static boolean checkingTiles;
    private static Actor bossSprite;
    private static Actor chaseTarget;
    static Actor cameraZone;
    private static int rectBuf[];
    static { rectBuf = new int[4]; } // scratch rect: overlapsCamera, the area test above

    private void pushOther(Actor actor)
    {
        if(actor.state == 56)
            return;
        // Vertical tolerance for pushing. It defaults to this actor's own height. Hard mode makes
        // it 40. Type 8 always uses its own height, even in hard mode. Type 4 uses 120 while the
        // other actor moves vertically. Type 15 in state 1021 uses the other actor's height.
        int i = bounds[3] - bounds[1];
        if(isHardMode())
            i = 40;
        if(type == 8)
        {
            i = bounds[3] - bounds[1];
        } else
        if(type == 4)
        {
            if(actor.velY != 0)
                i = 120;
        } else
        if(type == 15 && state == 1021)
            i = actor.bounds[3] - actor.bounds[1];
        if(boxIntersects(actor.bounds, bounds))
            if(type == 29 || Math.abs((isSpecialMoving(true) ? actor.bounds[1] : actor.posY2) - posY2) < i)
            {
                if(type == 25 && state == 1010 && actor.posY2 > posY2 && actor.velY < 0)
                {
                    actor.posY2 = i + posY2;
                    actor.posX = actor.posX2 << Config.fpShift;
                    actor.posY = actor.posY2 << Config.fpShift;
                    actor.updateBounds();
                } else
                {
                    if(actor.posX2 <= posX2 && (actor.velX > 0 || velX < 0 || type == 29))
                    {
                        int j = getTileAt(actor.posX2 / 40, (actor.bounds[3] + 1) / 40);
                        int l = getTileAt(actor.posX2 / 40 - 1, (actor.bounds[3] + 1) / 40);
                        // On tiles 13 or 14, or tile 2 with 14 to its left, the pushed actor moves
                        // down by half the overlap. On tile 6 it moves down by the full overlap.
                        if(j == 13 || j == 14 || j == 2 && l == 14)
                        {
                            actor.posY2 += Math.abs(bounds[0] - actor.bounds[2] + 1) >> 1;
                            actor.setSpeedY(1);
                        } else
                        if(j == 6)
                        {
                            actor.posY2 += Math.abs(bounds[0] - actor.bounds[2] + 1);
                            actor.setSpeedY(1);
                        }
                        // This is how far the pushed actor's left edge sits into its tile column.
                        // If the overlap is larger and the column to the left is tile 2, the left
                        // edge is snapped to the column boundary instead. For example, a left edge
                        // at 85 gives 5; with an overlap of 12 and tile 2 in column 1, the edge
                        // lands at 80.
                        int i1 = actor.bounds[0] % 40;
                        if(Math.abs(bounds[0] - actor.bounds[2] + 1) > i1)
                        {
                            if(getTileAt(actor.bounds[0] / 40 - 1, actor.bounds[3] / 40) == 2)
                                actor.posX2 = (actor.bounds[0] / 40) * 40 + (actor.posX2 - actor.bounds[0]);
                            else
                                actor.posX2 = (bounds[0] - (actor.bounds[2] - actor.posX2)) + 1;
                        } else
                        {
                            actor.posX2 = (bounds[0] - (actor.bounds[2] - actor.posX2)) + 1;
                        }
                        if((type != 9 || actor.mode != 0x20000 || actor.state < 100 || actor.state > 102) && type != 4)
                            actor.setSpeedX(0);
                    } else
                    if(actor.posX2 > posX2 && (actor.velX < 0 || velX > 0 || type == 29))
                    {
                        int k = getTileAt(actor.posX2 / 40, (actor.bounds[3] + 1) / 40);
                        int i2 = getTileAt(actor.posX2 / 40 - 1, (actor.bounds[3] + 1) / 40);
                        if(k == 12 || k == 11 || k == 2 && i2 == 11)
                        {
                            actor.posY2 += Math.abs(bounds[2] - actor.bounds[0] - 1) >> 1;
                            actor.setSpeedY(1);
                        } else
                        if(k == 5)
                        {
                            actor.posY2 += Math.abs(bounds[2] - actor.bounds[0] - 1);
                            actor.setSpeedY(1);
                        }
                        // This is the gap from the pushed actor's right edge to the next column
                        // boundary. A right edge at 115 gives 5. If the overlap exceeds it and the
                        // next column is tile 2, the edge lands at 120.
                        int j1 = 40 - actor.bounds[2] % 40;
                        if(Math.abs(bounds[2] - actor.bounds[0] - 1) > j1)
                        {
                            if(getTileAt(actor.bounds[2] / 40 + 1, actor.bounds[3] / 40) == 2)
                                actor.posX2 = (actor.bounds[2] / 40 + 1) * 40 - (actor.bounds[2] - actor.posX2);
                            else
                                actor.posX2 = (bounds[2] + (actor.posX2 - actor.bounds[0])) - 1;
                        } else
                        {
                            actor.posX2 = (bounds[2] + (actor.posX2 - actor.bounds[0])) - 1;
                        }
                        // Type 4, and type 9 pushing an actor in mode 0x20000 with state 100 to
                        // 102, leave the pushed actor's horizontal speed alone. Otherwise an actor
                        // in special state 2 without W flag 512 turns away and reverses, and any
                        // other actor stops.
                        if((type != 9 || actor.mode != 0x20000 || actor.state < 100 || actor.state > 102) && type != 4)
                            if(!actor.hasWFlag(512) && actor.isSpecialState2() && actor.isFacingLeft() && posX < actor.posX)
                            {
                                actor.setFacingLeft(false);
                                actor.setSpeedX(-actor.velX);
                            } else
                            if(!actor.hasWFlag(512) && actor.isSpecialState2() && !actor.isFacingLeft() && posX > actor.posX)
                            {
                                actor.setFacingLeft(true);
                                actor.setSpeedX(-actor.velX);
                            } else
                            if(!actor.isSpecialState2() || actor.hasWFlag(512))
                                actor.setSpeedX(0);
                    } else
                    if(isSpecialMoving(true))
                    {
                        if(actor.posY2 > posY2 && actor.velY < 0)
                        {
                            actor.posY2 = posY2 + (bounds[3] - bounds[1]) + (halfHeight(actor.bounds) << 1);
                            actor.setSpeedY(0);
                        } else
                        if(velY > 0 && actor.posY2 > posY2 && actor.velY == 0)
                            actor.receiveEvent(1, this);
                    }
                    // posX2/posY2 were edited in pixels, so the fixed-point fields and bounds must
                    // be rebuilt from them.
                    actor.posX = actor.posX2 << Config.fpShift;
                    actor.posY = actor.posY2 << Config.fpShift;
                    actor.updateBounds();
                    if(actor.mode == 0x10000 && actor.state == 43)
                        actor.handleEvent(0x20000, 45, 0);
                    if(isHardMode())
                    {
                        if(actor.posY2 <= posY2 && actor.velY > 0)
                            actor.posY2 = posY2 - i;
                        else
                        if(actor.posY2 > posY2 && actor.velY < 0)
                            actor.posY2 = i + posY2;
                        actor.posY = actor.posY2 << Config.fpShift;
                    }
                }
            }
    }

    private boolean isSpecialMoving(boolean flag)
    {
        return type == 25 && (!flag || (flags & 2) != 0) && state == 1009;
    }

    /**
     * Works on the other actor's prevBounds against this actor's area. First it pushes the actor's
     * centre half its width outside a side edge. Then it places it on the top edge or below the
     * bottom edge, keeping the offset between posY2 and its bottom. Returns true only when the
     * vertical pass ran.
     */
    private boolean collideWithSprite(Actor actor)
    {
        boolean flag = false;
        if(actor.state == 56)
            return flag;
        int i = actor.prevBounds[3] - actor.prevBounds[1];
        int j = actor.prevBounds[3] - actor.posY2;
        int ai[] = areaBounds;
        int k = ai[0];
        int l = ai[1];
        int i1 = ai[2];
        int j1 = ai[3];
        if(boxIntersects(actor.prevBounds, ai))
        {
            if(isBlockedBy(ai, actor))
                return flag;
            boolean flag1 = false;
            // The vertical margin uses velY rounded to whole pixels, passed through scaleFixed.
            if(actor.posX2 < k && actor.prevBounds[3] > l - scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) && actor.prevBounds[1] < j1 - scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) && (actor.velX > 0 || velX < 0))
            {
                actor.posX2 = k - (actor.prevBounds[2] - actor.prevBounds[0]) / 2;
                flag1 = true;
            } else
            if(actor.posX2 > i1 && actor.prevBounds[3] > l - scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) && actor.prevBounds[1] < j1 - scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) && (actor.velX < 0 || velX > 0))
            {
                actor.posX2 = (actor.prevBounds[2] - actor.prevBounds[0]) / 2 + i1;
                flag1 = true;
            }
            if(flag1)
            {
                actor.posX = actor.posX2 << Config.fpShift;
                actor.updateBounds();
            }
        }
        if(boxIntersects(actor.prevBounds, ai) && !isBlockedBy(ai, actor))
        {
            if(actor.prevBounds[3] > l && actor.prevBounds[1] < l && actor.prevBounds[3] + scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) < j1 && (actor.velY > 0 || velY < 0))
            {
                actor.posY2 = l - j;
            } else
            if(actor.prevBounds[1] < j1 + i && actor.prevBounds[3] < j1 + i && actor.prevBounds[1] + scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) > l && (actor.velY < 0 || velY > 0))
            {
                if(actor.isSpecialState2())
                    actor.posY2 = j1 - j;
                else
                    actor.posY2 = (j1 + i) - j;
            }
            actor.posY = actor.posY2 << Config.fpShift;
            flag = true;
        }
        return flag;
    }

    /**
     * Scans every actor with flag 0x1000, type 25, state 1009 or 1010 and stats[8] equal to
     * groupId. With flag set it restarts their timers from stats[15] and returns true. Otherwise
     * it returns false if any timer is still running. An empty list gives true.
     */
    boolean allowsRide(boolean flag)
    {
        for(Actor actor = head; actor != null; actor = actor.nextActor2)
            if((actor.flags & 0x1000) != 0 && actor != this && actor.type == 25 && (actor.state == 1009 || actor.state == 1010) && actor.stats[8] == groupId)
                if(flag)
                    actor.timer = actor.stats[15];
                else
                if(actor.timer > 0L)
                    return false;

        return true;
    }

    /**
     * A null actor is ignored. The shared chaseTarget is always cleared along with the actor's own
     * target.
     */
    private static void handleContact(Actor actor)
    {
        if(actor != null)
        {
            actor.handleEvent(0, 1002, 0);
            actor.playAnimation(15, actor.direction, 2);
            actor.stats[12] = -1;
            actor.target = null;
            chaseTarget = null;
            actor.timer = 8000;
        }
    }

    /**
     * Probes the columns one pixel outside each side, from the top down to 20 px above the bottom.
     * A side blocks on a tile type above 0 that is not a combat type, 1 or 8. Heavy units are also
     * blocked by tile 2. The scan stops at the first blocking row.
     */
    private void collideWithTiles(boolean flag)
    {
        checkingTiles = true;
        int i = alignToTrack();
        int j = bounds[1];
        canMoveA = false;
        canMoveB = false;
        pushed = false;
        leftTileType = 0;
        lockRight = 0;
        // j still holds the top from before this adjustment. The push-down adds 40 - j % 40 + 1
        // pixels; a top at 85 moves to 121, one pixel into the next row.
        if(flag)
            if(action > 0 && mode != 0x30000)
                posY -= i << Config.fpShift;
            else
            if(lockFront > 0 && lockFront != 1 && lockFront != 3 && lockFront != 8)
            {
                pushed = true;
                posY += 40 - (j % 40) + 1 << Config.fpShift;
            }
        updateBounds();
        int i1 = bounds[0] - 1;
        int j1 = bounds[2] + 1;
        int k1 = bounds[1];
        int l1 = bounds[3] - 20;
        // scan the tile columns just left and right of the bounds for blocking tiles
        for(int i2 = k1 / 40; i2 <= l1 / 40; i2++)
        {
            int j2 = getTileAt(i1 / 40, i2);
            if(j2 > leftTileType)
            {
                leftTileType = j2;
                if(leftTileType > 0 && !isCombatType(leftTileType) && leftTileType != 1 && leftTileType != 8)
                {
                    canMoveA = true;
                    if(isSpecialState2() && stats[12] != 4)
                        setFacingLeft(false);
                }
            }
            if(isHeavyUnit() && j2 == 2)
                canMoveA = true;
            int k2 = getTileAt(j1 / 40, i2);
            if(k2 > lockRight)
            {
                lockRight = k2;
                if(lockRight > 0 && !isCombatType(lockRight) && lockRight != 1 && lockRight != 8)
                {
                    canMoveB = true;
                    if(isSpecialState2() && stats[12] != 4)
                        setFacingLeft(true);
                }
            }
            if(isHeavyUnit() && k2 == 2)
                canMoveB = true;
            if(canMoveA || canMoveB)
                break;
        }

        // Nothing moves when both sides or neither side block. Otherwise the actor is moved out of
        // the wall, and a type 9 target is shifted by the same amount.
        if(this != partner && checkingTiles)
            if(canMoveA == canMoveB)
            {
                canMoveA = canMoveB = false;
            } else
            {
                int l2;
                if(velX > 0)
                {
                    if(canMoveB || !canMoveA)
                    {
                        int j3 = posX;
                        // Moving left by j1 % 40 puts the right edge just before the column
                        // boundary. A right edge at 125 gives j1 = 126 and l2 = 6, so the edge
                        // becomes 119.
                        l2 = j1 % 40;
                        j3 -= l2 << Config.fpShift;
                        posX = j3;
                        alignToTrack();
                        if(target != null && target.type == 9)
                            target.posX -= l2 << Config.fpShift;
                    } else
                    {
                        int i3 = posX;
                        // Adding 40 keeps the modulo non-negative when i1 is -1. For a left edge
                        // at 85, i1 = 84, l2 = 35 and the left edge becomes 120.
                        l2 = 40 - (i1 + 40) % 40 - 1;
                        i3 += l2 << Config.fpShift;
                        posX = i3;
                        alignToTrack();
                        if(target != null && target.type == 9)
                            target.posX += l2 << Config.fpShift;
                    }
                } else
                if(canMoveA)
                {
                    int k3 = posX;
                    l2 = 40 - (i1 + 40) % 40 - 1;
                    k3 += l2 << Config.fpShift;
                    posX = k3;
                    alignToTrack();
                    if(target != null && target.type == 9)
                        target.posX += l2 << Config.fpShift;
                } else
                {
                    int l3 = posX;
                    l2 = j1 % 40;
                    l3 -= l2 << Config.fpShift;
                    posX = l3;
                    alignToTrack();
                    if(target != null && target.type == 9)
                        target.posX -= l2 << Config.fpShift;
                }
            }
        // The hero code's names for the side probes and blocks above.
        tileLeft = leftTileType;
        tileRight = lockRight;
        wallLeft = canMoveA;
        wallRight = canMoveB;
        updateBounds();
        // A downward push in mode 0x20000 state 102 advances to state 103.
        if(pushed && mode == 0x20000 && state == 102)
            setModeAndState(0x20000, 103);
    }

    static void setSelected(Actor actor)
    {
        // -129 clears bit 128 on the previously selected zone, but only for stats[8] 2 or 3.
        if(cameraZone != null && (cameraZone.stats[8] == 2 || cameraZone.stats[8] == 3))
            cameraZone.flags &= -129;
        cameraZone = actor;
    }

    private void playAnimation(int i, int j, int k)
    {
        if(hasWFlag(1))
            if(state == 1000)
                i = 27;
            else
            if(state == 1002)
                i = 35;
            else
            if(state == 1001)
                i = 29;
            else
            if(state == 1007)
                i = 30;
            else
            if(state == 1008)
                i = 31;
        if(type == 7 && stats[12] == 4 && hasWFlag(512))
        {
            if(state == 1051 || state == 1053)
                i = 12;
            else
            if(state == 1052)
                i = 15;
        }
        if(hasWFlag(0x10000))
        {
            if(i == 2)
                i = 72;
            else
            if(i == 8)
                i = 75;
            else
            if(i == 41)
                i = 81;
        }
        // Directions 2, 4 and 6 set facing-left and 3, 5 and 7 clear it, both playing i. Direction
        // 1 plays i + 1 and 0 plays i + 2. Any other value plays nothing.
        if(j == 2 || j == 4 || j == 6)
        {
            playSound(i, k);
            setFlag(1);
        } else
        if(j == 3 || j == 5 || j == 7)
        {
            playSound(i, k);
            flags &= -2;
        } else
        if(j == 1)
            playSound(i + 1, k);
        else
        if(j == 0)
            playSound(i + 2, k);
    }

    public static void swapPlayers(Actor actor)
    {
        if(actor == firstPlayer)
        {
            if(player != firstPlayer)
                GameScreen.playSound(48);
            // Reads the current player's position before player is reassigned, so the new player
            // appears where the old one stood.
            firstPlayer.setPosition(player.posX, player.posY);
            player = firstPlayer;
            partner = defaultSprite;
            activeActor = firstPlayer;
        } else
        {
            if(player != defaultSprite)
                GameScreen.playSound(49);
            defaultSprite.setPosition(player.posX, player.posY);
            player = defaultSprite;
            partner = firstPlayer;
            activeActor = defaultSprite;
        }
        activeHero = leaderHero = player; // updateLogic's names for the two heroes
        partnerHero = partner;
        // Priorities must be set before sortActor, which reorders by them.
        player.priority = 100;
        sortActor(player);
        partner.priority = 101;
        sortActor(partner);
        player.resetVelocity();
        partner.resetVelocity();
        if(isHardMode())
        {
            GameScreen.hardModeActive = true;
            player.setModeAndState(0x60000, 0);
            partner.changeState(0x80000, 15);
            player.setFlag(4);
            partner.setFlag(4);
        } else
        {
            player.handleEvent(0x10000, 0, 0);
            partner.handleEvent(0x50000, 200, 0);
            player.flags &= -5;
            partner.flags &= -5;
            player.setState(101);
            partner.setState(100);
        }
        // Created once, on the first swap only.
        if(bossSprite == null)
        {
            bossSprite = createActor(5, 6, 6, player.posX2, player.bounds[1], 0, 0);
            bossSprite.setFlag(256);
            bossSprite.timer = 5000;
        }
        if(Hud.getWidgetOfCurrent(0).getAnimator() != null)
            if(player.isHeavyUnit())
                Hud.getWidgetOfCurrent(0).playAnimation(4, 1);
            else
                Hud.getWidgetOfCurrent(0).playAnimation(3, 1);
    }

    private boolean moveToward(int i, int j, int k)
    {
        boolean flag = false;
        int l = distance(posX - j, posY - k);
        // Below half the approach range the target is reached exactly. Below the full range the
        // speed is halved. Only the first case returns true.
        if(l < i / Fixed.frameRate / 2)
        {
            // close enough: set a speed that reaches the target in one frame
            int i1 = j - posX;
            int j1 = k - posY;
            // Doubles the scaled delta, divides, adds 1 and halves, which rounds to the nearest
            // speed. With a shift of 8, a delta of 10 and a frameDuration of 60: 5120 / 60 = 85,
            // plus 1 gives 86, halved gives 43 (42.67 exact). The long cast keeps the shift from
            // overflowing.
            setSpeedX((int)(((long)i1 << Config.fpShift << 1) / GameScreen.frameTicks + 1L) >> 1);
            setSpeedY((int)(((long)j1 << Config.fpShift << 1) / GameScreen.frameTicks + 1L) >> 1);
            flag = true;
        } else
        if(l < i / Fixed.frameRate)
            moveByAngle(i / 2, j - posX, k - posY);
        else
            moveByAngle(i, j - posX, k - posY);
        return flag;
    }

    private boolean checkCollision(Actor actor)
    {
        boolean flag = true;
        if(canHit(actor))
        {
            if(!isBehindTarget(actor) && state != 1065 && cooldown2 <= 0)
                setFacingLeft(!isFacingLeft());
        } else
        {
            flag = false;
        }
        return flag;
    }

    private void moveByAngle(int i, int j, int k)
    {
        int l = GLLib.angleOf(j, k);
        // The long product is rounded to nearest before the fixed-point fraction is dropped.
        setSpeedX((int)((long)((long)i * GLLib.cos(l)) + (1 << Config.fpShift - 1) >> Config.fpShift));
        setSpeedY((int)((long)((long)i * GLLib.cos(GLLib.angleQuarter - l)) + (1 << Config.fpShift - 1) >> Config.fpShift));
    }

    private boolean canHit(Actor actor)
    {
        boolean flag = false;
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        switch(type)
        {
        case 7:
        case 35:
            if(isHardMode())
            {
                if(hasInteractArea())
                    return inRect(actor.prevBounds[0] + actor.prevBounds[2] >> 1, actor.prevBounds[1] + actor.prevBounds[3] >> 1, areaBounds);
                return true;
            }
            l = -limits[2];
            j = limits[2];
            i = hasWFlag(512) ? -1200 : -120;
            // The early reject allows a vertical gap of 240, or 1320 with W flag 512.
            if(Math.abs(posY2 - actor.posY2) > 120 - i)
                return flag;
            if(hasInteractArea())
            {
                int i1 = actor.bounds[0] + actor.bounds[2] >> 1;
                int j1 = actor.posY2;
                int l1 = bounds[1] + bounds[3] >> 1;
                rectBuf[0] = areaBounds[0];
                rectBuf[2] = areaBounds[2];
                rectBuf[1] = l1 + i;
                rectBuf[3] = l1 + 120;
                return hasWFlag(1024) ? inRect(i1, j1, areaBounds) : inRect(i1, j1, rectBuf);
            }
            k = 120;
            break;
        }
        int k1 = actor.bounds[0] + actor.bounds[2] >> 1;
        int i2 = actor.posY2;
        int j2 = stats[2];
        int k2 = bounds[1] + bounds[3] >> 1;
        // mirror the horizontal range when facing left
        if(isFacingLeft())
        {
            int i3 = -j;
            j = -l;
            l = i3;
        }
        int ai[] = {
            l + j2, k2 + i, j + j2, k2 + k
        };
        flag = inRect(k1, i2, ai);
        return flag;
    }

    /**
     * Returns 4 when the bounds overlap. Only a type 7 actor behind its target can return 1, or 4
     * when within 120 horizontally and 40 vertically. Everything else gives 0.
     */
    private int getDistanceClass(Actor actor)
    {
        int i = 4;
        int j = Math.abs(actor.posX2 - posX2);
        int k = Math.abs(actor.posY2 - posY2);
        if(!boxIntersects(actor.bounds, bounds))
            if(!isBehindTarget(actor))
            {
                i = 0;
            } else
            {
                if(type == 7)
                {
                    if(hasInteractArea())
                    {
                        if(actor.posX2 >= areaBounds[0] && actor.posX2 <= areaBounds[2] && actor.posY2 >= areaBounds[1] && actor.posY2 <= areaBounds[3])
                        {
                            if(j >= 0 && j <= 120 && k <= 40)
                                return i;
                            return 1;
                        }
                    } else
                    if(k >= -120 && k <= 120)
                    {
                        if(j >= 0 && j <= 120 && (k <= 40 || isCombatType(getTileAt(player.posX2 / 40, (player.bounds[3] + 1) / 40))))
                            return i;
                        if(j <= limits[2])
                            return 1;
                    }
                }
                i = 0;
            }
        return i;
    }

    private static Actor createSprite(int i, int j, int k)
    {
        return createActor(12, 9, i, j, k, 0, 0);
    }

    public final void playSound(int i, int j)
    {
        // Bit 2 selects direction 1, otherwise -1. Bit 1 restarts a sequence that is already
        // playing. Bit 0x10 jumps to the last frame. Type 21 mirrors the sequence on companion.
        int k = (j & 2) != 0 ? 1 : -1;
        if((j & 1) != 0 && anim.sequenceIndex == i)
            anim.startSequence(-1, k);
        anim.startSequence(i, k);
        if(type == 21)
            companion.startSequence(i, k);
        if((j & 0x10) != 0)
            anim.setFrame(anim.getCurrentLength() - 1);
    }

    // The unit code's name for playSound.
    final void setAnimation(int i, int j) { playSound(i, j); }

    // The spawn code's name for playSound.
    final void setAnim(int i, int j) { playSound(i, j); }

    public final void setPosition(int i, int j)
    {
        posX = i;
        posY = j;
        // Rounds the fixed-point position to the nearest whole pixel: half a unit is added before
        // the shift, and the shift binds after the addition. With a shift of 8, 4736 (18.5 px)
        // gives 19.
        posX2 = posX + (1 << Config.fpShift - 1) >> Config.fpShift;
        posY2 = posY + (1 << Config.fpShift - 1) >> Config.fpShift;
        if(anim != null)
        {
            SoundManager animation = anim;
            // The animation is placed relative to the camera, not in world pixels.
            int k = posX2 - cameraX;
            int l = posY2 - cameraY;
            animation.positionX = k;
            animation.positionY = l;
        }
    }

    // The script code's name for setPosition.
    public final void moveTo(int i, int j) { setPosition(i, j); }

    final void clearHiddenFlag()
    {
        // -4097 clears bit 4096; bit 2048 is then set.
        flags &= -4097;
        setFlag(2048);
    }

    final void clearDeadFlag()
    {
        // -2049 clears bit 2048; bit 4096 is then set.
        flags &= -2049;
        setFlag(4096);
    }

    final boolean isFacingLeft()
    {
        return (flags & 1) != 0;
    }

    public final void resetVelocity()
    {
        setSpeedX(0);
        setSpeedY(0);
    }

    public final void setState(int i)
    {
        // This writes depth. The active list is re-sorted only when the value changes.
        if(i != depth)
        {
            depth = i;
            sortActive();
        }
    }

    final boolean hasWFlag(int i)
    {
        return (altId & i) != 0;
    }

    // The unit code's names for hasWFlag.
    final boolean hasStatus(int i) { return hasWFlag(i); }
    final boolean hasProperty(int i) { return hasWFlag(i); }

    final void setFlag(int i)
    {
        flags |= i;
    }

    // The unit code's names for setFlag.
    final void addFlags(int i) { setFlag(i); }
    final void markFlag(int i) { setFlag(i); }

    final void addWFlag(int i)
    {
        altId |= i;
    }

    // The unit and script code's names for addWFlag.
    final void setStatus(int i) { addWFlag(i); }
    final void addFlag(int i) { addWFlag(i); }
    final void setWFlag(int i) { addWFlag(i); }
    final void addState(int i) { addWFlag(i); }

    final void clearWFlag(int i)
    {
        altId &= ~i;
    }

    // The unit and script code's names for clearWFlag.
    final void clearStatus(int i) { clearWFlag(i); }
    final void removeState(int i) { clearWFlag(i); }

    final void refreshAnimation()
    {
        release(true);
    }

	static SoundManager companion;
	private static int eventY;
	private static int blinkTimer;
	private static int leftOffset;
	private static int rightOffset;
	private static int eventX;
	private static int waitTicks;
	private static boolean facingLocked;
	private static int[][] moveRects;
	// Rows 0 and 1 hold the x and y of four points.
	static {
		moveRects = new int[2][4];
	}
	private static boolean attackFlag;
	private static boolean isInit;
	private int paletteIndex;

	public final void update() {
		// An actor flagged 0x800 is skipped entirely when isInit is false.
		if (!isInit) {
			if ((flags & 0x800) != 0) {
				return;
			}
			updateCollision();
		}
		if (!facingLocked) {
			drawOverlay();
		}
		if (type == 79) {
			if (blockingUnit == null) {
				// The offsets shrink back by 5 per update when no unit is blocking. While this
				// unit blocks, they grow by 5 up to 20.
				if (leftOffset > 0) {
					leftOffset -= 5;
				}
				if (rightOffset > 0) {
					rightOffset -= 5;
				}
			}
			if (target != null) {
				if (stats[7] == 1) {
					if (blockingUnit == this && !hasWFlag(1)) {
						int fx = posX2;
						int fy = posY2;
						int theX = target.posX2;
						int theY = target.posY2;

						moveRects[0][0] = fx;
						moveRects[1][0] = fy;
						moveRects[0][1] = theX;
						moveRects[1][1] = theY;
						moveRects[0][2] = 0;
						moveRects[1][2] = 0;
						moveRects[0][3] = 0;
						moveRects[1][3] = 0;
						int maxY = Math.max(moveRects[1][0], moveRects[1][1]);

						if (leftOffset < 20) {
							leftOffset += 5;
						}
						if (rightOffset < 20) {
							rightOffset += 5;
						}

						if (firstPlayer.anim.sequenceIndex == 63) {
							// Rounds fixed point to whole pixels. The shift binds looser than the
							// plus, so this is (posX + half) >> fracBits. With fracBits 8, 384
							// (1.5) becomes (384 + 128) >> 8 = 2.
							moveRects[0][2] = firstPlayer.posX + (1 << Fixed.shift - 1) >> Fixed.shift;
							// Clamps the offset so the dropped point never goes below maxY, the
							// lower end of the beam.
							if ((firstPlayer.posY + (1 << Fixed.shift - 1) >> Fixed.shift) + leftOffset > maxY) {
								leftOffset = maxY - (firstPlayer.posY + (1 << Fixed.shift - 1) >> Fixed.shift);
							}
							moveRects[1][2] = (firstPlayer.posY + (1 << Fixed.shift - 1) >> Fixed.shift) + leftOffset;
						}
						if (defaultSprite.anim.sequenceIndex == 63) {
							moveRects[0][3] = defaultSprite.posX + (1 << Fixed.shift - 1) >> Fixed.shift;
							if ((defaultSprite.posY + (1 << Fixed.shift - 1) >> Fixed.shift) + rightOffset > maxY) {
								rightOffset = maxY - (defaultSprite.posY + (1 << Fixed.shift - 1) >> Fixed.shift);
							}
							moveRects[1][3] = (defaultSprite.posY + (1 << Fixed.shift - 1) >> Fixed.shift) + rightOffset;
						}

						// Chain the points from left to right and draw a beam between each pair.
						int[] indexes = GLLib.sortedIndices(moveRects[0], 1, 0);
						// Four points give three segments. An x of 0 marks a slot left empty by
						// the reset above, and no segment starts from it.
						for (int i = 0; i < 3; i++) {
							if (moveRects[0][indexes[i]] != 0) {
								drawBeam(moveRects[0][indexes[i]], moveRects[1][indexes[i]], moveRects[0][indexes[i + 1]], moveRects[1][indexes[i + 1]], 14993258,
										10649655, 7030815, 1708814);
							}
						}
					} else if ((flags & 0x1000) != 0) {
						drawBeam(posX2, posY2, target.posX2, target.posY2, 14993258, 10649655, 7030815, 1708814);
					}
				}

				if (target.type == 31 && (flags & 0x1000) != 0) {
					drawBeam(posX2, posY2, target.posX2, target.posY2, 16777215, 13158600, 8224125, 0);
				}
			}
		} else if (type == 82) {
			if (stats[6] > 0 && stats[9] == 1) {
				Actor s = findBySerial(stats[6], false);
				if (s != null) {
					drawBeam(posX2, posY2, s.posX2, s.posY2, 16777215, 16777215, 16777215, 16777215);
				}
			}
		} else {
			if (type == 37) {
				if ((flags & 0x1000) != 0) {
					clipRect[0] = stats[2];
					clipRect[1] = stats[3];
					clipRect[2] = clipRect[0] + stats[6];
					clipRect[3] = clipRect[1] + stats[7];

					if (overlaps(clipRect, cameraRect)) {
						intersectRect(clipRect, cameraRect);
						// Up to 10 boxes are kept, and -1 in the first corner marks a free slot.
						// When all are taken, the box is dropped. Type 37 always returns here and
						// never draws a sprite.
						for (int i = 0; i < 10; i++) {
							if (slotRects[i][0] == -1) {
								for (int corners = 0; corners < 4; corners++) {
									slotRects[i][corners] = clipRect[corners];
								}
								return;
							}
						}
						return;
					}
				}
				return;
			}
			if (type == 39) {
				if (GameScreen.gameMode2 != 0 && GameScreen.gameMode2 != 1) {
					if (stats[8] != -1 && stats[8] != 99) {
						// The tiles are hidden once the player's bottom edge reaches this line. A
						// stats[8] of -1 or 99 means always draw.
						int mask = stats[3] + stats[8] + stats[7];
						if (player.bounds[3] < mask) {
							drawTiles();
						}
					} else {
						drawTiles();
					}
				} else {
					drawTiles();
				}
			}
		}

		if (anim == null) {
			drawDebugBoxes();
		} else if ((flags & 0x1000) != 0 && (flags & 0x20) == 0) {
			preDraw();
			// The low two flag bits carry the flip state into the frame transform.
			anim.frameTransform &= ~3;
			anim.frameTransform |= flags & 3;
			anim.positionX = posX2 - cameraX;
			anim.positionY = posY2 - cameraY;
			if (type == 21) {
				companion.frameTransform = anim.frameTransform;
			}
			anim.sequence.setPalette(paletteIndex);

			switch (type) {
			case 0:
			case 42: {
				prepareFrame();
				// The palette is restored after drawing so the shared renderer is left as found.
				int oldPaletteIndex = frameRenderer.getPalette();
				short palette = stats[9];
				if (oldPaletteIndex != palette) {
					frameRenderer.setPalette(palette);
				}

				if ((stats[5] & GameScreen.bitOf(0)) != 0L) {
					int seqIndex = anim.sequenceIndex;
					int frameIndex = anim.getFrame();
					int offsetX = anim.sequence.getOffsetX(seqIndex, 0);
					int offsetY = anim.sequence.getOffsetY(seqIndex, 0);
					int transform;
					if ((flags & 1) != 0) {
						transform = 1;
					} else {
						transform = 0;
					}
					if ((flags & 2) != 0) {
						transform |= 2;
					}
					SoundManager.draw(1, anim.sequence, frameIndex, offsetX + posX2, offsetY + posY2, transform);
				} else {
					drawSelf();
				}

				frameRenderer.setPalette(oldPaletteIndex);
				break;
			}
			case 1:
				if (hasWFlag(128)) {
					if (ammo > 0) {
						// The countdown pauses while exitFlag is set or in state 8. The alternate
						// frame follows its parity, and type 2 cycles through 3 frames.
						if (!GameScreen.exitFlag && state != 8) {
							ammo--;
						}
						anim.altFrame = ammo % 2;
					} else {
						clearWFlag(128);
						anim.altFrame = 0;
					}
				} else if (hasWFlag(256) && state != 56) {
					if (ammo > 0) {
						if (!GameScreen.exitFlag) {
							ammo--;
						}
					} else {
						clearWFlag(256);
					}
				} else {
					anim.altFrame = 0;
				}
				if (anim.sequenceIndex == 63) {
					// The offset is removed again right after the draw, so it only affects this
					// frame.
					anim.positionY += rightOffset;
					drawSelf();
					anim.positionY -= rightOffset;
					break;
				}
				if (trapTriggered && state == 60) {
					int baseX = anim.positionX;
					int baseY = anim.positionY;
					int[] point = anim.sequence.getOpaquePoints(anim.getFrame(), null, 0, -1);
					if (point != null) {
						int dx = point[0];
						int dy = point[1];
						if ((anim.sequence.getFlipBits(anim.sequenceIndex, anim.frameIndex) & 1) != 0) {
							dx = -dx;
						}
						if (isFacingLeft()) {
							dx = -dx;
						}
						trapAnim.advance(GLLib.frameDelta);
						trapAnim.positionX = dx + baseX;
						trapAnim.positionY = baseY + dy;
						trapAnim.render();
					}
				}
				if (!facingLocked) {
					drawSelf();
				}
				break;
			case 2:
				if (hasWFlag(128)) {
					if (ammo > 0) {
						setHighlight(false);
						if (!GameScreen.exitFlag && state != 8) {
							ammo--;
						}
						anim.altFrame = ammo % 3;
					} else {
						clearWFlag(128);
						anim.altFrame = 0;
						if (GameScreen.isUnlocked(0) && SoundManager.getCurrentSound(0) == 8) {
							GameScreen.stopSound(0);
						}
					}
				} else if (hasWFlag(256) && state != 56) {
					if (ammo > 0) {
						if (!GameScreen.exitFlag) {
							ammo--;
						}
					} else {
						clearWFlag(256);
					}
				} else {
					anim.altFrame = 0;
				}
				if (anim.sequenceIndex == 63) {
					anim.positionY += leftOffset;
					drawSelf();
					anim.positionY -= leftOffset;
				} else if (!facingLocked) {
					drawSelf();
				}
				anim.altFrame = 0;
				setHighlight(true);
				break;
			case 3:
				if (state != 1001) {
					drawSelf();
					break;
				}
				drawSelf();
				break;
			case 4: {
				anim.frameTransform &= ~1;
				int cell = stats[8] == 1 ? 1 : 0;
				int frame = anim.sequence.getAnimFrameId(cell, 0);
				int radius = anim.sequence.frameHeight(frame) >> 1;

				// Turn the wheel by the distance travelled.
				if (velX != 0 || posX != prevFixedX || posY != fixedBottom) {
					// Turns distance into degrees as distance * 180 / (3.14 * radius), then rounds
					// off the fixed-point fraction. If scaleFixed(velX) gave 2560, fracBits were 8
					// and radius were 10, then 2560 * 18000 / 3140 = 14675, and (14675 + 128) >> 8
					// = 57 degrees. The frame height must be at least 2, or radius is 0 and the
					// division throws.
					limits[0] += scaleFixed(velX) * 18000 / (radius * 314) + (1 << Fixed.shift - 1) >> Fixed.shift;
				}

				GLLib.enableTransform(16, false);
				GLLib.transformParams[16][0] = limits[0];
				anim.render();
				GLLib.disableTransform(16, false);
				break;
			}
			case 5:
				if (hasWFlag(38)) {
					int x = player.posX2 - cameraX;
					int y = player.bounds[1] - cameraY;

					GLLib.graphics.setColor(14540253);
					GLLib.fillArc(GLLib.graphics, x, y - 60, 40, 28, 0, 360, true);
					GLLib.fillArc(GLLib.graphics, x, y - 140, 120, 84, 0, 360, true);
					if (!hasWFlag(2)) {
						if (hasWFlag(32)) {
							GameScreen.sprites[6].drawRepeat(GLLib.graphics, 76, x + 60, y - 90, 0, 0, 0);
						} else {
							GameScreen.sprites[7].drawRepeat(GLLib.graphics, 93, x + 60, y - 90, 0, 0, 0);
						}
					}
					break;
				}
				if (GameScreen.cutsceneActive && bossSprite == this) {
					break;
				}
				drawSelf();
				break;
			case 7:
				drawSelf();
				break;
			case 8:
				if (state == 1006) {
					prepareFrame();
				}
				drawSelf();
				break;
			case 10:
				break;
			case 12:
				drawSelf();
				break;
			case 15:
				if (overlapsCamera(bounds)) {
					drawSelf();
				}
				if (state == 1027) {
					int angle;
					if (limits[8] == 0) {
						angle = limits[9] + 5;
					} else {
						angle = limits[9] - 5;
					}
					GLLib.rotate(GLLib.angleUnits * angle / 360);
					int step = angle * GLLib.angleUnits / 360;
					GLLib.rotate(GLLib.angleOffset - step);
				}
				break;
			case 16:
				drawSelf();
				if (timer > 0L) {
					// elapsed is capped at 20000. 10000 gives a bar 10000 * 60 / 20000 - 1 = 29
					// pixels wide, and 20000 fills all 59.
					int elapsed = timer > 20000L ? 20000 : (int) timer;
					int x = (bounds[2] + bounds[0] >> 1) - cameraX - 30;
					int y = bounds[1] - cameraY;
					if (type == 16) {
						y -= 35;
					}
					GLLib.graphics.setColor(605560);
					GLLib.drawRect(GLLib.graphics, x - 1, y - 1, 62, 12, true);
					GLLib.graphics.setColor(16777215);
					GLLib.drawRect(GLLib.graphics, x, y, 60, 10, true);
					GLLib.graphics.setColor(10986682);
					GLLib.fillRect(GLLib.graphics, x + 1, y + 1, 59, 9, true);
					GLLib.graphics.setColor(16273920);
					int width = elapsed * 60 / 20000 - 1;
					GLLib.fillRect(GLLib.graphics, x + 1, y + 1, width, 9, true);

					GameScreen.bottomHidden = true;
				}
				break;
			case 21:
				if (hasWFlag(256)) {
					if (!GameScreen.exitFlag) {
						ammo--;
					}
					drawSelf();
					if (ammo < 0) {
						clearWFlag(256);
					}
					break;
				}
				if (ammo > 0) {
					if (!GameScreen.exitFlag) {
						ammo--;
					}
				} else {
					clearWFlag(128);
				}
				drawSelf();
				break;
			case 24:
				if (state != 1002) {
					drawSelf();
				}
				break;
			case 25:
				drawSelf();
				GLLib.setClip(GLLib.graphics, 0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight, true);
				if (hasWFlag(2)) {
					Actor s = findBySerial(stats[8], false);
					if (s != null) {
						if (s.type == 38) {
							setSelection(stats[9], (int) s.timer, s);
						} else {
							setSelection(stats[9], (int) s.timer, s);
						}
					}
				}
				break;
			case 26:
				drawSelf();
				break;
			case 27:
				if (GameScreen.isSpecialMode2()) {
					markPosition(posX2, posY2);
				}
				drawSelf();
				break;
			case 28:
				if ((state == 1001 || state == 1004) && limits[4] > 0) {
					limits[4] -= 5;
					if (limits[4] < 0) {
						limits[4] = 0;
					}
					anim.positionX = posX2 - cameraX;
					anim.positionY = posY2 - cameraY - limits[4];
				}
				drawSelf();
				break;
			case 33:
				if (GameScreen.gameMode2 == 7) {
					anim.altFrame = 1;
					drawSelf();
					anim.altFrame = 0;
					break;
				}
				drawSelf();
				break;
			case 35:
				if (GameScreen.isSpecialMode2() && stats[13] != 4 && state != 1036 && state != 1037) {
					markPosition(posX2, posY2);
				}
				drawSelf();
				break;
			case 40:
				drawSelf();
				break;
			default:
				drawSelf();
				break;
			}

			if (anim != null && !GameScreen.exitFlag) {
				// While the player's blink timer runs, the animation advances only every fourth
				// update.
				if (blinkTimer > 0 && player == this) {
					if (--blinkTimer % 4 == 0) {
						anim.advance(GLLib.frameDelta);
					}
				} else {
					anim.advance(GLLib.frameDelta);
					if (type == 21) {
						// The companion sprite follows the actor's sequence and timing.
						if (companion.sequenceIndex != anim.sequenceIndex) {
							companion.startSequence(anim.sequenceIndex, -1);
						}
						companion.advance(GLLib.frameDelta);
					}
				}
			}

			drawDebugBoxes();
		}
	}

	public final boolean isFootSoldier() {
		return type == 1 || type == 2;
	}

	public final boolean isHeavyUnit() {
		return type == 2;
	}

	final void release(boolean bRecycle) {
		// Types 39 and 37, and type 42 with negative depth, live on the listHead chain. All others
		// live on the idle and active lists.
		if (type != 39 && type != 37 && (type != 42 || depth >= 0)) {
			removeFromIdle();
			removeFromActive();
		} else {
			if (prevActive != null) {
				prevActive.nextActor2 = nextActor2;
			} else {
				listHead = nextActor2;
			}
			if (nextActor2 != null) {
				nextActor2.prevActive = prevActive;
			}
			nextActor2 = null;
			prevActive = null;
		}

		setFlag(8192);
		target = null;

		// Queued actors keep their event queue index in the last stats entry. Other recycled
		// actors push groupId onto freeSlots, and currentItemId is the stack top.
		if ((flags & 0x4000) != 0) {
			GameScreen.eventQueue[stats[stats.length - 1]] = null;
		} else if (bRecycle) {
			freeSlots[currentItemId++] = (short) groupId;
		}

		if (type == 5) {
			for (int i = 0; i < 20; i++) {
				if (activeActors[i] == this) {
					// Shifts the later entries down one slot so the order of the rest is kept.
					System.arraycopy(activeActors, i + 1, activeActors, i, 20 - (i + 1));
					activeCount2--;
					break;
				}
			}
			GameScreen.clearListener(this);
		}
	}

	// The script code's name for release.
	final void activate(boolean bRecycle) { release(bRecycle); }

	public final boolean handleEvent(int nextMode, int nextState, int flags) {
		eventX = nextMode;
		eventY = nextState;

		if (eventX != nextMode || eventY != nextState) {
			nextMode = eventX;
			nextState = eventY;
		}

		int prevMode = mode;
		int prevState = state;

		// -65536 means keep the current mode.
		if (nextMode == -65536) {
			nextMode = mode;
		}

		boolean handled;
		// This combined mode-and-state value releases the actor and counts as handled.
		if (nextMode + nextState == 43778048) {
			release(true);
			handled = true;
		} else {
			int index;
			// Entries in the state table are 7 ints long.
			if (animData != null) {
				int newState = nextState & 0xfff;
				int length = animData.length;
				index = -1;
				int wantedMode = nextMode == -65536 ? mode : nextMode;
				for (int i = 0; i < length; i += 7) {
					if ((animData[i] & ~0xffff) == wantedMode) {
						if (nextState == 65535) {
							index = i;
						} else if ((animData[i] & 0xfff) == newState) {
							index = i;
						}
					}
					if (index >= 0) {
						break;
					}
				}
			} else {
				index = -1;
			}

			if (index < 0) {
				// With no table entry, mode and state still change, unless the 0x8000000 argument
				// bit is set. No animation plays and false is returned.
				if ((0x8000000 & flags) == 0) {
					lastAction = mode + state;
					mode = nextMode;
					state = nextState;
					transitionAction = -1;
					animIndex = -1;
				}
				handled = false;
			} else if (nextMode == 43646976 && !applyFlags(animData[index + 2])) {
				handled = true;
			} else {
				// Bit 0x40000 is held while the leave hooks run, so a handleEvent nested inside
				// them skips its own leave hooks.
				if ((this.flags & 0x40000) == 0) {
					setFlag(262144);
					if (animIndex >= 0) {
						enterState(nextMode, nextState);
					}
					this.flags &= ~0x40000;
				}
				if ((this.flags & 0x40000) == 0) {
					setFlag(262144);
					leaveState(nextMode, nextState);
					this.flags &= ~0x40000;
				}

				lastAction = mode + state;
				mode = nextMode;
				state = nextState;
				transitionAction = animData[index + 1];
				animIndex = index;
				actionCode = animData[animIndex + 3];
				// Sets the scripted bit in the shared table itself, so every later use of this
				// entry also takes GLLib.scriptedActionCode.
				if (actionCode == -10008) {
					animData[index + 6] |= 0x800;
				}
				if ((animData[index + 6] & 0x800) != 0) {
					actionCode = GLLib.scriptedActionCode;
				}
				playFrame(flags, true);

				int animFlags = animData[animIndex + 6];
				// Animation flag 0x40000 keeps the hit and age counters across the change. Without
				// it they reset.
				if ((0x40000 & animFlags) == 0) {
					hitCounter = 0;
					ageCounter = 0;
				}

				int oldVelX = velX;
				int oldVelY = velY;

				// -86065491 in the table means keep the current speed. The 0x20000000 and
				// 0x10000000 argument bits also keep X and Y. X is mirrored for a left-facing
				// actor before any facing flip below.
				if (animData[index + 4] != -86065491 && (0x20000000 & flags) == 0) {
					setSpeedX(animData[index + 4]);
					if (isFacingLeft()) {
						setSpeedX(-velX);
					}
					if ((0x8000 & animFlags) != 0) {
						setSpeedX(oldVelX + velX);
					}
				}

				if (animData[index + 5] != -86065491 && (0x10000000 & flags) == 0) {
					setSpeedY(animData[index + 5]);
					if ((0x10000 & animFlags) != 0) {
						velY += oldVelY;
					}
				}

				if (mode == 43646976 && actionCode == 0) {
					destroy(-1, 0);
					handled = true;
				} else {
					if ((animFlags & 0x100) != 0) {
						// The action code packs a random range, with the low bound in the high 16
						// bits and the high bound in the low 16.
						actionCode = GLLib.random(actionCode >> 16, actionCode & 0xffff);
					}
					if ((0x40000000 & flags) != 0) {
						setFacingLeft(!isFacingLeft());
					}

					switch (type) {
					case 2:
						if (mode == 131072 && state == 102) {
							if (prevMode == 131072 && prevState == 109) {
								setSpeedY(Config.baseSpeedY);
								setSpeedX(0);
							}
							if (hasWFlag(8)) {
								attackFlag = true;
								setSpeedY(-Config.bounceImpulseY * (16 << Fixed.shift));
								setSpeedX(Config.bounceImpulseX);
							}
							waitTicks = 0;
							break;
						}
						if (mode == 131072 && state == 105 && owner != null && owner.type == 15 && owner.state == 1029) {
							// Moves the unit along with its owner's velocity after switching mode.
							handleEvent(65536, 0, 0);
							posX += scaleFixed(owner.velX);
							posY += scaleFixed(owner.velY);
							break;
						}
						if (state == 2) {
							if (!player.hasWFlag(2)) {
								int soundId;
								if (GLLib.random(0, 100) < 50) {
									soundId = 29;
								} else {
									soundId = 32;
								}
								GameScreen.playSound(soundId == 29 ? 39 : 25);
								playSound(soundId, 2);
							}
							break;
						}
						// lastAction holds the previous mode plus state, so this tests for
						// previous mode 196608 and state 5.
						if (mode == 131072 && state == 104 && (lastAction & 0xf0000) == 196608 && (lastAction & 0xffff) == 5
								&& blockingUnit != null && blockingUnit.stats[7] == 0) {
							if (player.hasWFlag(2)) {
								setPosition(posX, blockingUnit.posY + (bounds[3] - bounds[1] << Fixed.shift));
								setDeadState();
								break;
							}
							handleEvent(196608, 0, 0);
							break;
						}
						if (mode == 196608 && state == 5 && blockingUnit != null && blockingUnit.stats[7] == 0) {
							playSound(66, 2);
						}
						break;
					case 9:
						if (state == 1007) {
							playSound(stats[7] + 1, 2);
						}
						break;
					case 25:
						if (state == 1051) {
							playSound(stats[7] + 1, 0);
							setSpeedX(stats[8] << Fixed.shift);
							setSpeedY(stats[9] << Fixed.shift);
							break;
						}
						if (state == 1053) {
							playSound(stats[7] + 3, 2);
						}
						break;
					default:
						break;
					}

					if (actionCode == -10007) {
						destroy(-1, 0);
					}
					handled = true;
				}
			}
		}
		return handled;
	}

	// The script code's name for handleEvent.
	public final boolean setAction(int nextMode, int nextState, int flags) { return handleEvent(nextMode, nextState, flags); }

    private static int followRetries;
    private static int actionTimer;
    private static int tileAbove;
    private static int tileCenter;
    private static int tileLeft;
    private static int tileRight;
    private static int sideTileLeft;
    private static int sideTileRight;
    private static boolean wallLeft;
    private static boolean wallRight;
    public static Actor heroB;
    static Actor activeHero;
    static Actor partnerHero;
    private static Actor supportUnit;
    private static Actor swapEffect;
    public static Actor heroA;
    private static boolean upPressed;
    private static boolean downPressed;
    private static boolean guarded;
    private static boolean holdDown;
    private static boolean jumpHeld;
    private static boolean swapKey;
    private static boolean holdUp;
    private static boolean guardHeld;
    private static boolean climbUpHeld;
    private static boolean climbDownHeld;
    private static boolean airLeftHeld;
    private static boolean airRightHeld;
    private static boolean turnLeftKey;
    private static boolean turnRightAltKey;
    private static boolean turnLeftAltKey;
    private static boolean grabActive;
    private static Actor thrownItem;
    static Actor stageUnit;
    private static Actor leaderHero;
    private static boolean turnRightKey;
    private static boolean actionPressed;
    private static boolean actionHeld;
    private static int heroDistance;
    public static long stateStartTime;
    private static int historyHead;
    private static int historyIndex;
    private static Actor aimTarget;
    private static Actor pendingGrab;
    private static boolean effectsOff;
    public Actor heldObject;
    int[] args;
    private long holdTime;
    private int charge;
    private int[] collisionBox;
    private int[] actionBox;

    // 每帧更新单位的状态与动作
    private void updateLogic() {
        boolean flag = true;
        heldObject = target; // updateLogic's name for the object the hero touches or holds
        // Under toggle 0 the unit ignores physics and moves 40 pixels per frame. Only the first
        // pressed key pair counts, checked in the order left, right, up, down.
        if (GameScreen.isToggleOn(0)) {
            setVelocity(0, 0);
            if (!GLLib.isKeyDown(3) && !GLLib.isKeyDown(10)) {
                if (!GLLib.isKeyDown(4) && !GLLib.isKeyDown(12)) {
                    if (!GLLib.isKeyDown(1) && !GLLib.isKeyDown(8)) {
                        if (GLLib.isKeyDown(2) || GLLib.isKeyDown(14)) {
                            posY += 40 << Fixed.shift;
                        }
                    } else {
                        posY -= 40 << Fixed.shift;
                    }
                } else {
                    posX += 40 << Fixed.fracBits;
                }
            } else {
                posX -= 40 << Fixed.fracBits;
            }
            cameraZone.setFlag(16777216); // the camera zone, which this code named stageUnit: the camera jumps to the hero
        } else {
            // In gameMode 3 the active hero is steered toward heldObject and the rest of the
            // update is skipped. Outside hard mode this happens only in state 65536.
            if (GameScreen.gameMode == 3 && activeHero == this) {
                if (!isHardMode()) {
                    if (mode == 65536 && heldObject != null) {
                        // flag is always true, so the unit faces left exactly when the object lies
                        // to its left.
                        setFacingLeft(heldObject.posX >= posX ? false : flag);
                        setAnimation(8, 0);
                        moveToward(ScreenLayout.barHeight, heldObject.posX, heldObject.posY);
                        recordFrame();
                        return;
                    }
                } else if (heldObject != null && heldObject.type == 82) {
                    moveToward(ScreenLayout.barHeight, heldObject.posX, heldObject.posY);
                    this.direction = directionTo(heldObject.posX - posX, heldObject.posY - posY);
                    playAnimation(8, this.direction, 0);
                    return;
                }
            }
            if (isHardMode()) {
                // heroDistance is a 2-D distance in hard mode but only the X gap otherwise. Every
                // later check against fixedWidth120 or hundredOffset therefore ignores height
                // outside hard mode.
                heroDistance = distance(heroB.posX - heroA.posX, heroB.posY - heroA.posY);
            } else {
                heroDistance = Math.abs(heroB.posX - heroA.posX);
            }
            // Flag 16384 keeps the stage flag set on maps wider than 20 tiles. It is cleared,
            // along with flag 2 on both heroes, once actionCount reaches 0.
            if (hasWFlag(16384)) {
                if (GameScreen.tilesWide > 20) {
                    cameraZone.setFlag(16777216);
                }
                if (GameScreen.actionCount == 0) {
                    clearWFlag(16384);
                    clearWFlag(2);
                    partnerHero.clearWFlag(2);
                }
            }
            // The label lets a case leave the whole switch with "break block" and skip the shared
            // tail at 544. Only cases 39 and 40 use a plain break and so reach that tail.
            block: {
                if (mode == 393216) {
                    if (activeHero == this && state != 6) {
                        resolveTileCollisions();
                    }
                    switch (state) {
                        case 0:
                            if (isIdle()) {
                                // stateStartTime is a shared timestamp read by checkTimers in
                                // subStates 21 and 56. It must be set before entering them.
                                stateStartTime = System.currentTimeMillis();
                                resetVelocity();
                                changeState(393216, 56);
                                setAnimation(99, 2);
                                // The partner copies the idle switch only when neither flag 0x10
                                // nor 0x800 is set. It takes this unit's posY so both rest on the
                                // same line.
                                if ((partnerHero.flags & 0x10) == 0 && (partnerHero.flags & 0x800) == 0) {
                                    partnerHero.resetVelocity();
                                    partnerHero.posY = posY;
                                    partnerHero.changeState(393216, 56);
                                    partnerHero.setAnimation(99, 2);
                                }
                                return;
                            }
                            if (isFree() && !tryAutoAttack()) {
                                updateTimers();
                                // Tile 5 with downward speed moves the unit to subState 19, which
                                // ends at 299 once the centre tile is no longer 5.
                                if (tileCenter == 5 && velY > 0) {
                                    handleEvent(393216, 19, 0);
                                    return;
                                }
                                if (updateMovement()) { // the top-down mover (keys, 8 ways): false while it stops
                                    if (hasWFlag(65536)) {
                                        if (actionPressed && state != 40) {
                                            clearWFlag(65536);
                                            resetVelocity();
                                            changeState(393216, 40);
                                            playAnimation(78, this.direction, 2);
                                        }
                                    } else {
                                        if (actionPressed && state != 2 && (!actionPressed || !hasWFlag(268435456) || heldObject == null)) {
                                            if (!hasWFlag(32768) && hasWFlag(1048576)) {
                                                changeState(393216, 3);
                                                playAnimation(35, this.direction, 2);
                                                resetVelocity();
                                            } else {
                                                if (aimTarget != null) {
                                                    this.direction = directionTo(aimTarget.posX - posX, aimTarget.posY - posY);
                                                }
                                                resetVelocity();
                                                if (activeHero.isTypeOne()) {
                                                    GameScreen.playSound(34);
                                                } else {
                                                    GameScreen.playSound(25);
                                                }
                                                changeState(393216, 2);
                                                playAnimation(GLLib.randomInt(0, 100) < 50 ? 29 : 32, this.direction, 2);
                                            }
                                        }
                                        if (actionPressed && hasWFlag(134217728) && heldObject != null) {
                                            setAnimation(50, -10000);
                                            changeState(393216, 47);
                                            partnerHero.setAnimation(50, -10000);
                                            partnerHero.changeState(393216, 47);
                                            Actor unit = partnerHero;
                                            int spawnX;
                                            // The partner is placed fixedForty from this unit, on
                                            // the same side as the held object.
                                            if (posX > heldObject.posX) {
                                                Actor unit2 = partnerHero;
                                                spawnX = posX - ScreenLayout.fixedForty;
                                                unit2.posX = spawnX;
                                            } else {
                                                spawnX = posX + ScreenLayout.fixedForty;
                                            }
                                            unit.setPosition(spawnX, posY);
                                            partnerHero.resetVelocity();
                                            // holdTime starts at 4000 here. Each frame in subState
                                            // 47 with action held adds 2000 (see 357).
                                            heldObject.holdTime = 4000L;
                                        }
                                        if (actionPressed && hasWFlag(268435456) && heldObject != null) {
                                            heldObject.releaseCarried();
                                            this.direction = heldObject.direction;
                                            if (heldObject != null && heldObject.type == 14) {
                                                playAnimation(120, this.direction, 0);
                                            } else {
                                                playAnimation(48, this.direction, 0);
                                            }
                                            changeState(393216, 48);
                                            partnerHero.direction = this.direction;
                                            if (heldObject != null && heldObject.type == 14) {
                                                partnerHero.playAnimation(120, this.direction, 0);
                                            } else {
                                                partnerHero.playAnimation(48, this.direction, 0);
                                            }
                                            partnerHero.changeState(524288, 49);
                                            if (this.direction != 0 && this.direction != 1) {
                                                // For vertical directions (0 and 1) the partner
                                                // stands fixedTen below the active hero.
                                                partnerHero.setPosition(activeHero.posX, activeHero.posY + ScreenLayout.fixedTen);
                                            } else {
                                                // The edge sums compare the horizontal midpoints of
                                                // this unit and the object without halving. The
                                                // partner is put defaultFontSize to the left when
                                                // this unit is right of the object, and to the right
                                                // otherwise.
                                                partnerHero.setPosition(bounds[0] + bounds[2] > heldObject.bounds[0] + heldObject.bounds[2] ? activeHero.posX - ScreenLayout.defaultFontSize : activeHero.posX + ScreenLayout.defaultFontSize, activeHero.posY);
                                            }
                                            partnerHero.resetVelocity();
                                            heldObject.state = 1003;
                                        }
                                        // In hard mode, flag 64 starts subState 55, which on
                                        // finish drops the hero 120 pixels into fall 104 with flag
                                        // 512 set.
                                        if ((isLinked() || actionPressed) && hasWFlag(64) && isHardMode()) {
                                            resetVelocity();
                                            setAnimation(11, 2);
                                            changeState(393216, 55);
                                            partnerHero.setAnimation(11, 2);
                                            partnerHero.handleEvent(524288, 17, 0);
                                        }
                                        // A swap is possible only while no swap effect exists. The
                                        // effect is spawned with tick counter 5000, so this also
                                        // acts as the swap cooldown.
                                        if (swapEffect == null && isTypeOne() && tileCenter == 4) {
                                            if (!hasWFlag(131072) && !hasWFlag(536870912)) {
                                                releaseCarried();
                                                GameScreen.clearListener(this);
                                            } else {
                                                if (hasWFlag(131072) && heroA.bounds[1] - cameraY >= ScreenLayout.screenHeight / 4) {
                                                    showIcon(heroA, 28, 0, 1);
                                                } else {
                                                    showIcon(heroA, 28, 0, 1);
                                                }
                                                GameScreen.setListener(this);
                                            }
                                            // A swap needs gameMode2 above 2 and flag 131072 or
                                            // 536870912. activeHero, partnerHero and leaderHero
                                            // must change together, because many branches read all
                                            // three.
                                            if (swapKey && GameScreen.gameMode2 > 2 && (hasWFlag(131072) || hasWFlag(536870912))) {
                                                releaseCarried();
                                                heroA.handleEvent(524288, 50, 0);
                                                heroB.changeState(393216, 0);
                                                heroB.playAnimation(2, this.direction, 0);
                                                activeHero = heroB;
                                                partnerHero = heroA;
                                                leaderHero = heroB;
                                                if (hasWFlag(131072) && GameScreen.gameMode2 == 7) {
                                                    GameScreen.playSound(35);
                                                }
                                                // Flag 16 moves with control: it is taken from the
                                                // hero giving up control and given to the one taking
                                                // it.
                                                if (partnerHero.hasWFlag(16)) {
                                                    partnerHero.clearWFlag(16);
                                                    activeHero.addWFlag(16);
                                                }
                                                swapEffect = spawnUnit(5, 6, 6, activeHero.posX2, activeHero.bounds[1], 0, 0);
                                                swapEffect.setTickCounter(5000);
                                                // The widget is updated only when widget 0 has an
                                                // animator. A heavy unit shows value 4 with sound
                                                // 48; any other shows value 3 with sound 49.
                                                if (Hud.getWidgetOfCurrent(0).getAnimator() != null) {
                                                    if (activeHero.isHeavyUnit()) {
                                                        Hud.getWidgetOfCurrent(0).playAnimation(4, 1);
                                                        GameScreen.playSound(48);
                                                    } else {
                                                        Hud.getWidgetOfCurrent(0).playAnimation(3, 1);
                                                        GameScreen.playSound(49);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break block;
                            }
                            return;
                        case 2:
                        case 3:
                            if (animationDone()) {
                                changeState(393216, 0);
                            }
                            break block;
                        case 5:
                            if (!isAnimInRange(41)) {
                                playAnimation(41, this.direction, 2);
                            }
                            if (animationDone()) {
                                changeState(393216, 0);
                            }
                            break block;
                        case 8:
                            if (animationDone()) {
                                changeState(393216, 0);
                            }
                            break block;
                        case 19:
                            if (tileCenter != 5) {
                                changeState(393216, 0);
                                playAnimation(2, this.direction, 0);
                            }
                            break block;
                        case 21:
                            checkTimers();
                            break block;
                        case 29:
                            if (!isAnimInRange(81)) {
                                playAnimation(81, this.direction, 2);
                            }
                            if (animationEnded()) {
                                changeState(393216, 0);
                            }
                            break block;
                        case 39:
                            break;
                        case 40:
                            // Spawns the item only once per throw: thrownItem must still be empty.
                            // It also requires an action box with non-zero width (left differs
                            // from right).
                            if (actionBox[0] != actionBox[2] && thrownItem == null) {
                                (thrownItem = spawnUnit(28, 4, !hasWFlag(262144) ? 109 : 110, actionBox[0], bounds[3], 0, 0)).resetVelocity();
                                thrownItem.changeState(0, !hasWFlag(262144) ? 1001 : 1004);
                                thrownItem.args[3] = bounds[3];
                                // Directions 2, 4 and 6 map to item direction 2 with flag 1 set.
                                // Directions 3, 5 and 7 map to 3 with flag 1 cleared. For 0 and 1
                                // the item keeps the direction and starts at the top of the action
                                // box.
                                if (this.direction != 2 && this.direction != 4 && this.direction != 6) {
                                    if (this.direction != 3 && this.direction != 5 && this.direction != 7) {
                                        if (this.direction == 1) {
                                            thrownItem.direction = 1;
                                            thrownItem.posY2 = actionBox[1];
                                            thrownItem.args[2] = bounds[0];
                                        } else if (this.direction == 0) {
                                            thrownItem.direction = 0;
                                            thrownItem.posY2 = actionBox[1];
                                            thrownItem.args[2] = bounds[0];
                                        }
                                    } else {
                                        thrownItem.direction = 3;
                                        thrownItem.flags &= ~1;
                                        thrownItem.args[4] = bounds[3] - actionBox[1];
                                    }
                                } else {
                                    thrownItem.direction = 2;
                                    thrownItem.setFlag(1);
                                    thrownItem.args[4] = bounds[3] - actionBox[1];
                                }
                                // Rebuilds the fixed-point position from the pixel fields, because
                                // pixelY may have just been overwritten above.
                                thrownItem.posX = thrownItem.posX2 << Fixed.shift;
                                thrownItem.posY = thrownItem.posY2 << Fixed.shift;
                                thrownItem.setAnimation(!hasWFlag(262144) ? 109 : 110, 0);
                                thrownItem.setFlag(4);
                                thrownItem.setState(101);
                                // Hands data[8] over to the item and marks the hero's slot with
                                // -1, so the value is held by only one unit at a time.
                                thrownItem.stats[8] = activeHero.stats[8];
                                activeHero.stats[8] = -1;
                                thrownItem.updateBounds();
                                // Flag 262144 picks animation 110 over 109 for this throw only.
                                // Clearing it here makes the next throw default to 109.
                                clearWFlag(262144);
                                GameScreen.playSound(37);
                            }
                            break;
                        case 47:
                            if (isTypeOne() && actionPressed) {
                                heldObject.holdTime += 2000L;
                            }
                            break block;
                        case 48:
                            if (!isHardMode()) {
                                if (!actionPressed && heldObject != null) {
                                    if (!hasWFlag(32)) {
                                        int dir = this.direction;
                                        // Outside hard mode only horizontal pushing exists. The
                                        // speed is half a tile per frame in the held direction and
                                        // is copied to the held object at 389.
                                        if (dir != 3 && dir != 2 || !holdLeft && !holdRight) {
                                            playAnimation(96, this.direction, 0);
                                            setSpeedX(0);
                                            setSpeedY(0);
                                        } else {
                                            if (holdLeft && (dir == 2 || dir == 3)) {
                                                setSpeedX(-ScreenLayout.tileSize / 2);
                                                setSpeedY(0);
                                            } else if (holdRight && (dir == 2 || dir == 3)) {
                                                setSpeedX(ScreenLayout.tileSize / 2);
                                                setSpeedY(0);
                                            }
                                            int nextAnim;
                                            if (dir == 2 && velX > 0 || dir == 3 && velX < 0) {
                                                nextAnim = 18;
                                                GameScreen.playSound(46);
                                            } else {
                                                nextAnim = 48;
                                                GameScreen.playSound(46);
                                            }
                                            // The sequence is restarted only on a change, for the
                                            // same reason as at 447.
                                            if (animFor(nextAnim, dir) != anim.sequenceIndex) {
                                                playAnimation(nextAnim, dir, 0);
                                            }
                                        }
                                        heldObject.setSpeedX(velX);
                                        heldObject.setSpeedY(velY);
                                    }
                                    clearWFlag(32);
                                    break block;
                                }
                                // Releasing action ends the push. This unit returns to state 65536
                                // and the partner goes to 327680/200; the object gets event 1011
                                // before the reference is dropped.
                                playAnimation(2, this.direction, 0);
                                changeState(65536, 0);
                                partnerHero.changeState(327680, 200);
                                if (heldObject != null) {
                                    heldObject.handleEvent(0, 1011, 0);
                                }
                                heldObject = target = null;
                                return;
                            }
                            if (!actionPressed && heldObject != null) {
                                if (tileCenter == 5 && velY > 0) {
                                    this.direction = 1;
                                    handleEvent(393216, 19, 0);
                                    return;
                                }
                                int dir = this.direction;
                                // The unit stays put unless a horizontal direction has left or
                                // right held, or a vertical direction has guarded or holdDown
                                // held.
                                if ((dir != 3 && dir != 2 || !holdLeft && !holdRight) && (dir != 0 && dir != 1 || !guarded && !holdDown)) {
                                    playAnimation(96, this.direction, 0);
                                    setVelocity(0, 0);
                                } else {
                                    // The left push applies only while left is held, the direction
                                    // is horizontal, and the object's own held unit, if any, lies
                                    // right of this unit. The next three tests do the same for
                                    // right, up and down.
                                    if (heldObject.heldObject != null && (heldObject.heldObject == null || heldObject.heldObject.posX <= posX) || !holdLeft || dir != 2 && dir != 3) {
                                        if (heldObject.heldObject != null && (heldObject.heldObject == null || heldObject.heldObject.posX >= posX) || !holdRight
                                                || dir != 2 && dir != 3) {
                                            if (heldObject.heldObject != null && (heldObject.heldObject == null || heldObject.heldObject.posY <= posY) || !guarded
                                                    || dir != 0 && dir != 1) {
                                                if (heldObject.heldObject != null && (heldObject.heldObject == null || heldObject.heldObject.posY >= posY) || !holdDown
                                                        || dir != 0 && dir != 1) {
                                                    setVelocity(0, 0);
                                                } else {
                                                    setSpeedX(0);
                                                    setSpeedY(ScreenLayout.tileSize / 2);
                                                }
                                            } else {
                                                setSpeedX(0);
                                                setSpeedY(-ScreenLayout.tileSize / 2);
                                            }
                                        } else {
                                            setSpeedX(ScreenLayout.tileSize / 2);
                                            setSpeedY(0);
                                        }
                                    } else {
                                        setSpeedX(-ScreenLayout.tileSize / 2);
                                        setSpeedY(0);
                                    }
                                    int nextAnim;
                                    // Animation 18 is used when the motion matches the direction's
                                    // sign; otherwise 48 is used. Sound 46 plays in both cases.
                                    if (dir == 2 && velX > 0 || dir == 3 && velX < 0 || dir == 0 && velY > 0 || dir == 1 && velY < 0) {
                                        nextAnim = 18;
                                        GameScreen.playSound(46);
                                    } else {
                                        nextAnim = 48;
                                        GameScreen.playSound(46);
                                    }
                                    // The animation is restarted only when the sequence changes,
                                    // so holding the key does not restart it every frame.
                                    if (animFor(nextAnim, dir) != anim.sequenceIndex) {
                                        playAnimation(nextAnim, dir, 0);
                                    }
                                }
                                heldObject.setVelocity(velX, velY);
                            } else {
                                // In hard mode the push ends with both heroes standing. The
                                // partner follows in 524288/15 and the object is set to subState
                                // 1000.
                                playAnimation(2, this.direction, 0);
                                changeState(393216, 0);
                                partnerHero.playAnimation(2, this.direction, 0);
                                partnerHero.changeState(524288, 15);
                                if (heldObject != null) {
                                    heldObject.state = 1000;
                                }
                                heldObject = target = null;
                            }
                            clearWFlag(32);
                            break block;
                        case 51:
                            if (isAnimDone()) {
                                changeState(393216, 52);
                                playAnimation(103, this.direction, 0);
                                partnerHero.changeState(524288, 54);
                                partnerHero.setAnimation(121, 0);
                            }
                            break block;
                        case 52:
                            if (!actionHeld) {
                                GameScreen.playSound(32);
                                changeState(393216, 53);
                                playAnimation(106, this.direction, 0);
                                partnerHero.setAnimation(122, 0);
                                setDelay(20, true, this.direction);
                                if (!effectsOff) {
                                    if (this.direction != 2 && this.direction != 4 && this.direction != 6) {
                                        if (this.direction != 3 && this.direction != 5 && this.direction != 7) {
                                            if (this.direction == 1) {
                                                spawnUnit(12, 21, 5, (bounds[0] + bounds[2]) >> 1, (bounds[1] + bounds[3]) >> 1, 0, 0).setState(102);
                                            } else if (this.direction == 0) {
                                                spawnUnit(12, 21, 6, (bounds[0] + bounds[2]) >> 1, bounds[1], 0, 0).setState(99);
                                            }
                                        } else {
                                            spawnUnit(12, 21, 4, bounds[2], (bounds[1] + bounds[3]) >> 1, 0, 0).setState(102);
                                        }
                                    } else {
                                        spawnUnit(12, 21, 4, bounds[0], (bounds[1] + bounds[3]) >> 1, 1, 0).setState(102);
                                    }
                                }
                                break block;
                            }
                            if (owner != null && owner.type == 17) {
                                resetVelocity();
                            }
                            break block;
                        case 53:
                            if (actionTimer <= 0) {
                                if (owner != null && owner.type == 17) {
                                    changeState(393216, 0);
                                    partnerHero.changeState(524288, 17);
                                } else {
                                    changeState(393216, 0);
                                    partnerHero.setAnimation(2, 0);
                                    partnerHero.changeState(524288, 15);
                                }
                            }
                            if (owner != null && owner.type == 17) {
                                resetVelocity();
                            }
                            break block;
                        case 55:
                            if (isAnimDone()) {
                                GameScreen.setProgress(0);
                                // Drops the unit by 120 pixels before the fall so it starts below
                                // the current spot. Flag 512 then triggers the heroB swap on
                                // landing (1062).
                                posY += 120 << Fixed.shift;
                                handleEvent(131072, 104, 0);
                                addWFlag(512);
                                partnerHero.setPosition(activeHero.posX, activeHero.posY);
                                partnerHero.handleEvent(131072, 104, 0);
                            }
                            break block;
                        case 56:
                            checkTimers();
                            break block;
                        case 58:
                            if (isAnimFinished()) {
                                activeHero.changeState(393216, 59);
                                if (partnerHero.state != 50) {
                                    setAnimation(123, 2);
                                }
                            }
                            break block;
                        case 59:
                            if (isAnimFinished()) {
                                activeHero.changeState(393216, 0);
                            }
                            break block;
                        default:
                            break block;
                    }
                    // Reached only from subStates 39 and 40. The unit stays still until its
                    // animation ends, then returns to subState 0 and drops heldObject.
                    resetVelocity();
                    if (isAnimFinished()) {
                        activeHero.changeState(393216, 0);
                        heldObject = target = null;
                    }
                } else if (mode == 524288) {
                    switch (state) {
                        case 14:
                            if (isHeavyUnit()) {
                                updateInert();
                            }
                            if (stepAlongPath()) {
                                // Arriving at the path's end drops the unit by its own height into
                                // fall 104 unless the active hero has flag 4. In that case it
                                // follows in subState 15.
                                resetVelocity();
                                if ((activeHero.flags & 4) == 0) {
                                    posY += bounds[3] - bounds[1] << Fixed.shift;
                                    handleEvent(131072, 104, 0);
                                    break;
                                }
                                changeState(524288, 15);
                            }
                            break;
                        case 15:
                            updateTimers();
                            // If the hero has flag 4 and is beyond fixedWidth120, the path is
                            // rebuilt toward it. Retries stop once followRetries drops below zero.
                            if ((activeHero.flags & 4) != 0 && heroDistance > ScreenLayout.fixedWidth120) {
                                computePath(this, activeHero.posX2, activeHero.posY2, activeHero);
                                if (followRetries >= 0) {
                                    followRetries--;
                                    stepAlongPath();
                                    changeState(524288, 14);
                                }
                                break;
                            }
                            if (!advanceStep()) {
                                playAnimation(2, this.direction, 0);
                            }
                            break;
                        case 16:
                            // The animation mirrors the active hero's. The frame falls back to 0
                            // when the hero's frame index is past this sequence's length, because
                            // the two lengths can differ.
                            anim.startSequence(activeHero.anim.sequenceIndex, 1);
                            if (activeHero.anim.frameIndex >= anim.getCurrentLength()) {
                                anim.setFrame(0);
                            } else {
                                anim.setFrame(activeHero.anim.frameIndex);
                            }
                            setFacingLeft(activeHero.isFacingLeft());
                            if (moveTowardPoint(activeHero.posX, activeHero.posY, ScreenLayout.fortyEightUnit, scaleFixed(ScreenLayout.fortyEightUnit))) {
                                changeState(524288, 17);
                            }
                            break;
                        case 17:
                            // The sequence is not restarted while the hero rides a type-17
                            // platform playing sequences 29 to 34.
                            if (activeHero.owner == null || activeHero.owner.type != 17 || activeHero.anim.sequenceIndex < 29 || activeHero.anim.sequenceIndex > 34) {
                                anim.startSequence(activeHero.anim.sequenceIndex, 1);
                            }
                            if (activeHero.anim.frameIndex >= anim.getCurrentLength()) {
                                anim.setFrame(0);
                            } else {
                                anim.setFrame(activeHero.anim.frameIndex);
                            }
                            // The partner is kept offset below the hero by
                            // scaleFixed(ScreenLayout.tileSize).
                            setPosition(activeHero.posX, activeHero.posY + scaleFixed(ScreenLayout.tileSize));
                            setFacingLeft(activeHero.isFacingLeft());
                            break;
                        case 49:
                            // Action pressed while the hero holds nothing ends the joint push, and
                            // the partner returns to state 65536.
                            if (activeHero.heldObject == null && actionPressed) {
                                partnerHero.playAnimation(2, this.direction, 0);
                                partnerHero.changeState(65536, 0);
                                return;
                            }
                            if (activeHero.state != 48) {
                                if (isHardMode()) {
                                    playAnimation(2, this.direction, 0);
                                    changeState(524288, 15);
                                    break;
                                }
                                changeState(327680, 200);
                                break;
                            }
                            if (anim.sequenceIndex != activeHero.anim.sequenceIndex) {
                                setAnimation(activeHero.anim.sequenceIndex, 0);
                            }
                            // Along a horizontal push only X is copied from the hero; along a
                            // vertical push only Y is copied.
                            if (this.direction != 0 && this.direction != 1) {
                                posX = activeHero.posX;
                                break;
                            }
                            posY = activeHero.posY;
                            break;
                        case 50:
                            // The swap back to heroA needs the heroes within fixedWidth120 and no
                            // live swap effect. Beyond that range anything carried is released
                            // (657).
                            if (heroDistance <= ScreenLayout.fixedWidth120 && swapEffect == null) {
                                showIcon(heroB, 20, 0, 1);
                                GameScreen.setListener(this);
                                if (swapKey) {
                                    releaseCarried();
                                    heroB.resetVelocity();
                                    heroB.changeState(524288, 15);
                                    heroA.changeState(393216, 0);
                                    activeHero = heroA;
                                    partnerHero = heroB;
                                    leaderHero = heroA;
                                    if (Hud.getWidgetOfCurrent(0).getAnimator() != null) {
                                        if (activeHero.isHeavyUnit()) {
                                            Hud.getWidgetOfCurrent(0).playAnimation(4, 1);
                                            GameScreen.playSound(48);
                                        } else {
                                            Hud.getWidgetOfCurrent(0).playAnimation(3, 1);
                                            GameScreen.playSound(49);
                                        }
                                    }
                                    if (partnerHero.hasWFlag(16)) {
                                        partnerHero.clearWFlag(16);
                                        activeHero.addWFlag(16);
                                    }
                                    swapEffect = spawnUnit(5, 6, 6, activeHero.posX2, activeHero.bounds[1], 0, 0);
                                    swapEffect.setTickCounter(5000);
                                }
                            }
                            if (heroDistance > ScreenLayout.fixedWidth120) {
                                releaseCarried();
                            }
                            break;
                        case 54:
                            if (activeHero.state == 5) {
                                changeState(524288, 15);
                                break;
                            }
                            if (activeHero.owner != null && activeHero.owner.type == 17) {
                                setVelocity(activeHero.owner.velX, activeHero.owner.velY);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (mode == 458752) {
                    switch (state) {
                        case 100:
                            charge = 6;
                            if (charge > 5 && charge <= 20) {
                                changeState(458752, 102);
                                playAnimation(57, this.direction, 2);
                                int bonus = findNearestTrigger();
                                int width;
                                if (GameScreen.gameMode2 == 2) {
                                    width = ScreenLayout.panelHeight;
                                } else if (isHeavyUnit()) {
                                    // A heavy unit's launch speed is reduced by two seventeenths
                                    // of rowHeight. For example, a rowHeight of 170 gives 170 - 20
                                    // = 150.
                                    width = ScreenLayout.rowHeight - ((ScreenLayout.rowHeight / 17) << 1);
                                } else {
                                    width = ScreenLayout.rowHeight;
                                }
                                // A bonus replaces the width: baseUnit times ((bonus + 80) / 10)
                                // in fixed point. For example, a bonus of 20 gives a factor of 10.
                                if (bonus != -1) {
                                    int baseUnit = ScreenLayout.baseUnit;
                                    bonus += 80;
                                    width = baseUnit * ((bonus / 10) << Fixed.shift);
                                }
                                // Directions 2 and 3 launch along X by facing. The others launch
                                // along Y, with the sign chosen by isZero(direction).
                                if (this.direction != 2 && this.direction != 3) {
                                    int extra;
                                    // In gameMode2 1 a carried type-17 object adds its own
                                    // vertical speed to the launch.
                                    if (GameScreen.gameMode2 == 1 && activeHero.heldObject != null && activeHero.heldObject.type == 17) {
                                        extra = activeHero.heldObject.velY;
                                    } else {
                                        extra = 0;
                                    }
                                    setSpeedY(isZero(this.direction) ? -width + extra : width + extra);
                                } else {
                                    setSpeedX(isFacingLeft() ? -width : width);
                                }
                            } else {
                                resetMovement();
                            }
                            charge = 0;
                            // The launch sound is skipped when the partner has flag 0x10 or 0x800,
                            // when it waits in 524288/50, or when gameMode2 is 5.
                            if ((partnerHero.flags & 0x10) == 0 && (partnerHero.flags & 0x800) == 0 && (partnerHero.state != 50 || partnerHero.mode != 524288) && GameScreen.gameMode2 != 5) {
                                GameScreen.playSound(29);
                            }
                            break;
                        case 102:
                            // The flight stops after frame 1 once the hero's sprite offset for the
                            // current frame is no longer negative.
                            if (anim.frameIndex > 1 && activeHero.anim.sequence.getOffsetY(activeHero.anim.sequenceIndex, activeHero.anim.frameIndex) >= 0) {
                                resetVelocity();
                                if (canTriggerEvent()) {
                                    stateStartTime = System.currentTimeMillis();
                                    changeState(393216, 21);
                                    // Animation 51 with sound 31 is used only when tileLeft or
                                    // tileAbove is 7; otherwise animation 127 is used.
                                    if (tileLeft != 7 && tileAbove != 7) {
                                        playAnimation(127, this.direction, 2);
                                    } else {
                                        playAnimation(51, this.direction, 2);
                                        GameScreen.playSound(31);
                                    }
                                    resetVelocity();
                                    partnerHero.resetVelocity();
                                    break;
                                }
                            }
                            if (isAnimFinished()) {
                                int moved;
                                if (this.direction == 0 && tileCenter == 9 && tileAbove != 9) {
                                    // Samples the tile under the rounded pixel X, at the vertical
                                    // midpoint of the collision box. Adding half a unit before the
                                    // shift rounds posX to the nearest pixel instead of truncating
                                    // it.
                                    if (tileAt((posX + (1 << Fixed.shift - 1) >> Fixed.shift) / 40, (collisionBox[1] + collisionBox[3] >> 1) / 40) == 9) {
                                        // Moves the box down until its top edge is one pixel past
                                        // the next 40-pixel row boundary. For example, a top of 85
                                        // gives 85 % 40 = 5 and a step of 40 - 5 + 1 = 36, so the
                                        // top lands at 121.
                                        setPosition(posX, posY + (40 - collisionBox[1] % 40 + 1 << Fixed.shift));
                                        moved = 1;
                                    } else {
                                        // Moves the box up until its bottom edge is one pixel
                                        // above its row boundary. For example, a bottom of 125
                                        // gives 125 % 40 = 5 and a step of 6, so the bottom lands
                                        // at 119, just above 120.
                                        setPosition(posX, posY - (collisionBox[3] % 40 + 1 << Fixed.shift));
                                        moved = 0;
                                    }
                                } else if (this.direction == 1 && tileCenter != 9 && tileAbove == 9) {
                                    if (tileAt((posX + (1 << Fixed.shift - 1) >> Fixed.shift) / 40, (collisionBox[1] + collisionBox[3] >> 1) / 40) == 9) {
                                        setPosition(posX, posY - (collisionBox[3] % 40 + 1 << Fixed.shift));
                                        moved = 1;
                                    } else {
                                        setPosition(posX, posY + (40 - collisionBox[1] % 40 + 1 << Fixed.shift));
                                        moved = 0;
                                    }
                                } else if (this.direction == 2 && tileLeft != 9 && tileRight == 9) {
                                    // Same snap along X as the vertical cases above. It samples at
                                    // the horizontal midpoint of the collision box and the rounded
                                    // pixel Y.
                                    if (tileAt((collisionBox[0] + collisionBox[2] >> 1) / 40, (posY + (1 << Fixed.shift - 1) >> Fixed.shift) / 40) == 9) {
                                        setPosition(posX + (40 - collisionBox[0] % 40 + 1 << Fixed.shift), posY);
                                        moved = 1;
                                    } else {
                                        setPosition(posX - (collisionBox[2] % 40 + 1 << Fixed.shift), posY);
                                        moved = 0;
                                    }
                                } else if (this.direction == 3 && tileLeft == 9 && tileRight != 9) {
                                    if (tileAt((collisionBox[0] + collisionBox[2] >> 1) / 40, (posY + (1 << Fixed.shift - 1) >> Fixed.shift) / 40) == 9) {
                                        setPosition(posX - (collisionBox[2] % 40 + 1 << Fixed.shift), posY);
                                        moved = 1;
                                    } else {
                                        setPosition(posX + (40 - collisionBox[0] % 40 + 1 << Fixed.shift), posY);
                                        moved = 0;
                                    }
                                } else {
                                    moved = 0;
                                }
                                // A state change happens only when no event fired and no snap
                                // moved the unit. A snap leaves the unit in 102 so the next frame
                                // tests the new position.
                                if (!canTriggerEvent() && moved == 0) {
                                    changeState(393216, 0);
                                    // The partner is told to follow only when it is not in
                                    // subState 50 and this unit has no platform.
                                    if (partnerHero.state != 50 && owner == null) {
                                        partnerHero.changeState(524288, 15);
                                    }
                                }
                                resetVelocity();
                            }
                            break;
                        default:
                            break;
                    }
                } else if (actionPressed && activeCount > 0 && hasWFlag(268435456) && heldObject != null && heldObject.type == 14) {
                    heldObject.releaseCarried();
                    GameScreen.clearSelectedItem();
                    if (heldObject.hasWFlag(16)) {
                        heldObject.clearWFlag(16);
                    }
                    this.direction = heldObject.direction;
                    playAnimation(48, this.direction, 0);
                    changeState(393216, 48);
                    if (activeHero.direction == 3) {
                        // The hero moves to the object's far side when the target tile is below 2.
                        // If it is not, the push direction flips, the hero moves the other way and
                        // its facing is inverted.
                        if (tileAt((activeHero.posX2 - (activeHero.bounds[2] - activeHero.heldObject.bounds[0])) / 40, bounds[1] / 40) < 2) {
                            activeHero.posX -= activeHero.bounds[2] - activeHero.heldObject.bounds[0] << Fixed.shift;
                        } else {
                            Actor unit = heldObject;
                            this.direction = 2;
                            unit.direction = 2;
                            activeHero.posX += activeHero.heldObject.bounds[2] - activeHero.bounds[0] << Fixed.shift;
                            activeHero.setFacingLeft(!activeHero.isFacingLeft());
                        }
                    } else if (activeHero.direction == 2) {
                        if (tileAt((activeHero.posX2 + (activeHero.heldObject.bounds[2] - activeHero.bounds[0])) / 40, bounds[1] / 40) < 2) {
                            activeHero.posX += activeHero.heldObject.bounds[2] - activeHero.bounds[0] << Fixed.shift;
                        } else {
                            Actor unit = heldObject;
                            this.direction = 3;
                            unit.direction = 3;
                            activeHero.posX -= activeHero.bounds[2] - activeHero.heldObject.bounds[0] << Fixed.shift;
                            activeHero.setFacingLeft(!activeHero.isFacingLeft());
                        }
                    }
                    partnerHero.direction = this.direction;
                    if (heldObject != null && heldObject.type == 14) {
                        partnerHero.playAnimation(120, this.direction, 0);
                    } else {
                        partnerHero.playAnimation(48, this.direction, 0);
                    }
                    partnerHero.changeState(524288, 49);
                    partnerHero.setPosition(activeHero.posX, activeHero.posY);
                    partnerHero.resetVelocity();
                    // subState 1014 marks the object as grabbed, and grabActive and pendingGrab
                    // are reset.
                    heldObject.state = 1014;
                    grabActive = false;
                    pendingGrab = null;
                }
            }
            // Units with flag 4 skip tile collision and the movement states. They only check
            // whether they still overlap their platform.
            if ((flags & 4) != 0) {
                if (owner != null && !overlaps(collisionBox, owner.bounds)) {
                    owner = null;
                }
            } else {
                if (activeHero == this) {
                    // Only the active hero records frames. Followers replay them in subStates 208
                    // and 209.
                    recordFrame();
                }
                if (isIdle()) {
                    addWFlag(2);
                }
                // Tile collision is skipped in subState 107, and while supportUnit has flag 2.
                if (state != 107 && (supportUnit == null || !supportUnit.hasWFlag(2))) {
                    collideWithTiles(true);
                }
                if (mode == 65536) {
                    switch (state) {
                        case 0:
                            if (isIdle()) {
                                stateStartTime = System.currentTimeMillis();
                                resetVelocity();
                                queueState(65536, 56);
                                setAnimation(99, 2);
                                if ((partnerHero.flags & 0x10) == 0) {
                                    partnerHero.resetVelocity();
                                    partnerHero.posY = posY;
                                    partnerHero.changeState(65536, 56);
                                    partnerHero.setAnimation(99, 2);
                                }
                                return;
                            }
                            // Flag 1073741824 is set at 1225 when a climb reaches tile 4 or 2. The
                            // unit waits here each frame until the partner has the same posY, then
                            // swaps to heroA only if tileAbove is 4.
                            if (hasWFlag(1073741824)) {
                                if (partnerHero.posY == posY) {
                                    clearWFlag(1073741824);
                                    if (tileAbove == 4) {
                                        GameScreen.setProgress(1);
                                        swapPlayers(heroA);
                                        heroA.updateBounds();
                                        if (tileAt((heroA.posX + (1 << Fixed.shift - 1) >> Fixed.shift) / 40,
                                                (heroA.posY + (1 << Fixed.shift - 1) >> Fixed.shift) / 40) == 2) {
                                            // Lifts heroA so its rounded pixel Y sits 20 pixels
                                            // above the top of its current row. For example, y 130
                                            // gives 130 % 40 + 20 = 30, so y becomes 100, which is
                                            // 20 above 120.
                                            heroA.posY -= (heroA.posY + (1 << Fixed.shift - 1) >> Fixed.shift) % 40 + 20 << Fixed.shift;
                                        }
                                        return;
                                    }
                                }
                                return;
                            }
                            // Timers are paused on tiles 5 and 6.
                            if (tileCenter != 5 && tileCenter != 6) {
                                updateTimers();
                            }
                            if (isFree() && !isInvulnerable() && !isDisabled()) {
                                // A linked unit that is not on a type-4 platform takes its facing
                                // from the turn keys and moves to subState 23.
                                if (isLinked() && (owner == null || owner.type != 4)) {
                                    if (!turnLeftAltKey && !turnLeftKey) {
                                        if (turnRightKey || turnRightAltKey) {
                                            setFacingLeft(false);
                                        }
                                    } else {
                                        setFacingLeft(true);
                                    }
                                    handleEvent(65536, 23, 0);
                                    return;
                                }
                                ensureSpawned();
                                if (isJumping()) {
                                    handleEvent(65536, 1, 0);
                                } else if (isFalling()) {
                                    setFacingLeft(!isFacingLeft());
                                }
                                if (state == 0) {
                                    setSpeedX(0);
                                    setSpeedY(0);
                                }
                                break;
                            }
                            return;
                        case 1:
                        case 12:
                        case 13:
                            if (!isInvulnerable() && !isDisabled()) {
                                // subState 13 slows down by walkDeceleration whenever speedX is
                                // non-zero and isJumping() is false.
                                if (state == 13 && velX != 0 && !isJumping()) {
                                    setSpeedX(stepWithinBounds(velX, ScreenLayout.walkDeceleration, 0, isFacingLeft()));
                                } else {
                                    int speedCap = ScreenLayout.barHeight;
                                    if (hasWFlag(128)) {
                                        speedCap = ScreenLayout.fastMaxSpeed;
                                    }
                                    // On tile 5 facing left, or tile 6 facing right, the cap drops
                                    // to slopeMaxSpeed and any faster speed is clamped at once.
                                    if (tileCenter == 5 && isFacingLeft() || tileCenter == 6 && !isFacingLeft()) {
                                        speedCap = ScreenLayout.slopeMaxSpeed;
                                        if (Math.abs(velX) > speedCap) {
                                            setSpeedX(isFacingLeft() ? -speedCap : speedCap);
                                        }
                                    }
                                    if (isJumping()) {
                                        int i = ScreenLayout.walkAcceleration;
                                        if (hasWFlag(128)) {
                                            i = ScreenLayout.fastAcceleration;
                                        }
                                        setSpeedX(accelerate(velX, i, speedCap, isFacingLeft()));
                                        if (hasWFlag(128)) {
                                            setAnimation(87, 0);
                                        } else if (Math.abs(velX) > ScreenLayout.runSoundSpeed && state == 1) {
                                            setAnimation(8, 0);
                                        }
                                    } else if (isFalling()) {
                                        setSpeedX(-velX);
                                        setFacingLeft(!isFacingLeft());
                                    } else if (Math.abs(velX) >= speedCap) {
                                        if (owner != null && owner.type == 4) {
                                            handleEvent(65536, 13, 0);
                                        } else {
                                            handleEvent(65536, 13, 0);
                                        }
                                    } else {
                                        handleEvent(65536, 0, 0);
                                    }
                                }
                                ensureSpawned();
                                applyVelocity();
                                break;
                            }
                            return;
                        case 2:
                        case 3:
                            ensureSpawned();
                            break;
                        case 8:
                            if (anim.frameIndex == 17) {
                                GameScreen.playSound(28);
                            }
                            break;
                        case 9:
                            // If the tile under the pixel just below the feet is empty (0 or
                            // less), posX backs off by scaleFixed(speedX). Both the unit and the
                            // held object stop, so heldObject must be set in subState 9.
                            if (tileAt(posX2 / 40, (posY2 + 1) / 40) <= 0) {
                                posX -= scaleFixed(velX);
                                setSpeedX(0);
                                heldObject.setSpeedX(0);
                            }
                            break;
                        case 24:
                            if (isIdle()) {
                                handleEvent(65536, 0, 0);
                                return;
                            }
                            if (!turnLeftAltKey && !turnLeftKey) {
                                if (turnRightKey || turnRightAltKey) {
                                    setFacingLeft(false);
                                }
                            } else {
                                setFacingLeft(true);
                            }
                            if (!isLinked()) {
                                handleEvent(65536, 25, 0);
                            }
                            ensureSpawned();
                            break;
                        case 47:
                            if (actionPressed) {
                                heldObject.holdTime += 2000L;
                            }
                            break;
                        case 56:
                        case 57:
                            checkTimers();
                            // subState 57 settles into 56 once the tile below is 2.
                            if (state == 57 && tileBelow == 2) {
                                resetVelocity();
                                changeState(65536, 56);
                                setAnimation(99, 2);
                            }
                            break;
                        default:
                            break;
                    }
                    // Action input is ignored in these subStates.
                    if (actionPressed && state != 8 && state != 2 && state != 3 && state != 43 && state != 46 && state != 44 && state != 20 && state != 47 && state != 57 && state != 56) {
                        // A type-16 object in subState 1003 makes the hero align with its left
                        // edge and enter 47. The object moves to 1004 with holdTime reset to 4000.
                        if (heldObject != null && heldObject.type == 16 && heldObject.state == 1003) {
                            setFacingLeft(heldObject.isFacingLeft());
                            setPosition(heldObject.bounds[0] << Fixed.shift, posY);
                            handleEvent(65536, 47, 0);
                            heldObject.setAnimation(18, 2);
                            heldObject.state = 1004;
                            heldObject.holdTime = 4000L;
                        } else if (!hasWFlag(32768) && hasWFlag(1048576)) {
                            handleEvent(65536, 3, 0);
                        } else {
                            updateWorldRect();
                            handleEvent(65536, 2, 0);
                        }
                    }
                    // Flag 8388608 forces a downward speed of tenUnit every frame; followers do
                    // the same at 1283.
                    if (hasWFlag(8388608)) {
                        setSpeedY(ScreenLayout.tenUnit);
                    }
                } else if (mode == 131072) {
                    if (isInvulnerable()) {
                        return;
                    }
                    switch (state) {
                        case 45:
                        case 102:
                        case 103:
                        case 104:
                        case 110:
                            int spacing;
                            if (isHeavyUnit()) {
                                spacing = ScreenLayout.itemSpacing;
                            } else {
                                spacing = ScreenLayout.cellSize;
                            }
                            // Only the low 16 bits of lastAction are compared. Last action 109 or
                            // flag 8 forces the light gravity on this fall.
                            if ((lastAction & 0xffff) == 109 || hasWFlag(8)) {
                                spacing = ScreenLayout.halfIconWidth;
                            }
                            if (isFree() && state != 110 && state != 45) {
                                // While falling in these subStates and not in 104, holding any air
                                // key applies the lighter halfIconWidth gravity instead of
                                // spacing.
                                velY += ((guarded || airLeftHeld || airRightHeld || jumpHeld) && state != 104 ? ScreenLayout.halfIconWidth : spacing);
                                int kick = isFacingLeft() ? ScreenLayout.tinyBar : -ScreenLayout.tinyBar;
                                if (isFree() && !hasWFlag(4096)) {
                                    if (isJumping() || (airLeftHeld && isFacingLeft()) || (airRightHeld && !isFacingLeft())) {
                                        if (Math.abs(velX) < ScreenLayout.slotWidth) {
                                            setSpeedX(isFacingLeft() ? -ScreenLayout.slotWidth : ScreenLayout.slotWidth);
                                        }
                                        kick = isFacingLeft() ? ScreenLayout.tinyBarThin : -ScreenLayout.tinyBarThin;
                                    } else if (isFalling() || (airLeftHeld && !isFacingLeft()) || (airRightHeld && isFacingLeft())) {
                                        setFacingLeft(!isFacingLeft());
                                        setSpeedX(0);
                                    }
                                }
                                // In 103 and 104 the kick pushes against the facing direction but
                                // may only slow the unit, never reverse it. For example, facing
                                // right with speedX 3 and a kick of -5 gives -2, which is clamped
                                // to 0.
                                if (state == 103 || state == 104) {
                                    setSpeedX(kick + velX);
                                    if (!isFacingLeft() || velX <= 0) {
                                        if (!isFacingLeft() && velX < 0) {
                                            setSpeedX(0);
                                        }
                                    } else {
                                        setSpeedX(0);
                                    }
                                }
                            } else {
                                velY += spacing;
                            }
                            // Falling speed is capped at ScreenLayout.slotHeight.
                            if (velY > ScreenLayout.slotHeight) {
                                setSpeedY(ScreenLayout.slotHeight);
                            }
                            if (canSwap()) {
                                // Flag 512 is set at 520 when a hard-mode drop starts, so this
                                // swap happens on the first landing after that drop.
                                if (hasWFlag(512)) {
                                    clearWFlag(512);
                                    setFreeze(10);
                                    swapPlayers(heroB);
                                    // Bounds must be refreshed after swapPlayers, because the next
                                    // line reads heroB.bounds.
                                    heroB.updateBounds();
                                    // Places heroB so that its bottom edge matches heroA's bottom.
                                    // bounds[3] - pixelY is heroB's offset from its origin to its
                                    // bottom. heroA is then moved onto heroB.
                                    heroB.setPosition(heroA.posX, heroA.bounds[3] - (heroB.bounds[3] - heroB.posY2) << Fixed.shift);
                                    heroA.setPosition(heroB.posX, heroB.posY);
                                }
                                if (hasWFlag(524288)) {
                                    clearWFlag(524288);
                                    if (!isCarried()) {
                                        handleEvent(65536, 43, 536870912);
                                        break;
                                    }
                                }
                                if (activeHero == this) {
                                    if (isJumping() && !activeHero.hasWFlag(8)) {
                                        handleEvent(65536, 1, 536870912);
                                    } else {
                                        handleEvent(131072, 105, 0);
                                    }
                                    // Flag 33554432 on the partner holds it idle in state 327680
                                    // (see 1242). It is released here when the landing hero has
                                    // flag 128.
                                    if (partnerHero.hasWFlag(33554432) && activeHero.hasWFlag(128)) {
                                        partnerHero.clearWFlag(33554432);
                                    }
                                } else if (activeHero.state == 8) {
                                    handleEvent(131072, 105, 0);
                                    setPosition(posX, bounds[3] << Fixed.shift);
                                }
                                if (hasWFlag(8)) {
                                    clearWFlag(8);
                                }
                            }
                            break;
                        case 101:
                            updateThrowAim();
                            break;
                        case 105:
                            // When the hero is in subState 8, this unit goes idle and the partner
                            // is given the hold flag 33554432, which keeps it still until the hero
                            // is grounded again.
                            if (activeHero.state == 8) {
                                setIdleState();
                                partnerHero.addWFlag(33554432);
                                resetVelocity();
                                return;
                            }
                            if (!isDisabled()) {
                                if (!holdUp && !guardHeld && !isJumping()) {
                                    if (actionPressed && (heldObject != null && heldObject.type != 16 || heldObject == null)) {
                                        handleEvent(65536, 2, 0);
                                        updateWorldRect();
                                    }
                                    break;
                                }
                                handleEvent(65536, 1, 0);
                                break;
                            }
                            return;
                        default:
                            break;
                    }
                } else if (mode == 196608) {
                    switch (state) {
                        case 0:
                            if (isDisabled()) {
                                // While disabled the unit is moved down by its own height each
                                // frame and does nothing else.
                                posY += bounds[3] - bounds[1] << Fixed.shift;
                                return;
                            }
                            if (isLinked()) {
                                posY += bounds[3] - bounds[1] << Fixed.shift;
                                handleEvent(131072, 103, 0);
                                return;
                            }
                            if (isJumping()) {
                                handleEvent(196608, 1, 0);
                            } else if (isFalling()) {
                                setFacingLeft(!isFacingLeft());
                            }
                            break;
                        case 1:
                            if (isDisabled()) {
                                posY += bounds[3] - bounds[1] << Fixed.shift;
                                return;
                            }
                            if (isJumping()) {
                                setSpeedX(isFacingLeft() ? -ScreenLayout.buttonGap : ScreenLayout.buttonGap);
                            } else {
                                handleEvent(196608, 0, 0);
                            }
                            break;
                        case 26:
                            if (isDisabled()) {
                                posY += bounds[3] - bounds[1] << Fixed.shift;
                                return;
                            }
                            // On landing, unless supportUnit has flag 2, the unit drops by its
                            // height and returns to ground subState 0.
                            if (canSwap() && (supportUnit == null || !supportUnit.hasWFlag(2))) {
                                posY += bounds[3] - bounds[1] << Fixed.shift;
                                handleEvent(65536, 0, 0);
                                return;
                            }
                            break;
                        case 27:
                        case 33:
                            if (!isDisabled()) {
                                if (holdUp || holdLeft) {
                                    setFacingLeft(false);
                                } else if (guardHeld || holdRight) {
                                    setFacingLeft(true);
                                }
                                if (state == 33) {
                                    if (upPressed || guarded) {
                                        handleEvent(196608, 34, 0);
                                    } else if (downPressed || holdDown) {
                                        handleEvent(196608, 35, 0);
                                    }
                                }
                                if (state != 33) {
                                    velY += ScreenLayout.twoUnit;
                                    // Gravity in subState 27 is capped at three quarters of
                                    // slotHeight. For example, a slotHeight of 40 gives 30.
                                    int cap = ScreenLayout.slotHeight * 3 / 4;
                                    if (velY > cap) {
                                        setSpeedY(cap);
                                    }
                                }
                                break;
                            }
                            return;
                        case 32:
                            if (isDisabled()) {
                                return;
                            }
                            break;
                        case 34:
                        case 35:
                            // The unit returns to 33 when no vertical key is held, or when the
                            // held key opposes the current vertical speed.
                            if (!upPressed && !guarded && !downPressed && !holdDown || (upPressed || guarded) && !downPressed && !holdDown && velY > 0
                                    || (downPressed || holdDown) && !upPressed && !guarded && velY < 0) {
                                handleEvent(196608, 33, 0);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (mode == 262144) {
                    switch (state) {
                        case 20:
                            if (tileAbove != 4 && tileAbove != 2 && (climbUpHeld || climbDownHeld) && isDisabled()) {
                                return;
                            }
                            if (!upPressed && !guarded) {
                                if (!downPressed && !holdDown) {
                                    setAnimation(46, 0);
                                    resetVelocity();
                                    break;
                                }
                                setAnimation(47, 0);
                                // Climbing down leaves the climb into fall 104 when the centre
                                // tile is above 0 and the tile below is not 8.
                                if (tileCenter > 0 && tileBelow != 8) {
                                    handleEvent(131072, 104, 0);
                                    break;
                                }
                                setSpeedY(ScreenLayout.climbSpeed);
                            } else {
                                setAnimation(47, 0);
                                // Climbing up continues only under tile 8. Tile 4 or 2 above ends
                                // the climb in subState 36 and sets the flag read at 854.
                                if (tileAbove != 8) {
                                    if (tileAbove != 4 && tileAbove != 2) {
                                        break;
                                    }
                                    handleEvent(262144, 36, 0);
                                    addWFlag(1073741824);
                                } else {
                                    setSpeedY(-ScreenLayout.climbSpeed);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if (mode == 327680) {
                    // While the hero is in 101 without flag 67108864 the follower freezes.
                    // Animation 118 is re-applied only if it was already playing.
                    if (activeHero.state == 101 && !activeHero.hasWFlag(67108864)) {
                        if (anim.sequenceIndex == 118) {
                            setAnimation(118, 0);
                            GameScreen.setListener(this);
                        }
                        return;
                    }
                    // While the hold flag is set the follower does nothing else. The flag is
                    // cleared once the active hero has flag 4 and is in state 65536 or in
                    // 131072/105.
                    if (hasWFlag(33554432)) {
                        if (anim.sequenceIndex == 119) {
                            if (isAnimFinished()) {
                                setAnimation(2, 0);
                            }
                            GameScreen.clearSelectedItem();
                            return;
                        }
                        resetVelocity();
                        if (anim.sequenceIndex != 2) {
                            setAnimation(2, 0);
                        }
                        if (activeHero.hasWFlag(4) && (activeHero.mode == 65536 || (activeHero.mode == 131072 && activeHero.state == 105))) {
                            clearWFlag(33554432);
                            setIdleState();
                        }
                        return;
                    }
                    switch (state) {
                        case 200:
                            updateTimers();
                            if (activeHero.anim.sequenceIndex == 55) {
                                setAnimation(55, 0);
                            } else if (activeHero.anim.sequenceIndex == 65 || activeHero.anim.sequenceIndex == 67 || activeHero.anim.sequenceIndex == 66) {
                                setAnimation(65, 0);
                            } else {
                                setAnimation(2, 0);
                            }
                            // The follower starts walking (201) only when the next recorded X is
                            // more than one scaled tile away and no block check holds. Otherwise
                            // it faces away from the hero's facing.
                            if (Math.abs(posX - nextX()) > scaleFixed(ScreenLayout.tileSize) && !isBlocked() && !canMoveDirection() && !isCaught()) {
                                changeState(327680, 201);
                                if (anim.sequenceIndex == 65) {
                                    setAnimation(67, 0);
                                } else {
                                    setAnimation(5, 0);
                                }
                            } else {
                                setFacingLeft(!activeHero.isFacingLeft());
                            }
                            // Replay starts when both side tiles are empty and neither the hero's
                            // platform nor supportUnit is set, or when the heroes are more than
                            // hundredOffset plus 10 pixels apart.
                            if (sideTileLeft <= 0 && sideTileRight <= 0 && activeHero.owner == null && supportUnit == null || heroDistance > ScreenLayout.hundredOffset + (10 << Fixed.shift)) {
                                startReplay();
                            }
                            if (activeHero.hasWFlag(8388608)) {
                                setSpeedY(ScreenLayout.tenUnit);
                            }
                            break;
                        case 201:
                            setFacingLeft(nextX() < posX);
                            int blocked;
                            if (isBlocked() || canMoveDirection() || isCaught()) {
                                blocked = 1;
                            } else {
                                // The walk stops on arrival. It also stops when a type-one unit's
                                // type-18 held object lies ahead in its facing direction.
                                blocked = !moveTowardPoint(nextX(), posY, ScreenLayout.tileSize, scaleFixed(ScreenLayout.tileSize)) && (!isTypeOne() || heldObject == null || heldObject.type != 18 ||
                                        (!isFacingLeft() || heldObject.posX >= posX) && (isFacingLeft() || heldObject.posX <= posX)) ? 0 : 1;
                                applyVelocity();
                            }
                            if (blocked != 0) {
                                resetVelocity();
                                changeState(327680, 200);
                                if (anim.sequenceIndex == 67) {
                                    setAnimation(65, 0);
                                } else {
                                    setAnimation(2, 0);
                                }
                            }
                            if (sideTileLeft <= 0 && sideTileRight <= 0 && activeHero.owner == null && supportUnit == null || heroDistance > ScreenLayout.hundredOffset + (10 << Fixed.shift)) {
                                startReplay();
                            }
                            break;
                        case 202:
                            setAnimation(12, 2);
                            setFacingLeft(activeHero.posX < posX);
                            if (moveTowardPoint(activeHero.posX, activeHero.posY, ScreenLayout.fortyEightUnit, scaleFixed(ScreenLayout.fortyEightUnit))) {
                                setHitState();
                            }
                            break;
                        case 203:
                            anim.startSequence(activeHero.anim.sequenceIndex, 1);
                            if (activeHero.anim.frameIndex >= anim.getCurrentLength()) {
                                anim.setFrame(0);
                            } else {
                                anim.setFrame(activeHero.anim.frameIndex);
                            }
                            setPosition(activeHero.posX, activeHero.posY);
                            setFacingLeft(activeHero.isFacingLeft());
                            // After subState 205 the recorded step is -3 while the hero is in
                            // 196608 or 65536. Otherwise it is 3 while the hero is in 131072.
                            if ((lastAction & 0xffff) == 205) {
                                if (activeHero.mode == 196608 || activeHero.mode == 65536) {
                                    recordHistory(-3);
                                }
                            } else if (activeHero.mode == 131072) {
                                recordHistory(3);
                            }
                            break;
                        case 204:
                            if (activeHero.owner != null) {
                                // reach is this unit's width plus 40 pixels. For example, a width
                                // of 30 and a platform right edge at 200 give a target of 270 when
                                // the hero faces left.
                                int reach = (bounds[2] - bounds[0]) + 40;
                                int targetX;
                                if (activeHero.isFacingLeft()) {
                                    targetX = (reach + activeHero.owner.bounds[2]) << Fixed.shift;
                                } else {
                                    targetX = (activeHero.owner.bounds[0] - reach) << Fixed.shift;
                                }
                                // Samples the tiles 20 pixels past the leading edge, one row above
                                // and one row below the rounded Y.
                                int tileA = tileAt((isFacingLeft() ? bounds[0] - 20 : bounds[2] + 20) / 40, ((posY + (1 << Fixed.shift - 1) >> Fixed.shift) - 40) / 40);
                                int tileB = tileAt((isFacingLeft() ? bounds[0] - 20 : bounds[2] + 20) / 40, ((posY + (1 << Fixed.shift - 1) >> Fixed.shift) + 40) / 40);
                                // The unit stops when the platform is within 40 pixels vertically,
                                // the ahead tiles match, the centre tile is not a combat type and
                                // the target is still two tiles or more away.
                                boolean moveRequired = ((Math.abs(activeHero.owner.posY2 - posY2) < 40) && (tileA == 2 || tileB <= 0) && !isCombatType(tileCenter)) ?
                                        (Math.abs(targetX - posX) >= scaleFixed(ScreenLayout.tileSize) << 1) : false;
                                if (moveRequired) {
                                    resetVelocity();
                                    setState(102);
                                    setAnimation(2, 0);
                                } else if (Math.abs(targetX - posX) < scaleFixed(ScreenLayout.tileSize) << 1) {
                                    posX = targetX;
                                    resetVelocity();
                                    setFacingLeft(activeHero.isFacingLeft());
                                    if (activeHero.owner.state == 1000) {
                                        setAnimation(2, 2);
                                    } else {
                                        posX = targetX;
                                        setFacingLeft(activeHero.isFacingLeft());
                                        if ((isMeleeType(tileCenter) && isFacingLeft()) || (isRangedType(tileCenter) && !isFacingLeft()) || tileCenter <= 0) {
                                            setAnimation(5, 0);
                                        } else {
                                            setAnimation(17, 0);
                                        }
                                    }
                                } else {
                                    setState(102);
                                    moveTowardPoint(targetX, activeHero.owner.posY, ScreenLayout.tileSize, scaleFixed(ScreenLayout.tileSize));
                                    setAnimation(5, 0);
                                }
                            } else {
                                setState(100);
                                resetVelocity();
                                setAnimation(2, 0);
                            }
                            break;
                        case 205:
                            anim.startSequence(activeHero.anim.sequenceIndex, 1);
                            if (activeHero.anim.frameIndex >= anim.getCurrentLength()) {
                                anim.setFrame(0);
                            } else {
                                anim.setFrame(activeHero.anim.frameIndex);
                            }
                            setPosition(posX, activeHero.posY);
                            setFacingLeft(activeHero.isFacingLeft());
                            if (moveTowardPoint(activeHero.posX, activeHero.posY, ScreenLayout.fortyEightUnit >> 1, scaleFixed(ScreenLayout.fortyEightUnit >> 1))) {
                                setHitState();
                            }
                            break;
                        case 208:
                            replayFrame();
                            if (canAttack()) {
                                setIdleState();
                                if (activeHero.mode == 196608) {
                                    setAnimation(65, 0);
                                } else {
                                    setAnimation(2, 0);
                                }
                            }
                            break;
                        case 209:
                            // The follower walks to the history entry at replayIndex and snaps
                            // onto it once arrived.
                            if (moveTowardPoint(historyX(replayIndex), historyY(replayIndex), ScreenLayout.tileSize, scaleFixed(ScreenLayout.tileSize))) {
                                setPosition(historyX(replayIndex), historyY(replayIndex));
                                if (anim.sequenceIndex == 67 || anim.sequenceIndex == 65) {
                                    setAnimation(65, 0);
                                } else {
                                    setAnimation(2, 0);
                                }
                                // The history is a ring of 100 entries, so the lag behind
                                // lastSlot is counted with wraparound. For example, head 3 and
                                // index 97 give 3 + 100 - 97 = 6. Replay (subState 208) starts
                                // only when the follower is more than 5 entries behind.
                                if (lastSlot < replayIndex) {
                                    if (lastSlot + 100 - replayIndex > 5) {
                                        changeState(327680, 208);
                                    }
                                } else if (lastSlot - replayIndex > 5) {
                                    changeState(327680, 208);
                                    replayFrame();
                                }
                            }
                            if (canAttack()) {
                                setIdleState();
                                if (activeHero.mode == 196608) {
                                    setAnimation(65, 0);
                                } else {
                                    setAnimation(2, 0);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (type == activeHero.type) {
                    // Tile 9 under the active type sends it to subState 57 with a fresh timestamp
                    // and sets difficulty to 1.
                    if (tileCenter == 9 && state != 57 && state != 56) {
                        stateStartTime = System.currentTimeMillis();
                        changeState(65536, 57);
                        GameScreen.difficulty = 1;
                    } else if (tileAbove != 3
                            && (!wallLeft || tileAt(bounds[0] / 40 - 1, bounds[1] / 40) != 3 && tileAt(bounds[0] / 40 - 1, bounds[3] / 40) != 3)
                            && (!wallRight || tileAt(bounds[2] / 40 + 1, bounds[1] / 40) != 3 && tileAt(bounds[2] / 40 + 1, bounds[3] / 40) != 3)
                            || hasWFlag(128) || hasWFlag(256)) {
                        if (tileCenter == 3) {
                            notifyUnit(5, this);
                        }
                    } else {
                        notifyUnit(1, this);
                    }
                }
                if (owner != null) {
                    // rowOffset is the platform's vertical step for this frame, rounded to whole
                    // pixels. The platform rectangle is tested as shifted by that step, so a
                    // platform moving away in the same frame still counts as overlapping.
                    int rowOffset = scaleFixed(owner.velY) + (1 << Fixed.shift - 1) >> Fixed.shift;
                    int[] rect = {owner.bounds[0], owner.bounds[1] + rowOffset, owner.bounds[2], rowOffset + owner.bounds[3]};
                    // The platform is kept when the shifted rectangle still overlaps. It is also
                    // kept when the unit is above it, within its span and grounded (65536 or
                    // 131072/105). A type-15 platform in subStates 1022 to 1025 is never dropped
                    // here.
                    if (!overlaps(bounds, rect) && (posY2 >= owner.posY2 || posX2 < owner.bounds[0] || posX2 > owner.bounds[2]
                            || mode != 65536 && (mode != 131072 || state != 105))
                            && (owner.type != 15 || owner.state < 1022 || owner.state > 1025)) {
                        owner = null;
                    }
                }
                // Independently of the test above, the platform is dropped as soon as pixelX
                // leaves its horizontal span.
                if (owner != null && (posX2 < owner.bounds[0] || posX2 > owner.bounds[2])) {
                    owner = null;
                }
            }
        }
    }

/**
 * Static fields hold input, camera, selection and list state that all units share within a frame.
 */
	public static boolean hasTarget = false;
	public static Actor targetActor = null, selectedActor = null;
	private static boolean keyPressedB, keyPressedD, keyPressedE;
	private static int[] scanRect;
	private static boolean timeUp;
	private static boolean dodging;
	private static int[][] slotRects, tableB;
	// renderActors fills ten rectangles of each; scanRect is one rectangle.
	static {
		slotRects = new int[10][4];
		tableB = new int[10][4];
		scanRect = new int[4];
	}
	private static Actor dragTarget;

	public static Actor activeDoor;
	int x2, y2, prevX, prevY;
	private static boolean attackReady;
	public static long lastActionTime;
	private TileMap ti;

	/**
	 * Acts on time since lastActionTime. Under 1 s it switches to screen 1; from 3 to 4 s it also
	 * pauses and sets timeUp; over 4 s it sets gameMode 2. Between 1 and 3 s, or when
	 * lastActionTime is ahead of the clock, nothing changes. Each test reads the clock again.
	 */
	private static void checkTimers() {
		if (activeCount > 0)
			activeCount = 0;

		if (System.currentTimeMillis() - lastActionTime > 0 && System.currentTimeMillis() - lastActionTime < 1000) {

			GameScreen.switchScreen(1);
		}

		if (System.currentTimeMillis() - lastActionTime > 4000) {
			GameScreen.gameMode = 2;
		} else if (System.currentTimeMillis() - lastActionTime > 3000) {

			GameScreen.switchScreen(1);
			GameScreen.beginPause(0);
			timeUp = true;

		}
	}

	/**
	 * Returns true only when the event is raised, which needs atRail false and no owner.
	 * Otherwise vertical speed becomes 0, plus the owner's when riding.
	 */
	private boolean ensureSpawned() {
		boolean didSpawn = false;

		if (!atRail && owner == null) {
			handleEvent(131072, 0x67, 0);
			didSpawn = true;
		} else {
			setSpeedY(0);
		}
		return didSpawn;
	}

	/**
	 * Returns the first queued shape whose element 1 equals id, skipping null entries. Ids of zero
	 * or below never match.
	 */
	public static short[] findShapeById(int id) {
		if (id > 0) {

			for (int i = 0; i < GameScreen.eventCount; i++) {

				short[] shape = GameScreen.eventQueue[i];
				if (shape != null && shape[1] == id) {
					return shape;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Bits are tested in priority order: 0x2 or 0x4 stops the action, else 0x10 sets flag 16, else
	 * 0x8 sets or clears flag 32. Only that last case returns true, so 0x18 sets flag 16 and
	 * returns false.
	 */
	private boolean applyFlags(int v) {

		boolean increment = false;
		if ((v & 0x2) != 0)
			stopAction();
		else if ((v & 0x4) != 0)
			stopAction();
		else if ((v & 0x10) != 0)
			setFlag(16);
		else {
			if ((v & 0x8) != 0)
				setFlag(32);
			else
				flags &= -33;
			increment = true;
		}
		return increment;
	}

	// Flag bits 0x2 and 0x4 of a mode-666 table entry stop the unit where it stands.
	private void stopAction() {
		resetVelocity();
	}

	static void updateActors() {
		boolean isAnimFinished = false;
		if (isHardMode()) {
			sortActive();
		}

		Actor current = firstActor;
		Actor next;
		while (current != null) {
			// Read first so that changes to current.nextActor during processing do not change this
			// walk.
			next = current.nextActor;
			if ((!GameScreen.keepDrawing || current.type == 0x25 || current.type == 6)) {
				// Only units with 0x1000 set and both 0x800 and 0x10 clear move. prevFixedX/fixedBottom keep
				// the position from before this frame's motion.
				if ((current.flags & 0x800) == 0) {
					final boolean hasCollision = (current.flags & 0x1000) != 0;
					if (hasCollision && ((current.flags & 0x10) == 0)) {

						current.prevFixedX = current.posX;
						current.fixedBottom = current.posY;
						keyIndexC = 7;
						keyIndexD = 13;
						keyIndexE = 15;
						keyIndexF = 9;
						keyIndexA = 1;
						keyIndexB = 2;
						fireHeld = GLLib.wasKeyPressed(keyIndexA);
						keyPressedB = GLLib.wasKeyPressed(keyIndexB);
						guarded = GLLib.keyHeld(keyIndexA);
						downHeld = GLLib.keyHeld(keyIndexB);
						boostHeld = GLLib.keyHeld(keyIndexI);
						canSwapPlayers = GLLib.wasKeyPressed(keyIndexI);
						attackHeld = GLLib.wasKeyPressed(keyIndexC);
						altAttackHeld = GLLib.wasKeyPressed(keyIndexF);
						combinedC = GLLib.keyHeld(keyIndexC)
								|| (GLLib.keyHeld(3) && GLLib.keyHeld(1));
						combinedF = GLLib.keyHeld(keyIndexF)
								|| (GLLib.keyHeld(4) && GLLib.keyHeld(1));
						holdLeft = GLLib.keyHeld(3);
						holdRight = GLLib.keyHeld(4);
						holdUp = GLLib.wasKeyPressed(3);
						guardHeld = GLLib.wasKeyPressed(4);
						canInteract = GLLib.wasKeyReleased(5);
						exploded = GLLib.keyHeld(5);
						combinedD = GLLib.keyHeld(keyIndexD)
								|| (GLLib.keyHeld(3) && GLLib.keyHeld(2));
						combinedE = GLLib.keyHeld(keyIndexE)
								|| (GLLib.keyHeld(4) && GLLib.keyHeld(2));
						keyPressedD = GLLib.wasKeyPressed(keyIndexD);
						keyPressedE = GLLib.wasKeyPressed(keyIndexE);
						// The hero code's names for the keys above (updateLogic, the jump and climb starts, the
						// ridden cart and the switches).
						upPressed = fireHeld;
						downPressed = keyPressedB;
						holdDown = downHeld;
						jumpHeld = boostHeld;
						swapKey = canSwapPlayers;
						climbUpHeld = attackHeld;
						climbDownHeld = altAttackHeld;
						airLeftHeld = combinedC;
						airRightHeld = combinedF;
						turnLeftKey = combinedD;
						turnRightAltKey = combinedE;
						turnLeftAltKey = keyPressedD;
						turnRightKey = keyPressedE;
						actionPressed = canInteract;
						actionHeld = exploded;
						upHeld = fireHeld;
						leftHeld = attackHeld;
						rightHeld = altAttackHeld;
						pressLeft = holdUp;
						pressRight = guardHeld;
						interactPressed = canInteract;

						isAnimFinished = current.isAnimFinished();
						int oldActionCode = current.actionCode;
						if (current.animIndex < 0 || current.animData == null) {
							current.advanceAnim();
						} else {

							// A negative code above -9999 counts down: hitCounter drops once per
							// finished cycle, and the step ends when it is at or below the code.
							// Any other code adds frame time instead.
							if (oldActionCode < 0
									&& current.actionCode > -9999
									&& current.actionCode != -10001) {
								if (isAnimFinished
										&& current.actionCode > -9999) {
									--current.hitCounter;
								}
							} else {
								current.hitCounter += GLLib.frameDelta;
								++current.ageCounter;
							}
							// Bit 0x200 in the step word keeps the last frame. Without it, a
							// finished step restarts at frame 0 before the end test below.
							if (isAnimFinished
									&& (current.animData[current.animIndex + 6] & 0x200) == 0) {
								current.playFrame(0, false);
							}
							// With bit 0x800 the step ends on any trigger code except the current
							// action code.
							if ((current.animData[current.animIndex + 6] & 0x800) != 0) {
								isAnimFinished = (current.actionCode == GLLib.triggerCode)
										? false
										: true;
							} else if (oldActionCode != -10000) {
								// negative codes below -9999 wait for a condition instead of a time
								if ((oldActionCode == -10001 || current.actionCode <= -9999)) {
									if (current.actionCode == -10003) {
										if (isHardMode()) {
											if (intersects(current.bounds,
													player.prevBounds))
												isAnimFinished = true;
											else
												isAnimFinished = false;
										} else {
											if (!intersects(current.bounds,
													player.bounds))
												isAnimFinished = false;
											else if (!GameScreen
													.isSpecialMode2())
												isAnimFinished = true;
											else if (player.cooldown != 0
													|| player.state == 203
													|| player.state == 200
													|| player.state == 201
													|| player.state == 202)
												isAnimFinished = false;
											else
												isAnimFinished = true;
										}
									} else if (current.actionCode == -10004) {
										if (!GameScreen.isSpecialMode2()) {
											if (isHardMode()) {
												if (!intersects(current.bounds,
														player.prevBounds))
													isAnimFinished = true;
												else
													isAnimFinished = false;
											} else {
												if (!intersects(current.bounds,
														player.bounds))
													isAnimFinished = true;
												else
													isAnimFinished = false;
											}
										} else {
											if (intersects(current.bounds,
													altSprite.bounds))
												isAnimFinished = false;
											else
												isAnimFinished = true;
										}
									} else if (current.actionCode == -10015) {
										if (!intersects(current.bounds,
												partner.bounds))
											isAnimFinished = false;
										else
											isAnimFinished = true;
									} else if (current.actionCode == -10017) {
										if ((intersects(current.bounds,
												player.attackBox2))
												|| (intersects(current.bounds,
														player.bounds) && player.attackBox2[0] != player.attackBox2[2]))
											isAnimFinished = true;
										else
											isAnimFinished = false;
									} else if (current.actionCode == -10009) {
										if (current.velY >= 0)
											isAnimFinished = true;
										else
											isAnimFinished = false;
									} else if (current.actionCode == -10006) {
										if ((current.y2 - cameraY >= screenHeight)
												|| (current.y2 - cameraY <= -160))
											isAnimFinished = true;
										else
											isAnimFinished = false;
									} else if (current.actionCode == -10018) {
										if (current.isTimerExpired()) {
											isAnimFinished = true;
										} else
											isAnimFinished = false;
									} else if (current.actionCode == -10002) {
										current.collideWithTiles(true);
										if (current.isSupported())
											isAnimFinished = true;
										else
											isAnimFinished = false;
									} else if (current.actionCode == -10019
											&& current.target != null
											&& current.target.type == 0x24
											&& current.target.state != 0x3e8) {

										isAnimFinished = true;
									} else {
										isAnimFinished = false;
									}
								} else if (oldActionCode >= 0) {
									// Non-negative codes are durations. Reaching one still does
									// not end the step while bit 0x4000 is set.
									if ((current.hitCounter >= oldActionCode)) {
										if ((current.animData[current.animIndex
												+ 6] & 0x4000) == 0)
											isAnimFinished = true;
									} else
										isAnimFinished = false;
								} else if (current.hitCounter <= oldActionCode)
									isAnimFinished = true;
								else
									isAnimFinished = false;
							}
							// The step word is saved first because advanceAnim may move animIndex
							// to another step.
							final int origAnimIndex = current.animIndex;
							final int origAnimData = current.animData[current.animIndex + 6];
							// Bit 0x1 freezes the step, so it can only end through the end test.
							if ((origAnimData & 0x1) == 0) {
								current.advanceAnim();
							}
							// continue only if advancing did not switch to another animation
							if ((origAnimData & 0x1) != 0
									|| current.animIndex == origAnimIndex) {

								if (isAnimFinished) {
									if ((origAnimData & 0x4) != 0) {
										current.setFacingLeft(!current
												.isFacingLeft());
									}
									final int origActionCode = current.animData[current.animIndex + 2];
									final int origMode = current.mode;
									final int reqActionCode;
									final int reqActionMask;
									// Bit 0x8 asks changeAction to resume lastAction under mask
									// 0x30000000. Otherwise -1 with no mask is passed.
									if ((origAnimData & 0x8) != 0) {
										reqActionCode = current.lastAction;
										reqActionMask = 0x30000000;
									} else {
										reqActionCode = -1;
										reqActionMask = 0;
									}
									if (current.destroy(reqActionCode,
											reqActionMask) == true) {
										if (origMode == 43646976
												&& ((origActionCode & 0x1) != 0)) {
											current.applyFlags(0);
										}
									}

								}

							}
						}
						current.posX += scaleFixed(current.velX);
						// Flag 0x100000 exempts a unit from the cameraMode term in special mode 2.
						if ((GameScreen.isSpecialMode2()) && (current.flags & 0x100000) == 0)
							current.posY += scaleFixed(current.velY + cameraMode);
						else
							current.posY += scaleFixed(current.velY);

						// Flag 0x4 separates the two passes. Gravity needs it set, and then only
						// applies to the player outside state 6 or to type 4 units. Tile collision
						// needs it clear.
						if (!GameScreen.isToggleOn(0)) {

							if ((current.flags & 0x4) != 0
									&& ((current == player && current.state != 6) || current.type == 4)) {
								current.resolveTileCollisions();

							}
						}

						if ((!(GameScreen.isToggleOn(0) || !current
								.isCollidable()))
								&& (current.flags & 0x4) == 0
								&& !(blockingUnit != null && blockingUnit
										.hasProperty(0x2))) {
							current.collideWithTiles(true);
						}

						// Clamps to 0..ammo and 0..keyCount in fixed point. This is skipped while
						// the player is in state 0x39.
						if ((current.isCollidable() || (current
								.isFootSoldier())) && player.state != 0x39) {
							if (current.posX < 0) {
								current.posX = 0;
							} else if (current.posX > (GameScreen.ammo << Fixed.shift)) {
								current.posX = (GameScreen.ammo << Fixed.shift);
							}
							if (current.posY < 0) {
								current.posY = 0;
							} else if (current.posY > (GameScreen.keyCount << Fixed.shift)) {
								current.posY = (GameScreen.keyCount << Fixed.shift);
							}
						}

						// Added after clamping, so this push can carry a unit past the limits
						// above.
						if (GameScreen.isSpecialMode2()) {
							current.posX += scaleFixed(current.extraSpeedX);
						}
						// Rounds the fixed-point position to the nearest pixel. With a shift of 8,
						// posX 384 gives (384 + 128) >> 8 = 2, and 383 gives 1.
						current.x2 = (((current.posX + ((1 << (Fixed.shift - 1))))) >> Fixed.shift);
						current.y2 = (((current.posY + ((1 << (Fixed.shift - 1))))) >> Fixed.shift);
						current.updateBounds();
						if (current.delay > 0) {
							--current.delay;
						}
						// Equivalent to type == 0x12 while the player is in state 0x30 and this
						// unit overlaps the player's target.
						if (!(current.type != 0x12 || !(player.state == 0x30
								&& player.target != null && (intersects(
									current.bounds, player.target.bounds))))) {
							dodging = true;
							dragTarget = current;
						}
					}

				}
			}

			current = next;
		}
		// Cleared after the pass; renderActors refills both lists.
		clearSpecialList();
		clearTargetList();

	}

	private static boolean isZero(int value) {
		return (value == 0);
	}

	static void renderActors() {
		if (GameScreen.cursorSet == 11) {
			return;
		}

		int srcA, srcB;
		Actor next = listHead;
		Actor renderQueue;
		// -1 in element 0 marks a slot as empty. Filled slots must come before empty ones, since
		// the loops below stop at the first empty one.
		for (int i = 0; i < 10; ++i) {
			slotRects[i][0] = -1;
			tableB[i][0] = -1;
		}
		// Updates the leading run of units with negative depth, other than type 39, and stops at
		// the first unit that breaks the run.
		while (next != null) {
			if (next.depth < 0 && next.type != 39) {
				next.update();
				next = next.nextActor2;
				continue;
			}
			next = null;
		}
		next = listHead;

		if (slotRects[0][0] == -1) {
			SoundManager.drawSlot(GLLib.graphics, 0, 0, 1);
		} else {
			int script_min_x, script_min_y, script_max_x, script_max_y;
			script_min_x = GLLib.graphics.getClipX();
			script_min_y = GLLib.graphics.getClipY();
			script_max_x = script_min_x + GLLib.graphics.getClipWidth();
			script_max_y = script_min_y + GLLib.graphics.getClipHeight();

			// Sorts the filled slots by left edge.
			for (int i = 0; i < 10; ++i) {
				if (slotRects[i][0] == -1) {
					break;
				} else {
					for (int j = i + 1; j < 10; ++j) {
						if (slotRects[j][0] == -1) {
							continue;
						}
						if (slotRects[i][0] > slotRects[j][0]) {
							final int temp[] = { slotRects[i][0],
									slotRects[i][1], slotRects[i][2],
									slotRects[i][3] };
							slotRects[i][0] = slotRects[j][0];
							slotRects[i][1] = slotRects[j][1];
							slotRects[i][2] = slotRects[j][2];
							slotRects[i][3] = slotRects[j][3];

							slotRects[j][0] = temp[0];
							slotRects[j][1] = temp[1];
							slotRects[j][2] = temp[2];
							slotRects[j][3] = temp[3];
						}
					}
				}
			}

			// Finds the smallest bottom edge, the horizontal span and the summed widths of the
			// slots.
			int max_slotRects_y = slotRects[0][3];
			int min_slotRects_x = slotRects[0][0];
			int max_slotRects_x = slotRects[0][2];

			int slotRects_width = slotRects[0][2] - slotRects[0][0];
			for (int i = 1; i < 10; ++i) {
				if (slotRects[i][0] == -1) {
					break;
				}
				if (max_slotRects_y > slotRects[i][3]) {
					max_slotRects_y = slotRects[i][3];
				}
				if (min_slotRects_x > slotRects[i][0]) {
					min_slotRects_x = slotRects[i][0];
				}
				if (max_slotRects_x < slotRects[i][2]) {
					max_slotRects_x = slotRects[i][2];
				}
				slotRects_width += slotRects[i][2] - slotRects[i][0];
			}

			max_slotRects_y = max_slotRects_y - cameraY;
			min_slotRects_x = min_slotRects_x - cameraX;
			max_slotRects_x = max_slotRects_x - cameraX;
			// If the slots do not span the screen width, the background is drawn over the whole
			// screen; otherwise only below the smallest bottom edge.
			if (min_slotRects_x > 0 || max_slotRects_x < screenWidth
					|| slotRects_width < screenWidth)
				max_slotRects_y = 0;

			if (max_slotRects_y < screenHeight) {
				GLLib.setClip(GLLib.graphics, 0, max_slotRects_y, screenWidth, screenHeight
						- max_slotRects_y, true);
				SoundManager.drawSlot(GLLib.graphics, 0, 0, 1);
			}

			for (int i = 0; i < 10; ++i) {
				if (slotRects[i][0] == -1) {
					break;
				}
				final int x = slotRects[i][0] - cameraX;
				final int y = slotRects[i][1] - cameraY;
				final int right = slotRects[i][2] - cameraX;
				final int bottom = slotRects[i][3] - cameraY;
				final int clip_x = Math.max(x, script_min_x);
				final int clip_y = Math.max(y, script_min_y);
				final int clip_right = Math.min(right, script_max_x);
				final int clip_bottom = Math.min(bottom, script_max_y);
				// Slots with no area inside the current clip are skipped.
				if (clip_x != clip_right && clip_y != clip_bottom) {
					// Each slot is compared with the script bounds, and only
					// the common region is drawn
					GLLib.setClip(GLLib.graphics, clip_x, clip_y, clip_right - clip_x,
							clip_bottom - clip_y, true);
					GameScreen.checkButtons(clip_x, clip_y, clip_right, clip_bottom);
					if(GameScreen.gameMode2 == 2){

						// Tiles are 40 pixels wide. The range reaches one tile past each edge, and
						// only layers 1 and 2 are drawn.
						final int startX = Math.max(0, slotRects[i][0] / 40);
						final int startY = Math.max(0, slotRects[i][1] / 40);
						final int endX = (slotRects[i][2] / 40) + 1;
						final int endY = (slotRects[i][3] / 40) + 1;

						for (int layer = 0; layer <= 3; layer++) {
							if (layer != 0 && layer != 3) {
								for (int y2 = startY; y2 <= endY; y2++) {
									for (int x2 = startX; x2 <= endX; x2++) {
										final int drawX = x2 * 40 - cameraX;
										final int drawY = y2 * 40 - cameraY;
										SoundManager.drawFrame(GLLib.graphics, layer, x2, y2, drawX,
												drawY);
									}
								}
							}
						}
					}

				}
			}

			// Restores the clip saved before the slot loop.
			GLLib.graphics.setClip(script_min_x, script_min_y, (script_max_x - script_min_x),
					(script_max_y - script_min_y));
		}

		if (GameScreen.isFullMode()
				&& activeDoor != null) {

			GameScreen.redrawMap(false);
		}

		while (next != null
				&& ((GameScreen.gameMode2 == 0 || GameScreen.gameMode2 == 1))) {
			if (next.type == 0x27) {

				next.update();
			}
			next = next.nextActor2;
		}

		renderQueue = head;

		if (GameScreen.isToggleOn(2)) {
			GameScreen.drawTileMap();
		}

		// isInit stays true only during the main draw pass.
		isInit = true;
		clearSpecialList();
		clearTargetList();

		if (selectedActor == null) {
			hasTarget = false;
			targetActor = null;
		}

		boolean hasEnemy = false;
		pendingTarget = null;
		while (renderQueue != null) {
			if (!((renderQueue.flags & 0x800) != 0 || renderQueue
					.isSpecialState() || renderQueue.type == 5
					|| renderQueue.type == 0x25 || renderQueue.type == 0x27 || renderQueue.depth <= -2)) {
				renderQueue.updateCollision();
				if ((renderQueue.flags & 4096) != 0) {
					// While a target or selection exists, the characters are drawn with
					// facingLocked set and are not collected into the lists below.
					if (renderQueue == player) {
						if (targetActor == null) {
							hasEnemy = true;
						}
						if (targetActor != null || selectedActor != null) {
							facingLocked = true;
							renderQueue.update();
							facingLocked = false;
							renderQueue = renderQueue.nextActor2;
							continue;
						}
					}
					if (renderQueue == partner) {
						if (targetActor != null || selectedActor != null) {
							facingLocked = true;
							renderQueue.update();
							facingLocked = false;
							renderQueue = renderQueue.nextActor2;
							continue;
						}
					}
					// Because && binds tighter than ||, hasProperty(0x800) only gates the type
					// 0x19 case. The current target always matches here and is skipped so it can
					// be drawn later.
					if (targetActor == renderQueue
							|| (renderQueue.type == 0x19
									&& renderQueue.stats[11] == 11 && hasEnemy && intersects(
										renderQueue.bounds, player.bounds))
									&& renderQueue.hasProperty(0x800)) {
						targetActor = renderQueue;
						renderQueue = renderQueue.nextActor2;
						continue;
					}
					renderQueue.update();
					if (renderQueue.type == 0x12) {
						// Each list holds at most 20 units; extra ones are drawn but not listed.
						// pendingTarget ends up as the last type 4 unit drawn.
						if (specialCount < 20) {
							specialList[specialCount++] = renderQueue;
						}
					} else if (renderQueue.type == 7 || renderQueue.type == 0x14) {
						if (poolSize < 20) {
							pool[poolSize++] = renderQueue;
						}
					} else if (renderQueue.type == 4) {
						pendingTarget = renderQueue;
					}
				}
			}
			renderQueue = renderQueue.nextActor2;
		}
		isInit = false;

		if (GameScreen.isFullMode()
				&& activeDoor != null) {

			GameScreen.redrawMap(true);
		}

		next = listHead;
		if (GameScreen.gameMode2 == 7 || GameScreen.gameMode2 == 5
				|| GameScreen.gameMode2 == 4 || GameScreen.gameMode2 == 10) {
			scanRect[0] = player.bounds[0];
			scanRect[1] = player.bounds[1];
			scanRect[2] = player.bounds[2];
			scanRect[3] = player.bounds[3];
			// Union of the player's bounds and the partner's previous bounds.
			scanRect[0] = Math.min(scanRect[0], partner.prevBounds[0]);
			scanRect[1] = Math.min(scanRect[1], partner.prevBounds[1]);
			scanRect[2] = Math.max(scanRect[2], partner.prevBounds[2]);
			scanRect[3] = Math.max(scanRect[3], partner.prevBounds[3]);
			// widen the area around both characters
			scanRect[0] -= 43;
			scanRect[1] -= 38;
			scanRect[2] += 43;
			scanRect[3] += 13;
		}

		while (next != null
				&& ((GameScreen.gameMode2 == 7
						|| GameScreen.gameMode2 == 5
						|| GameScreen.gameMode2 == 4 || GameScreen.gameMode2 == 10))) {

			if (next.type == 0x27) {
				if (next.stats[9] >= 0) {
					// The object's area starts at stats[2], stats[3], with width stats[6] and a
					// fixed height of 20. A target in group stats[9] also keeps the object
					// selected.
					if (overlaps(scanRect, next.stats[2],
							next.stats[3], next.stats[2] + next.stats[6],
							next.stats[3] + 20)
							|| (targetActor != null && targetActor.groupId == next.stats[9])) {
						if (targetActor == null) {
							hasTarget = true;
							targetActor = findBySerial(next.stats[9], false);
						}
						selectedActor = next;
					}
				} else {
					next.update();
				}
			}
			next = next.nextActor2;
		}

		// Characters whose top is above the object are drawn before it, and those whose bottom is
		// below are drawn after it, so they appear behind or in front of it.
		if (selectedActor != null) {

			clipRect[0] = selectedActor.stats[2];
			clipRect[1] = selectedActor.stats[3];
			clipRect[2] = clipRect[0] + selectedActor.stats[6];
			clipRect[3] = clipRect[1] + selectedActor.stats[7];

			boolean p2p = false;
			boolean p1p = false;

			if (intersects(clipRect, partner.prevBounds)) {
				p2p = true;
			}
			if (intersects(clipRect, player.prevBounds)) {
				p1p = true;
			}

			if (player != null && !hasTarget) {
				if (player.bounds[1] < clipRect[1]) {
					player.drawOverlay();
					player.render();
				}
				if (partner.bounds[1] < clipRect[1]) {
					partner.drawOverlay();
					partner.render();
				}
			} else {
				if (partner.bounds[1] < clipRect[1]) {
					partner.drawOverlay();
					partner.render();
				}
				if (player.bounds[1] < clipRect[1]) {
					player.drawOverlay();
					player.render();
				}
			}

			selectedActor.update();

			// Recomputed because update may change the stats.
			clipRect[0] = selectedActor.stats[2];
			clipRect[1] = selectedActor.stats[3];
			clipRect[2] = clipRect[0] + selectedActor.stats[6];
			clipRect[3] = clipRect[1] + selectedActor.stats[7];

			if (targetActor != null) {
				targetActor.update();
			}

			if (player == null) {
				if (player.prevBounds[3] > clipRect[3]) {
					player.drawOverlay();
					player.render();
				}
				if (partner.prevBounds[3] > clipRect[3]) {

					partner.drawOverlay();
					partner.render();
				}
			} else {

				if (partner.prevBounds[3] > clipRect[3]) {

					partner.drawOverlay();
					partner.render();
				}
				if (player.prevBounds[3] > clipRect[3]) {

					player.drawOverlay();
					player.render();
				}
			}

			// The selection is dropped once neither character overlaps the object.
			if (!p2p && !p1p) {
				selectedActor = null;
			}
		}

		// Stops at the array end or the first null entry.
		for (int i = 0; i < overlayActors.length && overlayActors[i] != null; i++) {
			offsetBuf[0] = offsetBuf[1] = offsetBuf[2] = offsetBuf[3] = 0;
			final Actor actor = overlayActors[i];
			srcA = actor.anim.sequenceIndex;
			srcB = actor.anim.frameIndex;

			// The clip comes from fillPixels only when the tiles have flag 0x8000 and sprite
			// bounds are on. Otherwise it has zero width and height at the unit position.
			if ((actor.ti.flags & 0x8000) != 0) {
				if (Fixed.frameRectsEnabled) {
					actor.ti.fillPixels(srcA, srcB, 1, offsetBuf, actor.flags,
							false);
				}
			}
			offsetBuf[0] = offsetBuf[0] + actor.x2;
			offsetBuf[1] = offsetBuf[1] + actor.y2;

			GLLib.setClip(GLLib.graphics, offsetBuf[0] - cameraX, offsetBuf[1]
					- cameraY, offsetBuf[2], offsetBuf[3], true);
			actor.ti.drawFrame(GLLib.graphics, srcA, srcB, actor.x2
					- cameraX, actor.y2
					- cameraY, 0, 0, 0);
			// The full-screen clip is restored after each overlay.
			GLLib.setClip(GLLib.graphics, 0, 0, screenWidth, screenHeight, true);
		}
	}

	private void setTickCounter(int p1) {
		timer = p1;
	}

	/**
	 * Returns the low 32 bits of the long timer.
	 */
	private int tickTimer(int p1) {
		timer += p1;
		return (int) timer;
	}

	private static void clearSpecialList() {
		for (int i = 0; i < specialCount; ++i)
			specialList[i] = null;
		specialCount = 0;
	}

	private static void clearTargetList() {
		for (int i = 0; i < poolSize; ++i)
			pool[i] = null;
		poolSize = 0;
	}

	/**
	 * When riding a type 17 owner outside states 100 and 102, the owner's speed is added on top of
	 * value.
	 */
	private void setSpeedX(int value) {
		if (velX != value)
			velX = value;
		if (isFootSoldier() && state != 100 && state != 102
				&& owner != null && owner.type == 17) {
			velX += owner.velX;

		}
	}

	private void setSpeedY(int value) {
		if (velY != value)
			velY = value;
		if (isFootSoldier() && state != 100 && state != 102
				&& owner != null && owner.type == 17) {
			velY += owner.velY;

		}
	}

	/**
	 * Only true in alt mode.
	 */
	private boolean isSpecialState() {
		return GameScreen.isAltMode()
				&& ((type == 0x3 && state == 0x3eb)
				|| (type == 0x2a && hasProperty(0x2))
				|| (type == 0x1d && stats[10] == 1));
	}

  private static boolean fireHeld;
  private static boolean attackHeld;
  private static boolean altAttackHeld;

  private static int smoothedOffset;
  static Actor templateActor;

  private int advanceAnim()
  {
    // dir starts at 1, and some paths below rely on that. Type 4 uses it as a fixed true. Type 40
    // keeps it when a falling sweep reaches 2 and flips limits[1], so the sweep still moves on to
    // 1.
    int dir = 1;
    int zero = 0;
    int currentMode = mode;
    int currentState = state;
    switch (type)
    {
      case 0:
        if (stats[14] == 0) {
          int[] ts = { 0, 0, 0, 0 };
          ts[0] = (stats[10] + posX2);
          ts[1] = (stats[11] + posY2);
          ts[2] = (ts[0] + stats[12]);
          ts[3] = (ts[1] + stats[13]);
          if (overlaps(ts, player.bounds)) {
            // Bit 0x80 marks that the player is inside, so the sound plays once per entry.
            if ((flags & 0x80) == 0) {
              setFlag(128);
              playSound(stats[15], 2);
            }
          } else {
            // Leaving clears bit 0x80 so the next entry plays the sound again.
            flags &= -129;
          }
          if ((animationEnded()) && (anim.sequenceIndex == stats[15])) {
            playSound(stats[8], 0);
          }
        }
        else if ((stats[14] == 2) && 
          (anim.sequenceIndex != stats[15])) {
          int[] ts = { 0, 0, 0, 0 };
          ts[0] = (stats[10] + posX2);
          ts[1] = (stats[11] + posY2);
          ts[2] = (ts[0] + stats[12]);
          ts[3] = (ts[1] + stats[13]);
          // In hard mode the player's prevBounds is tested instead of bounds.
          if (overlaps(ts, 
            isHardMode() ? 
            player.prevBounds : 
            player.bounds)) {
            playSound(stats[15], 2);
          }
        }
        break;
      case 1:
      case 2:
        updateLogic();

        // Bits 32768 and 1048576 last one tick: they are cleared right after the AI update.
        if (hasWFlag(32768))
        {
          clearWFlag(32768);
        }

        if (hasWFlag(1048576))
        {
          clearWFlag(1048576);
        }
        break;
      case 3:
        updateApproach();
        break;
      case 4:
        if (stats[8] == 1) {
          collideWithTiles(true);
          switch (state) {
          case 1000:
            if (isCombatType(action)) {
              handleEvent(0, 1005, 0);
              if (isMeleeType(action))
                setSpeedX(-velX);
            }
            break;
          case 1002:
            if (action > 0) {
              changeState(0, 1000, 0);
            }
            break;
          case 1005:
            if (isCombatType(action)) {
              setSpeedX(accelerate(velX, Chair, HalfBrickH, isMeleeType(action)));
            }
            else {
              // With dir equal to 1, the last argument is simply velX < 0.
              setSpeedX(stepWithinBounds(velX, Chair / 2, 
                0, 
                velX >= 0 ? false : dir != 0));
            }
            // Velocity toward a flagged side is zeroed: negative when canMoveA is set, positive
            // when canMoveB is set.
            if (((canMoveA) && (velX < 0)) || 
              ((canMoveB) && (velX > 0))) {
              setSpeedX(0);
            }

            if (velX == 0) {
              setState(0, 1000, 0);
            }

            applyVelocity();
            if (overlaps(player.bounds, bounds)) {
              activeCount = 0;
            }
            break;
          }

          if (action <= 0) {
            handleEvent(0, 1002, 0);
          }
        } else {
          updateInert();
        }
        break;
      case 5:
        updateInteraction();
        break;
      case 6:
        updateMovement2();
        break;
      case 7:
        updateBehavior();
        break;
      case 8:
        switch (state)
        {
        case 1000:
          if ((overlaps(player.bounds, bounds)) && (player.hasWFlag(16)) && 
            (player.mode != 131072)) {
            destroy(-1, 0);
          }
          pushOther(player);
          // Only the active actor advances, and only once the player's target reaches state 1005.
          if ((activeActor != this) || (player.target == null) || 
            (player.target.state != 1005)) break;
          handleEvent(0, 1001, 0);
          break;
        case 1001:
          if ((flags & 0x1000) == 0) break;
          if (isAnimFinished()) {
            handleEvent(0, 1006, 0);
            if (partner.hasWFlag(33554432))
              player.addWFlag(67108864);
          }
          else {
            pushOther(player);
          }
          break;
        case 1006:
          if ((activeActor != player) && (!hasWFlag(4))) {
            addWFlag(4);
            activeActor = player;
            // This clears bit 0x4000000, which was set on cameraZone when a target took the
            // camera.
            cameraZone.flags &= -67108865;
            player.clearWFlag(2);
            player.target = null;
          }
        }

        break;
      case 9:
        switch (state)
        {
        case 1004:
        case 1009:
          separateFrom(player);
          if ((player.state == 48) && (player.target != null)) {
            if ((overlaps(bounds, player.target.bounds)) && 
                (!player.target.hasWFlag(1024))) {
              player.target.addWFlag(1024);
            }
            else if ((overlaps(bounds, player.target.bounds)) && (player.target.type != 14)) {
              handleEvent(0, state == 1009 ? 1010 : 1007, 0);
            }
          }
          else
          {
            engageTarget(player);
          }
          resolveCarry();
          // The push applies only within 3/4 of this box's height vertically. For example, height
          // 40 gives 30.
          if ((!player.hasWFlag(128)) && 
            (Math.abs(player.posY2 - posY2) <= 3 * ((bounds[3] - bounds[1] >> 2))))
          {
            pushOther(player);
          }
          if (isHardMode())
            updateHardMode();
        }
        break;
      case 10:
        updateSpawn();
        break;
      case 11:
        updateProjectile();
        break;
      case 12:
        if (anim.sequenceIndex != 2) {
          if (hasWFlag(2)) {
            setPosition(player.bounds[0] + player.bounds[2] >> 1 << Fixed.fracBits, player.bounds[1] + player.bounds[3] >> 1 << Fixed.fracBits);
          }if ((!hasWFlag(1)) && (anim.isFinished())) {
            refreshAnimation();
          }
        }
        break;
      case 13:
        if (state == 1000) {
          pushOther(player);
          markTargetHit(player);
          if (player.hasWFlag(1048576)) {
            // A hit needs state 3 and either attackBox2 overlapping, or body overlap while
            // attackBox2 has nonzero width.
            if ((player.state == 3) && (
              (overlaps(bounds, player.attackBox2)) || 
              ((overlaps(bounds, player.bounds)) && (player.attackBox2[0] != player.attackBox2[2]))))
              destroy(-1, 0);
          }
        }
        break;
      case 14:
        updatePushBlock();
        break;
      case 15:
        updateByState();
        break;
      case 16:
        switch (state)
        {
        case 1003:
          if (overlaps(player.bounds, bounds)) {
            applyEffect(this, 1);
            player.target = this;
            GameScreen.setListener(this);
          } else {
            releaseCarried();
            GameScreen.clearListener(this);
            GameScreen.bottomHidden = false;
            if (player.target == this)
              player.target = null;
          }
          break;
        case 1004:
          timer -= GLLib.frameTime;

          // The clamp comes before the checks, so an expired timer takes the timer == 0 path back
          // to state 1003.
          if (timer < 0L) {
            timer = 0L;
            GameScreen.bottomHidden = false;
          }if (timer > 20000L) {
            if (GameScreen.gameMode2 != 8) {
              GameScreen.switchScreen(19);
            }
            state = 1005;
            playSound(17, 2);
            timer = 0L;
            releaseCarried();
            GameScreen.clearSelectedItem();
            GameScreen.bottomHidden = false;
            target = findBySerial(stats[8], false);
            if (target != null)
            {
              // A type 81 target is not given the camera or made the active actor.
              if (target.type != 81)
              {
                activeActor = target;
                addWFlag(2);
                cameraZone.setFlag(67108864);
                player.addWFlag(2);
              }
            }
            player.playSound(44, 2);
            player.queueState(65536, 0);
          }
          else if (timer == 0L) {
            playSound(17, 2);
            state = 1003;
            player.playSound(44, 2);
            player.queueState(65536, 0);
          }
          else if (animationEnded()) {
            playSound(18, 2);
          }
          break;
        }
        break;
      case 17:
        updateInteract();
        break;
      case 18:
        checkContact();
        break;
      case 19:
        stepMovement();
        break;
      case 20:
        updateAttackState();
        break;
      case 21:
      {
        if (GameScreen.isToggleOn(0))
        {
          setVelocity(0, 0);

          // Each tick moves one 80-pixel step. The first matching key pair wins, so only one axis
          // moves.
          if ((GLLib.wasKeyPressed(3)) || (GLLib.wasKeyPressed(10)))
          {
            posX -= 80 << Fixed.fracBits;
          }
          else if ((GLLib.wasKeyPressed(4)) || (GLLib.wasKeyPressed(12)))
          {
            posX += 80 << Fixed.fracBits;
          }
          else if ((GLLib.wasKeyPressed(1)) || (GLLib.wasKeyPressed(8)))
          {
            posY -= 80 << Fixed.fracBits;
          }
          else if ((GLLib.wasKeyPressed(2)) || (GLLib.wasKeyPressed(14)))
          {
            posY += 80 << Fixed.fracBits;
          }

          cameraZone.setFlag(16777216);
          return -99;
        }

        if ((GameScreen.gameMode == 3) && (player == this) && 
          (target != null)) {
          playSound(2, 0);
          moveToward(FollowSpeed, target.posX, target.posY);
          return -99;
        }
        // tile column under the actor's centre (tiles are 40 pixels wide)
        int xRight = ((posX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits) / 40);
        int leftEdge = bounds[0];
        // Both rows get the same 8000 offset. The side probes sample a quarter of the box height
        // below its top.
        int topEdge = bounds[1] + 8000 + ((bounds[3] - bounds[1]) >> 2);
        int rightEdge = bounds[2];
        int bottomEdge = bounds[3] + 8000;
        leftTileType = tileAt(leftEdge / 40, topEdge / 40);
        lockRight = tileAt(rightEdge / 40, topEdge / 40);
        lockFront = tileAt(xRight, topEdge / 40);
        action = tileAt(xRight, bottomEdge / 40);
        int nextRight = tileAt(leftEdge / 40 + 1, topEdge / 40);
        int nextLeftOfRight = tileAt(rightEdge / 40 - 1, topEdge / 40);
        int leftCell = tileAt(leftEdge / 40 - 1, topEdge / 40);
        int leftCell2 = tileAt(leftEdge / 40 - 2, topEdge / 40);
        // If the left edge and the two cells to its left are all type 2, the actor is pushed
        // right. It moves a whole tile when the next cell is also type 2, otherwise to the next
        // tile boundary. For example, leftEdge 95 moves 25 pixels to 120.
        if ((leftTileType == 2) && (leftCell == 2) && (leftCell2 == 2))
        {
          if (nextRight == 2)
          {
            posX += 40 << Fixed.shift;
          }
          else
          {
            posX += 40 - leftEdge % 40 << Fixed.fracBits;
          }
        }
        else if (lockRight == 2)
        {
          if (nextLeftOfRight == 2)
          {
            posX -= 40 << Fixed.shift;
          }
          else
          {
            posX -= rightEdge % 40 << Fixed.fracBits;
          }
        }

        // The box is kept inside the view band from cameraY to cameraY + ViewHeight. For example,
        // a top 12 pixels above cameraY moves the actor 12 pixels down.
        if (bounds[1] < cameraY) {
          posY += cameraY - bounds[1] << Fixed.fracBits;
        }
        else if (bounds[3] > cameraY + screenHeight) {
          posY -= bounds[3] - (cameraY + screenHeight) << Fixed.fracBits;
        }
        switch (state) {
        // If the idle start does not fire, case 0 falls through into the walking cases on purpose.
        case 0:
          if (isIdle()) {
            lastActionTime = System.currentTimeMillis();
            resetVelocity();
            changeState(65536, 56);
            playSound(15, 2);
            GameScreen.switchScreen(31);
            return -99;
          }
        case 215:
        case 212:
        case 211:
        case 210:
          int kind;
          if ((kind = currentInput()) == -1) {
            if (!hasWFlag(128)) {
              playSound(0, 0);
              resetVelocity();
            }
            smoothedOffset = 0;
          } else {
            if (!hasWFlag(128)) {
              int flag;
              // A change of direction restarts the smoothed speed from 0 and raises the turn
              // events.
              if (kind != direction) {
                smoothedOffset = 0;
                flag = 1;
              } else {
                flag = 0;
              }if (kind == 0) {
                playSound(2, 0);
              }
              else if (kind == 1) {
                playSound(1, 0);
              }
              else if ((kind != 2) && (kind != 4) && (kind != 6)) {
                // Kinds 2, 4 and 6 share one facing and every other kind the other. TurnBoost is
                // applied only when the current velocity points the opposite way.
                if (flag != 0)
                {
                  if (velX < 0) {
                    extraSpeedX = -TurnBoost;
                  }
                  handleEvent(65536, 209, 0);
                } else {
                  playSound(6, 0);
                }
              }
              else if (flag != 0)
              {
                if (velX > 0) {
                  extraSpeedX = TurnBoost;
                }
                handleEvent(65536, 208, 0);
              } else {
                playSound(4, 0);
              }
            }

            direction = kind;
            smoothedOffset = 
              accelerate(smoothedOffset, WalkAccel, WalkMaxSpeed, false);

            extraSpeedX = stepWithinBounds(extraSpeedX, BoostDecay, 
              0, 
              extraSpeedX < 0);
            moveInDirection(smoothedOffset, kind);
          }
          break;
        case 56:
          updateTimers();
          break;
        case 201:
          // In state 201 the cooldown starts at 100 at least, rises 5 per tick and stops at 150,
          // so it is full after 10 ticks.
          if (cooldown < 100) {
            cooldown = 100;
          }
          cooldown += 5;
          if (cooldown > 150) {
            cooldown = 150;
          }
          break;
        case 203:
          // From 150 this takes 11 ticks to drop below 100 (95). Then the cooldown is zeroed and
          // the action starts once.
          cooldown -= 5;
          if (cooldown < 100) {
            cooldown = 0;
            setDelay(10, true, 2);
          }
          break;
        case 205:
          updateRecovery();
          break;
        case 206:
          updateRecovery();
          break;
        }
        if ((canInteract) && (state != 2) && (state != 200) && 
          (state != 201) && (state != 202) && (state != 203) && (state != 204) && 
          (activeCount > 0) && (!hasWFlag(128))) {
          // Only candidates nearer than 200000 count. These are type 32 in state 1000 or 1002, and
          // type 35 with stats[13] equal to 0 or 1.
          int bestDist = 200000;
          Actor p1 = null;
          for (Actor p2 = firstActor; p2 != null; p2 = p2.nextActor) {
            if ((p2.type != 32) || (
              (p2.state != 1000) && (p2.state != 1002))) {
              if (p2.type != 35) continue; if ((p2.stats[13] != 0) && (p2.stats[13] != 1)) continue;
            }
            int span = distance(posX - p2.posX, 
              posY - p2.posY);
            if (span >= bestDist) continue;
            p1 = p2;
            bestDist = span;
          }

          // The actor faces true when there is no candidate or the candidate is to its left.
          if ((p1 == null) || (posX2 > p1.posX2)) {
            setFacingLeft(true);
          } else {
            setFacingLeft(false);
          }

          handleEvent(65536, 2, 0);
        }
        break;
      }
      case 22:
        switch (state) {
        case 1000:
          if (altSprite.mode != 131072) {
            canInteractWith(altSprite);
            if (overlaps(altSprite.bounds, bounds)) {
              setState(0, 1003, 0);
            }
          }
          break;
        case 1001:
          if ((overlaps(bounds, altSprite.bounds)) && 
            (altSprite.bounds[1] > bounds[1]) && (
            altSprite.mode != 131072)) {
            GameScreen.switchScreen(29);
            if (altSprite.hasWFlag(128)) {
              altSprite.clearWFlag(128);
              smoothedOffset = 0;
            }
            altSprite.handleEvent(131072, 200, 0);
          }

          break;
        case 1002:
          Actor p1 = altSprite;
          int[] box = bounds;
          int x1 = posX2;
          // y1 and y2 sit half a box height above posY2.
          int y1 = posY2 - ((box[3] - box[1]) >> 1);
          int[] box1 = p1.bounds;
          int x2 = p1.posX2;
          int y2 = p1.posY2 - ((box1[3] - box1[1]) >> 1);
          int dx = Math.abs(x1 - x2);
          int dy = Math.abs(y1 - y2);
          int dist = GLLib.isqrt(dy * dy + dx * dx);

          // Contact is tested against the sum of both shadowOffset values.
          if (dist < shadowOffset + p1.shadowOffset) 
          {
            // 6291456 is 0x200000 | 0x400000. If neither bit is set, the other sprite is captured
            // and owned by this actor. Otherwise it is pulled in.
            if (!altSprite.hasWFlag(6291456)) {
              altSprite.handleEvent(65536, 212, 0);
              altSprite.owner = this;
              altSprite.addWFlag(2097152);
            }
            else {
              p1 = altSprite;
              int selfX = posX;
              int selfY = posY;
              int deltaX = selfX - p1.posX;
              int deltaY = selfY - p1.posY;
              int span = distance(deltaX, deltaY);
              // Within one step the target is stopped instead of moved, so it cannot overshoot
              // this actor.
              if (span <= scaleFixed(PushStep))
                p1.resetVelocity();
              else {
                // This is PushStep scaled by deltaX / span, rounded half up by the doubling, +1
                // and >>1. With deltaX = 3 and span = 5 it is 0.6 of PushStep. The delta runs from
                // p1 to this actor, so adding it moves p1 toward this one.
                int stepX = deltaX != 0 ? (int)(((long)(int)((long)PushStep * deltaX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / span + 1L) >> 1 : 0;

                int stepY = deltaY != 0 ? (int)(((long)(int)((long)PushStep * deltaY + (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / span + 1L) >> 1 : zero;

                int rawX = p1.posX;
                p1.posX = (scaleFixed(stepX) + rawX);
                p1.posY += scaleFixed(stepY);
              }
            }
          }
          else
          {
            // Only the owning actor may release the captured sprite, so one actor cannot free
            // another's capture.
            if ((altSprite.owner == null) || 
              (altSprite.owner != this)) break;
            altSprite.clearWFlag(2097152);
            altSprite.owner = null;
            altSprite.handleEvent(65536, 0, 0);
          }

          break;
        case 1013:
          if (animationEnded())
            refreshAnimation();
          break;
        case 1014:
          // The absolute value keeps this speed from being negative.
          setSpeedY(Math.abs(stats[9] << Fixed.fracBits));
          if (velY != 0)
            setPosition(posX2 << Fixed.fracBits, posY2 << Fixed.fracBits);
          if (boxIntersects(bounds, player.bounds))
            handleEvent(0, 1013, 0);
          break;
        }
        break;
      case 23:
        switch (state) {
        case 1000:
          if (hasWFlag(8))
          {
            // The actor rides above altSprite until the last 5 frames. stats[8] keeps its height
            // relative to cameraY, so after release it stays at the same screen height while the
            // camera scrolls.
            if (anim.frameIndex >= anim.getCurrentLength() - 5) break;
            posX2 = (altSprite.bounds[0] + altSprite.bounds[2] >> 1);
            posY2 = (altSprite.bounds[1] - ((altSprite.bounds[3] - altSprite.bounds[1]) >> 1));

            posX = (posX2 << Fixed.fracBits);
            posY = (posY2 << Fixed.fracBits);
            stats[8] = ((short)(posY2 - cameraY));
          } else {
            posY2 = (cameraY + stats[8]);
            posY = (posY2 << Fixed.fracBits);
            // This bit is cleared again when the drop starts in state 1001.
            setFlag(1048576);
          }
          break;
        case 1001:
          if (posY2 > cameraY + stats[8]) {
            handleEvent(0, 1002, 0);
            flags &= -1048577;
            for (Actor p1 = firstActor; p1 != null; p1 = p1.nextActor)
              if ((p1.type == 22) && (p1.state == 1000) && 
                (overlaps(bounds, p1.bounds)))
                p1.handleEvent(0, 1003, 0);
          }
          break;
        case 1002:
          canInteractWith(player);
          break;
        }

        break;
      case 24:
        updateChase();
        break;
      case 25:
        if (hasWFlag(128))
          updateLever();
        else if (stats[11] == 7)
          updateTrigger2();
        else if (stats[11] == 11)
          updateSpriteLogic();
        else
          updateCrate();
        break;
      case 26:
        updateCycle();
        break;
      case 27:
        if ((state == 1004) && (overlaps(bounds, altSprite.bounds)))
          handleEvent(0, 1005, 0);
        break;
      case 28:
        updateState();
        break;
      case 29:
        updateMode();
        break;
      case 30:
        updateState2();
        break;
      case 31:
        updateZone();
        break;
      case 32:
        updateChase2();
        break;
      case 33:
        updateState3();
        break;
      case 34:
        updateLift();
        break;
      case 35:
        updateBehaviour2();
        break;
      case 36:
        updateStateMachine();
        break;
      case 38:
        anim.altFrame = stats[8];

        if ((altId & GameScreen.bitOf(6)) != 0L) {
          if ((isHardMode()) && (overlaps(prevBounds, player.prevBounds))) {
            pushOther(player);
            // The increment always runs, because it is the first operand. && binds tighter than
            // ||, so the test is either (count reaches 0 with a carried sprite that has no target)
            // or (a carried sprite targets this and a button is held). selectedLevel is reset to
            // -1 further down, so the first overlapping tick gives 0.
            if ((++GameScreen.selectedLevel == 0) && 
              (
              (carriedSprite != null) && (carriedSprite.target == null)) || 
              (
              (carriedSprite != null) && (carriedSprite.target == this) && 
              ((fireHeld) || 
              (attackHeld) || 
              (altAttackHeld))))
            {
              GameScreen.switchScreen(45);
            }

            showIcon(this, 29, bounds[3] - bounds[1] >> 2, 32);
          }
          else if ((overlaps(bounds, player.bounds)) && (!isHardMode()))
          {
            pushOther(player);
          }
          // In hard mode, while prevBounds overlaps, the icon stays and the release and reset
          // below are skipped.
          if ((isHardMode()) && (overlaps(bounds, player.prevBounds))) {
            showIcon(this, 29, bounds[3] - bounds[1] >> 2, 32);
            break;
          }
          releaseCarried();
          GameScreen.selectedLevel = -1;
          break;
        }
        if ((pendingTarget != null) && 
          (pendingTarget.equals(this)))
        {
          if ((anim.sequenceIndex == stats[7] + 2) && (anim.isFinished()))
          {
            GameScreen.switchScreen(11);
            playSound(stats[7], 0);
            pendingTarget = null;
            lastTarget = null;
          }
          else if ((anim.sequenceIndex == stats[7] + 1) && (anim.isFinished()))
          {
            playSound(stats[7] + 2, 2);
          }
        }
        if (stats[9] != -1) {
          if (anim.sequenceIndex == stats[7] + 1) {
            if ((player.state == 59) && (anim.isFinished()))
            {
              playSound(stats[7] + 2, 2);
              break;
            }

            if ((anim.isFinished()) && (player.state != 58) && (player.state != 59) && (overlaps(bounds, player.bounds)))
            {
              pendingTarget = findBySerial(stats[9], false);
              if (isHardMode()) {
                player.playSound(124, 2);
                setFlag(16);
                player.queueState(393216, 58);
                if (partner.state != 50) {
                  partner.playSound(124, 2);
                  partner.queueState(524288, 17);
                }
              } else {
                player.handleEvent(65536, 58, 0);
                partner.setModeState(327680, 203);
              }

              if (stats[10] == 1) {
                GameScreen.beginPause(0);
                GameScreen.difficulty = 0;
              } }
            break;
          }
          if (anim.sequenceIndex == stats[7] + 2)
          {
            if (anim.isFinished()) {
              playSound(stats[7], 0);
              // This clears bit 256, which was set when the sequence started.
              flags &= -257;
            }
            break;
          }
          if ((anim.sequenceIndex == stats[7]) && (pendingTarget == null))
          {
            if (overlaps(bounds, isHardMode() ? player.prevBounds : player.bounds))
              showIcon(this, 10, bounds[3] - bounds[1] >> 1, 0);
            else if ((carriedSprite != null) && (carriedSprite.target != null) && 
              (equals(carriedSprite.target))) {
              releaseCarried();
            }

            if ((fireHeld) && (overlaps(bounds, 
              isHardMode() ? 
              player.prevBounds : 
              player.bounds)))
            {
              lastTarget = this;
              playSound(stats[7] + 1, 2);
              GameScreen.switchScreen(12);
              setFlag(256);
              player.resetVelocity();
              player.addWFlag(2);
              player.setPosition(posX, posY);
              if (partner.state != 50) {
                partner.resetVelocity();
                partner.addWFlag(2);
              }

              releaseCarried();
            }
          }
        }
        break;
      case 40:
        pushOther(player);
        timer -= GLLib.frameTime;
        if (timer < 0L) {
          if (linkedActor != null) {
            linkedActor.release(true);
          }
          // The previous spawn is released first, so each actor keeps at most one linked spawn.
          linkedActor = spawnActor(11, 38, limits[2], posX2, posY2, 
            4 | (limits[1] == 1 ? 1 : 0), 0);

          linkedActor.target = this;
          timer = stats[10];
          int facing = limits[2];
          // The screen switch uses the facing from before this tick's step.
          if ((limits[2] == 1) || (limits[2] == 2) || 
            (limits[2] == 3) || (limits[2] == 4) || 
            (limits[2] == 5) || (limits[2] == 6) || 
            (limits[2] == 7) || (limits[2] == 8) || 
            (limits[2] == 9)) {
            GameScreen.switchScreen(47);
          }
          // limits[2] bounces between 1 and 9, and limits[1] holds the current sweep direction.
          // With limits[0] == 1, limits[1] == 1 counts down and 0 counts up; otherwise the
          // meanings are swapped. For example, with limits[0] == 1 the sweep goes 1, 2, ..., 9,
          // then back 8, 7, ..., 1.
          if (limits[0] == 1) {
            if (limits[1] == 1) {
              if (facing == 2) limits[1] = 0;
              else
                dir = facing - 1;
            }
            else if (facing == 9) {
              limits[1] = 1; dir = 8;
            } else {
              dir = facing + 1;
            }
          }
          else if (limits[1] == 1) {
            if (facing == 8) {
              limits[1] = 0; dir = 9;
            } else {
              dir = facing + 1;
            }
          }
          else if (facing == 1) {
            limits[1] = 1; dir = 2;
          } else {
            dir = facing - 1;
          }

          limits[2] = dir;
        }
        break;
      case 41:
        updateTrap();
        break;
      case 42:
        if (stats[10] == 1) {
          if ((overlaps(bounds, player.bounds)) && 
            (anim.sequenceIndex == stats[8])) {
            playSound(stats[8] + 1, 2);
            spawnActor(6, 7, 0, bounds[0]
              + bounds[2] >> 1, bounds[1]
              + bounds[3] >> 1, 0, 0).handleEvent(0, 1003, 0);
          }
          if (animationEnded()) refreshAnimation();
        }
        break;
      case 78:
        alignWithTarget();
        break;
      case 79:
        if ((stats[7] == 2) || (stats[7] == 4) || 
          (stats[7] == 3))
          updatePull();
        else
          updateGrab();
        break;
      case 80:
        switch (stats[8]) {
        case 1:
          Actor p1 = findBySerial(stats[11], false);
          int typeOne = (p1 != null) && (p1.isTypeOne()) ? 1 : 0;
          if (p1 == null) {
            // If no actor has serial stats[11], the player is checked instead.
            p1 = player;
          }
          p1.prevBounds[3] += 10;

          if ((overlaps(bounds, p1.prevBounds)) && (p1 == player)) {
            setSelected(this);
            if ((typeOne != 0) && (p1 == player)) {
              p1.addWFlag(536870912);
            }
            if ((flags & 0x80) == 0) {
              setFlag(128);
            }if (((cameraZone.stats[12] & 0x1) != 0) && 
              (p1.posX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits < bounds[0]) && 
              (p1.prevFixedX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits >= bounds[0])) {
              p1.posX = (bounds[0] << Fixed.fracBits);
            }

            if (((cameraZone.stats[12] & 0x4) != 0) && 
              (p1.posX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits > bounds[2]) && 
              (p1.prevFixedX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits <= bounds[2])) {
              p1.posX = (bounds[2] << Fixed.fracBits);
            }
            if ((cameraZone.stats[12] & 0x2) != 0) {
              int[] box;
              if (isHardMode())
                box = p1.prevBounds;
              else {
                box = p1.bounds;
              }
              int spare = box[3] - (p1.posY + (1 << Fixed.fracBits - 1) >> Fixed.fracBits);

              if (box[1] < bounds[1]) {
                p1.posY = (bounds[1] - (box[1] - box[3] - spare) << Fixed.fracBits);
              }
            }

            // fixedBottom is the previous Y for the bottom edge, just as prevFixedX is the
            // previous X for the side edges.
            if (((cameraZone.stats[12] & 0x8) != 0) && 
              (p1.posY + (1 << Fixed.fracBits - 1) >> Fixed.fracBits > bounds[3]) && 
              (p1.fixedBottom + (1 << Fixed.fracBits - 1) >> Fixed.fracBits <= bounds[3])) {
              p1.posY = (bounds[3] << Fixed.fracBits);
            }
          }
          else if ((flags & 0x80) != 0) {
            flags &= -129;
            if (p1.hasWFlag(536870912)) {
              p1.clearWFlag(536870912);
            }
            // Same rule: only the current camera zone hands selection back.
            if (cameraZone == this) {
              setSelected(templateActor);
            }
          }

          break;
        case 2:
        case 3:
          // The enter logic runs once per entry, guarded by bit 0x80. The camera flag is set
          // unless bit 256 is set and timeUp is clear, and timeUp is used up here.
          if (overlaps(bounds, activeActor.bounds)) {
            if ((flags & 0x80) == 0) {
              setSelected(this);
              setFlag(128);

              if ((!hasWFlag(256)) || (timeUp)) {
                cameraZone.setFlag(16777216);
                timeUp = false;
              }
            }
          }
          else if ((flags & 0x80) != 0) {
            // Selection falls back to templateActor only if this is still the camera zone, so a
            // later zone is not overwritten.
            if (cameraZone == this) {
              setSelected(templateActor);
            }
            flags &= -129;
          }
          break;
        }
        break;
      case 81:
        updateTriggers();
        break;
    }
    return -99;
  }

	private static boolean canSwapPlayers;
	private static Actor lastGrabber;
	public static Actor activeTarget;
	public static boolean cornerTaken;
	private static byte comboStep;

	// AI update
	private void updateStateMachine() {
		// Only units whose stats[13] is 1 run this machine. The first such unit claims
		// activeTarget.
		if (stats[13] == 1) {
			if (activeTarget == null) {
				activeTarget = this;
			}
			if (state == 1000 || state == 1001) {
				// Touching the player in states 1000 and 1001 sends message 1, unless the player
				// has flag 128 or 256.
				if (overlaps(player.prevBounds, prevBounds)
						&& !player.hasWFlag(128) && !player.hasWFlag(256)) {
					player.linkTo(1, this);
				}
			}
			switch (state) {
			case 1000:
				if (collidesWith(extraUnit)) {
					handleContact(activeTarget);
				}
				if (isTimerExpired()) {
					changeState(0, 1001);
					playAnimation(21, direction, 0);
				}
				break;
			case 1001: {
				if (collidesWith(extraUnit)) {
					handleContact(activeTarget);
				}
				if (stats[12] == -1) { // no next
					if (target != null) {
						Actor reached = target;
						if (canReach(target.posX, target.posY, ScreenLayout.eightUnitB,
								scaleSpeed(ScreenLayout.eightUnitB), -1, null)) {
							setState(0, 1000, 0);
							timer = 2500L;
							if (target != null) {
								target = null;
							}
							Actor neighbour = findBySerial(reached.stats[12], false);
							if (neighbour != null) {
								target = neighbour;
							} else {
								target = findByType(3, 0);
							}
							// At the end of the chain the unit jumps onto the type 3 unit and
							// takes flag 2.
							if (neighbour == null) {
								setPosition(target.posX, target.posY);
								direction = target.stats[11];
								playAnimation(0, direction, 0);
								addFlag(2);
								break;
							}
							setPosition(reached.posX, reached.posY);
							direction = reached.stats[11];
							playAnimation(0, direction, 0);
						}
					}
					break;
				}
				Actor waypoint = findBySerial(stats[12], false);
				if (waypoint != null) {
					int speed = ScreenLayout.eightUnitB;
					if (canReach(waypoint.posX, waypoint.posY, speed, scaleSpeed(speed), -1,
							waypoint)) {
						setState(0, 1000, 0);
						timer = 2500L;
						// Clearing the id makes later updates follow the target chain instead.
						stats[12] = -1;
						if (target != null) {
							target = null;
						}
						Actor next = findBySerial(waypoint.stats[12], false);
						if (next != null) {
							target = next;
						} else {
							target = findByType(4, 0);
						}
						if (target != null) {
							setPosition(waypoint.posX, waypoint.posY);
							playSound(waypoint.stats[7], 0);
							direction = waypoint.stats[11];
						}
					}
				}
				break;
			}
			case 1002:
				if (!collidesWith(player)) {
					if (chaseTarget == null) {
						chaseTarget = findByType(8, 1);
					}
					if (chaseTarget != null) {
						if (inAnimationRange(15, 17)
								&& !animationDone()) {
							resetVelocity();
						} else if (canReach(chaseTarget.posX,
								chaseTarget.posY, ScreenLayout.eightUnitC, scaleSpeed(ScreenLayout.eightUnitC), 12,
								chaseTarget)) {
							chaseTarget = findByType(8, 1);
						}
					}
				}
				break;
			case 1003: {
				if (inAnimationRange(4, 6)) {
					faceTarget(player);
					if (isAnimFinished()) {
						playSound(12, 0);
					}
					break;
				}
				// The unit re-targets whenever the current target is not of type 36.
				if (target == null || (target != null && target.type != 36)) {
					if (target != null) {
						target = null;
					}
					target = findByType(3, 0);
					int dx = target.posX - posX;
					int dy = target.posY - posY;
					// Forcing a zero dy to 1 keeps the ratio below from dividing by zero.
					if (dy == 0) {
						dy = 1;
					}
					// This is integer division, so x wins only when |dx| is at least three times
					// |dy|. With dx 7 and dy 3, 7/3 is 2, so the unit faces vertically.
					if ((Math.abs(dx) / Math.abs(dy)) > 2) {
						direction = dx < 0 ? 2 : 3;
					} else {
						direction = dy < 0 ? 0 : 1;
					}
					playAnimation(12, direction, 0);
				}
				int speed = ScreenLayout.eightUnitB;
				if (canReach(target.posX, target.posY, speed, scaleSpeed(speed), -1,
						null)) {
					handleEvent(0, 1000, 0);
					timer = 2000L;
					addFlag(2);
				}
				break;
			}
			case 1005:
				if (isAnimFinished()) {
					changeState(0, 1003);
					playAnimation(4, direction, 2);
					GameScreen.hideHud = true;
				}
				break;
			}
		}
	}

	private void updateTriggers() {
		short trigger = stats[8];
		short action = stats[9];
		boolean canTrigger = false;
		switch (trigger) {
		case 0: {
			switch (this.stats[10]) {
			case 3: {
				if (overlaps(bounds, usePrevBounds() ? player.prevBounds : player.bounds)) {
					if (!guarded && !player.hasWFlag(65536)) {
						applyEffect(this, 10);
					}
					if (fireHeld || guarded) {
						canTrigger = true;
					}
				} else {
					resetAction();
				}
				break;
			}
			default: {
				if (action == 10) {
					Actor ball = findBySerial(stats[11], false);
					canTrigger = overlaps(bounds, usePrevBounds() ? ball.prevBounds : ball.bounds);
				} else {
					canTrigger = overlaps(bounds, usePrevBounds() ? player.prevBounds : player.bounds);
				}
				break;
			}
			}
			break;
		}
		case 1: {
			player.alignToTrack();
			if (overlaps(bounds, isHardMode() ? player.prevBounds : player.bounds) && atRail) {
				canTrigger = true;
			}
			break;
		}
		case 2: {
			Actor me = null;
			if (action == 5) {
				canTrigger = overlaps(bounds, player.bounds);
			} else {
				me = findById(stats[11], false);
				if (me == null) {
					return;
				}
				canTrigger = overlaps(bounds, me.bounds);
			}
			if (!usePrevBounds() && canTrigger && action == 5) {
				player.addFlag(2);
			}
			break;
		}
		case 3: {
			// This fires once the unit with id stats[11] can no longer be found.
			if ((findById(stats[11], false) != null)) {
				break;
			}
			canTrigger = true;
			break;
		}
		case 4: {
			// This case never fires. It only mirrors the overlap into flag 64 on both player and
			// partner.
			if (overlaps(player.bounds, bounds)) {
				player.addFlag(64);
				partner.addFlag(64);
			} else {
				player.clearWFlag(64);
				partner.clearWFlag(64);
			}
			break;
		}
		case 5: {
			if (!player.hasWFlag(16)) {
				break;
			}
			canTrigger = overlaps(bounds, player.bounds);
			if (!canTrigger) {
				break;
			}
			// Flag 16 on the player is consumed by the first overlap.
			player.clearWFlag(16);
			break;
		}
		case 6: {
			if (player.hasWFlag(128)) {
				return;
			}
			if (overlaps(player.bounds, bounds) && player.mode == 65536) {
				// Flag 128 makes this edge-triggered: it fires once on entry and is cleared on
				// exit. Leaving with flag 67108864 on the player finishes this unit.
				if (((this.flags & 128) == 0)) {
					player.addFlag(4);
					markFlag(128);
					if ((!player.hasWFlag(67108864))) {
						canTrigger = true;
					}
				}
			} else if ((this.flags & 128) != 0) {
				this.flags &= ~128;
				player.clearWFlag(4);
				player.resetAction();
				if (player.hasWFlag(67108864)) {
					player.clearWFlag(67108864);
					clearHiddenFlag();
					break;
				}
			}
			break;
		}

		case 7: {
			Actor me = findBySerial(stats[11], false);
			if (me == null) {
				return;
			}
			if (me.moveRect == null) {
				me.moveRect = new int[4];
			}
			// 120-pixel strip in front of the unit, by its direction
			if (me.direction == 2) {
				me.moveRect[0] = me.posX2 - 120;
				me.moveRect[1] = me.posY2 - 10;
				me.moveRect[2] = me.posX2;
				me.moveRect[3] = me.posY2;
			} else if (me.direction == 0) {
				me.moveRect[0] = me.posX2 - 20;
				me.moveRect[1] = me.posY2 - 120;
				me.moveRect[2] = me.posX2 + 20;
				me.moveRect[3] = me.posY2;
			} else if (me.direction == 3) {
				me.moveRect[0] = me.posX2;
				me.moveRect[1] = me.posY2 - 10;
				me.moveRect[2] = me.posX2 + 120;
				me.moveRect[3] = me.posY2;
			} else if (me.direction == 1) {
				me.moveRect[0] = me.posX2 - 20;
				me.moveRect[1] = me.posY2;
				me.moveRect[2] = me.posX2 + 20;
				me.moveRect[3] = me.posY2 + 120;
			}

			// This fires when the player is inside the strip, or when the player's attack box hits
			// the linked unit. Both cases also need this unit to overlap the linked one.
			boolean inMoveArea = overlaps(bounds, player.bounds)
					&& overlaps(bounds, me.bounds)
					&& overlaps(player.bounds, me.moveRect);
			if (inMoveArea) {
				canTrigger = true;
			}
			if (!inMoveArea && overlaps(me.bounds, player.attackBox2)
					&& overlaps(bounds, me.bounds)) {
				canTrigger = true;
			}
			break;
		}
		case 8: {
			short type = stats[10];
			if (overlaps(bounds, player.bounds)) {
				switch (type) {
				default:
					break;
				case 0:
					applyEffect(player, 0);
					if (canSwapPlayers) {
						canTrigger = true;
						resetAction();
					}
					break;
				case 2:
					applyEffect(player, 10);
					if (fireHeld) {
						canTrigger = true;
						resetAction();
					}
					break;
				case 5:
					applyEffect(this, 1);
					GameScreen.setListener(carriedSprite);
					GameScreen.panelOpen = true;
					player.addFlag(1048576);
					if (canInteract) {
						canTrigger = true;
						resetAction();
						GameScreen.switchScreen(35);
						GameScreen.clearListener(carriedSprite);
						GameScreen.panelOpen = false;
					}
					break;
				}
			} else {
				GameScreen.clearListener(carriedSprite);
				GameScreen.panelOpen = false;
				resetAction();
			}
			break;
		}
		case 9: {
			Actor achieved = findBySerial(stats[11], false);
			if (activeCount > 0 && achieved != null) {
				// Flag 256 keeps the unit from finishing while the linked animation ends. It is
				// cleared again on firing.
				if ((achieved.anim.loopsLeft == 0)
						&& ((this.flags & 256) == 0)) {
					markFlag(256);
				}
				if (achieved.anim.isFinished()) {
					canTrigger = true;
					this.flags &= -257;
				}
			} else {
				return;
			}
			break;
		}
		case 10: {
			// The action step is reached only when the player overlaps nearest, nearest has flag
			// 32 and the leader exists. Every other path returns.
			Actor nearest = findBySerial(stats[12], false);
			if (overlaps(player.bounds, nearest.bounds)) {
				if ((nearest.flags & 32) != 0) {
					Actor leader = findBySerial(stats[11], false);
					if (leader != null) {
						// walk the chain of followers behind the leader
						Actor follower = leader.target;
						// The first follower in the chain that overlaps this unit fires it.
						while (follower != null && !canTrigger) {
							if (overlaps(follower.bounds, bounds)) {
								canTrigger = true;
							}
							follower = follower.target;
						}
						break;
					}
				}
			} else {
				nearest.markFlag(32);
				nearest.markFlag(16);
			}
			return;
		}
		case 11: {
			if (player.hasWFlag(128)) {
				if (((this.flags & 128) == 0)) {
					// This fires once for each stretch of time the player has flag 128.
					canTrigger = overlaps(bounds, player.bounds);
					if (canTrigger) {
						markFlag(128);
					}
				}
			} else {
				this.flags &= -129;
				canTrigger = false;
			}
			break;
		}
		case 12: {
			if (cornerTaken && overlaps(bounds, usePrevBounds() ? player.prevBounds : player.bounds)) {
				canTrigger = true;
				comboStep++;
				cornerTaken = false;
				// Taking the corner consumes cornerTaken and finishes the unit that grabbed it.
				lastGrabber.clearHiddenFlag();
				lastGrabber = null;
			}
			break;
		}
		case 13: {
			if (activeCount > 0) {
				if (overlaps(bounds, player.bounds)) {
					// State 2 or 3 must finish its animation first. State 53 fires at once, but
					// only while spawnCount is at most 10.
					if (player.state == 2 || player.state == 3) {
						if (player.anim.isFinished()) {
							canTrigger = true;
						}
					} else if (player.state == 53
							&& spawnCount <= 10) {
						canTrigger = true;
					}
				}
				break;
			} else {
				return;
			}
		}
		case 14: {
			Actor ball = findBySerial(stats[11], false);
			if (overlaps(bounds, ball.prevBounds)) {
				if ((flags & 128) == 0) {
					markFlag(128);
					canTrigger = true;
				}
			} else if ((flags & 128) != 0) {
				flags &= -129;
				canTrigger = true;
			}
		}
		}
		// While the player has flag 65536 or extraUnit exists, units with flag 8 never fire.
		boolean bypass = hasFlag(8) && (player
				.hasWFlag(65536) || extraUnit != null);
		if (bypass) {
			canTrigger = false;
		}
		if (canTrigger) {
			switch (action) {
			case 0: { // trigger script
				int next = this.stats[13];

				// Trigger 6 runs stats[13] on its first firing and stats[14] after that.
				if (freshlyStarted || this.stats[8] != 6) {
					next = this.stats[13];
				} else {
					next = this.stats[14];
				}
				// Each pickup of the corner advances comboStep, which picks stats[13], stats[14]
				// and then stats[11]. Any other step gives -1.
				if (trigger == 12) {
					if (comboStep == 1) {
						next = this.stats[13];
					} else if (comboStep == 2) {
						next = this.stats[14];
					} else if (comboStep == 3) {
						next = this.stats[11];
					} else {
						next = -1;
					}
				}
				// Flag 128 is set on entry and cleared on exit, so entering runs stats[13] and
				// leaving runs stats[14].
				if (trigger == 14) {
					if ((flags & 128) != 0) {
						next = this.stats[13];
					} else {
						next = this.stats[14];
					}
				}
				next = GameScreen.indexOfId(next);
				if (next >= 0) {
					// When chunkIndexes is negative the script runs now. Otherwise the cell is
					// only marked with bit 2.
					if (GameScreen.chunkIndexes[next] < 0) {
						// Reset first so no setting from an earlier script carries over. Only this
						// unit's flags 1, 2 and 16 turn them back on.
						GameScreen.canContinue = false;
						GameScreen.keepDrawing = false;
						GameScreen.musicEnabled = false;

						if (hasFlag(1)) {
							GameScreen.keepDrawing = true;
						}
						if (hasFlag(2)) {
							GameScreen.canContinue = true;
						}
						if (hasFlag(16)) {
							GameScreen.musicEnabled = true;
						}
						GameScreen.runScript(next);
					} else {
						GameScreen.cellBits[next] |= 2;
					}
					// This is cleared only when a script index was found.
					freshlyStarted = false;
				}
				break;
			}
			case 1: {
				if (this.stats[13] != -1) {
					Actor erase = findBySerial(stats[13], false);
					if (erase != null) {
						erase.clearDeadFlag();
					}
					if (erase == null) {
						break;
					}
					erase.defaultState = 2;
					// A type 24 unit is put on the player's row and its timer is taken from
					// stats[8]. It enters state 1005 if stats[9] is 2, and 1002 otherwise.
					if (erase.type == 24) {
						erase.setPosition(erase.posX,
								player.posY);
						erase.timer = erase.stats[8];
						if (erase.stats[9] == 2) {
							erase.changeState(
									0, 1005, 0);
						} else {
							erase.changeState(
									0, 1002, 0);
						}
					} else if (erase.type == 32) {
						// A type 32 unit is moved to the bottom or top edge of the view, depending
						// on which side of altSprite it was on.
						if (erase.posY >= altSprite.posY) {
							erase.setPosition(
									erase.posX,
									cameraY + ScreenLayout.screenHeight << Fixed.fracBits);
						} else {
							erase.setPosition(
									erase.posX,
									cameraY << Fixed.fracBits);
						}
					}
				}
				if (this.stats[14] != -1) {
					Actor erase = findBySerial(stats[14], false);
					if (erase != null) {
						erase.clearDeadFlag();
					}
					if (erase != null) {
						erase.defaultState = 2;
						if (erase.type == 32) {
							if (erase.posY >= altSprite.posY) {
								erase.setPosition(
										erase.posX,
										cameraY + ScreenLayout.screenHeight << Fixed.fracBits);
							} else {
								erase.setPosition(
										erase.posX,
										cameraY << Fixed.fracBits);
							}
						}
					}
				}
				break;
			}
			case 2: {
				if (stats[13] != -1) {
					Actor show = findBySerial(stats[13], false);
					if (show != null) {
						if (show.type == 24) {
							show.addFlag(1);
						} else {
							show.clearDeadFlag();
						}
					}
				}
				if (stats[14] != -1) {
					Actor show = findBySerial(stats[14], false);
					if (show != null) {
						show.clearDeadFlag();
					}
				}
				break;
			}
			case 5: {
				player.target = findById(stats[13],
						false);
				GameScreen.gameMode = 3;
				break;
			}
			case 7: {
				if (activeCount > 0) {
					player.receiveEvent(4, this);
					player.applySwitch(isSwitchOn());
				}
				break;
			}
			case 8: {
				if (this.stats[10] == 0) {
					GameScreen.cursorVisible = false;
					break;
				} else if (this.stats[10] == 1) {
					GameScreen.cursorVisible = true;
					break;
				}
				break;
			}
			case 9: {
				if (this.stats[11] != -1) {
					Actor tmpSprite = findBySerial(stats[11], false);
					if (tmpSprite != null) {
						if (tmpSprite.type == 33) {
							active = !tmpSprite.hasWFlag(1024);
						} else if (tmpSprite.type == 81) {
							active = tmpSprite.active;
						}
					}
				}
				if (this.stats[12] != -1) {
					Actor tmpSprite = findBySerial(stats[12], false);
					if (tmpSprite != null) {
						if (tmpSprite.type == 33) {
							// For type 33 a second link widens active. For type 81 it replaces
							// active.
							active = active || !tmpSprite.hasWFlag(1024);
						} else if (tmpSprite.type == 81) {
							active = tmpSprite.active;
						}
					}
				}
				int next = -1;
				// The script runs only when the linked units leave this unit inactive.
				if (!active) {
					next = this.stats[13];
				}
				next = GameScreen.indexOfId(next);

				if (next >= 0) {
					if (GameScreen.chunkIndexes[next] < 0) {
						GameScreen.canContinue = false;
						GameScreen.keepDrawing = false;
						GameScreen.controlFlags &= -3;
						GameScreen.controlFlags &= -2;
						if (hasFlag(1)) {
							GameScreen.keepDrawing = true;
						}
						if (hasFlag(2)) {
							GameScreen.canContinue = true;
						}
						GameScreen.runScript(next);
					} else {
						GameScreen.cellBits[next] |= 2;
					}
				}
				break;
			}
			case 10: {
				findById(stats[11], false)
						.addFlag(Integer.MIN_VALUE);
				break;
			}
			}
			// After acting, the unit finishes unless flag 256 or flag 4 holds it. Triggers 10 and
			// 6 and action 8 also keep it, so they can fire again.
			if ((flags & 256) == 0 && !hasFlag(4)
					&& trigger != 10 && trigger != 6
					&& action != 8) {
				clearHiddenFlag();
			}
		}
	}

	private void updateMovement2() {
		switch (state) {
		case 1000:
			if (distance(posX - player.posX, posY - (((usePrevBounds()
					? player.posY2 - 20 : player.bounds[1]) + (usePrevBounds() ? player.posY2
					: player.bounds[3]) >> 1) << Fixed.fracBits)) < 80 << Fixed.fracBits) {
				setState(0, 1004, 0);
			}
			break;
		case 1001:
			// The addition runs before the shift, so the whole sum becomes fixed point. At screen
			// width 800 the x offset is 546; at 854 it is 600, so the point keeps the same
			// distance from the right edge.
			posX = cameraX + 546 + (Fixed.screenWidth - 800) << Fixed.fracBits;
			posY = cameraY + 68 << Fixed.fracBits;
			if (isAnimFinished()) {
				clearHiddenFlag();
			}
			break;
		case 1002:// falls under gravity and bounces on the ground
			velY += ScreenLayout.fourSmall;
			if (velY > ScreenLayout.tileRowHeight) {
				setVelocityY(ScreenLayout.tileRowHeight);
			}
			if (velY < 0)
				break;
			if (posY > limits[1]) {
				// A fall faster than three gravity steps bounces back at half speed. A slower one
				// stops and snaps to limits[1].
				if (velY > ScreenLayout.fourSmall * 3) {
					setVelocityY(-velY / 2);
					setVelocityX(velX / 2);
				} else {
					setSpeedY(0);
					setSpeedX(0);
					posY = limits[1];
					handleEvent(0, 1000, 0);
					if (isHardMode()) {
						markFlag(4);
					}
				}
			}
			if (distance(posX - player.posX, posY - (((usePrevBounds()
					? player.prevBounds[1] : player.bounds[1]) + (usePrevBounds()
					? player.prevBounds[3] : player.bounds[3]))
					>> 1 << Fixed.fracBits)) < 80 << Fixed.fracBits) {
				handleEvent(0, 1004, 0);
			}
			break;
		case 1003: {
			int dx = cameraX + 546 + (Fixed.screenWidth - 800) << Fixed.fracBits;
			dx = dx - posX;
			int dy = cameraY + 68 << Fixed.fracBits;
			dy = dy - posY;
			int dm = distance(dx, dy);

			// Once within one step of the point, the unit is collected and counted, then held
			// there by state 1001 until its animation ends.
			if (dm < scaleSpeed(isBoosted() ? ScreenLayout.bigButton : ScreenLayout.thirty)) {
				resetVelocity();
				handleEvent(0, 1001, 0);
				++killsInBatch;
				++bonusCount;
				// every 100 in a batch adds one, capped at 99
				if (killsInBatch >= 100) {
					killsInBatch = 0;
					++kills;
					if (kills > 99) {
						kills = 99;
					}
				}
				break;
			}
			// Sets each velocity component to speed times dx over dm, rounded to nearest: doubling
			// before dividing by dm, adding 1 and halving rounds the quotient. With dx 3, dm 5 and
			// speed 10 (all in whole units), the result is 6.
			setVelocityX((int) (((long) (int) ((long) dx * (isBoosted() ? ScreenLayout.bigButton : ScreenLayout.thirty)
					+ (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / dm + 1L) >> 1);
			setVelocityY((int) (((long) (int) ((long) (isBoosted() ? ScreenLayout.bigButton : ScreenLayout.thirty) * dy
					+ (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / dm + 1L) >> 1);
			break;
		}

		case 1004: {// move towards player
			int dx = player.posX;
			dx = dx - posX;
			// The unit aims at the vertical middle of the player's bounds, shifted into fixed
			// point.
			int dy = player.bounds[1] + player.bounds[3] >> 1 << Fixed.fracBits;
			dy = dy - posY;
			int dm = distance(dx, dy);

			setVelocityX((int) (((long) (int) ((long) dx * (isBoosted() ? ScreenLayout.bigButton : ScreenLayout.thirty)
					+ (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / dm + 1L) >> 1);
			setVelocityY((int) (((long) (int) ((long) (isBoosted() ? ScreenLayout.bigButton : ScreenLayout.thirty) * dy
					+ (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / dm + 1L) >> 1);
			if (overlaps(bounds, player.bounds)) {
				handleEvent(0, 1003, 0);
			}
			break;
		}
		}
	}

  private static int hitTimer;
  private static int rightBlockCount;
  private static int distance;
  private static int replayStart;
  private static boolean questTriggered;

  private void alignWithTarget() {
    if (stats[10] != -1) {
      Actor anchor = findBySerial(stats[10], false);
      if (anchor != null) {
        if (overlaps(bounds, player.bounds)) {
          if (!isHardMode()) {
            player.setSpeedX(0);
          }
          player.addWFlag(2);
          if (player.mode == 65536 || player.mode == 393216) {
            // Flag 0x80 makes the pause start once per contact. It is cleared when the bounds stop
            // overlapping.
            if ((flags & 0x80) == 0) {
              setFlag(128);
              GameScreen.beginPause(0);
              GameScreen.phaseTimer = 0;
            }
            player.resetVelocity();
            partner.resetVelocity();
            if (player.mode == 393216) {
              player.setModeState(393216, 0);
              player.playAnimation(2, player.direction, 0);
            }
            else
              player.handleEvent(65536, 0, 0);
            if (GameScreen.actionCount == 1) {
              player.setPosition(anchor.posX, anchor.posY);
              partner.setPosition(anchor.posX, anchor.posY);
              if (isHardMode()) {
                player = defaultSprite;
                partner = firstPlayer;
                activeActor = player;
                Hud.getWidgetOfCurrent(0).playAnimation(3, 1);
                player.changeState(393216, 0);
                partner.setModeState(524288, 15);
                defaultSprite.clearWFlag(131072);
                defaultSprite.clearWFlag(536870912);
              }
              else setIdleState();
              player.setFacingLeft(anchor.isFacingLeft());
              partner.setFacingLeft(anchor.isFacingLeft());
              player.addWFlag(16384);
              player.updateBounds();
              GameScreen.beginCountdown(10);
              GameScreen.phaseTimer = 0;
            }
          }
        }
        else flags &= ~0x80;
      }
    }
  }

  private void stepMovement() {
    if (overlaps(bounds, player.bounds) && !player.hasWFlag(256)) {
      player.receiveEvent(1, this);
      player.addWFlag(256);
    }
    switch (state) {
      case 1001:
        if (timer < 0L) {
          handleEvent(0, 1002, 0);
          setFlag(256);
        }
        // The timer counts frames here and is decremented after the check, so the change fires on
        // the frame after it goes negative.
        timer -= 1L;
        break;
      case 1003:
        setSpeedY(velY + ScreenLayout.baseUnit * (stats[10] << Fixed.shift));
        if (velY > 0) {
          handleEvent(0, 1004, 0);
        }
        break;
      case 1005:
        setSpeedY(velY += ScreenLayout.baseUnit * (stats[10] << Fixed.shift));
        // When the next step would pass stats[3], the unit snaps to (stats[2], stats[3]) instead
        // of overshooting.
        if ((stats[3] << Fixed.shift) - posY < scaleFixed(velY)) {
          setSpeedY(0);
          setPosition(stats[2] << Fixed.shift, stats[3] << Fixed.shift);
          handleEvent(0, 1006, 0);
          flags &= ~0x100;
        }
        break;
      case 1006:
        if (isAnimFinished()) {
          timer = stats[11];
        }
        break;
    }
  }

  private void updateChase() {
    switch (state) {
      case 1002:
        if (target == null) {
          // The helper spawns either one screen height below the camera top, or 100 below it.
          target = spawnActor(5, 6, 7, posX2, stats[9] == 1 ? cameraY + ScreenLayout.screenHeight : cameraY + 100, 0, 8);
          target.setState(150);
        }
        if (reachedTarget()) {
          handleEvent(0, stats[9] == 1 ? 1004 : 1003, 0);
          // When stats[9] is 0, the unit is placed 70 units above the helper.
          setPosition(target.posX, target.posY - (stats[9] == 0 ? 70 << Fixed.shift : 0));
          target.release(true);
          target = null;
        }
        break;
      case 1003:
      case 1004:
        if (stats[10] != 0) {
          setSpeedY(-ScreenLayout.baseUnit * (stats[10] << Fixed.shift));
          if (player.hasWFlag(128)) setSpeedY(-velY);
        } else setSpeedY(accelerate(velY, ScreenLayout.markerGap, ScreenLayout.markerSize, stats[9] == 1));
        if (overlaps(bounds, player.bounds)) canInteractWith(altSprite);
        // The unit is released once it leaves the view by more than 70 above or below.
        if (bounds[1] < cameraY - 70 || bounds[3] > (cameraY + ScreenLayout.screenHeight) + 70) release(true);
        break;
    }
  }

  private void updateCycle() {
    if (state != 1003) canInteractWith(player);
    // A negative stats[14] disables the whole cycle.
    if (stats[14] >= 0 && !hasWFlag(4)) {
      switch (state) {
        case 1000:
          questTriggered = false;
          if (isAnimFinished()) {
            handleEvent(0, 1001, 0);
            playSound(stats[7] + 2, 0);
          }
          break;
        case 1001:
          if (tickTimer(GLLib.frameTime) >= stats[16]) {
            timer = 0;
            handleEvent(0, 1002, 0);
            playSound(stats[7] + 3, 2);
          }
          break;
        case 1002:
          if (isAnimFinished()) {
            handleEvent(0, 1003, 0);
            playSound(stats[7], 0);
          }
          break;
        case 1003:
          short shortDelay = stats[15];
          // The first wait uses stats[14]. Flag 2 is set afterwards, so every later wait uses
          // stats[15].
          short delay = !hasWFlag(2) ? stats[14] : shortDelay;
          if (tickTimer(GLLib.frameTime) >= delay) {
            timer = 0;
            addWFlag(2);
            handleEvent(0, 1000, 0);
            // questTriggered is static and shared by all units. Any unit entering state 1000
            // clears it, so the screen reset fires once per cycle.
            if (!questTriggered && posX2 > cameraX && posX2 < cameraX + ScreenLayout.screenWidth && posY2 > cameraY && posY2 < cameraY + ScreenLayout.screenHeight) {
							GameScreen.playSound(36);
              questTriggered = true;
            }
            playSound(stats[7] + 1, 2);
          }
          break;
      }
    }
  }

  // Ring buffer of the player's recent frames, replayed by the partner.
  private static void recordFrame() {
    history[lastSlot][0] = player.posX;
    history[lastSlot][1] = player.posY;
    history[lastSlot][2] = player.anim.sequenceIndex;
    history[lastSlot][3] = player.anim.frameIndex;
    history[lastSlot][4] = !player.isFacingLeft() ? 0 : 1;
    // The buffer wraps at 100, so history needs at least 100 rows. replayFrame wraps at the same
    // size.
    if (++lastSlot >= 100) lastSlot = 0;
  }

  private static void replayFrame() {
    partner.posX = history[replayIndex][0];
    partner.posY = history[replayIndex][1];
    // Sequences 29 to 37 are replayed as sequence 2.
    if (history[replayIndex][2] >= 29 && history[replayIndex][2] <= 37)
      partner.playSound(2, 0);
    else if (history[replayIndex][2] == 28) {
      int prevAction = player.lastAction;
      if (action != 2 && action != 1) {
				GameScreen.switchScreen(43);
        partner.handleEvent(131072, 104, 0);
      }
      else partner.playSound(history[replayIndex][2], 0);
    }
    else partner.playSound(history[replayIndex][2], 0);
    // The recorded frame may exceed the partner's current sequence, so it is clamped to the last
    // frame. For example, a length of 6 and a recorded 8 gives frame 5.
    if (history[replayIndex][3] >= partner.anim.getCurrentLength())
      partner.anim.setFrame(partner.anim.getCurrentLength() - 1);
    else partner.anim.setFrame(history[replayIndex][3]);
    partner.setFacingLeft(history[replayIndex][4] == 1);
    if (++replayIndex >= 100) replayIndex = 0;
    if (partner.anim.sequenceIndex == 12 || partner.anim.sequenceIndex == 13 || partner.anim.sequenceIndex == 14) {
      partner.updateBounds();
      // The grid uses 40-unit cells. posX2 130 gives column 3, and bounds 85..140 gives rows 2..3,
      // because 20 is trimmed off the bottom.
      int column = partner.posX2 / 40;
      int topRow = partner.bounds[1] / 40;
      int bottomRow = (partner.bounds[3] - 20) / 40;
      if (partner.fixedBottom > partner.posY) {
        int tile = -1;
        int rowOffset = 0;
        for (int row = topRow; row <= bottomRow; row++) {
          tile = tileAt(column, row);
          // This keeps the lowest solid row, counted from the top. Tiles 0, 1, 3 and 8 count as
          // passable.
          if (tile > 1 && tile != 3 && tile != 8) rowOffset = row - topRow;
        }
        // After the loop, tile holds the bottom row, or -1 if no row was scanned. The partner is
        // only pushed down onto that row when it is passable.
        if (tile <= 1 || tile == 3 || tile == 8) {
          rowOffset++;
          // The shift applies to the whole sum, because + binds tighter than <<. So (rowOffset *
          // 40 - topRow % 40 + 1) is converted to fixed point as one value.
          partner.posY += rowOffset * 40 - topRow % 40 + 1 << Fixed.shift;
        }
      }
    }
  }

  private static void startReplay() {
    if ((partner.flags & 0x10) == 0 && partner.state != 204 && !partner.hasWFlag(33554432) && (partner.mode != 327680 || (partner.state != 208 && partner.state != 209))) {
      // lastSlot is the next slot to be written, so the newest frame sits one slot back. When
      // lastSlot is 0 this wraps to 99.
      if (lastSlot == 0) replayIndex = replayStart = 99;
      else replayIndex = replayStart = lastSlot - 1;
      partner.setModeState(327680, 209);
      if (partner.anim.sequenceIndex == 65 || partner.anim.sequenceIndex == 67) partner.playSound(67, 0);
      else partner.playSound(5, 0);
    }
  }

  private static int nextX() {
    int x = player.posX;
    // The partner stands hundredOffset behind the player's facing, unless it holds flag 2 and
    // lastTarget is set.
    x += partner.hasWFlag(2) && lastTarget != null ? 0 : player.isFacingLeft() ? ScreenLayout.hundredOffset : -ScreenLayout.hundredOffset;
    return x;
  }

  private boolean canAttack() {
    // && binds tighter than ||, so the first four tests form one group. The ternary maps a true
    // condition to 0, so canAct is 1 only when every alternative fails.
    int canAct = hitTimer <= 0 &&
        rightBlockCount <= 0 &&
        player.owner == null &&
        blockingUnit == null ||
        player.mode != 65536 ||
        player.state == 8 ||
        player.state == 56 ||
        anim.sequenceIndex == 63 ||
        anim.sequenceIndex == 85 ||
        anim.sequenceIndex == 12 ||
        anim.sequenceIndex == 13 ||
        anim.sequenceIndex == 14 ||
        action != 2 && action != 1 &&
        !isCombatType(action) &&
        (player.owner == null ||
              posX <= player.owner.bounds[0] << Fixed.shift ||
              posX >= player.owner.bounds[2] << Fixed.shift)
          ? 0 : 1;
    int onGround = (player.mode == 196608) && (player.state == 0 || player.state == 1) ? 1 : 0;
    // Even when allowed, the player must be stationary and no more than hundredOffset away.
    return ((canAct != 0) || (onGround != 0 && posY == player.posY)) && heroDistance <= ScreenLayout.hundredOffset && player.velX == 0 && player.velY == 0;
  }

	static void setIdleState() {
    partner.setModeState(327680, 200);
  }

  private boolean isBlocked() {
    boolean blocked = false;
    if (player.owner != null) {
      // The margin is four scaled tiles plus 35, inside the owner's left or right edge, depending
      // on facing.
      if ((isFacingLeft() && posX < (player.owner.bounds[0] << Fixed.shift) +
                                      (scaleFixed(ScreenLayout.tileSize) << 2) +
                                      (35 << Fixed.shift)) ||
          !isFacingLeft() &&
              posX > (player.owner.bounds[2] << Fixed.shift) -
                          (scaleFixed(ScreenLayout.tileSize) << 2) -
                          (35 << Fixed.shift)) {
        blocked = true;
      }
    }
    else if (isTypeOne() &&
          target != null &&
          target.type == 18 &&
          (isFacingLeft() && target.posX < posX || !isFacingLeft() && target.posX > posX)) {
      blocked = true;
    }
    else if (action == 2 || action == 1)
      if (isFacingLeft() && hitTimer != 14 && hitTimer != 2 && hitTimer != 1 || !isFacingLeft() && rightBlockCount != 2 && rightBlockCount != 1) blocked = true;
    return blocked;
  }

  private boolean isCaught() {
    boolean caught = false;
    if (blockingUnit != null &&
        blockingUnit.target != null &&
        blockingUnit.stats[7] == 0) {
      int min = Math.min(blockingUnit.posX, blockingUnit.target.posX);
      int max = Math.max(blockingUnit.posX, blockingUnit.target.posX);
      // The unit is caught when it is outside the span between blockingUnit and its target and
      // faces further out.
      if (posX < min && isFacingLeft() || posX > max && !isFacingLeft()) caught = true;
    }
    return caught;
  }

	private static void setHitState() {
    partner.resetVelocity();
    partner.setPosition(player.posX, player.posY);
    partner.queueState(327680, 203);
  }

  // States 205 and 206 take the size raised in 201 back down at the rate of 203, without the stun
  // 203 ends in.
  private void updateRecovery() {
    cooldown -= 5;
    if (cooldown < 100) {
      cooldown = 0;
    }
  }

  private static void setDeadState() {
    partner.setModeState(327680, 205);
  }

  private boolean isCarried() {
    return owner != null && owner.type == 15 && owner.state == 1029;
  }

  boolean isFree() {
    return !hasWFlag(8) && !hasWFlag(2) && !hasWFlag(1073741824);
  }

  private boolean isInteractable() {
    switch (type) {
      case 1:
      case 2:
      case 21:
        if ((GameScreen.isToggleOn(4)) || hasWFlag(128) || hasWFlag(256) ||
            anim.sequenceIndex == 41 || anim.sequenceIndex == 42 || anim.sequenceIndex == 43) return false;
    }
    return true;
  }

  // Moves the unit along a chain of linked path nodes.
  private void updateLink() {
    short nextSerial = -1;
    int reachAnim;
    int moveAnim;
    if (type == 7) {
      nextSerial = stats[13];
      if (hasWFlag(32)) {
        reachAnim = 32;
        moveAnim = 31;
      }
      else {
        moveAnim = 0;
        reachAnim = 3;
      }
    }
    else if (type == 15) {
      nextSerial = stats[11];
      // A state of 1017 gives sequence 3.
      if (anim.sequence == GameScreen.sprites[16]) reachAnim = moveAnim = state - 1016 + 2;
      else if (anim.sequence == GameScreen.sprites[39]) {
        reachAnim = stats[7] + 1;
        moveAnim = stats[7];
      }
      else {
        moveAnim = 0;
        reachAnim = 3;
      }
    }
    else if (type == 29) {
      nextSerial = stats[8];
      reachAnim = moveAnim = stats[7];
    }
    else if (type == 25) {
      nextSerial = stats[14];
      reachAnim = moveAnim = anim.sequenceIndex;
    }
    else if (type == 17) {
      nextSerial = stats[8];
      if (hasWFlag(32)) moveAnim = stats[7];
      else moveAnim = anim.sequenceIndex;
      reachAnim = moveAnim;
    }
    else if (type == 35) {
      nextSerial = stats[16];
      reachAnim = moveAnim = anim.sequenceIndex;
    }
    else {
      moveAnim = 0;
      reachAnim = 3;
    }
    if (nextSerial > 0) {
      Actor node = findBySerial(nextSerial, false);
      if (node != null) {
        if (GameScreen.isSpecialMode2()) node.setFlag(1048576);
        int range = node.stats[8] << Fixed.shift;
        // A node range of zero or below falls back to ScreenLayout.six.
        if (range <= 0) range = ScreenLayout.six;
        // limits[3] holds the phase: 0 is moving toward the node, and 1 is waiting node.stats[7]
        // there.
        if (limits[3] == 0) {
          int checkAnim = GameScreen.isSpecialMode2() ? -1 : reachAnim;
          if (canReach(node.posX, node.posY, range, scaleFixed(range), checkAnim, node)) {
            if (type == 29 && stats[10] == 0) {
              Actor nextNode = findBySerial(node.stats[6], false);
              if (nextNode != null && (isFacingLeft() && nextNode.posX > posX || !isFacingLeft() && nextNode.posX < posX)) playSound(stats[7] + 1, 2);
              else playSound(stats[7], 3);
            }
            else playSound(moveAnim, 0);
            timer = node.stats[7];
            limits[3] = 1;
          }
        }
        else if (limits[3] == 1) {
          timer -= GLLib.frameTime;
          if (timer <= 0L &&
              (type != 29 ||
              stats[10] != 0 ||
              animFinished())) {
            short nextId = node.stats[6];
            Actor nextNode = findBySerial(nextId, false);
            // With no next node, limits[3] stays at 1, and this check repeats every frame at the
            // last node.
            if (nextNode != null) limits[3] = 0;
            else if (type == 15 &&
                partner.hasWFlag(33554432) &&
                partner.owner == this) {
              setIdleState();
              partner.setPosition(partner.posX, bounds[1] << Fixed.shift);
            }
            if (nextNode != null && GameScreen.isSpecialMode2()) nextNode.setFlag(1048576);
            // Each type writes back the same stats slot it read its serial from above.
            if (type == 7) stats[13] = nextId;
            else if (type == 15) stats[11] = nextId;
            else if (type == 29) {
              stats[8] = nextId;
              if (nextNode.posX < posX) setFacingLeft(true);
              else setFacingLeft(false);
              playSound(stats[7], 0);
            }
            else if (type == 25) stats[14] = nextId;
            else if (type == 17) stats[8] = nextId;
            else if (type == 35) stats[16] = nextId;
          }
        }
      }
    }
  }

/**
 * Actor linked from firstActor through nextActor. posX and posY are fixed point
 * (Fixed.shift); posX2 and posY2 are whole units, with tiles 40 wide.
 */

	/**
	 * Runs one behavior update. In hard mode only mode 393216 acts, and stats[12] picks the
	 * branch. 0 and 4 roam within areaBounds, and 1 waits and attacks. In normal mode, 2 tracks
	 * the player in states 1011 to 1016, while the other values patrol between stats[8] and
	 * stats[9].
	 */
	private void updateBehavior() {
		// Acts only when bit 0x4 of flags agrees with isHardMode(); otherwise the call does
		// nothing.
		if (((this.flags & 0x4) != 0x0) == this.isHardMode()) {
			if (this.isHardMode() && this.mode == 393216) {
				if (this.stats[12] != 0 && this.stats[12] != 4) {
					if (this.stats[12] == 1) {
						switch (this.state) {
							case 1000: {
								if (this.isTimerExpired()) {
									this.timer = 0L;
									this.setModeAndState(393216, 1004);
									this.playAnimation(33, this.direction, 2);
								}
								break;
							}
							default: {
								break;
							}
						}
					}
					else {
						final short[] stats2 = this.stats;
					}
				}
				else {
					this.resolveEdgeCollisions();
					switch (this.state) {
						case 1000:
						case 1051: {
							this.resetVelocity();
							// While chargeCount has not passed this level's jumpTable entry, an
							// engaged unit has its timer zeroed on each update. jumpTable needs an
							// entry for every GameScreen.currentLevel2.
							if (this.hasWFlag(512) && this.chargeCount <= Actor.jumpTable[GameScreen.currentLevel2]) {
								this.timer = 0L;
							}
							if (this.isTimerExpired()) {
								if (this.stats[12] == 4) {
									if (this.cooldown2 <= 0) {
										this.setModeAndState(393216, 1052);
									}
								}
								else {
									this.setModeAndState(393216, 1001);
								}
								// area shrunk by a sixth on each side
								final int marginX = (this.areaBounds[2] - this.areaBounds[0]) / 6;
								final int marginY = (this.areaBounds[3] - this.areaBounds[1]) / 6;
								Actor.innerBox[0] = this.areaBounds[0] + marginX;
								Actor.innerBox[1] = this.areaBounds[1] + marginY;
								Actor.innerBox[2] = this.areaBounds[2] - marginX;
								Actor.innerBox[3] = this.areaBounds[3] - marginY;
								// Outside the whole area while engaged, or outside the inner box
								// while not, the unit picks no destination and only restarts its
								// wait.
								if ((!this.inRect(this.posX2, this.posY2, this.areaBounds) && this.hasWFlag(512)) || (!this.inRect(this.posX2, this.posY2, Actor.innerBox) && !this.hasWFlag(512))) {
									if (this.type == 7) {
										this.timer = GLLib.random(500, 1000);
									}
									else if (this.type == 35) {
										this.timer = GLLib.random(500, 1000);
									}
									this.clearWFlag(16);
									break;
								}
								if (this.hasWFlag(512)) {
									final int playerDir = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
									// The reroll excludes the offset that lies on the player's far
									// side from this unit. E.g. a unit right of and above the
									// player (dx > 0, dy < 0) never draws side 2, which is 100
									// below the player. A dx or dy of zero falls to the last case.
									if (this.chargeCount > Actor.jumpTable[GameScreen.currentLevel2] && !this.hasWFlag(16)) {
										final int dx = this.posX2 - Actor.player.posX2;
										final int dy = this.posY2 - Actor.player.posY2;
										int side = GLLib.random(0, 4);
										if (dx > 0 && dy < 0) {
											// Loops until the draw differs, so GLLib.random(0, 4) must
											// be able to return another side.
											while (side == 2) {
												side = GLLib.random(0, 4);
											}
										}
										else if (dx < 0 && dy < 0) {
											while (side == 3) {
												side = GLLib.random(0, 4);
											}
										}
										else if (dx < 0 && dy > 0) {
											while (side == 0) {
												side = GLLib.random(0, 4);
											}
										}
										else {
											while (side == 1) {
												side = GLLib.random(0, 4);
											}
										}
										if (side == 0) {
											this.limits[8] = 0;
											this.limits[9] = -100;
										}
										else if (side == 1) {
											this.limits[8] = -100;
											this.limits[9] = 0;
										}
										else if (side == 2) {
											this.limits[8] = 0;
											this.limits[9] = 100;
										}
										else {
											this.limits[8] = 100;
											this.limits[9] = 0;
										}
										// Addition binds before the shift, so the player's
										// whole-unit position plus the offset is shifted into
										// fixed point before this unit's fixed-point position is
										// subtracted.
										this.direction = directionTo((Actor.player.posX2 + this.limits[8] << Fixed.shift) - this.posX, (Actor.player.posY2 + this.limits[9] << Fixed.shift) - this.posY);
									}
									else {
										// Reverses the direction to the player (0 and 1 swap, 2
										// and 3 swap). The destination is then a point on that
										// edge of areaBounds: 0 top, 1 bottom, 2 left, 3 right.
										if (playerDir == 0) {
											this.direction = 1;
										}
										else if (playerDir == 1) {
											this.direction = 0;
										}
										else if (playerDir == 2) {
											this.direction = 3;
										}
										else {
											this.direction = 2;
										}
										if (this.direction == 0) {
											this.limits[8] = GLLib.random(this.areaBounds[0], this.areaBounds[2] + 1);
											this.limits[9] = this.areaBounds[1];
										}
										else if (this.direction == 1) {
											this.limits[8] = GLLib.random(this.areaBounds[0], this.areaBounds[2] + 1);
											this.limits[9] = this.areaBounds[3];
										}
										else if (this.direction == 2) {
											this.limits[8] = this.areaBounds[0];
											this.limits[9] = GLLib.random(this.areaBounds[1], this.areaBounds[3] + 1);
										}
										else {
											this.limits[8] = this.areaBounds[2];
											this.limits[9] = GLLib.random(this.areaBounds[1], this.areaBounds[3] + 1);
										}
									}
									if (this.type == 7) {
										this.timer = GLLib.random(1000, 1500);
									}
									else if (this.type == 35) {
										this.timer = GLLib.random(1000, 1500);
									}
								}
								else {
									this.direction = GLLib.random(0, 4);
									if (this.type == 7) {
										this.timer = GLLib.random(500, 1000);
									}
									else if (this.type == 35) {
										this.timer = GLLib.random(500, 1000);
									}
									if (this.direction == 0) {
										this.limits[8] = GLLib.random(Actor.innerBox[0], Actor.innerBox[2] + 1);
										this.limits[9] = Actor.innerBox[1];
									}
									else if (this.direction == 1) {
										this.limits[8] = GLLib.random(Actor.innerBox[0], Actor.innerBox[2] + 1);
										this.limits[9] = Actor.innerBox[3];
									}
									else if (this.direction == 2) {
										this.limits[8] = Actor.innerBox[0];
										this.limits[9] = GLLib.random(Actor.innerBox[1], Actor.innerBox[3] + 1);
									}
									else {
										this.limits[8] = Actor.innerBox[2];
										this.limits[9] = GLLib.random(Actor.innerBox[1], Actor.innerBox[3] + 1);
									}
								}
							}
							break;
						}
						case 1001:
						case 1052: {
							this.arenaItem();
							break;
						}
						case 1002:
						case 1053: {
							this.resetVelocity();
							if (this.animFinished()) {
								this.direction = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
								if (this.type == 35) {
									this.setModeAndState(393216, 1000);
									this.playAnimation(3, this.direction, 0);
									this.timer = GLLib.random(500, 1000);
								}
								if (this.stats[12] == 4) {
									this.setModeAndState(393216, 1051);
									this.playAnimation(0, this.direction, 0);
									this.timer = GLLib.random(500, 1000);
								}
								else {
									this.setModeAndState(393216, 1000);
									this.playAnimation(3, this.direction, 0);
									this.timer = GLLib.random(500, 1000);
								}
							}
							break;
						}
						case 1003: {
							// No break: after stepping, 1003 also runs the contact check and exit
							// of 1047.
							this.moveInDirection(ScreenLayout.textGap >> 1, this.direction);
						}
						case 1047: {
							this.canInteractWith(Actor.player);
							if (this.animFinished()) {
								this.direction = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
								if (this.type == 35) {
									this.setModeAndState(393216, 1000);
									this.playAnimation(0, this.direction, 0);
									if (this.hasWFlag(512)) {
										this.timer = GLLib.random(500, 1000);
									}
									else {
										this.timer = GLLib.random(1000, 1500);
									}
								}
								else if (this.type == 7) {
									if (this.stats[12] == 4) {
										this.setModeAndState(393216, 1051);
										this.playAnimation(0, this.direction, 0);
									}
									else {
										this.setModeAndState(393216, 1000);
										this.playAnimation(0, this.direction, 0);
									}
									if (this.hasWFlag(512)) {
										this.timer = GLLib.random(500, 1000);
									}
									else {
										this.timer = GLLib.random(1000, 1500);
									}
								}
								this.addWFlag(16);
							}
							break;
						}
						case 1005: {
							if (this.isAnimationDone()) {
								this.direction = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
								this.setModeAndState(393216, 1003);
							}
							break;
						}
						case 1054: {
							if (this.isAnimationDone()) {
								this.clearWFlag(528);
								// opposite of the direction to the player
								int dir = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
								if (dir == 2) {
									dir = 3;
								}
								else if (dir == 3) {
									dir = 2;
								}
								else if (dir == 0) {
									dir = 1;
								}
								else if (dir == 1) {
									dir = 0;
								}
								this.direction = dir;
								this.setModeAndState(393216, 1052);
								this.playAnimation(3, this.direction, 0);
								// Blocks re-engaging until cooldown2 is counted back down to zero.
								this.cooldown2 = 50;
							}
							break;
						}
						case 1056: {
							if (this.isAnimationDone()) {
								this.direction = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
								this.setModeAndState(393216, 1047);
								this.playAnimation(9, this.direction, 2);
							}
							break;
						}
						default: {
							break;
						}
					}
					// Engagement is re-evaluated only in these wait and walk states. Flag 512
					// marks an engaged unit: it is set on entering hit range and cleared on
					// leaving it.
					if (this.state == 1000 || this.state == 1001 || this.state == 1051 || this.state == 1052) {
						if (this.canHit(Actor.player) && !this.hasWFlag(512)) {
							if (this.type == 35) {
								this.direction = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
								this.setModeAndState(393216, 1002);
								this.playAnimation(24, this.direction, 2);
								this.addWFlag(512);
							}
							else if (this.type == 7 && this.stats[12] == 4) {
								// In this branch cooldown2 counts down only while the player is in
								// range and the unit is waiting.
								if (this.cooldown2 <= 0) {
									this.direction = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
									this.setModeAndState(393216, 1053);
									this.playAnimation(12, this.direction, 2);
									this.addWFlag(512);
								}
								else {
									--this.cooldown2;
								}
							}
							else {
								this.direction = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
								this.setModeAndState(393216, 1002);
								this.playAnimation(24, this.direction, 2);
								this.addWFlag(512);
							}
						}
						else if (!this.canHit(Actor.player) && this.hasWFlag(512)) {
							this.setModeAndState(393216, 1000);
							this.clearWFlag(512);
							if (this.type == 35) {
								this.playAnimation(0, this.direction, 0);
								this.timer = GLLib.random(1000, 1500);
							}
							else if (this.type == 7) {
								this.playAnimation(0, this.direction, 0);
								this.timer = GLLib.random(1000, 1500);
							}
						}
					}
				}
				switch (this.state) {
					case 1004: {
						// A box whose left equals its right is treated as absent.
						if (this.attackBox2[0] != this.attackBox2[2] && this.target == null && overlapsCamera(this.bounds)) {
							final Actor spawned = this.spawnActor(11, 4, 32, this.attackBox2[0], this.attackBox2[1], this.isFacingLeft() ? 1 : 0, 0);
							spawned.direction = this.direction;
							spawned.setModeAndState(393216, 1000);
							spawned.playAnimation(32, spawned.direction, 1);
							spawned.setState(this.depth);
							GameScreen.playSfx(37);
						}
						// Holds off the next attack for 2000.
						if (this.isAnimationDone()) {
							this.target = null;
							this.setModeAndState(393216, 1000);
							this.playAnimation(0, this.direction, 2);
							this.timer = 2000L;
						}
						break;
					}
					case 1007:
					case 1049:
					case 1058: {
						// While moving vertically, motion stops against an overlapping type-25
						// unit that has one of these stats[11] values and lies ahead in the
						// direction of travel (direction 0 when moving up, 1 when moving down).
						if (this.velY != 0) {
							for (Actor unit = Actor.firstActor; unit != null; unit = unit.nextActor) {
								if ((unit.flags & 0x1000) != 0x0 && unit.type == 25 && (unit.stats[11] == 3 || unit.stats[11] == 8 || unit.stats[11] == 11 || unit.stats[11] == 4 || unit.stats[11] == 15) && overlaps(unit.bounds, this.prevBounds)
										&& ((directionTo(unit.posX - this.posX, unit.posY - this.posY) == 0 && this.velY < 0) || (directionTo(unit.posX - this.posX, unit.posY - this.posY) == 1 && this.velY > 0))) {
									this.resetVelocity();
									break;
								}
							}
						}
						// The state chosen here releases the unit once its own animation ends
						// (cases 1008, 1050 and 1059 below).
						if (this.isAnimationDone()) {
							this.resetVelocity();
							if (this.type == 35) {
								this.setModeAndState(393216, 1008);
								this.playAnimation(18, this.direction, 2);
								break;
							}
							if (this.type == 7) {
								if (this.stats[12] == 4) {
									this.setModeAndState(393216, 1059);
									this.playAnimation(24, this.direction, 2);
									break;
								}
								this.setModeAndState(393216, 1008);
								this.playAnimation(18, this.direction, 2);
							}
						}
						break;
					}
					case 1008:
					case 1050:
					case 1059: {
						if (this.isAnimationDone()) {
							this.release(true);
						}
						break;
					}
					default: {
						break;
					}
				}
				this.engageTarget(Actor.player);
				// pushOther is skipped in these states.
				if (this.state != 1007 && this.state != 1049 && this.state != 1008 && this.state != 1050 && this.state != 1016 && this.state != 1017 && this.state != 1058 && this.state != 1059) {
					this.pushOther(Actor.player);
				}
			}
			else {
				if (this.stats[12] != 0 && this.stats[12] != 4 && this.stats[12] != 1) {
					if (this.stats[12] == 2) {
						final int abs = Math.abs(Actor.player.posX2 - this.posX2);
						final int abs2 = Math.abs(Actor.player.posY2 - this.posY2);
						switch (this.state) {
							case 1011: {
								if (Actor.player.posX2 > this.posX2) {
									this.setFacingLeft(false);
								}
								else if (Actor.player.posX2 < this.posX2) {
									this.setFacingLeft(true);
								}
								// Within 220 horizontally, and either within 40 vertically or with
								// the player higher, the unit switches to 1014. The return skips
								// the timer reset and all the player checks below.
								if (abs <= 220 && (abs2 < 40 || Actor.player.posY2 < this.posY2)) {
									this.handleEvent(0, 1014, 0);
									return;
								}
								// Fires only while the player is lower than this unit.
								if (this.isTimerExpired() && overlapsCamera(this.bounds) && Actor.player.posY2 > this.posY2 && this.target == null) {
									this.handleEvent(0, 1012, 0);
								}
								break;
							}
							case 1012: {
								if (this.attackBox2[0] != this.attackBox2[2] && this.target == null) {
									this.target = this.spawnActor(7, 13, 6, this.attackBox2[0], this.attackBox2[1], 0, 2048);
									this.target.stats[12] = 2;
									this.target.handleEvent(0, 1016, 0);
									this.target.setFacingLeft(this.isFacingLeft());
									this.target.setState(100);
									GameScreen.playSfx(37);
									int tileY = this.target.posY2 / 40;
									// Scans down 40-unit tile rows from the spawned unit until it
									// finds a tile of value 2. There is no row limit, so a value-2
									// tile must lie below in that column. E.g. posY2 130 starts at
									// row 3; a hit at row 7 places the sprite at y 280.
									while (this.tileAt(this.target.posX2 / 40, tileY) != 2) {
										++tileY;
									}
									this.target.target = createSprite(2, this.target.posX2, tileY * 40);
								}
								if (this.isAnimationDone()) {
									this.target = null;
								}
								break;
							}
							case 1014: {
								if (Actor.player.posX2 > this.posX2) {
									this.setFacingLeft(false);
								}
								else if (Actor.player.posX2 < this.posX2) {
									this.setFacingLeft(true);
								}
								// Leaving 1014 uses <= where entering it uses <, and it also waits
								// for the last animation frame.
								if ((abs <= 220 && (abs2 <= 40 || Actor.player.posY2 <= this.posY2)) || this.anim.frameIndex < this.anim.getCurrentLength() - 1) {
									break;
								}
								this.destroy(-1, 0);
								break;
							}
							case 1016: {
								final int speedY = this.velY;
								// Speed is accelerated only while its magnitude is within longGap;
								// a faster speed is kept as it is.
								this.setSpeedY((Math.abs(speedY) <= ScreenLayout.longGap) ? this.accelerate(speedY, ScreenLayout.iconGap, ScreenLayout.longGap, false) : speedY);
								if (this.velX != 0) {
									this.setSpeedX(this.stepWithinBounds(this.velX, ScreenLayout.halfTwo, 0, this.isFacingLeft()));
								}
								// Half of this update's vertical step is rounded to whole units
								// (half is added before the shift), and the tile at that point is
								// sampled. The fall continues over tiles of value 0 or less, or of
								// value 1. It ends on player contact or on any other tile.
								if (!this.canInteractWith(Actor.player) && (this.tileAt(this.posX2 / 40, (this.posY2 + ((this.scaleFixed(this.velY) >> 1) + (1 << Fixed.shift - 1) >> Fixed.shift)) / 40) <= 0
										|| this.tileAt(this.posX2 / 40, (this.posY2 + ((this.scaleFixed(this.velY) >> 1) + (1 << Fixed.shift - 1) >> Fixed.shift)) / 40) == 1)) {
									break;
								}
								this.destroy(-1, 0);
								break;
							}
							default: {
								break;
							}
						}
						// Outside 1011 the timer is held at 3000, so 1011 always resumes from that
						// value.
						if (this.state != 1011) {
							this.timer = 3000L;
						}
						this.engageTarget(Actor.player);
					}
				}
				else {
					this.collideWithTiles(true);
					switch (this.state) {
						case 1062: {
							// No break: 1062 also runs the 1000/1051 logic.
							this.canInteractWith(Actor.player);
						}
						case 1000:
						case 1051: {
							if (this.stats[12] == 1) {
								if (this.hasWFlag(512)) {
									if (Actor.player.posX <= this.posX) {
										this.setFacingLeft(true);
									}
									else {
										this.setFacingLeft(false);
									}
									if (this.isTimerExpired()) {
										if (this.hasWFlag(1)) {
											this.handleEvent(0, 1004, 0);
										}
										else {
											this.handleEvent(0, 1005, 0);
										}
									}
								}
							}
							else if (this.isTimerExpired()) {
								if (this.hasWFlag(512)) {
									if (this.getDistanceClass(Actor.player) == 4) {
										if (this.stats[12] == 4) {
											this.handleEvent(0, 1056, 0);
										}
										else if (this.state == 1062) {
											this.handleEvent(0, 1065, 0);
										}
										else if (this.hasWFlag(1)) {
											this.handleEvent(0, 1004, 0);
										}
										else {
											this.handleEvent(0, 1005, 0);
										}
									}
									else {
										if (Actor.player.posX <= this.posX) {
											this.setFacingLeft(true);
										}
										else {
											this.setFacingLeft(false);
										}
										if (this.hasWFlag(1)) {
											this.handleEvent(0, 1004, 0);
										}
										else if (Math.abs(Actor.player.posY2 - this.posY2) <= 40 || Math.abs(Actor.player.posX2 - this.posX2) >= 60) {
											this.setSpeedX(this.isFacingLeft() ? (-ScreenLayout.textGap) : ScreenLayout.textGap);
											// Uses the rounded whole-unit x, so the column matches
											// the unit's position; the row is the one just under
											// the bottom edge of bounds.
											final int tileX = (this.posX + (1 << Fixed.shift - 1) >> Fixed.shift) / 40;
											final int tileY = (this.bounds[3] + 1) / 40;
											final int aheadX = this.velX > 0 ? tileX + 2 : tileX - 2;
											// A unit standing on a tile of value 2, with -1 two
											// columns ahead in its walk direction, stops instead
											// of stepping off. aheadX reads the velX set just
											// above.
											if (this.tileAt(tileX, tileY) == 2 && this.tileAt(aheadX, tileY) == -1) {
												this.resetVelocity();
											}
											else if (this.stats[12] == 4) {
												this.handleEvent(0, 1052, 0);
											}
											else if (this.state == 1062) {
												this.handleEvent(0, 1063, 0);
											}
											else {
												this.handleEvent(0, 1006, 0);
											}
										}
									}
								}
								else if (this.stats[8] == this.stats[9] && Math.abs(this.posX2 - this.stats[2]) < this.scaleFixed(ScreenLayout.textGap) + (1 << Fixed.shift - 1) >> Fixed.shift) {
									if (Actor.player.posX <= this.posX) {
										this.setFacingLeft(true);
									}
									else {
										this.setFacingLeft(false);
									}
								}
								else if (this.stats[12] != 4 || this.cooldown2 <= 0) {
									if (this.posX2 > this.stats[8] && (!this.isFacingLeft() || !Actor.canMoveA)) {
										if (this.posX2 >= this.stats[9] || (!this.isFacingLeft() && Actor.canMoveB)) {
											this.setFacingLeft(true);
										}
									}
									else {
										this.setFacingLeft(false);
									}
									if (this.stats[12] == 4) {
										this.handleEvent(0, 1052, 0);
									}
									else if (this.state == 1062) {
										this.handleEvent(0, 1063, 0);
									}
									else {
										this.handleEvent(0, 1001, 0);
									}
								}
							}
							break;
						}
						case 1063: {
							// No break: 1063 also runs the 1001/1052 logic.
							this.canInteractWith(Actor.player);
						}
						case 1001:
						case 1052: {
							if (this.hasWFlag(512)) {
								if (this.getDistanceClass(Actor.player) == 4) {
									if (this.stats[12] == 4) {
										this.handleEvent(0, 1056, 0);
									}
									else {
										this.handleEvent(0, 1003, 0);
									}
								}
								else {
									if (Actor.player.posX <= this.posX) {
										this.setFacingLeft(true);
									}
									else {
										this.setFacingLeft(false);
									}
									if (this.isFacingLeft()) {
										this.setSpeedX(-Math.abs(this.velX));
									}
									else {
										this.setSpeedX(Math.abs(this.velX));
									}
									if (Math.abs(Actor.player.posY2 - this.posY2) > 40 && Math.abs(Actor.player.posX2 - this.posX2) < 60) {
										if (this.stats[12] == 4) {
											this.handleEvent(0, 1051, 0);
										}
										else if (this.state == 1063) {
											this.handleEvent(0, 1062, 0);
										}
										else {
											this.handleEvent(0, 1000, 0);
										}
									}
								}
							}
							else {
								final short lb = this.stats[8];
								final short rb = this.stats[9];
								// stop at a patrol bound reached while facing it
								if (this.canMoveDirection() || (this.posX2 <= lb && this.isFacingLeft()) || (this.posX2 >= rb && !this.isFacingLeft())) {
									this.timer = this.isFacingLeft() ? this.stats[10] : this.stats[11];
									if (this.stats[12] == 4) {
										this.handleEvent(0, 1051, 0);
									}
									else if (this.state == 1063) {
										this.handleEvent(0, 1062, 0);
									}
									else {
										this.handleEvent(0, 1000, 0);
									}
								}
							}
							this.updateInert();
							break;
						}
						case 1003:
						case 1047: {
							if (this.state == 1047) {
								this.timer = 5000L;
							}
							else {
								this.timer = 2500L;
							}
							this.canInteractWith(Actor.player);
							break;
						}
						case 1004: {
							this.timer = 2500L;
							if (this.attackBox2[0] != this.attackBox2[2]) {
								// Spawns at the box centre; addition binds before the shift. E.g.
								// box {100, 40, 140, 80} gives (120, 60).
								this.spawnActor(11, 4, 32, this.attackBox2[0] + this.attackBox2[2] >> 1, this.attackBox2[1] + this.attackBox2[3] >> 1, this.isFacingLeft() ? 1 : 0, 0).handleEvent(0, 1000, 0);
							}
							break;
						}
						case 1010: {
							// Spawns on every update while on frames 10 and 11. limits[4] makes
							// spawnUnit run only once.
							if (this.anim.frameIndex >= 10 && this.anim.frameIndex <= 11) {
								final Actor spawned = this.spawnActor(6, 7, 0, this.posX2, this.posY2 - 80, 0, 0);
								spawned.setState(100);
								spawned.setSpeedX((Actor.player.isFacingLeft() ? -1 : 1) * GLLib.random(ScreenLayout.eightUnitA, ScreenLayout.gridCell));
								spawned.setSpeedY(-GLLib.random(ScreenLayout.tileHeight, ScreenLayout.tileWidthLarge));
								spawned.setFlag(524288);
								spawned.setModeAndState(0, 1002);
								if (this.limits[4] == 0) {
									this.spawnUnit(this.stats[14]);
									this.limits[4] = 1;
								}
							}
							if (this.anim.frameIndex >= 16) {
								// Bit 0x1 is set while moving left (see 1060), so from frame 16 on
								// the speed doubles in the facing direction.
								this.setSpeedX(((this.flags & 0x1) != 0x0) ? (-ScreenLayout.textGap << 1) : (ScreenLayout.textGap << 1));
							}
							// Leaving the screen horizontally resets the loop and releases the
							// unit.
							if (this.posX2 < Actor.cameraX || this.posX2 > Actor.cameraX + ScreenLayout.screenWidth) {
								GameScreen.resetLoop();
								this.release(true);
							}
							break;
						}
						case 1054: {
							if (this.isAnimationDone()) {
								this.clearWFlag(512);
								this.cooldown2 = 50;
								this.setFacingLeft(Actor.player.isFacingLeft());
							}
							break;
						}
						case 1058: {
							if (this.target != null) {
								this.target.release(true);
								this.target = null;
							}
							break;
						}
						case 1060: {
							// Needs a non-null target. The target mirrors this unit's bit 0x1 and
							// is placed at the frame offset, with x mirrored by facing.
							this.updateLink();
							if (this.velX < 0) {
								this.setFlag(1);
							}
							else if (this.velX > 0) {
								this.flags &= ~1;
							}
							if ((this.flags & 0x1) != 0x0) {
								this.target.setFlag(1);
							}
							else {
								this.target.flags &= ~1;
							}
							final int[] offset = this.anim.sequence.getOpaquePoints(this.anim.getFrame(), null, 0, -1);
							if ((this.flags & 0x1) != 0x0) {
								this.target.setPosition(this.posX + (offset[0] << Fixed.shift), this.posY + (offset[1] << Fixed.shift));
							}
							else {
								this.target.setPosition(this.posX - (offset[0] << Fixed.shift), this.posY + (offset[1] << Fixed.shift));
							}
							if (overlaps(this.target.bounds, Actor.player.bounds) && this.target.type == 12) {
								this.handleEvent(0, 1061, 0);
							}
							break;
						}
						case 1061: {
							this.resetVelocity();
							final int[] offset = this.anim.sequence.getOpaquePoints(this.anim.getFrame(), null, 0, -1);
							if ((this.flags & 0x1) != 0x0) {
								this.target.setPosition(this.posX + (offset[0] << Fixed.shift), this.posY + (offset[1] << Fixed.shift));
							}
							else {
								this.target.setPosition(this.posX - (offset[0] << Fixed.shift), this.posY + (offset[1] << Fixed.shift));
							}
							// The state check lets this fire only once. lastActionTime is set 2000
							// ms in the past.
							if (this.isAnimFinished() && Actor.player.state != 56) {
								Actor.lastActionTime = System.currentTimeMillis() - 2000L;
								Actor.player.changeState(65536, 56);
								Actor.player.resetVelocity();
							}
							break;
						}
						case 1064:
						case 1065:
						case 1066:
						case 1067: {
							this.canInteractWith(Actor.player);
							break;
						}
						default: {
							break;
						}
					}
					// state <= 1001 also covers every state below 1000.
					if (this.state <= 1001 || this.state == 1006 || this.state == 1003 || this.state == 1005 || this.state == 1051 || this.state == 1052 || this.state == 1062
							|| this.state == 1063 || this.state == 1065) {
						if (this.checkCollision(Actor.player) && !this.hasWFlag(512)) {
							// Flag 1024 keeps a unit from engaging.
							if (!this.hasWFlag(1024)) {
								if (this.stats[12] == 4) {
									if (this.cooldown2 <= 0) {
										this.addWFlag(512);
										this.handleEvent(0, 1053, 0);
									}
								}
								else if (this.state != 1062 && this.state != 1063) {
									this.addWFlag(512);
									this.handleEvent(0, 1002, 0);
								}
								else {
									this.addWFlag(512);
									this.handleEvent(0, 1064, 0);
								}
							}
						}
						else if (!this.checkCollision(Actor.player) && this.hasWFlag(512)) {
							if (this.stats[12] == 4) {
								this.handleEvent(0, 1051, 0);
							}
							else if (this.state == 1065) {
								this.handleEvent(0, 1062, 0);
							}
							else {
								this.handleEvent(0, 1000, 0);
							}
							this.timer = 2500L;
							this.clearWFlag(512);
						}
					}
					// In this branch cooldown2 drops by one on each update.
					if (this.cooldown2 > 0) {
						--this.cooldown2;
					}
					this.engageTarget(Actor.player);
				}
				if (this.state != 1058 && this.state != 1059 && this.state != 1049 && this.state != 1007 && this.state != 1008 && this.state != 1050 && !Actor.player.hasWFlag(128)) {
					// A unit that overlaps the player's type-14 target while the player is in
					// state 48 undoes this update's move and marks that target with 1024.
					if (Actor.player.target != null && Actor.player.state == 48 && Actor.player.target.type == 14 && overlaps(this.bounds, Actor.player.target.bounds)) {
						if (!Actor.player.target.hasWFlag(1024)) {
							Actor.player.target.addWFlag(1024);
						}
						this.setPosition(this.posX - this.scaleFixed(this.velX), this.posY - this.scaleFixed(this.velY));
					}
					this.pushOther(Actor.player);
				}
				// Carry handling is skipped in these states.
				if (this.state != 1007 && this.state != 1008 && this.state != 1049 && this.state != 1016 && this.state != 1017) {
					this.resolveCarry();
				}
			}
		}
	}

    public static short markerCount;
    private static Actor sortedHead;
    public static Actor heroTwo;
    private static Actor controlUnit;
    private static Actor focusUnit;
    private static Actor lockedUnit;
    private static boolean triggered;
    private static Actor timedEffect;
    public static Actor heroOne;
    public static Actor specialUnit;
    private static Actor grabbedUnit;
    private static Actor lastHitUnit;
    private static Actor followUnit;
    private static int cameraOffset;
    private static Actor lastTouched;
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
    private static int[] localRect;
    static {
        // The code holds no values for these: hit points per GameScreen.difficulty (0, 1), the
        // anim of an enemy by its kind stats[12], the sprite of a type 11 projectile by the variant
        // in the top bits of its anim (4, the sprite every spawn of one names), and create's
        // scratch rect for the type 2 probe.
        hitPointsByDifficulty = new int[]{1, 2};
        extraHitPoints = new int[]{1, 2};
        animByKind = new int[]{0, 0, 0, 0, 0};
        spriteByVariant = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        localRect = new int[4];
    }
    private int savedParam;
    Actor nextUnit;
    private Actor prevUnit;
    public Actor linked;
    int baseX;
    int baseY;
    private int layer;
    private int moveSpeed;
    private int variant;
    private int extraValue;
    private int[] interactArea;
    private int actionParam;
    int hitPoints = 0;

    /**
     * Builds a unit from a level record. The record array is kept as params and not copied, so the
     * writes below to params[7], [8], [9] and [10] change the caller's record too. Creating twice
     * from the same record would add baseX to those offsets twice.
     */
    private static Actor create(short[] data, int spriteIndex) {
        Actor unit = new Actor();
        // record header: type, id, position
        unit.type = data[0];
        unit.groupId = data[1];
        unit.baseX = data[2];
        unit.baseY = data[3];
        int flagsIndex = lookupColumn(3, unit.type);
        if (flagsIndex != -1) {
            unit.flags = data[flagsIndex];
        }
        int extraIndex = lookupColumn(4, unit.type);
        if (extraIndex != -1) {
            unit.extraValue = data[extraIndex];
        }
        unit.stats = data;
        // Record coordinates are whole units; the live position is fixed point, hence the shift by
        // Fixed.shift.
        unit.setPosition(unit.baseX << Fixed.shift, unit.baseY << Fixed.shift);
        unit.limits = new int[10];
        unit.animTable = new int[20][5]; // recordTrail's ring of 20 trail points
        unit.frameRenderer = null;
        // A negative spriteIndex means "look it up from the record". A type with no sprite
        // parameter gets -1, which leaves frameRenderer null and anim never created.
        if (spriteIndex < 0) {
            int spriteParam = lookupColumn(1, unit.type);
            if (spriteParam != -1) {
                short spriteId = data[spriteParam];
                spriteIndex = LevelData.spriteMap[spriteId];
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
        for (int i = 0; i < Actor.heightTable.length; i += 2) {
            if (unit.type == Actor.heightTable[i]) {
                int[] table = Actor.heightTable;
                // Step to the value half of the pair; the break stops the outer i += 2 from
                // running on this odd index.
                i++;
                unit.priority = table[i];
                break;
            }
        }
        for (int i = 0; i < Actor.priorityTable.length; i += 2) {
            if (unit.type == Actor.priorityTable[i]) {
                int[] table = Actor.priorityTable;
                i++;
                unit.setState(table[i]);
                break;
            }
        }
        int animParam = lookupColumn(2, unit.type);
        short animId;
        if (animParam != -1) {
            animId = unit.stats[animParam];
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
                    if (unit.stats[6] >= 0) {
                        unit.setState(unit.stats[6]);
                    }
                    if ((unit.stats[5] & GameScreen.bitOf(0)) != 0L) {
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
                    // defaultSprite and heroA hold this hero too.
                    defaultSprite = heroA = unit;
                    activeCount = 5;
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
                    // firstPlayer and heroB hold this hero too.
                    firstPlayer = heroB = unit;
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
                        TileMap sprite = unit.frameRenderer;
                        int[] rect = localRect;
                        int unitFlags = unit.flags;
                        if (Fixed.frameRectsEnabled) {
                            sprite.fillPixels(29, i, 1, rect, unitFlags, false);
                        }
                        if (localRect[0] != localRect[2]) {
                            break;
                        }
                    }
                    unit.setFacingLeft(facingLeft);
                    unit.setAnim(animId, 2);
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
                    unit.linked = spawnActor(12, 21, 1, unit.baseX, unit.baseY, isHardMode() ? 4 : 0, 1);
                    break;
                }
            case 4:
                {
                    unit.setAnim(animId, 0);
                    unit.variant = unit.stats[8];
                    unit.applyTemplate(UnitTemplates.templates[6], 0);
                    if (unit.stats[8] == 1) {
                        unit.changeState(0, 1005, 0);
                        unit.defaultState = 10;
                    }
                    break;
                }
            case 5:
                unit.setState(150);
                unit.playSound(unit.stats[7], 0);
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
                    unit.playSound(animByKind[unit.stats[12]], 2);
                    unit.applyTemplate(UnitTemplates.templates[2], 1);
                    if (unit.hasFlag(32)) {
                        unit.changeState(0, 1060, 0);
                        if (unit.linked == null) {
                            unit.linked = spawn(12, 40, 1, unit.baseX, unit.baseY, unit.flags, 1);
                        }
                    }
                } else {
                    unit.playSound(unit.stats[7], 0);
                    unit.actionParam = unit.stats[15];
                    if (unit.stats[12] == 4) {
                        unit.enterState(393216, 1051);
                    } else {
                        unit.enterState(393216, 1000);
                    }
                }
                // counters[2] becomes the largest of 180 or 220 (by flag bit 1), |params[8]| and
                // |params[9]|. These must be read while params 8 and 9 are still offsets.
                if (unit.hasFlag(1)) {
                    unit.limits[2] = 180;
                } else {
                    unit.limits[2] = 220;
                }
                if (Math.abs(unit.stats[8]) > unit.limits[2]) {
                    unit.limits[2] = Math.abs(unit.stats[8]);
                }
                if (Math.abs(unit.stats[9]) > unit.limits[2]) {
                    unit.limits[2] = Math.abs(unit.stats[9]);
                }
                // Converts the two offsets to absolute x. Example: baseX 500, params[8] -300 gives
                // counters[2] = 300 and params[8] = 200.
                unit.stats[8] += unit.baseX;
                unit.stats[9] += unit.baseX;
                unit.timer = 2500L;
                if (unit.stats[12] == 0 && (unit.flags & 4) != 0) {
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
                unit.limits[0] = 255;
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
                    unit.stats[9] += unit.baseX;
                    unit.stats[10] += unit.baseX;
                    break;
                }
            case 15:
                {
                    unit.playSound(unit.stats[7], 2);
                    unit.applyTemplate(UnitTemplates.templates[10], 1);
                    unit.updateBounds();
                    // Stores the leading edge of the bounds: the left edge when facing right, the
                    // right edge when facing left.
                    unit.limits[4] = !unit.isFacingLeft() ? unit.bounds[0] : unit.bounds[2];
                    unit.limits[5] = !unit.isFacingLeft() ? unit.bounds[0] : unit.bounds[2];
                    if (unit.state == 1022) {
                        unit.timer = unit.stats[13];
                        break;
                    }
                    if (unit.state == 1027) {
                        unit.timer = 30L;
                        unit.limits[6] = unit.baseX;
                        unit.limits[7] = unit.baseY - unit.stats[16];
                        unit.limits[8] = 0;
                        unit.limits[9] = -90;
                    }
                    break;
                }
            case 16:
                unit.playSound(unit.stats[7], 0);
                unit.state = 1003;
                break;
            case 17:
                {
                    unit.playSound(unit.stats[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[11], 3);
                    if (unit.hasFlag(32)) {
                        unit.setState(101);
                    }
                    // A zero in params[10] is treated as -1, meaning none; any other value starts
                    // the unit in state 1005.
                    if (unit.stats[10] == 0) {
                        unit.stats[10] = -1;
                    }
                    if (unit.stats[10] != -1) {
                        unit.changeState(0, 1005, 0);
                    }
                    break;
                }
            case 18:
                {
                    unit.playSound(unit.stats[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[12], 1);
                    unit.defaultState = 2;
                    break;
                }
            case 19:
                {
                    unit.setState(unit.stats[8]);
                    unit.playSound(unit.stats[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[14], 1);
                    unit.timer = unit.stats[11];
                    break;
                }
            case 20:
                unit.hitPoints = 1;
                if ((unit.flags & 4) == 0) {
                    unit.playSound(unit.stats[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[13], 1);
                    unit.timer = unit.stats[9];
                    if (unit.state == 1000) {
                        unit.hitPoints = extraHitPoints[GameScreen.difficulty] << 1;
                    }
                }
                break;
            case 21:
                {
                    controlUnit = altSprite = unit; // loadState and the type 22 units name it altSprite
                    player = unit;
                    (companion = new SoundManager()).setSequence(GameScreen.sprites[36]);
                    unit.setFlag(256);
                    unit.applyTemplate(UnitTemplates.templates[16], 0);
                    unit.setExtent(160, 320);
                    // Spawned at most once per level: resetLevel clears timedEffect. It is also
                    // skipped when stored slot 29 already equals gameMode2.
                    if (timedEffect == null && GLLib.getByte(GameScreen.saveData, 29) != GameScreen.gameMode2) {
                        (timedEffect = spawn(5, 6, 24, player.baseX, player.baseX, 0, 0)).setFlag(unit.flags);
                        timedEffect.timer = 3000;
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
                    unit.timer = 5000;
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
                        unit.actionParam = unit.stats[12];
                        unit.setState(101);
                    } else if (unit.state == 1004) {
                        unit.setState(79);
                    }
                    if (unit.state != 1009 && unit.state != 1010) {
                        break;
                    }
                    unit.timer = unit.stats[9];
                    unit.limits[4] = unit.posX;
                    unit.limits[5] = unit.posY;
                }
                break;
            case 26:
                {
                    unit.setAnim(animId, 2);
                    unit.applyTemplate(UnitTemplates.templates[20], 0);
                    unit.changeState(0, 1003, 0);
                    unit.timer = 0;
                    break;
                }
            case 27:
                {
                    unit.playSound(unit.stats[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[21], 1);
                    if (GameScreen.isTwoPlayer()) {
                        unit.setFlag(1048576);
                    }
                    // Only the first ten bossIds entries are checked, so the array must hold at
                    // least ten. Two-player mode picks a different starting state for a boss.
                    for (int i = 0; i < 10; i++) {
                        if (unit.groupId == bossIds[i]) {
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
                    if (isHardMode()) {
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
                    unit.limits[0] = (unit.interactArea[2] - unit.interactArea[0]) / 4;
                    unit.limits[1] = (unit.interactArea[3] - unit.interactArea[1]) / 5;
                    // each child unit gets a marker unit linked to it
                    for (int i = 0; i < unit.stats[10]; i++) {
                        Actor child = spawnActor(30, 4, 114, unit.baseX, unit.baseY, 0, 0);
                        child.setFlag(292);
                        child.state = 1005;
                        // One above the parent, so each child sorts just after it.
                        child.priority = unit.priority + 1;
                        child.setState(101);
                        child.linked = unit;
                        Actor marker = spawnActor(5, 6, 22, 0, 0, 0, 0);
                        marker.linked = child;
                        marker.setFlag(288);
                        marker.state = 1000;
                    }
                }
                break;
            case 31:
                {
                    unit.playSound(unit.stats[7], 0);
                    unit.applyTemplate(UnitTemplates.templates[24], 1);
                    break;
                }
            case 32:
                {
                    unit.hitPoints = 1;
                    unit.moveSpeed = 70;
                    unit.playSound(unit.stats[7], 0);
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
                    if (unit.stats[8] == 1) {
                        unit.hitPoints = 1;
                    }
                    unit.applyTemplate(UnitTemplates.templates[25], 0);
                    unit.setAnim(animId, 1);
                }
                break;
            case 35:
                if (unit.stats[13] != 2 && unit.stats[13] != 3) {
                    unit.setAnim(animId, 0);
                    unit.applyTemplate(UnitTemplates.templates[26], 1);
                    unit.savedParam = unit.stats[9];
                    unit.timer = 1000;
                    if (GameScreen.isTwoPlayer()) {
                        unit.setFlag(1048576);
                    }
                    break;
                }
                unit.setAnim(animId, 0);
                unit.enterState(393216, 1000);
                unit.hitPoints = 60;
                unit.timer = unit.stats[9];
                unit.actionParam = unit.stats[14];
                break;
            case 36:
                if (unit.stats[13] == 1) {
                    // Only one special unit exists at a time; a new type 36 with params[13] == 1
                    // replaces the old one.
                    if (specialUnit != null) {
                        specialUnit = null;
                    }
                    unit.hitPoints = 8;
                    unit.playSound(unit.stats[7], 1);
                    unit.applyTemplate(UnitTemplates.templates[27], 1);
                    unit.actionParam = unit.stats[11];
                    specialUnit = unit;
                    unit.timer = 2000;
                }
                break;
            case 37:
                unit.setState(-1);
                break;
            case 38:
                if ((unit.flags & 4) != 0) {
                    unit.setState(99);
                }
                if ((unit.stats[5] & GameScreen.bitOf(6)) != 0L) {
                    unit.clearFlag((int) GameScreen.bitOf(6));
                }
                unit.setAnim(animId, 0);
                break;
            case 40:
                unit.setAnim(animId, 0);
                // Turns the sign of params[9] and the current facing into 0/1 flags, then clears
                // facing so later code reads direction from counters[1].
                unit.limits[0] = unit.stats[9] > 0 ? 1 : 0;
                unit.limits[1] = unit.isFacingLeft() ? 1 : 0;
                unit.limits[2] = unit.stats[8];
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
        unit.chargeCount = unit.hitPoints; // the hits it takes, under the name engageTarget counts them by
        unit.updateBounds();
        unit.updateInteractArea();
        // Types 39 and 37, and type 42 on a negative layer, go into the sorted draw list. Every
        // other type goes through linkUnit and indexUnit instead.
        if (unit.type != 39 && unit.type != 37 && (unit.type != 42 || unit.layer >= 0)) {
            insertActor(unit);
            insertSorted(unit);
        } else {
            // insert into the list kept sorted by layer, then by depth or id
            Actor prev = null;
            Actor next = sortedHead;
            if (isHardMode()) {
                int count = 0;
                prev = null;
                Actor following;
                // Ties on layer are ordered by y, with elevated units counted 32 units higher.
                // Using >= places a new unit after any equal ones, so equal keys keep creation
                // order.
                for (; next != null && (unit.layer > next.layer || unit.layer == next.layer
                        && (isTimedTrigger(unit) ? unit.posY - (32 << Fixed.shift) : unit.posY) >= (isTimedTrigger(next) ? next.posY - (32 << Fixed.shift) : next.posY)); next = following) {
                    following = next.nextUnit;
                    count++;
                    prev = next;
                }
            } else {
                Actor following;
                // In non-depth mode ties on layer are ordered by id, again after any equal ids.
                for (; next != null && (unit.layer > next.layer || unit.layer == next.layer && unit.groupId >= next.groupId); next = following) {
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
    private static boolean isTimedTrigger(Actor unit) {
        return unit.type == 25 && unit.stats[11] == 11;
    }

    /**
     * A null rect is never on screen. rectBuf is shared static scratch space, so this call
     * overwrites it each time.
     */
    static boolean overlapsCamera(int[] rect) {
        boolean visible = false;
        if (rect != null) {
            rectBuf[0] = cameraX;
            rectBuf[1] = cameraY;
            rectBuf[2] = rectBuf[0] + ScreenLayout.screenWidth;
            rectBuf[3] = rectBuf[1] + ScreenLayout.screenHeight;
            visible = overlaps(rectBuf, rect);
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
        setSelected(getTemplateActor());
        cameraZone.setFlag(16777216);
        if (GameScreen.isTwoPlayer()) {
            cameraOffset = ScreenLayout.coopCameraOffset;
            // In two-player mode both player and the camera target switch to the control unit.
            player = activeActor = controlUnit;
        } else {
            cameraOffset = 0;
            activeActor = player; // the camera follows the player (the hero levels reset it in swapPlayers)
        }
        cameraX = 0;
        cameraY = 0;
        focusUnit = null;
        // Four bytes per cell of a gridSize by gridSize grid.
        pixelBuffer = new byte[ScreenLayout.gridSize * ScreenLayout.gridSize << 2];
        lockedXs = new int[2];
        lockedYs = new int[2];
        // -1 marks a start or end not yet set.
        lockedXs[0] = -1;
        lockedXs[1] = -1;
        lockedYs[0] = -1;
        lockedYs[1] = -1;
        spawnDelayA = 10;
        spawnDelayB = 10;
        moveStepA = 5;
        moveStepB = 8;
        lastTargetIndex = -1;
        pathFinder = new PathFinder();
        lastTouched = null;
        lastHitUnit = null;
        eventCount = 0;
        timedEffect = null;
        activeTarget = null;
        clearOverlays();
        grabbedUnit = null;
        markerCount = 0;
        lockedUnit = null;
        specialUnit = null;
        triggered = false;
        resetTraps();
    }

    public static boolean isHardMode() {
        return GameScreen.bonusCount == 1; // the view: GameScreen.setProgress and the player's flag 4 at a level's start
    }

    private boolean isTypeOne() {
        return type == 1;
    }

    private boolean isDefaultType() {
        return type == 0;
    }

    private boolean isSpecialState2() {
        // && binds tighter than ||, so the state checks apply only to type 7 and the params[13]
        // test only to type 36.
        return type == 7 && state != 1058 && state != 1059 || type == 35 && !GameScreen.isTwoPlayer() || type == 32 || type == 20
                || type == 36 && stats[13] == 1;
    }

    /**
     * Requires heroOne, heroTwo and player to be set. In non-depth mode flag bit 4 is cleared on
     * both heroes; in depth mode it is set and the player enters state 0 of group 393216.
     */
    public static void applyViewMode() {
        if (!isHardMode()) {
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

/**
 * A game actor. posX and posY are fixed point with Fixed.shift fractional bits, and posX2 and
 * posY2 are whole pixels. Boxes are int[4] holding left, top, right, bottom. Actors are chained
 * through nextActor, starting at firstActor.
 */
    private static boolean flagRaised;
    /**
     * This is the distance limit for the coarse in-range test in updateCollision.
     */
    private int defaultState = 2;

    /**
     * Rebuilds bounds as left, top, right, bottom in pixels. Types sized from stats clear
     * needsBounds, so their box is built once. The animation-frame branch leaves needsBounds set
     * and rebuilds on every call.
     */
    private void updateBounds() {
        if (this.needsBounds) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            if (this.prevBounds == null) {
                this.prevBounds = new int[4];
            }
            if (this.type == 5 && (this.flags & 0x4000) == 0) {
                this.bounds[0] = this.posX2 + this.stats[9];
                this.bounds[1] = this.posY2 + this.stats[10];
                this.bounds[2] = this.bounds[0] + this.stats[11];
                this.bounds[3] = this.bounds[1] + this.stats[12];
                this.needsBounds = false;
            }
            else if (this.type == 81) {
                this.bounds[0] = this.stats[2];
                this.bounds[1] = this.stats[3];
                this.bounds[2] = this.bounds[0] + this.stats[6];
                this.bounds[3] = this.bounds[1] + this.stats[7];
                this.needsBounds = false;
            }
            else if (this.type == 85) {
                this.bounds[0] = this.stats[2];
                this.bounds[1] = this.stats[3];
                this.bounds[2] = this.bounds[0] + this.stats[4];
                this.bounds[3] = this.bounds[1] + this.stats[5];
                this.needsBounds = false;
            }
            else if (this.type == 10) {
                this.bounds[0] = this.posX2 + this.stats[6];
                this.bounds[1] = this.posY2 + this.stats[7];
                this.bounds[2] = this.bounds[0] + this.stats[8];
                this.bounds[3] = this.bounds[1] + this.stats[9];
                this.needsBounds = false;
            }
            else if (this.type == 78) {
                this.bounds[0] = this.posX2 + this.stats[6];
                this.bounds[1] = this.posY2 + this.stats[7];
                this.bounds[2] = this.bounds[0] + this.stats[8];
                this.bounds[3] = this.bounds[1] + this.stats[9];
                this.needsBounds = false;
            }
            else if (this.type == 27) {
                this.bounds[0] = this.posX2 + this.stats[8];
                this.bounds[1] = this.posY2 + this.stats[9];
                this.bounds[2] = this.bounds[0] + this.stats[10];
                this.bounds[3] = this.bounds[1] + this.stats[11];
                this.needsBounds = false;
            }
            else if (this.type == 80) {
                this.bounds[0] = this.stats[2];
                this.bounds[1] = this.stats[3];
                this.bounds[2] = this.bounds[0] + this.stats[6];
                this.bounds[3] = this.bounds[1] + this.stats[7];
                this.needsBounds = false;
            }
            else if (this.type == 79) {
                // A negative stats[6] settles the unit without building a box. Flag 0x100 is
                // cleared and bounds keep whatever they already held.
                if (this.stats[6] < 0) {
                    this.flags &= 0xFFFFFEFF;
                    this.needsBounds = false;
                }
                else if (this.target != null) {
                    this.bounds[0] = this.stats[2];
                    this.bounds[1] = this.stats[3];
                    this.bounds[2] = this.target.posX2;
                    this.bounds[3] = this.target.posY2;
                    this.flags &= 0xFFFFFEFF;
                    // A type-31 target keeps moving, so needsBounds stays set and the box follows
                    // it. While target is null, the unit also stays dirty.
                    if (this.target.type != 31) {
                        this.needsBounds = false;
                    }
                }
            }
            else if (this.frameRenderer != null) {
                // With no sequence there is nothing to measure. This return keeps needsBounds set
                // and also skips the player attack box below.
                if (this.anim == null || this.anim.sequenceIndex == -1) {
                    return;
                }
                if (this.attackBox2 == null) {
                    this.attackBox2 = new int[4];
                }
                final int sequenceIndex = this.anim.sequenceIndex;
                final int frameIndex = this.anim.frameIndex;
                if ((this.frameRenderer.flags & 0x8000) != 0x0) {
                    if (Fixed.frameRectsEnabled) {
                        this.frameRenderer.fillPixels(sequenceIndex, frameIndex, 0, this.bounds, this.flags, false);
                    }
                    if (Fixed.frameRectsEnabled) {
                        this.frameRenderer.fillPixels(sequenceIndex, frameIndex, 1, this.attackBox2, this.flags, false);
                    }
                }
                final int index = this.frameRenderer.frameIndexShorts[sequenceIndex] + frameIndex;
                int offsetX;
                // Facing left mirrors the frame's X offset around the position.
                if (this.isFacingLeft()) {
                    offsetX = -this.frameRenderer.getFrameX(index);
                }
                else {
                    offsetX = this.frameRenderer.getFrameX(index);
                }
                final int offsetY = this.frameRenderer.getFrameY(index);
                this.bounds[0] += offsetX;
                boolean isHeavyUnit;
                // Only the top skips the frame's Y offset in this case; attackBox2 still receives
                // it below.
                if (this.isHeavyUnit() && this.isHardMode() && this.state == 102) {
                    isHeavyUnit = true;
                }
                else {
                    isHeavyUnit = false;
                }
                if (!isHeavyUnit) {
                    this.bounds[1] += offsetY;
                }
                // Round the fixed-point position to whole pixels
                this.posX2 = (this.posX + (1 << Fixed.shift - 1) >> Fixed.shift);
                // Shift binds looser than + and -, so this is (posY + half) >> shift with half = 1
                // << (shift - 1). With shift 8, 640 (2.5 px) gives 768 >> 8 = 3, and -640 gives
                // -512 >> 8 = -2, so halves round upward.
                this.posY2 = (this.posY + (1 << Fixed.shift - 1) >> Fixed.shift);
                final int[] bounds = this.bounds;
                bounds[0] += this.posX2;
                final int[] bounds2 = this.bounds;
                bounds2[1] += this.posY2;
                final int[] bounds3 = this.bounds;
                // Slots 2 and 3 are treated as width and height until here and become the right
                // and bottom edges. The frame offset and pixel position must already be added to
                // the left and top first, or the far edges land in the wrong place.
                bounds3[2] += this.bounds[0];
                final int[] bounds4 = this.bounds;
                bounds4[3] += this.bounds[1];
                if (this.prevBounds != null) {
                    if (this.type == 1) {
                        // For type 1 this is a band 3 px wider on each side, running from 50 px
                        // above the bottom edge to 5 px below it. A bottom of 200 gives 150 to
                        // 205.
                        this.prevBounds[0] = this.bounds[0] - 3;
                        this.prevBounds[1] = this.bounds[3] - 40 - 10;
                        this.prevBounds[2] = this.bounds[2] + 3;
                        this.prevBounds[3] = this.bounds[3] + 5;
                    }
                    else {
                        this.prevBounds[2] = this.bounds[2];
                        this.prevBounds[3] = this.bounds[3];
                        this.prevBounds[0] = this.bounds[0];
                        if (this.type == 25) {
                            if (this.stats[11] == 4) {
                                this.prevBounds[1] = this.bounds[1] + (this.bounds[3] - this.bounds[1] >> 1);
                            }
                            else if (this.stats[11] == 11) {
                                this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 2);
                                this.prevBounds[3] = this.bounds[3];
                            }
                            else if (this.stats[11] == 8) {
                                this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 2) - 20;
                                this.prevBounds[3] = this.bounds[3] - 20;
                            }
                            // This check comes last, so flag 128 overrides the top chosen by
                            // stats[11], while any bottom set in those cases stays.
                            if (this.hasWFlag(128)) {
                                this.prevBounds[1] = this.bounds[1] + (this.bounds[3] - this.bounds[1] >> 1);
                            }
                        }
                        else if (this.type == 38) {
                            this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 2);
                            this.prevBounds[3] = this.bounds[3] - 10;
                        }
                        else if (this.type == 33) {
                            this.prevBounds[1] = this.bounds[1];
                        }
                        else if (this.type == 34 || this.type == 9) {
                            this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 1);
                        }
                        else if (this.type == 2 && this.isHardMode() && this.state == 102) {
                            this.prevBounds[1] = this.bounds[3] - 40;
                        }
                        else if (this.type == 18) {
                            this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 1);
                        }
                        else if (this.isHeavyUnit()) {
                            this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 2) - 5;
                        }
                        else {
                            // By default the bottom quarter of bounds is used. For example, top
                            // 100 and bottom 180 give a top of 180 - (80 >> 2) = 160, ending at
                            // 180.
                            this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 2);
                        }
                    }
                }
                final int[] attackBox2 = this.attackBox2;
                final int n = 0;
                attackBox2[n] += offsetX;
                final int[] attackBox3 = this.attackBox2;
                final int n2 = 1;
                attackBox3[n2] += offsetY;
                final int[] attackBox4 = this.attackBox2;
                final int n3 = 0;
                attackBox4[n3] += this.posX2;
                final int[] attackBox5 = this.attackBox2;
                final int n4 = 1;
                attackBox5[n4] += this.posY2;
                final int[] attackBox6 = this.attackBox2;
                final int n5 = 2;
                attackBox6[n5] += this.attackBox2[0];
                final int[] attackBox7 = this.attackBox2;
                final int n6 = 3;
                attackBox7[n6] += this.attackBox2[1];
            }
            // Only the player writes the shared static attackBox, which is allocated once. Boxes
            // are placed against the player's vertical centre. For example, top 100 and bottom 180
            // give a centre of 140, and the side boxes span 60 to 220.
            if (Actor.player == this && !GameScreen.isSpecialMode2()) {
                if (Actor.attackBox == null) {
                    Actor.attackBox = new int[4];
                }
                if (this.isHardMode()) {
                    // In hard mode the direction picks the box. Direction 1 is a 160 px square
                    // below the centre, 0 is one above, 2, 4 and 6 are a 200 px strip left of
                    // bounds, and 3, 5 and 7 are one to the right. Any other direction leaves the
                    // previous box in place.
                    if (this.direction == 1) {
                        Actor.attackBox[0] = (this.bounds[0] + this.bounds[2] >> 1) - 80;
                        Actor.attackBox[1] = this.bounds[1] + this.bounds[3] >> 1;
                        Actor.attackBox[2] = Actor.attackBox[0] + 160;
                        Actor.attackBox[3] = Actor.attackBox[1] + 160;
                    }
                    else if (this.direction == 0) {
                        Actor.attackBox[0] = (this.bounds[0] + this.bounds[2] >> 1) - 80;
                        Actor.attackBox[1] = (this.bounds[1] + this.bounds[3] >> 1) - 160;
                        Actor.attackBox[2] = Actor.attackBox[0] + 160;
                        Actor.attackBox[3] = Actor.attackBox[1] + 160;
                    }
                    else if (this.direction == 2 || this.direction == 4 || this.direction == 6) {
                        Actor.attackBox[0] = this.bounds[0] - 200;
                        Actor.attackBox[1] = (this.bounds[1] + this.bounds[3] >> 1) - 80;
                        Actor.attackBox[2] = Actor.attackBox[0] + 200;
                        Actor.attackBox[3] = Actor.attackBox[1] + 160;
                    }
                    else if (this.direction == 3 || this.direction == 5 || this.direction == 7) {
                        Actor.attackBox[0] = this.bounds[2];
                        Actor.attackBox[1] = (this.bounds[1] + this.bounds[3] >> 1) - 80;
                        Actor.attackBox[2] = Actor.attackBox[0] + 200;
                        Actor.attackBox[3] = Actor.attackBox[1] + 160;
                    }
                }
                else if ((this.flags & 0x1) != 0x0) {
                    Actor.attackBox[0] = this.bounds[0] - 160;
                    Actor.attackBox[1] = (this.bounds[1] + this.bounds[3] >> 1) - 80;
                    Actor.attackBox[2] = Actor.attackBox[0] + 160;
                    Actor.attackBox[3] = Actor.attackBox[1] + 160;
                }
                else {
                    Actor.attackBox[0] = this.bounds[2];
                    Actor.attackBox[1] = (this.bounds[1] + this.bounds[3] >> 1) - 80;
                    Actor.attackBox[2] = Actor.attackBox[0] + 160;
                    Actor.attackBox[3] = Actor.attackBox[1] + 160;
                }
            }
            else if (Actor.player == this && GameScreen.isSpecialMode2() && (this.mode != 65536 || this.state != 2)) {
                this.attackBox2[2] = this.attackBox2[0];
                this.attackBox2[3] = this.attackBox2[1];
            }
        }
    }
    
    /**
     * Each type reads a frame id from its own stats slot. frameRects packs four ints per entry, so
     * entry 3 starts at index 12. If no entry is found and the fallback does not apply, areaBounds
     * keeps its earlier value or stays null.
     */
    private void updateInteractArea() {
        int n = -1;
        switch (type) {
            case 17: {
                n = GameScreen.findFrameIndex(this.stats[9]);
                break;
            }
            case 26: {
                n = GameScreen.findFrameIndex(this.stats[17]);
                break;
            }
            case 15: {
                n = GameScreen.findFrameIndex(this.stats[17]);
                break;
            }
            case 25: {
                if (this.hasWFlag(128) && this.stats[11] == 11) {
                    // This case takes the frame id from another unit, found by the serial in
                    // stats[13].
                    n = GameScreen.findFrameIndex(findBySerial(this.stats[13], false).stats[10]);
                    break;
                }
                n = GameScreen.findFrameIndex(this.stats[13]);
                break;
            }
            case 29: {
                n = GameScreen.findFrameIndex(this.stats[9]);
                break;
            }
            case 19: {
                n = GameScreen.findFrameIndex(this.stats[12]);
                break;
            }
            case 20: {
                n = GameScreen.findFrameIndex(this.stats[10]);
                break;
            }
            case 10: {
                n = GameScreen.findFrameIndex(this.stats[16]);
                break;
            }
            case 30: {
                n = GameScreen.findFrameIndex(this.stats[8]);
                break;
            }
            case 0: {
                n = GameScreen.findFrameIndex(this.stats[16]);
                break;
            }
            case 7: {
                n = GameScreen.findFrameIndex(this.stats[16]);
                break;
            }
            case 35: {
                n = GameScreen.findFrameIndex(this.stats[8]);
                break;
            }
            case 33: {
                n = GameScreen.findFrameIndex(this.stats[10]);
                break;
            }
        }
        if (n >= 0) {
            if (this.areaBounds == null) {
                this.areaBounds = new int[4];
            }
            this.areaBounds[0] = GameScreen.frameRects[n << 2];
            this.areaBounds[1] = GameScreen.frameRects[(n << 2) + 1];
            this.areaBounds[2] = GameScreen.frameRects[(n << 2) + 2];
            this.areaBounds[3] = GameScreen.frameRects[(n << 2) + 3];
        }
        else if (((this.type == 7 && this.stats[12] == 0) || (this.type == 35 && this.stats[13] == 2)) && (this.flags & 0x4) != 0x0) {
            if (this.areaBounds == null) {
                this.areaBounds = new int[4];
            }
            this.areaBounds[0] = this.posX2 - 200;
            this.areaBounds[1] = this.posY2 - 200;
            this.areaBounds[2] = this.posX2 + 200;
            this.areaBounds[3] = this.posY2 + 200;
        }
    }
    
    private boolean hasInteractArea() {
        return this.areaBounds != null;
    }
    
    // Places the local rect in world space once per facing; the pool loops do no work
    private void updateWorldRect() {
        int index = 0;
        if (!this.isFacingLeft()) {
            Actor.rectBuf[0] = Actor.localRect[0];
        }
        else {
            Actor.rectBuf[0] = -Actor.localRect[0] - Actor.localRect[2];
        }
        Actor.rectBuf[1] = Actor.localRect[1];
        Actor.rectBuf[2] = Actor.localRect[2];
        Actor.rectBuf[3] = Actor.localRect[3];
        Actor.rectBuf[0] += this.posX2;
        Actor.rectBuf[1] += this.posY2;
        Actor.rectBuf[2] += Actor.rectBuf[0];
        Actor.rectBuf[3] += Actor.rectBuf[1];
        Actor unit = firstActor;
        for (int i = 0; i < Actor.poolSize; i++) {
            Actor[] pool = Actor.pool;
        }
        if (this.isFacingLeft()) {
            Actor.rectBuf[0] = Actor.localRect[0];
        }
        else {
            Actor.rectBuf[0] = -Actor.localRect[0] - Actor.localRect[2];
        }
        Actor.rectBuf[1] = Actor.localRect[1];
        Actor.rectBuf[2] = Actor.localRect[2];
        Actor.rectBuf[3] = Actor.localRect[3];
        Actor.rectBuf[0] += this.posX2;
        Actor.rectBuf[1] += this.posY2;
        Actor.rectBuf[2] += Actor.rectBuf[0];
        Actor.rectBuf[3] += Actor.rectBuf[1];
        for (; index < Actor.poolSize; index++) {
            Actor[] pool = Actor.pool;
        }
    }
    
    /**
     * Decides whether the unit is in range this tick and records the result in flag bit 4096
     * (0x1000). In the distance path, enter and leave actions compare against the old bit, so each
     * fires once per change.
     */
    private void updateCollision() {
        int mirror = 1;
        boolean b = false;
        if (37 == this.type) {
            Actor.offsetBuf[0] = this.stats[2];
            Actor.offsetBuf[1] = this.stats[3];
            Actor.offsetBuf[2] = Actor.offsetBuf[0] + this.stats[6];
            Actor.offsetBuf[3] = Actor.offsetBuf[1] + this.stats[7];
            if (Actor.overlapsCamera(Actor.offsetBuf)) {
                this.setFlag(4096);
            }
            else {
                final int flags = this.flags;
                final int n = 4096;
                this.flags = (flags & ~n);
            }
        }
        else if (this.type == 42 && (this.stats[5] & GameScreen.bitOf(0)) != 0L) {
            // The type-42 rect is measured once and cached in moveRect, so later moves of this
            // unit do not shift it.
            if (this.moveRect == null) {
                final int sequenceIndex = this.anim.sequenceIndex;
                final int frame = this.anim.getFrame();
                final int offsetX = this.anim.sequence.getOffsetX(sequenceIndex, 0);
                final int offsetY = this.anim.sequence.getOffsetY(sequenceIndex, 0);
                if ((this.flags & 0x1) == 0x0) {
                    mirror = 0;
                }
                // Transform ranges from 0 to 3: flag 0x1 adds 1 and flag 0x2 adds 2.
                final int transform = ((this.flags & 0x2) != 0x0) ? (mirror | 2) : mirror;
                this.moveRect = new int[4];
                this.anim.sequence.measureBounds(this.moveRect, frame, offsetX + this.posX2, offsetY + this.posY2, transform, false);
            }
            b = overlaps(this.moveRect, Actor.screenRect);
            if (b) {
                this.setFlag(4096);
            }
            else {
                final int flags2 = this.flags;
                final int n2 = 4096;
                this.flags = (flags2 & ~n2);
            }
        }
        else if ((this.flags & 0x100) != 0x0) {
            if (this.type == 80) {
                if (Actor.overlapsCamera(this.bounds)) {
                    this.setFlag(4096);
                }
                else {
                    final int flags3 = this.flags;
                    final int n3 = 4096;
                    this.flags = (flags3 & ~n3);
                }
            }
            else {
                this.setFlag(4096);
            }
        }
        else {
            int n4 = this.posX2 - (Actor.cameraX + ScreenLayout.halfScreenWidth);
            int n5 = this.posY2 - (Actor.cameraY + ScreenLayout.halfScreenHeight);
            if (n4 < 0) {
                n4 = -n4;
            }
            if (n5 < 0) {
                n5 = -n5;
            }
            if ((this.flags & 0x40) != 0x0) {
                // A zero-width or zero-height box is grown by one pixel on that axis. The change
                // stays in bounds.
                if (this.bounds != null) {
                    if (this.bounds[0] == this.bounds[2]) {
                        final int[] bounds = this.bounds;
                        final int n6 = 2;
                        ++bounds[n6];
                    }
                    if (this.bounds[3] == this.bounds[1]) {
                        final int[] bounds2 = this.bounds;
                        final int n7 = 3;
                        ++bounds2[n7];
                    }
                    b = Actor.overlapsCamera(this.bounds);
                }
            }
            else if ((this.flags & 0x8) != 0x0) {
                b = Actor.overlapsCamera(this.areaBounds);
            }
            else if ((this.flags & 0x200) != 0x0) {
                // This needs Actor.player to be set, and it tests against the player's box rather
                // than the camera.
                b = overlaps(this.areaBounds, Actor.player.bounds);
            }
            else if (this.type == 79) {
                if (this.target != null) {
                    // Type-79 boxes that follow a type-31 target are rebuilt before the test.
                    if (this.target.type == 31) {
                        this.updateBounds();
                    }
                    b = Actor.overlapsCamera(this.bounds);
                }
            }
            else if (this.type == 6 && this.bounds != null && this.state == 1000) {
                b = Actor.overlapsCamera(this.bounds);
            }
            else if (this.type == 9 && this.bounds != null && (this.state == 1004 || this.state == 1009)) {
                b = Actor.overlapsCamera(this.bounds);
            }
            else {
                // Coarse distance: horizontal distance in cell widths plus vertical distance in
                // screen heights, each truncated. The unit is in range while the sum is at most
                // defaultState. For example, 2.9 cell widths across and less than one screen
                // height down gives 2 + 0 = 2, which is still in range with the default of 2.
                int n8;
                if (this.type == 15 || this.type == 42) {
                    n8 = n4 / ScreenLayout.halfScreenWidth + n5 / ScreenLayout.screenHeight;
                }
                else {
                    n8 = n4 / ScreenLayout.screenWidth + n5 / ScreenLayout.screenHeight;
                }
                if (n8 <= this.defaultState) {
                    b = true;
                }
            }
            if (b) {
                // Enter actions run only while bit 4096 was clear, which means on the tick the
                // unit comes into range.
                if ((this.flags & 0x1000) == 0x0) {
                    if (this.type == 85) {
                        Actor.activeDoor = this;
                    }
                    if (this.type == 26) {
                        this.playSound(this.stats[7], 2);
                        this.applyTemplate(UnitTemplates.templates[20], 0);
                        this.handleEvent(0, 1003, 0);
                        this.timer = 0L;
                    }
                    else if (this.type == 10) {
                        this.state = 0;
                        this.timer = this.stats[19];
                    }
                    else if (this.type == 40) {
                        this.timer = this.stats[10];
                    }
                    else if (this.type == 32 && this.stats[11] != -1) {
                        final int n9 = (this.stats[11] == 0) ? 6 : -1;
                        if (n9 != -1) {
                            final Actor spawn = spawnActor(n9, 10, 0, this.posX2, this.bounds[1], 0, 0);
                            spawn.setState(150);
                            // Vertical speed is the stats value converted to fixed point and
                            // forced to be non-negative.
                            spawn.setSpeedY(Math.abs(this.stats[9] << Fixed.shift));
                            spawn.setFlag(this.flags | 0x100);
                        }
                        // Set to -1 so the spawn happens only once, even if the unit leaves and
                        // re-enters range. Only a value of 0 spawns a type 6.
                        this.stats[11] = -1;
                    }
                }
                this.setFlag(4096);
            }
            else if ((this.flags & 0x100) == 0x0) {
                // Leave actions run only on the tick bit 4096 goes from set to clear. A unit that
                // holds pendingHead gives it up here.
                if ((this.flags & 0x1000) != 0x0) {
                    if (this.type == 85) {
                        Actor.activeDoor = null;
                    }
                    if (this.type == 26) {
                        this.clearWFlag(2);
                    }
                    if (Actor.pendingHead == this) {
                        Actor.pendingHead = null;
                    }
                }
                final int flags4 = this.flags;
                final int n10 = 4096;
                this.flags = (flags4 & ~n10);
            }
        }
    }
    
    /**
     * Requires altSprite and player to have bounds. The unit first lines up with altSprite's
     * vertical centre and then closes the horizontal gap.
     */
    private void updateChase2() {
        final int midY = Actor.altSprite.bounds[1] + Actor.altSprite.bounds[3] >> 1;
        switch (this.state) {
            case 1000: {
                // flagRaised is static, so after it is set no unit spawns another type-5
                // companion.
                if (!Actor.flagRaised) {
                    if (this.target == null) {
                        (this.target = spawn(5, 6, 1, this.posX2, this.bounds[1], 0, 0)).setFlag(this.flags);
                        this.target.target = this;
                    }
                    Actor.flagRaised = true;
                }
                if (this.target != null) {
                    // The companion follows this unit's X and the top of its box, converted to
                    // fixed point.
                    this.target.setPosition(this.posX, this.bounds[1] << Fixed.shift);
                }
                // Past the age limit in stats[10], the unit stops and sets flag 1048576. The
                // return skips both the contact test and the age increment.
                if (this.age > this.stats[10]) {
                    this.setSpeedX(0);
                    this.setSpeedY(0);
                    this.setFlag(1048576);
                    return;
                }
                this.faceTarget(Actor.player);
                // Being within 5 px of altSprite's vertical centre counts as aligned. A centre of
                // 140 accepts 135 to 145.
                if (this.posY2 >= midY - 5 && this.posY2 <= midY + 5) {
                    final int posX = Actor.altSprite.posX;
                    final int n = this.stats[8] << Fixed.shift;
                    final int eighty = ScreenLayout.eighty;
                    final int n2 = posX - this.posX;
                    int n3;
                    // The gap is measured in posX units and compared with ScreenLayout.eighty as
                    // is.
                    if (Math.abs(n2) < eighty) {
                        this.resetVelocity();
                        n3 = 1;
                    }
                    else {
                        this.playSound(7, 0);
                        this.setFacingLeft(n2 < 0);
                        if (n2 > 0) {
                            this.setSpeedX(n);
                        }
                        else {
                            this.setSpeedX(-n);
                        }
                        n3 = 0;
                    }
                    if (n3 != 0 && this.isAligned()) {
                        // Moves to 1002 only while pendingHead is null.
                        if (Actor.pendingHead == null) {
                            this.handleEvent(0, 1002, 0);
                        }
                        break;
                    }
                    this.setSpeedY(0);
                    break;
                }
                final int abs = Math.abs(this.stats[9] << Fixed.shift);
                if (Actor.altSprite.posY <= this.posY) {
                    this.setSpeedY(-abs);
                }
                else {
                    this.setSpeedY(abs);
                }
                break;
            }
            case 1002: {
                this.canInteractWith(Actor.altSprite);
                break;
            }
            case 1004: {
                if (this.bounds[1] > Actor.cameraY + ScreenLayout.screenHeight) {
                    this.release(true);
                }
                break;
            }
            case 1011: {
                if (this.isAnimationDone()) {
                    this.release(true);
                }
                break;
            }
            case 1016: {
                if (this.cooldown != 0) {
                    this.cooldown += 30;
                    if (this.isAnimationDone()) {
                        this.release(true);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // The contact test is skipped in 1003 and 1004, and above 1002 it runs only while
        // altSprite has wflag 128. Entering 1003 on contact stops the same hit from firing again.
        if (this.state != 1003 && this.state != 1004 && (this.state <= 1002 || Actor.altSprite.hasWFlag(128))) {
            this.engageTarget(Actor.altSprite);
            if (overlaps(Actor.player.bounds, this.bounds)) {
                GameScreen.switchScreen(24);
                GameScreen.switchScreen(16);
                Actor.player.receiveEvent(1, this);
                this.handleEvent(0, 1003, 0);
            }
        }
        ++this.age;
    }
    
    private void updateTrigger2() {
        if (this.state == 1051) {
            // Tiles are 40 px and the box centre picks the tile. For example, a centre x of 130
            // falls in column 3.
            if (this.tileAt((this.bounds[0] + this.bounds[2] >> 1) / 40, (this.bounds[1] + this.bounds[3] >> 1) / 40) != 2 && !overlaps(this.bounds, Actor.player.prevBounds)) {
                // If the trigger is not fired, an active (bit 4096) type-33 unit under the box
                // ends it quietly with setFreeze(6).
                for (Actor unit = firstActor; unit != null; unit = unit.nextActor) {
                    if ((unit.flags & 0x1000) != 0x0 && unit.type == 33 && boxIntersects(this.bounds, unit.bounds)) {
                        this.handleEvent(0, 1052, 0);
                        this.setFreeze(6);
                        return;
                    }
                }
                return;
            }
            // Tile type 2 or contact with the player's prevBounds fires the trigger with argument
            // 2 and a sound. Only contact notifies the player.
            this.handleEvent(0, 1052, 2);
            this.playSound(this.stats[7] + 2, 2);
            if (overlaps(this.bounds, Actor.player.prevBounds)) {
                Actor.player.receiveEvent(1, this);
            }
        }
    }
    
    /**
     * stats[10] picks the behaviour. With 0, the unit pushes the player and is released once
     * sequence stats[7] + 2 finishes. With 1, player contact starts a pause.
     */
    private void updateMode() {
        if (this.stats[10] == 0 && this.anim.sequenceIndex == this.stats[7] + 2) {
            if (this.isAnimationDone()) {
                this.release(true);
            }
        }
        else {
            this.updateLink();
        }
        if (this.stats[10] == 0) {
            if (Actor.player.hasWFlag(128)) {
                if (overlaps(Actor.player.bounds, this.bounds)) {
                    this.playSound(this.stats[7] + 2, 2);
                }
            }
            else {
                this.pushOther(Actor.player);
            }
        }
        else if (this.stats[10] == 1) {
            if (overlaps(Actor.player.bounds, this.bounds)) {
                GameScreen.beginPause(0);
                // Resetting activeCount makes this block run once. The timestamp starts the 1000
                // ms wait checked below. This needs partner to be set.
                if (Actor.activeCount > 0) {
                    Actor.player.setFlag(16);
                    Actor.partner.setFlag(16);
                    Actor.lastActionTime = System.currentTimeMillis();
                    GameScreen.switchScreen(1);
                    Actor.activeCount = 0;
                }
            }
            if ((GameScreen.actionCount == 2 || GameScreen.actionCount == 1) && Actor.activeCount == 0 && System.currentTimeMillis() - Actor.lastActionTime > 1000L) {
                GameScreen.gameMode = 2;
            }
        }
    }
    
    /**
     * innerBox is a static scratch box shared with updateState and rebuilt on every call. Its
     * origin is stats[2], stats[3] plus offset stats[8], stats[9], and its size is stats[10] by
     * stats[11]. For example, origin 100,200, offset 0,10 and size 40,60 give 100,210 to 140,270.
     */
    private void updateZone() {
        Actor.innerBox[0] = this.stats[2] + this.stats[8];
        Actor.innerBox[1] = this.stats[3] + this.stats[9];
        Actor.innerBox[2] = Actor.innerBox[0] + this.stats[10];
        Actor.innerBox[3] = Actor.innerBox[1] + this.stats[11];
        switch (this.state) {
            case 1000: {
                if (overlaps(Actor.innerBox, Actor.player.bounds)) {
                    this.handleEvent(0, 1001, 0);
                    break;
                }
                break;
            }
            case 1001: {
                if (this.posY2 >= Actor.innerBox[3]) {
                    this.handleEvent(0, 1002, 0);
                    break;
                }
                break;
            }
            case 1003: {
                // stats[12] == 1 holds the unit still in 1003, so it never returns to 1000.
                if (this.stats[12] == 1) {
                    this.setSpeedY(0);
                    break;
                }
                if (this.posY2 <= Actor.innerBox[1]) {
                    this.handleEvent(0, 1000, 0);
                    // posY is snapped to the box top in fixed point, so the unit rests exactly on
                    // the edge when 1000 re-arms.
                    this.posY = (Actor.innerBox[1] << Fixed.shift);
                    break;
                }
                break;
            }
        }
        this.canInteractWith(Actor.player);
    }
    
    /**
     * Attaches only when the player is type one, in mode 393216 with state 0 or 1, without wflags
     * 128 or 65536, and with prevBounds overlapping this box. The unit must also lie in the
     * direction the player faces and face the same way.
     */
    private boolean tryAttachToHero() {
        if (!Actor.player.isTypeOne() || Actor.player.mode != 393216 || (Actor.player.state != 0 && Actor.player.state != 1) || Actor.player.hasWFlag(128) || !overlaps(this.bounds, Actor.player.prevBounds) || Actor.player.hasWFlag(65536) || Actor.player.state == 40) {
            return false;
        }
        final Actor player = Actor.player;
        if (directionTo(this.posX - Actor.player.posX, this.posY - Actor.player.posY) == Actor.player.direction && this.currentInput() == Actor.player.direction && !Actor.player.hasWFlag(536870912) && !Actor.player.hasWFlag(268435456)) {
            Actor.player.playAnimation(69, Actor.player.direction, 2);
            if (this.state == 1000) {
                Actor.player.addWFlag(65536);
            }
            else {
                // 327680 is 65536 | 262144, so both bits are added when the state is not 1000.
                Actor.player.addWFlag(327680);
            }
            Actor.player.changeState(393216, 39);
            Actor.player.stats[8] = this.stats[8];
            return true;
        }
        return false;
    }
    
    private void updateState() {
        switch (this.state) {
            case 1003:
            case 1000: {
                // A hit from the player's target while the player is in state 48 takes priority
                // over pushing: 1000 moves to 1002 and 1003 moves to 1005.
                if (Actor.player.state == 48 && Actor.player.target != null && overlaps(this.bounds, Actor.player.target.bounds)) {
                    int n;
                    if (this.state == 1000) {
                        n = 1002;
                    }
                    else {
                        n = 1005;
                    }
                    this.handleEvent(0, n, 0);
                    break;
                }
                this.pushOther(Actor.player);
                if (this.tryAttachToHero()) {
                    this.handleEvent(0, 1007, 0);
                    break;
                }
                this.engageTarget(Actor.player);
                break;
            }
            case 1001:
            case 1004: {
                // Movement here runs only in hard mode with flag 0x4.
                if (!this.isHardMode() || (this.flags & 0x4) == 0x0) {
                    break;
                }
                if (this.direction == 2 || this.direction == 3) {
                    int n3;
                    if (this.direction == 2) {
                        n3 = -ScreenLayout.scoreWidth;
                    }
                    else {
                        n3 = ScreenLayout.scoreWidth;
                    }
                    this.setSpeedX(n3);
                    // A limits[4] of zero ends the move at once: 1001 moves to 1002 and 1004 moves
                    // to 1005.
                    if (this.limits[4] == 0) {
                        int n4;
                        if ((this.state != 1001)) {
                            n4 = 1005;
                        }
                        else {
                            n4 = 1002;
                        }
                        this.handleEvent(0, n4, 0);
                        break;
                    }
                    // The probe box keeps the unit's width and height with its bottom at
                    // limits[3]. For example, a height of 40 and limits[3] of 400 give 360 to 400,
                    // and the leading edge tile is the one tested.
                    Actor.innerBox[0] = this.bounds[0];
                    Actor.innerBox[2] = this.bounds[2];
                    Actor.innerBox[3] = this.limits[3];
                    Actor.innerBox[1] = Actor.innerBox[3] - (this.bounds[3] - this.bounds[1]);
                    // Stops on tile type 2 only while activeTarget is null.
                    if (((this.direction == 3 && this.tileAt(Actor.innerBox[2] / 40, Actor.innerBox[3] / 40) == 2) || (this.direction == 2 && this.tileAt(Actor.innerBox[0] / 40, Actor.innerBox[3] / 40) == 2)) && Actor.activeTarget == null) {
                        int n5;
                        if ((this.state != 1001)) {
                            n5 = 1005;
                        }
                        else {
                            n5 = 1002;
                        }
                        this.handleEvent(0, n5, 0);
                    }
                }
                else if (this.direction == 0 || this.direction == 1) {
                    this.setSpeedX(0);
                    int n6;
                    if (this.direction == 0) {
                        n6 = -ScreenLayout.scoreHeight;
                    }
                    else {
                        n6 = ScreenLayout.scoreHeight;
                    }
                    this.setSpeedY(n6);
                    Actor.innerBox[0] = this.limits[2];
                    Actor.innerBox[2] = Actor.innerBox[0] + (this.bounds[2] - this.bounds[0]);
                    Actor.innerBox[1] = Actor.innerBox[1];
                    Actor.innerBox[3] = Actor.innerBox[3];
                    if (this.tileAt((Actor.innerBox[0] + Actor.innerBox[2] >> 1) / 40, Actor.innerBox[3] / 40) == 2 && Actor.activeTarget == null) {
                        int n17;
                        if ((this.state != 1001)) {
                            n17 = 1005;
                        }
                        else {
                            n17 = 1002;
                        }
                        this.handleEvent(0, n17, 0);
                    }
                }
                // The unit is released, clearing extraUnit, as soon as its pixel position leaves
                // the camera rectangle. Points on the edges count as inside.
                if (this.posX2 <= Actor.cameraX + ScreenLayout.screenWidth && this.posX2 >= Actor.cameraX && this.posY2 <= Actor.cameraY + ScreenLayout.screenHeight && this.posY2 >= Actor.cameraY) {
                    break;
                }
                Actor.extraUnit = null;
                this.release(true);
                break;
            }
            case 1007: {
                // Released once the player's animation reaches frame 2.
                if (Actor.player.anim.frameIndex >= 2) {
                    this.release(true);
                }
                break;
            }
        }
    }

    private static int shakeMode;
    private static int neighborTile;
    private static int tileCornerTopLeft;
    private static int tileCornerTopRight;
    private static int cameraMode;
    private static int cameraVelX;
    private static int cameraVelY;
    private static int turnState;
    
    private void checkPendingTrigger() {
        // extraUnit gets event 1002 only while it is in state 1001. This unit must also overlap
        // its previous bounds, face the way this unit lies from the player, and have its posX2
        // fall within this unit's previous horizontal span.
        if (Actor.extraUnit != null && overlaps(this.bounds, Actor.extraUnit.prevBounds) && Actor.extraUnit.direction == directionTo(this.posX - Actor.player.posX, this.posY - Actor.player.posY) && Actor.extraUnit.posX2 >= this.prevBounds[0] && Actor.extraUnit.posX2 <= this.prevBounds[2] && Actor.extraUnit.state == 1001) {
            Actor.extraUnit.handleEvent(0, 1002, 0);
        }
    }
    
    private void updateState2() {
        switch (this.state) {
            case 1000: {
                this.direction = 0;
                break;
            }
            case 1001: {
                if (isAnimFinished()) {
                    // A higher target.stats[12] makes state 1003 likelier. Only a roll at or above
                    // it sends the unit to 1004.
                    if (GLLib.randomRange(0, 10) >= this.target.stats[12]) {
                        this.state = 1004;
                        this.playSound(112, 2);
                        break;
                    }
                    this.state = 1003;
                    this.playSound(111, 2);
                    GameScreen.playSound(31);
                    break;
                }
                else {
                    break;
                }
            }
            case 1003: {
                if (isAnimFinished()) {
                    this.setFlag(32);
                    this.state = 1005;
                    // Each unit's chargeCount holds the slot index it took, and the target's
                    // chargeCount counts live slots. The slot bit is cleared and the count
                    // decremented together here and at 1004, so the bit mask and the count stay in
                    // step.
                    this.target.clearWFlag(1 << this.chargeCount);
                    final Actor target = this.target;
                    --target.chargeCount;
                    break;
                }
                this.canInteractWith(Actor.player);
                break;
            }
            case 1004: {
                if (!isAnimDone()) {
                    this.canInteractWith(Actor.player);
                }
                if (this.tryAttachToHero()) {
                    this.setFlag(32);
                    this.state = 1005;
                    this.target.clearWFlag(1 << this.chargeCount);
                    final Actor target2 = this.target;
                    --target2.chargeCount;
                    break;
                }
                this.pushOther(Actor.player);
                for (Actor nextActor = Actor.firstActor; nextActor != null; nextActor = nextActor.nextActor) {
                    // Touching a same-type unit still in 1001, a type 7 unit whose stats[12] is
                    // -1, or any type 36 unit ends the 1004 phase. A same-type partner is switched
                    // to 1003 as well.
                    if (overlaps(this.bounds, nextActor.bounds) && ((nextActor.type == this.type && nextActor.state == 1001) || (nextActor.type == 7 && nextActor.stats[12] == -1) || nextActor.type == 36)) {
                        this.state = 1003;
                        this.playSound(111, 2);
                        if (nextActor.type == this.type) {
                            nextActor.state = 1003;
                            nextActor.playSound(111, 2);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 1005: {
                final Actor unit = Actor.findBySerial(this.target.stats[9], false);
                // Respawn waits until activeTarget is absent or already carries WFlag 2. It also
                // waits until the unit whose serial is in target.stats[9] is absent or has itself
                // reached 1005.
                if ((Actor.activeTarget == null || Actor.activeTarget.hasWFlag(2)) && (unit == null || unit.state == 1005)) {
                    // Once the live count reaches the cap in target.stats[10], no respawn happens.
                    // WFlag 2 is cleared on activeTarget instead.
                    if (this.target.chargeCount >= this.target.stats[10]) {
                        if (Actor.activeTarget != null) {
                            Actor.activeTarget.clearWFlag(2);
                            break;
                        }
                        break;
                    }
                    else if (this.target.direction < this.target.stats[11]) {
                        this.state = 1001;
                        final Actor unit2 = this;
                        // This clears bit 0x20, undoing the setFlag(32) made when the unit entered
                        // 1005.
                        unit2.flags &= 0xFFFFFFDF;
                        this.playSound(115, 2);
                        // This tries up to 100 random slots in 0..20 and takes the first whose bit
                        // is clear in the target's WFlags. If every try hits a taken slot, the
                        // unit stays in 1005 and tries again on the next call.
                        for (int i = 0; i < 100; ++i) {
                            final int t = GLLib.randomRange(0, 20);
                            if (!this.target.hasWFlag(1 << t)) {
                                this.target.addWFlag(1 << t);
                                // The slot index t picks a cell in the target's area: t % 4 gives
                                // the column and t / 5 the row, each cell limits[0] by limits[1]
                                // in size, plus a random offset inside it. For t = 7, the column
                                // is 3 and the row is 1, so posX2 = areaBounds[0] + 3 * limits[0]
                                // + jitter.
                                this.posX2 = this.target.areaBounds[0] + t % 4 * this.target.limits[0] + GLLib.randomRange(0, this.target.limits[0]);
                                this.posY2 = this.target.areaBounds[1] + t / 5 * this.target.limits[1] + GLLib.randomRange(0, this.target.limits[1]);
                                this.setPosition(this.posX2 << Fixed.shift, this.posY2 << Fixed.shift);
                                this.chargeCount = t;
                                final Actor target3 = this.target;
                                ++target3.chargeCount;
                                final Actor target4 = this.target;
                                ++target4.direction;
                                break;
                            }
                        }
                        break;
                    }
                    else if (Actor.activeTarget != null) {
                        Actor.activeTarget.clearWFlag(2);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            default:
                break;
        }
    }
    
    static Actor getTemplateActor() {
        if (Actor.templateActor == null) {
            // This is created once and then reused. Each creation takes the next
            // GameScreen.eventFlags value as its serial in stats[1].
            final short[] stats2 = new short[lookupColumn(5, 80) + 8];
            stats2[0] = 80;
            stats2[1] = GameScreen.eventFlags++;
            stats2[4] = 32;
            Actor.templateActor = create(stats2, -1);
        }
        return Actor.templateActor;
    }
    
    static void updateCamera() {
        if (GameScreen.keepDrawing) {
            storeCameraRect();
            return;
        }
        // In states 57 and 56, the camera is left fully untouched: no target, no shake and no rect
        // update.
        if (Actor.player.state == 57 || Actor.player.state == 56) {
            return;
        }
        int targetX = Actor.cameraX;
        int targetY = Actor.cameraX;
        int maxSpeedX = scaleFixed(ScreenLayout.menuItemHeight);
        int maxSpeedY = scaleFixed(ScreenLayout.selectionWidth);
        if (isHardMode()) {
            maxSpeedX = scaleFixed(ScreenLayout.buttonWidth);
            maxSpeedY = scaleFixed(ScreenLayout.hardCameraSpeedY);
        }
        else if ((Actor.activeActor.state == 104 && Actor.activeActor.velY >= ScreenLayout.slotHeight) || Actor.activeActor.posY < Actor.cameraRect[1] + 80) {
            maxSpeedY = scaleFixed(ScreenLayout.windowWidth);
        }
        boolean fixedX = false;
        boolean fixedY = false;
        if (GameScreen.isSpecialMode2()) {
            // Zone flag 0x1000000 asks for an instant jump to the target. It is cleared once
            // applied, so it acts for one frame only.
            if ((Actor.cameraZone.flags & 0x1000000) != 0x0) {
                targetX = Actor.activeActor.posX2 - ScreenLayout.halfScreenWidth;
                targetY = Actor.activeActor.posY2 - ScreenLayout.bottomY;
            }
            else {
                if (Actor.activeActor.hasWFlag(128)) {
                    Actor.cameraMode = ScreenLayout.negativeOffset - ScreenLayout.portraitSize;
                }
                else {
                    Actor.cameraMode = ScreenLayout.negativeOffset + ((Actor.leftTileType == 4 || Actor.lockRight == 4 || Actor.lockFront == 4 || Actor.action == 4) ? ScreenLayout.smallGap : 0);
                }
                // Horizontal recentring happens only when the actor is more than 80 pixels from
                // cameraX. Smaller drifts leave targetX unchanged.
                if (Math.abs(Actor.activeActor.posX2 - Actor.cameraX) > 80) {
                    targetX = Actor.activeActor.posX2 - ScreenLayout.halfScreenWidth;
                }
                // Adding half a unit before the shift rounds the fixed-point offset to the nearest
                // pixel instead of truncating.
                targetY = Actor.cameraY + (scaleFixed(Actor.cameraMode) + (1 << Fixed.shift - 1) >> Fixed.shift);
            }
        }
        else {
            // Zone type 2 locks an axis to a fixed offset from the actor. A zero offset leaves
            // that axis to the normal rules below.
            if (Actor.cameraZone.stats[8] == 2) {
                if (Actor.cameraZone.stats[9] != 0) {
                    targetX = Actor.activeActor.posX2 + Actor.cameraZone.stats[9];
                    fixedX = true;
                }
                if (Actor.cameraZone.stats[10] != 0) {
                    targetY = Actor.activeActor.posY2 + Actor.cameraZone.stats[10];
                    fixedY = true;
                }
            }
            if (!fixedX) {
                if (isHardMode()) {
                    targetX = Actor.activeActor.posX2 - ScreenLayout.halfScreenWidth;
                }
                else if (Actor.activeActor.mode == 196608 && (Actor.activeActor.state == 27 || Actor.activeActor.state == 33 || Actor.activeActor.state == 34 || Actor.activeActor.state == 35 || Actor.activeActor.state == 32)) {
                    targetX = Actor.activeActor.posX2 - ScreenLayout.halfScreenWidth;
                }
                else if (Actor.activeActor.mode == 196608 && Actor.activeActor.state == 26) {
                    targetX = Actor.activeActor.posX2 - (((Actor.activeActor.flags & 0x1) != 0x0) ? (ScreenLayout.panelX << 1) : ScreenLayout.panelX);
                }
                else if (Actor.activeActor.mode == 131072 && Actor.activeActor.state == 101) {
                    targetX = Actor.partner.posX2 + (Actor.partner.isFacingLeft() ? (160 - ScreenLayout.screenWidth) : (-160));
                }
                else {
                    // This sets a look-ahead based on bit 0 of the actor's flags. The actor sits
                    // at 5/8 or 3/8 of the screen width, so with a half width of 400, it sits 500
                    // or 300 pixels from the left edge.
                    targetX = Actor.activeActor.posX2 - (((Actor.activeActor.flags & 0x1) != 0x0) ? (ScreenLayout.halfScreenWidth + (ScreenLayout.halfScreenWidth >> 2)) : (ScreenLayout.halfScreenWidth - (ScreenLayout.halfScreenWidth >> 2)));
                }
            }
            if (!fixedY) {
                if (isHardMode()) {
                    if (Actor.activeActor.direction == 0 || Actor.activeActor.direction == 4 || Actor.activeActor.direction == 5) {
                        targetY = Actor.activeActor.posY2 - ScreenLayout.screenHeight + ScreenLayout.screenHeight / 8;
                    }
                    else if (Actor.activeActor.direction == 1 || Actor.activeActor.direction == 6 || Actor.activeActor.direction == 7) {
                        targetY = Actor.activeActor.posY2 - ScreenLayout.halfScreenHeight;
                        if (Actor.cameraZone.stats[8] == 1 && Actor.cameraZone.stats[11] == -1 && targetY >= Actor.cameraZone.stats[3] + Actor.cameraZone.stats[7] - Actor.cameraZone.stats[10]) {
                            targetY = Actor.cameraZone.stats[3] + Actor.cameraZone.stats[7] - Actor.cameraZone.stats[10];
                        }
                    }
                    else {
                        targetY = Actor.activeActor.posY2 - ScreenLayout.halfScreenHeight - 40;
                    }
                }
                else if (Actor.activeActor.mode == 131072 && Actor.activeActor.state != 101) {
                    if (Actor.activeActor.posY2 - Actor.cameraY < ScreenLayout.lowerThirdY) {
                        targetY = Actor.activeActor.posY2 - ScreenLayout.lowerThirdY;
                    }
                    else if (Actor.activeActor.posY2 - Actor.cameraY > ScreenLayout.topBarY) {
                        targetY = Actor.activeActor.posY2 - ScreenLayout.topBarY;
                    }
                    else {
                        targetY = Actor.cameraY;
                    }
                }
                else if (Actor.activeActor.mode == 196608 && Actor.activeActor.state == 26) {
                    targetY = Actor.activeActor.bounds[3] - ScreenLayout.centerY;
                }
                else if (Actor.activeActor.mode == 131072 && Actor.activeActor.state == 101) {
                    targetY = Actor.activeActor.bounds[3] - (ScreenLayout.thirdY << 1);
                }
                else if (Actor.activeActor == Actor.firstPlayer && Actor.activeActor.owner != null && Actor.activeActor.owner.type == 4) {
                    targetY = Actor.activeActor.bounds[3] - ScreenLayout.topBarY + 128;
                }
                else if (GameScreen.gameMode2 == 8) {
                    targetY = Actor.activeActor.bounds[3] - ScreenLayout.topBarY + 60;
                }
                else {
                    targetY = Actor.activeActor.bounds[3] - ScreenLayout.topBarY;
                }
            }
            // Zone type 3 clamps to its bounds per side: bit 1 is left, 4 is right, 2 is top and 8
            // is bottom.
            if (Actor.cameraZone.stats[8] == 3) {
                if ((Actor.cameraZone.stats[12] & 0x1) != 0x0 && targetX < Actor.cameraZone.bounds[0]) {
                    targetX = Actor.cameraZone.bounds[0];
                }
                if ((Actor.cameraZone.stats[12] & 0x4) != 0x0 && targetX + ScreenLayout.screenWidth > Actor.cameraZone.bounds[2]) {
                    targetX = Actor.cameraZone.bounds[2] - ScreenLayout.screenWidth;
                }
                if ((Actor.cameraZone.stats[12] & 0x2) != 0x0 && targetY < Actor.cameraZone.bounds[1]) {
                    targetY = Actor.cameraZone.bounds[1];
                }
                if ((Actor.cameraZone.stats[12] & 0x8) != 0x0 && targetY + ScreenLayout.screenHeight > Actor.cameraZone.bounds[3]) {
                    targetY = Actor.cameraZone.bounds[3] - ScreenLayout.screenHeight;
                }
            }
        }
        // The world clamp limits X on both sides with GameScreen.ammo as the right limit. Y is
        // limited only at the bottom, by GameScreen.keyCount.
        if (targetX < 0) {
            targetX = 0;
        }
        else if (targetX > GameScreen.ammo - ScreenLayout.screenWidth) {
            targetX = GameScreen.ammo - ScreenLayout.screenWidth;
        }
        if (targetY > GameScreen.keyCount - ScreenLayout.screenHeight) {
            targetY = GameScreen.keyCount - ScreenLayout.screenHeight;
        }
        if ((Actor.cameraZone.flags & 0x1000000) != 0x0) {
            setCameraPos(targetX, targetY);
            Actor.cameraX = targetX;
            Actor.cameraY = targetY;
            final Actor cameraZone = Actor.cameraZone;
            cameraZone.flags &= 0xFEFFFFFF;
            shakeCamera();
            storeCameraRect();
            return;
        }
        final int acceleration = scaleFixed(ScreenLayout.tinyPadding);
        int stepX;
        int stepY;
        if (isHardMode()) {
            // When the actor is standing still inside the middle half of the screen, horizontal
            // velocity resets to zero. The camera then builds speed again from rest once the actor
            // moves.
            if (!fixedX && Actor.activeActor.posX == Actor.activeActor.prevFixedX && Actor.activeActor.posY == Actor.activeActor.fixedBottom && Actor.activeActor.state != 58 && Actor.activeActor.state != 59 && Actor.activeActor.posX2 - Actor.cameraX >= ScreenLayout.halfScreenWidth / 2 && Actor.activeActor.posX2 - Actor.cameraX <= ScreenLayout.halfScreenWidth / 2 * 3) {
                Actor.cameraVelX = 0;
            }
            else if (Actor.cameraVelX < maxSpeedX) {
                Actor.cameraVelX += acceleration;
            }
            if (!fixedY && Actor.activeActor.posY == Actor.activeActor.fixedBottom && Actor.activeActor.posX == Actor.activeActor.prevFixedX && Actor.activeActor.posY2 - Actor.cameraY >= ScreenLayout.halfScreenHeight && Actor.activeActor.posY2 - Actor.cameraY <= ScreenLayout.thirdScreenHeight << 1) {
                Actor.cameraVelY = 0;
            }
            else if (Actor.cameraVelY < maxSpeedY) {
                if (Actor.activeActor.posY == Actor.activeActor.fixedBottom) {
                    // While the actor stays at fixedBottom, vertical catch-up accelerates at one
                    // eighth of the normal rate.
                    Actor.cameraVelY += acceleration / 8;
                }
                else {
                    Actor.cameraVelY += acceleration;
                }
            }
            stepX = stepTowards(targetX - Actor.cameraX, Actor.cameraVelX + (1 << Fixed.shift - 1) >> Fixed.shift);
            stepY = stepTowards(targetY - Actor.cameraY, Actor.cameraVelY + (1 << Fixed.shift - 1) >> Fixed.shift);
        }
        else {
            if (Actor.activeActor.posX == Actor.activeActor.prevFixedX && Actor.activeActor.posY == Actor.activeActor.fixedBottom && Actor.activeActor.mode != 196608 && Actor.activeActor.state != 58 && Actor.activeActor.state != 59 && (Actor.cameraZone.flags & 0x4000000) == 0x0 && Actor.activeActor.posX2 - Actor.cameraX >= ScreenLayout.halfScreenWidth / 2 && Actor.activeActor.posX2 - Actor.cameraX <= ScreenLayout.halfScreenWidth / 2 * 3) {
                Actor.turnState = 0;
                Actor.cameraVelX = 0;
            }
            else {
                if (Actor.cameraVelX < maxSpeedX) {
                    Actor.cameraVelX += acceleration;
                }
                if (Actor.activeActor.mode == 131072) {
                    // turnState records the last horizontal heading, 1 for left and 2 for right. A
                    // reversal after an earlier heading drops the camera's horizontal velocity, so
                    // it does not keep sliding the old way.
                    final int previousTurn = Actor.turnState;
                    if (Actor.activeActor.posX > Actor.activeActor.prevFixedX && Actor.turnState != 2) {
                        Actor.turnState = 2;
                    }
                    if (Actor.activeActor.posX < Actor.activeActor.prevFixedX && Actor.turnState != 1) {
                        Actor.turnState = 1;
                    }
                    if (previousTurn != Actor.turnState && previousTurn != 0) {
                        Actor.cameraVelX = 0;
                        if (Actor.activeActor.posX2 > Actor.cameraX + 200 && Actor.activeActor.posX2 < Actor.cameraX + 200) {
                            Actor.turnState = previousTurn;
                        }
                    }
                    if (Actor.activeActor.velX == 0) {
                        Actor.cameraVelX = 0;
                    }
                }
                else {
                    Actor.turnState = 0;
                }
            }
            stepX = stepTowards(targetX - Actor.cameraX, Actor.cameraVelX + (1 << Fixed.shift - 1) >> Fixed.shift);
            // In this mode, vertical movement jumps straight to the target each frame.
            if (GameScreen.isSpecialMode2()) {
                stepY = targetY - Actor.cameraY;
            }
            else {
                if (targetY != Actor.cameraY && Actor.cameraVelY < maxSpeedY) {
                    Actor.cameraVelY += acceleration;
                }
                stepY = stepTowards(targetY - Actor.cameraY, Actor.cameraVelY + (1 << Fixed.shift - 1) >> Fixed.shift);
            }
        }
        // Shake is applied after the eased move, and the rect is stored last.
        setCameraPos(stepX + Actor.cameraX, stepY + Actor.cameraY);
        shakeCamera();
        storeCameraRect();
    }
    
    private static void storeCameraRect() {
        // The rect is stored as left, top, right, bottom, with right and bottom one screen size
        // past the origin.
        Actor.cameraRect[0] = Actor.cameraX;
        Actor.cameraRect[1] = Actor.cameraY;
        Actor.cameraRect[2] = Actor.cameraX + ScreenLayout.screenWidth;
        Actor.cameraRect[3] = Actor.cameraY + ScreenLayout.screenHeight;
    }
    
    public static void shakeCamera() {
        final int delayCounter = Actor.delayCounter;
        // delayCounter counts the remaining shake frames, and its parity flips the sign each
        // frame. A counter of zero does nothing.
        if (Actor.delayCounter > 0) {
            if (Actor.frozen) {
                // Frozen shake is a fixed 2-pixel jitter, vertical for shakeMode 0 or 1 and
                // horizontal otherwise.
                setCameraPos(Actor.cameraX + (((Actor.delayCounter & 0x1) == 0x0) ? -1 : 1) * ((Actor.shakeMode == 0 || Actor.shakeMode == 1) ? 0 : 2), Actor.cameraY + (((Actor.delayCounter & 0x1) == 0x0) ? -1 : 1) * ((Actor.shakeMode == 0 || Actor.shakeMode == 1) ? 2 : 0));
            }
            else {
                // The random amplitude is capped at 10. With a counter of 7, X moves by up to 3
                // and Y by 3 to 7, so the shake fades as the counter runs down.
                final int n = (delayCounter <= 10) ? delayCounter : 10;
                final int shakeX = Actor.cameraX + (((Actor.delayCounter & 0x1) == 0x0) ? -1 : 1) * GLLib.randomRange(0, n / 2);
                final int shakeY = Actor.cameraY + (((Actor.delayCounter & 0x1) == 0x0) ? -1 : 1) * GLLib.randomRange(n / 2, n);
                setCameraPos(shakeX, shakeY);
            }
            --Actor.delayCounter;
        }
    }
    
    private boolean canTriggerEvent() {
        // This depends on the static tile probes filled by resolveTileCollisions, so it only means
        // anything after that call. Both side tiles must match for directions 2 and 3, and both
        // top and bottom tiles for 0 and 1.
        return this.owner == null && !Actor.player.hasWFlag(65536) && ((Actor.leftTileType == 7 && Actor.lockRight == 7 && (this.direction == 2 || this.direction == 3)) || (Actor.lockFront == 7 && Actor.action == 7 && (this.direction == 0 || this.direction == 1)) || (Actor.leftTileType == 9 && Actor.lockRight == 9 && (this.direction == 2 || this.direction == 3)) || (Actor.lockFront == 9 && Actor.action == 9 && (this.direction == 0 || this.direction == 1)));
    }
    
    private void resolveTileCollisions() {
        this.updateBounds();
        int n = this.prevBounds[0];
        final int n2 = this.prevBounds[1];
        int n3 = this.prevBounds[2];
        final int n4 = this.prevBounds[3];
        // In state 102, the horizontal probes use the current bounds while the vertical ones keep
        // the previous bounds.
        if (this.state == 102) {
            n = this.bounds[0];
            n3 = this.bounds[2];
        }
        // Tiles are 40 pixels square. Each probe samples the midpoint of one side of the box, so a
        // box spanning 100..139 by 200..279 reads its left side at column 2, row 5.
        Actor.leftTileType = tileAt(n / 40, (n2 + n4 >> 1) / 40);
        Actor.lockRight = tileAt(n3 / 40, (n2 + n4 >> 1) / 40);
        Actor.lockFront = tileAt((n + n3 >> 1) / 40, n2 / 40);
        Actor.action = tileAt((n + n3 >> 1) / 40, n4 / 40);
        Actor.tileAhead = tileAt((n + n3 >> 1) / 40, n4 / 40 - 1);
        // Probes reset to -1 stay inactive, since no tile test below matches -1. Only the probes
        // that suit the current velocity get filled in. A horizontal move may overwrite probes
        // already set for vertical movement.
        Actor.tileCornerTopLeft = (Actor.tileCornerTopRight = -1);
        Actor.rightBlockCount = (Actor.hitTimer = -1);
        Actor.neighborTile = tileAt((n + n3 >> 1) / 40, n4 / 40 + 1);
        if (this.isTypeOne()) {
            if (this.velY > 0) {
                // The one-pixel inset keeps an edge lying exactly on a tile boundary reading the
                // tile it occupies. A right edge at 120 probes column 2 (119 / 40), not column 3.
                Actor.hitTimer = tileAt((n + 1) / 40, n4 / 40);
                Actor.rightBlockCount = tileAt((n3 - 1) / 40, n4 / 40);
            }
            else if (this.velY < 0) {
                Actor.tileCornerTopLeft = tileAt((n + 1) / 40, n2 / 40);
                Actor.tileCornerTopRight = tileAt((n3 - 1) / 40, n2 / 40);
            }
            if (this.velX > 0) {
                Actor.tileCornerTopRight = tileAt((n3 - 1) / 40, n2 / 40);
                Actor.rightBlockCount = tileAt((n3 - 1) / 40, n4 / 40);
            }
            else if (this.velX < 0) {
                Actor.hitTimer = tileAt((n + 1) / 40, n4 / 40);
                Actor.tileCornerTopLeft = tileAt((n + 1) / 40, n2 / 40);
            }
        }
        shareProbes(lockFront, tileAhead, action, neighborTile);
        tileLeft = leftTileType;
        tileRight = lockRight;
        if (this.owner == null || this.state == 102) {
            if (this.velX != 0 && (this.isTypeOne() || this.isHeavyUnit())) {
                if (this.state != 102) {
                    if ((this.isTypeOne() && (Actor.hitTimer == 2 || Actor.tileCornerTopLeft == 2 || Actor.leftTileType == 9) && this.velX < 0) || ((Actor.tileCornerTopRight == 2 || Actor.rightBlockCount == 2 || Actor.lockRight == 9) && this.velX > 0)) {
                        if (this.velX < 0) {
                            // The shift moves the left edge to the last pixel of the tile it
                            // probed, for example from 85 to 119. The pixel offset is shifted by
                            // Fixed.shift because positions are stored in fixed point.
                            this.posX += 40 - n % 40 - 1 << Fixed.shift;
                        }
                        else if (this.velX > 0) {
                            // The right edge moves back to the start of its tile, for example from
                            // 125 to 120.
                            this.posX -= n3 % 40 << Fixed.shift;
                        }
                        this.setSpeedX(0);
                    }
                    else if ((this.isHeavyUnit() && (Actor.leftTileType == 2 || Actor.leftTileType == 7 || Actor.leftTileType == 9) && this.velX < 0) || ((Actor.lockRight == 2 || Actor.lockRight == 7 || Actor.lockRight == 9) && this.velX > 0)) {
                        if (this.velX < 0) {
                            this.posX += 40 - n % 40 - 1 << Fixed.shift;
                        }
                        else {
                            this.posX -= n3 % 40 << Fixed.shift;
                        }
                        this.setSpeedX(0);
                    }
                }
                else if (this.isTypeOne()) {
                    if (Actor.leftTileType == 2 || Actor.hitTimer == 2 || (Actor.tileCornerTopLeft == 2 && this.anim.frameIndex >= 0)) {
                        // In state 102 the push goes 5 pixels past the tile edge on the left and 3
                        // on the right, and only while the animation frame index is non-negative.
                        this.posX += 40 - n % 40 + 5 << Fixed.shift;
                        this.setSpeedX(0);
                    }
                    else if (Actor.lockRight == 2 || Actor.rightBlockCount == 2 || (Actor.tileCornerTopRight == 2 && this.anim.frameIndex >= 0)) {
                        this.posX -= n3 % 40 + 3 << Fixed.shift;
                        this.setSpeedX(0);
                    }
                }
                else if (this.isHeavyUnit()) {
                    if (Actor.leftTileType == 2 && this.anim.frameIndex >= 0) {
                        this.posX += 40 - n % 40 + 5 << Fixed.shift;
                        this.setSpeedX(0);
                    }
                    else if (Actor.lockRight == 2 && this.anim.frameIndex >= 0) {
                        this.posX -= n3 % 40 + 3 << Fixed.shift;
                        this.setSpeedX(0);
                    }
                }
            }
            if ((this.velY != 0 || (this.isTypeOne() && this.state == 102)) && (this.isTypeOne() || this.isHeavyUnit())) {
                if (this.state != 102) {
                    if ((Actor.action == 2 || Actor.action == 7 || Actor.hitTimer == 2 || Actor.hitTimer == 7 || Actor.rightBlockCount == 2 || Actor.rightBlockCount == 7) && this.velY > 0) {
                        // The bottom edge moves to the last pixel of the row above, for example
                        // from 205 to 199.
                        this.posY -= n4 % 40 + 1 << Fixed.shift;
                        this.setSpeedY(0);
                    }
                    else if ((Actor.lockFront == 2 || Actor.lockFront == 7 || Actor.lockFront == 5 || Actor.tileCornerTopLeft == 2 || Actor.tileCornerTopLeft == 7 || Actor.tileCornerTopLeft == 5 || Actor.tileCornerTopRight == 2 || Actor.tileCornerTopRight == 7 || Actor.tileCornerTopRight == 5) && this.velY < 0) {
                        if (Actor.lockFront == 7 || Actor.tileCornerTopLeft == 7 || Actor.tileCornerTopRight == 7) {
                            this.posY += 40 - n2 % 40 - 1 << Fixed.shift;
                        }
                        else if (Actor.neighborTile != 2 || Actor.lockFront == 2) {
                            this.posY += 40 - n2 % 40 << Fixed.shift;
                        }
                        this.setSpeedY(0);
                    }
                    else if ((Actor.action == 9 || Actor.hitTimer == 9 || Actor.rightBlockCount == 9) && this.velY > 0) {
                        // A type 9 floor puts the bottom edge on the first pixel of its row, one
                        // pixel lower than a type 2 or 7 floor.
                        this.posY -= n4 % 40 << Fixed.shift;
                        this.setSpeedY(0);
                    }
                    else if ((Actor.lockFront == 9 || Actor.tileCornerTopLeft == 9 || Actor.tileCornerTopRight == 9) && this.velY < 0) {
                        this.posY += 40 - n2 % 40 - 1 << Fixed.shift;
                        this.setSpeedY(0);
                    }
                }
                else if (Actor.lockFront == 2 && this.anim.frameIndex >= 0) {
                    this.posY += 40 - n2 % 40 << Fixed.shift;
                    this.setSpeedY(0);
                }
                else if (Actor.action == 2 && this.anim.frameIndex >= 0) {
                    this.posY -= n4 % 40 + 1 << Fixed.shift;
                    this.setSpeedY(0);
                }
            }
            // This reads the tile probes set above. It records lastActionTime and switches to mode
            // 393216, state 21, so the trigger cannot fire again while that state lasts.
            if (this.canTriggerEvent() && this.state != 21 && ((this.isAnimFinished() && this.type == Actor.player.type) || this.hasWFlag(8192) || this.state == 0)) {
                Actor.lastActionTime = System.currentTimeMillis();
                this.clearWFlag(8192);
                this.setModeAndState(393216, 21);
                if (Actor.leftTileType == 7 || Actor.lockFront == 7) {
                    playAnimation(51, this.direction, 2);
                    GameScreen.playSound(31);
                }
                else {
                    playAnimation(127, this.direction, 2);
                }
                this.resetVelocity();
            }
        }
    }
    
    private void resolveEdgeCollisions() {
        int n = -1;
        int n2 = -1;
        int n3 = -1;
        int n4 = -1;
        this.updateBounds();
        int n5;
        int n6;
        int n7;
        int n8;
        // Types 7 and 35 resolve against their previous bounds; every other type uses the current
        // bounds.
        if (this.type == 7 || this.type == 35) {
            n5 = this.prevBounds[0];
            n7 = this.prevBounds[1];
            n6 = this.prevBounds[2];
            n8 = this.prevBounds[3];
        }
        else {
            n5 = this.bounds[0];
            n7 = this.bounds[1];
            n6 = this.bounds[2];
            n8 = this.bounds[3];
        }
        // Types 33 and 14 probe with a half-tile inset and along one axis only, with horizontal
        // movement taking priority. All other types sample all four side midpoints.
        if (this.type == 33 || this.type == 14) {
            final int n9 = (n5 + 20) / 40;
            final int n10 = (n6 - 20) / 40;
            final int n11 = (n7 + 20) / 40;
            final int n12 = (n8 - 20) / 40;
            if (this.velX < 0) {
                n2 = probeTile(true, n9, n11, n12);
            }
            else if (this.velX > 0) {
                n = probeTile(true, n10, n11, n12);
            }
            else if (this.velY < 0) {
                n3 = probeTile(false, n11, n9, n10);
            }
            else {
                // Reaching here means both velocities are zero, so there is nothing to resolve.
                if (this.velY <= 0) {
                    return;
                }
                n4 = probeTile(false, n12, n9, n10);
            }
        }
        else {
            n2 = tileAt(n5 / 40, (n7 + n8 >> 1) / 40);
            n = tileAt(n6 / 40, (n7 + n8 >> 1) / 40);
            n3 = tileAt((n5 + n6 >> 1) / 40, n7 / 40);
            n4 = tileAt((n5 + n6 >> 1) / 40, n8 / 40);
        }
        if (this.velX != 0) {
            if (this.velX < 0) {
                if (n2 == 2) {
                    this.posX += 40 - n5 % 40 - 1 << Fixed.shift;
                    this.setSpeedX(0);
                }
            }
            else if (n == 2) {
                this.posX -= n6 % 40 << Fixed.shift;
                this.setSpeedX(0);
            }
        }
        if (this.velY == 0) {
            return;
        }
        if (this.velY < 0) {
            if (n3 == 2) {
                this.posY += 40 - n7 % 40 - 1 << Fixed.shift;
                this.setSpeedY(0);
            }
        }
        else if (n4 == 2) {
            this.posY -= n8 % 40 << Fixed.shift;
            this.setSpeedY(0);
        }
    }

    private int timerCounter;
    private static int[] scanBox;
    private static int[] frameMap;
    private static Actor leader;
    private static Actor nearest;

    // Moves the value by the step toward zero; returns 0 once it would cross zero.
    private static int clampTo(int i, int j, int k, boolean flag)
    {
        int l = 0;
        int m;
        // For example (-5, 3) with flag true gives -2, and (-2, 3) gives 0 rather than 1. With
        // flag false, (5, 3) gives 2.
        if (flag) {
            m = i + j;
            if (m > 0) {
                return l;
            }
        } else {
            m = i - j;
            if (m < 0) {
                return l;
            }
        }
        l = m;
        return l;
    }

    private void updateBehaviour2()
    {
        // State 1036 marks a projectile spawned below, and it runs here whatever its stats[13].
        // Other units take this branch only for stats[13] values 0 and 1.
        if (state == 1036 || stats[13] == 0 || stats[13] == 1)
        {
            if (state != 1036)
            {
                updateLink();
            }
            cooldown = 80;
            switch (state)
            {
            case 1034:
            case 1041:
                if (!boxIntersects(bounds, player.bounds) && !boxIntersects(bounds, player.attackBox2))
                {
                    // timerCounter counts down once per tick. At zero or below the unit moves to
                    // its firing state, 1034 to 1035 and 1041 to 1042. Touching the player or its
                    // attack box goes to 1043 or 1044 instead.
                    if (timerCounter <= 0)
                    {
                        handleEvent(0, state == 1034 ? 1035 : 1042, 0);
                    }
                    timerCounter--;
                    break;
                }
                handleEvent(0, state == 1034 ? 1043 : 1044, 0);
                break;

            case 1035:
            case 1042:
                if (overlaps(bounds, player.bounds))
                {
                    handleEvent(0, state == 1035 ? 1043 : 1044, 0);
                    break;
                }
                // A zero-width attack box, left equal to right, means no attack frame is active.
                if (attackBox2[0] != attackBox2[2] && target == null)
                {
                    // One projectile is spawned for each non-zero slot in stats[10..12]. target is
                    // reassigned each time, so afterwards it holds only the last one. It stays
                    // non-null until the animation finishes, which blocks a second volley.
                    for (int i = 0; i < 3; i++)
                    {
                        if (stats[i + 10] == 0)
                        {
                            continue;
                        }
                        target = spawn(35, 14, 32, attackBox2[0], attackBox2[1], 0, 2048);
                        target.direction = direction;
                        target.playAnimation(32, 3, 1);
                        target.state = 1036;
                        GameScreen.playSfx(37);
                        // With stats[13] 0 shots fly horizontally in the facing direction, slot 0
                        // drifting up and slot 2 down. Otherwise they fall straight down, slot 0
                        // drifting left and slot 2 right.
                        if (stats[13] == 0)
                        {
                            target.setSpeedX((isFacingLeft() ? -1 : 1) * ScreenLayout.fourB);
                            target.setSpeedY(0);
                            switch (i)
                            {
                            default:
                                break;

                            case 0:
                                target.setSpeedY(-ScreenLayout.fourB);
                                break;

                            case 2:
                                target.setSpeedY(ScreenLayout.fourB);
                                break;
                            }
                            continue;
                        }
                        target.setSpeedY(ScreenLayout.fourB);
                        target.setSpeedX(0);
                        switch (i)
                        {
                        default:
                            break;

                        case 0:
                            target.setSpeedX(-ScreenLayout.fourB);
                            break;

                        case 2:
                            target.setSpeedX(ScreenLayout.fourB);
                            break;
                        }
                    }

                }
                // The wait before the next volley is reloaded from stats[9].
                if (isAnimFinished())
                {
                    target = null;
                    timerCounter = stats[9];
                }
                break;

            case 1036:
                // The projectile lives while it has not hit the player, its animation runs, and it
                // stays within the screen widened by 40 on the left and 160 at the top. Otherwise
                // it is released.
                if (!canInteractWith(player) && posY2 - cameraY < ScreenLayout.screenHeight && posY2 - cameraY > -160 && posX2 - cameraX < ScreenLayout.screenWidth && posX2 - cameraX > -40 && !isAnimFinished())
                {
                    break;
                }
                release(true);
                break;

            default:
                break;
            }
        }
        else
        {
            if (stats[13] == 4)
            {
                switch (state)
                {
                case 1046:
                    if (areaBounds != null && boxIntersects(areaBounds, player.bounds) && isSpecialState())
                    {
                        handleEvent(0, 1047, 0);
                    }
                    break;

                case 1048:
                    if (areaBounds != null && !boxIntersects(areaBounds, player.bounds))
                    {
                        handleEvent(0, 1049, 0);
                    }
                    break;

                default:
                    break;
                }
                // A stats[16] of -1 means there is no link to update.
                if (stats[16] != -1)
                {
                    updateLink();
                }
                canInteractWith(player);
            } else
            if (stats[13] == 2)
            {
                // stats[12] is cleared before the shared update, and stats[13] is forced back to 2
                // after it, so whatever updateBehavior writes there is lost.
                stats[12] = 0;
                updateBehavior();
                stats[13] = 2;
            } else
            {
                switch (state)
                {
                case 1000:
                    if (isSpecialState()) {
                        setModeState(393216, 1038);
                        playAnimation(33, direction, 2);
                    }
                    break;

                case 1038:
                    // Fires only while these bounds overlap the camera, and only once per attack
                    // animation.
                    if (attackBox2[0] != attackBox2[2] && target == null && overlapsCamera(bounds))
                    {
                        target = spawn(35, 14, 32, attackBox2[0], attackBox2[1], isHardMode() ? 4 : 0, 2048);
                        target.direction = direction;
                        target.playAnimation(32, 3, 1);
                        target.state = 1039;
                        // stats[13] 3 routes the shot through the last branch, where state 1039
                        // moves it.
                        target.stats[13] = 3;
                        GameScreen.playSfx(37);
                    }
                    if (isAnimFinished())
                    {
                        target = null;
                        setModeState(393216, 1000);
                        playAnimation(27, direction, 2);
                        timer = stats[9];
                    }
                    break;

                case 1039:
                    // Direction 0 moves up, 1 down, 2 left and any other value right, all at
                    // fiveUnit.
                    if (direction == 0 || direction == 1)
                    {
                        setSpeedX(0);
                        setSpeedY(direction != 0 ? ScreenLayout.fiveUnit : -ScreenLayout.fiveUnit);
                    } else
                    {
                        setSpeedX(direction == 2 ? -ScreenLayout.fiveUnit : ScreenLayout.fiveUnit);
                        setSpeedY(0);
                    }
                    // The shot is released on hitting the player or once it passes the bottom of
                    // the screen. The other edges are not checked.
                    if (canInteractWith(player) || posY2 > cameraY + ScreenLayout.screenHeight)
                    {
                        resetVelocity();
                        release(true);
                    }
                    break;

                default:
                    break;
                }
                // Once the centre of the player's previous bounds enters areaBounds, stats[13]
                // becomes 2 and later ticks take the updateBehavior branch.
                if (inRect(player.prevBounds[0] + player.prevBounds[2] >> 1, player.prevBounds[1] + player.prevBounds[3] >> 1, areaBounds))
                {
                    stats[13] = 2;
                    setModeState(393216, 1000);
                    playAnimation(0, direction, 2);
                }
                // A moving shot in state 1039 never engages.
                if (state != 1039)
                {
                    engageTarget(player);
                }
            }
        }
    }

    public static Actor findBySerial(int i, boolean flag)
    {

        Actor unit = null;
        Actor unit2;

        // A serial of zero or below gives null. Otherwise the actor list is walked from
        // firstActor, and the first unit with a matching groupId is returned, or null.
        if (i > 0)
        {
            if (i == 0)
            {
                unit2 = null;
            } else
            {
                unit2 = firstActor;
                while (unit2 != null)
                {
                    if (unit2.groupId == i)
                    {
                        break;
                    }
                    unit2 = unit2.nextActor;
                }
            }
        } else
        {
            unit2 = null;
        }
        unit = unit2;

        return unit;
    }

    private static Actor createActor(short aword0[], int i)
    {
        // The work is done on a copy one slot longer, so the caller's array is left as it was.
        // Slot 1 takes the current GameScreen.eventFlags, which is then incremented, and the extra last
        // slot holds GameScreen.eventCount.
        short aword1[] = new short[aword0.length + 1];
        System.arraycopy(aword0, 0, aword1, 0, aword0.length);
        aword1[1] = GameScreen.eventFlags++;
        aword1[lookupColumn(3, aword1[0])] |= 0x4000;
        aword1[aword1.length - 1] = (short)GameScreen.eventCount;
        Actor unit = create(aword1, i);
        return unit;
    }

    private void faceTarget(Actor unit)
    {
        if (unit.posX2 > posX2)
        {
            setFacingLeft(false);
            return;
        }
        // An equal x leaves the facing as it was.
        if (unit.posX2 < posX2)
        {
            setFacingLeft(true);
        }
    }

    private void playFrame(int i, boolean flag)
    {
        if (mode == 43646976) {
			playSound(0, 2);
		} else {
            int j;
            // A set top bit means i itself carries the sound id in its lower 31 bits, and the
            // animation lookup is skipped.
            if ((i & 0x80000000) != 0) {
				j = i & 0x7fffffff;
			} else if ((animData[animIndex + 6] & 2) == 0) {
				j = animData[animIndex + 2];
				// -86065491 is the no-sound marker. It passes through without remapping, and the
				// check below then plays nothing.
				if (j == -86065491) {
					j = -86065491;
				} else if (type == 7 && state != 1018) {
					j = hasWFlag(1) ? (state == 1000 ? 27 : state == 1002 ? 35 : state == 1001 ? 29 : state == 1007 ? 30 : state != 1008 ? state != 1001 ? j : 29 : 31) : hasWFlag(32) ? (state != 1058 ? j : 113) : (stats[12] != 4 || !hasWFlag(512)) ? (hasWFlag(512) && state == 1001 && !isHardMode() ? 9 : j) : (state != 1051 ? state != 1052 ? j : 95 : 92);
				} else if (type == 25 && stats[11] == 7) {
					j += direction;
				} else if (type == 3 && state == 1001) {
					j = frameIds[limits[3]];
				} else if (type == 18 && state == 1004) {
					j = player.direction == 2 ? 6 : player.direction == 0 ? 7 : player.direction == 3 ? 5 : player.direction == 1 ? 4 : j;
				} else if (type == 18 && state == 1006) {
					j = 73;
				} else if (type == 25 && stats[11] == 11 && hasWFlag(64) && active && (j == 13 || j == 16 || j == 15 || j == 14)) {
					j += 4;
				}
            } else {
				j = animData[animIndex + 2];
			}
            if (j != -86065491)
            {
                // Ids for these sprite sets are stored with an offset that is removed here: 50, 80
                // or 110.
                if (anim.sequence == GameScreen.sprites[13])
                {
					j -= 50;
				} else if (anim.sequence == GameScreen.sprites[25])
                {
					j -= 80;
				} else if (anim.sequence == GameScreen.sprites[44]) {
					j -= 110;
				}
                // The low 12 bits give the sound id. The upper bits pass through as flags, with
                // the two lowest bits forced on.
                playSound(j & 0xfff, (j & 0xfffff000) | 2 | 1);
            }
        }
    }

    private void markTargetHit(Actor unit)
    {
        if (unit == player && !GameScreen.isSpecialMode2()) {
            // In the special state the player is flagged 32768 whenever these bounds touch
            // scanBox, regardless of facing.
            if (isSpecialState2()) {
                if (boxIntersects(bounds, scanBox)) {
                    unit.addWFlag(32768);
                }
            } else if (type != 28 && type != 9 && type != 13 || unit.owner == this)
            {
                if (type == 25 && stats[11] == 4 && isHardMode() && boxIntersects(attackBox2, unit.bounds)) {
                    unit.addWFlag(0x100000);
                }
            } else if (isHardMode()) {
                // Hard mode reads the player's direction. The flag is set only when the player
                // faces this unit and this attack box touches it: direction 1 with this unit
                // below, 0 with it above, 2, 4 or 6 with it to the left, and 3, 5 or 7 with it to
                // the right.
                if (((unit.direction == 1 && posY2 > unit.posY2) || (unit.direction == 0 && unit.posY2 > posY2) || ((unit.direction == 2 || unit.direction == 4 || unit.direction == 6) && unit.posX2 > posX2) || ((unit.direction == 3 || unit.direction == 5 || unit.direction == 7) && posX2 > unit.posX2)) && boxIntersects(attackBox2, unit.bounds)) {
                    GameScreen.helpOpen = true;
                    unit.addWFlag(0x100000);
                }
            } else if (((unit.flags & 1) != 0 && unit.posX2 > posX2 || (unit.flags & 1) == 0 && posX2 > unit.posX2) && boxIntersects(attackBox2, unit.bounds)) {
                GameScreen.helpOpen = true;
                unit.addWFlag(0x100000);
            }
        }
    }

    static int toScreenX(int i, boolean flag)
    {
        // Converts a world X to a screen X by removing the camera offset.
        return i - cameraX;
    }

    private boolean moveTowardPoint(int x, int y, int speed, int dist)
    {
        int dx = x - posX;
        int dy = y - posY;
        int length = distance(dx, dy);
        boolean reached;
        // The division below needs a non-zero length, which this check guarantees only when dist
        // is not negative. Returns true with velocity cleared once within dist of the point.
        if (length <= dist) {
            resetVelocity();
            reached = true;
        } else {
            setFacingLeft(dx < 0);
            // Fixed-point speed scaled by each axis component over the length, rounded
            if (dx != 0) {
                // The rounding half is added before the shift, and the product shifted down by
                // Fixed.mw is cast to int, so it must fit in 32 bits. Doubling before the
                // division, adding one and halving rounds the quotient to nearest instead of
                // truncating. With dx 3 and length 5, the X speed comes out as three fifths of
                // speed.
                setSpeedX((int) (((long) (int) ((long) dx * speed + (1 << Fixed.mw - 1) >> Fixed.mw) << Fixed.mw << 1) / length + 1L) >> 1);
            }
            if (dy != 0) {
                setSpeedY((int) (((long) (int) ((long) speed * dy + (1 << Fixed.mw - 1) >> Fixed.mw) << Fixed.mw << 1) / length + 1L) >> 1);
            }
            reached = false;
        }
		return reached;
    }

    private boolean engageTarget(Actor unit)
    {
        boolean engaged = false;

        // Nothing happens while delay is positive or no charges remain. The return is true only
        // when a hit was resolved.
        if (unit != null && delay <= 0 && chargeCount > 0)
        {
            if (type == 7)
            {
                // A type 7 unit holds off while the unit linked by limits[7] is in state 1007.
                Actor unit2 = findBySerial(limits[7], false);
                if (unit2 != null && unit2.state == 1007)
                {
                    return engaged;
                }
            }
            markTargetHit(unit);
            int condition;
            if (!unit.isFootSoldier() && !unit.isTypeOne())
            {
                if (unit.type == 21) {
                    if (altSprite.anim.sequenceIndex == 16) {
						condition = 1;
					} else if (unit.hasWFlag(128)) {
						condition = 1;
					} else {
						condition = nearest != null && (nearest.state == 1001 || nearest.state == 1004) ? 1 : 0;
					}
                } else {
                    condition = nearest != null && (nearest.state == 1001 || nearest.state == 1004) ? 1 : 0;
                }
            } else {
                switch (unit.anim.sequenceIndex) {
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 106:
                    case 107:
                    case 108:
                        condition = 1;
                        break;

                    default:
                        condition = unit.hasWFlag(128) || GameScreen.isToggleOn(4) ? 1 : (nearest == null || nearest.state != 1001 && nearest.state != 1004) ? 0 : 1;
                        break;
                }
			}
            if (condition != 0)
            {
                Actor sprite;
                boolean overlap;
                boolean targetStruck;
                boolean hitNearest;
                // The direct-overlap branch at the bottom applies only when all of these hold: the
                // target is infantry or type 21, it has flag 128 or toggle 4 is on, its bounds
                // have width, and they overlap this unit.
                if (!unit.isFootSoldier() && unit.type != 21 || !unit.hasWFlag(128) && !GameScreen.isToggleOn(4) || unit.bounds[0] == unit.bounds[2] || !overlaps(bounds, unit.bounds))
                {
                    // Hitting nearest takes priority over meeting the target's attack. A type 36
                    // unit in state 1002 skips it, and any other type 36 unit returns true at once
                    // without spending a charge.
                    if (nearest != null && boxIntersects(bounds, nearest.bounds) && (state != 1002 || type != 36) && (activeTarget != null && boxIntersects(prevBounds, nearest.bounds) || (nearest.direction != 2 && nearest.direction != 3 || nearest.prevBounds[3] >= prevBounds[1] && nearest.prevBounds[1] <= prevBounds[3]) && (nearest.direction != 0 && nearest.direction != 1 || nearest.posX2 >= prevBounds[0] && nearest.posX2 <= prevBounds[2])))
                    {
                        nearest.handleEvent(0, nearest.state == 1001 ? 1002 : 1005, 0);
                        if (type == 36)
                        {
                            return true;
                        }
                        sprite = null;
                        overlap = false;
                        targetStruck = false;
                        hitNearest = true;
                    }
                    else if (boxIntersects(bounds, unit.attackBox2) && (unit.state == 3 && (type == 9 || type == 28 || type == 25 && stats[11] == 4) || (unit.state == 53 || unit.state == 2) && isSpecialState2()))
                    {
                        if (unit.isTypeOne() && unit.anim.sequenceIndex == animFor(106, unit.direction))
                        {
                            overlap = true;
                            targetStruck = false;
                        } else {
							if (type == 36 && state == 1000 && unit == player) {
								return true;
							}
							overlap = false;
							targetStruck = true;
						}
                        if (type != 9 && type != 7 && type != 20 && type != 35 && type != 36) {
                            sprite = null;
                            hitNearest = false;
                        } else {
                            sprite = createSprite(GLLib.random(0, 2) + 4, unit.attackBox2[0] + unit.attackBox2[2] >> 1, unit.attackBox2[1] + unit.attackBox2[3] >> 1);
                            sprite.setState(unit.depth);
                            if (type == 36) {
                                sprite.setState(102);
                            }
                            if (unit.type == 21)
                            {
                                blinkTimer = 6;
                                hitNearest = false;
                            } else
                            {
                                blinkTimer = 0;
                                hitNearest = false;
                            }
                        }
                    }
                    else
                    {
                        sprite = null;
                        overlap = false;
                        targetStruck = false;
                        hitNearest = false;
                    }
                }
                else
                {
                    setFlag(524288);
                    sprite = null;
                    overlap = false;
                    targetStruck = true;
                    hitNearest = false;
                }
                if (targetStruck || hitNearest || overlap)
                {
                    resetVelocity();
                    if (type == 7)
                    {
                        if (stats[12] == 4 && cooldown2 <= 0)
                        {
                            if (isHardMode())
                            {
                                direction = directionTo(player.posX - posX, player.posY - posY);
                                setModeState(393216, 1054);
                                playAnimation(18, direction, 2);
                            } else
                            {
                                handleEvent(0, 1054, 0);
                            }
                        } else
                        if (stats[12] != -1)
                        {
                            chargeCount = 0;
                        }
                    } else
                    if (type == 36)
                    {
                        // Type 36 spends one charge per hit and keeps attacking while charges
                        // remain. Other types drop to zero. Type 7 keeps its count when stats[12]
                        // is -1, or when stats[12] is 4 with cooldown2 at or below 0.
                        chargeCount--;
                    } else
                    {
                        chargeCount = 0;
                    }
                    if (chargeCount > 0)
                    {
                        // The next hit is blocked until delay falls back to 0 or below.
                        delay = 13;
                        if (type == 36)
                        {
                            setModeState(0, 1005);
                            direction = directionTo(player.posX - posX, player.posY - posY);
                            playAnimation(7, direction, 2);
                            GameScreen.switchScreen(20);
                        }
                    } else
                    {
                        if (type == 7)
                        {
                            if (isHardMode())
                            {
                                if (state == 1016)
                                {
                                    setModeState(393216, 1017);
                                    playSound(7, 2);
                                } else
                                {
                                    cooldown = 100;
                                    chargeLevel = 0;
                                    if (!hasWFlag(1) && stats[12] != 4)
                                    {
                                        direction = directionTo(player.posX - posX, player.posY - posY);
                                    }
                                    if (stats[12] == 4)
                                    {
                                        setModeState(393216, 1058);
                                        playAnimation(21, direction, 2);
                                    } else
                                    {
                                        setModeState(393216, 1007);
                                        playAnimation(15, direction, 2);
                                        setFlag(256);
                                    }
                                }
                            } else
                            if (GameScreen.isToggleOn(4))
                            {
                                cooldown = 100;
                                setState(151);
                                if (stats[12] == 2)
                                {
                                    handleEvent(0, 1049, 0);
                                } else
                                if (stats[12] == 4 || hasWFlag(32))
                                {
                                    handleEvent(0, 1058, 0);
                                } else
                                if (state >= 1062 && state <= 1065)
                                {
                                    handleEvent(0, 1066, 0);
                                } else
                                {
                                    handleEvent(0, 1007, 0);
                                }
                                setFlag(256);
                            } else
                            if (unit.hasWFlag(128))
                            {
                                cooldown = 100;
                                if (stats[12] == 2)
                                {
                                    handleEvent(0, 1050, 0);
                                } else
                                {
                                    handleEvent(0, 1008, 0);
                                }
                                setFlag(256);
                            } else
                            if (state == 1016)
                            {
                                handleEvent(0, 1017, 0);
                            } else
                            if (state == 1014 || state == 1011 || state == 1012)
                            {
                                handleEvent(0, 1049, 0);
                            } else
                            if (stats[12] == 4 || hasWFlag(32))
                            {
                                handleEvent(0, 1058, 0);
                            } else
                            if (state >= 1062 && state <= 1065)
                            {
                                handleEvent(0, 1066, 0);
                                setFlag(256);
                            } else
                            {
                                handleEvent(0, 1007, 0);
                                setFlag(256);
                            }
                        } else
                        if (type == 35)
                        {
                            cooldown = 100;
                            setState(102);
                            chargeLevel = 0;
                            if (stats[13] == 3)
                            {
                                stats[13] = 2;
                            }
                            setModeState(393216, 1007);
                            direction = directionTo(player.posX - posX, player.posY - posY);
                            playAnimation(15, direction, 2);
                        } else
                        if (type == 9)
                        {
                            if (isHardMode() && unit.direction != 0 && unit.direction != 1 || !isHardMode())
                            {
                                setFacingLeft(player.isFacingLeft());
                            }
                            if (state == 1009)
                            {
                                handleEvent(0, 1010, 0);
                            } else
                            {
                                if (player.owner == this)
                                {
                                    player.owner = null;
                                }
                                handleEvent(0, 1007, 0);
                            }
                        } else
                        if (type == 20)
                        {
                            handleEvent(0, 1003, 0);
                        } else
                        if (type == 18 && state == 1001)
                        {
                            GameScreen.switchScreen(40);
                            handleEvent(0, 1002, 0);
                        } else
                        if (type == 18 && state == 1003)
                        {
                            GameScreen.switchScreen(40);
                            handleEvent(0, 1004, 0);
                        } else
                        if (type == 18 && state == 1005)
                        {
                            handleEvent(0, 1006, 0);
                        } else
                        if (type == 32)
                        {
                            if (unit.hasWFlag(128) || GameScreen.isToggleOn(4))
                            {
                                cooldown = 100;
                                setState(151);
                                handleEvent(0, 1016, 0);
                            } else
                            {
                                handleEvent(0, 1003, 0);
                            }
                        } else
                        if (type == 28)
                        {
                            if (state == 1004 || state == 1003)
                            {
                                handleEvent(0, 1005, 0);
                            } else
                            {
                                handleEvent(0, 1002, 0);
                            }
                        } else
                        if (type == 36)
                        {
                            GameScreen.switchScreen(20);
                            handleEvent(0, 1006, 0);
                        } else
                        {
                            handleEvent(0, 3001, 0);
                        }
                        if (sprite != null)
                        {
                            sprite.playSound(GLLib.random(0, 2) + 4, 2);
                        }
                        if (type != 7 && type != 35)
                        {
                            int j = type;
                        }
                    }
                    engaged = true;
                }
            }
        }
		return engaged;
    }

    static int toScreenY(int i, boolean flag)
    {
        return i - cameraY;
    }

    private void setHighlight(boolean flag)
    {
        TileMap trigger = anim.sequence;
        if (flag)
        {
            trigger.flags |= 0x4000;
        } else
        {
            trigger.flags &= 0xffffbfff;
        }
    }

    private boolean canInteractWith(Actor unit) {
		boolean condition1 = false;
        // Returns true only when an event was sent. Units flagged 128 or 256 never receive one.
        if (unit != null && !GameScreen.isToggleOn(0) && unit.state != 56 && (!GameScreen.isSpecialMode2() || unit.mode != 131072)) {
            // Heavy attackers test plain body overlap and send event 5. All others send event 1.
            if (!isHeavyAttacker() && (type != 18 || (isHardMode() || unit.mode != 393216) && unit.mode != 65536 && (unit.mode != 131072 || unit.state < 103))) {
                if (type == 18 && isHardMode()) {
                    if (boxIntersects(unit.prevBounds, prevBounds) && !unit.hasWFlag(128) && !unit.hasWFlag(256)) {
						unit.receiveEvent(1, this);
						condition1 = true;
                    }
                } else if (type != 12 && type != 22 && type != 24) {
                    if (type == 30) {
                        // Type 30 hits only during its first two animation frames.
                        if (anim.frameIndex < 2 && boxIntersects(unit.prevBounds, bounds) && !unit.hasWFlag(128) &&
                                !unit.hasWFlag(256)) {
                            unit.receiveEvent(1, this);
							condition1 = true;
                        }
                    } else if (attackBox2[0] != attackBox2[2] && boxIntersects(unit.bounds, attackBox2) && !unit.hasWFlag(128) && !unit.hasWFlag(256)) {
						if (type == 29 && !boxIntersects(unit.prevBounds, attackBox2) && isHardMode()) {
                            condition1 = false;
                        } else if (type == 26 && !inRect(unit.posX2, unit.posY2, attackBox2) && isHardMode()) {
                            condition1 = false;
                        } else if (hasWFlag(32)) {
                            condition1 = false;
                        } else {
                            // A type 35 unit with stats[13] 4 also sets its timer and moves to
                            // state 1049 when it lands a hit.
                            if (type == 35 && stats[13] == 4) {
                                timer = 8000L;
                                handleEvent(0, 1049, 0);
                            }
							unit.receiveEvent(1, this);
							condition1 = true;
                        }
                    }
                } else if (boxIntersects(unit.bounds, bounds) && !unit.hasWFlag(128) && !unit.hasWFlag(256)) {
					unit.receiveEvent(1, this);
					condition1 = true;
                }
            } else if (boxIntersects(unit.bounds, bounds) && !unit.hasWFlag(128) && !unit.hasWFlag(256)) {
				unit.receiveEvent(5, this);
				condition1 = true;
            }
        }
		return condition1;
    }

    private void setFacingLeft(boolean flag)
    {
        // Writes only on a real change, so GameScreen.backPressed is raised for the player only when it
        // actually turns.
        if (flag != ((flags & 1) != 0))
        {
            if (flag)
            {
                flags |= 1;
            } else
            {
                flags &= 0xfffffffe;
            }
            if (this == player)
            {
                GameScreen.backPressed = true;
            }
        }
    }

    private boolean isBehindTarget(Actor unit)
    {
        // True when the other unit is on the side this unit faces. A unit at the same x counts as
        // being to the right.
        return (unit.posX2 < posX2) == isFacingLeft();
    }

    private void separateFrom(Actor unit)
    {
        // Acts only on an unowned unit whose bounds overlap these and whose centre lies strictly
        // between the left and right edges. The unit must also be above a height line: the top
        // plus halfHeight of the unit's bounds while special moving, otherwise the vertical centre
        // of these bounds.
        if (unit.owner != null || unit.posY2 >= (isSpecialMoving(false) ? bounds[1] + halfHeight(unit.bounds) : bounds[1] + bounds[3] >> 1) || !boxIntersects(unit.bounds, bounds) || unit.posX2 <= bounds[0] || unit.posX2 >= bounds[2])
        {
            return;
        }
        if (unit.state >= 100 && unit.state <= 105 && (unit.posX2 < bounds[0] || unit.posX2 > bounds[2]))
        {
            if (unit.posX2 <= posX2 && unit.velX > 0)
            {
                unit.posX2 = posX2 - (unit.bounds[2] - unit.bounds[0]) / 2 - (bounds[2] - bounds[0]) / 2;
                if (unit.velY > 0)
                {
                    unit.setSpeedX(0);
                }
            } else
            if (unit.posX2 > posX2 && unit.velX < 0)
            {
                unit.posX2 = posX2 + (unit.bounds[2] - unit.bounds[0]) / 2 + (bounds[2] - bounds[0]) / 2;
                if (unit.velY > 0)
                {
                    unit.setSpeedX(0);
                }
            }
            // posX2 is the whole-unit copy of the fixed-point posX. After one is moved the other
            // is rebuilt, so the two stay in step.
            unit.posX = unit.posX2 << Fixed.mw;
        } else
        if (unit.mode == 65536 || unit.mode == 131072)
        {
            // A unit in mode 65536 or 131072 gets this unit as owner and is placed on its top
            // edge, with the fixed-point Y rebuilt to match.
            unit.owner = this;
            unit.posY2 = bounds[1];
            if (!isSpecialMoving(false))
            {
                unit.resetVelocity();
            }
            unit.posY = unit.posY2 << Fixed.mw;
        }
    }

    private void followPath(boolean flag)
    {
        int i = -1;
        short word0 = -1;
        // Only type 25 has a link, its serial in stats[14]. For other types the serial stays -1,
        // findBySerial returns null and nothing moves.
        if (type == 25)
        {
            word0 = stats[14];
            i = anim.sequenceIndex;
        }
        Actor unit = findBySerial(word0, false);
        if (unit != null)
        {
            // stats[8] of the linked unit gives the speed in whole units. Zero or a negative value
            // falls back to ScreenLayout.six.
            int j = unit.stats[8] << Fixed.mw;
            if (j <= 0)
            {
                j = ScreenLayout.six;
            }
            // A true flag chases the linked unit's current position. False heads for the point in
            // limits[4] and limits[5].
            if (flag) {
                if (canReach(unit.posX, unit.posY, j, scaleFixed(j), i, unit)) {
					;
				}
            } else {
				canReach(limits[4], limits[5], j, scaleFixed(j), i, unit);
			}
        }
    }

    final boolean hasFlag(int i)
    {
        return (flags & i) != 0;
    }

    final void clearFlag(int i)
    {
        flags &= ~i;
    }

    // Flag 0x10 holds an actor still: updateActors moves only actors without it.
    private boolean isFrozen()
    {
        return (flags & 0x10) != 0;
    }

    // Jumps belong to the side view; hard mode is the top-down view.
    private boolean canAct()
    {
        return !isHardMode();
    }

    // updateActors adds extraSpeedX only in special mode 2.
    private boolean canMoveDiagonally()
    {
        return GameScreen.isSpecialMode2();
    }

    // The player's W flag 128 is the boost that raises its speed cap in updateLogic.
    private boolean isBoosted()
    {
        return player.hasWFlag(128);
    }

    // The player's target is the object it holds.
    private boolean hasLinkedItem()
    {
        return player.target != null;
    }

    private boolean isCollidable()
    {
        return velX != 0 || velY != 0;
    }

    private boolean isAligned()
    {
        return isBehindTarget(altSprite);
    }

    private boolean isHeavyAttacker()
    {
        return stats[12] == 4;
    }

    private boolean isSwitchOn()
    {
        return active;
    }

    // No code reads a switch state on the player: receiveEvent(4) has already acted on it.
    private void applySwitch(boolean flag)
    {
    }

    private static boolean isResuming()
    {
        return GameScreen.loadingFromSave;
    }

    private void preDraw() {
    }

    // A missing actor never collides; extraUnit is often null here.
    private boolean collidesWith(Actor other) {
        return other != null && overlaps(bounds, other.bounds);
    }

    // The partner boards together with the player (state 1000), so it leaves together too.
    private void clearRide() {
        partner.owner = null;
    }

    /**
     * The other actor keeps its course (W flag 512), so this one steps aside instead, the way
     * resolveCrowding turns the other actor: sideways to the line between them, then idle.
     */
    private void avoidActor(Actor other) {
        int dir = directionTo(other.posX - this.posX, other.posY - this.posY);
        if (this.direction != dir) {
            return;
        }
        if (dir == 0 || dir == 1) {
            this.direction = GLLib.random(0, 100) % 2 == 0 ? 3 : 2;
        }
        else {
            this.direction = GLLib.random(0, 100) % 2 == 0 ? 0 : 1;
        }
        this.changeState(393216, 1000);
        this.playAnimation(0, this.direction, 0);
        this.timer = GLLib.random(500, 1500);
    }

    /**
     * Hard-mode follow inside fixedWidth120 (subState 15): walks toward the active hero while
     * heroDistance is over hundredOffset; false once close enough to stand.
     */
    private boolean advanceStep() {
        if (heroDistance <= ScreenLayout.hundredOffset) {
            resetVelocity();
            return false;
        }
        this.direction = directionTo(activeHero.posX - posX, activeHero.posY - posY);
        moveInDirection(ScreenLayout.tileSize, this.direction);
        playAnimation(8, this.direction, 0);
        return true;
    }

    /**
     * Runs a path of linked units without a switch: heads for the unit with serial stats[14] at
     * its stats[8] speed, as followLinked does, and on arrival takes that unit's stats[14] as the
     * next node. A missing node ends the path.
     */
    private void advancePath() {
        Actor node = findBySerial(stats[14], false);
        if (node == null) {
            return;
        }
        int speed = node.stats[8] << Fixed.shift;
        if (speed <= 0) {
            speed = ScreenLayout.six;
        }
        if (canReach(node.posX, node.posY, speed, scaleFixed(speed), anim.sequenceIndex, node)) {
            stats[14] = node.stats[14];
        }
    }

    private void prepareMove() {
        // prevFixedX and fixedBottom hold the position before this move; the camera and zone edge
        // checks compare posX/posY against them.
        prevFixedX = posX;
        fixedBottom = posY;
    }

    private boolean reachedTarget() {
        // target is the helper effect spawned in state 1002; the unit appears once it has played.
        return target.isAnimFinished();
    }

    static Actor emptyActor;
    static Actor tempList;
    static Actor eventList;
    static boolean dirty;

    static void clearSpawnQueue() {
        for (int i = 0; i < spawnCount; ++i)
            spawnList[i] = null;
        spawnCount = 0;
    }

    static void prepareReload() {
    }

    static void onScriptEnd() {
    }

    // Names the unit and actor code call for members declared under another name.
    final void setModeState(int mode, int state) { changeState(mode, state); }
    final void setModeAndState(int mode, int state) { changeState(mode, state); }
    final void queueState(int mode, int state) { changeState(mode, state); }
    final boolean changeState(int mode, int state, int flags) { return handleEvent(mode, state, flags); }
    final boolean setState(int mode, int state, int flags) { return handleEvent(mode, state, flags); }
    static boolean overlaps(int[] box1, int[] box2) { return boxIntersects(box1, box2); }
    static boolean intersects(int[] box1, int[] box2) { return boxIntersects(box1, box2); }
    final boolean isAnimationDone() { return isAnimFinished(); }
    final boolean isAnimationOver() { return isAnimFinished(); }
    final boolean animFinished() { return isAnimFinished(); }
    final boolean animationDone() { return isAnimFinished(); }
    final boolean animationEnded() { return isAnimFinished(); }
    final boolean isAnimDone() { return isAnimFinished(); }
    final void takeDamage(int event, Actor from) { receiveEvent(event, from); }
    final void sendMessage(int event, Actor from) { receiveEvent(event, from); }
    final void notifyUnit(int event, Actor from) { receiveEvent(event, from); }
    final void linkTo(int event, Actor from) { receiveEvent(event, from); }
    static boolean usePrevBounds() { return isHardMode(); }
    static Actor spawnUnit(int n, int n2, int n3, int n4, int n5, int n6, int n7) { return makeSprite(n, n2, n3, n4, n5, n6, n7); }
    static Actor spawn(int n, int n2, int n3, int n4, int n5, int n6, int n7) { return makeSprite(n, n2, n3, n4, n5, n6, n7); }
    static Actor createActor(int n, int n2, int n3, int n4, int n5, int n6, int n7) { return makeSprite(n, n2, n3, n4, n5, n6, n7); }
    static Actor spawnActor(int n, int n2, int n3, int n4, int n5, int n6, int n7) { return makeSprite(n, n2, n3, n4, n5, n6, n7); }
    static Actor find(int serial, boolean flag) { return findBySerial(serial, flag); }
    static Actor findById(int serial, boolean flag) { return findBySerial(serial, flag); }
    final void setVelocityX(int value) { setSpeedX(value); }
    final void setVelocityY(int value) { setSpeedY(value); }
    static int getTileAt(int x, int y) { return tileAt(x, y); }
    final void render() { drawSelf(); }
}
