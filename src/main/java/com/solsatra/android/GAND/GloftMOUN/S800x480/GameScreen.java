/*
 * Holds the game's global state in static fields (screen and state flow, level data, input,
 * cheats, boss and touch handling) and a few routines that act on it. The constructor sets the
 * starting screen state, gets the touch controller and picks settings from the device name.
 * `loadLevel` clears actor selection, optionally saves actor state, and resets the game state. It
 * then reads the current level's frames and script from pack "/14" and restores state before
 * resetting actor counters. `applyAction` runs one scripted action code on an actor, and
 * `setPendingState` queues a state change.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.r;

/**
 * Extends GLLib, so the unqualified `screenWidth`, `screenHeight`, `setScreenSize` and
 * `GLLib.graphics` used here come from that base class.
 */
public final class GameScreen extends GLLib implements ScreenLayout
{
	public static boolean displayReady;
	private static boolean pauseRequested;
	private static int loadStep;
	private static byte[][][] levelData;
	private static short[] tileIndices;
	public static short[] tileFlags;
	private static short[] tileAnims;
	public static byte[] saveData;
	private static boolean saveDirty;
	public static boolean gamePaused;
	public static boolean levelLoaded;
	public static boolean levelStarted;
	public static int frameCounter;
	private static int menuCursor;
	private static int menuScroll;
	static byte[] resourceBuffer;
	public static int currentLevel;
	public static int currentScreen;
	public static int nextState;
	private static boolean stateChangePending;
	private static boolean inMenu;
	public static int selectedItem;
	private static int elapsedTime;
	private static int stateTimer;
	private static int transitionTimer;
	public static int scrollX;
	private static int scrollSpeed;
	public static int cameraX;
	public static int cameraY;
	public static boolean cameraLocked;
	private static int[] scoreTable;
	private static int[] bonusTable;
	private static Element[] elements;
	private static int[][] elementBounds;
	private static Element activeElement;
	static int loadProgress;
	static int loadTotal;
	public static int popupX;
	public static int popupY;
	public static int popupWidth;
	public static int popupHeight;
	private static int cheatCursor;
	private static int cheatInputCount;
	public static boolean cheatMenuOpen;
	private static String messageText;
	private static int messageTimer;
	private static int messageY;
	private static int dialogIndex;
	private static int dialogTimer;
	public static int touchX;
	public static int touchY;
	public static int touchReleaseX;
	public static int touchReleaseY;
	static byte[] stringData;
	public static int levelIndex;
	static int[] stringOffsets;
	public static boolean tutorialShown;
	private static long lastFrameTime;
	private static boolean confirmPending;
	private static String confirmText;
	private static int confirmChoice;
	private static int confirmTimer;
	private static long pauseStartTime;
	private static long deviceKeyMask;
	public static int keyCode;
	private static int inputDelay;
	private static boolean[] keyStates;
	private static int[] achievementValues;
	private static int achievementIndex;
	static short[][] levelObjects;
	static int levelObjectCount;
	static short levelObjectType;
	private static boolean keepScreenState;
	private static int effectX;
	private static int effectY;
	private static int effectFrame;
	private static int effectTimer;
	private static int effectType;
	public static int fadeLevel;
	public static boolean fadeIn;
	public static boolean fadeOut;
	private static r[] resources;
	public static Sprite[] sprites;
	public static boolean spritesLoaded;
	public static boolean fontsLoaded;
	public static boolean soundsLoaded;
	private static int previousState = -1;
	public static boolean exitRequested = false;
	public static String currentPack = null;
	private static boolean menuInitialized = false;
	private static int hudOffsetX = 45;
	private static int[] menuItems = {0, 1, 2, 3, 4, 5, 10, 11, 12, 15, 16, 20};
	public static boolean levelComplete = false;
	private static boolean levelFailed = false;
	private static int pendingMenu = -1;
	static int lastMenu = -1;
	private static boolean softKeysVisible = false;
	private static boolean firstRun = true;
	public static boolean demoMode = false;
	public static byte gameMode = 0;
	private static byte[] languageData = null;
	private static byte[][] levelRatings = {{0, 1}, {1, 1}, {2, 1}, {3, 2}, {4, 2}, {5, 2}, {6, 2}, {7, 2}, {8, 2}, {9, 1},
			{10, 6}, {11, 7}, {12, 7}, {13, 5}, {14, 4}, {15, 6}, {16, 5}, {17, 7}, {18, 5}, {19, 6}, {20, 5}, {21, 4},
			{22, 7}, {23, 5}, {24, 5}, {25, 4}, {26, 5}, {27, 5}, {28, 5}, {29, 7}, {30, 5}, {31, 7}, {32, 4}, {33, 5},
			{34, 4}, {35, 6}, {36, 7}, {37, 7}, {38, 6}, {39, 4}, {40, 5}, {42, 5}, {43, 5}, {41, 6}, {45, 6}, {48, 6},
			{49, 6}, {44, 7}, {46, 7}, {47, 7}, {50, 7}};
	public static boolean musicEnabled = true;
	public static boolean soundEnabled = true;
	private static boolean vibrationEnabled = false;
	private static boolean levelRunning = false;
	public static int selectedLevel = -1;
	public static boolean unlockAll = false;
	private static boolean showHints = true;
	private static int maxLives = 4;
	private static int[] starCounts = new int[3];
	private static int bonusScore = 0;
	private static int highlightedItem = -1;
	private static int scrollOffset = 0;
	private static int pressedItem = -1;
	public static int musicVolume = 100;
	public static int soundVolume = 100;
	private static boolean volumeChanged = false;
	public static boolean languageSelected = false;
	private static int gridColumns = 12;
	private static int gridRows = 12;
	private static boolean debugMode;
	private static int debugValue;
	private static int[][] mapMarkers;
	private static int[][] buttonLayout;
	static boolean drawEnabled;
	private static int[] cheatCodeLengths;
	private static int[] cheatCodeMasks;
	private static String[] cheatNames;
	public static boolean cheatsEnabled;
	private static String[] levelFiles;
	private static int[] levelPackOffsets;
	private static String[] backgroundFiles;
	public static final int[] levelTileSets;
	private static int[] levelNumbers;
	private static int[] levelEnemyCounts;
	private static int levelPage;
	private static int[][] iconPositions;
	public static boolean hudVisible;
	public static byte difficulty;
	private static byte maxDifficulty;
	private static int[] comboThresholds;
	private static int[] comboRewards;
	public static final int[][] levelTextIds;
	private static boolean tutorialActive;
	private static boolean tutorialDone;
	private static int tutorialDelay;
	private static Sprite[] hudSprites;
	private static int[] menuTextIds;
	public static TouchController touchController;
	private static int touchedButton;
	private static int releasedButton;
	private static int dragStartX;
	private static int dragStartY;
	private static boolean touchLeft;
	private static boolean touchRight;
	private static boolean touchUp;
	private static boolean touchDown;
	private static boolean touchFire;
	private static boolean touchPause;
	private static boolean touchBack;
	static boolean bossActive;
	static boolean bossDefeated;
	static boolean bossIntroShown;
	static Actor bossActor;
	private static int bossIndex;
	static boolean cutsceneActive;
	static boolean cutsceneDone;
	private static int cutsceneDelay;
	public static int actorCountBias;
	public static boolean shakeActive;
	public static int shakeX;
	public static int shakeY;
	private static long keyMask;
	private static boolean retryMode;
	static boolean bossSkipped;
	private static boolean retryPending;
	private static int retryCount;
	private static int swipeThreshold;
	private static int swipeDistance;
	public static int fpsValue;
	private static String deviceName;
	private static boolean interruptPending;
	private static int interruptTimer;
	private static boolean resumePending;
	private static int resumeState;
	public static long startTime;
	private int drawMode = 0;

	static {
		int bound = ScreenLayout.maxBound;
		debugMode = false;
		debugValue = ScreenLayout.maxBound;
		mapMarkers = new int[][]{{4, 164, -288, 0, 0}, {5, 104, -308, 0, 0}, {4, -140, -314, 0, 0}, {5, -180, -228, 0, 0},
				{5, 134, -176, 0, 0}, {1, -128, -184, -40, 40}, {2, 228, -174, 0, 0}, {3, 156, -188, 0, 0},
				{6, -20, -60, 0, 0}, {7, 28, -172, 0, 0}, {8, 114, -156, 0, 0}, {0, 0, 0, -ScreenLayout.maxBound, ScreenLayout.maxBound}};
		buttonLayout = new int[][]{{22, 0, 436}, {22, 218, 436}, {22, 436, 436}, {22, 654, 436}, {20, 80, 477}, {20, 210, 477},
				{20, 380, 477}, {20, 580, 477}};
		drawEnabled = true;
		// `cheatCodeLengths`, `cheatCodeMasks` and `cheatNames` are parallel arrays of ten entries
		// each, read at the same cheat index. Adding or removing a cheat means changing all three
		// together.
		cheatCodeLengths = new int[]{7, 6, 7, 9, 7, 7, 15, 13, 9, 16};
		cheatCodeMasks = new int[]{65536, 128, 258, 512, 1032, 2080, 4112, 8192, 16388, 32768};
		cheatNames = new String[]{"FAST MOVE", "SHOW RECT", "SHOW PHY", "UNLOCK LEVELS", "INVINCABILITY", "FPS",
				"LEVEL COMPLETE", "LEVEL FAILED", "NO USED", "NO USED"};
		cheatsEnabled = false;
		// `levelFiles` through `levelEnemyCounts` are parallel arrays of eleven entries indexed by
		// `levelIndex`. The last two levels appear in swapped order in every array. For example,
		// index 9 has file "/25", pack offset 20 and level number 11, while index 10 has "/24",
		// offset 18 and number 10.
		levelFiles = new String[]{"/15", "/16", "/17", "/18", "/19", "/20", "/21", "/22", "/23", "/25", "/24"};
		// Each level takes two consecutive pack entries: `loadLevel` parses frames at the offset
		// and the script at offset + 1. Level index 3 therefore reads entries 6 and 7, so offsets
		// must stay even and must not overlap.
		levelPackOffsets = new int[]{0, 2, 4, 6, 8, 10, 12, 14, 16, 20, 18};
		backgroundFiles = new String[]{"/8", "/8", "/9", "/8", "/12", "/12", "/8", "/8", "/11", "/10", "/12"};
		levelTileSets = new int[]{7, 7, 7, 11, 15, 15, 11, 7, 15, 7, 15};
		levelNumbers = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 10};
		levelEnemyCounts = new int[]{3, 5, 6, 7, 4, 6, 7, 3, 4, 8, 6};
		levelPage = 0;
		int width = screenWidth;
		int[] rowOffsets = {110, 145, 180, 215, 250, 285};
		iconPositions = new int[][]{{141, 23}, {152, 9}, {82, 8}, {118, 28}, {6, 10}, {147, 40}, {149, 43}};
		hudVisible = true;
		difficulty = 1;
		maxDifficulty = 2;
		// `comboThresholds` and `comboRewards` pair up by index, four entries each.
		comboThresholds = new int[]{4, 6, 8, 10};
		comboRewards = new int[]{3, 5, 7, 9};
		levelTextIds = new int[][]{{97, 98}, {99, 100}, {101, 101}, {101, 101}, {103, 104}, {105, 106}, {107, 108}, {109, 110}};
		tutorialActive = false;
		tutorialDone = false;
		tutorialDelay = 20;
		hudSprites = new Sprite[3];
		menuTextIds = new int[]{2, 3, 4, 5, 6, 7, 8, 10, 9, 11, 12, 13};
		touchController = null;
		touchedButton = -1;
		releasedButton = -1;
		dragStartX = -1;
		dragStartY = -1;
		touchLeft = false;
		touchRight = false;
		touchUp = false;
		touchDown = false;
		touchFire = false;
		touchPause = false;
		touchBack = false;
		bossActive = false;
		bossDefeated = false;
		bossIntroShown = false;
		bossActor = null;
		bossIndex = -1;
		cutsceneActive = false;
		cutsceneDone = false;
		cutsceneDelay = 10;
		actorCountBias = 0;
		shakeActive = false;
		shakeX = -1;
		shakeY = -1;
		keyMask = 6291776L;
		retryMode = false;
		bossSkipped = false;
		retryPending = false;
		int[] counters = {0, 0, 0};
		retryCount = 0;
		// The swipe threshold is a fifth of the screen width, taken when the class initializes. On
		// an 800-pixel-wide screen that is 160 pixels.
		swipeThreshold = screenWidth / 5;
		swipeDistance = 0;
		fpsValue = 0;
		deviceName = "";
		interruptPending = false;
		interruptTimer = 0;
		resumePending = false;
		resumeState = -1;
		startTime = 0L;
	}

	/**
	 * Starts on screen 1 in menu mode with no level (-1) and no queued state. The touch controller
	 * is obtained once and bound to this screen.
	 */
	GameScreen(Object arg0, Object arg1) {
		super(arg0, arg1);
		setScreenSize(screenWidth, screenHeight);

		currentScreen = 1;
		currentLevel = -1;
		nextState = -1;
		stateChangePending = false;
		inMenu = true;
		
		selectedItem = 0;
		elapsedTime = 0;
		touchController = TouchController.getInstance(this);

		// The device name property decides two settings. Certain models turn off
		// `Fixed.deviceFeature`, and one model gets a different `deviceKeyMask` from the default.
		deviceName = System.getProperty("microedition.device");
		if (deviceName.indexOf("LG-P700") >= 0 || deviceName.indexOf("LT22i") >= 0)
			Fixed.deviceFeature = false;
		if (deviceName.indexOf("HTC DESIRE HD") >= 0)
			deviceKeyMask = 687255036325699L;
		else
			deviceKeyMask = 4612373273463713607L;

		// Moves the HUD right by half of the display width beyond 480 to keep it centred. With a
		// display width of 800, (800 - 480) / 2 = 160, so `hudOffsetX` goes from 45 to 205.
		hudOffsetX += (Fixed.displayWidth - 480) / 2;
	}

	// Draws a frame of sprite 49 clipped to the given rectangle.
	private static void drawSprite(int x, int y, int w, int h, Graphics g,
			int idx_frame) {
		GLLib.setClip(GLLib.graphics, x, y, w, h, true);
		sprites[49].drawFrame(g, idx_frame, x, y, 0, 0, 0);
		// The clip is reset to the full screen after drawing; otherwise every later draw call
		// would stay limited to this rectangle.
		GLLib.setClip(GLLib.graphics, 0, 0, screenWidth, screenHeight, true);
	}

	// Applies a scripted action with its parameter to an actor.
	private static void applyAction(Actor me, short action, short param) {
		// Action codes 0 to 7 are handled and any other code does nothing. Codes 0 and 3 also
		// ignore a negative parameter.
		switch (action) {
		case 0: // set state
			if (param >= 0) me.setState(param);
			break;
		case 1:
			switch (param) {
			case 0:
				// Toggles bit 0x8000: clears it if set, otherwise sets it through `setFlag`.
				if ((me.flags & 0x8000) != 0)
					me.flags &= ~0x8000;
				else
					me.setFlag(0x8000);
				break;
			case 1:
				// Exactly one of the two clear calls runs, chosen by whether bit 0x0800 is set.
				if ((me.flags & 0x0800) != 0)
					me.clearDeadFlag();
				else
					me.clearHiddenFlag();
				break;
			case 2:
				if ((me.flags & 0x0010) != 0)
					me.flags &= ~0x0010;
				else
					me.setFlag(0x0010);
				break;
			case 3:
				// Clears first, then sets bit 0x0100, so the actor ends with that bit set whatever
				// its earlier flags were.
				me.clearDeadFlag();
				me.setFlag(0x0100);
				break;
			}
			break;
		case 2: // refresh anim
			me.refreshAnimation();
			break;
		case 3:
			if (param >= 0) me.limits[0] = param;
			break;
		case 4: // decrease active actor count
			// Subtracts the parameter plus the global bias. With the bias at its initial 0 and a
			// parameter of 2, the active count drops by 2.
			Actor.activeCount -= (actorCountBias + param);
			break;
		case 5: // toggle flag 2048
			if (me.hasWFlag(2048)) me.clearWFlag(2048);
			else me.addWFlag(2048);
			break;
		case 6: // move target to the current frame offset
			if (me.target != null) {
				// Reads the offset attached to the actor's current animation frame and places the
				// target relative to the actor there.
				int[] offsets = me.anim.sequence.getFrameOffset(me.anim.getFrame(), null, 0, -1);
				// Bit 0x0001 decides the horizontal direction: the frame's x offset is added when
				// set and subtracted when clear, while the y offset is always added. Offsets are
				// shifted left by `Fixed.shift` to match position units; with a shift of 8, a
				// 3-pixel offset becomes 768.
				if ((me.flags & 0x0001) != 0) {
					me.target.setPosition(me.posX + (offsets[0] << Fixed.shift), me.posY + (offsets[1] << Fixed.shift));
				} else {
					me.target.setPosition(me.posX - (offsets[0] << Fixed.shift), me.posY + (offsets[1] << Fixed.shift));
				}
			}
			break;
		case 7: // add flag
			// The parameter is a bit index, not a mask: a parameter of 4 adds flag 16. The check
			// means a flag already present is left alone.
			if (!me.hasWFlag(1 << param)) me.addWFlag(1 << param);
			break;
		default:
			break;
		}
	}

	/**
	 * `keepScreen` skips saving actor state and the start routine, and `entry` allows the start
	 * routine only when `keepScreen` is false.
	 */
	private static void loadLevel(boolean keepScreen, boolean entry) {
		// Stops the level and drops any actor selection or target before the reload, so nothing
		// points at actors from the previous level.
		levelRunning = false;
		Actor.selectedActor = null;
		Actor.targetActor = null;
		Actor.hasTarget = false;

		keepScreenState = keepScreen;
		// In retry mode, a zero first boss id marks the boss as skipped before the state is
		// cleared.
		if (retryMode && Actor.bossIds[0] == 0) {
			bossSkipped = true;
		}

		// The actor state is saved here, before `clearGameState` and the level parse run.
		if (!keepScreenState)
			Actor.saveState();

		clearGameState();
		initEventQueue();

		// `currentPack` names the open pack only while it is open; it is set on open and reset to
		// null right after closing. Both frame and script data must be read between the open and
		// close calls.
		GLLib.openPack(currentPack = "/14");
		parseFrames(levelPackOffsets[levelIndex]);
		parseScript(GLLib
				.getPackData(levelPackOffsets[levelIndex] + 1));
		GLLib.closePack();
		currentPack = null;
		flushEvents();
		restoreAfterLoad();
		if (!keepScreen && entry)
			loadStartMaint();
		
		// These resets run after parsing and restore, so the active count always starts at 5
		// whatever the level data set earlier.
		Actor.activeCount = 5;
		Actor.resetStatics();
		resetCursor();
		
	}

	private static void setPendingState(int i1) {
		// Only records the target state and raises the pending flag; the switch itself happens
		// wherever `stateChangePending` is checked. A second call before then replaces the first
		// target.
		nextState = i1;
		stateChangePending = true;
	}

} // end class
