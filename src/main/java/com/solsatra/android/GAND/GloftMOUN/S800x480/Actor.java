package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Game object whose static fields hold world-wide state; instances are chained through nextActor
 * in ascending priority order (see insertActor).
 */
final class Actor implements ScreenLayout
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
    static SoundManager companionSound;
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
    public static Actor selectedActor;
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
    private static Actor blockingActor;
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
    private static int[] clipRect = new int[4];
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
    private static int[] screenRect = new int[4];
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
    int posX2;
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
    private int defaultState = 2;
    public int[] bounds;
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
    private final int scanBlocked(final boolean b, final int n, int n2, final int n3) {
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
    private static Actor initSprite(final short[] array, final int n, final int n2) {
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
    
    private void handleAction(final int n, final Actor actor) {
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
                    this.setAction(393216, direction);
                    // Direction points from the player toward the actor, and the negative step
                    // then moves this actor the opposite way.
                    this.direction = directionOf(actor.posX - Actor.player.posX, actor.posY - Actor.player.posY);
                    this.moveAlong(-ScreenLayout.eightUnit, this.direction);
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
                        this.setAction(393216, 8);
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
                if (actor.isTypeZero()) {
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
    
    private void placeAttack(final Actor actor, final int n) {
        this.placeAttackAt(actor, n, 0, 0);
    }
    
    /**
     * Acts only when there is no carried sprite yet, its direction is negative, n is negative, or
     * this is type 33 and the player has flag 268435456. The sprite is created on first use.
     */
    private void placeAttackAt(final Actor actor, final int n, final int chargeCount, final int n2) {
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
        for (int i = 0; i < Actor.lastTargetIndex; ++i) {
            // Undoes the camera-centred offset, giving world tile coordinates.
            Actor.pathTiles[i << 1] = Actor.pathFinder.getPathX(i) + Actor.cameraX / 40 - (ScreenLayout.widthUnit >> 1);
            Actor.pathTiles[(i << 1) + 1] = Actor.pathFinder.getPathY(i) + Actor.cameraY / 40 - (ScreenLayout.heightUnit >> 1);
        }
    }
    
    /**
     * Stores into the first empty slot or replaces the first entry with the same groupId. The scan
     * stops at the first null, and a full table with no match stores nothing.
     */
    private static void addToSlots(final Actor actor, final Actor[] array, final boolean[] array2, final boolean b) {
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
    private boolean moveTowardPoint(final int n, final int n2, final int n3, final int n4, final int n5, final Actor actor) {
        final int n6 = n - this.posX;
        final int n7 = n2 - this.posY;
        final int dist = dist(n6, n7);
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
                direction = directionOf(actor.posX - this.posX, actor.posY - this.posY);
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
            this.moveAlong(n3, this.direction);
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
    private boolean selectFrame(final int[] animData, final int animIndex) {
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
                    this.applyFrame(this.animData[k], 0);
                    return true;
                }
            }
            return (animIndex & 0x2) != 0x0 && this.applyFrame(this.animData[0], 0);
        }
        return this.applyFrame(this.animData[0], 0);
    }
    
    /**
     * Inclusive overlap test. A rect with both zero width and zero height never counts, on either
     * side, but a zero-width line still can.
     */
    static boolean rectsOverlap(final int[] array, final int n, final int n2, final int n3, final int n4) {
        return array[0] <= n3 && array[2] >= n && array[1] <= n4 && array[3] >= n2 && (array[0] != array[2] || array[1] != array[3]) && (n != n3 || n2 != n4);
    }
    
    /**
     * Exact edge contact with the previous bounds. Side contact counts only while moving
     * vertically, and top or bottom contact only while moving horizontally.
     */
    private static boolean touchesEdge(final int[] array, final Actor actor) {
        return (array[0] == actor.prevBounds[2] && actor.velY != 0) || (array[2] == actor.prevBounds[0] && actor.velY != 0) || (array[1] == actor.prevBounds[3] && actor.velX != 0) || (array[3] == actor.prevBounds[1] && actor.velX != 0);
    }
    
    private boolean isAnimFinished() {
        // A missing animation counts as finished.
        return this.anim == null || this.anim.isFinished();
    }
    
    private void updateAnimation() {
        // A zero cooldown resets the saved transform to 100. For type 21, the companion animation
        // is kept in step.
        if (this.cooldown != 0) {
            if (Fixed.transformEnabled) {
                this.anim.savedTransform = this.cooldown;
            }
            if (this.type == 21) {
                if (Fixed.transformEnabled) {
                    Actor.companionSound.savedTransform = this.cooldown;
                }
            }
        }
        else {
            if (Fixed.transformEnabled) {
                this.anim.savedTransform = 100;
            }
            if (this.type == 21) {
                if (Fixed.transformEnabled) {
                    Actor.companionSound.savedTransform = 100;
                }
            }
        }
        this.anim.render();
        // Type 11 needs a non-null target; the switch fires only when the current frame has cells.
        if (this.type == 11 && this.anim.sequence.getCells(this.anim.getFrame(), null, 0, -1) != null && overlapBoxes(this.target.bounds, Actor.scratchBox)) {
            GameScreen.switchScreen(47);
        }
        if (this.type == 21) {
            final int positionX = this.anim.positionX;
            final int positionY = this.anim.positionY;
            final int[] cells = this.anim.sequence.getCells(this.anim.getFrame(), null, 0, -1);
            final int flipBits = this.anim.sequence.getFlipBits(this.anim.sequenceIndex, this.anim.frameIndex);
            if (cells != null) {
                int n = cells[0];
                final int n2 = cells[1];
                // Flip bit 0 mirrors the horizontal cell offset, so the companion stays on the
                // correct side of a flipped frame.
                if ((flipBits & 0x1) != 0x0) {
                    n = -n;
                }
                Actor.companionSound.positionX = n + positionX;
                Actor.companionSound.positionY = n2 + positionY;
                // Drawn after the main animation, so the companion appears on top.
                Actor.companionSound.render();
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
    
    private void setShadow(final int shadowOffset, final int shadowSize) {
        this.shadowOffset = shadowOffset;
        this.shadowSize = shadowSize;
    }
}
