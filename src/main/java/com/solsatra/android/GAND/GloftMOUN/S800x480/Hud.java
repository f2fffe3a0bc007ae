/*
 * Builds menu screens and the in-game HUD from packed layout records, and runs them through
 * numbered events. enterScreen parses the records for a layout id from the "/13" pack into
 * screenLayouts, shifting coordinates from an 800x480 design to the real screen, and loadScreen
 * turns each row into a Hud widget in screenWidgets. runScreenEvent maps a game state to its
 * layout and handles five events: 0 builds, 1 reads input through handleInput, 2 draws and runs
 * pendingAction, 3 frees, and 4 resets cursors. Popup layouts 5 and 6 are pushed onto stackFrames
 * and removed by popOverlay. While a popup is up, only it draws and takes input.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Each instance is one widget built from a layout row; everything else (screens, popups, cursors
 * and input) is static state shared by all screens.
 */
public final class Hud implements ScreenLayout {
    /**
     * Page of the layout-9 slider, 0 to 7; it indexes GameScreen.levelTextIds and chooses which
     * widget tag ranges are visible.
     */
    private static int sliderStep;
    /**
     * Version text built on entering game state 15 and shown by widget 2 of layout 8.
     */
    private static String versionName;
    /**
     * Decremented each time a marker sequence of fewer than three finishes on the HUD; once it
     * drops below zero, marker widgets 18 to 23 are hidden.
     */
    public static int retryCount;
    /**
     * Key code for this frame, set by handleInput. Held keys give 0 to 6, and keys pressed this
     * frame give 7 to 13, each pressed code being its held code plus seven; -1 means no key.
     */
    public static byte inputAction;
    /**
     * Parse buffer for enterScreen: up to 40 records of 16 ints each, refilled on every parse and
     * copied row by row into screenLayouts.
     */
    private static int[][] recordTable;
    /**
     * Byte offset into the pack data; readByte and readShort advance it, so field reads must stay
     * in record order.
     */
    private static int readPos;
    /**
     * Index of the last record parsed; it starts at -1 so the first record lands at 0.
     */
    private static int recordCount;
    /**
     * First visible entry of a three-row list window. handleInput moves it on tracked layouts,
     * event 0 resets it to 0, and several states copy it into screenCursor[11].
     */
    static int sliderPos;
    /**
     * Number of list entries for layout 11, capped at 10 and set on entering game state 7.
     */
    static int sliderMax;
    /**
     * Rows shown at once, the smaller of sliderMax and 3; sliderPos runs from 0 to sliderMax -
     * sliderSpan.
     */
    static int sliderSpan;
    /**
     * True while a frame is on stackFrames; drawScreen and handleInput then serve only the popup's
     * layout.
     */
    public static boolean popupActive;
    /**
     * Layout ids whose widgets with the bitOf(6) feature form a cursor list. Their ranks count
     * toward focusableCount, press codes 9 and 10 move sliderPos, and linked text on the cursor
     * entry gets a highlight palette.
     */
    private static int[] trackedScreens = {2, 4, 5, 7, 10, 11, 14, 15};
    /**
     * Layout ids whose bitOf(5) widgets form a selection list, stepped by codes 7 and 8 through
     * selectionIndex and bounded by maxSelection.
     */
    private static int[] listedScreens = new int[0];
    /**
     * Parsed rows cached per layout id 0 to 19. Each row is [type, id, x, y, field count, type
     * fields...]. unloadScreen keeps them, so reloading a layout skips both the pack read and the
     * coordinate shift.
     */
    private static int[][][] screenLayouts = new int[20][][];
    /**
     * Live widgets per layout id, one per layout row in row order; null while that layout is
     * unloaded.
     */
    public static Hud[][] screenWidgets = new Hud[20][];
    /**
     * False while an intro animation chain runs. handleInput then reads no keys until the widget
     * named by focusedId finishes with no link left to reveal.
     */
    private static boolean autoAdvance = true;
    /**
     * Widget id currently holding the intro chain; loadScreen sets it from a type-2 row with the
     * bitOf(4) feature, and handleInput passes it along links.
     */
    private static int focusedId = -1;
    /**
     * Root layout of each loaded layout. A layout loaded while no screen is current becomes its
     * own root; otherwise it inherits the current screen's root.
     */
    private static int[] parentScreen = new int[20];
    /**
     * Layout id whose widgets getWidgetOfCurrent reads; event 3 sets it to -1. Popup loads leave
     * it unchanged.
     */
    public static int currentScreen = -1;
    /**
     * Action id chosen by handleInput. It is passed to GameScreen.handleCommand on the draw event,
     * then reset to -1.
     */
    private static int pendingAction = -1;
    /**
     * Per layout, the rank currently selected in the bitOf(5) selection list.
     */
    private static int[] selectionIndex = new int[20];
    /**
     * Per layout, the rank of the cursor entry in the bitOf(6) list, compared with each widget's
     * rank for highlighting and activation. Event 4 sets it to -1, or to -5 on game states 21, 8
     * and 23.
     */
    public static int[] screenCursor = new int[20];
    /**
     * Highest bitOf(5) rank seen while loading each listed layout; ranks 98 to 100 are ignored.
     */
    private static int[] maxSelection = new int[20];
    /**
     * Highest bitOf(6) rank seen while loading each tracked layout, ignoring ranks 98 to 100. It
     * drops by one per removed entry, and loadScreen only ever raises it.
     */
    private static int[] focusableCount = new int[20];
    /**
     * (layout id, row) pairs anchored to the bottom-right corner: the full width and height
     * differences from 800x480 are added to their position.
     */
    private static int[][] bottomRightSlots = {{3, 12}, {4, 12}, {8, 3}, {9, 34}, {10, 8}, {11, 4}, {13, 16}, {14, 10}, {15, 8}, {17, 14}, {18, 2}, {7, 15}};
    /**
     * (layout id, row) pairs anchored to the bottom edge: they get the full height difference and
     * keep their authored x.
     */
    private static int[][] bottomSlots = {{7, 14}, {8, 5}, {8, 4}};
    /**
     * (layout id, row) pairs kept at their authored position on both axes. Rows listed in no table
     * are centred by adding half of each difference.
     */
    private static int[][] fixedSlots = {{2, 0}, {2, 1}, {3, 0}, {3, 1}, {3, 2}, {3, 3}, {3, 4}, {3, 5}, {3, 6}, {3, 7}, {3, 8}, {3, 9}, {3, 10}, {3, 11}, {4, 0}, {4, 1}, {5, 0}, {5, 1}, {5, 2}, {5, 3}, {5, 4}, {5, 5}, {5, 6}, {5, 7}, {6, 0}, {6, 1}, {6, 2}, {6, 4}, {7, 0}, {7, 1}, {8, 0}, {8, 1}, {8, 2}, {8, 6}, {9, 0}, {9, 1}, {10, 0}, {10, 1}, {11, 0}, {11, 1}, {12, 0}, {13, 0}, {14, 0}, {14, 1}, {15, 0}, {15, 1}, {17, 0}, {17, 1}, {18, 0}, {18, 1}, {19, 0}, {19, 1}};
    /**
     * Set when three HUD markers begin their slide to the picture centre. It is cleared once all
     * three are hidden, or when the HUD exits to any next state but 11.
     */
    public static boolean waitingForDrop = false;
    /**
     * Authored positions of HUD marker widgets 21 to 23, saved on entry so each marker can return
     * there after its slide.
     */
    public static int[] savedX = new int[3];
    public static int[] savedY = new int[3];
    /**
     * Centre of HUD widget 1, the point the markers slide to.
     */
    private static int dragStartX = -1;
    private static int dragStartY = -1;
    /**
     * Number of frames a marker slide takes; each frame moves the marker one tenth of its starting
     * offset.
     */
    private static int dragStep = 10;
    /**
     * Set by drawWidget after it narrows the clip, so that drawScreen restores the full clip after
     * that widget.
     */
    private static boolean needsRedraw = false;
    /**
     * Reused to turn HUD counters into text without allocating a buffer each frame.
     */
    private static StringBuffer scoreBuffer = new StringBuffer();
    /**
     * Title text for layout 13, built once while the game state is 19 and reused until textCached
     * is cleared.
     */
    private static String cachedText = "";
    public static boolean textCached = false;
    /**
     * Pixels per frame for ticker text and for the credits; other vertical scrollers move at half
     * this. It is reset to 2 when game state 15 exits.
     */
    public static int scrollSpeed = 2;
    /**
     * Index of the top popup frame in stackFrames, -1 when none.
     */
    static int stackTop = -1;
    /**
     * Popup frames: [0] layout id (5 for an overlay, 6 for a dialog), [1] title text id, [2]
     * message text id, [3] and [4] button action ids, [5] starting cursor.
     */
    static int[][] stackFrames = new int[1][6];
    /**
     * Optional label per popup frame that replaces the message text.
     */
    private static String[] stackLabels = new String[1];
    /**
     * Shared result of fillFrameRect. Each call overwrites it, so read it before the next call.
     */
    private static int[] scratchRect = new int[4];
    /**
     * Widget id revealed when this widget's animation finishes; when linkTarget2 is also set,
     * every row between the two targets is revealed.
     */
    private int linkTarget;
    private int linkTarget2;
    /**
     * Palette used for drawing; text treats -1 as 0. Set to 3 on text whose entry is removed or
     * placed.
     */
    private int drawMode;
    private int textId;
    /**
     * Text anchor flags, read from the offsets drawScreen applies: horizontal 4 left, 1 centre, 8
     * right; vertical 16 top, 2 centre, 32 bottom.
     */
    private int flags;
    /**
     * Widget id of the item this text labels; that item's rank decides when the text is
     * highlighted. -1 means none.
     */
    private int linkedSlot;
    /**
     * Marks a filled slot: handleInput skips such widgets, and layout 17 draws them with palette
     * 2.
     */
    public boolean isPlaced;
    /**
     * Option bits from field 5 of the layout row. Sprite rows test them through GameScreen.bitOf:
     * bitOf(6) marks a cursor entry, bitOf(5) a selection entry, bitOf(7) palette highlighting.
     * hasFeature tests raw masks 16, 32 and 64 for vertical scroll, ticker and blink.
     */
    private long featureBits;
    /**
     * 0 for text, 1 for a fixed sprite frame, 2 for an animated sprite; -1 until loadScreen fills
     * it.
     */
    private int widgetType;
    /**
     * Id from the layout row, used by links and by findWidgetById.
     */
    private int widgetId;
    /**
     * Index of this widget within its layout, set in loadScreen.
     */
    private int widgetTag;
    private int posX;
    private int posY;
    private int width;
    private int height;
    private boolean visible;
    private boolean removed;
    /**
     * Horizontal scroll of ticker text, and an extra x offset for vertical text.
     */
    private int scrollOffset;
    /**
     * Vertical scroll of text, also added to the ticker's y.
     */
    private int scrollOffsetY;
    /**
     * For text, an index straight into GameScreen.sprites; for sprites, an index into
     * LevelData.spriteMap. Sprites with -1 are not drawn.
     */
    private byte imageIndex;
    /**
     * Frame drawn by drawRepeat; when it is -1 the widget plays altFrameId instead.
     */
    private int frameId;
    /**
     * Idle animation; the soft-key widgets also restart it, or the sequence after it, on key
     * events.
     */
    private int altFrameId;
    /**
     * Action id handed to pendingAction when this widget is activated; -1 means none.
     */
    private int actionId;
    /**
     * Position in the layout's cursor or selection list. 100 is the key-18 widget, 99 the key-19
     * widget, 98 the key-5/11 widget, and -1 a removed entry.
     */
    private int rank;
    /**
     * Animation looped while the cursor rests on this widget.
     */
    private int altActionId;
    /**
     * Animation started when the current one finishes, and the one restored when the cursor
     * leaves.
     */
    private int secondaryActionId;
    /**
     * Animation played once when a cursor move lands here; it is read only when the row value is
     * non-negative and bitOf(9) is set.
     */
    private int tertiaryActionId;
    /**
     * Created lazily by playAnimation or drawScreen from the widget's sprite bank.
     */
    private SoundManager animator = null;
    /**
     * Text that replaces the text id when non-null.
     */
    public String label = null;

    /**
     * isBottomRightSlot, isBottomSlot and isFixedSlot linearly scan their (layout, row) tables;
     * enterScreen and shiftRowsY call them per row to decide how far that row moves.
     */
    private static boolean isBottomRightSlot(int screen, int slot) {
        boolean found = false;
        for (int i = 0; i < bottomRightSlots.length; i++) {
            if (screen == bottomRightSlots[i][0] && slot == bottomRightSlots[i][1]) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static boolean isBottomSlot(int screen, int slot) {
        boolean found = false;
        for (int i = 0; i < bottomSlots.length; i++) {
            if (screen == bottomSlots[i][0] && slot == bottomSlots[i][1]) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static boolean isFixedSlot(int screen, int slot) {
        boolean found = false;
        for (int i = 0; i < fixedSlots.length; i++) {
            if (screen == fixedSlots[i][0] && slot == fixedSlots[i][1]) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Dispatches one event for one game state; states -1, 1 and 99 are ignored. The shared steps
     * for events 0, 1, 2 and 4 run before the per-state switch. The reset of currentScreen for
     * event 3 runs after it, so each state's exit code can still use currentScreen.
     */
    public static void runScreenEvent(int screen, int event) throws javax.microedition.app.WrapperException {
        if (screen != -1 && screen != 1 && screen != 99) {
            if (event == 0) {
                sliderPos = 0;
            }
            if (event == 1) {
                // Input for the current layout first, then for the popup on top; handleInput
                // refuses whichever of the two the popup state excludes.
                handleInput(currentScreen);
                if (popupActive) {
                    handleInput(stackFrames[stackTop][0]);
                }
            }
            if (event == 2) {
                GameScreen.isFirstRun = true;
                if (!(GameScreen.currentScreen == 2 && GameScreen.frameCounter2 < 2)) {
                    // Drawing is skipped while GameScreen.currentScreen is 2 and frameCounter2 is
                    // below 2.
                    drawScreen(currentScreen, GLLib.graphics);
                    if (popupActive) {
                        drawScreen(stackFrames[stackTop][0], GLLib.graphics);
                    }
                }
                // The chosen action runs after drawing, and with nothing chosen
                // GameScreen.handleCommand receives -1. Action 20 is dropped here.
                if (pendingAction != 20) {
                    GameScreen.handleCommand(pendingAction);
                }
                pendingAction = -1;
                GameScreen.isFirstRun = false;
                if (screen == 25) {
                    // Game state 25 also draws GameScreen's HUD over its layout.
                    GameScreen.drawHud(GLLib.graphics);
                }
                if (GameScreen.tickDialogTimer()) {
                    GameScreen.drawLoadingText();
                }
            }
            // Applies only when GameScreen.currentScreen is above 2: it cancels the current touch
            // and clears the cursor on the popup and on the current layout.
            if (event == 4 && GameScreen.currentScreen > 2) {
                if (TouchController.instance != null) {
                    TouchController.instance.touchType = -1;
                }
                if (popupActive) {
                    screenCursor[5] = -1;
                }
                if (currentScreen >= 0) {
                    screenCursor[currentScreen] = -1;
                }
                // Game states 21, 8 and 23 use -5 instead of -1.
                if ((GameScreen.currentScreen == 21 || GameScreen.currentScreen == 8 || GameScreen.currentScreen == 23) && screenCursor[currentScreen] == -1) {
                    screenCursor[currentScreen] = -5;
                }
            }
            switch (screen) {
                case 2:
                    // State 2 uses layout 0. On exit its widgets, its cached rows and GameScreen's
                    // copy are all dropped, so the next entry parses it from the pack again.
                    if (event == 0) {
                        enterScreen(0, true, true, false);
                    }
                    if (event == 3) {
                        unloadScreen(0);
                        screenLayouts[0] = null;
                        GameScreen.unloadScreen(0);
                    }
                    break;
                case 3:
                    if (event == 0) {
                        // This state has no layout of its own: it pushes an overlay with message
                        // 26 and button actions 111 and 112.
                        showMessage(26, 111, 112);
                    }
                    break;
                case 4:
                    if (event == 0) {
                        GameScreen.unloadScreen(1);
                        GameScreen.unloadScreen(3);
                        // Layout 12, in which widgets 5 and 6 are tickers started at half the
                        // screen width.
                        enterScreen(12, true, true, false);
                        screenWidgets[12][6].scrollOffset = ScreenLayout.screenWidth / 2;
                        screenWidgets[12][5].scrollOffset = ScreenLayout.screenWidth / 2;
                        // When coinCount is 1, widget 1 is shown without an action and widget 2
                        // shows a text id from GLLib.randomRange(54, 64); otherwise both tickers
                        // are hidden.
                        if (GameScreen.coinCount == 1) {
                            getWidgetOfCurrent(1).visible = true;
                            getWidgetOfCurrent(1).actionId = -1;
                            getWidgetOfCurrent(2).visible = true;
                            int strId = GLLib.randomRange(54, 64);
                            getWidgetOfCurrent(2).textId = strId;
                            screenWidgets[12][6].textId = GameScreen.gameMode2 + 43;
                        } else {
                            screenWidgets[12][6].visible = false;
                            screenWidgets[12][5].visible = false;
                        }
                    }
                    if (event == 3) {
                        unloadScreen(12);
                    }
                    break;
                case 5:
                    if (event == 0) {
                        GameScreen.playSound(0, true);
                        // Layout 1. Widget 1 plays animation 1 only for the levelId values listed
                        // below; for any other value it gets no animator here.
                        enterScreen(1, true, true, false);
                        if (GameScreen.levelId == 0) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 4 || GameScreen.levelId == 20) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 3) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 5) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 2) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 1) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 15) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 16) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 12) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 11) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 10) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        }
                    }
                    // A key-19 press on this screen quits the MIDlet.
                    if (event == 1 && GLLib.getLastKey() == 19) {
                        GLLib.midlet.quitApp();
                    }
                    if (event == 3) {
                        unloadScreen(1);
                    }
                    if (event == 4) {
                        GameScreen.playSound(0, true);
                    }
                    break;
                case 6:
                    if (event == 0) {
                        // Layout 2. Widget 1 animates as in state 5, and entries 5 and 6 leave the
                        // cursor list when AdManager reports nothing available or no ads left.
                        enterScreen(2, true, true, false);
                        GameScreen.firstRun = false;
                        GameScreen.selectLevelSprite();
                        if (GameScreen.levelId == 0) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 4 || GameScreen.levelId == 20) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 3) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 5) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 2) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 1) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 15) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 16) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 12) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 11) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        } else if (GameScreen.levelId == 10) {
                            getWidgetOfCurrent(1).playAnimation(1, 1);
                        }
                        // removeWidget takes the entry out of the cursor list and renumbers the
                        // ranks after it.
                        if (!AdManager.isAvailable()) {
                            removeWidget(getWidgetOfCurrent(5), true, 2);
                        }
                        if (!AdManager.hasAdsLeft()) {
                            removeWidget(getWidgetOfCurrent(6), true, 2);
                        }
                        // A save byte at offset 8 other than -1 gives widget 2 alternate
                        // animations 18, 20 and 19 and action 4 in place of its layout values.
                        if (GLLib.readByteAt(GameScreen.saveData, 8) != -1) {
                            Hud wdgt = getWidgetOfCurrent(2);
                            wdgt.altFrameId = 18;
                            wdgt.altActionId = 20;
                            wdgt.secondaryActionId = 19;
                            wdgt.actionId = 4;
                        }
                        if (GameScreen.currentLevel == 4) {
                            GameScreen.playSound(0, true);
                        }
                    }
                    if (event == 3) {
                        unloadScreen(2);
                    }
                    break;
                case 7:
                    if (event == 0) {
                        // Layout 11, a list of up to 10 entries shown three at a time.
                        enterScreen(11, true, true, false);
                        if (GameScreen.cursorIndex == 0) {
                            sliderMax = GameScreen.maxStateP0;
                        } else {
                            sliderMax = GameScreen.maxStateP1;
                        }
                        // Example: a maxStateP0 of 4 gives sliderMax 6 and sliderSpan 3, so
                        // sliderPos runs from 0 to 3. The cheat flag, or any value above 10, sets
                        // 10.
                        sliderMax += 2;
                        if (GameScreen.cheatEnabled || sliderMax > 10) {
                            sliderMax = 10;
                        }
                        // Short lists drop their unused rows; with fewer than 3 entries, widget 2
                        // also moves up 66 pixels.
                        if (sliderMax < 2) {
                            removeSlotWidget(9, true, 11);
                        }
                        if (sliderMax < 3) {
                            removeSlotWidget(10, true, 11);
                            Hud[] hudArr = screenWidgets[11];
                            hudArr[2].posY -= 66;
                        }
                        // sliderPos was just reset to 0 by event 0, so the cursor starts on the
                        // first entry.
                        sliderSpan = sliderMax < 3 ? sliderMax : 3;
                        screenCursor[11] = sliderPos;
                    }
                    if (event == 1) {
                        // Widget 3 is hidden at the top of the range and widget 2 at the bottom,
                        // so each shows only while sliderPos can still move that way.
                        if (sliderPos == 0) {
                            screenWidgets[11][3].visible = false;
                        } else {
                            screenWidgets[11][3].visible = true;
                        }
                        if (sliderPos == sliderMax - sliderSpan) {
                            screenWidgets[11][2].visible = false;
                        } else {
                            screenWidgets[11][2].visible = true;
                        }
                    }
                    // Animated hints over widgets 2 and 3 are drawn when the list is longer than
                    // three and neither shield nor cheat flag is set. While
                    // GameScreen.currentScreen2 reports key 8 or 2 pressed, frame 0 is drawn 5
                    // pixels shifted; otherwise the frame follows GLLib.frameCounter modulo the
                    // animation's frame count.
                    if (event == 2 && !GameScreen.shieldActive && !GameScreen.cheatUnlocked && sliderMax > 3) {
                        if (sliderPos == 0) {
                            if (GameScreen.currentScreen2.isPressed(8)) {
                                GameScreen.sprites[8].drawFrame(GLLib.graphics, 22, 0, getDrawX(11, 2), getDrawY(11, 2) + 5, 0, 0, 0);
                            } else {
                                GameScreen.sprites[8].drawFrame(GLLib.graphics, 22, GLLib.frameCounter % GameScreen.sprites[8].getTileValue(22), getDrawX(11, 2), getDrawY(11, 2), 0, 0, 0);
                            }
                        } else if (GameScreen.currentScreen2.isPressed(2)) {
                            GameScreen.sprites[8].drawFrame(GLLib.graphics, 21, 0, getDrawX(11, 3), getDrawY(11, 3) - 5, 0, 0, 0);
                        } else {
                            GameScreen.sprites[8].drawFrame(GLLib.graphics, 21, GLLib.frameCounter % GameScreen.sprites[8].getTileValue(21), getDrawX(11, 3), getDrawY(11, 3), 0, 0, 0);
                        }
                        if (sliderPos == sliderMax - sliderSpan) {
                            if (GameScreen.currentScreen2.isPressed(2)) {
                                GameScreen.sprites[8].drawFrame(GLLib.graphics, 21, 0, getDrawX(11, 3), getDrawY(11, 3) - 5, 0, 0, 0);
                            } else {
                                GameScreen.sprites[8].drawFrame(GLLib.graphics, 21, GLLib.frameCounter % GameScreen.sprites[8].getTileValue(21), getDrawX(11, 3), getDrawY(11, 3), 0, 0, 0);
                            }
                        } else if (GameScreen.currentScreen2.isPressed(8)) {
                            GameScreen.sprites[8].drawFrame(GLLib.graphics, 22, 0, getDrawX(11, 2), getDrawY(11, 2) + 5, 0, 0, 0);
                        } else {
                            GameScreen.sprites[8].drawFrame(GLLib.graphics, 22, GLLib.frameCounter % GameScreen.sprites[8].getTileValue(22), getDrawX(11, 2), getDrawY(11, 2), 0, 0, 0);
                        }
                    }
                    if (event == 3) {
                        unloadScreen(11);
                    }
                    break;
                case 8:
                    if (event == 0) {
                        // Layout 4. When save byte 8 is -1, text 82 is placed, which keeps its
                        // item out of handleInput; widgets 13 and 14 are shown in every case.
                        enterScreen(4, true, true, false);
                        if (GLLib.readByteAt(GameScreen.saveData, 8) == -1) {
                            updateLinkedSlots(4, 82);
                        }
                        setWidgetVisible(13, true);
                        setWidgetVisible(14, true);
                    }
                    if (event == 1) {
                        GameScreen.updateSlots();
                    }
                    if (event == 2) {
                        GameScreen.updateLevelLabel(GameScreen.collapsed);
                    }
                    // On exit, collapsed becomes true, except when the next state is 20, where it
                    // is true only if collapseSteps is exactly 1. Data is saved after the widgets
                    // are freed.
                    if (event == 3) {
                        GameScreen.collapsed = true;
                        if (GameScreen.nextState == 20) {
                            GameScreen.collapsed = GameScreen.collapseSteps == 1;
                        }
                        unloadScreen(4);
                        GameScreen.saveGameData();
                    }
                    break;
                case 9:
                    if (event == 0) {
                        // Layout 17; markTracked runs on entry and again on every update frame.
                        enterScreen(17, true, true, false);
                        GameScreen.markTracked(GameScreen.levelId);
                        if (GameScreen.loginRequired) {
                            getWidgetOfCurrent(14).visible = false;
                        }
                    }
                    if (event == 1) {
                        GameScreen.markTracked(GameScreen.levelId);
                        // Key 19 while a login is required starts GameScreen's dialog timer;
                        // leaving the state clears loginRequired.
                        if (GameScreen.loginRequired && GLLib.wasKeyPressed(19)) {
                            GameScreen.startDialogTimer();
                        }
                    }
                    if (event == 3) {
                        unloadScreen(17);
                        GameScreen.loginRequired = false;
                    }
                    break;
                case 11:
                    if (event == 0) {
                        // Layout 7. Entry 3 leaves the list when no browser can be opened;
                        // otherwise the cursor starts on it. Widgets 3, 5, 7, 9 and 11 are tickers
                        // started mid-screen.
                        enterScreen(7, true, true, false);
                        if (!GameScreen.canOpenBrowser) {
                            removeSlotWidget(3, true, 7);
                        } else {
                            screenCursor[7] = 0;
                            screenWidgets[7][3].scrollOffset = ScreenLayout.screenWidth / 2;
                        }
                        screenWidgets[7][5].scrollOffset = ScreenLayout.screenWidth / 2;
                        screenWidgets[7][7].scrollOffset = ScreenLayout.screenWidth / 2;
                        screenWidgets[7][9].scrollOffset = ScreenLayout.screenWidth / 2;
                        screenWidgets[7][11].scrollOffset = ScreenLayout.screenWidth / 2;
                    }
                    if (event == 3) {
                        unloadScreen(7);
                    }
                    break;
                case 14:
                    if (event == 0) {
                        // Layout 3, the in-game HUD. The selected item is kept only when the
                        // player is in mode 65536 with state 47, or has a target; otherwise it is
                        // cleared.
                        enterScreen(3, true, true, false);
                        GameScreen.elapsedMs = 0L;
                        int modeCode = -1;
                        int state = 0;
                        if (Actor.player != null) {
                            modeCode = Actor.player.mode;
                            state = Actor.player.state;
                        }
                        if ((modeCode != 65536 || state != 47) && Actor.player.target == null) {
                            GameScreen.clearSelectedItem();
                        }
                        GameScreen.clearPendingCommand();
                        // Widget 0 plays animation 4 for a heavy unit and 3 otherwise, as
                        // loadScreen also does for layout 3.
                        if (Actor.player.isHeavyUnit()) {
                            getWidgetOfCurrent(0).playAnimation(4, 1);
                        } else {
                            getWidgetOfCurrent(0).playAnimation(3, 1);
                        }
                        // Marker widgets 21 to 23 are saved at their authored positions. The slide
                        // target is widget 1's centre: x plus half its width, y plus half its
                        // height.
                        for (int i = 0; i < 3; i++) {
                            savedX[i] = getWidgetOfCurrent(i + 21).posX;
                            savedY[i] = getWidgetOfCurrent(i + 21).posY;
                        }
                        Hud pic = getWidgetOfCurrent(1);
                        dragStartX = pic.posX + (pic.width >> 1);
                        dragStartY = pic.posY + (pic.height >> 1);
                    }
                    if (event == 1) {
                        boolean _noOneToClick = GameScreen.hasUnvisitedCell();
                        // With an unvisited cell and canContinue set, or with actionCount at 3,
                        // widgets 0 to 10 hide. Widgets 12 and 13 then show only when continuing
                        // is allowed and the ending is not shown.
                        if ((_noOneToClick && GameScreen.canContinue) || GameScreen.actionCount == 3) {
                            setRangeVisible(0, 10, false);
                            if (!_noOneToClick || !GameScreen.canContinue || GameScreen.endingShown) {
                                setRangeVisible(12, 13, false);
                            } else {
                                setRangeVisible(12, 13, true);
                            }
                            if (_noOneToClick) {
                                getWidgetOfCurrent(24).visible = false;
                                getWidgetOfCurrent(25).visible = false;
                            }
                        } else {
                            setRangeVisible(0, 10, true);
                            setRangeVisible(12, 13, false);
                            // Widgets 2 to 6 replay animation 1 for the first Actor.activeCount of
                            // them and animation 0 for the rest. A widget without an animator, or
                            // one still playing sequence 2, is left alone.
                            for (int i2 = 0; i2 < 5; i2++) {
                                if (!(getWidgetOfCurrent(i2 + 2).animator == null || (getWidgetOfCurrent(i2 + 2).animator.sequenceIndex == 2 && !getWidgetOfCurrent(i2 + 2).animator.isFinished()))) {
                                    getWidgetOfCurrent(i2 + 2).playAnimation(i2 < Actor.activeCount ? 1 : 0, 1);
                                }
                            }
                            // Widgets 16 and 17 show while the player carries something, or has
                            // flag 128 outside special mode 2 and state 8. Widget 16 then shows
                            // frame 5 for the flag and frame 4 for carrying.
                            if ((GameScreen.isSpecialMode2() || !Actor.player.hasWFlag(128) || Actor.player.state == 8) && !Actor.carrying) {
                                getWidgetOfCurrent(17).visible = false;
                                getWidgetOfCurrent(16).visible = false;
                            } else {
                                getWidgetOfCurrent(17).visible = true;
                                getWidgetOfCurrent(16).visible = true;
                                if (Actor.player.hasWFlag(128)) {
                                    getWidgetOfCurrent(16).frameId = 5;
                                } else if (Actor.carrying) {
                                    getWidgetOfCurrent(16).frameId = 4;
                                }
                            }
                        }
                        // Widgets 24 and 25 show the active target's charges only while it has
                        // charges, lacks flag 16, and neither the unvisited-cell nor the
                        // action-count condition holds.
                        if (Actor.activeTarget == null || Actor.activeTarget.chargeCount <= 0 || (Actor.activeTarget.flags & 16) != 0 || _noOneToClick || GameScreen.actionCount == 3) {
                            getWidgetOfCurrent(24).visible = false;
                            getWidgetOfCurrent(25).visible = false;
                        } else {
                            getWidgetOfCurrent(24).visible = true;
                            getWidgetOfCurrent(25).visible = true;
                        }
                        if (_noOneToClick || !Actor.player.hasWFlag(16)) {
                            getWidgetOfCurrent(14).visible = false;
                        } else {
                            getWidgetOfCurrent(14).visible = true;
                        }
                        if (Actor.cornerTaken) {
                            getWidgetOfCurrent(15).visible = true;
                        } else {
                            getWidgetOfCurrent(15).visible = false;
                        }
                        // Once all three markers are hidden after a slide, widgets 18 to 23 hide.
                        // A full set of three is then cashed in: counterA returns to 0 and kills
                        // rises by one.
                        if (!getWidgetOfCurrent(21).visible && !getWidgetOfCurrent(22).visible && !getWidgetOfCurrent(23).visible) {
                            if (waitingForDrop) {
                                setRangeVisible(18, 23, false);
                                waitingForDrop = false;
                                if (Actor.counterA == 3) {
                                    Actor.counterA = 0;
                                    Actor.kills++;
                                }
                            }
                        } else if (waitingForDrop) {
                            // the three markers slide towards the picture centre, then hide
                            for (int i3 = 0; i3 < 3; i3++) {
                                Hud cross = getWidgetOfCurrent(i3 + 21);
                                if (cross.posX != dragStartX || cross.posY != dragStartY) {
                                    // Each frame moves a marker by one tenth of its starting
                                    // offset. Example: a saved x of 300 with centre 200 gives dx
                                    // 100 and a step of 10, so x goes 300, 290 ... 200 over ten
                                    // frames. A step that passes the centre horizontally, or ends
                                    // with y below the centre's y, snaps the marker onto the
                                    // centre.
                                    int dx = savedX[i3] - dragStartX;
                                    int dy = savedY[i3] - dragStartY;
                                    int xStep = dx / dragStep;
                                    int yStep = dy / dragStep;
                                    int newX = cross.posX - xStep;
                                    int newY = cross.posY - yStep;
                                    if (dx > 0) {
                                        if (newX < dragStartX) {
                                            newX = dragStartX;
                                            newY = dragStartY;
                                        }
                                    } else if (newX > dragStartX) {
                                        newX = dragStartX;
                                        newY = dragStartY;
                                    }
                                    if (newY < dragStartY) {
                                        newX = dragStartX;
                                        newY = dragStartY;
                                    }
                                    cross.setPosition(newX, newY);
                                } else {
                                    // On reaching the centre, the marker returns to its saved
                                    // position and is hidden.
                                    cross.setPosition(savedX[i3], savedY[i3]);
                                    cross.visible = false;
                                }
                            }
                        } else {
                            // This runs only after the first counterA markers have all finished
                            // animating. Three markers start the slide with animation 27; fewer
                            // use up one retry, and widgets 18 to 23 hide once the retries fall
                            // below zero.
                            int i4 = 0;
                            while (i4 < Actor.counterA && getWidgetOfCurrent(i4 + 21).animator.isFinished()) {
                                if (i4 == Actor.counterA - 1) {
                                    if (Actor.counterA == 3) {
                                        getWidgetOfCurrent(21).playAnimation(27, -1);
                                        getWidgetOfCurrent(22).playAnimation(27, -1);
                                        getWidgetOfCurrent(23).playAnimation(27, -1);
                                        waitingForDrop = true;
                                    } else if (--retryCount < 0) {
                                        setRangeVisible(18, 23, false);
                                    }
                                }
                                i4++;
                            }
                        }
                        // Time spent on the HUD, reset to 0 on entry.
                        GameScreen.elapsedMs += (long) GLLib.frameTime;
                    }
                    if (event == 3) {
                        // Leaving while markers still show or slide settles the award the way the
                        // end of the slide would, unless the next state is 11.
                        if ((screenWidgets[3][21].visible || waitingForDrop) && GameScreen.nextState != 11) {
                            waitingForDrop = false;
                            if (Actor.counterA == 3) {
                                Actor.counterA = 0;
                                Actor.kills++;
                            }
                        }
                        unloadScreen(3);
                    }
                    break;
                case 15:
                    if (event == 0) {
                        enterScreen(8, true, true, false);
                        // Text 111 is formatted with the MIDlet-Version application property.
                        versionName = GLLib.formatString(GameScreen.getText(111), new String[]{GLLib.midlet.getAppProperty("MIDlet-Version")});
                        screenWidgets[8][2].label = versionName;
                        screenWidgets[8][2].scrollOffset = 0;
                        // The credits start 6.5 widget heights plus 800 pixels down; for example,
                        // a height of 100 gives 1450. The first scrolling frame clamps this to the
                        // widget height, so the text begins at the widget's bottom edge.
                        screenWidgets[8][2].scrollOffsetY = ((screenWidgets[8][2].height << 2) + (screenWidgets[8][2].height << 1) + (screenWidgets[8][2].height >> 1)) + 800;
                        // When messagesEnabled is set, widget 3 gives way to widget 5, whose
                        // action is 110 when an ad is available and 12 otherwise; the flag is then
                        // cleared.
                        if (GameScreen.messagesEnabled) {
                            screenWidgets[8][3].visible = false;
                            screenWidgets[8][5].visible = true;
                            screenWidgets[8][5].actionId = GameScreen.adAvailable ? 110 : 12;
                            GameScreen.messagesEnabled = false;
                        }
                    }
                    if (event == 2) {
                        if (GameScreen.currentScreen2.isPressed(8)) {
                            GameScreen.sprites[8].drawFrame(GLLib.graphics, 22, 0, getDrawX(8, 4), getDrawY(8, 4) + 5, 0, 0, 0);
                        } else {
                            GameScreen.sprites[8].drawFrame(GLLib.graphics, 22, GLLib.frameCounter % GameScreen.sprites[8].getTileValue(22), getDrawX(8, 4), getDrawY(8, 4), 0, 0, 0);
                        }
                    }
                    if (event == 1) {
                        if (getWidgetOfCurrent(5).visible && GLLib.wasKeyPressed(19)) {
                            GameScreen.startDialogTimer();
                        }
                        if (inputAction == 10) {
                            GameScreen.playSfx(37);
                        }
                    }
                    if (event == 3) {
                        unloadScreen(8);
                        scrollSpeed = 2;
                    }
                    break;
                case 19:
                    if (event == 0) {
                        enterScreen(13, true, true, false);
                        // Layout 13. In game mode 9, widgets 3 to 14 hide and widgets 1 and 2 move
                        // down a quarter of the screen height.
                        if (GameScreen.messagesEnabled) {
                            getWidgetOfCurrent(16).visible = false;
                        }
                        if (GameScreen.gameMode2 == 9) {
                            for (int i6 = 3; i6 <= 14; i6++) {
                                getWidgetOfCurrent(i6).visible = false;
                            }
                            getWidgetOfCurrent(1).posY += ScreenLayout.halfScreenHeight >> 1;
                            getWidgetOfCurrent(2).posY += ScreenLayout.halfScreenHeight >> 1;
                        }
                        // save with the next level unlocked, then restore the current values
                        int tmp = GameScreen.currentLevel2;
                        int tmp2 = GameScreen.gameMode2;
                        // With messages off, the save stores gameMode2 + 1. With messages on and
                        // currentLevel2 at 0, it stores level 1, mode 0. Otherwise it stores the
                        // live values. Example: mode 3 with messages off saves 4, then restores 3.
                        if (!GameScreen.messagesEnabled) {
                            GameScreen.gameMode2++;
                        } else if (GameScreen.currentLevel2 == 0) {
                            GameScreen.currentLevel2 = 1;
                            GameScreen.gameMode2 = 0;
                        }
                        GameScreen.saveGameData();
                        GameScreen.currentLevel2 = tmp;
                        GameScreen.gameMode2 = tmp2;
                    }
                    if (event == 3) {
                        unloadScreen(13);
                    }
                    if (event == 1 && GLLib.wasKeyPressed(19)) {
                        GameScreen.startDialogTimer();
                    }
                    break;
                case 20:
                    if (event == 0) {
                        // Layout 9; widget 5 is a ticker started mid-screen and the page resets to
                        // 0.
                        enterScreen(9, true, true, false);
                        Hud[] hudArr2 = screenWidgets[9];
                        hudArr2[5].scrollOffset = ScreenLayout.screenWidth / 2;
                        sliderStep = 0;
                    }
                    if (event == 1) {
                        // sliderStep cycles 0 to 7 and wraps both ways. Codes 7 and 8 are the
                        // pressed-key codes from handleInput. The label shows the step plus one, out
                        // of 8.
                        if (inputAction == 7) {
                            if (sliderStep > 0) {
                                sliderStep--;
                            } else {
                                sliderStep = 7;
                            }
                            GameScreen.playSfx(37);
                        } else if (inputAction == 8) {
                            if (sliderStep < 7) {
                                sliderStep++;
                            } else {
                                sliderStep = 0;
                            }
                            GameScreen.playSfx(37);
                        }
                        switch (sliderStep) {
                            case 0:
                                screenWidgets[9][4].label = "1/8";
                                break;
                            case 1:
                                screenWidgets[9][4].label = "2/8";
                                break;
                            case 2:
                                screenWidgets[9][4].label = "3/8";
                                break;
                            case 3:
                                screenWidgets[9][4].label = "4/8";
                                break;
                            case 4:
                                screenWidgets[9][4].label = "5/8";
                                break;
                            case 5:
                                screenWidgets[9][4].label = "6/8";
                                break;
                            case 6:
                                screenWidgets[9][4].label = "7/8";
                                break;
                            case 7:
                                screenWidgets[9][4].label = "8/8";
                                break;
                            default:
                                break;
                        }
                        // Pages 2 and 3 switch between two widget groups picked by widgetTag, 6 to
                        // 23 and 24 to 31. Every other page hides both groups and shows widget 3
                        // with that page's second text id.
                        if (sliderStep == 2 || sliderStep == 3) {
                            if (sliderStep == 2) {
                                for (int i7 = 0; i7 < screenWidgets[9].length; i7++) {
                                    if (screenWidgets[9][i7].widgetTag >= 6 && screenWidgets[9][i7].widgetTag <= 23) {
                                        screenWidgets[9][i7].visible = true;
                                    }
                                }
                                for (int i8 = 0; i8 < screenWidgets[9].length; i8++) {
                                    if (screenWidgets[9][i8].widgetTag >= 24 && screenWidgets[9][i8].widgetTag <= 31) {
                                        screenWidgets[9][i8].visible = false;
                                    }
                                }
                                screenWidgets[9][3].visible = false;
                            } else if (sliderStep == 3) {
                                for (int i9 = 0; i9 < screenWidgets[9].length; i9++) {
                                    if (screenWidgets[9][i9].widgetTag >= 6 && screenWidgets[9][i9].widgetTag <= 23) {
                                        screenWidgets[9][i9].visible = false;
                                    }
                                }
                                for (int i10 = 0; i10 < screenWidgets[9].length; i10++) {
                                    if (screenWidgets[9][i10].widgetTag >= 24 && screenWidgets[9][i10].widgetTag <= 31) {
                                        screenWidgets[9][i10].visible = true;
                                    }
                                    screenWidgets[9][3].visible = false;
                                }
                            }
                        } else {
                            for (int i11 = 0; i11 < screenWidgets[9].length; i11++) {
                                if (screenWidgets[9][i11].widgetTag >= 6 && screenWidgets[9][i11].widgetTag <= 31) {
                                    screenWidgets[9][i11].visible = false;
                                }
                            }
                            screenWidgets[9][3].visible = true;
                            screenWidgets[9][3].textId = GameScreen.levelTextIds[sliderStep][1];
                        }
                        // levelTextIds has 8 rows of at least 2 text ids each, one row per step.
                        screenWidgets[9][5].textId = GameScreen.levelTextIds[sliderStep][0];
                    }
                    if (event == 2) {
                        // Animated hints over widgets 33 and 32, drawn pressed (frame 0, 5 pixels
                        // lower) while GameScreen.currentScreen2 reports key 4 or 6.
                        if (GameScreen.currentScreen2.isPressed(4)) {
                            GameScreen.sprites[8].drawFrame(GLLib.graphics, 19, 0, getDrawX(9, 33), getDrawY(9, 33) + 5, 0, 0, 0);
                        } else {
                            GameScreen.sprites[8].drawFrame(GLLib.graphics, 19, GLLib.frameCounter % GameScreen.sprites[8].getTileValue(19), getDrawX(9, 33), getDrawY(9, 33), 0, 0, 0);
                        }
                        if (GameScreen.currentScreen2.isPressed(6)) {
                            GameScreen.sprites[8].drawFrame(GLLib.graphics, 20, 0, getDrawX(9, 32), getDrawY(9, 32) + 5, 0, 0, 0);
                        } else {
                            GameScreen.sprites[8].drawFrame(GLLib.graphics, 20, GLLib.frameCounter % GameScreen.sprites[8].getTileValue(20), getDrawX(9, 32), getDrawY(9, 32), 0, 0, 0);
                        }
                    }
                    if (event == 3) {
                        unloadScreen(9);
                    }
                    break;
                case 21:
                    if (event == 0) {
                        enterScreen(10, true, true, false);
                        // Entry 6 leaves the cursor list, but stays visible, unless savedFlag or
                        // cheatEnabled is set.
                        if (!(GameScreen.savedFlag || GameScreen.cheatEnabled)) {
                            removeSlotWidget(6, false, 10);
                        }
                        // Copies sliderPos into layout 11's cursor, as states 7 and 23 also do.
                        screenCursor[11] = sliderPos;
                    }
                    if (event == 3) {
                        unloadScreen(10);
                    }
                    break;
                case 22:
                    if (event == 0) {
                        enterScreen(14, true, true, false);
                    }
                    if (event == 3) {
                        unloadScreen(14);
                        GameScreen.saveGameData();
                    }
                    break;
                case 23:
                    if (event == 0) {
                        enterScreen(15, true, true, false);
                        screenWidgets[15][4].scrollOffset = ScreenLayout.screenWidth / 2;
                        screenWidgets[15][6].scrollOffset = ScreenLayout.screenWidth / 2;
                        screenCursor[11] = sliderPos;
                    }
                    if (event == 3) {
                        unloadScreen(15);
                    }
                    if (event == 4) {
                        GameScreen.playSound(0, true);
                    }
                    break;
                case 24:
                    if (event == 0) {
                        // A dialog with message 146 whose widget-3 action is 21, with no layout of
                        // its own.
                        pushDialog(146, null, 21);
                    }
                    break;
                case 25:
                    if (event == 0) {
                        enterScreen(18, true, true, false);
                        // helpOn ends up false only when musicOn and musicOn2 are both false:
                        // equal flags copy their shared value, and unequal flags give true.
                        GameScreen.helpOn = GameScreen.musicOn2 == GameScreen.musicOn ? GameScreen.musicOn2 : true;
                        GameScreen.playSfx(22);
                    }
                    if (event == 3) {
                        GameScreen.saveGameData();
                        unloadScreen(18);
                    }
                    break;
                case 26:
                    if (event == 0) {
                        enterScreen(19, true, true, false);
                    }
                    if (event == 3) {
                        unloadScreen(19);
                    }
                    break;
                default:
                    break;
            }
            // After the state's own exit code, clearing currentScreen makes the next loadScreen
            // start a new root.
            if (event == 3) {
                currentScreen = -1;
                GameScreen.isFirstRun = true;
            }
        }
    }

    /**
     * Linear search by widget id within one layout; returns null when the id is absent.
     */
    private static Hud findWidgetById(int screen, int id) {
        for (int i = 0; i < screenWidgets[screen].length; i++) {
            if (screenWidgets[screen][i].widgetId == id) {
                return screenWidgets[screen][i];
            }
        }
        return null;
    }

    public static Hud getWidget(int screen, int index) {
        return screenWidgets[screen][index];
    }

    /**
     * Ignores both arguments and works on layout 4 only. Each text row with a linked item is
     * reset, along with that item, to unplaced and palette 0. Text with id 82 instead gets palette
     * 3 and is marked placed, and its item is placed and starts its idle animation. The item is
     * looked up in currentScreen, so layout 4 must be current.
     */
    public static void updateLinkedSlots(int s_id, int curFrame) {
        for (int i = 0; i < screenWidgets[4].length; i++) {
            if (screenLayouts[4][i][0] == 0) {
                boolean getFrame;
                if (screenWidgets[4][i].textId == 82) {
                    getFrame = true;
                } else {
                    getFrame = false;
                }
                if (screenWidgets[4][i].linkedSlot >= 0) {
                    int destLinked = screenWidgets[4][i].linkedSlot;
                    Hud to = findWidgetById(currentScreen, destLinked);
                    screenWidgets[4][i].isPlaced = false;
                    to.isPlaced = false;
                    screenWidgets[4][i].drawMode = 0;
                    if (getFrame) {
                        screenWidgets[4][i].drawMode = 3;
                        screenWidgets[4][i].isPlaced = true;
                        to.playAnimation(to.altFrameId, 1);
                        to.isPlaced = true;
                    }
                }
            }
        }
    }

    /**
     * Ignores its arguments and pushes dialog 87 with its buttons hidden; isOverlayShowing checks
     * for this message.
     */
    public static void openDialogScreen(int curID, int someScreen) {
        pushDialog(87, null, -1);
    }

    /**
     * Returns the layout x of a row. For sprite rows it adds the left offset of the last frame of
     * animation field 7, in the bank that field 6 selects through LevelData.spriteMap. It reads
     * only cached rows, so no live widgets are needed.
     */
    public static int getDrawX(int screen, int widget) {
        int type = screenLayouts[screen][widget][0];
        if (type == 2 || type == 1) {
            int bank = LevelData.spriteMap[getImageBank(screen, widget)];
            int val = GameScreen.sprites[bank].getAnimFrameId(getSpriteIndex(screen, widget), GameScreen.sprites[bank].getTileValue(getSpriteIndex(screen, widget)) - 1);
            return screenLayouts[screen][widget][2] + GameScreen.sprites[bank].frameLeft(val);
        }
        return screenLayouts[screen][widget][2];
    }

    /**
     * Same as getDrawX for y, adding the frame's top offset instead.
     */
    public static int getDrawY(int screen, int widget) {
        int type = screenLayouts[screen][widget][0];
        if (type == 2 || type == 1) {
            int bank = LevelData.spriteMap[getImageBank(screen, widget)];
            int val = GameScreen.sprites[bank].getAnimFrameId(getSpriteIndex(screen, widget), GameScreen.sprites[bank].getTileValue(getSpriteIndex(screen, widget)) - 1);
            return screenLayouts[screen][widget][3] + GameScreen.sprites[bank].frameTop(val);
        }
        return screenLayouts[screen][widget][3];
    }

    /**
     * Returns field 7 for every row type except animated rows, which give the first frame of
     * animation field 7. For those rows the bank is taken from field 6 straight into
     * GameScreen.sprites.
     */
    public static int getFrameIndex(int screen, int widget) {
        int type = screenLayouts[screen][widget][0];
        if (type == 2) {
            return GameScreen.sprites[getImageBank(screen, widget)].getAnimFrameId(getSpriteIndex(screen, widget), 0);
        }
        return screenLayouts[screen][widget][7];
    }

    private static int getSpriteIndex(int screen, int widget) {
        return screenLayouts[screen][widget][7];
    }

    public static int getImageBank(int screen, int widget) {
        return screenLayouts[screen][widget][6];
    }

    /**
     * Fills scratchRect for a row. Text rows give 0, 0, width, height from fields 6 and 7.
     * Fixed-frame rows get fetchColors output for frame field 7, and animated rows for the last
     * frame of animation field 7. Any other type gives zeros.
     */
    private static int[] fillFrameRect(int screen, int widget) {
        int bank;
        scratchRect[0] = 0;
        scratchRect[1] = 0;
        scratchRect[2] = 0;
        scratchRect[3] = 0;
        switch (screenLayouts[screen][widget][0]) {
            case 0:
                scratchRect[0] = 0;
                scratchRect[1] = 0;
                scratchRect[2] = screenLayouts[screen][widget][6];
                scratchRect[3] = screenLayouts[screen][widget][7];
                break;
            case 1:
                bank = LevelData.spriteMap[getImageBank(screen, widget)];
                GameScreen.sprites[bank].fetchColors(getFrameIndex(screen, widget), 0, scratchRect, 0);
                break;
            case 2:
                bank = LevelData.spriteMap[getImageBank(screen, widget)];
                int frameId = GameScreen.sprites[bank].getAnimFrameId(getSpriteIndex(screen, widget), GameScreen.sprites[bank].getTileValue(getSpriteIndex(screen, widget)) - 1);
                GameScreen.sprites[bank].fetchColors(frameId, 0, scratchRect, 0);
                break;
            default:
                scratchRect[0] = 0;
                scratchRect[1] = 0;
                scratchRect[2] = 0;
                scratchRect[3] = 0;
                break;
        }
        return scratchRect;
    }

    /**
     * Element 2 of fillFrameRect's result, which for text rows is the width.
     */
    static int getLeft(int screen, int widget) {
        return fillFrameRect(screen, widget)[2];
    }

    /**
     * Pushes an overlay frame for layout 5 and builds it. overlayScreen is the title text id (-1
     * hides the title), message the body text, textId and actionId the actions of widgets 4 and 6,
     * and curSelection the starting cursor. It sets shieldActive, which popOverlay clears.
     */
    public static void pushOverlay(int overlayScreen, int message, String custom, int textId, int actionId, int curSelection) {
        popupActive = true;
        GameScreen.backPressed = true;
        GameScreen.shieldActive = true;
        stackTop++;
        stackFrames[stackTop][1] = overlayScreen;
        stackFrames[stackTop][0] = 5;
        stackFrames[stackTop][2] = message;
        stackFrames[stackTop][3] = textId;
        stackFrames[stackTop][4] = actionId;
        stackFrames[stackTop][5] = curSelection;
        applyOverlay();
    }

    /**
     * Pushes a dialog frame for layout 6 and builds it with the cursor at 0. textId is the action
     * of widget 3, and -1 hides widgets 3 to 5. A non-null custom string replaces the message
     * text. shieldActive is left unchanged.
     */
    public static void pushDialog(int message, String custom, int textId) {
        popupActive = true;
        GameScreen.backPressed = true;
        stackTop++;
        stackFrames[stackTop][0] = 6;
        stackFrames[stackTop][2] = message;
        stackFrames[stackTop][3] = textId;
        stackFrames[stackTop][5] = 0;
        if (custom != null) {
            stackLabels[stackTop] = custom;
        }
        // Passing fromOverlay as true keeps currentScreen on the layout below, so the dialog's
        // widgets are reached through screenWidgets[6].
        enterScreen(6, true, true, true);
        screenWidgets[6][2].textId = stackFrames[stackTop][2];
        if (stackFrames[stackTop][3] == -1) {
            screenWidgets[6][3].visible = false;
            screenWidgets[6][4].visible = false;
            screenWidgets[6][5].visible = false;
        } else {
            screenWidgets[6][3].actionId = stackFrames[stackTop][3];
        }
        if (stackLabels[stackTop] != null) {
            screenWidgets[6][2].label = stackLabels[stackTop];
        }
        screenCursor[6] = stackFrames[stackTop][5];
    }

    /**
     * Draws a loaded layout's visible widgets in row order; while a popup is up, only the popup's
     * layout draws. A widget may first narrow the clip through drawWidget to show a partial bar,
     * and the full clip is restored after that widget.
     */
    private static void drawScreen(int screen, javax.microedition.lcdui.Graphics g) {
        if (isScreenLoaded(screen) && screenWidgets[screen] != null && (!popupActive || isOverlayScreen(screen))) {
            int w = Fixed.fixedWidth;
            int h = Fixed.fixedHeight;
            GLLib.setClip(GLLib.graphics, 0, 0, w, h, true);
            for (int i = 0; i < screenWidgets[screen].length; i++) {
                needsRedraw = false;
                if (screenWidgets[screen][i].visible) {
                    // HUD bars: widget 17 fills by ammo over baseY under flag 128 outside special
                    // mode 2, by selectX over selectY while carrying, and is hidden otherwise.
                    // Widget 25 fills by the target's charges out of 8. Widget 16 gets no bar.
                    if (screen == 3) {
                        if (i != 16) {
                            if (i == 17) {
                                if (Actor.player.hasWFlag(128) && !GameScreen.isSpecialMode2()) {
                                    screenWidgets[screen][i].drawWidget(0, Actor.player.ammo, GameScreen.baseY);
                                } else if (Actor.carrying) {
                                    screenWidgets[screen][i].drawWidget(0, Actor.selectX, Actor.selectY);
                                } else {
                                    screenWidgets[screen][i].visible = false;
                                }
                            } else if (i == 25 && Actor.activeTarget != null) {
                                screenWidgets[screen][i].drawWidget(0, Actor.activeTarget.chargeCount, 8);
                            }
                        }
                    } else if (screen == 12 && i == 4) {
                        // On layout 12, widget 4 fills by frameCounter2 out of bonusValue.
                        screenWidgets[screen][i].drawWidget(0, GameScreen.frameCounter2, GameScreen.bonusValue);
                    }
                }
                Hud widget = screenWidgets[screen][i];
                if (widget.visible) {
                    switch (widget.widgetType) {
                        case 0: {
                            // Text fonts index straight into GameScreen.sprites; a missing font or
                            // character map skips the widget.
                            TileMap font = GameScreen.sprites[widget.imageIndex];
                            if (!widget.visible || font == null || font.charMap == null) {
                                break;
                            }
                            String label;
                            if (widget.label != null) {
                                label = widget.label;
                            } else {
                                // Without a fixed label, some layouts compute their text from game
                                // state; anything still null falls back to the text id.
                                label = null;
                                if (screen == 9 && widget.widgetTag == 18) {
                                    label = "100";
                                } else if (screen == 9 && widget.widgetTag == 19) {
                                    label = "10";
                                } else if (screen == 9 && widget.widgetTag == 26) {
                                    label = "5";
                                } else if (screen == 9 && widget.widgetTag == 8) {
                                    label = "3";
                                } else if (screen == 18 && widget.widgetTag == 12) {
                                    // Option label with text 27 or 28 after the colon; text 28
                                    // appears only when both music flags are off. When levelId is
                                    // 2, a space is put before the colon.
                                    label = new StringBuffer().append(GameScreen.getText(widget.textId)).append(GameScreen.levelId == 2 ? " : " : ": ").append(!GameScreen.musicOn2 && !GameScreen.musicOn ? GameScreen.getText(28) : GameScreen.getText(27)).toString();
                                } else if (screen == 11) {
                                    // The three visible rows of the layout-11 list read text 43 +
                                    // row + sliderPos. Example: sliderPos 2 and tag 9 give text
                                    // 46.
                                    if (widget.widgetTag == 8 || widget.widgetTag == 9 || widget.widgetTag == 10) {
                                        label = GameScreen.getText(widget.widgetTag + 43 - 8 + sliderPos);
                                    }
                                } else if (screen == 3) {
                                    // Kill counter, with a value of -1 shown as 0.
                                    if (widget.widgetTag == 1) {
                                        scoreBuffer.delete(0, scoreBuffer.length());
                                        scoreBuffer.append(Actor.kills);
                                        if (Actor.kills == -1) {
                                            label = "0";
                                        } else {
                                            label = scoreBuffer.toString();
                                        }
                                    }
                                    if (widget.widgetTag == 9) {
                                        scoreBuffer.delete(0, scoreBuffer.length());
                                        scoreBuffer.append(Actor.killsInBatch);
                                        label = scoreBuffer.toString();
                                    }
                                } else if (screen == 13) {
                                    // Result counters taken from Actor and shown as plain numbers.
                                    if (widget.widgetTag == 4) {
                                        label = new StringBuffer().append(Actor.bonusCount).toString();
                                    }
                                    if (widget.widgetTag == 7) {
                                        label = new StringBuffer().append(Actor.coinCount).toString();
                                    }
                                    if (widget.widgetTag == 10) {
                                        label = new StringBuffer().append(Actor.counterC).toString();
                                    }
                                    if (widget.widgetTag == 14) {
                                        label = new StringBuffer().append(Actor.lifeCount).toString();
                                    }
                                    if (widget.widgetTag == 2) {
                                        if (GameScreen.isModeTen()) {
                                            label = GameScreen.getText(48);
                                        } else if (GameScreen.currentScreen == 19) {
                                            // On game state 19 the title is built once and reused;
                                            // elsewhere it is fetched every frame.
                                            if (!textCached) {
                                                cachedText = new String(GameScreen.getText(GameScreen.gameMode2 + 43));
                                                textCached = true;
                                            }
                                            if (textCached) {
                                                label = cachedText;
                                            } else {
                                                label = GameScreen.getText(GameScreen.gameMode2 + 43);
                                            }
                                        } else {
                                            label = GameScreen.getText(GameScreen.gameMode2 + 43);
                                        }
                                    }
                                } else if (screen == 18) {
                                    // Volume rows append the number, or text 28 when the matching
                                    // flag is off. A volume of 0 clears that flag as a side effect
                                    // of drawing.
                                    label = GameScreen.getText(widget.textId);
                                    if (widget.widgetTag == 11) {
                                        if (GameScreen.sfxVolume == 0) {
                                            GameScreen.musicOn = false;
                                        }
                                        label = new StringBuffer().append(label).append(" : ").append(GameScreen.musicOn ? new StringBuffer().append(GameScreen.sfxVolume).toString() : GameScreen.getText(28)).toString();
                                    } else if (widget.widgetTag == 9) {
                                        if (GameScreen.musicVolume == 0) {
                                            GameScreen.musicOn2 = false;
                                        }
                                        label = new StringBuffer().append(label).append(" : ").append(GameScreen.musicOn2 ? new StringBuffer().append(GameScreen.musicVolume).toString() : GameScreen.getText(28)).toString();
                                    }
                                }
                                if (label == null) {
                                    label = GameScreen.getText(widget.textId);
                                }
                            }
                            if (label != null) {
                                int drawX = widget.posX, drawY = widget.posY;
                                int colorMode = widget.drawMode;
                                // Text palette -1 means 0.
                                if (colorMode == -1) {
                                    colorMode = 0;
                                }
                                // Text tied to an item that is not placed takes a highlight
                                // palette while the cursor is on that item on a tracked layout: 4
                                // for font 70, 3 for font 69.
                                if (!(widget.linkedSlot == -1 || widget.isPlaced)) {
                                    int destLinked = widget.linkedSlot;
                                    Hud dest = findWidgetById(screen, destLinked);
                                    if (dest.visible && dest.animator != null) {
                                        dest.animator.sequence.getOffsetY(dest.animator.sequenceIndex, dest.animator.frameIndex);
                                    }
                                    int[] iArr = trackedScreens;
                                    boolean sl = false;
                                    int length = iArr.length;
                                    int i2 = 0;
                                    while (i2 < length) {
                                        if (iArr[i2] == screen) {
                                            sl = true;
                                            break;
                                        }
                                        i2++;
                                    }
                                    // highlight the text of the focused entry
                                    if (sl && screenCursor[screen] == dest.rank) {
                                        if (widget.imageIndex == 70) {
                                            colorMode = 4;
                                        } else if (widget.imageIndex == 69) {
                                            colorMode = 3;
                                        }
                                    }
                                }
                                font.setPalette(colorMode);
                                // Anchor flags move the draw point within the widget box: 1 by
                                // half the width, 8 by the width, 2 by half the height, 32 by the
                                // height. Example: flags 3 in a 200 by 40 box at (100, 50) draw
                                // from (200, 70).
                                if ((widget.flags & 1) != 0) {
                                    drawX += widget.width >> 1;
                                }
                                if ((widget.flags & 8) != 0) {
                                    drawX += widget.width;
                                }
                                if ((widget.flags & 2) != 0) {
                                    drawY += widget.height >> 1;
                                }
                                if ((widget.flags & 32) != 0) {
                                    drawY += widget.height;
                                }
                                // measureText leaves the label width in TileMap.textWidth, which
                                // the fit test and the ticker then use.
                                font.measureText(label, null);
                                boolean prepareText = false;
                                // Scroll features apply only when the text does not fit, being
                                // wider than the box or taller when wrapped. Wrapped height is
                                // lineHeight times lines plus spacing times (lines - 1); for
                                // example, 3 lines of 20 with spacing 4 make 68.
                                if (widget.hasFeature(16) || widget.hasFeature(32)) {
                                    if (TileMap.textWidth <= widget.width) {
                                        short[] lines = font.wrapString(label, widget.width, false);
                                        if ((font.getLineHeight() * lines[0]) + ((lines[0] - 1) * font.getLineSpacing()) > widget.height) {
                                            prepareText = true;
                                        }
                                    } else {
                                        prepareText = true;
                                    }
                                }
                                if (!prepareText) {
                                    short[] param = font.wrapString(label, widget.width, false);
                                    // Text with feature 64 draws only while
                                    // GameScreen.selectedItem modulo 16 is above 8, which is 7 of
                                    // every 16 non-negative values.
                                    if (widget.hasFeature(64)) {
                                        // blinking text
                                        if (GameScreen.selectedItem % 16 > 8) {
                                            font.drawPage(g, label, param, drawX, drawY, 0, -1, widget.flags, -1, TileMap.wrapText);
                                        }
                                        break;
                                    }
                                    font.drawPage(g, label, param, drawX, drawY, 0, -1, widget.flags, -1, TileMap.wrapText);
                                    break;
                                }
                                if (widget.hasFeature(32)) {
                                    // horizontal ticker
                                    int textWidth = TileMap.textWidth;
                                    // The ticker moves only when the text is wider than the box,
                                    // by scrollSpeed per frame. It restarts at the box width once
                                    // the offset reaches half the width minus the text width.
                                    // Example: width 200 and text 300 restart at 200 when the
                                    // offset reaches -200.
                                    if (textWidth > widget.width) {
                                        widget.scrollOffset -= scrollSpeed;
                                        if (widget.scrollOffset <= (widget.width >> 1) - textWidth) {
                                            widget.scrollOffset = widget.width;
                                        }
                                    }
                                    // The clip extends 6 pixels below the box, and the text is
                                    // drawn 3 pixels above its anchor point.
                                    GLLib.setClip(g, widget.posX, widget.posY, widget.width, widget.height + 6, true);
                                    font.drawText(g, label, drawX + widget.scrollOffset, (widget.scrollOffsetY + drawY) - 3, widget.flags);
                                } else if (widget.hasFeature(16)) {
                                    // vertical scrolling text
                                    short[] param2 = font.wrapString(label, widget.width, false);
                                    int w_h_text = (font.getLineHeight() * param2[0]) + ((param2[0] - 1) * font.getLineSpacing());
                                    // The credits scroll at full speed and wrap from minus the
                                    // text height to the text height. The offset is then clamped
                                    // to the box height, so each pass restarts at the box's bottom
                                    // edge.
                                    if (screen == 8 && widget.widgetTag == 2) {
                                        if (w_h_text > widget.height) {
                                            widget.scrollOffsetY -= scrollSpeed;
                                            if (widget.scrollOffsetY <= (-w_h_text)) {
                                                widget.scrollOffsetY = w_h_text;
                                            }
                                            if (widget.scrollOffsetY > screenWidgets[8][2].height) {
                                                widget.scrollOffsetY = screenWidgets[8][2].height;
                                            }
                                        }
                                    } else if (w_h_text > widget.height) {
                                        // Other tall text scrolls at half speed and wraps to the
                                        // box height once it is fully above the box. For example,
                                        // text 300 high in a box 100 high restarts at 100 when the
                                        // offset reaches -300.
                                        widget.scrollOffsetY -= scrollSpeed >> 1;
                                        if (widget.scrollOffsetY <= widget.height - (w_h_text + widget.height)) {
                                            widget.scrollOffsetY = widget.height;
                                        }
                                    }
                                    if (screen == 8 && widget.widgetTag == 2) {
                                        // The credits clip height is widget 4's drawn y minus 120.
                                        GLLib.setClip(g, widget.posX, widget.posY, widget.width, getDrawY(8, 4) - 120, true);
                                    } else {
                                        GLLib.setClip(g, widget.posX, widget.posY, widget.width, widget.height + 6, true);
                                    }
                                    font.drawPage(g, label, param2, drawX + widget.scrollOffset, drawY + widget.scrollOffsetY, 0, -1, widget.flags, -1, TileMap.wrapText);
                                }
                                // Restores the full-screen clip for the next widget.
                                GLLib.setClip(GLLib.graphics, 0, 0, Fixed.fixedWidth, Fixed.fixedHeight, true);
                            }
                            break;
                        }
                        case 1:
                        case 2:
                            // Sprites go through LevelData.spriteMap; a missing bank skips the
                            // widget.
                            if (widget.visible && widget.imageIndex >= 0) {
                                TileMap _spriteVar = GameScreen.sprites[LevelData.spriteMap[widget.imageIndex]];
                                if (_spriteVar != null) {
                                    int drawX2 = widget.posX;
                                    int drawY2 = widget.posY;
                                    int colorMode2 = widget.drawMode;
                                    int frameId = widget.frameId;
                                    int altFrameId = widget.altFrameId;
                                    // On layout 17, placed items use palette 2 and all others
                                    // palette 0, overriding drawMode.
                                    if (screen == 17) {
                                        if (widget.isPlaced) {
                                            colorMode2 = 2;
                                        } else {
                                            colorMode2 = 0;
                                        }
                                    }
                                    _spriteVar.setPalette(colorMode2);
                                    // The cursor entry is highlighted: with bitOf(7), by the next
                                    // palette plus enableFlagB; otherwise, by drawing the next
                                    // frame.
                                    if ((widget.featureBits & GameScreen.bitOf(6)) != 0 && screenCursor[screen] == widget.rank) {
                                        if ((widget.featureBits & GameScreen.bitOf(7)) != 0) {
                                            colorMode2++;
                                            _spriteVar.setPalette(colorMode2);
                                            _spriteVar.enableFlagB(true);
                                        } else if (frameId >= 0) {
                                            frameId++;
                                        }
                                    }
                                    if (frameId != -1) {
                                        int mirrorDraw = 0;
                                        if ((widget.featureBits & GameScreen.bitOf(1)) != 0) {
                                            mirrorDraw = 1;
                                        }
                                        // bitOf(1) adds transform flag 1 and bitOf(2) adds 2, so
                                        // both together give 3.
                                        _spriteVar.drawRepeat(g, frameId, drawX2, drawY2, (widget.featureBits & GameScreen.bitOf(2)) != 0 ? mirrorDraw | 2 : mirrorDraw, 0, 0);
                                    } else if (altFrameId != -1) {
                                        // The animator is created on the first draw. Its start
                                        // gets -1 only for a widget with no link target and
                                        // bitOf(8) set, and 1 otherwise.
                                        if (widget.animator == null) {
                                            widget.animator = new SoundManager();
                                            widget.animator.setSequence(_spriteVar);
                                            boolean mirrorAnim = true;
                                            if (!(widget.linkTarget < 0 && (widget.featureBits & GameScreen.bitOf(8)) != 0)) {
                                                mirrorAnim = false;
                                            }
                                            widget.animator.startSequence(altFrameId, mirrorAnim ? -1 : 1);
                                        }
                                        // Each frame the animator draws with the widget's palette
                                        // at the widget's position.
                                        widget.animator.altFrame = colorMode2;
                                        widget.animator.positionX = drawX2;
                                        widget.animator.positionY = drawY2;
                                        widget.animator.render();
                                    }
                                    // Turning enableFlagB off keeps the highlight from carrying
                                    // into the next sprite.
                                    _spriteVar.enableFlagB(false);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // On layout 2 the whole screen is filled with colour 1442840575 right after widget
                // 0, so the fill lies over that widget and under every later one.
                if (screen == 2 && i == 0) {
                    GLLib.setColor(1442840575);
                    GLLib.fillRect(GLLib.graphics, 0, 0, Fixed.fixedWidth, Fixed.fixedHeight);
                }
                // Restores the full clip after drawWidget narrowed it.
                if (needsRedraw) {
                    w = Fixed.fixedWidth;
                    h = Fixed.fixedHeight;
                    GLLib.setClip(GLLib.graphics, 0, 0, w, h, true);
                }
            }
        }
    }

    /**
     * Takes the item linked to text row slot out of the cursor list. The text gets palette 3 and
     * the item's 0x40 bit is flipped. Every rank above the item's and below 50 moves down by one,
     * focusableCount drops, and the item's rank becomes -1. Example: ranks 0 to 3 with 1 removed
     * leave 0, 1, 2. The item is looked up in currentScreen.
     */
    private static void removeSlotWidget(int slot, boolean free, int screen) {
        Hud cur = screenWidgets[screen][slot];
        cur.drawMode = 3;
        int destLinked = cur.linkedSlot;
        Hud dest = findWidgetById(currentScreen, destLinked);
        dest.featureBits ^= 0x40L;
        for (int j = 0; j < screenWidgets[screen].length; j++) {
            if (screenWidgets[screen][j].rank > dest.rank && screenWidgets[screen][j].rank < 50) {
                screenWidgets[screen][j].rank--;
            }
        }
        focusableCount[screen]--;
        dest.rank = -1;
        if (free) {
            cur.visible = false;
            dest.visible = false;
        }
    }

    /**
     * Builds fresh widgets for a cached layout, dropping any existing ones first. Each widget is
     * reset to empty values, then filled from its row by type; rows of other types stay invisible.
     * It loads the sprite banks the widgets need and records the list sizes. Unless fromOverlay is
     * set, the layout becomes current.
     */
    public static void loadScreen(int s_id, boolean changed_obj, boolean fromOverlay) {
        if (screenWidgets[s_id] != null) {
            unloadScreen(s_id);
        }
        screenWidgets[s_id] = new Hud[screenLayouts[s_id].length];
        for (int i = 0; i < screenLayouts[s_id].length; i++) {
            screenWidgets[s_id][i] = new Hud();
            Hud hud = screenWidgets[s_id][i];
            hud.featureBits = 0;
            hud.widgetTag = -1;
            hud.widgetId = -1;
            hud.widgetType = -1;
            hud.height = 0;
            hud.width = 0;
            hud.posY = 0;
            hud.posX = 0;
            hud.visible = false;
            hud.imageIndex = -1;
            hud.linkedSlot = -1;
            hud.textId = -1;
            hud.flags = -1;
            hud.drawMode = -1;
            hud.tertiaryActionId = -1;
            hud.secondaryActionId = -1;
            hud.altActionId = -1;
            hud.altFrameId = -1;
            hud.frameId = -1;
            hud.animator = null;
            hud.label = null;
            hud.actionId = -1;
            hud = screenWidgets[s_id][i];
            int[] row = screenLayouts[s_id][i];
            hud.widgetType = row[0];
            hud.widgetId = row[1];
            hud.posX = row[2];
            hud.posY = row[3];
            switch (hud.widgetType) {
                case 0:
                    hud.featureBits = (long) row[5];
                    hud.width = row[6];
                    hud.height = row[7];
                    // Text font ids are stored offset by 69, so row value 0 selects font 69 and 1
                    // selects font 70, the two fonts drawScreen highlights.
                    hud.imageIndex = (byte) (row[8] + 69);
                    hud.drawMode = row[9];
                    // The vertical anchor is 16 for bitOf(0), 32 for bitOf(2), else 2; the
                    // horizontal anchor is 4 for bitOf(1), 8 for bitOf(3), else 1. Example: no
                    // bits give 2 | 1 = 3, centred both ways.
                    hud.flags = ((hud.featureBits & GameScreen.bitOf(0)) != 0 ? 16 : (hud.featureBits & GameScreen.bitOf(2)) != 0 ? 32 : 2) | ((hud.featureBits & GameScreen.bitOf(1)) != 0 ? 4 : (hud.featureBits & GameScreen.bitOf(3)) != 0 ? 8 : 1);
                    hud.textId = row[10];
                    hud.linkedSlot = row[11];
                    // Text starts hidden when bitOf(7) is set; sprites start hidden when bitOf(0)
                    // is set.
                    hud.visible = (hud.featureBits & GameScreen.bitOf(7)) == 0;
                    if (hud.imageIndex >= 0) {
                        GameScreen.ensureScreenLoaded(hud.imageIndex);
                    }
                    break;
                case 1:
                    hud.featureBits = (long) row[5];
                    hud.imageIndex = (byte) row[6];
                    hud.frameId = row[7];
                    hud.drawMode = row[8];
                    hud.rank = row[9];
                    hud.actionId = row[10];
                    hud.altActionId = row[11];
                    hud.visible = (hud.featureBits & GameScreen.bitOf(0)) == 0;
                    if (hud.imageIndex >= 0) {
                        GameScreen.ensureScreenLoaded(LevelData.spriteMap[hud.imageIndex]);
                    }
                    break;
                case 2:
                    hud.featureBits = (long) row[5];
                    hud.imageIndex = (byte) row[6];
                    hud.altFrameId = row[7];
                    hud.drawMode = row[8];
                    hud.rank = row[9];
                    hud.actionId = row[10];
                    hud.altActionId = row[11];
                    hud.linkTarget = row[12];
                    hud.linkTarget2 = row[13];
                    hud.secondaryActionId = row[14];
                    // The tertiary animation is read only with bitOf(9) set and a non-negative
                    // value; otherwise it stays -1.
                    if (row[15] >= 0 && (hud.featureBits & GameScreen.bitOf(9)) != 0) {
                        hud.tertiaryActionId = row[15];
                    }
                    hud.visible = (hud.featureBits & GameScreen.bitOf(0)) == 0;
                    if (hud.imageIndex >= 0) {
                        GameScreen.ensureScreenLoaded(LevelData.spriteMap[hud.imageIndex]);
                    }
                    // bitOf(4) marks an intro widget: it shows at once, keys are locked, and its
                    // id starts the focus chain that handleInput follows.
                    if ((hud.featureBits & GameScreen.bitOf(4)) != 0) {
                        hud.visible = true;
                        autoAdvance = false;
                        focusedId = hud.widgetId;
                    }
                    break;
                default:
                    break;
            }
            // On tracked layouts, bitOf(6) rows raise focusableCount to their rank. Other rows on
            // listed layouts raise maxSelection when bitOf(5) is set. Ranks 98 to 100 count toward
            // neither.
            int[] iArr = trackedScreens;
            boolean sl = false;
            int length = iArr.length;
            int i2 = 0;
            while (i2 < length) {
                if (iArr[i2] == s_id) {
                    sl = true;
                    break;
                }
                i2++;
            }
            if (!sl || (hud.featureBits & GameScreen.bitOf(6)) == 0) {
                iArr = listedScreens;
                sl = false;
                length = iArr.length;
                i2 = 0;
                while (i2 < length) {
                    if (iArr[i2] == s_id) {
                        sl = true;
                        break;
                    }
                    i2++;
                }
                if (sl && (hud.featureBits & GameScreen.bitOf(5)) != 0 && hud.rank != 100 && hud.rank != 99 && hud.rank != 98 && maxSelection[s_id] < hud.rank) {
                    maxSelection[s_id] = hud.rank;
                }
            } else if (hud.rank != 100 && hud.rank != 99 && hud.rank != 98 && focusableCount[s_id] < hud.rank) {
                focusableCount[s_id] = hud.rank;
            }
            // The row index doubles as the tag, so findSlotTag can turn a widget id into an array
            // index.
            screenWidgets[s_id][i].widgetTag = i;
        }
        // A normal load makes this layout current. Its root is the current screen's root, or the
        // layout itself when currentScreen is -1 after an exit.
        if (changed_obj && !fromOverlay) {
            if (changed_obj) {
                if (currentScreen != -1) {
                    parentScreen[s_id] = parentScreen[currentScreen];
                } else {
                    parentScreen[s_id] = s_id;
                }
                currentScreen = s_id;
            } else {
                currentScreen = parentScreen[s_id];
            }
        }
        // Every load of the HUD, including a reload through setSliderValue, restarts widget 0's
        // animation, chosen by the player's unit type.
        if (s_id == 3) {
            if (Actor.player.isHeavyUnit()) {
                getWidgetOfCurrent(0).playAnimation(4, 1);
            } else {
                getWidgetOfCurrent(0).playAnimation(3, 1);
            }
        }
    }

    /**
     * Loads a layout's widgets, parsing the layout first when it is not cached. Parsing opens the
     * "/13" pack if another pack is current, splits this layout's data into rows, shifts them for
     * the real screen size, and loads the widgets. It then closes the pack, so the next parse
     * reopens it.
     */
    public static void enterScreen(int screen, boolean targetforSC, boolean bool, boolean fromOverlay) {
        int i_y = 0;
        if (screenLayouts[screen] != null) {
            loadScreen(screen, true, fromOverlay);
            return;
        }
        if (GameScreen.currentPath == null || !GameScreen.currentPath.equals("/13")) {
            GLLib.closePack();
            GameScreen.currentPath = null;
            GameScreen.currentPath = "/13";
            GLLib.openPack("/13");
        }
        // Record data for this layout id, read from the pack entry with the same number.
        byte[] data = GLLib.readPackData(screen);
        readPos = 0;
        recordCount = -1;
        recordTable = null;
        recordTable = new int[40][16];
        // Each record is a header (type byte, id byte, x short, y short, field-count byte)
        // followed by type-specific fields. Every read advances readPos, so the fields must be
        // read in exactly this order.
        while (readPos < data.length) {
            recordCount++;
            // An exception during the header reads is caught, and the record keeps whichever
            // fields were set.
            try {
                recordTable[recordCount][0] = readByte(data, readPos);
                recordTable[recordCount][1] = readByte(data, readPos);
                recordTable[recordCount][2] = readShort(data, readPos);
                recordTable[recordCount][3] = readShort(data, readPos);
                recordTable[recordCount][4] = readByte(data, readPos);
            } catch (Exception e) {
            }
            switch (recordTable[recordCount][0]) {
                case 0:
                    recordTable[recordCount][5] = readShort(data, readPos);
                    recordTable[recordCount][6] = readShort(data, readPos);
                    recordTable[recordCount][7] = readShort(data, readPos);
                    recordTable[recordCount][8] = readByte(data, readPos);
                    recordTable[recordCount][9] = readByte(data, readPos);
                    recordTable[recordCount][10] = readShort(data, readPos);
                    recordTable[recordCount][11] = readByte(data, readPos);
                    break;
                case 1:
                    recordTable[recordCount][5] = readShort(data, readPos);
                    recordTable[recordCount][6] = readByte(data, readPos);
                    recordTable[recordCount][7] = readByte(data, readPos);
                    recordTable[recordCount][8] = readByte(data, readPos);
                    recordTable[recordCount][9] = readByte(data, readPos);
                    recordTable[recordCount][10] = readByte(data, readPos);
                    recordTable[recordCount][11] = readByte(data, readPos);
                    break;
                case 2:
                    recordTable[recordCount][5] = readShort(data, readPos);
                    recordTable[recordCount][6] = readByte(data, readPos);
                    recordTable[recordCount][7] = readByte(data, readPos);
                    recordTable[recordCount][8] = readByte(data, readPos);
                    recordTable[recordCount][9] = readByte(data, readPos);
                    recordTable[recordCount][10] = readByte(data, readPos);
                    recordTable[recordCount][11] = readByte(data, readPos);
                    recordTable[recordCount][12] = readByte(data, readPos);
                    recordTable[recordCount][13] = readByte(data, readPos);
                    recordTable[recordCount][14] = readByte(data, readPos);
                    recordTable[recordCount][15] = readByte(data, readPos);
                    break;
                // A record of any other type keeps only its header fields.
                default:
                    continue;
            }
        }
        // Each row keeps its header plus its field count; for example, a record with field count 7
        // keeps 12 ints, fields 0 to 11.
        int count = recordCount + 1;
        screenLayouts[screen] = new int[count][];
        for (int time = 0; time < count; time++) {
            int length = (recordTable[time][4] + 4) + 1;
            screenLayouts[screen][time] = new int[length];
            GLLib.arrayCopy(recordTable[time], 0, screenLayouts[screen][time], 0, length);
        }
        // layouts are authored for 800x480; shift them to the real screen size
        if (screen == 3) {
            // HUD rows 8 to 15 move to the right edge, rows 16 to 25 are centred, and rows 0 to 7
            // keep their x. Example: an 854-pixel-wide screen adds 54 to rows 8 to 15 and 27 to
            // rows 16 to 25.
            shiftRowsX(screen, 8, 15);
            for (int i = 16; i <= 25; i++) {
                screenLayouts[screen][i][2] += (short) ((Fixed.fixedWidth - 800) / 2);
            }
        } else if (screen == 16) {
            // Layout 16 moves rows 1 to 4 to the right edge, and below, rows 0 to 4 to the bottom
            // edge.
            shiftRowsX(screen, 1, 4);
        } else {
            // Other layouts consult the slot tables row by row: bottom-right rows get the full
            // width difference, bottom and fixed rows none, and the rest half.
            for (int i2 = 0; i2 < screenLayouts[screen].length; i2++) {
                if (isBottomRightSlot(screen, i2)) {
                    screenLayouts[screen][i2][2] += (short) (Fixed.fixedWidth - 800);
                } else if (!isBottomSlot(screen, i2) && !isFixedSlot(screen, i2)) {
                    screenLayouts[screen][i2][2] += (short) ((Fixed.fixedWidth - 800) / 2);
                }
            }
        }
        if (screen == 16) {
            shiftRowsYFull(screen, 0, 4);
        } else if (screen == 3) {
            // HUD rows 16 and 17 move to the bottom edge; the remaining rows follow the slot
            // tables.
            shiftRowsYFull(screen, 16, 17);
            shiftRowsY(screen, 0, 15);
            shiftRowsY(screen, 18, 25);
        } else {
            // Y follows the same tables: bottom and bottom-right rows get the full height
            // difference, fixed rows none, and the rest half. For example, a 540-pixel-high screen
            // adds 60 or 30.
            for (; i_y < screenLayouts[screen].length; i_y++) {
                if (!isBottomSlot(screen, i_y) && !isBottomRightSlot(screen, i_y)) {
                    if (!isFixedSlot(screen, i_y)) {
                        screenLayouts[screen][i_y][3] += (short) ((Fixed.fixedHeight - 480) / 2);
                    }
                } else {
                    screenLayouts[screen][i_y][3] += (short) (Fixed.fixedHeight - 480);
                }
            }
        }
        // Closing the pack and clearing currentPath makes the next parse reopen "/13".
        loadScreen(screen, true, fromOverlay);
        GLLib.closePack();
        GameScreen.currentPath = null;
    }

    /**
     * Like removeSlotWidget, but for the item itself and always on layout 2, whatever screen is
     * passed. It flips the item's 0x40 bit, closes the rank gap below 50, lowers
     * focusableCount[2], and sets removed, which stops a link range from revealing it. Visibility
     * is left as it is.
     */
    private static void removeWidget(Hud itemToRemove, boolean targetforSC, int screen) {
        itemToRemove.featureBits ^= 0x40L;
        for (int j = 0; j < screenWidgets[2].length; j++) {
            if (screenWidgets[2][j].rank > itemToRemove.rank && screenWidgets[2][j].rank < 50) {
                screenWidgets[2][j].rank--;
            }
        }
        focusableCount[2]--;
        itemToRemove.rank = -1;
        itemToRemove.removed = true;
    }

    /**
     * Frees a layout's widgets but keeps its parsed rows in screenLayouts, so reloading skips the
     * pack.
     */
    private static void unloadScreen(int screen) {
        for (int i = 0; i < screenWidgets[screen].length; i++) {
            screenWidgets[screen][i] = null;
        }
        screenWidgets[screen] = null;
    }

    /**
     * True when the layout id is not -1 and has live widgets.
     */
    private static boolean isScreenLoaded(int screen) {
        return screen != -1 && screenWidgets != null && screenWidgets[screen] != null;
    }

    /**
     * True when screen is the top popup frame's layout. It reads stackFrames[stackTop], so a frame
     * must be on the stack.
     */
    private static boolean isOverlayScreen(int screen) {
        return screen == stackFrames[stackTop][0];
    }

    /**
     * First widget with rank 100, the key-18 target, or null if there is none.
     */
    private static Hud findFocusedWidget(int screen) {
        for (int i = 0; i < screenWidgets[screen].length; i++) {
            if (screenWidgets[screen][i].rank == 100) {
                return screenWidgets[screen][i];
            }
        }
        return null;
    }

    /**
     * First widget with rank 99, the key-19 target, or null if there is none.
     */
    private static Hud findAltWidget(int screen) {
        for (int i = 0; i < screenWidgets[screen].length; i++) {
            if (screenWidgets[screen][i].rank == 99) {
                return screenWidgets[screen][i];
            }
        }
        return null;
    }

    /**
     * Indexes the current layout, so it works only while currentScreen is not -1.
     */
    public static Hud getWidgetOfCurrent(int index) {
        return screenWidgets[currentScreen][index];
    }

    /**
     * Tests raw bits of featureBits, unlike the bitOf calls used elsewhere.
     */
    private boolean hasFeature(int mask) {
        return (this.featureBits & ((long) mask)) != 0;
    }

    /**
     * Builds layout 5 from the top frame: the title in widget 2 (hidden for -1), the message or
     * custom label in widget 3, the actions of widgets 4 and 6, and the starting cursor.
     */
    private static void applyOverlay() {
        enterScreen(5, true, true, true);
        if (stackFrames[stackTop][1] != -1) {
            screenWidgets[5][2].textId = stackFrames[stackTop][1];
        } else {
            screenWidgets[5][2].visible = false;
        }
        screenWidgets[5][3].textId = stackFrames[stackTop][2];
        screenWidgets[5][4].actionId = stackFrames[stackTop][3];
        screenWidgets[5][6].actionId = stackFrames[stackTop][4];
        if (stackLabels[stackTop] != null) {
            screenWidgets[5][3].label = stackLabels[stackTop];
        }
        screenCursor[5] = stackFrames[stackTop][5];
    }

    /**
     * Array index of a widget id on the current layout, or -1 if it is absent.
     */
    private static int findSlotTag(int target) {
        for (int i = 0; i < screenWidgets[currentScreen].length; i++) {
            if (screenWidgets[currentScreen][i].widgetId == target) {
                return screenWidgets[currentScreen][i].widgetTag;
            }
        }
        return -1;
    }

    /**
     * Clears and drops the top frame. If another frame remains and it is an overlay, layout 5 is
     * rebuilt from it. With none left, popup mode ends, shieldActive is cleared and backPressed is
     * set. The popup's widgets stay loaded until that layout is entered again.
     */
    public static void popOverlay() {
        if (popupActive) {
            stackFrames[stackTop][0] = -1;
            stackFrames[stackTop][2] = -1;
            stackFrames[stackTop][3] = -1;
            stackFrames[stackTop][4] = -1;
            stackFrames[stackTop][5] = -1;
            stackLabels[stackTop] = null;
            stackTop--;
            if (stackTop >= 0) {
                if (stackFrames[stackTop][0] == 5) {
                    applyOverlay();
                }
            } else {
                popupActive = false;
                GameScreen.backPressed = true;
                GameScreen.shieldActive = false;
            }
        }
    }

    /**
     * Ignores its argument and pushes dialog 86 with widget-3 action 101.
     */
    public static void openOptionsScreen(int curID) {
        pushDialog(86, null, 101);
    }

    /**
     * True while a popup shows message 87, the dialog openDialogScreen pushes; the argument is
     * ignored.
     */
    public static boolean isOverlayShowing(int curID) {
        return popupActive && stackFrames[stackTop][2] == 87;
    }

    /**
     * Writes field 10 of HUD row 11 in the cached layout, then reloads the HUD so the value
     * reaches its widget. Nothing happens when the value is unchanged, and any exception from the
     * reload is swallowed.
     */
    static void setSliderValue(int value) {
        if (screenLayouts[3][11][10] != value) {
            screenLayouts[3][11][10] = value;
            try {
                enterScreen(3, true, true, false);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Element 3 of fillFrameRect's result, which for text rows is the height.
     */
    static int getTop(int screen, int widget) {
        return fillFrameRect(screen, widget)[3];
    }

    /**
     * Reads keys for one layout, animates its widgets and picks pendingAction; nothing runs for an
     * unloaded layout or one covered by a popup. Keys are read only while autoAdvance is set. A
     * held key gives codes 0 to 6, and a press this frame overrides it with 7 to 13.
     */
    private static void handleInput(int screen) {
        if (isScreenLoaded(screen) && (!popupActive || isOverlayScreen(screen))) {
            Hud hud;
            inputAction = -1;
            if (autoAdvance) {
                // keys held down
                if (!(GLLib.isKeyDown(3) || GLLib.isKeyDown(10))) {
                    if (!(GLLib.isKeyDown(4) || GLLib.isKeyDown(12))) {
                        if (!(GLLib.isKeyDown(1) || GLLib.isKeyDown(8))) {
                            if (!(GLLib.isKeyDown(2) || GLLib.isKeyDown(14))) {
                                // Key 18, or a left touch, starts sequence secondaryActionId + 1
                                // on the rank-100 widget. Without a secondary it starts
                                // altFrameId, plus one on game state 15.
                                if (GLLib.isKeyDown(18) || TouchController.leftKeyOn == 18) {
                                    inputAction = 5;
                                    hud = findFocusedWidget(screen);
                                    if (!(hud == null || hud.animator == null)) {
                                        SoundManager soundManager;
                                        int sequence;
                                        if (hud.secondaryActionId != -1) {
                                            soundManager = hud.animator;
                                            sequence = hud.secondaryActionId + 1;
                                        } else {
                                            soundManager = hud.animator;
                                            if (GameScreen.currentScreen == 15) {
                                                sequence = hud.altFrameId + 1;
                                            } else {
                                                sequence = hud.altFrameId;
                                            }
                                        }
                                        soundManager.startSequence(sequence, -1);
                                    }
                                } else if (GLLib.isKeyDown(19) || TouchController.rightKeyOn == 19) {
                                    // Key 19, or a right touch, does the same for the rank-99
                                    // widget unless GameScreen.keyHeld is set. On game state 14
                                    // the idle case is skipped.
                                    inputAction = 6;
                                    hud = findAltWidget(screen);
                                    if (!(hud == null || hud.animator == null || GameScreen.keyHeld)) {
                                        if (hud.secondaryActionId != -1) {
                                            hud.animator.startSequence(hud.secondaryActionId + 1, -1);
                                        } else if (GameScreen.currentScreen != 14) {
                                            hud.animator.startSequence(hud.altFrameId + 1, -1);
                                        }
                                    }
                                } else if (GLLib.isKeyDown(5) || GLLib.isKeyDown(11)) {
                                    inputAction = 4;
                                }
                            } else {
                                inputAction = 3;
                            }
                        } else {
                            inputAction = 2;
                        }
                    } else {
                        inputAction = 1;
                    }
                } else {
                    inputAction = 0;
                }
                // keys pressed this frame
                if (!(GLLib.wasKeyPressed(3) || GLLib.wasKeyPressed(10))) {
                    if (!(GLLib.wasKeyPressed(4) || GLLib.wasKeyPressed(12))) {
                        if (!(GLLib.wasKeyPressed(1) || GLLib.wasKeyPressed(8))) {
                            if (!(GLLib.wasKeyPressed(2) || GLLib.wasKeyPressed(14))) {
                                // A press restarts the soft-key widget's base sequence,
                                // secondaryActionId or altFrameId, whereas holding the key starts
                                // the sequence after it.
                                if (GLLib.wasKeyPressed(18)) {
                                    inputAction = 12;
                                    hud = findFocusedWidget(screen);
                                    if (!(hud == null || hud.animator == null)) {
                                        if (hud.secondaryActionId != -1) {
                                            hud.animator.startSequence(hud.secondaryActionId, -1);
                                        } else {
                                            hud.animator.startSequence(hud.altFrameId, -1);
                                        }
                                    }
                                } else if (GLLib.wasKeyPressed(19)) {
                                    inputAction = 13;
                                    hud = findAltWidget(screen);
                                    if (!(hud == null || hud.animator == null || GameScreen.keyHeld)) {
                                        if (hud.secondaryActionId != -1) {
                                            hud.animator.startSequence(hud.secondaryActionId, -1);
                                        } else {
                                            hud.animator.startSequence(hud.altFrameId, -1);
                                        }
                                    }
                                } else if (GLLib.wasKeyPressed(5) || GLLib.wasKeyPressed(11)) {
                                    inputAction = 11;
                                } else if (TouchController.rightKeyOff == 19) {
                                    // Touch releases restore the soft-key widget's base sequence
                                    // without setting an input code, and are consumed by resetting
                                    // to -1.
                                    hud = findAltWidget(screen);
                                    if (hud != null && hud.animator != null) {
                                        if (hud.secondaryActionId != -1) {
                                            hud.animator.startSequence(hud.secondaryActionId, -1);
                                        } else {
                                            hud.animator.startSequence(hud.altFrameId, -1);
                                        }
                                    }
                                    TouchController.rightKeyOff = -1;
                                } else if (TouchController.leftKeyOff == 18) {
                                    hud = findFocusedWidget(screen);
                                    if (hud != null && hud.animator != null) {
                                        if (hud.secondaryActionId != -1) {
                                            hud.animator.startSequence(hud.secondaryActionId, -1);
                                        } else {
                                            hud.animator.startSequence(hud.altFrameId, -1);
                                        }
                                    }
                                    TouchController.leftKeyOff = -1;
                                }
                            } else {
                                inputAction = 10;
                            }
                        } else {
                            inputAction = 9;
                        }
                    } else {
                        inputAction = 8;
                    }
                } else {
                    inputAction = 7;
                }
            }
            // Codes 7 and 8 step selectionIndex on listed layouts within 0 to maxSelection; at
            // either end only the sound plays. On tracked layouts, codes 9 and 10 step sliderPos
            // within 0 to sliderMax - sliderSpan.
            int[] iArr = listedScreens;
            boolean sl = false;
            int length = iArr.length;
            int i4 = 0;
            while (i4 < length) {
                if (iArr[i4] == screen) {
                    sl = true;
                    break;
                }
                i4++;
            }
            if (!sl) {
                int[] iArr4 = trackedScreens;
                boolean sl2 = false;
                int length2 = iArr4.length;
                int i5 = 0;
                while (i5 < length2) {
                    if (iArr4[i5] == screen) {
                        sl2 = true;
                        break;
                    }
                    i5++;
                }
                if (sl2) {
                    if (inputAction == 9) {
                        if (sliderPos > 0) {
                            sliderPos--;
                            GameScreen.playSfx(37);
                        }
                    } else if (inputAction == 10) {
                        if (sliderPos < sliderMax - sliderSpan) {
                            sliderPos++;
                            GameScreen.switchScreen(37);
                        }
                    }
                }
            } else if (inputAction == 7) {
                if (selectionIndex[screen] > 0) {
                    selectionIndex[screen]--;
                    GameScreen.isFirstRun = true;
                    GameScreen.playSfx(22);
                } else {
                    GameScreen.playSfx(22);
                }
            } else if (inputAction == 8) {
                if (selectionIndex[screen] < maxSelection[screen]) {
                    selectionIndex[screen]++;
                    GameScreen.isFirstRun = true;
                    GameScreen.switchScreen(37);
                } else {
                    GameScreen.switchScreen(37);
                }
            }
            // On the dialog, a key-19 press starts the dialog timer and ends the frame, so no
            // widget action is chosen.
            if (screen == 6 && inputAction == 13) {
                GameScreen.startDialogTimer();
                return;
            }
            for (int i = 0; i < screenWidgets[screen].length; i++) {
                // Placed and hidden widgets neither animate nor give actions.
                if (screenWidgets[screen][i] != null && !screenWidgets[screen][i].isPlaced) {
                    Hud hud2 = screenWidgets[screen][i];
                    if (hud2.visible) {
                        switch (hud2.widgetType) {
                            case 2:
                                if (hud2.animator != null) {
                                    // A cursor move landing on this entry plays its tertiary
                                    // animation once.
                                    if (hud2.tertiaryActionId != -1) {
                                        int[] iArr5 = trackedScreens;
                                        boolean tracked = false;
                                        int i6 = 0;
                                        while (i6 < iArr5.length) {
                                            if (iArr5[i6] == screen) {
                                                tracked = true;
                                                break;
                                            }
                                            i6++;
                                        }
                                        if (tracked && (inputAction == 9 || inputAction == 10) && screenCursor[screen] == hud2.rank) {
                                            hud2.animator.startSequence(hud2.tertiaryActionId, 1);
                                        }
                                    }
                                    // The cursor entry switches to its looping highlight while
                                    // resting in its base sequence, or after its tertiary
                                    // animation finishes. When the cursor leaves, the entry
                                    // returns to secondaryActionId or altFrameId.
                                    if (hud2.altActionId != -1) {
                                        if (hud2.animator.sequenceIndex != hud2.altActionId && screenCursor[screen] == hud2.rank
                                                && (hud2.featureBits & GameScreen.bitOf(7)) == 0 && hud2.animator != null
                                                && (hud2.tertiaryActionId == -1
                                                && (hud2.secondaryActionId == -1 || hud2.secondaryActionId != -1 && hud2.animator.sequenceIndex == hud2.secondaryActionId)
                                                || hud2.tertiaryActionId != -1 && (hud2.animator.sequenceIndex == hud2.altFrameId
                                                || hud2.animator.sequenceIndex == hud2.tertiaryActionId && hud2.animator.isFinished()))) {
                                            hud2.animator.startSequence(hud2.altActionId, -1);
                                        }
                                        if (screenCursor[screen] != hud2.rank && (hud2.animator.sequenceIndex == hud2.altActionId || hud2.animator.sequenceIndex == hud2.tertiaryActionId)) {
                                            hud2.animator.startSequence(hud2.secondaryActionId != -1 ? hud2.secondaryActionId : hud2.altFrameId, -1);
                                        }
                                    }
                                    if (hud2.animator != null) {
                                        // Animations advance by the frame time, and a finished one
                                        // chains into secondaryActionId, started with -1 when
                                        // bitOf(8) is set and 1 otherwise.
                                        hud2.animator.advance(GLLib.frameTime);
                                        if (hud2.animator.isFinished()) {
                                            if (hud2.secondaryActionId >= 0) {
                                                boolean mirrorNext = (hud2.featureBits & GameScreen.bitOf(8)) != 0;
                                                hud2.animator.startSequence(hud2.secondaryActionId, mirrorNext ? -1 : 1);
                                            }
                                            // A single target is shown, and focus follows it when
                                            // it is animated and this widget holds focus. A range
                                            // shows every non-removed row between the two targets'
                                            // indexes, in either order, and focus passes to the
                                            // first animated row shown. Both paths leave the
                                            // switch before the unlock check below.
                                            if (hud2.linkTarget >= 0) {
                                                // reveal the linked widget(s) once this animation ends
                                                if (hud2.linkTarget2 < 0) {
                                                    findWidgetById(currentScreen, hud2.linkTarget).visible = true;
                                                    if (findWidgetById(currentScreen, hud2.linkTarget).widgetType == 2 && hud2.widgetId == focusedId) {
                                                        focusedId = findWidgetById(currentScreen, hud2.linkTarget).widgetId;
                                                        GameScreen.switchScreen(37);
                                                    }
                                                    break;
                                                }
                                                int itemH = findSlotTag(hud2.linkTarget);
                                                int itemV = findSlotTag(hud2.linkTarget2);
                                                if (itemH <= itemV) {
                                                    int swap = itemV;
                                                    itemV = itemH;
                                                    itemH = swap;
                                                }
                                                for (; itemV <= itemH; itemV++) {
                                                    if (!screenWidgets[currentScreen][itemV].removed) {
                                                        screenWidgets[currentScreen][itemV].visible = true;
                                                    }
                                                    if (screenWidgets[currentScreen][itemV].widgetType == 2 && hud2.widgetId == focusedId) {
                                                        focusedId = screenWidgets[currentScreen][itemV].widgetId;
                                                        GameScreen.switchScreen(37);
                                                    }
                                                }
                                                break;
                                            }
                                            // A finished intro widget with no link target ends the
                                            // chain and unlocks the keys.
                                            if (hud2.widgetId == focusedId) {
                                                autoAdvance = true;
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // Soft keys fire their own action: code 11 for rank 98, 12 for rank 100
                        // unless its action is 2, and 13 for rank 99. Code 11, or code 12 when the
                        // rank-100 widget's action is 2, instead fires the list entry under the
                        // cursor (bitOf(6)) or the selection (bitOf(5)). Later rows overwrite
                        // earlier matches.
                        if (hud2.actionId >= 0) {
                            if ((inputAction == 11 && hud2.rank == 98) || (inputAction == 12 && hud2.rank == 100 && hud2.actionId != 2) || (inputAction == 13 && hud2.rank == 99)) {
                                pendingAction = hud2.actionId;
                            } else if (inputAction == 12) {
                                hud = findFocusedWidget(screen);
                                if (hud != null && hud.actionId == 2) {
                                    if ((hud2.featureBits & GameScreen.bitOf(6)) != 0 && screenCursor[screen] == hud2.rank) {
                                        pendingAction = hud2.actionId;
                                    } else if ((hud2.featureBits & GameScreen.bitOf(5)) != 0 && selectionIndex[screen] == hud2.rank) {
                                        pendingAction = hud2.actionId;
                                    }
                                }
                            } else if (inputAction == 11) {
                                if ((hud2.featureBits & GameScreen.bitOf(6)) != 0 && screenCursor[screen] == hud2.rank) {
                                    pendingAction = hud2.actionId;
                                } else if ((hud2.featureBits & GameScreen.bitOf(5)) != 0 && selectionIndex[screen] == hud2.rank) {
                                    pendingAction = hud2.actionId;
                                }
                            }
                        }
                    }
                }
            }
            // On the overlay, key 19 fires widget 6's action, the actionId given to pushOverlay.
            if (screen == 5 && inputAction == 13) {
                pendingAction = screenWidgets[5][6].actionId;
            }
            // Any chosen action plays sound 22, except actions 9 and 22, and sets
            // GameScreen.isFirstRun.
            if (pendingAction != -1) {
                if (pendingAction != 9 && pendingAction != 22) {
                    GameScreen.playSfx(22);
                }
                GameScreen.isFirstRun = true;
            }
        }
    }

    /**
     * Sets visibility for an inclusive range of current-layout widgets given in either order; for
     * example, (10, 0) covers 0 to 10.
     */
    public static void setRangeVisible(int low, int high, boolean on) {
        int i;
        if (low > high) {
            i = high;
        } else {
            i = low;
        }
        int i2 = low > high ? low : high;
        while (i <= i2) {
            getWidgetOfCurrent(i).visible = on;
            i++;
        }
    }

    public static void setWidgetVisible(int index, boolean visible_visivel) {
        getWidgetOfCurrent(index).visible = visible_visivel;
    }

    /**
     * readByte and readShort read at the given offset and advance readPos by 1 or 2; callers pass
     * readPos, so each call reads the next field.
     */
    private static int readByte(byte[] src, int offset) {
        byte b = GLLib.readByteAt(src, offset);
        readPos++;
        return b;
    }

    private static int readShort(byte[] src, int offset) {
        short s = GLLib.readShortAt(src, offset);
        readPos += 2;
        return s;
    }

    /**
     * Overlay with title text screenID, body message, widget-4 action textPos, widget-6 action
     * 101, and the cursor on 1.
     */
    public static void showDialog(int screenID, int message, int textPos, int labelPos) {
        pushOverlay(screenID, message, null, textPos, 101, 1);
    }

    /**
     * Moves rows start to end, inclusive, by the full width difference from 800.
     */
    private static void shiftRowsX(int screen, int start, int end) {
        for (; start <= end; start++) {
            screenLayouts[screen][start][2] += (short) (Fixed.fixedWidth - 800);
        }
    }

    /**
     * Applies the slot-table y rule to rows start to end, inclusive.
     */
    private static void shiftRowsY(int screen, int start, int end) {
        for (; start <= end; start++) {
            if (!isBottomSlot(screen, start) && !isBottomRightSlot(screen, start)) {
                if (!isFixedSlot(screen, start)) {
                    screenLayouts[screen][start][3] += (short) ((Fixed.fixedHeight - 480) / 2);
                }
            } else {
                screenLayouts[screen][start][3] += (short) (Fixed.fixedHeight - 480);
            }
        }
    }

    /**
     * Moves rows start to end, inclusive, by the full height difference from 480.
     */
    private static void shiftRowsYFull(int screen, int start, int end) {
        for (; start <= end; start++) {
            screenLayouts[screen][start][3] += (short) (Fixed.fixedHeight - 480);
        }
    }

    // clips to a horizontal bar over this widget's frame, filled to amount/total
    private void drawWidget(int time, int amount, int total) {
        int fHeight = 0;
        needsRedraw = true;
        int x = this.posX;
        int y = this.posY - 1;
        int fX;
        int fY;
        int fWidth;
        // The frame comes from the animator's current frame, otherwise from frameId; a widget with
        // neither gets a zero-width clip.
        if (this.animator != null) {
            fX = this.animator.sequence.frameLeft(this.animator.getFrame());
            fY = this.animator.sequence.frameTop(this.animator.getFrame());
            fWidth = this.animator.sequence.frameWidth(this.animator.getFrame());
            fHeight = this.animator.sequence.frameHeight(this.animator.getFrame());
        } else if (this.frameId != -1) {
            // A missing sprite bank returns without clipping, after needsRedraw is already set.
            if (GameScreen.sprites[LevelData.spriteMap[this.imageIndex]] == null) {
                return;
            }
            fX = GameScreen.sprites[LevelData.spriteMap[this.imageIndex]].frameLeft(this.frameId);
            fY = GameScreen.sprites[LevelData.spriteMap[this.imageIndex]].frameTop(this.frameId);
            fWidth = GameScreen.sprites[LevelData.spriteMap[this.imageIndex]].frameWidth(this.frameId);
            fHeight = GameScreen.sprites[LevelData.spriteMap[this.imageIndex]].frameHeight(this.frameId);
        } else {
            fWidth = 0;
            fY = 0;
            fX = 0;
        }
        int x2 = fX + x;
        int y2 = fY + y;
        fHeight += 2;
        // The clip starts one pixel above the frame and is two pixels taller. Example: amount 3 of
        // total 8 over an 80-pixel-wide frame gives a clip 30 pixels wide.
        int fSize = (amount * fWidth) / total;
        GLLib.setClip(GLLib.graphics, x2, y2, fSize, fHeight, true);
    }

    /**
     * Overlay with no title, body message, widget-4 action textID, widget-6 action strID, and the
     * cursor on 1.
     */
    public static void showMessage(int message, int textID, int strID) {
        pushOverlay(-1, message, null, textID, strID, 1);
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Creates the animator on first use from the widget's sprite bank through LevelData.spriteMap,
     * then starts sequence index with stepSign passed through.
     */
    public final void playAnimation(int index, int stepSign) {
        if (this.animator == null) {
            this.animator = new SoundManager();
            this.animator.setSequence(GameScreen.sprites[LevelData.spriteMap[this.imageIndex]]);
        }
        this.animator.startSequence(index, stepSign);
    }

    public final SoundManager getAnimator() {
        return this.animator;
    }

    /**
     * Sets the 0x40 feature bit whatever v is.
     */
    public final void setSelectedFlag(int v) {
        this.featureBits |= 0x40L;
    }

    public final void setActionId(int value) {
        this.actionId = value;
    }

    public final void setRank(int level) {
        this.rank = level;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setText(int id) {
        this.textId = id;
    }

    public final void setVisible(boolean value) {
        this.visible = value;
    }
}
