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
import javax.microedition.lcdui.Image;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.io.UnsupportedEncodingException;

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
   /**
    * Saved game bytes. State 14 reads a byte at offsets 29 and 8 and ints at offsets 33, 23 and
    * 21.
    */
    /**
     * Save record bytes. The offsets used here are 7 (level), 8 (mode, where -1 means empty), 10,
     * 23 and 29.
     */
    /**
     * Progress block read and written at fixed byte offsets. It is 1653 bytes when created fresh.
     */
    /**
     * updateSlots reads only index 8, and a value of -1 there triggers the linked-slot update on
     * screen 4.
     */
	public static byte[] saveData;
	private static boolean saveDirty;
	public static boolean gamePaused;
    /**
     * True only while fastForwardScripts runs; opcodes 104 and 111 check it so that no cursor
     * message opens while scripts are being skipped.
     */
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
   /**
    * Compared with 0 in state 2 and with 5000 in state 14's forced-exit path. An exact 5000
    * matches neither 5000 branch.
    */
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
    /**
     * GameClock tick at which the last toggle message was produced.
     */
	private static int messageTimer;
	private static int messageY;
	private static int dialogIndex;
  /**
   * Dialog countdown in frames, refilled to 25 by startDialogTimer.
   */
	private static int dialogTimer;
	public static int touchX;
	public static int touchY;
	public static int touchReleaseX;
	public static int touchReleaseY;
	static byte[] stringData;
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
	private static Image[] resources;
   /**
    * 78 sprite slots indexed by fixed ids. Slot 0 is painted during state 1, slot 49 holds the HUD
    * button frames, and slots 69 to 77 are filled from pack "/2".
    */
    /**
     * Cache indexed by screen number, filled by ensureScreenLoaded and emptied by unloadScreen.
     */
    /**
     * Indexed by fixed slot: 49 holds every button frame drawn here, 2 receives the level-specific
     * sprite, and 69 to 77 hold the level map set built by loadLevelSprites.
     */
	public static TileMap[] sprites;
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
	public static boolean firstRun;
	public static boolean demoMode = false;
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
	private static boolean volumeChanged = false;
	public static boolean languageSelected = false;
	private static int gridColumns = 12;
	private static int gridRows = 12;
   /**
    * Suppresses the HUD buttons in state 14 for one draw, since every state-14 draw clears it at
    * the end.
    */
	private static boolean debugMode;
	private static int debugValue;
	static boolean drawEnabled;
	private static int[] cheatCode;
	private static boolean hasCheats; // the JAD's HAS-CHEATS is "1": update() takes the cheat key sequence
	private static int[] cheatMasks;
	private static String[] cheatNames;
	public static boolean cheatsEnabled;
	private static String[] levelFiles;
	private static int[] levelDataIndex;
	private static String[] backgroundFiles;
    /**
     * Per-mode bit masks: in runLoadStep, bit n enables tileset n and map entry n for the current
     * gameMode2.
     */
	public static final int[] levelFlags;
	private static int[] levelIds;
	private static int levelPage;
	public static boolean hudVisible;
	private static byte maxDifficulty;
	public static final int[][] levelTextIds;
	private static boolean tutorialActive;
	private static boolean tutorialDone;
	private static int tutorialDelay;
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
		buttonRows = new int[][]{{4, 164, -288, 0, 0}, {5, 104, -308, 0, 0}, {4, -140, -314, 0, 0}, {5, -180, -228, 0, 0},
				{5, 134, -176, 0, 0}, {1, -128, -184, -40, 40}, {2, 228, -174, 0, 0}, {3, 156, -188, 0, 0},
				{6, -20, -60, 0, 0}, {7, 28, -172, 0, 0}, {8, 114, -156, 0, 0}, {0, 0, 0, -ScreenLayout.maxBound, ScreenLayout.maxBound}};
		layoutB = new int[][]{{22, 0, 436}, {22, 218, 436}, {22, 436, 436}, {22, 654, 436}, {20, 80, 477}, {20, 210, 477},
				{20, 380, 477}, {20, 580, 477}};
		drawEnabled = true;
		// `cheatCode` is the key sequence update() matches. `cheatMasks` and `cheatNames`
		// are parallel arrays of ten entries each; adding or removing a cheat means changing both
		// together.
		cheatCode = new int[]{7, 6, 7, 9, 7, 7, 15, 13, 9, 16};
		cheatMasks = new int[]{65536, 128, 258, 512, 1032, 2080, 4112, 8192, 16388, 32768};
		cheatNames = new String[]{"FAST MOVE", "SHOW RECT", "SHOW PHY", "UNLOCK LEVELS", "INVINCABILITY", "FPS",
				"LEVEL COMPLETE", "LEVEL FAILED", "NO USED", "NO USED"};
		cheatsEnabled = false;
		// `levelFiles` through `infoIds` are parallel arrays of eleven entries indexed by
		// `gameMode2`. The last two levels appear in swapped order in every array. For example,
		// index 9 has file "/25", pack offset 20 and level number 11, while index 10 has "/24",
		// offset 18 and number 10.
		levelFiles = new String[]{"/15", "/16", "/17", "/18", "/19", "/20", "/21", "/22", "/23", "/25", "/24"};
		// Each level takes two consecutive pack entries: `loadLevel` parses frames at the offset
		// and the script at offset + 1. Level index 3 therefore reads entries 6 and 7, so offsets
		// must stay even and must not overlap.
		levelDataIndex = new int[]{0, 2, 4, 6, 8, 10, 12, 14, 16, 20, 18};
		backgroundFiles = new String[]{"/8", "/8", "/9", "/8", "/12", "/12", "/8", "/8", "/11", "/10", "/12"};
		levelFlags = new int[]{7, 7, 7, 11, 15, 15, 11, 7, 15, 7, 15};
		levelIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 10};
		infoIds = new int[]{3, 5, 6, 7, 4, 6, 7, 3, 4, 8, 6};
		levelPage = 0;
		int width = screenWidth;
		int[] rowOffsets = {110, 145, 180, 215, 250, 285};
		slotEntries = new int[][]{{141, 23}, {152, 9}, {82, 8}, {118, 28}, {6, 10}, {147, 40}, {149, 43}};
		hudVisible = true;
		difficulty = 1;
		maxDifficulty = 2;
		// `slotTextIds` and `slotButtonIds` pair up by index, four entries each.
		slotTextIds = new int[]{4, 6, 8, 10};
		slotButtonIds = new int[]{3, 5, 7, 9};
		collapsed = true; // options open on their first page, as after every leave (Hud case 8)
		levelTextIds = new int[][]{{97, 98}, {99, 100}, {101, 101}, {101, 101}, {103, 104}, {105, 106}, {107, 108}, {109, 110}};
		tutorialActive = false;
		tutorialDone = false;
		tutorialDelay = 20;
		dialogs = new TileMap[3];
		skillIds = new int[]{2, 3, 4, 5, 6, 7, 8, 10, 9, 11, 12, 13};
		currentScreen2 = null;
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
		// tileSize2, the bubble edge zone, is a fifth of the screen width, taken at class init. On
		// an 800-pixel-wide screen that is 160 pixels.
		tileSize2 = screenWidth / 5;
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
		currentScreen2 = TouchController.getInstance(this);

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
		sprites[49].drawRepeat(g, idx_frame, x, y, 0, 0, 0);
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
				int[] offsets = me.anim.sequence.getOpaquePoints(me.anim.getFrame(), null, 0, -1);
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

		loadingFromSave = keepScreenState = keepScreen;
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
		parseFrames(levelDataIndex[gameMode2]);
		parseScript(GLLib
				.readPackData(levelDataIndex[gameMode2] + 1));
		GLLib.closePack();
		currentPack = null;
		flushEvents();
		restoreAfterLoad();
		if (!keepScreen && entry)
			loadStartMaint();
		
		// These resets run after parsing and restore, so the active count always starts at 5
		// whatever the level data set earlier.
		Actor.activeCount = 5;
		Actor.resetTraps();
		resetCursor();
		
	}

	private static void setPendingState(int i1) {
		// Only records the target state and raises the pending flag; the switch itself happens
		// wherever `stateChangePending` is checked. A second call before then replaces the first
		// target.
		nextState = i1;
		stateChangePending = true;
	}

/*
 * Runs the per-state logic of a screen state machine, one lifecycle event at a time. handleEvent
 * branches on the shared static currentScreen and does whatever that state needs for the given
 * event: loading packs and sprites, choosing the language and support URL, checking the stored
 * device id, or drawing touch HUD buttons. Screen changes go through setPendingState, so each state's
 * init and leave work runs on its own events and not inline. Most values live in static fields
 * that several states read and write. After each state's handler, the same event is always passed
 * on to Hud.runScreenEvent.
 */
/**
 * Holds the shared game-screen state as static fields that the states in handleEvent hand to one
 * another. initStep is the only per-instance field.
 */
   /**
    * One of three flags that must all be true before state 4 switches to the screen stored in
    * lifeCount.
    */
    /**
     * Set by runLoadStep when the step counter reaches bonusValue; nothing here clears it again.
     */
   public static boolean cueReady;
   private static boolean cueActive;
    /**
     * When set, the next chunk to finish calls Actor.restoreControl and clears it.
     */
   public static boolean keepDrawing;
  /**
   * Set true at the start of each bubble pass in renderFrame and cleared at its end only when no
   * bubble is active and keepDrawing is false.
   */
   public static boolean canContinue;
    /**
     * Load phase read by runLoadStep: 0 loads menu resources, 1 loads a level, 2 unloads and
     * rebuilds sprites 72–77.
     */
   public static int coinCount;
   /**
    * Holds a screen id to switch to, not a count. State 2 stores 9 here, state 4 switches to it
    * and then sets it to -1.
    */
   private static int lifeCount;
   /**
    * Update counter reset by states 2 and 4. In state 2 it bounds the loading steps before the
    * screen change.
    */
    /**
     * Step index within the current load phase, advanced once per runLoadStep call until it
     * reaches bonusValue.
     */
   public static int frameCounter2;
   public static int bonusValue;
   public static boolean cheatUnlocked;
   public static int gameMode;
   public static int gameMode2;
   private static String connectUrl;
   /**
    * Filled in state 1 only when Config.spriteCacheEnabled is set. Entries the loops leave alone
    * keep Java's default false.
    */
   private static boolean[] levelLocked;
   static boolean loadingFromSave;
   /**
    * Passed to GLLib.getLanguageCode during startup, and set from the phone language or the stored
    * record byte.
    */
   public static int levelId;
   public static boolean exitFlag;
   private static Image[] imageCache;
   public static boolean isFirstRun;
   public static boolean adAvailable;
   public static boolean canOpenBrowser;
   public static boolean keyHeld = false;
   public static String currentPath = null;
   private static boolean autoPlay = false;
   private static boolean secondSlotChosen = false;
   /**
    * Set at startup when no "Maint" record exists and firstRun is false. State 14 init uses it to
    * resend Actor.kills and then clears it.
    */
   public static boolean debugOverlay = false;
   public static byte langCode = 0;
   private static byte[] cheatCode2 = null;
   public static boolean musicOn = true;
   public static boolean musicOn2 = true;
   private static boolean godMode = false;
   private static boolean levelLoaded2 = false;
   public static int sfxVolume = 100;
    /**
     * markTracked does nothing while this is false.
     */
   private static boolean menuChanged = false;
   public static boolean hideHud = false;
   /**
    * Reload value for charHeight. Together they form the repeat period of effect 21 in state 14.
    */
   private static int charWidth = 12;
   private static int charHeight = 12;
   public static boolean loginRequired;
   /**
    * Two-step latch for state 19: inputAction 5 arms it and a later inputAction 12 fires command
    * 20.
    */
   private static boolean menuPending;
   private static int introTicks;
   /**
    * Touch controller queried with isPressed(button) to pick the pressed or released frame of each
    * HUD button.
    */
   public static TouchController currentScreen2;
    /**
     * When set, drawHelpButtons and drawCenterButton draw nothing, and drawActionButtons may show
     * its help pair instead.
     */
   static boolean helpOpen;
    /**
     * Set elsewhere and cleared by clearSelectedItem; most draw helpers pick a different button
     * layout depending on whether it is null.
     */
   static Actor activeBoard;
   // Hud raises it while an overlay is pushed and lowers it when the overlay stack empties.
   public static boolean shieldActive;
   // Set by TouchController when a touch lands in one of its regions.
   public static boolean regionTouched;
   // Actor's: the action prompt, the overlap counter of state 1006, the active count before
   // switchScreen(27), hard mode on a swap, the timer reset with beginPause.
   public static boolean actionPromptShown;
   public static int hitCounter;
   public static int savedActiveCount;
   public static boolean hardModeActive;
   public static int phaseTimer;
   // renderActors draws nothing while this is 11; no code sets it.
   public static int cursorSet;
   /**
    * Countdown that picks between the animated and pressed frames of the action button in
    * gameMode2 7 and 8.
    */
    /**
     * drawCounterButton sets this to 4 on key 5 and lowers it once per drawn frame; the pressed
     * frames show only while it is 4 or more.
     */
   private static int blinkTimer;
   static boolean endingShown;
  /**
   * Speech-bubble stage: 0 none, 1 opening, 2 showing text, 3 closing.
   */
   private static int cursorActive;
    /**
     * Searched for two model names to choose the flag passed to SoundManager.loadSound.
     */
   private static boolean forcedExit;
   /**
    * Update countdown in state 14. A value N greater than 1 runs handlePendingActions on the
    * (N-1)th update after it was set.
    */
   private static int countdown;

   /**
    * Startup phase for state 1. 0 means the first update still has to allocate and load the
    * splash, and 1 means the full load runs. Nothing shown resets it.
    */
   private int initStep = 0;

   /**
    * Runs the handler of the current screen state for one lifecycle event:
    * 0 init, 1 update, 2 draw, 3 leave, 4 back from an interruption.
    */
   private void handleEvent(int event) throws javax.microedition.app.WrapperException {
      // Each case checks the event code itself, so one state can react to several events in one
      // call. A break inside a case only leaves this switch, so the keyHeld latch and
      // Hud.runScreenEvent below still run.
      switch(currentScreen) {

            // State 1 loads everything in two updates. The first gets sprite 0 on screen so that
            // the draw event has something to paint. The second does the heavy loading and leaves
            // for state 2.
            case 1:
               if(event == 0) { // INIT
                  Actor.clearSlots(Actor.actors, Actor.actorFlags);
               }
               if(event == 1) { // UPDATE
                  // Splits the work so that at least one draw happens between allocating the
                  // splash and the long blocking load in the else branch.
                  if(initStep == 0) {
                     imageCache = new Image[2];
                     sprites = new TileMap[78];
                     // Flags which of the 78 sprite indices count as cached. Both loops need
                     // deviceName to be non-null.
                     if(Config.spriteCacheEnabled) {
                        TileMap.allocCaches(1);
                        TileMap.initCache(0, 500);
                        levelLocked = new boolean[78];
                        if(deviceName.indexOf("HTC DESIRE HD") >= 0) {
                           for(int index = 0; index < 78; ++index) {
                              // With this model string, all 78 entries are written and 24 of them
                              // are true: 11 low indices, 62 and 64 to 66, and 69 to 77.
                              boolean cached = index == 4 || index == 5 || index == 7 || index == 12 || index == 13 || index == 14 || index == 15 || index == 21 || index == 23 || index == 25 || index == 33 || index == 69 || index == 70 || index == 71 || index == 72 || index == 73 || index == 74 || index == 75 || index == 76 || index == 77 || index == 65 || index == 64 || index == 66 || index == 62;
                              if(!cached) {
                                 levelLocked[index] = false;
                              } else {
                                 levelLocked[index] = true;
                              }
                           }
                        } else {
                           // Other devices write only indices 0 to 61. Eleven of them are true,
                           // and 62 to 77 keep the default false.
                           for(int index = 0; index < 62; ++index) {
                              boolean cached = index == 4 || index == 5 || index == 7 || index == 12 || index == 13 || index == 14 || index == 15 || index == 21 || index == 23 || index == 25 || index == 33;
                              if(!cached) {
                                 levelLocked[index] = false;
                              } else {
                                 levelLocked[index] = true;
                              }
                           }
                        }
                     }

                     // Loads the splash sprite only if an earlier run did not leave it loaded. The
                     // draw branch of this state paints it.
                     if(sprites[0] == null) {
                        ensureScreenLoaded(0);
                     }

                     ++initStep;
                  } else {
                     GLLib.supportUrl = GLLib.midlet.getAppProperty("URL-SUPPORT");
                     this.loadMainData();
                     // Pack "/1" must be open while both tables are read, and it is closed at once
                     // so that the next openPack starts clean.
                     GLLib.openPack("/1");
                     GLLib.packTable1 = (int[])GLLib.getPackData(1);
                     GLLib.packTable0 = (int[])GLLib.getPackData(0);
                     GLLib.closePack();
                     // Resets drawing offsets and sets the clip rectangle to the full GLLib.screen
                     // size. The back buffer below is sized from these values.
                     GLLib.drawOffset = 0;
                     GLLib.drawState = 0;
                     GLLib.clipX = 0;
                     GLLib.clipY = 0;
                     GLLib.clipWidth = GLLib.screen.getWidth();
                     GLLib.clipHeight = GLLib.screen.getHeight();
                     // 18 slots, of which only 0, 1, 13 and 16 are ever given arrays here, with
                     // lengths 5, 6, 5 and 3, each behind its own Config flag. Every other slot
                     // stays null.
                     GLLib.bufferSlots = new int[18][];
                     if(Config.useSlot0) {
                        GLLib.bufferSlots[0] = new int[5];
                        GLLib.initBufferSlot(0);
                     }

                     if(Config.useSlot1) {
                        GLLib.bufferSlots[1] = new int[6];
                        GLLib.initBufferSlot(1);
                     }

                     if(Config.useSlot13) {
                        GLLib.bufferSlots[13] = new int[5];
                        GLLib.initBufferSlot(13);
                     }

                     if(Config.useSlot16) {
                        GLLib.bufferSlots[16] = new int[3];
                        GLLib.initBufferSlot(16);
                     }

                     // Built only when GLLib.useBackBuffer is set, with the clip size just
                     // computed, so it must come after the clip assignments.
                     if(GLLib.useBackBuffer) {
                        GLLib.backBuffer = Image.createImage(GLLib.clipWidth, GLLib.clipHeight);
                        GLLib.backBufferGraphics = GLLib.backBuffer.getGraphics();
                     }

                     GLLib.bufferIndex = 0;
                     GLLib.initialized = true;
                     GLLib.textEncoding = "UTF-8";
                     exitFlag = false;
                     this.loadProgress();
                     // The "Maint" record stores four bytes: music volume, sfx volume, the
                     // menuChanged flag as 1 or 0, and langCode.
                     byte[] maintRecord = GLLib.loadRecord("Maint");
                     if(maintRecord != null) {
                        musicVolume = GLLib.getByte(maintRecord, 0);
                        sfxVolume = GLLib.getByte(maintRecord, 1);
                        menuChanged = GLLib.getByte(maintRecord, 2) == 1;
                        langCode = GLLib.getByte(maintRecord, 3);
                     } else {
                        musicVolume = musicOn2?100:0;
                        sfxVolume = musicOn?100:0;
                        this.setPaused(false);
                        if(!firstRun) {
                           debugOverlay = true;
                        }
                     }

                     // saveMaintData is called on both paths, whether the values were loaded or
                     // defaulted.
                     this.saveMaintData();
                     int phoneLanguage = GLLib.getPhoneLanguage();
                     byte[] languageRecord = GLLib.loadRecord("Robin");
                     // Upper-cased so that the comparisons with "EN" and "PT_BR" below do not
                     // depend on case. The substring at the next check needs a locale of at least
                     // two characters.
                     String locale = GLLib.midlet.getAppProperty("microedition.locale").toUpperCase();
                     int selectedId;
                     // The labelled block lets the debug-overlay path jump straight to the final
                     // assignment, skipping the menuChanged check. On a first run, selectedId
                     // comes from the phone language. Otherwise it comes from byte 3 of the record
                     // loaded just above.
                     selection: {
                        if(firstRun) {
                           menuChanged = true;
                           // Each recognised phone language picks the same number as its id, saves
                           // it and sets the paused flag. Language 0 also needs an English locale,
                           // and language 6 maps to id 5 only when the locale is exactly PT_BR.
                           if(phoneLanguage == 0 && locale.substring(0, 2).equals("EN")) {
                              selectedId = 0;
                              levelId = 0;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 15) {
                              selectedId = 15;
                              levelId = 15;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 16) {
                              selectedId = 16;
                              levelId = 16;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 1) {
                              selectedId = 1;
                              levelId = 1;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 4) {
                              selectedId = 4;
                              levelId = 4;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 3) {
                              selectedId = 3;
                              levelId = 3;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 6 && locale.equals("PT_BR")) {
                              selectedId = 5;
                              levelId = 5;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 2) {
                              selectedId = 2;
                              levelId = 2;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 10) {
                              selectedId = 10;
                              levelId = 10;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 12) {
                              selectedId = 12;
                              levelId = 12;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 11) {
                              selectedId = 11;
                              levelId = 11;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 20) {
                              selectedId = 20;
                              levelId = 20;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(firstRun) {
                              loginRequired = true;
                              menuChanged = false;
                              selectedId = 0;
                              levelId = 0;
                              this.setPaused(false);
                              this.saveGameData();
                           } else {
                              levelId = GLLib.getByte(languageRecord, 3);
                              this.setPaused(true);
                              this.saveGameData();
                              selectedId = levelId;
                           }
                        } else {
                           // Later runs reuse the stored selection from byte 3 of the record
                           // loaded above.
                           selectedId = GLLib.getByte(languageRecord, 3);
                           levelId = selectedId;
                           // With the overlay armed, phone language 20 or a locale name containing
                           // "es" or "AR" counts as a match. That forces the login path and skips
                           // the menuChanged test. Any other language sets menuChanged instead.
                           if(debugOverlay) {
                              int currentLanguage = GLLib.getPhoneLanguage();
                              String localeName = this.getLocale();
                              (new StringBuffer("balunganeee ")).append(currentLanguage).toString();
                              int matched = 0;
                              switch(currentLanguage) {
                                 case 20:
                                    matched = 1;
                                    break;
                                 default:
                                    if(localeName.indexOf("es") >= 0 || localeName.indexOf("AR") >= 0) {
                                       matched = 1;
                                    } else {
                                       menuChanged = true;
                                    }
                              }

                              if(matched != 0) {
                                 loginRequired = true;
                                 this.setPaused(false);
                                 break selection;
                              }
                           }

                           // Without a menu change, the user is sent through the login path, since
                           // state 2 checks loginRequired to pick between screens 9 and 5.
                           if(!menuChanged) {
                              loginRequired = true;
                              this.setPaused(false);
                           }
                        }
                     }

                     // Keeps levelId equal to the chosen id on every path, including the early
                     // break out of the selection block.
                     levelId = selectedId;
                     String cheats = GLLib.midlet.getAppProperty("HAS-CHEATS");
                     if(cheats != null) {
                        hasCheats = cheats.equals("1");
                     }

                     // Sets up AdManager with the configured screen size before querying
                     // availability and starting a load.
                     AdManager.init(GloftMOUN.instance, GloftMOUN.engine, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                     adAvailable = AdManager.isAvailable();
                     AdManager.load();

                     // Builds the support URL with query parameters appended in a fixed order. Any
                     // exception leaves connectUrl unchanged and turns off canOpenBrowser.
                     try {
                        String baseUrl = GLLib.supportUrl;
                        String languageCode = GLLib.getLanguageCode(levelId);
                        // Id 20 uses the language code of id 4 in the URL. The code is
                        // lower-cased, for example "&lg=xx".
                        String urlLanguage = (levelId == 20 ? GLLib.getLanguageCode(4) : languageCode).toLowerCase();
                        String url = (new StringBuffer()).append(baseUrl).append("&lg=").append(urlLanguage).toString();
                        if(url != null && !url.equals("0")) {
                           String imei = System.getProperty("IMEI");
                           // Encodes the raw IMEI bytes with GLLib.encodeBytes only when the
                           // property exists.
                           String encodedImei = imei != null ? GLLib.encodeBytes(imei.getBytes()) : imei;
                           String withImei = (new StringBuffer()).append(url).append("&opref=").append(encodedImei).toString();
                           String query = (new StringBuffer()).append(withImei).append("&extra_4=").toString();
                           String mac = System.getProperty("MAC");
                           // Falls back to GLLib.midlet.J("MAC") when the system property is
                           // absent.
                           if(mac == null) {
                              mac = GLLib.midlet.getAppProperty("MAC");
                           }

                           // A null MAC or the all-zero address adds no extra_8 field. It is also
                           // skipped if encryption returns null.
                           if(mac != null && mac.compareTo("00:00:00:00:00:00") != 0) {
                              byte[] encryptedMac = com.solsatra.android.wrapper.AppContext.encrypt(mac, "PLACEHOLDER_KEY0");
                              if(encryptedMac != null) {
                                 String withMacKey = (new StringBuffer()).append(query).append("&extra_8=").toString();
                                 String encodedMac = GLLib.encodeBytes(encryptedMac);
                                 query = (new StringBuffer()).append(withMacKey).append(encodedMac).toString();
                              }
                           }

                           // extra_13 is appended only when a version string is found.
                           String version = GLLib.midlet.getAppProperty("MIDlet-Version");
                           if(version != null) {
                              String withVersionKey = (new StringBuffer()).append(query).append("&extra_13=").toString();
                              query = (new StringBuffer()).append(withVersionKey).append(version).toString();
                           }

                           // An empty or null device id is appended as it is, without encoding.
                           String deviceId = com.solsatra.android.wrapper.AppContext.getDeviceId();
                           String encodedDeviceId = deviceId != null && !deviceId.equals("") ? GLLib.encodeBytes(deviceId.getBytes()) : deviceId;
                           String withDeviceKey = (new StringBuffer()).append(query).append("&extra_15=").toString();
                           url = (new StringBuffer()).append(withDeviceKey).append(encodedDeviceId).toString();
                        }

                        // The finished URL is kept in connectUrl. canOpenBrowser follows whether
                        // it differs from "0".
                        connectUrl = url;
                        canOpenBrowser = !url.equals("0");
                     } catch (Exception e) {
                        canOpenBrowser = false;
                     }

                     // currentPath records the pack path while a pack is open, and is set back to
                     // null after each closePack.
                     StringBuffer pathBuffer = new StringBuffer("/");
                     String languagePath = currentPath = pathBuffer.append(GLLib.getLanguageCode(levelId)).toString();
                     if(levelId != 0 && levelId != 4 && levelId != 3 && levelId != 5 && levelId != 2 && levelId != 1 && levelId != 15 && levelId != 16 && levelId != 12 && levelId != 11 && levelId != 10) {
                        int otherId = levelId;
                     }

                     // The text pack for the chosen language is loaded into slot 0 before the pack
                     // is closed.
                     GLLib.loadTextPack(languagePath, 0);
                     GLLib.closePack();
                     currentPath = null;
                     // Sprites 69 to 77 must all be loaded while pack "/2" is open, because their
                     // data tables come from the same pack.
                     currentPath = "/2";
                     GLLib.openPack("/2");
                     ensureScreenLoaded(69);
                     ensureScreenLoaded(70);
                     ensureScreenLoaded(71);
                     ensureScreenLoaded(72);
                     ensureScreenLoaded(73);
                     ensureScreenLoaded(74);
                     ensureScreenLoaded(75);
                     ensureScreenLoaded(76);
                     ensureScreenLoaded(77);
                     // The first three dialog entries point at sprites 69 to 71. The setData and
                     // copy calls below therefore also shape the dialogs.
                     dialogs[0] = sprites[69];
                     dialogs[1] = sprites[70];
                     dialogs[2] = sprites[71];
                     // Tables 0, 11 and 10 of pack "/2" feed the three sprite groups. They are
                     // read before the pack is closed.
                     short[] data0 = (short[])GLLib.getPackData(0);
                     short[] data11 = (short[])GLLib.getPackData(11);
                     short[] data10 = (short[])GLLib.getPackData(10);
                     // In each group of three, the first sprite gets the table and the next two
                     // copy it and call recompute. So 69 feeds 70 and 71, 72 feeds 73 and 74, and
                     // 75 feeds 76 and 77.
                     sprites[69].setData(data0);
                     sprites[70].copyFrom(sprites[69]);
                     sprites[70].recompute();
                     sprites[71].copyFrom(sprites[69]);
                     sprites[71].recompute();
                     sprites[72].setData(data11);
                     sprites[73].copyFrom(sprites[72]);
                     sprites[73].recompute();
                     sprites[74].copyFrom(sprites[72]);
                     sprites[74].recompute();
                     sprites[75].setData(data10);
                     sprites[76].copyFrom(sprites[75]);
                     sprites[76].recompute();
                     sprites[77].copyFrom(sprites[75]);
                     sprites[77].recompute();
                     GLLib.closePack();
                     currentPath = null;
                     currentPath = "/4";
                     // Sprites 2 and 1 come from pack "/4", the same pack state 2 uses for sprite
                     // 60.
                     GLLib.openPack("/4");
                     ensureScreenLoaded(2);
                     ensureScreenLoaded(1);
                     GLLib.closePack();
                     currentPath = null;
                     // The level file is loaded with the language id chosen above, and then
                     // control moves on to state 2.
                     this.loadLevelFile(levelId);
                     this.setPendingState(2);
                  }
               }

               if(event == 2 && sprites[0] != null) {
                  // Centres the 800 by 480 splash on the configured screen. For example, an
                  // 854-pixel width gives an x offset of (854 - 800) / 2 = 27.
                  sprites[0].drawRepeat(GLLib.graphics, 0, (ScreenLayout.screenWidth - 800) / 2, (ScreenLayout.screenHeight - 480) / 2, 0, 0, 0);
               }
               break;

            // State 2 checks the device id, runs a few loading steps, and then moves to screen 9
            // or 5.
            case 2:
               if(event == 0) { // INIT
                  GLLib.midlet.setOrientation("SCREEN_ORIENTATION");
                  // Loads sprite 60 from pack "/4" only when it is missing, so a return to this
                  // state does not reload it.
                  if(sprites[60] == null) {
                     currentPath = "/4";
                     GLLib.openPack("/4");
                     ensureScreenLoaded(60);
                     GLLib.closePack();
                     currentPath = null;
                  }

                  isFirstRun = true;
                  this.loadProgress();
                  frameCounter2 = 0;
                  this.loadPhoneId();
                  boolean deviceMatches = false;
                  // A null cheatCode2 after loadPhoneId stores the encoded getImei value, and the
                  // device counts as matching.
                  if(cheatCode2 == null) {
                     this.writeRecord(this.encodeUtf8(this.getImei()));
                     deviceMatches = true;
                  } else if(cheatCode2 != null) {
                     String imei = System.getProperty("IMEI");
                     // A stored value equal to the current getImei, or an IMEI system property
                     // that is null, rewrites the record and counts as a match.
                     if(this.decodeUtf8(cheatCode2).equals(this.getImei())) {
                        this.writeRecord(this.encodeUtf8(this.getImei()));
                        deviceMatches = true;
                     } else if(imei == null) {
                        this.writeRecord(this.encodeUtf8(this.getImei()));
                        deviceMatches = true;
                     }
                  }

                  // A mismatch marks a first run and resets the options.
                  if(!deviceMatches) {
                     firstRun = true;
                     this.resetOptions();
                  }
               }

               if(event == 1) { // UPDATE
                  // Nothing happens until elapsedTime is positive. Then runLoadStep runs for
                  // frameCounter2 values 0 to 5, six steps in all, and the seventh counted update
                  // switches screen.
                  if(elapsedTime > 0) {
                     if(frameCounter2 > 5) {
                        // Login goes to screen 9, after storing 9 in lifeCount for state 4's later
                        // switch. Otherwise the game goes to screen 5.
                        if(loginRequired) {
                           lifeCount = 9;
                           this.setPendingState(9);
                        } else {
                           this.setPendingState(5);
                        }
                     } else {
                        this.runLoadStep();
                     }

                     ++frameCounter2;
                  }

                  if(GLLib.getKeyCode() == 19) {
                     GLLib.midlet.quitApp();
                  }
               }

               if(event == 3) {
                  // Drops the reference to the splash painted by state 1's draw branch.
                  sprites[0] = null;

                  try {
                     // Blocks the calling thread for 1.5 s before the volumes are applied. An
                     // interrupt just ends the wait early.
                     Thread.sleep(1500L);
                  } catch (InterruptedException e) {
                     ;
                  }

                  this.applyMusicVolume(sfxVolume);
                  this.applySfxVolume(musicVolume);
               }
               break;

            // State 4 waits until cheatUnlocked, cueReady and cueActive are all true, then
            // switches to the screen held in lifeCount.
            case 4:
               if(event == 0) { // INIT
                  this.resetResources();
                  cueActive = true;
                  cueReady = false;
                  cheatUnlocked = true;
                  frameCounter2 = 0;
                  // coinCount 0 or 2 gives 5, and 1 gives fontRowFive. Any other value, such as
                  // the 3 set on leave, leaves bonusValue unchanged.
                  switch(coinCount) {
                     case 0:
                        bonusValue = 5;
                        break;
                     case 1:
                        bonusValue = fontRowFive;
                        break;
                     case 2:
                        bonusValue = 5;
                  }

                  this.stopSound(0);
               }

               if(event == 3) {
                  coinCount = 3;
               }

               if(event == 1) { // UPDATE
                  if(GLLib.wasKeyPressed(19)) {
                     this.startDialogTimer();
                  }

                  this.runLoadStep();
                  // cueReady starts false at init, so the switch waits until it is set. Clearing
                  // cheatUnlocked and setting lifeCount to -1 makes the switch fire only once.
                  if(cheatUnlocked && cueReady && cueActive) {
                     this.setPendingState(lifeCount);
                     cheatUnlocked = false;
                     lifeCount = -1;
                  }
               }
               break;

            case 6:
               if(event == 0) { // INIT
                  // Paused and saved on entry. The draw event restarts sound channel 0 whenever it
                  // has stopped.
                  this.setPaused(true);
                  this.saveMaintData();
                  this.resetResources();
               }

               if(event == 2 && !SoundManager.isPlaying(0)) {
                  this.playSound(0, true);
               }

               if(event == 4) {
                  // On return from an interruption, the screen cursor at index 2 is cleared before
                  // the sound restarts.
                  Hud.screenCursor[2] = -1;
                  this.playSound(0, true);
               }
               break;

            case 7:
               // Only level 4 starts looping sound on entering state 7. Every state-7 return from
               // an interruption restarts it.
               if(event == 0 && currentLevel == 4) {
                  this.playSound(0, true);
               }

               if(event == 4) {
                  this.playSound(0, true);
               }
               break;

            case 8:
               if(event == 4) {
                  this.playSound(0, true);
               }
               break;

            case 9:
               // Key 19 opens the dialog timer in state 9 only when currentLevel is 2.
               if(event == 1 && GLLib.wasKeyPressed(19) && currentLevel == 2) {
                  this.startDialogTimer();
               }

               if(event == 4) {
                  this.playSound(0, true);
               }
               break;

            case 11:
               if(event == 0) { // INIT
                  this.resetResources();
                  isFirstRun = true;
                  // Sound stops on entry only at level 14. On leave, it stops when isUnlocked(0)
                  // is true.
                  if(currentLevel == 14) {
                     this.stopSound(0);
                  }
               }

               if(event == 3) {
                  exitFlag = false;
                  if(this.isUnlocked(0)) {
                     this.stopSound(0);
                  }
               }

               if(event == 1) { // UPDATE
                  // Keys 24 and 19 both send command 16, but only while this state is current and
                  // no popup is up.
                  if(GLLib.getKeyCode() == 24 && currentScreen == 11 && !Hud.popupActive) {
                     this.handleCommand(17);
                  }

                  if(GLLib.getKeyCode() == 19 && currentScreen == 11 && !Hud.popupActive) {
                     this.handleCommand(17);
                  }
               }

               // Resources are reset on every draw until exitFlag is set.
               if(event == 2 && !exitFlag) { // DRAW
                  this.resetResources();
               }
               break;

            // State 14 is the in-game screen. Init restores kill counts and menus, update runs the
            // game and watches for a forced exit, and draw paints the touch HUD.
            case 14:
               if(event == 0) { // INIT
                  // Closes any pack left open by an earlier state.
                  GLLib.closePack();
                  currentPath = null;
                  if(currentLevel == 4) {
                     this.resetCursor();
                  }

                  coinCount = 3;
                  // Pending actions run at level 4 when save byte 29 is -1 or gameMode2 is 10. At
                  // level 11 they run instead when the leave event of this state set levelLoaded2.
                  if(currentLevel == 4 && GLLib.getByte(saveData, 29) == -1 || gameMode2 == 10 && currentLevel == 4) {
                     if(currentLevel != 11) {
                        this.handlePendingActions();
                     }
                  } else if(currentLevel == 11 && levelLoaded2) {
                     this.showMainMenu();
                     levelLoaded2 = false;
                  }

                  // A -1 at save byte 8 triggers a save on entry.
                  if(GLLib.getByte(saveData, 8) == -1) {
                     this.saveGameData();
                  }

                  Hud.enterScreen(16, true, true, false);
                  this.resetResources();
                  GLLib.midlet.setOrientation("SCREEN_ORIENTATION_LANDSCAPE");
                  // At level 4, with autoPlay and the overlay both off, kills come from the second
                  // slot as 3 plus command 3. Otherwise, when save int 33 is not negative, they
                  // come from int 21 if int 23 is at most 0, and from int 33 if not.
                  if(currentLevel == 4 && !autoPlay && !debugOverlay) {
                     if(secondSlotChosen) {
                        Actor.kills = 3;
                        Actor.sendCommand(3);
                        secondSlotChosen = false;
                     } else if(GLLib.getSavedInt(saveData, 33) >= 0) {
                        if(GLLib.getSavedInt(saveData, 23) <= 0) {
                           Actor.kills = GLLib.getSavedInt(saveData, 21);
                        } else {
                           Actor.kills = GLLib.getSavedInt(saveData, 33);
                        }
                     }
                  }

                  // The debug overlay resends the current kill count once and then turns itself
                  // off.
                  if(debugOverlay) {
                     Actor.sendCommand(Actor.kills);
                     debugOverlay = false;
                  }
               }

               if(event == 1) { // UPDATE
                  // charHeight counts down once per update while hideHud is set. Starting from 12,
                  // the thirteenth update takes it to -1, plays effect 21 and reloads it from
                  // charWidth.
                  if(hideHud && --charHeight < 0) {
                     this.playEffect(21);
                     hideHud = false;
                     charHeight = charWidth;
                  }

                  if(endingShown && this.hasUnvisitedCell()) {
                     this.fastForwardScripts();
                     this.endCursorMessage();
                     endingShown = false;
                  }

                  if(this.hasUnvisitedCell() && canContinue && GLLib.wasKeyPressed(19)) {
                     this.startDialogTimer();
                  }

                  // A negative kill count starts the forced exit and resets kills to 3, so the
                  // check does not fire again next update.
                  if(Actor.kills < 0) {
                     forcedExit = true;
                     Actor.kills = 3;
                  }

                  // Nothing here clears forcedExit, so every later update takes this path and
                  // skips the rest of the update logic through the breaks.
                  if(forcedExit) {
                     // Before 5000, the game state is cleared and saved and dialog 87 opens,
                     // guarded by the popup check so that this runs once per popup.
                     if(elapsedTime < 5000) {
                        if(!Hud.popupActive) {
                           this.clearGameState();
                           Actor.saveState();
                           loadingFromSave = false;
                           this.initEventQueue();
                           this.saveGameData();
                           Hud.openDialogScreen(87, -1);
                        }

                        break;
                     }

                     // After 5000, dialog 87 is replaced by overlay 88, which is pushed only when
                     // no popup is showing.
                     if(elapsedTime > 5000) {
                        if(Hud.isOverlayShowing(87)) {
                           Hud.popOverlay();
                        }

                        if(!Hud.popupActive) {
                           Hud.pushOverlay(-1, 88, (String)null, 106, 107, 0);
                        }
                     }

                     break;
                  }

                  // Example: countdown 3 becomes 2 on the first update and 1 on the second, which
                  // runs handlePendingActions and sets it to 0.
                  if(countdown > 1) {
                     --countdown;
                  }

                  if(countdown == 1) {
                     this.handlePendingActions();
                     countdown = 0;
                  }

                  this.updateFrame();
                  if(GLLib.getKeyCode() == 24 && currentScreen == 14) {
                     this.handleCommand(16);
                  }

                  // Holding key 6 sends command 16 and plays effect 22 only while isReady is true.
                  if(GLLib.isKeyHeld(6) && this.isReady()) {
                     this.handleCommand(16);
                     this.playEffect(22);
                  }

                  // The slider value is -1 while ready and 16 otherwise.
                  if(this.isReady()) {
                     Hud.setSliderValue(-1);
                  } else {
                     Hud.setSliderValue(16);
                  }
               }

               if(event == 2) { // DRAW
                  this.renderFrame();
                  if(this.isPanelVisible()) {
                     // Each HUD button is drawn with a pressed frame (24, or 23) when its touch id
                     // is down and a released frame (13, or 12) when it is not. The position comes
                     // from Hud.getDrawX and getDrawY for screen 3.
                     if(currentScreen2.isPressed(12)) {
                        sprites[49].drawRepeat(GLLib.graphics, 24, Hud.getDrawX(3, 12), Hud.getDrawY(3, 12), 0, 0, 0);
                     } else {
                        sprites[49].drawRepeat(GLLib.graphics, 13, Hud.getDrawX(3, 12), Hud.getDrawY(3, 12), 0, 0, 0);
                     }
                  }

                  if(Hud.getWidgetOfCurrent(11).isVisible()) {
                     // Button 11 shows its pressed frame for touch 0 when ready and for touch 13
                     // when not ready.
                     if(currentScreen2.isPressed(0) && this.isReady()) {
                        sprites[49].drawRepeat(GLLib.graphics, 23, Hud.getDrawX(3, 11), Hud.getDrawY(3, 11), 0, 0, 0);
                     } else {
                        if(currentScreen2.isPressed(13) && !this.isReady()) {
                           sprites[49].drawRepeat(GLLib.graphics, 23, Hud.getDrawX(3, 11), Hud.getDrawY(3, 11), 0, 0, 0);
                        } else {
                           sprites[49].drawRepeat(GLLib.graphics, 12, Hud.getDrawX(3, 11), Hud.getDrawY(3, 11), 0, 0, 0);
                        }
                     }
                  }

                  // The HUD buttons are drawn only with no cursor, no pending next state and no
                  // debug suppression. On top of that, either no cell is unvisited or keepDrawing
                  // is off.
                  if((!this.hasUnvisitedCell() || !keepDrawing) && cursorActive == 0 && nextState == -1 && !debugMode) {
                     // gameMode2 chooses which HUD buttons are drawn. Modes without a case draw
                     // none, but helpOpen is still cleared.
                     switch(gameMode2) {
                        case 0:
                           this.drawPendingCommand();
                           this.drawCenterButton();
                           this.drawBottomButtons();
                           this.drawCounterButton();
                           this.drawActionButtons();
                           this.drawExtraButtons();
                           break;
                        case 1:
                           this.drawPendingCommand();
                           this.drawCenterButton();
                           if(!Actor.isHardMode()) {
                              this.drawBottomButtons();
                           }

                           if(Actor.isHardMode()) {
                              this.drawHelpButtons();
                           }

                           this.drawCounterButton();
                           // -1 means nothing is carried, so the sequence tests below fail.
                           int carriedSequence = -1;
                           if(Actor.carriedSprite != null) {
                              carriedSequence = Actor.carriedSprite.anim.sequenceIndex;
                           }

                           // Carried sequence 1 or 26 with a usable board shows the carry button.
                           // Its icon animates by looping frameCounter over the sequence length:
                           // with 8 frames and frameCounter 21, frame 21 % 8 = 5 is shown.
                           if(activeBoard != null && (carriedSequence == 1 || carriedSequence == 26) && activeBoard.type != 16 && Actor.partner.anim.sequenceIndex != 118 && !Actor.partner.isHeavyUnit() && !Actor.isHardMode()) {
                              sprites[49].drawRepeat(GLLib.graphics, currentScreen2.isPressed(5)?10:9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                              if(Actor.player == Actor.defaultSprite) {
                                 sprites[49].drawFrame(GLLib.graphics, 41, GLLib.frameCounter % sprites[49].getTileValue(41), Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                              } else {
                                 sprites[49].drawFrame(GLLib.graphics, 42, GLLib.frameCounter % sprites[49].getTileValue(42), Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                              }
                           } else if(Actor.player.mode == 393216 && Actor.player.hasWFlag(268435456)) {
                              if(Actor.player.target != null && Actor.player.anim.sequenceIndex == 18 && (Actor.player.velX > 0 || Actor.player.velX < 0 || Actor.player.velY > 0 || Actor.player.velY < 0)) {
                                 sprites[49].drawRepeat(GLLib.graphics, currentScreen2.isPressed(5)?10:9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                 if(Actor.player == Actor.defaultSprite) {
                                    sprites[49].drawRepeat(GLLib.graphics, currentScreen2.isPressed(5)?38:26, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                                 } else {
                                    sprites[49].drawRepeat(GLLib.graphics, currentScreen2.isPressed(5)?39:27, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                                 }
                              } else if(Actor.player.target != null) {
                                 sprites[49].drawRepeat(GLLib.graphics, currentScreen2.isPressed(5)?10:9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                 if(Actor.player == Actor.defaultSprite) {
                                    sprites[49].drawRepeat(GLLib.graphics, currentScreen2.isPressed(5)?35:20, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                                 } else {
                                    sprites[49].drawRepeat(GLLib.graphics, currentScreen2.isPressed(5)?36:25, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                                 }
                              }
                           }

                           this.drawExtraButtons();
                           this.drawActionButtons();
                           break;
                        case 2:
                        case 4:
                           this.drawPendingCommand();
                           this.drawCenterButton();
                           this.drawBottomButtons();
                           this.drawCounterButton();
                           this.drawExtraButtons();
                           this.drawActionButtons();
                           break;
                        case 3:
                        case 6:
                           this.drawPendingCommand();
                           // The single action button is hidden while player flag 128 is set.
                           if(!Actor.player.hasWFlag(128)) {
                              if(currentScreen2.isPressed(5)) {
                                 sprites[49].drawRepeat(GLLib.graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                 sprites[49].drawRepeat(GLLib.graphics, 37, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                              } else {
                                 sprites[49].drawRepeat(GLLib.graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                 sprites[49].drawRepeat(GLLib.graphics, 21, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                              }
                           }
                           break;
                        case 5:
                        case 9:
                        case 10:
                           this.drawPendingCommand();
                           this.drawCounterButton();
                           this.drawHelpButtons();
                           this.drawSideButtons();
                           this.drawSoftkeys();
                           this.drawActionButtons();
                           break;
                        case 7:
                           this.drawPendingCommand();
                           // The action button depends on both a carried sprite and an active
                           // board. The target type is -1 when the player has no target.
                           if(Actor.carriedSprite != null && activeBoard != null) {
                              int targetType = -1;
                              if(Actor.player.target != null) {
                                 targetType = Actor.player.target.type;
                              }

                              // Key state 5 restarts the blink at 4. The next draw shows the
                              // pressed frames 10 and 34, and once the timer drops below 4 it
                              // shows the animated frame 43 again.
                              if(GLLib.getKeyState() == 5) {
                                 blinkTimer = 4;
                              }

                              if(activeBoard != null && (Actor.carriedSprite.anim.sequenceIndex == 1 && !Actor.player.hasWFlag(268435456) && Actor.partner.anim.sequenceIndex != 118 || targetType == 16)) {
                                 // Board sequence 30 switches the button to its touch-driven
                                 // pressed or released look, with frame 31 when pressed and
                                 // animated frame 38 when not.
                                 if(Actor.carriedSprite.anim.sequenceIndex == 1 && activeBoard.anim.sequenceIndex != 30) {
                                    if(blinkTimer < 4) {
                                       sprites[49].drawRepeat(GLLib.graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].drawFrame(GLLib.graphics, 43, GLLib.frameCounter % sprites[49].getTileValue(43), Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                                    } else {
                                       sprites[49].drawRepeat(GLLib.graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].drawRepeat(GLLib.graphics, 34, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                                    }
                                 } else if(activeBoard.anim.sequenceIndex == 30) {
                                    if(currentScreen2.isPressed(5)) {
                                       sprites[49].drawRepeat(GLLib.graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].drawRepeat(GLLib.graphics, 31, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                                    } else {
                                       sprites[49].drawRepeat(GLLib.graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].drawFrame(GLLib.graphics, 38, GLLib.frameCounter % sprites[49].getTileValue(38), Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                    }
                                 }

                                 // The timer counts down once per drawn frame and stops at -1.
                                 if(blinkTimer >= 0) {
                                    --blinkTimer;
                                 }
                              }
                           }

                           this.drawHelpButtons();
                           this.drawSideButtons();
                           this.drawSoftkeys();
                           this.drawActionButtons();
                           break;
                        case 8:
                           this.drawPendingCommand();
                           this.drawCenterButton();
                           this.drawBottomButtons();
                           if(activeBoard != null) {
                              int targetType = -1;
                              if(Actor.player.target != null) {
                                 targetType = Actor.player.target.type;
                              }

                              if(GLLib.getKeyState() == 5) {
                                 blinkTimer = 4;
                              }

                              // Reuses the variable declared in mode 1's case of this switch. It
                              // is reassigned here before use.
                              carriedSequence = -1;
                              if(Actor.carriedSprite != null) {
                                 carriedSequence = Actor.carriedSprite.anim.sequenceIndex;
                              }

                              // Unlike mode 7, this mode allows board sequence 30 without a
                              // carried sequence 1, and it does not test player flag 268435456.
                              if(activeBoard != null && ((carriedSequence == 1 || activeBoard.anim.sequenceIndex == 30) && Actor.partner.anim.sequenceIndex != 118 || targetType == 16)) {
                                 if(carriedSequence == 1 && activeBoard.anim.sequenceIndex != 30) {
                                    if(blinkTimer < 4) {
                                       sprites[49].drawRepeat(GLLib.graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].drawFrame(GLLib.graphics, 43, GLLib.frameCounter % sprites[49].getTileValue(43), Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                                    } else {
                                       sprites[49].drawRepeat(GLLib.graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].drawRepeat(GLLib.graphics, 34, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                                    }
                                 } else if(activeBoard.anim.sequenceIndex == 30) {
                                    if(currentScreen2.isPressed(5)) {
                                       sprites[49].drawRepeat(GLLib.graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].drawRepeat(GLLib.graphics, 31, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                                    } else {
                                       sprites[49].drawRepeat(GLLib.graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].drawFrame(GLLib.graphics, 38, GLLib.frameCounter % sprites[49].getTileValue(38), Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                                    }
                                 }

                                 if(blinkTimer >= 0) {
                                    --blinkTimer;
                                 }
                              }
                           }

                           this.drawExtraButtons();
                           this.drawActionButtons();
                           break;
                        default:
                           break;
                     }

                     helpOpen = false;
                  }

                  // Cleared after every draw, so one set of debugMode hides the HUD for exactly
                  // one frame.
                  debugMode = false;
               }

               if(event == 4) {
                  // On return from an interruption during play, screen 11 opens once, guarded by
                  // exitFlag and the popup check. The game is paused either way.
                  if(!exitFlag && !Hud.popupActive) {
                     exitFlag = true;
                     this.playEffect(22);
                     this.setPendingState(11);
                  }

                  pauseGame();
                  // Pending actions are handled unless gameMode is 2.
                  if(gameMode != 2) {
                     this.handlePendingActions();
                  }
               }

               if(event == 3) {
                  // On leave, current sound 8 outside gameMode2 9 sets levelLoaded2, which makes
                  // state 14's next init at level 11 show the main menu. Sounds 3 to 6 outside
                  // level 11 set godMode.
                  if(this.isUnlocked(0)) {
                     if(SoundManager.getCurrentSound(0) == 8 && gameMode2 != 9) {
                        levelLoaded2 = true;
                     } else if(currentLevel != 11 && (SoundManager.getCurrentSound(0) == 3 || SoundManager.getCurrentSound(0) == 4 || SoundManager.getCurrentSound(0) == 5 || SoundManager.getCurrentSound(0) == 6)) {
                        godMode = true;
                     }
                  }

                  GLLib.midlet.setOrientation("SCREEN_ORIENTATION");
               }
               break;

            case 15:
               // The 100 ms pauses around playSound block the calling thread and run only when
               // music is on and channel 0 is idle.
               if(event == 1 && musicOn && !SoundManager.isPlaying(0)) {
                  try {
                     Thread.sleep(100L);
                  } catch (Exception e) {
                     ;
                  }

                  this.playSound(0, false);

                  try {
                     Thread.sleep(100L);
                  } catch (Exception e) {
                     ;
                  }
               }

               // Both return-from-interruption handlers in this state run: the sound restarts, and
               // then the scroll speed is set to 2.
               if(event == 4) {
                  this.playSound(0, true);
               }

               // On leave, the sound is stopped when channel 0 is idle but still holds a non-zero
               // current sound.
               if(event == 3 && !SoundManager.isPlaying(0) && SoundManager.getCurrentSound(0) != 0) {
                  this.stopSound(0);
               }

               if(event == 4) {
                  Hud.scrollSpeed = 2;
               }
               break;

            case 19:
               if(event == 0) { // INIT
                  this.playEffect(2);
                  this.resetResources();
                  GLLib.resetKeys();
                  // The intro waits 20 draws, counted down at the next draw branch.
                  introTicks = 20;
               }

               if(event == 1) { // UPDATE
                  if(Hud.inputAction == 5) {
                     menuPending = true;
                  }

                  if(menuPending && Hud.inputAction == 12) {
                     this.handleCommand(20);
                     this.playEffect(22);
                     menuPending = false;
                  }
               }

               // This break ends the state's switch for that draw, but the shared steps after the
               // switch still run.
               if(event == 2 && introTicks > 0) {
                  --introTicks;
                  break;
               }

               if(event == 3) {
                  // Leaving rebuilds everything and clears Hud.textCached.
                  this.rebuildAll();
                  Hud.textCached = false;
               }
               break;

            case 20:
               // Every return from an interruption restarts the sound, except at level 22.
               if(event == 4 && currentLevel != 22) {
                  this.playSound(0, true);
               }
               break;

            case 21:
               if(event == 4) {
                  this.playSound(0, true);
               }
               break;

            case 25:
               if(event == 4) {
                  this.playSound(0, true);
               }
               break;

            case 26:
               if(event == 0) { // INIT
                  this.resetResources();
               }

               // Key 19 sends command 48.
               if(event == 1 && GLLib.getKeyCode() == 19) {
                  this.handleCommand(48);
               }
               break;

            case 99:
               // State 99 hands every event code to runStepAction unchanged.
               this.runStepAction(event);
               break;

            default:
               break;
      }

      // Latched for every state and event. Nothing in this method sets it back to false.
      if(GLLib.isKeyHeld(19)) {
         keyHeld = true;
      }

      // The widget layer always gets the event after the game logic, so widget updates and drawing
      // see the state changes made above.
      Hud.runScreenEvent(currentScreen, event);
   }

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
/**
 * Every member is static, so the class acts as one global holder of game state plus helpers, and
 * it uses inherited GLLib and ScreenLayout members directly.
 */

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
                    flag = isTwoPlayer() ? 1 : 0;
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
            // readPackData reads from the pack that is currently open, so this call has to come
            // after the pack switch above.
            map.loadData(GLLib.readPackData(flag), 0);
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
            // A set bit n in deviceKeyMask enables the row copy in the loop (flag3) and the final
            // clearAll (flag1). Screens 13 and 14 instead process only palette 0 and skip
            // clearAll.
            if ((deviceKeyMask & (1L << n)) != 0L)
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
            // A locked screen (flag2) never receives clearAll, even with its deviceKeyMask bit set.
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
     * written into its last two bytes: 6 for opcodes 2 and 3 and 4 for anything else. For an 8-byte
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

            case 3: // '\003'
                k = 6;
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

    // The unit code's name for bitOf.
    public static long getConfig(int n) { return bitOf(n); }

    /**
     * A command of -1 returns at once without clearing keys. Unknown numbers fall through to
     * default but still clear keys. Cases 20, 109, 113 and 114 call handleCommand recursively, and
     * each inner call also clears keys.
     */
    public static void handleCommand(int i)
        throws javax.microedition.app.WrapperException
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
            Hud.showDialog(-1, 75, 102, 101);
            break;

        case 8: // '\b'
            Hud.showDialog(82, 85, 113, 101);
            break;

        case 9: // '\t'
            {
                // After requesting state 25, the cursor is reset in a different slot depending on
                // whether the current screen is 8 (-5) or any other screen (-1). Cases 22, 23, 40
                // and 43 follow the same pattern.
                setPendingState(25);
                if (currentScreen == 8)
                    Hud.screenCursor[4] = -5;
                else
                    Hud.screenCursor[14] = -1;
            }
            break;

        case 10: // '\n'
            {
                lifeCount = 20;
                setPendingState(20);
            }
            break;

        case 11: // '\013'
            Hud.popOverlay();
            setPendingState(15);
            break;

        case 12: // '\f'
            if(currentScreen == 11)
            {
                Hud.showMessage(73, 105, 101);
                break;
            }

            if (currentScreen != 19)
            {
                Hud.popOverlay();
                setPendingState(6);
            }
            break;

        case 14: // '\016'
            Hud.showMessage(81, 104, 101);
            break;

        case 15: // '\017'
            // The selected entry is the slider position plus the cursor offset; for example, 2 + 3
            // gives 5. Without autoPlay this only moves to state 7. With autoPlay it starts a game
            // when saveData[8] is -1, and otherwise it shows a confirmation message.
            cursorIndex = Hud.sliderPos + Hud.screenCursor[10];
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
            Hud.showMessage(143, 108, 101);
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
                lastLevel = Hud.sliderPos + Hud.screenCursor[11];
                secondSlotChosen = true;
                if (saveData[29] != -1) {
                    Hud.showMessage(144, 109, 101);
                    menuVisible = false;
                    break;
                }
                if (menuVisible) {
                    Hud.showMessage(144, 109, 101);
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
            fastForwardScripts();
            endCursorMessage();
            Actor.resetFlags();
            break;

        case 20: // '\024'
            // On level 0 with messages enabled, the first call pushes a dialog, sets
            // savedFlag (save byte 4: slot 2 open), moves to level 1 and saves; a later call delegates to command 11.
            // On level 1 it only pushes a dialog. Any other case advances gameMode2 by one and
            // starts state 4.
            if(currentLevel2 == 0 && messagesEnabled)
            {
                if(!savedFlag)
                {
                    // The dialog text is text 90, a newline and space, then text 92. If getText
                    // returns null, StringBuilder appends the word "null".
                    String s = (new StringBuilder()).append(getText(90)).append("\n ").append(getText(92)).toString();
                    Hud.pushDialog(92, s, 11);
                    savedFlag = true;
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
                Hud.pushDialog(145, new StringBuffer().append(getText(90)).append("\n ").append(getText(145)).toString(), 11);
                break;
            }
            lifeCount = 14;
            coinCount = 1;
            gameMode2++;
            setPendingState(4);
            saveGameData();
            break;

        case 21: // '\025'
            Hud.popOverlay();
            setPendingState(99);
            break;

        case 22: // '\026'
            // Toggles musicOn2. Turning it on plays sound 22, while turning it off plays nothing.
            if (musicOn2) {
                musicOn2 = false;

            } else {
                musicOn2 = true;
                playSound(22, false);
            }
            if (currentScreen == 8)
                Hud.screenCursor[4] = -5;
            else
                Hud.screenCursor[14] = -1;
            break;

        case 23: // '\027'
            // Nothing happens unless canOpenBrowser is true, and in that case the cursor reset is
            // skipped too.
            if(canOpenBrowser)
            {
                if(isNetworkConnected())
                    try
                    {
                        String s2 = supportUrl;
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
                                byte abyte2[] = com.solsatra.android.wrapper.AppContext.encrypt(s13, "<ENCRYPTION_KEY>");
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
                            String s17 = com.solsatra.android.wrapper.AppContext.getDeviceId();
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
                    Hud.screenCursor[4] = -5;
                else
                    Hud.screenCursor[7] = -1;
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
                Hud.screenCursor[4] = -5;
            else
                Hud.screenCursor[7] = -1;
            break;

        case 41: // ')'
            Hud.popOverlay();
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
                Hud.screenCursor[4] = -5;
            else
                Hud.screenCursor[7] = -1;
            break;

        case 44: // ','
            Hud.showDialog(82, 151, 114, 101);
            break;

        case 45: // '-'
            Hud.showDialog(82, 150, 103, 101);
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
            Hud.screenCursor[18] = -1;
            break;
        }

        case 114: // 'r'
            // Commands 113 and 114 close the overlay, reopen the dialogs of commands 44 and 45,
            // and reset cursor slot 5.
            Hud.popOverlay();
            handleCommand(45);
            Hud.screenCursor[5] = -1;
            break;

        case 113: // 'q'
            Hud.popOverlay();
            handleCommand(44);
            Hud.screenCursor[5] = -1;
            break;

        case 112: // 'p'
            Hud.popOverlay();
            setPendingState(5);
            break;

        case 111: // 'o'
            Hud.popOverlay();
            setPendingState(5);
            break;

        case 110: // 'n'
            Hud.popOverlay();
            coinCount = 2;
            lifeCount = 24;
            setPendingState(4);
            break;

        case 109: // 'm'
            // The actor state is saved before command 18 runs, and the overlay closes afterwards.
            Actor.saveState();
            handleCommand(18);
            Hud.popOverlay();
            break;

        case 108: // 'l'
            Hud.popOverlay();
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
            Hud.popOverlay();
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
                saveRecord("Robin", saveData);
                forcedExit = false;
                Hud.popOverlay();
                break;
            }

        case 105: // 'i'
            levelLoaded2 = false;
            changeLevel(false);
            Hud.popOverlay();
            break;

        case 104: // 'h'
        {
            levelLoaded2 = false;
            gameOverFlag = true;
            // The batch kill count is stored as a short at offset 23 and counterA as a byte at
            // offset 10, both before the record is saved.
            writeShort(saveData, 23, (short)Actor.killsInBatch);
            writeByte(saveData, 10, (byte)Actor.counterA);
            saveRecord("Robin", saveData);
            loadLevel(false, true);
            setPendingState(14);
            beginPause(0);
            beginCountdown(3);
            handlePendingActions();
            Hud.popOverlay();
            break;
        }

        case 101: // 'e'
            Hud.popOverlay();
            // On screen 8, a cursor sitting at entry 2 is moved to -5 when going back.
            if(currentScreen == 8 && Hud.screenCursor[Hud.currentScreen] == 2)
                Hud.screenCursor[Hud.currentScreen] = -5;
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
            resetSaveData();
            Hud.updateLinkedSlots(4, 82);
            Hud.popOverlay();
            Hud.openOptionsScreen(86);
            if(currentScreen == 8 && Hud.screenCursor[Hud.currentScreen] == 2)
                Hud.screenCursor[Hud.currentScreen] = -5;
            break;

        default:
            break;
        }
        // Input is cleared after every dispatched command, and a held key is released.
        GLLib.clearKeys();
        if(keyHeld)
            keyHeld = false;
    }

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

    private static int lastLevel = -1;

    public static boolean doubleJumpEnabled;

  /**
   * Text id shown by drawLoadingText; -1 selects text 148.
   */
    private static int errorText;

    public static boolean helpOn = false;
    public static boolean messagesEnabled;
    private static boolean freshStart;
    private static int resumeDelay;

    /**
     * Bit n enables row copying and clearAll for screen n in ensureScreenLoaded.
     */

    /**
     * For each chunk, a list of command byte arrays. Byte 0 of a command is its kind, bytes 2-3
     * hold an actor slot for kinds 2 and 3, and the last two bytes hold the offset of the next
     * step entry to read.
     */
    private static byte mapTiles[][][];
    /**
     * Current step of each chunk. A negative value means the chunk is not running, and finished
     * chunks are set to -2.
     */
    public static short chunkIndexes[];
    /**
     * Per-chunk bits. Bit 2 keeps the chunk out of the active count and makes it run again through
     * runScript when it finishes; on finishing, bit 4 is set and bit 1 cleared.
     */
    public static byte cellBits[];
    /**
     * A value of -1 means no entry is selected; commands 15 and 18 set it, and commands 18, 26,
     * 106 and 108 clear or consume it.
     */
    static int cursorIndex = -1;
    private static boolean menuVisible = true;
    public static int maxStateP0;
    public static int maxStateP1;
    private static boolean gameOverFlag;
    /**
     * hasUnvisitedCell takes its loop length from this array but reads cellBits, so cellBits must
     * be at least as long.
     */
    /**
     * Only its length is used here, as the number of chunks that stepScripts walks.
     */
    private static short cellFlags[];
    public static int currentLevel2;
    public static long elapsedMs;
    static boolean backPressed;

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
/**
 * Every member shown is static, so the class serves as one global store shared by all callers, not
 * as per-instance state.
 */
  /**
   * Height in pixels of the black bars drawn at the top and bottom; updateFrame grows it by
   * cursorY each frame up to defaultDelay, and a negative value stops both the growth and the
   * drawing.
   */
    private static int cursorX;
    private static int cursorY;
    /**
     * Set to id + 20 by beginCountdown; beginPause only lifts a negative value to 0.
     */
  /**
   * Transition progress from 0 (open) to 20 (fully covered), one step per frame.
   */
    public static int tilesWide;
    /**
     * Small state value (0–3) gated and set by beginPause and beginCountdown.
     */
  /**
   * Transition state: 2 closes step by step, 3 reopens, and 1 or 0 marks the finished closed or
   * open state.
   */
    public static int actionCount;
    public static int difficulty;
    /**
     * Bit set of toggles: bit id is flipped by flipToggle and tested by isToggleOn.
     */
    private static int sfxTrack;
    private static String cheatMessage;
    public static int healthPoints;
    public static int energy;
    public static int ammo;
    public static int keyCount;
    /**
     * First of the three blobs read for map entry 0 in runLoadStep.
     */
    static byte[] dataBuffer;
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
    /**
     * Event data arrays; element 0 of each entry is its type. initEventQueue allocates room for
     * 1000 entries.
     */
    static short[][] eventQueue;
    static int eventCount;
    static short eventFlags;
    /**
     * Used only as the value resetCursor gives cursorX.
     */
  /**
   * Upper limit for cursorX.
   */
    private static int defaultDelay = 45;
    /**
     * The same twelve ids appear as the cases in markTracked and as the branches of loadLevelFile;
     * runStepAction reports a level's position in this array.
     */
    private static int[] allowedKeys = {0, 1, 2, 3, 4, 5, 10, 11, 12, 15, 16, 20};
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
    /**
     * Holds -1 when no command is pending (see clearPendingCommand); drawPendingCommand draws an
     * animated frame only for the values 10, 11, 12, 14 and 16.
     */
    private static int pendingCommand;
    /**
     * One bit per sprite slot. parseFrames sets the bits, and the sprite steps of runLoadStep load
     * each slot whose bit is set.
     */
    private static long flagsMask;
    public static int bonusCount;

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
     * Plays the sound with the second playSound argument false; playSound(int) does exactly the same.
     */
    // The menu code's names for switchScreen.
    public static void playSfx(int id) { switchScreen(id); }
    public static void playEffect(int id) { switchScreen(id); }

    public static void switchScreen(int id) {
        playSound(id, false);
    }

    public static void playSound(int id) {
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
        messageTimer = Clock.messageTicks;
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
        TileMap tileMap = sprites[LevelData.spriteMap[Hud.getImageBank(18, 5)]];
        int frame = Hud.getFrameIndex(18, 5);
        musicVolume = (x - tileMap.frameLeft(frame) - Hud.getDrawX(18, 5))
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
        TileMap tileMap = sprites[LevelData.spriteMap[Hud.getImageBank(18, 6)]];
        int frame = Hud.getFrameIndex(18, 6);
        sfxVolume = (x - tileMap.frameLeft(frame) - Hud.getDrawX(18, 6))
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
        clearUnusedResources();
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
            Hud preview = Hud.getWidget(17, mapped);
            preview.isPlaced = false;
            for (int i = 0; i < skillIds.length; i++) {
                if (mapped == skillIds[i]) {
                    preview.isPlaced = true;
                }
            }
        }
    }

    /**
     * Options of the ad screen (state 99 init); the ad service is a stand-in that takes none.
     */
    private static void setOption(boolean enabled, int id, int value) {
    }

    // No platform of runStepAction's switch is known here, so 0, the unknown platform.
    private static int getPlatformId() {
        return 0;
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
                int idx = Actor.lookupColumn(1, fields[0]);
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
     * Sets the bit given by LevelData.spriteMap[id], or nothing when the slot is -1. Slot 4 also
     * sets bit 9, and slot 28 also sets bit 36 (0x1000000000), so those sprites load together.
     */
    private static long tileFlagMask(int id) {
        int bit = LevelData.spriteMap[id];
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
     * Stores the view (1 top-down, Actor.isHardMode; 0 side) and then resets the player flags through Actor.
     */
    public static void setProgress(int value) {
        bonusCount = value;
        Actor.applyViewMode(); // the heroes' flag 4 for the view: a hero dropped from the yard falls again
    }

    /**
     * Inverse of the slider setters: knob x = value × span / 101 + track origin, e.g. span 200 and
     * value 50 give an offset of 99. It draws a bar from the track start to the knob, then draws
     * the knob sprite 49 on top. Both bars take their frame from widget (18, 6)'s tile map.
     */
    public static void drawHud(Graphics g) {
        TileMap tileMap = sprites[LevelData.spriteMap[Hud.getImageBank(18, 6)]];
        int frame = Hud.getFrameIndex(18, 6);
        int volLeft = musicVolume * (tileMap.frameWidth(frame) - sprites[49].frameWidth(49)) / 101 + Hud.getDrawX(18, 5) + tileMap.frameLeft(frame);
        int sfxLeft = sfxVolume * (tileMap.frameWidth(frame) - sprites[49].frameWidth(49)) / 101 + Hud.getDrawX(18, 6) + tileMap.frameLeft(frame);
        drawSprite(Hud.getDrawX(18, 5) + tileMap.frameLeft(frame),
                Hud.getDrawY(18, 5) + tileMap.frameTop(frame),
                volLeft - Hud.getDrawX(18, 5) - tileMap.frameLeft(frame),
                Hud.getTop(18, 5), g, Hud.getFrameIndex(18, 7));
        drawSprite(Hud.getDrawX(18, 6) + tileMap.frameLeft(frame),
                Hud.getDrawY(18, 6) + tileMap.frameTop(frame),
                sfxLeft - Hud.getDrawX(18, 6) - tileMap.frameLeft(frame),
                Hud.getTop(18, 6), g, Hud.getFrameIndex(18, 8));
        sprites[49].drawRepeat(g, 49, volLeft, Hud.getDrawY(18, 5)
                + tileMap.frameTop(frame), 0, 0, 0);
        sprites[49].drawRepeat(g, 49, sfxLeft, Hud.getDrawY(18, 6)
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
                        imageCache[1] = Image.createImage(data, 0, data.length);
                        closePack();
                        currentPath = null;
                        AdManager.init(GloftMOUN.instance, canvas, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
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
                    currentPath = backgroundFiles[gameMode2];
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
                        currentPath = levelFiles[gameMode2];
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
                    if (deviceName.indexOf("LG-P700") >= 0 || deviceName.indexOf("LT22i") >= 0) {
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
                    flushEvents();
                    if (cheatsEnabled) {
                        if (!loadingFromSave) {
                            saveStartMaint();
                        }
                        restoreAfterLoad();
                        beginPause(0);
                        beginCountdown(3);
                    } else {
                        cueActive = false;
                        Hud.getWidgetOfCurrent(3).setVisible(false);
                        Hud.getWidgetOfCurrent(4).setVisible(false);
                        Hud.getWidgetOfCurrent(1).setActionId(27);
                        Hud focused = Hud.getWidgetOfCurrent(5);
                        focused.setText(9);
                        focused.setSelectedFlag(64);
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
                        while (id < Fixed.soundSlotCount) {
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
                sprites[72].setData(frameData);
                sprites[73].copyFrom(sprites[72]);
                sprites[73].recompute();
                sprites[74].copyFrom(sprites[72]);
                sprites[74].recompute();
                ensureScreenLoaded(75);
                ensureScreenLoaded(76);
                ensureScreenLoaded(77);
                frameData = (short[]) readPackObject(10);
                sprites[75].setData(frameData);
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
                if (deviceName.indexOf("LG-P700") >= 0 || deviceName.indexOf("LT22i") >= 0) {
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

    /**
     * One-shot switch: the next finishing chunk skips Actor.onScriptEnd and clears this flag.
     */
    public static boolean skipScriptEndCall;
    /**
     * Bits 0x1 and 0x2 are set or cleared by two-argument script commands. With 0x1 set an actor
     * keeps its x, with 0x2 it keeps its y, and with both it does not move.
     */
    public static int controlFlags;
    private static SoundManager[] buttons;
    private static SoundManager activeLevel;
    static int baseY;
    private static int menuStep;
    /**
     * Set when the last cursor message had no actor to point at, so endCursorMessage skips closing
     * sound 50.
     */
    private static boolean cursorWithoutTarget = false;
    private static boolean initialized = false;
    static boolean cursorVisible;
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
                                            a.playSound(plumeType, 1 << (plumeAnim != 1 ? 1 : 0));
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
                                            if (a != null)
                                            {
                                                a.flags &= ~mask;
                                            }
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
                                                        Actor.setIdleState();
                                                        break;
                                                    }
                                                    case 7:
                                                    {
                                                        // Action 7 holds the player: the partner gets state
                                                        // 33554432, the player stops and gets action 131072,
                                                        // the camera zone gets flag 16777216 and the player
                                                        // gets state 8.
                                                        Actor.partner.addState(33554432);
                                                        Actor.player.resetVelocity();
                                                        Actor.player.setAction(131072, 101, 0);
                                                        Actor.throwOrigin = Actor.player; // where the throw's preview (Actor.updateThrowAim) starts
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
                                                                a2.refreshAnimation();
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
                                                        Actor.setFreeze(arg2);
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
                                            switchScreen(0);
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
                                    case 13:
                                    case 121:
                                    {
                                        i += 4;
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
                            marker = Actor.findShapeById(actorSlot);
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
                                    Actor.setCameraPos(((1 << (Fixed.fixedShift - 1)) + targetX) >> Fixed.fixedShift,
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
                                    if (a.isFree()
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
    static void saveGameData()
    {
        // Layout: byte 1 music, 2 sound, 3 levelId, 4 savedFlag, 5 and 6 slots, 7
        // currentLevel2, 8 gameMode2, 9 stage, 10 world, and 21-22 the score as a short. Byte casts
        // keep only the low 8 bits.
        // Bytes 1 and 2 hold the music (musicOn) and sound effects (musicOn2) switches; startup reads them before
        // the "Maint" volumes, whose defaults follow them.
        GLLib.writeByte(saveData, 1, (byte) (musicOn ? 1 : 0));
        GLLib.writeByte(saveData, 2, (byte) (musicOn2 ? 1 : 0));
        GLLib.writeByte(saveData, 3, (byte) levelId);
        GLLib.writeByte(saveData, 4, (byte) (!savedFlag ? 0 : 1));
        GLLib.writeByte(saveData, 5, (byte) maxStateP0);
        GLLib.writeByte(saveData, 6, (byte) maxStateP1);
        GLLib.writeByte(saveData, 7, (byte) currentLevel2);
        GLLib.writeByte(saveData, 8, (byte) gameMode2);
        GLLib.writeByte(saveData, 9, (byte) Actor.killsInBatch);
        GLLib.writeByte(saveData, 10, (byte) Actor.counterA);
        GLLib.writeShort(saveData, 21, (short) Actor.kills);
        // saveData must already exist, so loadProgress or resetProgress has to run first.
        GLLib.saveRecord("Robin", saveData);
    }

    static void saveMaintData()
    {
        // A separate four-byte record holds the volumes, the menuChanged flag and langCode.
        byte[] bs = new byte[4];
        GLLib.writeByte(bs, 0, (byte) musicVolume);
        GLLib.writeByte(bs, 1, (byte) sfxVolume);
        GLLib.writeByte(bs, 2, (byte) (!menuChanged ? 0 : 1));
        GLLib.writeByte(bs, 3, langCode);
        GLLib.saveRecord("Maint", bs);
    }

    // On a device-check mismatch: the options go back to the values used when no "Maint" record
    // exists, and are stored
    private static void resetOptions()
    {
        musicVolume = musicOn2 ? 100 : 0;
        sfxVolume = musicOn ? 100 : 0;
        langCode = 0;
        setPaused(false);
        saveMaintData();
    }

    private static void saveStartMaint()
    {
        // loadStartMaint reads the score back from offset 0 and the stage from offset 3 of this
        // record.
        byte[] bs = new byte[5];
        GLLib.writeShort(bs, 0, (short) Actor.kills);
        GLLib.writeShort(bs, 2, (short) Actor.counterA);
        GLLib.writeShort(bs, 3, (short) Actor.killsInBatch);
        GLLib.saveRecord("Start_Maint", bs);
    }

    private static void loadStartMaint()
    {
        byte[] bs = GLLib.loadRecord("Start_Maint");
        // If the record is missing, score and stage keep their current values.
        if (bs != null)
        {
            Actor.kills = GLLib.readShort(bs, 0);
            Actor.killsInBatch = GLLib.readShort(bs, 3);
        }
    }

    // Loads the settings and progress block, creating a fresh one when none is stored
    private static void loadProgress()
    {
        // With no stored record, a fresh 1653-byte block is made and resetProgress writes its
        // defaults to storage at once.
        if ((saveData = GLLib.loadRecord("Robin")) == null)
        {
            firstRun = true;
            saveData = new byte[1653];
            resetProgress();
        }
        else
        {
            musicOn = saveData[1] == 1;
            musicOn2 = saveData[2] == 1;
            savedFlag = saveData[4] == 1;
            // Bytes are read as signed values, so a slot saved as -1 comes back as -1.
            maxStateP0 = saveData[5];
            maxStateP1 = saveData[6];
            currentLevel2 = saveData[7];
            gameMode2 = saveData[8];
            Actor.killsInBatch = saveData[9];
            Actor.counterA = saveData[10];
            Actor.kills = GLLib.readShort(saveData, 21);
        }
    }

    private static void resetProgress()
    {
        savedFlag = false;
        // -1 marks an empty slot. A gameMode2 of -1 is stored in byte 8, which restoreAfterLoad
        // checks.
        maxStateP0 = -1;
        maxStateP1 = -1;
        gameMode2 = -1;
        resetPlayerState();
        saveGameData();
    }

    static boolean isTwoPlayer()
    {
        return gameMode2 == 2;
    }

    public static boolean isModeTen()
    {
        return gameMode2 == 10;
    }

    // loadLevel's keepScreen: the level reloads in place
    static boolean isRestarting()
    {
        return keepScreenState;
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
                Actor.bossIds[i] = 0;
            }
            Actor.bossCount = 0;
        }
        Actor.pendingHead = null;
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
        Actor.carriedSprite = null; // the icon over the actor the player can use (showIcon keeps it while linked)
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
        Actor.setSelected(Actor.getTemplateActor());
        Actor.cameraZone.setFlag(16777216);
    }

    private static void restoreAfterLoad()
    {
        initialized = false;
        Actor.dirty = (false);
        Actor.resetLevel();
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
            int score = Actor.kills;
            loadProgress();
            Actor.kills = score;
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
            Actor.activeHero = Actor.player; // no swap here, which would set updateLogic's names for the two heroes
            Actor.partnerHero = Actor.partner;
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
        cursorActive = 0;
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
        if (cursorActive != 0)
        {
            cursorActive = 0;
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

/*
 * Runs the per-frame logic and drawing of the in-game screen. updateFrame advances buttons,
 * scripts, camera and actors in normal play, handles a lost life and saving in gameMode 2, and
 * decides on a level change in gameMode 3; it also ramps two screen-effect intensities by
 * frameDelta. renderFrame builds the on-screen buttons and their hit rectangles when first needed,
 * draws actors, an optional vertical smear, a fade or iris transition, letterbox bars and a staged
 * speech bubble. Static fields such as cursorActive, animTick, tilesWide, elapsedTime and
 * errorText carry state from one frame to the next between these calls. Smaller helpers play
 * pending sounds, read the screen size, run a dialog countdown and reset resources or player
 * state.
 */
  /**
   * Set to 0 by updateFrame on the frame lives first reaches -1.
   */
  private static int gameOverStep;
  /**
   * Current horizontal swing offset of each button, added to its base x.
   */
  private static int[] levelOffsets;
  /**
   * Motion state of each button: 0 fixed, 1 offset rising, 2 offset falling.
   */
  private static int[] levelSizes;
  /**
   * One row of four values per button; the first and third are shifted by the button's x and the
   * second and fourth by its y, moving the frame rectangle into screen space.
   */
  private static int[][] buttonRects;
  /**
   * Frame counter for the bubble animations; reset to 0 at each stage change.
   */
  private static int animTick;
  /**
   * Start position handed to drawPage; each confirm key press adds 2.
   */
  private static int cursorOffset;
  private static int cursorX2;
  private static int cursorY2;
  private static int cursorType;
  // buttonRows x offsets run from -180 to 228 around it: the screen centre.
  private static int offsetX = ScreenLayout.halfScreenWidth;
  private static int[][] buttonRows;
  private static int[][] layoutB;
  /**
   * Distance from the screen edges and the centre that picks which bubble shape is used.
   */
  private static int tileSize2;
  private static int dialogFrame;

  /**
   * Plays the level's infoIds sound for pending events; back from state 11 each flag fires once and
   * is then cleared, so gameOverFlag and godMode both set give the same sound twice in one call.
   */
  private static void handlePendingActions() {
    if (currentLevel == 11) {
      if (gameOverFlag) {
        playSound(infoIds[gameMode2], false);
        gameOverFlag = false;
      }

      if (godMode) {
        playSound(infoIds[gameMode2], false);
        godMode = false;
      }

      if (levelLoaded2) {
        showMainMenu();
        levelLoaded2 = false;
      }
    } else if (gameMode != 2) {
      // Coming back from any state but 11 the sound plays on every call except in gameMode 2.
      playSound(infoIds[gameMode2], false);
    }
  }

  public static void showMainMenu() {
    playSound(8, false);
  }

  /**
   * On a virtual screen the width comes from the platform property and is also copied into
   * Fixed; otherwise only the canvas width is returned and nothing is stored.
   * parseInt throws NumberFormatException if the property is missing or not a number.
   */
  public static int getScreenWidth() {
    int n2 = 0;
    if ("true".equals(GloftMOUN.instance.getProperty("microedition.screen.virtual"))) {
      n2 = Integer.parseInt(GloftMOUN.instance.getProperty("microedition.width"));
      Fixed.screenWidth = n2;
    } else {
      n2 = gameCanvas.getWidth();
    }

    return n2;
  }

  /**
   * Same rule as getScreenWidth, for height, storing into Fixed.screenHeight
   * only on a virtual screen.
   */
  public static int getScreenHeight() {
    int n2 = 0;
    if ("true".equals(GloftMOUN.instance.getProperty("microedition.screen.virtual"))) {
      n2 = Integer.parseInt(GloftMOUN.instance.getProperty("microedition.height"));
      Fixed.screenHeight = n2;
    } else {
      n2 = gameCanvas.getHeight();
    }
    return n2;
  }

  /**
   * True if either the mobile or the wifi query reports a connection; a failing query propagates
   * the declared exception.
   */
  private static boolean isNetworkConnected()
    throws javax.microedition.app.WrapperException {
    boolean isConnectedMObile = platform.queryBoolean("isConnectedMobile");
    boolean isConnectedWifi = platform.queryBoolean("isConnectedWifi");
    return (isConnectedMObile) || (isConnectedWifi);
  }

  /**
   * Level 15 frees sprites 75 to 77 and keeps 72 to 74, level 16 does the reverse, and every other
   * level frees all six.
   */
  private static void clearUnusedResources() {
    if (levelId == 15) {
      sprites[75] = null;
      sprites[76] = null;
      sprites[77] = null;
    } else if (levelId == 16) {
      sprites[72] = null;
      sprites[73] = null;
      sprites[74] = null;
    } else {
      sprites[72] = null;
      sprites[73] = null;
      sprites[74] = null;
      sprites[75] = null;
      sprites[76] = null;
      sprites[77] = null;
    }
  }

  public static void startDialogTimer() {
    dialogTimer = 25;
  }

  /**
   * Counts down once per call; after startDialogTimer it returns true 25 times, and the 26th call
   * returns false and resets errorText to -1 so the next message falls back to text 148.
   */
  public static boolean tickDialogTimer() {
    boolean bool = true;
    if (dialogTimer > 0) {
      dialogTimer -= 1;
    } else {
      errorText = -1;
      bool = false;
    }
    return bool;
  }

  /**
   * Reads the countdown without changing it.
   */
  private static boolean isDialogActive() {
    boolean bool = true;
    if (dialogTimer <= 0) {
      bool = false;
    }
    return bool;
  }

  // Dims the middle band of the screen and shows a centred message.
  public static void drawLoadingText() {
    // The band starts a quarter of the way down and is half the screen high; with a height of 480
    // it covers rows 120 to 359.
    int dht4 = ScreenLayout.screenHeight >> 2;
    int n22 = ScreenLayout.screenHeight;
    setAlphaColor(-1157627904);

    fillAlphaRect(graphics, 0, dht4, ScreenLayout.screenWidth, ScreenLayout.screenHeight >> 1);
    String text = null;
    if (errorText == -1) {
      text = getText(148);
    } else {
      text = getText(errorText);
    }

    // Palette 1 is used here; the speech bubble switches the same font to palette 0.
    sprites[69].setPalette(1);
    TileMap fnt = sprites[69];
    // Wraps to three quarters of the canvas width, e.g. 600 pixels on an 800-wide canvas, and
    // centres the block on the canvas.
    int n2 = gameCanvas.getWidth() * 3 >> 2;
    gameCanvas.getHeight();
    short[] warr = fnt.wrapString(text, n2, false);
    sprites[69].drawPage(graphics, text, warr, gameCanvas.getWidth() >> 1, gameCanvas.getHeight() >> 1, 0, 999, 3, -1, TileMap.wrapText);
  }

  /**
   * Sets cache mode 0 and range 0 to 500 before re-caching, then refreshes only sprites that are
   * loaded and marked in levelLocked; levelLocked must be at least as long as sprites.
   */
  private static void resetResources() {
    TileMap trig = null;

    TileMap.releaseCache(0);
    TileMap.initCache(0, 500);

    for (int n2 = 0; n2 < sprites.length; n2++) {
      trig = sprites[n2];
      if ((trig != null) && (levelLocked[n2])) {
        trig.syncFlags();
        trig.recompute();
        trig.beginCache(0);
      }
    }
  }

  /**
   * Writing -1 to save byte 29 is what makes updateFrame call handlePendingActions after a lost
   * life.
   */
  private static void resetPlayerState() {
    Actor.killsInBatch = 0;
    Actor.counterA = 0;
    Actor.kills = 3;
    writeSaveByte(saveData, 29, (byte) -1);
  }

  private static String getImei() {
    String IMEI = System.getProperty("IMEI");
    // Returns an empty string rather than null when the property is absent.
    return IMEI == null ? "" : IMEI;
  }

  /**
   * If loadRecord throws, the preallocated eight-byte array is kept and stored; if it returns
   * null, cheatCode2 keeps its previous value.
   */
  private static void loadPhoneId() {
    byte[] arrby = new byte[8];
    try {
      arrby = loadRecord("PhoneIdDM");
    } catch (Exception exception) {
    }
    if (arrby != null) {
      cheatCode2 = arrby;
    }
  }

  /**
   * Draws one frame and drives the frame-based timers of the transition and the bubble, so it must
   * run once per frame.
   */
  private void renderFrame() {
    if ((isSpecialLevel(gameMode2)) && (Actor.player != Actor.emptyActor)) {
      if (isTwoPlayer()) {
        // In special mode, buttons from layoutB are built only on the first frame where buttons is
        // null and then keep their fixed positions.
        if (buttons == null) {
          buttons = new SoundManager[layoutB.length];
          int[] arrn = new int[2];
          arrn[0] = layoutB.length;
          arrn[1] = 4;
          // Creates an n-by-4 int array, the same as new int[n][4].
          buttonRects = (int[][]) Array.newInstance(Integer.TYPE, arrn);
          for (int i2 = 0; i2 < layoutB.length; ++i2) {
            buttons[i2] = new SoundManager();
            buttons[i2].setSequence(sprites[24]);
            buttons[i2].startSequence(layoutB[i2][0], -1);
            int n2 = layoutB[i2][1];
            int n3 = layoutB[i2][2];
            SoundManager nn = buttons[i2];
            SoundManager nn2 = buttons[i2];
            SoundManager nn3 = buttons[i2];
            // X is written twice with the same value; the button ends at (n2, n3).
            nn3.positionX = n2;
            nn2.positionY = n3;
            nn.positionX = n2;
            // Fetches the frame rectangle relative to the sprite and shifts it to the button
            // position; a frame rectangle {2,3,40,20} at (100,540) becomes {102,543,140,560}.
            buttons[i2].sequence.fetchColors(buttons[i2].getFrame(), 0, buttonRects[i2], 0);

            buttonRects[i2][0] += n2;
            buttonRects[i2][1] += n3;
            int[] arrn6 = this.buttonRects[i2];
            arrn6[2] = arrn6[2] + n2;
            int[] arrn7 = this.buttonRects[i2];
            arrn7[3] = arrn7[3] + n3;
          }
        }
      } else if (buttons == null) {
        // Normal-mode rows: column 0 the animation, columns 1 and 2 the offsets from offsetX and
        // from y 540, and columns 3 and 4 the swing limits; a nonzero column 3 makes the button
        // move.
        buttons = new SoundManager[buttonRows.length];
        levelOffsets = new int[buttonRows.length];
        levelSizes = new int[buttonRows.length];
        int[] arrn = new int[2];
        arrn[0] = buttonRows.length;
        arrn[1] = 4;
        buttonRects = (int[][]) Array.newInstance(Integer.TYPE, arrn);
        for (int i3 = 0; i3 < buttonRows.length; ++i3) {
          if (buttonRows[i3][3] != 0) {
            levelSizes[i3] = 1;
          }
          buttons[i3] = new SoundManager();
          buttons[i3].setSequence(sprites[23]);
          buttons[i3].startSequence(buttonRows[i3][0], -1);
          int n2 = offsetX + buttonRows[i3][1];
          int n3 = 540 + buttonRows[i3][2];
          SoundManager nn = buttons[i3];
          SoundManager nn2 = buttons[i3];
          SoundManager nn3 = buttons[i3];
          nn3.positionX = n2;
          nn2.positionY = n3;
          nn.positionX = n2;
          buttons[i3].sequence.fetchColors(buttons[i3].getFrame(), 0, buttonRects[i3], 0);

          buttonRects[i3][0] += n2;
          buttonRects[i3][1] += n3;
          int[] arrn12 = this.buttonRects[i3];
          arrn12[2] = arrn12[2] + n2;
          int[] arrn13 = this.buttonRects[i3];
          arrn13[3] = arrn13[3] + n3;
        }
      } else {
        // Moving buttons swing back and forth between their two offsets.
        for (int i4 = 0; i4 < buttonRows.length; ++i4) {
          // State 1 adds 1 per frame until the offset passes column 4, then clamps and mirrors
          // with transform 2; state 2 subtracts back below column 3. With limits 1 and 3, the
          // offset runs 0,1,2,3, clamps at 3, then 2,1, clamps at 1, and swings again.
          if (levelSizes[i4] == 0) {
            continue;
          }
          if (levelSizes[i4] == 1) {
            int[] arrn = levelOffsets;
            int n4 = i4;
            arrn[n4] = arrn[n4] + 1;
            if (levelOffsets[i4] > buttonRows[i4][4]) {
              levelOffsets[i4] = buttonRows[i4][4];
              levelSizes[i4] = 2;
              buttons[i4].setTransform(2);
            }
          } else if (levelSizes[i4] == 2) {
            int[] arrn14 = levelOffsets;
            int n5 = i4;
            arrn14[n5] = arrn14[n5] - 1;
            if (levelOffsets[i4] < buttonRows[i4][3]) {
              levelOffsets[i4] = buttonRows[i4][3];
              levelSizes[i4] = 1;
              buttons[i4].setTransform(0);
            }
          }
          int n2 = offsetX + buttonRows[i4][1] + levelOffsets[i4];
          int n3 = 540 + buttonRows[i4][2];
          SoundManager nn = buttons[i4];
          SoundManager nn2 = buttons[i4];
          SoundManager nn3 = buttons[i4];
          nn3.positionX = n2;
          nn2.positionY = n3;
          nn.positionX = n2;
          // The hit rectangle is rebuilt each frame from the moved position, so it follows the
          // button.
          buttons[i4].sequence.fetchColors(buttons[i4].getFrame(), 0, buttonRects[i4], 0);
          buttonRects[i4][0] += n2;
          buttonRects[i4][1] += n3;
          int[] arrn = buttonRects[i4];
          arrn[2] = arrn[2] + n2;
          int[] arrn15 = buttonRects[i4];
          arrn15[3] = arrn15[3] + n3;
        }
      }
    }
    Actor.renderActors();
    if (Actor.trailPlaying) {
      Actor.drawTrail();
    }
    // Slot 3 is drawn when level flag 8 is set, unless full mode is on and a focus actor exists.
    if (!(this.isFullMode()) || (Actor.focusActor == null)) {
      if ((levelFlags[gameMode2] & 8) != 0) {
        SoundManager.drawSlot(graphics, 0, 0, 3);
      }
    }
    if (isAltMode()) {
      Actor.updateAll();
    }
    Actor.updateStateFive();
    // Vertical smear effect: each pixel is blended toward the one before it.
    labelBlurBottom: {
      javax.microedition.lcdui.Graphics cannonA1 = graphics;
      if (Fixed.effectLayer0) {
        if ((effectFlags & 1) == 0) {
          break labelBlurBottom;
        }
        int[] arrn = TileMap.scratchFor((int[]) null);
        if ((!Fixed.effectLayer0) || (arrn == null)) {
          break labelBlurBottom;
        }
        int n6 = effectBufferWidth;
        int n7 = effectBufferHeight;
        int n8 = effectParams[0][0];
        int n9 = effectParams[0][2] >> 10;
        // The scratch buffer holds n10 rows, and each strip reads n10 - 1 rows.
        int n10 = arrn.length / n6;
        boolean flag = false;
        int n11 = 0;
        // Direction 0 goes top to bottom. The carried colour is kept between strips so the smear
        // continues across strip borders, and the first strip seeds it from its first pixel.
        if (n8 == 0) {
          int n18 = n10 - 1;
          int i6 = 0;
          while (!flag) {
            // Fewer than n10 rows left means this is the last strip, and it is cut to the
            // remaining rows.
            if (n7 - i6 < n10) {
              n18 = n7 - i6;
              flag = true;
            }
            readPixels(arrn, 0, n6, 0, 0 + i6, n6, n18);
            if (i6 == 0) {
              n11 = arrn[0];
            }
            int n12 = n6 * n18;
            int n13 = 0xFF00FF & n11;
            int n14 = n11 & 0xFF00;
            for (int i = 0; i < n12; ++i) {
              int n15 = arrn[i];
              int n16 = 0xFF00FF & n15;
              int n17 = n15 & 0xFF00;
              n13 = ((n13 - n16) * n9 >> 7) + n16 & 0xFF00FF;
              n14 = ((n14 - n17) * n9 >> 7) + n17 & 0xFF00;
              arrn[i] = 0xFF000000 | n13 | n14;
            }
            int i7 = 0 | n13 | n14;
            drawPixels(cannonA1, arrn, 0, n6, 0, 0 + i6, n6, n18, false);
            n11 = i7;
            i6 += n18;
          }
        } else if (n8 == 1) {
          // Direction 1 walks strips from the bottom up and pixels backwards; when the start row
          // goes below 0 the last strip shrinks by that amount and starts at row 0.
          int i8 = n7 - (n10 - 1);
          int n18 = n10 - 1;
          while (!flag) {
            if (i8 < 0) {
              n18 = n10 - 1 + i8;
              flag = true;
              i8 = 0;
            }
            readPixels(arrn, 0, n6, 0, i8 + 0, n6, n18);
            if (i8 == n7 - (n10 - 1)) {
              n11 = arrn[n6 * n18 - 1];
            }
            int n19 = 0xFF00FF & n11;
            int n20 = n11 & 0xFF00;
            for (int i9 = n6 * n18 - 1; i9 >= 0; --i9) {
              int n21 = arrn[i9];
              int n22 = 0xFF00FF & n21;
              int n23 = n21 & 0xFF00;
              n19 = ((n19 - n22) * n9 >> 7) + n22 & 0xFF00FF;
              n20 = ((n20 - n23) * n9 >> 7) + n23 & 0xFF00;
              arrn[i9] = 0xFF000000 | n19 | n20;
            }
            drawPixels(cannonA1, arrn, 0, n6, 0, i8 + 0, n6, n18, false);
            i8 -= n18;
            n11 = 0 | n19 | n20;
          }
        }
      }
    }
    // While effect bit 1 is on, foot soldiers and actors flagged 0x80000 are walked through the
    // actor list and updated again after the smear pass.
    if ((effectFlags & 1) != 0) {
      Actor triggV = Actor.head;
      while (triggV != null) {
        if ((triggV.isFootSoldier()) || ((triggV.flags & 0x80000) != 0)) {
          triggV.update();
        }
        triggV = triggV.nextActor2;
      }
    }

    // On levels 0 and 1 an extra animation anchored at the top-right corner is created on the
    // first frame without being drawn, and later frames render and advance it only while
    // cursorVisible is set.
    if (gameMode2 == 0 || gameMode2 == 1) {
      if (activeLevel == null) {
        activeLevel = new SoundManager();
        activeLevel.setSequence(sprites[22]);
        activeLevel.startSequence(0, -1);
        SoundManager nn = activeLevel;
        SoundManager nn2 = activeLevel;
        SoundManager nn3 = activeLevel;
        nn3.positionX = ScreenLayout.screenWidth;
        nn2.positionY = 0;
        nn.positionX = ScreenLayout.screenWidth;
      } else if (cursorVisible) {
        activeLevel.render();
        activeLevel.advance(frameDelta);
      }
    }

    // Closing resets the selection on its first step and reaches 20 after 20 frames; reopening
    // sets debugMode and takes 20 frames back down to 0.
    if (actionCount == 2) {
      if (tilesWide == 0) {
        Actor.resetSelection();
      }
      ++tilesWide;
      if (tilesWide >= 20) {
        tilesWide = 20;
        actionCount = 1;
      }
    } else if (actionCount == 3) {
      debugMode = true;
      --tilesWide;
      if (tilesWide <= 0) {
        tilesWide = 0;
        actionCount = 0;
      } else {
        tilesWide = tilesWide;
      }
    }

    int n24 = tilesWide;
    if (n24 > 20) {
      n24 = 20;
    }

    if (tilesWide > 0) {
      GLLib.setClip(GLLib.graphics, 0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight, true);
      // Difficulty 1 uses a plain black fade whose alpha is n24 * 12, e.g. 120 at step 10 and 240
      // when fully closed.
      if (difficulty == 1) {
        int n2 = ScreenLayout.screenWidth;
        int n3 = ScreenLayout.screenHeight;
        setAlphaColor((n24 * 12) << 24);
        fillAlphaRect(graphics, 0, 0, n2, n3);
      } else {
        // Iris transition closing in on the main actor.
        graphics.setColor(0);

        javax.microedition.lcdui.Graphics canvas = graphics;
        // Centred on the main actor's x and vertical middle in camera space. The radius n17 is the
        // screen width minus 40 per step, so on an 800-wide screen step 10 gives 400 and step 20
        // gives 0, which fully covers the screen.
        int n15 = Actor.player.posX2 - Actor.cameraX;
        int n16 = (Actor.player.bounds[1] + Actor.player.bounds[3]) / 2 - Actor.cameraY;
        int n17 = Math.max(ScreenLayout.screenWidth - n24 * 40, 0);
        // For n17 = 400, n25 = 234 and n26 = 432; arcs are drawn at radii from n17 up to n26,
        // again one pixel left and right.
        int n25 = n17 * 150 >> 8;
        int n26 = n17 * 277 >> 8;
        canvas.setColor(0xFF000000);
        for (int j = n17; j < n26; ++j) {
          fillArc(canvas, n15 - j, n16 - j, j * 2, j * 2, 0, 360, true);
        }
        for (int j = n17; j <= n26; j++) {
          fillArc(canvas, n15 - j - 1, n16 - j, j * 2, j * 2, 0, 360, true);
        }
        for (int j = n17; j <= n26; j++) {
          fillArc(canvas, n15 - j + 1, n16 - j, j * 2, j * 2, 0, 360, true);
        }
        int n38 = n15 + n17 - n25;
        int n39 = n16 - n17;
        int n40 = n15 + n17;
        int n41 = n16 - n17;
        int n42 = n15 + n17;
        int n43 = n16 - n17 + n25;
        // The four triangles fill the corners of the square of half-width n17 around the centre,
        // and the rectangles below cover everything outside that square.
        fillTriangle(canvas, n38, n39, n40, n41, n42, n43, true);
        int n44 = n16 + n17;
        int n45 = n16 + n17;
        int n46 = n16 + n17 - n25;
        fillTriangle(canvas, n38, n44, n42, n44, n42, n46, true);
        int n47 = n15 - n17 + n25;
        int n48 = n15 - n17;
        int n49 = n15 - n17;
        fillTriangle(canvas, n47, n45, n48, n45, n48, n46, true);
        fillTriangle(canvas, n47, n41, n49, n41, n49, n43, true);
        if (n41 > 0) {
          fillRect(canvas, 0, 0, ScreenLayout.screenWidth, n41, true);
        }
        if (n49 > 0) {
          fillRect(canvas, 0, 0, n49, ScreenLayout.screenHeight, true);
        }
        if (ScreenLayout.screenWidth - n15 + n17 > 0) {
          fillRect(canvas, n42, 0, ScreenLayout.screenWidth - n15 + n17, ScreenLayout.screenHeight, true);
        }
        if (ScreenLayout.screenHeight - n16 + n17 > 0) {
          fillRect(canvas, 0, n45, ScreenLayout.screenWidth, ScreenLayout.screenHeight - n16 + n17, true);
        }
      }
    }

    // Black bars of height cursorX at the top and bottom of the canvas.
    if (cursorX > 0) {
      graphics.setColor(0);
      GLLib.fillRect(GLLib.graphics, 0, 0, gameCanvas.getWidth(), cursorX, true);
      GLLib.fillRect(GLLib.graphics, 0, gameCanvas.getHeight() - cursorX, gameCanvas.getWidth(), cursorX, true);
    }

    canContinue = true;

    // Speech bubble: 1 opens, 2 shows the text, 3 closes.
    if (cursorActive != 0) {
      // The bubble anchors at cursorX2, or at mid-screen when cursorX2 is negative, and is
      // mirrored when its anchor is right of centre.
      int arrn = ScreenLayout.halfScreenWidth;
      int dy = cursorY2;
      int dx = cursorX2 > ScreenLayout.halfScreenWidth ? 1 : 0;
      if (cursorX2 >= 0) {
        arrn = cursorX2;
      }
      String text = getText(cursorType);
      TileMap trigger2 = sprites[8];
      int dframe = animTick;
      animTick = (1 + animTick);
      int totalFrames = 0;
      dialogFrame = 0;
      int endFrame;

      // A negative cursorX2 is a centred prompt that skips opening and closing and shows frame 16
      // at once. Otherwise near an edge uses frames 7/9/8, near the centre 13/15/14, and elsewhere
      // 10/12/11 for open, show and close; with tileSize2 100 on an 800-wide screen, x 650 picks
      // 10/12/11.
      if (cursorX2 < 0) {
        dialogFrame = 16;
        this.cursorActive = 2;
        endFrame = 0;
      } else {
        if ((cursorX2 < tileSize2) || (cursorX2 > ScreenLayout.screenWidth - tileSize2)) {
          totalFrames = 7;
          dialogFrame = 9;
          endFrame = 8;
        } else
        if ( (cursorX2 > ScreenLayout.halfScreenWidth - tileSize2)
            && (cursorX2 < ScreenLayout.halfScreenWidth + tileSize2) ) {
          totalFrames = 13;
          dialogFrame = 15;
          endFrame = 14;
        } else {
          totalFrames = 10;
          dialogFrame = 12;
          endFrame = 11;
        }
      }

      switch (cursorActive) {
      case 1:
        // The opening animation advances one frame per call and switches to stage 2 when the
        // counter equals its length.
        trigger2.drawFrame(graphics, totalFrames, dframe, arrn, dy, dx, 0, 0);
        if (trigger2.getTileValue(totalFrames) == dframe) {
          this.cursorActive = 2;
          animTick = 0;
        }
        break;
      case 2:
        trigger2.drawFrame(graphics, dialogFrame, 0, arrn, dy, dx, 0, 0);
        int[] arrn2 = new int[4];
        if (Fixed.frameRectsEnabled) {
          // The text box rectangle is read from the frame only when frame rectangles are enabled;
          // the text is wrapped to its width and centred in it.
          trigger2.fillPixels(dialogFrame, 0, 0, arrn2, dx, false);
        }
        sprites[69].setPalette(0);
        short[] arrs2 = sprites[69].wrapString(text, arrn2[2], false);
        sprites[69].drawPage(graphics, text, arrs2, arrn + arrn2[0] + (arrn2[2] >> 1), dy + arrn2[1] + (arrn2[3] >> 1), cursorOffset, 2, 3, -1, TileMap.wrapText);
        // The indicator animation, frame 23, loops by resetting the counter at its length.
        if (dframe >= trigger2.getTileValue(23)) {
          dframe = 0;
          animTick = dframe;
        }
        if (cursorX2 >= 0) {
          int n62 = arrn + arrn2[0] + (arrn2[2] >> 1);
          // The indicator sits 76 pixels right of the text centre but no closer than 12 pixels to
          // the right edge.
          int n63 = 76 + n62;
          if (n63 > ScreenLayout.screenWidth - 12) {
            n63 = ScreenLayout.screenWidth - 12;
          }
          trigger2.drawFrame(graphics, 23, dframe, n63, dy + arrn2[1] + arrn2[3] - 5, 0, 0, 0);
        } else {
          trigger2.drawFrame(graphics, 23, dframe, arrn + arrn2[0] + 7 + arrn2[2], dy + arrn2[1] + 2 + 3 * arrn2[3] / 4 - 4, 0, 0, 0);
        }
        // Keys 5 and 11 play sound 37 and move on by 2; when the position reaches the first value
        // of the wrap array, an anchored bubble starts closing and a centred prompt ends at once.
        if ((wasKeyPressed(5)) || (wasKeyPressed(11))) {
          playSound(37, false);
          this.cursorOffset = (2 + this.cursorOffset);
          if (this.cursorOffset >= arrs2[0]) {
            if (cursorX2 >= 0) {
              this.cursorActive = 3;
              animTick = 0;
            } else {
              endCursorMessage();
            }
          }
        }
        break;
      case 3:
        trigger2.drawFrame(graphics, endFrame, dframe, arrn, dy, dx, 0, 0);
        // Ends on the closing animation's last frame, its length minus one.
        if (trigger2.getTileValue(endFrame) - 1 == dframe) {
          endCursorMessage();
        }
        break;
      case 0:
      default:
        break;
      }
    }
    if ((cursorActive == 0) && (!keepDrawing)) {
      canContinue = false;
    }
  }

  /**
   * Advances game state for one frame according to gameMode, then the letterbox bars, the screen
   * effects and totalTime.
   */
  static void updateFrame() {
    boolean nextLevel = false;

    if (gameMode == 0) {
      if (buttons != null) {
        for (int i2 = 0; i2 < buttons.length; ++i2) {
          if (buttons[i2] != null) {
            buttons[i2].advance(frameDelta);
          }
        }
      }
      // Scripts step only while no bubble is open and hasUnvisitedCell returns true.
      if ((cursorActive == 0) && (hasUnvisitedCell())) {
        stepScripts();
      }

      Actor.updateCamera();
      Actor.updateActors();
      if ((levelFlags[gameMode2] & 2) != 0) {
        SoundManager.drawSlot(null, 0, 0, 1);
      }
      if ((levelFlags[gameMode2] & 4) != 0) {
        SoundManager.drawSlot(null, 0, 0, 2);
      }

      // Slot 1 states 9 and 10 are multiplied by 40 to give the screen rectangle's top-left
      // corner, e.g. 3 gives x 120, and the slot's sizes 7 and 8 give its extent.
      Actor.screenRect[0] = SoundManager.getStateValue(1, 9) * 40;
      Actor.screenRect[1] = SoundManager.getStateValue(1, 10) * 40;
      Actor.screenRect[2] = Actor.screenRect[0] + SoundManager.slotStates[1][7];
      Actor.screenRect[3] = Actor.screenRect[1] + SoundManager.slotStates[1][8];
    } else if (gameMode == 2) {
      // lives is decremented before it is sent. From 3 the game sends 2 and reloads the level with
      // a pause and a 3 countdown; reaching -1 restarts elapsedTime for the game-over dialogs.
      Actor.sendCommand(--Actor.kills);

      if (Actor.kills < 0) {
        if (Actor.kills == -1) {
          elapsedTime = 0;
        }
      } else {
        loadLevel(true, false);
        beginPause(0);
        beginCountdown(3);
        if (saveData[29] == -1) {
          handlePendingActions();
        }
      }

      // The checkpoint is written to save byte 20 and the record saved on every lost life,
      // including the final one.
      writeSaveByte(saveData, 20, (byte) Actor.activeCount);
      saveRecord("Robin", saveData);
    } else if (gameMode == 3) {
      Actor.updateActors();
      stepScripts();

      // If the main actor is not attached to a type 82 actor the level changes at once. Otherwise,
      // with both actors off camera, or in hard mode with the main actor off camera, their
      // velocities are reset before changing; in special mode 2 the main actor leaving the camera
      // alone is enough.
      if ((Actor.player.target != null) && (Actor.player.target.type == 82)) {
        if ((isSpecialMode2()) && (!Actor.overlapsCamera(Actor.player.bounds))) {
          nextLevel = true;
        } else if ((Actor.overlapsCamera(Actor.player.bounds)) || (Actor.overlapsCamera(Actor.partner.bounds))) {
          if ((Actor.isHardMode()) && (!Actor.overlapsCamera(Actor.player.bounds))) {
            Actor.player.resetVelocity();
            Actor.partner.resetVelocity();
            nextLevel = true;
          }
        } else {
          Actor.player.resetVelocity();
          Actor.partner.resetVelocity();
          nextLevel = true;
        }
      } else {
        nextLevel = true;
      }

      if (nextLevel) {
        changeLevel(true);
      }
    }

    // cursorX grows by cursorY only while it is not negative; from 0 with cursorY 10 it runs 10,
    // 20, 30, 40 and then caps 50 to 45.
    if ((cursorX >= 0) && ((cursorX += cursorY) >= defaultDelay)) {
      cursorX = defaultDelay;
    }

    int lt = frameDelta;
    javax.microedition.lcdui.Graphics g2;
    // Effect 0 stores its current intensity in index 2, its target in 1, its rate per frameDelta
    // unit in 4 and its phase in 3 (0 rising, 1 held, 2 falling, 3 done). A target of 1000 at rate
    // 100 with frameDelta 3 rises 300, 600, 900, then clamps at 1000.
    if (Fixed.effectLayer0) {
      if ((effectFlags & 1) != 0) {
        int n14 = effectParams[0][2];
        if (effectParams[0][3] == 0) {
          if (n14 < effectParams[0][1]) {
            n14 += effectParams[0][4] * lt;
            if (n14 >= effectParams[0][1]) {
              n14 = effectParams[0][1];
              effectParams[0][3] = 1;
            }
            effectParams[0][2] = n14;
          }
        } else if ((effectParams[0][3] == 2) && (n14 > 0)) {
          n14 -= effectParams[0][4] * lt;
          if (n14 <= 0) {
            effectParams[0][3] = 3;
            finishEffect(0, false);
            n14 = 0;
          }
          effectParams[0][2] = n14;
        }
      }
    }
    // Effect 1 uses index 1 for current, 0 for target, 3 for rate and 2 for phase, and calls
    // finishEffect both on reaching the target and on reaching 0. Index 5 marks the layer dirty
    // while it is nonzero and counts down only when positive.
    if ((Fixed.effectLayer1) && ((effectFlags & 2) != 0)) {
      if (effectParams[1][5] != 0) {
        if (effectParams[1][5] > 0) {
          effectParams[1][5] -= 1;
        }
        layerDirty = 1;
      }
      int n14 = effectParams[1][1];
      if (effectParams[1][2] == 0) {
        if (n14 < effectParams[1][0]) {
          n14 += effectParams[1][3] * lt;
          if (n14 >= effectParams[1][0]) {
            n14 = effectParams[1][0];
            effectParams[1][2] = 1;
            finishEffect(1, false);
          }
          effectParams[1][1] = n14;
        }
      } else if ((effectParams[1][2] == 2) && (n14 > 0)) {
        n14 -= effectParams[1][3] * lt;
        if (n14 <= 0) {
          effectParams[1][2] = 3;
          finishEffect(1, false);
          n14 = 0;
        }
        effectParams[1][1] = n14;
      }
    }
    // When either layer is dirty and buffering is enabled, later drawing is redirected to the back
    // buffer.
    if (((layerDirty != 0) || (overlayDirty != 0)) && (bufferEnabled)) {
      screenGraphics = (g2 = bufferGraphics);
      graphics = g2;
    }
    totalTime = (lt + totalTime);
  }

/*
 * Runs the per-frame loop of a touch-screen game canvas. update() advances frame timers, replays
 * or delays sounds, watches a key sequence that switches toggles, applies pending screen changes
 * and draws debug overlays. The pointer callbacks store up to two touch positions in shared static
 * flags, and update() replays them as releases while screen 14 is showing. parseScript builds
 * per-chunk tables from a packed byte block, and redrawMap draws tile layers clipped to the active
 * door's bounds. All state is static and shared: a screen change takes effect inside update, after
 * handleEvent(3) has run for the old screen.
 */
	private static short[] chunkMaxes;
	private static int timeAccB;
	private static int lastKey;
	private static int cheatIndex;
	public static boolean cheatEnabled;
	private static int fontSize;
	private static int pointerDownX;
	private static int pointerDownY;
	private static long lastPointerTime;
	private static int frameCounter3;
	private static int fps;
	public static int frameTicks;
	private static int lastActionId = -1;
	private static int bitMask = -1;
	private static int pendingSound = 0;
	private static int lastSelection = -1;
    /**
     * Incremented on expand and decremented on collapse in updateSlots, which then forces it back
     * to 1 whenever it drops to 0 or below or the list is collapsed.
     */
	public static byte collapseSteps;
	private static int mouseDownX;
	private static int lastTab;
	private static int focusIndex;
	private static int hoverIndex;
	private static boolean mouseDown;
	private static boolean helpOpen2;
	private static boolean mouseUpPending;
	private static boolean scoresOpen;
	private static boolean creditsOpen;
	private static boolean pauseMenuOpen;
	private static boolean exitPrompt;
	private static boolean blockSoftKeys;
	private static boolean rollActive;

	@Override
	final void update() throws javax.microedition.app.WrapperException
	{
		// While pointer 0 is held on screen 14, each frame sends a release at the stored position.
		// exitPrompt tells pointerReleased not to clear the hold state, so the release repeats
		// every frame until a real release or a drag ends it.
		if(GameScreen.mouseDown && GameScreen.currentScreen == 14)
		{
			exitPrompt = true;
			GLLib.pointerIndex = 0;
			pointerReleased(mouseDownX, lastTab);
			exitPrompt = false;
		}
		
		// Does the same for pointer 1, using the position pointerPressed stored in focusIndex and
		// hoverIndex.
		if(helpOpen2 && GameScreen.currentScreen == 14)
		{
			exitPrompt = true;
			GLLib.pointerIndex = 1;
			pointerReleased(focusIndex, hoverIndex);
			exitPrompt = false;
		}
		
		// Scales the frame interval by Fixed.shift and then divides it by 1000. For example, an
		// interval of 50 with a shift of 8 gives 12800 / 1000 = 12.
		frameTicks = (ScreenLayout.frameInterval << Fixed.shift) / 1000;        
		GLLib.updateFrame();
        // hideNotify sets lastKey to 10, and it counts down here once per frame. It equals 1 on
        // the ninth frame, so the remembered sound replays about nine frames after the canvas
        // returns.
        if(lastKey > 0)
            lastKey--;
        if(lastKey == 1)
            if(lastActionId != -1)
            {
                // currentLevel holds the previous screen (see the state switch below). The replay
                // is skipped on screens 99, 4, 11 and 22, and on screen 20 when it was reached
                // from 22.
                if(currentScreen != 99 && currentScreen != 4 && currentScreen != 11 && currentScreen != 22 && (currentScreen != 20 || currentLevel != 22))
                    playSound(lastActionId, true);
                lastActionId = -1;
            }
        // inMenu is set on the frame a screen changes. On the next frame the new screen starts
        // with selectedItem and elapsedTime at zero before handleEvent(0) runs for it.
        if(inMenu)
        {
            inMenu = false;
            selectedItem = 0;
            elapsedTime = 0;
            handleEvent(0);
        }
		
        if(currentScreen2 != null)
        {
            currentScreen2.update();
        }
		
        int key = GLLib.getPressedKey();
        
		// Matches the key sequence one key per press. A wrong key resets progress to 0 even if it
		// would start the sequence, while -1 (no key) keeps progress. With a three-key code, the
		// third match wraps the index to 0.
		if(hasCheats && key == cheatCode[cheatIndex])
        {
            cheatIndex++;
            if(cheatIndex == cheatCode.length)
            {
                cheatIndex = 0;
                // The toggle only flips on screens 6 and 11, but messageTimer is reset after every
                // full sequence.
                if(GameScreen.currentScreen == 6 || GameScreen.currentScreen == 11)
                {
                    if (!cheatEnabled)
                    {
                        cheatEnabled = true;
                        cheatMessage = "CHEAT ENABLE";
                    }
                    else
                    {
                        cheatEnabled = false;
                        cheatMessage = "CHEAT DISABLE";
                    }
                }
                messageTimer = Clock.messageTicks;
            }
        }
        else if(key != -1)
            cheatIndex = 0;
		
        // Key 16 flips toggle 0. Key 17 flips every other toggle whose mask has the bit fontSize
        // selects. For example, with fontSize 3 a mask of 0x0C contains bit 8 and is flipped,
        // while index 0 is always skipped.
        if(GLLib.wasKeyPressed(16) && GameScreen.cheatEnabled)
        {
            flipToggle(0);
        }
        else
        {
            if(GLLib.wasKeyPressed(17) && GameScreen.cheatEnabled && fontSize != -1)
            {
                for(int i = 0; i < cheatMasks.length; i++)
                {
					if(i != 0 && (cheatMasks[i] & (1 << fontSize)) != 0)
                    {
                        flipToggle(i);
                    }
                }

            }
        }
		
        // While cheats are on, any key from 0 to 15 picks which mask bit key 17 tests.
        if(GameScreen.cheatEnabled && key >= 0 && key < 16)
            fontSize = key;
        handleEvent(1);
        handleEvent(2);
		TouchController.noop();
		
        // handleEvent(3) runs while currentScreen is still the old screen. Then the old screen is
        // kept in currentLevel and nextState is cleared to -1.
        if(stateChangePending)
        {
            handleEvent(3);
            stateChangePending = false;
            inMenu = true;
            currentLevel = currentScreen;
            currentScreen = nextState;
            nextState = -1;
        }
        selectedItem++;
        elapsedTime += GLLib.frameTime;
        timeAccB += GLLib.frameTime;
        // While bitMask is at least 0, sound 0 is stopped every frame. It counts down to 0 and
        // stays there, so the stopping continues.
        if(bitMask >= 0)
            stopSoundById(0);
        if(bitMask > 0)
            bitMask--;
        if(pendingSound != -1)
        {
			
            // The check comes before the decrement, so a lastSelection of 2 plays pendingSound on
            // the third frame.
            if(lastSelection == 0)
            {
                playSound(pendingSound, false);
                pendingSound = -1;
            }
            if(lastSelection > 0)
                lastSelection--;
        }
		
        if(!GLLib.soundPaused)
        {
            SoundManager.update();
        }
		
        // Toggle 5 shows an FPS readout taken from the wall-clock gap between frames. A 40 ms gap
        // gives 1000 / 40 = 25. The inequality test avoids dividing by zero when two frames share
        // a millisecond.
        if(isToggleOn(5))
        {
            frameCounter3++;
            long delta = System.currentTimeMillis();
            if(delta != lastFrameTime)
                fps = (int)(1000L / (delta - lastFrameTime));
            lastFrameTime = delta;
			
            if(sprites[69] != null && sprites[69].charMap != null)
            {
                int cw = GLLib.screen.getWidth();
                int ch = GLLib.screen.getHeight();
                GLLib.setClip(GLLib.graphics, 0, 0, cw, ch, true);
                GLLib.graphics.setColor(0xff000000);
                GLLib.fillRect(GLLib.graphics, 0, 0, GLLib.screen.getWidth() / 3, 20, true);
                sprites[69].setPalette(1);
                sprites[69].drawText(GLLib.graphics, (new StringBuffer("FPS = ")).append(fps).toString(), 1, 5, 20);
            }
        }
		
        if(cheatMessage != null)
            if(messageTimer <= 0)
                cheatMessage = null;
            else
            {
                // The strings are compared by reference. The message that is cheatNames[0] never
                // counts down, so it stays until cheatMessage is replaced, and it also prints the
                // player's position.
                if(cheatMessage != cheatNames[0])
                    messageTimer--;

                int cw = GLLib.screen.getWidth();
                int ch = GLLib.screen.getHeight();
                GLLib.setClip(GLLib.graphics, 0, 0, cw, ch, true);
                GLLib.graphics.setColor(0xff000000);
                GLLib.fillRect(GLLib.graphics, 0, 0, GLLib.screen.getWidth(), 20, true);
                sprites[69].setPalette(1);

                // Nothing in this method clears rollActive, so once set, the green banner below is
                // drawn every frame.
                if(cheatMessage == cheatNames[0] || cheatMessage == cheatNames[4])
                    rollActive = true;
                if(cheatMessage == cheatNames[0] && Actor.player != null) // the menus, where cheats go on, have no player
                    sprites[69].drawText(GLLib.graphics, (new StringBuffer(cheatMessage)).append(": ").append(Actor.player.posX2).append(",").append(Actor.player.posY2).toString(), 0, 0, 20);
                else
                    sprites[69].drawText(GLLib.graphics, cheatMessage, 0, 0, 20);
            }
		
        if(rollActive)
        {
            int cw = GLLib.screen.getWidth();
            int ch = GLLib.screen.getHeight();
            GLLib.setClip(GLLib.graphics, 0, 0, cw, ch, true);
            GLLib.graphics.setColor(0xff000000);
            GLLib.graphics.setColor(0, 255, 0);
            GLLib.graphics.drawString("LETS ROLL!!!", GLLib.screen.getWidth() - 100, 50, 0);
        }
    }

	/**
	 * The layout is as follows. Byte 0 gives the chunk count. Each chunk holds a flags short, an
	 * entry-count byte and two skipped bytes. Each entry holds a type byte and a skipped byte,
	 * then a short more for type 2 (skipped) or type 3 (merged into flagsMask), then a record
	 * count. Each record holds an offset short and a command count, and each command is an opcode
	 * plus its fixed-size arguments. Every chunkIndexes slot starts at -1, and cellBits is only
	 * allocated here.
	 */
	private final static void parseScript(byte[] data)
	{
		int n = 1;
		short count = (short)data[0];
		GameScreen.mapTiles = new byte[count][][];
		GameScreen.cellFlags = new short[count];
		GameScreen.chunkMaxes = new short[count];
		GameScreen.chunkIndexes = new short[count];
		GameScreen.cellBits = new byte[count];
		for(int n2 = 0, n3 = GameScreen.chunkIndexes.length; n2 < n3; n2++)
		{
			GameScreen.chunkIndexes[n2] = -1;
		}
		
		for(int chunk = 0; chunk < count; ++chunk)
		{
			GameScreen.cellFlags[chunk] = GLLib.readShort(data, n);
			n += 2;
			GameScreen.mapTiles[chunk] = new byte[data[n++]][];
			int idx = 0;
			int idx3 = 0;
			n += 2;
			int lxf = 0;
			while(idx < GameScreen.mapTiles[chunk].length)
			{
				// each entry is copied from its first byte to the end of its commands
				idx3 = n;
				int n4 = data[n++];
				n++;
				
				switch(n4)
				{
					case 2:
					{
						n += 2;
						break;
					}
					case 3: 
					{
						flagsMask |= tileFlagMask(GLLib.readShort(data, n));
						n += 2;
						break;
					}
					default:
						break;

				}
				int len = GLLib.readShort(data, n);
				n += 2;
				
				for(int lx = 0; lx < len; ++lx)
				{
					int offset = GLLib.readShort(data, n);
					n += 2;
					// An offset below the previous one is raised to it, so chunkMaxes ends up
					// holding the largest offset. For example, offsets 5, 3, 8 give running values
					// 5, 5, 8, and the chunk's max is 8.
					if(offset <= lxf)
					{
						offset = lxf;
					}
					int y = data[n++];
					
					for(int y2 = 0; y2 < y; y2++)
					{
						// skip the arguments of each command by its size
						switch(data[n++] & 0xFF)
						{
							case 11:
							case 12:
							case 13:
							case 21:
							case 22:
							case 23:
							case 24:
							case 31:
							case 38:
							case 41:
							case 42:
							case 43:
							case 44:
							case 104:
							case 121:
							case 124:
							{
								n += 4;
								break;
							}
							case 32:
							case 37:
							case 101:
							case 125:
							{
								n += 2;
								break;
							}
							case 39:
							case 103:
							{
								n += 6;
								break;
							}
							case 111:
							{
								n += 8;
								break;
							}
							default:
								break;
						}
					}
					
					lxf = offset;
				}
				
				int ls = n - idx3;
				// The copy is two bytes longer than the entry, and those trailing bytes stay zero.
				GameScreen.mapTiles[chunk][idx] = new byte[ls + 2];
				System.arraycopy(data, idx3, GameScreen.mapTiles[chunk][idx], 0, ls);
				idx++;
			}
			GameScreen.chunkMaxes[chunk] = (short)lxf;
		}
		
	}

	/**
	 * Returns an empty string when UTF-8 is unsupported, so callers never get null.
	 */
	private final static String decodeUtf8(byte[] s)
    {
        String tmp = "";
        try
        {

            tmp = new String(s, "UTF-8");
        }
        catch(UnsupportedEncodingException unsupportedencodingexception) { }
        return tmp;
    }
	
	/**
	 * A negative x is kept as an absolute screen X, and Y is then centred vertically. Otherwise
	 * both are made camera-relative. vx and vy are added afterwards as a fixed nudge, and the
	 * cursor animation restarts from tick 0.
	 */
	private final static void setCursor(int x, int y, int offset, int vx, int vy)
	{
		if(x < 0)
		{
			cursorX2 = x;
		}
		else
		{
			cursorX2 = x - Actor.cameraX;
		}
		
		if(x < 0)
		{
			cursorY2 = ScreenLayout.screenHeight / 2;
		}
		else
		{
			cursorY2 = y - Actor.cameraY;
		}
		
		cursorY2 += vy;
		cursorX2 += vx;
		cursorActive = 1;
		cursorType = offset;
		animTick = (cursorOffset = 0);
		if(!initialized)
		{
			playSound(50, false);
		}
		
	}
	
	final static void checkButtons(int x, int y, int width, int height)
	{
		if(GameScreen.isSpecialLevel(gameMode2))
		{
			// Scrolls the background across its extra width in step with the camera, treating ammo
			// minus screenWidth as the camera's range. For example, frame 1200, screen 800, ammo
			// 2400 and cameraX 800 give -(400*800/1600) = -200.
			sprites[62].drawRepeat(GLLib.graphics, 0, -((sprites[62].frameWidth(0) - ScreenLayout.screenWidth) * Actor.cameraX / (GameScreen.ammo - ScreenLayout.screenWidth)), 0, 0, 0, 0);
			
			if(isTwoPlayer())
			{
				for(int i = 0; i < buttons.length; i++)
				{
					if(Actor.overlaps(buttonRects[i], x, y, width, height))
					{
						buttons[i].render();
					}
				}
			}
			else
			{
				// This loop counts by buttonRows but indexes buttons and buttonRects, so
				// buttonRows must be no longer than either array.
				for(int i3 = 0; i3 < buttonRows.length; i3++)
				{
					if(Actor.overlaps(buttonRects[i3], x, y, width, height))
					{
						buttons[i3].render();
					}
				}
			}
		}
	}
	
	private final static void writeRecord(byte[] data)
	{
		try
		{
			// Any failure to save is swallowed, so the caller cannot tell whether the record was
			// written.
			GLLib.saveRecord("PhoneIdDM", data);
		}
		catch(Exception localException) { }
	}
	
	public final static void playSound(int index, boolean loop)
	{
		// Medium indexes depend on musicOn2 and small ones on musicOn, and medium sounds never
		// loop.
		if((isMediumIndex(index) && musicOn2) || (musicOn && isSmallIndex(index)))
		{
			try
			{
				if(isMediumIndex(index))
				{
					loop = false;
				}
				
				// When any unlocked channel from 1 to 9 is playing sound 46, every new sound is
				// refused.
				for(int i = 1; i < 10; i++)
				{
					if(!(isUnlocked(i)))
					{
						continue;
					}
					
					if(SoundManager.getCurrentSound(i) == 46)
					{
						return;
					}
				}
				
				if(blockSoftKeys && (index == 48 || index == 49))
				{
					return;
				}
				
				int slot = 0;
				slot = chooseSlot(index);
				// chooseSlot returns -1 when no slot fits, and then nothing plays. Slot 0 takes
				// sfxVolume and the other slots take musicVolume. The call passes 0 when looping
				// and 1 otherwise.
				if(slot != -1)
				{
					SoundManager.play(slot, index, (loop ? 0 : 1), (slot != 0) ? musicVolume : sfxVolume, lookupCode(index));
				}
				
			}
			catch(Exception exception) { }
		}
	}
	
	final static void redrawMap(boolean setPaletteFirst)
	{
		int width = ScreenLayout.screenWidth;
		int height = ScreenLayout.screenHeight;
		GLLib.setClip(GLLib.graphics, 0, 0, width, height, true);
		
		if(setPaletteFirst)
			sprites[66].setPalette(1);
		else
		{
			sprites[64].setPalette(1);
			sprites[65].setPalette(1);
		}
		
		width = ScreenLayout.screenWidth;
		height = ScreenLayout.screenHeight;
		GLLib.setClip(GLLib.graphics, 0, 0, width, height, true);
		// Clips the door's bounds to the camera, then divides by 40 to get tile indexes. A clip X
		// running from 130 to 390 covers columns 3 to 9 inclusive.
		int leftOffset = Actor.activeDoor.bounds[0];
		int topOffset = Actor.activeDoor.bounds[1];
		int rightOffset = Actor.activeDoor.bounds[2];
		int bottomOffset = Actor.activeDoor.bounds[3];
		Actor.clipRect[0] = leftOffset;
		Actor.clipRect[1] = topOffset;
		Actor.clipRect[2] = rightOffset;
		Actor.clipRect[3] = bottomOffset;
		
		if(Actor.overlaps(Actor.clipRect, Actor.cameraRect))
		{
			Actor.intersectRect(Actor.clipRect, Actor.cameraRect);
			Actor.toScreenX(Actor.clipRect[0], false);
			Actor.toScreenY(Actor.clipRect[1], false);
			Actor.toScreenX(Actor.clipRect[2], false);
			Actor.toScreenY(Actor.clipRect[3], false);
			int leftOffset2 = Math.max(0, Actor.clipRect[0] / 40);
			int topOffset2 = Math.max(0, Actor.clipRect[1] / 40);
			int rightOffset2 = Actor.clipRect[2] / 40;
			int bottomOffset2 = Actor.clipRect[3] / 40;
			int x2;
			int y2;
			int h1 = 0;
			
			if(setPaletteFirst)
			{
				h1 = 3;
			}
			else
			{
				h1 = 1;
			}
			
			if(setPaletteFirst)
			{
				int r2 = topOffset2;
				while(r2 <= bottomOffset2)
				{
					int c3 = leftOffset2;
					
					while(c3 <= rightOffset2)
					{
						x2 = Actor.toScreenX(c3 * 40, false);
						y2 = Actor.toScreenY(r2 * 40, false);
						SoundManager.drawFrame(GLLib.graphics, h1, c3, r2, x2, y2);
						c3++;
					}
					r2++;
				}
				
				// When the camera reaches past the door's right edge, layer 3 is drawn again with
				// palette 0 across the leftover strip, starting one column past the door's last
				// column.
				if (Actor.cameraRect[2] > Actor.clipRect[2])
				{
					Actor.clipRect[0] = Actor.clipRect[2];
					Actor.clipRect[2] = Actor.cameraRect[2];
					
					leftOffset2 = Math.max(0, Actor.clipRect[0] / 40);
					rightOffset2 = Actor.clipRect[2] / 40;
					
					leftOffset2 = leftOffset2 + 1;
					
					sprites[66].setPalette(0);
					for(int r = topOffset2; r <= bottomOffset2; ++r)
					{
						
						for(int c2 = leftOffset2; c2 <= rightOffset2; ++c2)
						{
							x2 = Actor.toScreenX(c2 * 40, false);
							y2 = Actor.toScreenY(r * 40, false);
							SoundManager.drawFrame(GLLib.graphics, h1, c2, r, x2, y2);
						}
					}
				}
			}
			else
			{
				// Draws layer 1 over the whole range before layer 2, so layer 2 lands on top.
				for(int r = topOffset2; r <= bottomOffset2; ++r)
				{
					for(int c = leftOffset2; c <= rightOffset2; ++c)
					{
						x2 = Actor.toScreenX(c * 40, false);
						y2 = Actor.toScreenY(r * 40, false);
						SoundManager.drawFrame(GLLib.graphics, 1, c, r, x2, y2);
					}
				}
				
				for(int r = topOffset2; r <= bottomOffset2; ++r)
				{
					for(int c = leftOffset2; c <= rightOffset2; ++c)
					{
						x2 = Actor.toScreenX(c * 40, false);
						y2 = Actor.toScreenY(r * 40, false);
						SoundManager.drawFrame(GLLib.graphics, 2, c, r, x2, y2);
					}
				}
			}
		}
		
		// Restores palette 0 and a full-screen clip so that later drawing is not affected by this
		// pass.
		if(setPaletteFirst)
			sprites[66].setPalette(0);
		else
		{
			sprites[64].setPalette(0);
			sprites[65].setPalette(0);
		}
		
		width = ScreenLayout.screenWidth;
		height = ScreenLayout.screenHeight;
		GLLib.setClip(GLLib.graphics, 0, 0, width, height, true);
	}
	
	public final static void updateLevelLabel(boolean set)
	{
		// Nothing is drawn while a popup or dialog is open.
		if(Hud.popupActive || isDialogActive())
			return;
		
		int x, y;
		if (!set)
		{
			x = Hud.getDrawX(4, 13);
			y = Hud.getDrawY(4, 13);
			int s = 0;
			if (currentScreen2.isPressed(4))
				s = 0;
			else
				s = GLLib.frameCounter % sprites[8].getTileValue(19);
			sprites[8].drawFrame(GLLib.graphics, 19, s, x, y, 0, 0, 0);
		}
		else
		{
			x = Hud.getDrawX(4, 14);
			y = Hud.getDrawY(4, 14);
			int s = 0;
			if (currentScreen2.isPressed(6))
				s = 0;
			else
				s = GLLib.frameCounter % sprites[8].getTileValue(19);
			sprites[8].drawFrame(GLLib.graphics, 20, s, x, y, 0, 0, 0);
		}
		// Shows the two values as "steps/total", for example "3/5".
		Hud.screenWidgets[4][15].label = new StringBuffer().append(collapseSteps).append("/").append(maxDifficulty).toString();
	}
	
	private final static void setPaused(boolean b)
	{
		menuChanged = b;
	}
	
	// State 14 on hide: the holds that update() replays as releases on screen 14 are let go
	private final static void pauseGame()
	{
		mouseDown = false;
		helpOpen2 = false;
	}
	
	// hideNotify: every sound channel stops while hidden; the sound ids stay for showNotify
	private final static void suspendGame()
	{
		SoundManager.safeTick();
	}
	
	private final static void changeLevel(boolean startup)
	{
		cheatsEnabled = false;
		
		// Without startup it resets resources with 2 coins and 6 lives and goes to state 4.
		if(!startup)
		{
			coinCount = 2;
			lifeCount = 6;
			resetResources();
			setPendingState(4);
		}
		else
		{
			Actor.sendCommand(Actor.kills);
			
			// Mode 5 clears the game, reallocates every sound slot, unloads screens 62 to 66,
			// moves on to mode 10, saves and goes to state 4. Any other mode records the best mode
			// reached for the current player, turns messages on only in mode 9, and goes to state
			// 19.
			if(gameMode2 == 5)
			{
				clearGameState();
				for (int i = 0; i < Fixed.soundSlotCount; i++)
					SoundManager.allocateSlot(i);
				for (int i = 62; i <= 66; i++)
					unloadScreen(i);
				gameMode2 = 10;
				lifeCount = 14;
				coinCount = 1;
				saveGameData();
				setPendingState(4);
			}
			else
			{
				if(gameMode2 == 10)
					gameMode2 = 5;
				
				if (currentLevel2 == 0 && maxStateP0 < gameMode2)
					maxStateP0 = gameMode2;
				if (currentLevel2 == 1 && maxStateP1 < gameMode2)
					maxStateP1 = gameMode2;
				
				if(gameMode2 == 9)
					messagesEnabled = true;
				else
					messagesEnabled = false;
				
				setPendingState(19);
				GLLib.setByte(saveData, 29, (byte)-1);
			}
		}
	}
	
	/**
	 * index is ignored. These three helpers always write to widget group 4.
	 */
	private final static void setTextAt(int index, int off, int text)
	{
		Hud.screenWidgets[4][off].setText(text);
	}
	
	public final static void setListener(Actor o)
	{
		if(activeBoard != o)
			activeBoard = o;
	}
	
	// The unit code's name for setListener.
	public final static void attachFocus(Actor o) { setListener(o); }
	
	private final static void setButtonLabel(int index, int off, int text)
	{
		Hud.screenWidgets[4][off].setActionId(text);
	}
	
	/**
	 * The listener is cleared only when it is the given object, so removing an old board does not
	 * drop a newer one.
	 */
	public final static void clearListener(Actor o)
	{
		if(activeBoard == o)
			activeBoard = null;
	}
	
	// The unit code's name for clearListener.
	public final static void detachFocus(Actor o) { clearListener(o); }
	
	private final static void setButtonAlign(int index, int off, int value)
	{
		Hud.screenWidgets[4][off].setRank(value);
	}
	
	private final static void moveCursor(int _x, int _y, int type)
	{
		setCursor(_x, _y, type, 0, 0);
	}
	
	private final static byte[] encodeUtf8(String s)
    {
        byte abyte0[] = null;
        try
        {
            abyte0 = s.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException unsupportedencodingexception) { }
        return abyte0;
    }
	
	@Override
	protected final void pointerDragged(int x, int y)
	{
		try
		{
			// Only two pointers are tracked: any index above 1 is treated as pointer 1. -100 marks
			// a stored position as empty.
			if(GLLib.pointerIndex > 1)
				GLLib.pointerIndex = 1;

			super.pointerDragged(x, y);
			TouchController.queueActive = GLLib.pointerIndex;
			
			long delta = System.currentTimeMillis();
			if(delta - lastPointerTime < (long) 1250
					&& (Math.abs((Fixed.touchEnabled ? (Fixed.touchMode > 1? GLLib.pointersX[0]: GLLib.pointerX) : -1) - pointerDownX) < 30 && Math.abs((Fixed.touchEnabled ? (Fixed.touchMode > 1? GLLib.pointersY[0]: GLLib.pointerY) : -1) - pointerDownY) < 30))
			{
				// a quick repeat touch near the last one triggers nothing here
			}
			
			// A drag ends that pointer's hold replay in update and sets the one-shot flag that the
			// other pointer's next release consumes.
			if (GLLib.pointerIndex != 0)
			{
				helpOpen2 = false;
				pauseMenuOpen = true;
				focusIndex = -100;
				hoverIndex = -100;
			}
			else
			{
				mouseDown = false;
				creditsOpen = true;
				mouseDownX = -100;
				lastTab = -100;
			}
			
			lastPointerTime = delta;
			pointerDownX = Fixed.touchEnabled ? (Fixed.touchMode > 1? GLLib.pointersX[0]: GLLib.pointerX) : -1;
			pointerDownY = Fixed.touchEnabled ? (Fixed.touchMode > 1? GLLib.pointersY[0]: GLLib.pointerY) : -1;
			currentScreen2.onPointerDragged(x, y);
		}
		catch(Exception throwable) {}
	}
    
	@Override
    protected final void pointerPressed(int x, int y)
    {
        try
        {
            if(GLLib.pointerIndex > 1)
                GLLib.pointerIndex = 1;
            super.pointerPressed(x, y);
            TouchController.queueActive = GLLib.pointerIndex;
            
            // Pointer 1 stores its position in focusIndex and hoverIndex, and pointer 0 in
            // mouseDownX and lastTab. Each press also sets a flag that the other pointer's next
            // release consumes.
            if (GLLib.pointerIndex != 0)
            {
                helpOpen2 = true;
				scoresOpen = true;
                focusIndex = x;
                hoverIndex = y;
            }
            else
            {
                mouseDown = true;
                mouseUpPending = true;
                mouseDownX = x;
                lastTab = y;
            }
			
			currentScreen2.onPointerPressed(x, y);
            
           // isFirstRun is set on any press unless the previous screen was 2.
           if(GameScreen.currentLevel != 2)
                isFirstRun = true;
        }
        catch(Exception throwable) { }
    }
	
	@Override
	protected final void pointerReleased(int x, int y)
	{
		try
		{
			if(GLLib.pointerIndex > 1)
				GLLib.pointerIndex = 1;
			
			super.pointerReleased(x, y);
			TouchController.queueActive = GLLib.pointerIndex;
			
			// A release clears its own stored position only when neither of the other pointer's
			// one-shot flags is pending. Otherwise it just consumes one of those flags. Synthetic
			// releases from update skip this step entirely.
			if(!exitPrompt)
			{
				if (GLLib.pointerIndex != 0)
				{
					if(creditsOpen)
						creditsOpen = false;
					else if(mouseUpPending)
						mouseUpPending = false;
					else
					{
						helpOpen2 = false;
						focusIndex = -100;
						hoverIndex = -100;
					}
				}
				else
				{
					if(scoresOpen)
						scoresOpen = false;
					else
					if (pauseMenuOpen)
						pauseMenuOpen = false;
					else
					{
						mouseDown = false;
						mouseDownX = -100;
						lastTab = -100;
					}
				}
			}
			
			currentScreen2.onPointerReleased(x, y);
			
			if (GameScreen.currentLevel != 2)
				isFirstRun = true;
		}
		catch (Exception throwable) { }
	}

	@Override
	public final void sizeChanged(int w, int h) 
	{
		
		new StringBuffer("SIZE CHANGED : ").append(w).append(" x ").append(h).toString();
		
		// Only portrait sizes are forwarded, with width and height swapped, so the base class
		// always receives width at least equal to height.
		if (h > w)
		{
			super.sizeChanged(h, w);
		}
		
	}

	@Override
	public final void showNotify()
	{

		super.showNotify();
		
		try {
			handleEvent(5);
			
			// When no replay is pending, scans channels 0 to 9 and remembers sound 0 if any
			// channel is playing it.
			if(lastActionId == -1 )
			{
				for (int i = 0; i < 10; i++)
				{
					int currentAction = SoundManager.getCurrentSound(i);
					
					if (currentAction != -1)
					{
						if ((currentAction == 0) == true)
						{
							lastActionId = currentAction;
						}
					}
				}
			}

		} catch (Exception exception) { }

	}
	
	@Override
	public final void hideNotify()
	{
		super.hideNotify();
		
		GLLib.onHide();
		
		// handleEvent(4) runs before suspendGame. The replay countdown is armed on every screen
		// except 14.
		if (!GLLib.exiting)
		{
			try
			{
				handleEvent(4);
				if(currentScreen != 14)
					lastKey = 10;
				suspendGame();
			} catch (Exception localException) { }
		}
	}
	
/*
 * Holds the game's shared static state (sprite table, level id, selected board, pending command,
 * mode and panel flags) and draws the in-game touch buttons from that state. Each draw helper
 * reads player and partner state, gameMode2 and the open panels, then draws a background frame and
 * an icon from sprites[49] at a slot of Hud layout 16. A pressed key on currentScreen2 swaps
 * the idle frames for pressed ones. The same static fields drive the level sprite loaders, which
 * open a pack, fill fixed sprites slots and close it again, and updateSlots, which fills the rows
 * of screen 4.
 */

    /**
     * Non-null only while selectLevelSprite or loadLevelSprites has a pack open; both set it
     * before openPack and reset it to null after closePack.
     */
    public static String currentPackName = null;

    public static boolean collapsed;

    /** Draws every visible tile as a colored cell labelled with its tile type. */
    public static void drawTileMap() {
        String str;
        int l;
        int i1;
        int j1;
        int k1;
        int i2;
        l = canvas.getWidth();
        i1 = canvas.getHeight();

        // Resets the clip to the whole canvas, so cells near the edges are drawn in full even if
        // an earlier clip was narrower.
        setClip(graphics, 0, 0, l, i1, true);

        // Visible rectangle in world pixels, as left, top, right and bottom.
        final int[] draw_pos = new int[]{
            Actor.cameraX,
            Actor.cameraY,
            Actor.cameraX + ScreenLayout.screenWidth,
            Actor.cameraY + ScreenLayout.screenHeight
        };

        // Each tile is 40 pixels square; cells are filled 39 wide, which leaves a one-pixel gap
        // between neighbours.
        final int scale = 40;

        // The bounds run one tile past each edge so tiles cut by the screen border are still
        // drawn. For example, with cameraX 100 and a width of 800, the columns run from 100/40-1 =
        // 1 to 900/40+1 = 23; l and i1 are reused as counters after holding the canvas size.
        for (i1 = draw_pos[1] / scale - 1; i1 <= (draw_pos[3] / scale + 1); i1++) {
            for (l = draw_pos[0] / scale - 1; l <= (draw_pos[2] / scale + 1); l++) {
                i2 = Actor.tileAt(l, i1);
                // Converts the tile index to a screen position by subtracting the camera offset;
                // tile column 3 with cameraX 100 lands at x = 120-100 = 20.
                j1 = l * scale - draw_pos[0];
                k1 = i1 * scale - draw_pos[1];

                if (i2 == 2) {
                    graphics.setColor(0x6E7175);
                    fillRect(graphics, j1, k1, 39, 39, true);
                } else if (i2 == 1) {
                    graphics.setColor(0x4D98EC);
                    fillRect(graphics, j1, k1, 39, 39, true);
                } else if (i2 == 0) {
                    graphics.setColor(0xF8C30B);
                    fillRect(graphics, j1, k1, 39, 39, true);
                } else if (i2 == 4) {
                    graphics.setColor(0x50C175);
                    fillRect(graphics, j1, k1, 39, 39, true);
                } else if (i2 == 10) {
                    graphics.setColor(0x00FFFF);
                    fillRect(graphics, j1, k1, 39, 39, true);
                } else if (i2 == 8) {
                    graphics.setColor(0x4E4EBB);
                    fillRect(graphics, j1, k1, 39, 39, true);
                } else if (i2 == 9 || i2 == 7) {
                    graphics.setColor(0xFF0000);
                    drawLine(graphics, j1 + 4, k1 + 4, j1 + 40 - 4, k1 + 40 - 4, true);
                    drawLine(graphics, j1 + 40 - 4, k1 + 4, j1 + 4, k1 + 40 - 4, true);
                } else if (i2 == 11 || i2 == 12 || i2 == 13 || i2 == 14) {
                    graphics.setColor(0x4E4EBB);
                    fillRect(graphics, j1, k1, 39, 39, true);
                    graphics.setColor(0xFF00FF);

                    if (i2 == 11) {
                        drawLine(graphics, j1, k1, j1 + 40, k1 + 20, true);
                    } else if (i2 == 12) {
                        drawLine(graphics, j1, k1 + 20, j1 + 40, k1 + 40, true);
                    } else if (i2 == 13) {
                        drawLine(graphics, j1, k1 + 40, j1 + 40, k1 + 20, true);
                    } else if (i2 == 14) {
                        drawLine(graphics, j1, k1 + 20, j1 + 40, k1, true);
                    }
                } else if (i2 == 5 || i2 == 6) {
                    graphics.setColor(0x4E4EBB);
                    fillRect(graphics, j1, k1, 39, 39, true);
                    graphics.setColor(0xFF00FF);

                    if (i2 == 5) {
                        drawLine(graphics, j1, k1, j1 + 40, k1 + 40, true);
                    } else if (i2 == 6) {
                        drawLine(graphics, j1 + 40, k1, j1, k1 + 40, true);
                    }
                }

                // Only -1 and -2 skip the outline and label; every other value, including ones
                // with no colour branch above, gets a green outline and its number drawn at the
                // cell centre.
                if (i2 == -1 || i2 == -2) {
                    continue;
                }

                graphics.setColor(0x00FF00);
                drawRect(graphics, j1, k1, 39, 39, true);
                str = (new StringBuffer()).append(i2).toString();
                drawString(str, j1 + 20, k1 + 20, 3);
            }
        }
    }

    /**
     * Returns "latam" when emulator.GLEmulator can be loaded; if that class is absent,
     * Class.forName throws and the catch falls back to the microedition.locale property.
     */
    private static String getLocale() {
        String locale = null;

        try {
            if (Class.forName("emulator.GLEmulator") != null) {
                locale = "latam";
            } else {
                locale = midlet.getProperty("microedition.locale");
            }
        } catch (Throwable t) {
            locale = midlet.getProperty("microedition.locale");
        }
        return locale;
    }

    /**
     * When set, drawHelpButtons draws nothing and drawCounterButton draws even without an active
     * board.
     */
    static boolean panelOpen;

    /**
     * When set, drawBottomButtons draws nothing.
     */
    static boolean bottomHidden;

    public static void clearSelectedItem() {
        activeBoard = null;
    }

    // The unit code's name for clearSelectedItem.
    public static void clearFocus() { clearSelectedItem(); }

    // No code keeps a loop for this to reset; Actor releases the unit that calls it right after.
    public static void resetLoop() {
    }

    private void drawPendingCommand() {
        // In this player mode and state, nothing is drawn; drawCenterButton and drawBottomButtons
        // start with the same check.
        if (Actor.player.mode == 65536 && Actor.player.state == 8) {
            return;
        }
        // While a command is pending and touch area 10000 is not hovered, draws that command's
        // animation at slot 0. The frame is frameCounter modulo the frame count, so with 6 frames
        // and frameCounter 13 it shows frame 1.
        if (pendingCommand != -1 && !currentScreen2.isHovered(10000)) {
            switch (pendingCommand) {
                case 14:
                    sprites[49].drawFrame(graphics, 46, GLLib.frameCounter % sprites[49].getTileValue(46), Hud.getDrawX(16, 0), Hud.getDrawY(16, 0), 0, 0, 0);
                    break;

                case 16:
                    sprites[49].drawFrame(graphics, 47, GLLib.frameCounter % sprites[49].getTileValue(47), Hud.getDrawX(16, 0), Hud.getDrawY(16, 0), 0, 0, 0);
                    break;

                case 12:
                    sprites[49].drawFrame(graphics, 50, GLLib.frameCounter % sprites[49].getTileValue(50), Hud.getDrawX(16, 0), Hud.getDrawY(16, 0), 0, 0, 0);
                    break;

                case 11:
                    sprites[49].drawFrame(graphics, 49, GLLib.frameCounter % sprites[49].getTileValue(49), Hud.getDrawX(16, 0), Hud.getDrawY(16, 0), 0, 0, 0);
                    break;

                case 10:
                    sprites[49].drawFrame(graphics, 48, GLLib.frameCounter % sprites[49].getTileValue(48), Hud.getDrawX(16, 0), Hud.getDrawY(16, 0), 0, 0, 0);
                    break;

            }
        }
        // Stops here so the slot-0 base frame below is not drawn over the command frame; a pending
        // value with no case above leaves the slot empty.
        if (pendingCommand != -1 && !currentScreen2.isHovered(10000)) {
            return;
        }
        // Outside the special modes, the base frame is hidden while the partner plays animation
        // 118.
        if (!isSpecialMode2() && Actor.partner.anim.sequenceIndex == 118) {
            return;
        }
        if (currentScreen2.isHovered(10000)) {
            // A value of -9999 from keyFromAngle keeps the base frame 0; any other value draws the
            // frame picked by TouchController.keyToDigit().
            if (currentScreen2.keyFromAngle() == -9999) {
                sprites[49].drawRepeat(graphics, 0, Hud.getDrawX(16, 0), Hud.getDrawY(16, 0), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, TouchController.keyToDigit(), Hud.getDrawX(16, 0), Hud.getDrawY(16, 0), 0, 0, 0);
            }
        } else {
            sprites[49].drawRepeat(graphics, 0, Hud.getDrawX(16, 0), Hud.getDrawY(16, 0), 0, 0, 0);
        }
    }

    private static void drawActionButtons() {
        // With a board in animation 1 in gameMode2 0, key 5 shows the pressed background plus icon
        // 52 at slot 4; otherwise the idle background is overlaid at slot 1 with animation 51.
        if (activeBoard != null && activeBoard.anim.sequenceIndex == 1 && gameMode2 == 0) {
            if (currentScreen2.isPressed(5)) {
                sprites[49].drawRepeat(graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 52, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawFrame(graphics, 51, GLLib.frameCounter % sprites[49].getTileValue(51), Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
            }
        } else if ((Actor.player.mode == 196608 || Actor.player.mode == 262144) && Actor.partner.anim.sequenceIndex != 118) {
        } else if (helpOpen && ((Actor.player.target == null) || (Actor.player.mode != 393216) || !Actor.player.hasWFlag(268435456))) {
            if (currentScreen2.isPressed(5)) {
                sprites[49].drawRepeat(graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 52, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 53, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
            }
        }
    }

    private static void drawExtraButtons() {
        // carriedSprite is checked for null before its animation is read; drawing also needs a
        // selected board and partner animation 118.
        if (Actor.carriedSprite != null && activeBoard != null && Actor.carriedSprite.anim.sequenceIndex == 1 && Actor.partner.anim.sequenceIndex == 118) {
            if (currentScreen2.isPressed(5)) {
                sprites[49].drawRepeat(graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
            }
            sprites[49].drawRepeat(graphics, 18, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
        }
    }

    private static void drawSideButtons() {
        if (Actor.player.target != null && Actor.player.mode == 393216 && Actor.player.hasWFlag(268435456)) {
            // While the partner plays animation 18 and the player moves horizontally in either
            // direction, one icon pair is used; defaultSprite and other players get different
            // icons.
            if (Actor.partner.anim.sequenceIndex == 18 && (Actor.player.velX > 0 || Actor.player.velX < 0)) {
                sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 10 : 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                if (Actor.player == Actor.defaultSprite) {
                    sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 38 : 26, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                } else {
                    sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 39 : 27, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                }
            } else if (Actor.player.target != null) {
                sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 10 : 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                if (Actor.player == Actor.defaultSprite) {
                    sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 35 : 20, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                } else {
                    sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 36 : 25, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                }
            }
        }
    }

    private static void drawCounterButton() {
        // k stays -1 when the player has no target, so only panelOpen can then enable the button.
        if (Actor.carriedSprite != null) {
            int k = -1;
            if (Actor.player.target != null) {
                k = Actor.player.target.type;
            }
            if (getPressedKey() == 5) {
                blinkTimer = 4;
            }
            // Parsed as (activeBoard set and target type 16) or panelOpen.
            if (activeBoard != null && k == 16 || panelOpen) {
                // Blink trace: a press sets 4, so that frame shows the pressed pair and drops the
                // timer to 3. The next frames show the idle pair while it falls to -1 and stops.
                // Holding key 5 resets it to 4 every frame, so the pressed pair stays up. The
                // timer only moves while the button is drawn.
                if (blinkTimer < 4) {
                    sprites[49].drawRepeat(graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                    sprites[49].drawFrame(graphics, 43, GLLib.frameCounter % sprites[49].getTileValue(43), Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                } else {
                    sprites[49].drawRepeat(graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                    sprites[49].drawRepeat(graphics, 34, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                }
                if (blinkTimer >= 0) {
                    blinkTimer--;
                }
            }
        }
    }

    private static void drawSoftkeys() {
        // carriedSprite.anim is read without a null check, so this relies on carriedSprite being
        // set whenever activeBoard is set. These softkeys use key 0 and slots 2 and 3.
        if (activeBoard != null && (Actor.carriedSprite.anim.sequenceIndex == 28 || Actor.carriedSprite.anim.sequenceIndex == 20)) {
            if (Actor.player == Actor.defaultSprite) {
                if (currentScreen2.isPressed(0)) {
                    sprites[49].drawRepeat(graphics, 10, Hud.getDrawX(16, 2), Hud.getDrawY(16, 2), 0, 0, 0);
                    sprites[49].drawRepeat(graphics, 41, Hud.getDrawX(16, 3), Hud.getDrawY(16, 3), 0, 0, 0);
                } else {
                    sprites[49].drawRepeat(graphics, 9, Hud.getDrawX(16, 2), Hud.getDrawY(16, 2), 0, 0, 0);
                    sprites[49].drawFrame(graphics, 44, GLLib.frameCounter % sprites[49].getTileValue(44), Hud.getDrawX(16, 3), Hud.getDrawY(16, 3), 0, 0, 0);
                }
            } else if (currentScreen2.isPressed(0)) {
                sprites[49].drawRepeat(graphics, 10, Hud.getDrawX(16, 2), Hud.getDrawY(16, 2), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 40, Hud.getDrawX(16, 3), Hud.getDrawY(16, 3), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, 9, Hud.getDrawX(16, 2), Hud.getDrawY(16, 2), 0, 0, 0);
                sprites[49].drawFrame(graphics, 45, GLLib.frameCounter % sprites[49].getTileValue(45), Hud.getDrawX(16, 3), Hud.getDrawY(16, 3), 0, 0, 0);
            }
        }
    }

    private static void drawHelpButtons() {
        if (panelOpen || helpOpen) {
            return;
        }
        // l stays -1 and flag3 stays false when nothing is carried, which rules out the animated
        // idle pair below.
        int l = -1;
        boolean flag3 = false;
        if (Actor.carriedSprite != null) {
            l = Actor.carriedSprite.anim.sequenceIndex;
            // True when bit 0x800 of the carried sprite's flags is clear.
            flag3 = (Actor.carriedSprite.flags & 0x800) == 0;
        }
        // Side effect of drawing: any target whose type is not 33 is dropped every frame this
        // method runs past its first check.
        if (Actor.player.target != null && Actor.player.target.type != 33) {
            Actor.player.target = null;
        }
        // Draws in hard mode when no board is selected and flag 268435456 is clear, or when there
        // is no target and the player is defaultSprite or firstPlayer.
        if (Actor.isHardMode() && activeBoard == null && !Actor.player.hasWFlag(268435456) || (Actor.player.target == null) && (Actor.player == Actor.defaultSprite || Actor.player == Actor.firstPlayer) || gameMode2 == 5 && l == 0 && (Actor.player.anim.sequenceIndex == 2) && (Actor.player.anim.sequenceIndex == 22)) {
            if (Actor.player == Actor.defaultSprite) {
                if (currentScreen2.isPressed(5)) {
                    sprites[49].drawRepeat(graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                    sprites[49].drawRepeat(graphics, 31, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                } else {
                    // When the carried sprite is in animation 21 with bit 0x800 clear, animated
                    // frames 1 and 39 replace the static idle pair.
                    if (l == 21 && flag3) {
                        sprites[49].drawFrame(graphics, 1, GLLib.frameCounter % sprites[49].getTileValue(1), Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                        sprites[49].drawFrame(graphics, 39, GLLib.frameCounter % sprites[49].getTileValue(39), Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                    } else {
                        sprites[49].drawRepeat(graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                        sprites[49].drawRepeat(graphics, 16, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
                    }
                }
            } else if (currentScreen2.isPressed(5)) {
                sprites[49].drawRepeat(graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 30, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 15, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
            }
        }
    }

    private static void drawCenterButton() {
        if (Actor.player.mode == 65536 && Actor.player.state == 8) {
            return;
        }
        if (activeBoard != null) {
            return;
        }
        // With flag 268435456 set, the button is shown only in mode 65536, or in mode 131072 when
        // gameMode2 is 1.
        if (Actor.player.hasWFlag(268435456) && Actor.player.mode != 65536 && (Actor.player.mode != 131072 || gameMode2 != 1)) {
            return;
        }
        if (Actor.partner.anim.sequenceIndex == 118) {
            return;
        }
        if (isSpecialMode2()) {
            return;
        }
        if (Actor.isHardMode()) {
            return;
        }
        if (helpOpen) {
            return;
        }
        // Uses the same icon frames, 30 pressed and 15 idle, as drawHelpButtons draws for players
        // other than defaultSprite.
        if (currentScreen2.isPressed(5)) {
            sprites[49].drawRepeat(graphics, 10, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
            sprites[49].drawRepeat(graphics, 30, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
        } else {
            sprites[49].drawRepeat(graphics, 9, Hud.getDrawX(16, 1), Hud.getDrawY(16, 1), 0, 0, 0);
            sprites[49].drawRepeat(graphics, 15, Hud.getDrawX(16, 4), Hud.getDrawY(16, 4), 0, 0, 0);
        }
    }

    private static void drawBottomButtons() {
        if (Actor.player.mode == 65536 && Actor.player.state == 8) {
            return;
        }
        if (Actor.partner.anim.sequenceIndex == 118) {
            return;
        }
        // With flag 268435456 set, the bottom pair stays visible only in modes 65536, 131072 and
        // 262144.
        if (Actor.player.hasWFlag(268435456) && Actor.player.mode != 65536 && (Actor.player.mode != 131072) && (Actor.player.mode != 262144)) {
            return;
        }
        if (bottomHidden) {
            return;
        }
        // Either key 1 or key 2 shows the pressed frames at slots 2 and 3.
        if (currentScreen2.isPressed(1) || currentScreen2.isPressed(2)) {
            sprites[49].drawRepeat(graphics, 10, Hud.getDrawX(16, 2), Hud.getDrawY(16, 2), 0, 0, 0);
            sprites[49].drawRepeat(graphics, 32, Hud.getDrawX(16, 3), Hud.getDrawY(16, 3), 0, 0, 0);
        } else {
            sprites[49].drawRepeat(graphics, 9, Hud.getDrawX(16, 2), Hud.getDrawY(16, 2), 0, 0, 0);
            sprites[49].drawRepeat(graphics, 17, Hud.getDrawX(16, 3), Hud.getDrawY(16, 3), 0, 0, 0);
        }
    }

    public static boolean isReady() {
        // True only when hasUnvisitedCell() holds and canContinue is set.
        return hasUnvisitedCell() && canContinue;
    }

    public static boolean isPanelVisible() {
        // Visibility of widget 12 on the current UI screen.
        return Hud.getWidgetOfCurrent(12).isVisible();
    }

    public static boolean isSpecialMode2() {
        // Modes 3 and 6; mode 3 also counts for isAltMode, so the two checks overlap.
        return gameMode2 == 3 || gameMode2 == 6;
    }

    public static boolean isAltMode() {
        return gameMode2 == 3 || gameMode2 == 8;
    }

    /**
     * Mode 8 alone, which isAltMode also accepts.
     */
    public static boolean isFullMode() {
        return gameMode2 == 8;
    }

    public static void selectLevelSprite() {

        // Cleared first, so a levelId with no branch below leaves slot 2 null.
        GameScreen.sprites[2] = null;
        GameScreen.currentPackName = "/4";
        openPack(GameScreen.currentPackName);
        // This check stands alone: for level 4 none of the else-if branches below match, so slot 2
        // keeps sprites[56].
        if (GameScreen.levelId == 4) {
            ensureScreenLoaded(56);
            GameScreen.sprites[2] = GameScreen.sprites[56];

        }
        // Each branch loads one sprite into its own slot and aliases it into slot 2; for example,
        // levelId 12 loads 52 and sets sprites[2] = sprites[52].
        if (GameScreen.levelId == 20) {
            ensureScreenLoaded(61);

            GameScreen.sprites[2] = GameScreen.sprites[61];
        } else if (GameScreen.levelId == 3) {
            ensureScreenLoaded(55);
            GameScreen.sprites[2] = GameScreen.sprites[55];

        } else if (GameScreen.levelId == 5) {
            ensureScreenLoaded(54);

            GameScreen.sprites[2] = GameScreen.sprites[54];

        } else if (GameScreen.levelId == 2) {
            ensureScreenLoaded(58);

            GameScreen.sprites[2] = GameScreen.sprites[58];

        } else if (GameScreen.levelId == 1) {
            ensureScreenLoaded(57);

            GameScreen.sprites[2] = GameScreen.sprites[57];

        } else if (GameScreen.levelId == 15) {
            ensureScreenLoaded(59);

            GameScreen.sprites[2] = GameScreen.sprites[59];

        } else if (GameScreen.levelId == 16) {
            ensureScreenLoaded(50);

            GameScreen.sprites[2] = GameScreen.sprites[50];

        } else if (GameScreen.levelId == 12) {
            ensureScreenLoaded(52);

            GameScreen.sprites[2] = GameScreen.sprites[52];

        } else if (GameScreen.levelId == 11) {
            ensureScreenLoaded(51);

            GameScreen.sprites[2] = GameScreen.sprites[51];

        } else if (GameScreen.levelId == 10) {
            ensureScreenLoaded(53);

            GameScreen.sprites[2] = GameScreen.sprites[53];

        } else if (GameScreen.levelId == 0) {
            // Level 0 reloads slot 2 itself, filling the slot cleared above.
            ensureScreenLoaded(2);

            GameScreen.sprites[2] = GameScreen.sprites[2];

        }
        GLLib.closePack();
        GameScreen.currentPackName = null;
    }

    /**
     * Three base maps put back into slots 69 to 71 at the start of every loadLevelSprites call,
     * which undoes any aliasing left by an earlier level 15 or 16 load.
     */
    private static TileMap[] dialogs;

    private static void loadLevelSprites() {
        GameScreen.currentPackName = "/2";
        openPack(GameScreen.currentPackName);
        // Pack array 0 is the default map data; levels 16 and 15 replace it with arrays 10 and 11.
        short[] si = (short[]) readPackArray(0);

        if (GameScreen.levelId == 16) {
            si = (short[]) readPackArray(10);
        } else if (GameScreen.levelId == 15) {
            si = (short[]) readPackArray(11);
        }
        GameScreen.sprites[69] = GameScreen.dialogs[0];
        GameScreen.sprites[70] = GameScreen.dialogs[1];
        GameScreen.sprites[71] = GameScreen.dialogs[2];
        // Data must be loaded into 69 before 70 and 71 copy from it, and each copy is followed by
        // recompute.
        GameScreen.sprites[69].setData(si);
        GameScreen.sprites[70].copyFrom(GameScreen.sprites[69]);
        GameScreen.sprites[70].recompute();
        GameScreen.sprites[71].copyFrom(GameScreen.sprites[69]);
        GameScreen.sprites[71].recompute();
        if (GameScreen.levelId == 15) {
            // Loads 72 to 74 only when any of them is missing, then makes slots 69 to 71 alias
            // them.
            if (GameScreen.sprites[72] == null || GameScreen.sprites[73] == null || GameScreen.sprites[74] == null) {
                ensureScreenLoaded(72);
                ensureScreenLoaded(73);
                ensureScreenLoaded(74);
            }
            GameScreen.sprites[69] = GameScreen.sprites[72];
            GameScreen.sprites[70] = GameScreen.sprites[73];
            GameScreen.sprites[71] = GameScreen.sprites[74];
            GameScreen.sprites[70].copyFrom(GameScreen.sprites[72]);
            GameScreen.sprites[70].recompute();
            GameScreen.sprites[71].copyFrom(GameScreen.sprites[72]);
            GameScreen.sprites[71].recompute();
            // After the new data is loaded into 72, the copies below make 73 and 74, which are
            // also reachable as 70 and 71, match it.
            GameScreen.sprites[72].setData(si);

            GameScreen.sprites[73].copyFrom(GameScreen.sprites[72]);
            GameScreen.sprites[73].recompute();
            GameScreen.sprites[74].copyFrom(GameScreen.sprites[72]);
            GameScreen.sprites[74].recompute();

        } else if (GameScreen.levelId == 16) {

            // Same sequence as level 15, using slots 75 to 77 and the data from pack array 10.
            if (GameScreen.sprites[75] == null || GameScreen.sprites[76] == null || GameScreen.sprites[77] == null) {
                ensureScreenLoaded(75);
                ensureScreenLoaded(76);
                ensureScreenLoaded(77);
            }
            GameScreen.sprites[69] = GameScreen.sprites[75];
            GameScreen.sprites[70] = GameScreen.sprites[76];
            GameScreen.sprites[71] = GameScreen.sprites[77];
            GameScreen.sprites[70].copyFrom(GameScreen.sprites[75]);
            GameScreen.sprites[70].recompute();
            GameScreen.sprites[71].copyFrom(GameScreen.sprites[75]);
            GameScreen.sprites[71].recompute();
            GameScreen.sprites[75].setData(si);

            GameScreen.sprites[76].copyFrom(GameScreen.sprites[75]);
            GameScreen.sprites[76].recompute();
            GameScreen.sprites[77].copyFrom(GameScreen.sprites[75]);
            GameScreen.sprites[77].recompute();

        }
        // Runs while the pack is still open, just before it is closed.
        clearUnusedResources();
        GLLib.closePack();
        GameScreen.currentPackName = null;
    }

    /**
     * Each row holds a text id at [0] and a button label at [1]; updateSlots maps rows onto the
     * widgets named by the two arrays below.
     */
    private static int[][] slotEntries;
    private static int[] slotTextIds;
    private static int[] slotButtonIds;

    public static void updateSlots() {
        int i1;
        if (collapsed) {
            // Input action 8 expands a collapsed list and action 7 collapses an expanded one. Each
            // change reloads screen 4, adjusts collapseSteps and plays sound 37. While a dialog is
            // active the method returns at once, and the rows are not refreshed either.
            if (Hud.inputAction == 8) {
                if (isDialogActive()) {
                    return;
                }
                collapsed = false;
                Hud.loadScreen(4, true, false);
                collapseSteps++;
                playSound(37, false);
            }
        } else if (Hud.inputAction == 7) {
            if (isDialogActive()) {
                return;
            }
            collapsed = true;
            Hud.loadScreen(4, true, false);
            collapseSteps--;
            playSound(37, false);
        }
        // collapseSteps is therefore always 1 while collapsed, and never below 1.
        if (collapseSteps <= 0 || collapsed) {
            collapseSteps = 1;
        }
        for (i1 = 0; i1 < slotEntries.length; i1++) {
            if (collapsed) {
                if (i1 >= slotTextIds.length) {
                    continue;
                }
                // the first entry is skipped unless canOpenBrowser is set
                int entryIndex = i1;
                if (canOpenBrowser) {
                    entryIndex = i1;
                } else {
                    entryIndex = i1 + 1;
                }
                // Rows are made visible here because the expanded branch may have hidden them.
                Hud.screenWidgets[4][i1].setVisible(true);
                setTextAt(4, slotTextIds[i1], slotEntries[entryIndex][0]);
                setButtonLabel(4, slotButtonIds[i1], slotEntries[entryIndex][1]);
                setButtonAlign(4, slotButtonIds[i1], i1);
                continue;
            }
            // Expanded rows continue after the collapsed ones. For example, with 3 text widgets
            // and canOpenBrowser false, collapsed shows entries 1 to 3 and expanded row 0 shows
            // entry 4. With 5 entries, expanded row 1 asks for entry 5, which is past the end, so
            // that row is hidden.
            int k1 = slotTextIds.length + i1;
            int l1 = k1;
            if (!canOpenBrowser) {
                l1 = k1 + 1;
            }
            if (l1 < slotEntries.length) {
                setTextAt(4, slotTextIds[i1], slotEntries[l1][0]);
                setButtonLabel(4, slotButtonIds[i1], slotEntries[l1][1]);
                setButtonAlign(4, slotButtonIds[i1], i1);
                continue;
            }
            if (i1 >= slotTextIds.length) {
                continue;
            }
            Hud.setWidgetVisible(slotTextIds[i1], false);
            Hud.setWidgetVisible(slotButtonIds[i1], false);
        }
        // Runs after every refresh whenever save byte 8 is -1.
        if (saveData[8] == -1) {
            Hud.updateLinkedSlots(4, 82);
        }
    }

    /**
     * Lets drawPendingCommand draw the slot-0 base frame again.
     */
    public static void clearPendingCommand() {
        pendingCommand = -1;
    }
} // end class
