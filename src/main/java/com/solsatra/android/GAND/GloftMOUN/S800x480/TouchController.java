/*
 * Turns pointer input into the game's key events, screen by screen: the pointer callbacks store
 * the latest touch position and kind (2 on press, 1 on drag, 0 on release, -1 for none), and each
 * update call rebuilds the touch layout whenever the screen or the menu mode from getMenuMode
 * changes. A layout fills two tables: fixed button rows, whose hits handleTouch turns into held
 * keys, taps, scrolling, a slider or volume changes, and up to 20 rectangular regions, whose hits
 * findRegion turns into cursor moves and key taps. On the in-game screen it also builds a square
 * direction pad in a third, sorted table, and keyFromAngle maps the touch angle around the pad
 * center to one of eight keys. Keys sent as one-update taps are recorded by flagKeyPressed and
 * released at the start of the next update. State lives in the single instance made by getInstance
 * plus static fields that other classes read.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import com.solsatra.android.GAND.GloftMOUN.TempoControl;

/**
 * Single shared controller; the constructor is private, so getInstance is the only way to get one.
 */
public final class TouchController {

    /**
     * Receives every key down and up from the static helpers; it is set once, by the constructor
     * of the single instance.
     */
    private static GameScreen game;

    public static TouchController instance;

    /**
     * While nonzero, the pointer callbacks write into the queued fields instead of the live ones,
     * and hitTestTouch reads the queued values; clearButtons sets it back to 0 on every layout
     * change.
     */
    public static int queueActive;

    /**
     * Y of the last press on a scroll row of screen 15, used to spot a reversed drag;
     * onPointerDragged sets it to -1.
     */
    private static int lastDragY = -1;

    /**
     * Result of getMenuMode from the latest update; the in-game layout and its per-update rules
     * branch on it.
     */
    private static int menuMode = -1;

    /**
     * True when a button row took the touch in handleTouch during this update; the direction pad
     * then ignores the touch, and update clears it at its end.
     */
    private static boolean hadHit = false;
    /**
     * Both halves of each pair start at -1 until a -6 or -7 row is first touched.
     */
    public static int leftKeyOn = -1;
    public static int leftKeyOff = -1;
    public static int rightKeyOn = -1;
    public static int rightKeyOff = -1;

    /**
     * Initialized from Metrics.padCenterY; it becomes baseY, the pad's center y, and minus 230
     * gives the pad region's top edge.
     */
    private static int screenWidth = Metrics.padCenterY;

    /**
     * Three keys per quadrant, indexed by the sector base 0, 3, 6 or 9 from keyFromAngle plus 0, 1
     * or 2 by slope; the last key of each group equals the first of the next (56, 52, 50, then 54
     * wrapping to index 0), so neighboring quadrants share the key on their common axis.
     */
    private static int[] directionKeys = new int[] {54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54};

    /**
     * Pad center y for keyFromAngle; the pad center x is the constant 112.
     */
    private static int baseY = screenWidth;

    /**
     * Set when the in-game layout builds the direction pad; update runs the pad logic only while
     * it is true.
     */
    private static boolean menuActive = false;
    /**
     * Direction key last chosen by the pad; keyToDigit reads it statically.
     */
    private static int pendingKey = -1;
    /**
     * Key last sent down by the pad, kept so update can send it up when the direction changes or
     * the touch leaves the pad.
     */
    private static int lastKey = -1;
    /**
     * The pad logic in update and releaseSelection branches on whether this is 0;
     * rebuildDynamicRegions sets it to 0.
     */
    private static int repeatCount = -1;
    private static boolean selectionLocked = false;

    /**
     * Two side rectangles placed by rebuildDynamicRegions; on the in-game screen a pointer inside
     * one of them, together with a pointer on button 2, selects the key of button 1 (zone 1) or
     * button 3 (zone 2).
     */
    private static int zone1X = 0;
    private static int zone1Y = 0;
    private static int zone1W = 0;
    private static int zone1H = 0;
    private static int zone2X = 0;
    private static int zone2Y = 0;
    private static int zone2W = 0;
    private static int zone2H = 0;

    /**
     * Top edge of both side zones: screen height minus 160, so 320 on a 480-high screen, narrowed
     * to a short.
     */
    private static short layoutOffset = (short) ((Fixed.screenHeight - 480) + 320);

    private int slotCount;

    /**
     * Number of filled 5-int entries in regions, at most 20.
     */
    private int regionCount;

    /**
     * Index of the region hit by the last press or release, or -1; a drag fires a region's key
     * only when it lands on this same region.
     */
    private int activeRegion;

    /**
     * Queued touch position and kind, filled instead of touchX, touchY and touchType while
     * queueActive is nonzero.
     */
    private int queuedX;

    private int queuedY;

    private int queuedType;

    /**
     * Screen seen by the previous update; the per-screen switch in update runs on this value.
     */
    private int lastMode = -1;

    /**
     * Menu mode seen by the previous update; a change forces a new layout.
     */
    private int lastMenuMode2 = -1;

    /**
     * Any value other than -1 forces one layout rebuild on the next update, which then puts it
     * back to -1.
     */
    private int pendingSwitch = -1;

    /**
     * True only during the update that rebuilt the layout; each screen case builds its buttons and
     * regions when it sees this.
     */
    private boolean modeChanged = true;

    /**
     * One flag per button row, set by flagKeyPressed; update sends the row's key up and clears the
     * flag at its start.
     */
    private boolean[] pressedKeys = new boolean[15];

    /**
     * Tells update that at least one pressedKeys flag is set, so the release loop can be skipped
     * otherwise.
     */
    private boolean keysToRelease = false;

    /**
     * Touch input is applied only while this is negative; resetTouch sets it to -1, and update
     * counts it down from 0 or above on updates without a layout change.
     */
    private int cooldown = 0;

    private boolean rebuildLayout = false;

    /**
     * Set when the menu mode or pendingSwitch changed, so the layout reset clears the regions and
     * the active region a second time.
     */
    private boolean layoutChanged = false;

    // One row per on-screen key: x, y, w, h, key code, state (0 off, 1 shown, 2 held), behavior
    private int[][] buttons = {
        {-1, -1, -1, -1, '0', 0, 0, 0},
        {-1, -1, -1, -1, '1', 0, 0, 0},
        {-1, -1, -1, -1, '2', 0, 0, 0},
        {-1, -1, -1, -1, '3', 0, 0, 0},
        {-1, -1, -1, -1, '4', 0, 0, 0},
        {-1, -1, -1, -1, '5', 0, 0, 0},
        {-1, -1, -1, -1, '6', 0, 0, 0},
        {-1, -1, -1, -1, '7', 0, 0, 0},
        {-1, -1, -1, -1, '8', 0, 0, 0},
        {-1, -1, -1, -1, '9', 0, 0, 0},
        {-1, -1, -1, -1, '#', 0, 0, 0},
        {-1, -1, -1, -1, '*', 0, 0, 0},
        {-1, -1, -1, -1, -6, 0, 0, 0},
        {-1, -1, -1, -1, -7, 0, 0, 0},
        {-1, -1, -1, -1, -9998, 0, 0, 0}
    };

    /**
     * One slot per button row; clearButtons sets every slot to null.
     */
    private TileMap[] buttonSprites = {
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null
    };

    /**
     * Y at which a drag started on a behavior-0 row, used by the scroll of screen 15 and the
     * slider of screen 7.
     */
    private int dragStartY = -1;

    /**
     * Row of the last tap marked by setPressed, or -1, so isPressed can still report a tap that
     * began and ended between two updates.
     */
    private int pressedIndex = -1;

    /**
     * Counted down once per handleTouch call; pressedIndex returns to -1 when it reaches 0.
     */
    private int pressTimer = 0;

    /**
     * Room for 20 regions of 5 ints each: x, y, width, height and the key code that findRegion
     * sends.
     */
    private int[] regions = new int[100];

    /**
     * Room for 20 entries of 6 ints each: id, x, y, width, height and flags; bits 1 and 2 must
     * both be set for a hit, and bit 4 marks the entry as hovered.
     */
    private int[] dynamicRegions = new int[120];

    /**
     * Number of filled entries in dynamicRegions; updateHover returns at once while it is 0.
     */
    private int dynamicCount = 0;

    /**
     * Kind of the last touch passed to updateHover; keeping -1 here lets the clearing of hover
     * bits run only once after each lift.
     */
    private int touchMode = -9999;

    /**
     * Position of the last touch seen by updateHover, which keyFromAngle measures from the pad
     * center.
     */
    private int lastTouchX = -9999;

    private int lastTouchY = -9999;

    /**
     * Index in dynamicRegions of the entry hovered by the last press or release, or -1.
     */
    private int hitIndex = -1;

    /**
     * hitIndex as seen by the previous update; when they differ and this one was 0 or more,
     * releaseSelection runs.
     */
    private int prevHitIndex = -1;

    /**
     * Id of the entry a drag landed on in updateHover, or -1; each screen case runs
     * releaseSelection and sets it back to -1 when it is 0 or more.
     */
    private int releaseIndex = -1;

    private TempoControl[] menuSprites = new TempoControl[20];

    /**
     * Focus position, index and anchor; every layout change sets them to -1.
     */
    private int focusX = -9999;

    private int focusY = -9999;

    private int focusIndex = -1;

    private int focusAnchorX = -9999;

    private int focusAnchorY = -9999;

    private boolean focusChanged = false;

    private int[] rectA = {0, 0, 0, 0};

    private int[] rectB = {0, 0, 0, 0};

    /**
     * Whether setSoftKeys may show the left soft key (row 12); setSoftKeyFlags sets this and the
     * right flag together.
     */
    private boolean leftKeyEnabled = false;

    private boolean rightKeyEnabled = false;

    /**
     * Set when applyTouch ran a queued touch in this update; the pad then sends no new key press,
     * and update clears it afterwards.
     */
    private boolean keyHandled = false;

    /**
     * Kind of the live touch: 2 press, 1 drag, 0 release, -1 none; public, and cleared by
     * resetTouch and by the tap release at the start of update.
     */
    public int touchType = -1;

    /**
     * Live touch position; -9999 while no touch is stored.
     */
    private int touchX;

    private int touchY;

    /**
     * Called only from getInstance; it also sets the static game field that the static key helpers
     * use.
     */
    private TouchController(GameScreen gameScreen) {
        game = gameScreen;
        touchX = -9999;
        touchY = -9999;
    }

    /**
     * Marks only the first row whose key code equals key, so the next update sends that key up,
     * turning a key down sent now into a one-update tap. Region ids of 53 match the row whose code
     * is '5'; a key that no row carries is sent down but not released here.
     */
    private void flagKeyPressed(int key) {
        for (int i = 0; i < 15; i++) {
            if (buttons[i][4] == key) {
                keysToRelease = true;
                pressedKeys[i] = true;
                break;
            }
        }
    }

    /**
     * Hides the row (state 0) but keeps its rectangle, behavior and key code, so handleTouch skips
     * it until it is shown again.
     */
    private void resetButtonState(int idx) {
        buttons[idx][5] = 0;
    }

    /**
     * Shrinks the row to a zero-size rectangle at 0,0 without touching its state or behavior.
     */
    private void clearButton(int idx) {
        setButton(idx, 0, 0, 0, 0);
    }

    /**
     * A timer of 1 keeps the row reported as pressed until the next handleTouch call counts it
     * down.
     */
    private void setPressed(int idx) {
        pressedIndex = idx;
        pressTimer = 1;
    }

    // Static key-related handlers
    private static void setKeyState(int keyIndex) {
        // Writes the focused region index to the popup cursor (slot 5) or to the cursor of the
        // current HUD screen, and only when Hud.currentScreen is 0 or more.
        if (Hud.currentScreen >= 0) {
            if (Hud.popupActive) {
                Hud.screenCursor[5] = keyIndex;
            } else {
                Hud.screenCursor[Hud.currentScreen] = keyIndex;
            }
            // On game screens 21, 8 and 23 a cleared cursor of -1 becomes -5; this checks the
            // current screen's slot even when the popup slot received the value.
            if (GameScreen.currentScreen == 21 || GameScreen.currentScreen == 8 || GameScreen.currentScreen == 23) {
                if (Hud.screenCursor[Hud.currentScreen] == -1) {
                    Hud.screenCursor[Hud.currentScreen] = -5;
                }
            }
        }
    }

    /**
     * -9998 is the key code of the last button row, so that row never reaches the game as a key
     * down.
     */
    private static void pressKey(int key) {
        if (key == -9998) return;
        game.handleKeyDown(key);
    }

    /**
     * Same filter as pressKey, so the -9998 row never sends a key up either.
     */
    private static void releaseKey(int key) {
        if (key == -9998) return;
        game.handleKeyUp(key);
    }

    /**
     * Forgets both the live and the queued touch, and sets cooldown to -1, which keeps touch
     * handling enabled on the following updates.
     */
    private void resetTouch() {
        touchX = -9999;
        touchY = -9999;
        touchType = -1;
        cooldown = -1;
        queuedX = -9999;
        queuedY = -9999;
        queuedType = -1;
    }

    /**
     * The queued touch is handled before the live one, and keyHandled records that it ran so the
     * pad does not press a key for it in the same update.
     */
    private void applyTouch() {
        if (queueActive != 0) {
            handleTouch(queuedX, queuedY, queuedType);
            keyHandled = true;
        }
        handleTouch(touchX, touchY, touchType);
    }

    /**
     * Two regions on slots 4 and 6 of HUD menu 5; the layouts chosen while Hud.popupActive holds
     * use them.
     */
    private void layoutMainMenu() {
        layoutButtons(5, new int[] {4, 6});
    }

    /**
     * Zeroes every column except the key code (column 4), so positions, states and behaviors are
     * lost but each row keeps its key; it also drops the sprites and turns queueing off.
     */
    private void clearButtons() {
        for (int i = 0; i < buttons.length; i++) {
            buttonSprites[i] = null;
            for (int j = 0; j < buttons[i].length; j++) {
                if (j != 4) buttons[i][j] = 0;
            }
        }
        queueActive = 0;
    }

    /**
     * Old entries stay in the array; only the count and the active index are reset, so the next
     * addRegion writes from entry 0 again.
     */
    private void clearRegions() {
        regionCount = 0;
        activeRegion = -1;
    }

    /**
     * Runs findRegion on the queued touch while queueing is on, else on the live touch; callers
     * drop the result and use it for its effects on activeRegion, the HUD cursor and key taps.
     */
    private int hitTestTouch() {
        return queueActive != 0
               ? findRegion(queuedX, queuedY, queuedType)
               : findRegion(touchX, touchY, touchType);
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their argument.
     */
    public static TouchController getInstance(GameScreen gameScreen) {
        if (instance == null) {
            instance = new TouchController(gameScreen);
        }
        return instance;
    }

    /**
     * Applies one touch to the button table. Rows are scanned from the last to the first, so on
     * overlapping rectangles the higher row takes the touch: once consumed is set, lower rows only
     * run their not-hit branch. The parameters shadow the fields of the same name; the drag code
     * reads this.touchY, the live field, while the hit tests use the parameters.
     */
    private void handleTouch(int touchX, int touchY, int touchType) {
        // Expires a tap mark set by setPressed in an earlier call.
        if (pressTimer > 0) {
            pressTimer--;
            if (pressTimer == 0) {
                pressedIndex = -1;
            }
        }

        // With no touch (-1) every row keeps its state, held rows included.
        if (touchType != -1) {
            int consumed = 0;
            for (int i = buttons.length - 1; i >= 0; i--) {
                int behavior = buttons[i][6];
                // Only rows in state 1 or 2 take part; hidden rows (state 0) are skipped.
                if (buttons[i][5] > 0) {
                    switch (behavior) {
                    case 0:
                        // On screen 15 behavior-0 rows drive Hud.scrollSpeed instead of sending
                        // keys. Bounds are inclusive on all sides, so a row at x 0 with width 100
                        // takes x 0 through 100.
                        if (GameScreen.currentScreen == 15) {
                            if (consumed == 0 && touchX >= buttons[i][0]
                                    && touchX <= buttons[i][0] + buttons[i][2]
                                    && touchY >= buttons[i][1]
                                    && touchY <= buttons[i][1] + buttons[i][3]) {
                                // A press records where the drag starts, both as its origin and as
                                // its last point.
                                if (touchType == 2) {
                                    dragStartY = this.touchY;
                                    lastDragY = this.touchY;
                                    consumed = 1;
                                } else if (touchType == 0) {
                                    // A release changes the speed only while it is below half the
                                    // screen height. A touch that turned back between dragStartY
                                    // and lastDragY restarts the drag from lastDragY.
                                    if (Hud.scrollSpeed < (ScreenLayout.screenHeight >> 1)) {
                                        if (dragStartY < this.touchY && this.touchY < lastDragY
                                                || dragStartY > this.touchY && this.touchY > lastDragY) {
                                            dragStartY = lastDragY;
                                        }
                                        // Moving down more than 3 pixels halves the speed, and 1
                                        // or less becomes -7; moving up doubles it, a negative
                                        // result becomes 2, and 16 is the cap. From 4, moving down
                                        // gives 2, then 1, which becomes -7; moving up from 4
                                        // gives 8, then 16; moving up from -7 gives -14, so 2.
                                        if (dragStartY < this.touchY - 3) {
                                            Hud.scrollSpeed >>= 1;
                                            if (Hud.scrollSpeed <= 1) {
                                                Hud.scrollSpeed = -7;
                                            }
                                        } else if (dragStartY > this.touchY) {
                                            Hud.scrollSpeed <<= 1;
                                            if (Hud.scrollSpeed < 0) {
                                                Hud.scrollSpeed = 2;
                                            }
                                            if (Hud.scrollSpeed >= 16) {
                                                Hud.scrollSpeed = 16;
                                            }
                                        }
                                        lastDragY = this.touchY;
                                    }
                                    consumed = 1;
                                } else {
                                    // A drag inside the row halves the speed, and 1 or less
                                    // becomes 3.
                                    Hud.scrollSpeed >>= 1;
                                    if (Hud.scrollSpeed <= 1) {
                                        Hud.scrollSpeed = 3;
                                    }
                                    consumed = 1;
                                }
                            }
                            // A press or release on button 8 doubles the speed up to 16 and ends
                            // this row's handling; the check runs for every visible behavior-0
                            // row, whether or not that row was hit.
                            if (touchX >= buttons[8][0] && touchX <= buttons[8][0] + buttons[8][2]
                                    && touchY >= buttons[8][1] && touchY <= buttons[8][1] + buttons[8][3]
                                    && (touchType == 2 || touchType == 0)) {
                                Hud.scrollSpeed <<= 1;
                                if (Hud.scrollSpeed >= 16) {
                                    Hud.scrollSpeed = 16;
                                }
                                break;
                            }
                            // A drag sets the speed to 2 after the row's own handling, so it
                            // overrides the halving above.
                            if (touchType == 1) {
                                Hud.scrollSpeed = 2;
                            }
                        } else if (GameScreen.currentScreen == 7) {
                            if (consumed == 0 && touchX >= buttons[i][0]
                                    && touchX <= buttons[i][0] + buttons[i][2]
                                    && touchY >= buttons[i][1]
                                    && touchY <= buttons[i][1] + buttons[i][3]) {
                                if (touchType == 2) {
                                    dragStartY = this.touchY;
                                    consumed = 1;
                                } else {
                                    if (touchType == 0) {
                                        if (dragStartY < this.touchY && this.touchY - dragStartY > 100
                                                && Hud.sliderPos < Hud.sliderMax - Hud.sliderSpan) {
                                            Hud.sliderPos++;
                                            GameScreen.playSound(37);
                                        }
                                        if (dragStartY > this.touchY && dragStartY - this.touchY > 100
                                                && Hud.sliderPos > 0) {
                                            Hud.sliderPos--;
                                            GameScreen.playSound(37);
                                        }
                                    }
                                    consumed = 1;
                                }
                            }
                        } else if (consumed == 0 && touchX >= buttons[i][0]
                                && touchX <= buttons[i][0] + buttons[i][2]
                                && touchY >= buttons[i][1]
                                && touchY <= buttons[i][1] + buttons[i][3]) {
                            // On other screens a behavior-0 row acts as a held key: a drag inside
                            // sends the key up, returns the row to shown and clears the touch.
                            if (touchType == 1) {
                                releaseKey(buttons[i][4]);
                                buttons[i][5] = 1;
                                resetTouch();
                                touchType = -1;
                                consumed = 1;
                            } else {
                                // A press or release inside sends key down only when the row is
                                // not held yet (state 2), so holding the row does not repeat the
                                // key.
                                if (touchType == 2 || touchType == 0) {
                                    if (buttons[i][5] != 2) {
                                        pressKey(buttons[i][4]);
                                    }
                                    setPressed(i);
                                    buttons[i][5] = 2;
                                }
                                consumed = 1;
                            }
                        } else {
                            // Outside the row, a held row sends its key up if the touch left it or
                            // is a drag, and also sends it up unless the player's type is 2 while
                            // on screen 14; either way the row drops back to shown.
                            if (buttons[i][5] == 2) {
                                if (touchType == 1
                                        || touchX < buttons[i][0] || touchX > buttons[i][0] + buttons[i][2]
                                        || touchY < buttons[i][1] || touchY > buttons[i][1] + buttons[i][3]) {
                                    releaseKey(buttons[i][4]);
                                }
                                int playerState = -1;
                                if (Actor.player != null) {
                                    playerState = Actor.player.type;
                                }
                                if (playerState == 2) {
                                    if (GameScreen.currentScreen != 14) {
                                        releaseKey(buttons[i][4]);
                                    }
                                } else {
                                    releaseKey(buttons[i][4]);
                                }
                            }
                            buttons[i][5] = 1;
                        }
                        break;
                    case 1:
                        // Behavior 1 is a tap key: a drag inside sends key down at once and flags
                        // it for release on the next update, while a press or release inside only
                        // marks the row held, sets the tap mark and updates the -6/-7 pairs.
                        if (consumed == 0 && touchX >= buttons[i][0]
                                && touchX <= buttons[i][0] + buttons[i][2]
                                && touchY >= buttons[i][1]
                                && touchY <= buttons[i][1] + buttons[i][3]) {
                            if (touchType == 1) {
                                pressKey(buttons[i][4]);
                                resetTouch();
                                buttons[i][5] = 1;
                                flagKeyPressed(buttons[i][4]);
                                setPressed(i);
                                // The -7 and -6 keys mirror their held state into the public
                                // leftKey and rightKey On/Off pairs. One of each pair is -1 and
                                // the other is 18 (left, -6) or 19 (right, -7).
                                if (buttons[i][4] == -7) {
                                    rightKeyOn = -1;
                                    rightKeyOff = 19;
                                } else if (buttons[i][4] == -6) {
                                    leftKeyOn = -1;
                                    leftKeyOff = 18;
                                }
                                consumed = 1;
                            } else {
                                if (touchType == 2 || touchType == 0) {
                                    if (buttons[i][4] == -7) {
                                        rightKeyOn = 19;
                                        rightKeyOff = -1;
                                    } else if (buttons[i][4] == -6) {
                                        leftKeyOn = 18;
                                        leftKeyOff = -1;
                                    }
                                    setPressed(i);
                                    buttons[i][5] = 2;
                                }
                                consumed = 1;
                            }
                        } else {
                            // Any touch outside the row puts a -6 or -7 pair back to its released
                            // values.
                            if (touchX < buttons[i][0] || touchX > buttons[i][0] + buttons[i][2]
                                    || touchY < buttons[i][1] || touchY > buttons[i][1] + buttons[i][3]) {
                                if (buttons[i][4] == -7) {
                                    rightKeyOn = -1;
                                    rightKeyOff = 19;
                                } else if (buttons[i][4] == -6) {
                                    leftKeyOn = -1;
                                    leftKeyOff = 18;
                                }
                            }
                            buttons[i][5] = 1;
                        }
                        break;
                    case 2:
                        // Behavior 2: a press inside sends a one-update tap; a press or release
                        // inside keeps the row held, and on screen 25 sets the music volume for
                        // key 50 or the sound-effect volume for key 56 from the touch x.
                        if (consumed == 0 && touchX >= buttons[i][0]
                                && touchX <= buttons[i][0] + buttons[i][2]
                                && touchY >= buttons[i][1]
                                && touchY <= buttons[i][1] + buttons[i][3]) {
                            if (touchType == 2) {
                                pressKey(buttons[i][4]);
                                resetTouch();
                                flagKeyPressed(buttons[i][4]);
                                buttons[i][5] = 1;
                            }
                            if (touchType == 2 || touchType == 0) {
                                setPressed(i);
                                buttons[i][5] = 2;
                                if (GameScreen.currentScreen == 25) {
                                    if (buttons[i][4] == 50) {
                                        GameScreen.setMusicVolumeFromX(touchX);
                                    } else if (buttons[i][4] == 56) {
                                        GameScreen.setSfxVolumeFromX(touchX);
                                    }
                                }
                            }
                            consumed = 1;
                        } else {
                            buttons[i][5] = 1;
                        }
                        break;
                    }
                }
            }
            hadHit = consumed != 0;
        }
    }

    // setButton: 4-int position/size setter (buttons[index])
    private void setButton(int index, int x, int y, int w, int h) {
        buttons[index][0] = x;
        buttons[index][1] = y;
        buttons[index][2] = w;
        buttons[index][3] = h;
    }

    // setButtonWithMode: position/size setter that also shows the button with a behavior mode
    private void setButtonWithMode(int index, int x, int y, int w, int h, int mode) {
        buttons[index][0] = x;
        buttons[index][1] = y;
        buttons[index][2] = w;
        buttons[index][3] = h;
        buttons[index][5] = 1;
        buttons[index][6] = mode;
    }

    // Adds a touch region for each given slot of a menu
    private void layoutButtons(int menuId, int[] slotIds) {
        // Every region gets id 53, which findRegion later sends as a key; 53 is the code of the
        // '5' row in the buttons table.
        layoutButtonsWithMode(menuId, slotIds, 53);
    }

    private void layoutButtonsWithMode(int menuId, int[] slotIds, int mode) {
        // Rectangles come from the HUD layout of menuId in slot order, so on overlap the earlier
        // slot wins in findRegion's first-match scan; addRegion drops entries past 20.
        for (int i = 0; i < slotIds.length; i++) {
            int slotId = slotIds[i];
            int x = Hud.getDrawX(menuId, slotId);
            int y = Hud.getDrawY(menuId, slotId);
            int w = Hud.getLeft(menuId, slotId);
            int h = Hud.getTop(menuId, slotId);
            addRegion(x, y, w, h, 53);
        }
        // Clears the cursor after laying out, so no region starts focused.
        setKeyState(-1);
    }

    private void setSoftKeyFlags(boolean left, boolean right) {
        leftKeyEnabled = left;
        rightKeyEnabled = right;
    }

    /**
     * Sets up the direction pad: resets the pad state, stores one entry with id 10000 in the
     * dynamic table, sorts the table by id for the binary search in isHovered, and places the two
     * side zones.
     */
    private void rebuildDynamicRegions() {
        menuActive = false;
        pendingKey = -1;
        lastKey = -1;
        repeatCount = 0;
        selectionLocked = false;

        // Pad top edge: 230 above the pad center, half of the 460 size used below.
        int slotX = (screenWidth - 200) - 30;
        int foundSlot = -1;
        int scanPtr = 0;
        // Reuses the slot of an existing 10000 entry; failing that, the first entry without bit 1;
        // failing that, appends while fewer than 20 are in use. With all 20 used and enabled, no
        // pad entry is written.
        for (int i = 0; i < dynamicCount; i++) {
            if (dynamicRegions[scanPtr] == 10000) {
                foundSlot = i;
                break;
            }
            scanPtr += 6;
        }
        if (foundSlot == -1) {
            for (int i = 0; i < dynamicCount; i++) {
                if ((dynamicRegions[(i * 6) + 5] & 1) == 0) {
                    foundSlot = i;
                    break;
                }
            }
        }
        if (foundSlot == -1) {
            if (dynamicCount < 20) {
                foundSlot = dynamicCount++;
            }
        }
        if (foundSlot >= 0) {
            // The pad spans x -118 to 342 and 460 pixels down from the top edge, so its center is
            // (112, baseY), the point keyFromAngle measures from. Flags 3 sets both hit bits with
            // the hover bit clear.
            int entry = foundSlot * 6;
            dynamicRegions[entry] = 10000;
            dynamicRegions[entry + 1] = -118;
            dynamicRegions[entry + 2] = slotX;
            dynamicRegions[entry + 3] = 460;
            dynamicRegions[entry + 4] = 460;
            dynamicRegions[entry + 5] = 3;
        }
        // Sort the 6-int entries by id
        int[] _insScratch = new int[6];
        int _insBase = 0;
        for (int i = 0; i < dynamicCount - 1; i++) {
            int _insInner = _insBase + 6;
            for (int j = i + 1; j < dynamicCount; j++) {
                if (dynamicRegions[_insBase] > dynamicRegions[_insInner]) {
                    System.arraycopy(dynamicRegions, _insBase, _insScratch, 0, 6);
                    System.arraycopy(dynamicRegions, _insInner, dynamicRegions, _insBase, 6);
                    System.arraycopy(_insScratch, 0, dynamicRegions, _insInner, 6);
                }
                _insInner += 6;
            }
            _insBase += 6;
        }
        // Only passes 0 and 2 of the loop set anything: zone 1 spans x -86 to 89 and zone 2 x 139
        // to 314, both 83 pixels high from layoutOffset.
        short yOffset = layoutOffset;
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                zone1X = -86;
                zone1Y = (short) yOffset;
                zone1W = 175;
                zone1H = 83;
            } else if (i != 1) {
                zone2X = 139;
                zone2Y = (short) yOffset;
                zone2W = 175;
                zone2H = 83;
            }
        }
    }

    /**
     * Sends a one-update tap of the pad direction under the last touch, only while the pad is
     * active and repeatCount is nonzero; whenever the pad is active, pendingKey ends at -1.
     */
    private void releaseSelection() {
        if (menuActive) {
            if (repeatCount != 0) {
                pendingKey = keyFromAngle();
                if (pendingKey >= 0) {
                    pressKey(pendingKey);
                    flagKeyPressed(pendingKey);
                }
            }
            pendingKey = -1;
        }
    }

    /**
     * Static, so it reads the static pendingKey of the pad. Keys '1' to '4' give 1 to 4 and '6' to
     * '9' give 5 to 8, skipping '5'; anything else, including -1 when no direction is chosen,
     * gives 0.
     */
    public static int keyToDigit() {
        int digit;
        switch (pendingKey) {
        case '1': digit = 1; break;
        case '2': digit = 2; break;
        case '3': digit = 3; break;
        case '4': digit = 4; break;
        case '6': digit = 5; break;
        case '7': digit = 6; break;
        case '8': digit = 7; break;
        case '9': digit = 8; break;
        default: digit = 0;
        }
        return digit;
    }

    /**
     * Picks a layout mode from game state, first match wins. Screens 3, 6, 8, 21, 7 and 24 give 2
     * with a shielded popup and 3 otherwise. Screen 14 gives 8 for a shielded popup, 5 in special
     * mode, 0 when widget 12 or the panel shows, 4 in player state 26 or 27, 10 in the
     * carried-sprite case, then outside hard mode 4 when widget 11 shows, else 1 with an unvisited
     * cell, else 4, and 6 in hard mode. Screen 11 gives 0, every other screen 4.
     */
    private int getMenuMode() {
        if (GameScreen.currentScreen != 3
                && GameScreen.currentScreen != 6
                && GameScreen.currentScreen != 8
                && GameScreen.currentScreen != 21
                && GameScreen.currentScreen != 7
                && GameScreen.currentScreen != 24) {
            if (GameScreen.currentScreen == 14) {
                if (Hud.popupActive && GameScreen.shieldActive) {
                    return 8;
                }
                if (GameScreen.isSpecialMode2()) {
                    return 5;
                }
                if (Hud.getWidgetOfCurrent(12).isVisible() || GameScreen.isPanelVisible()) {
                    return 0;
                }
                if (Actor.player.state == 27 || Actor.player.state == 26) {
                    return 4;
                }
                if (GameScreen.activeBoard != null && Actor.carriedSprite != null
                        && Actor.carriedSprite.anim.sequenceIndex == 1 && Actor.partner.anim.sequenceIndex == 118) {
                    return 10;
                }
                if (!Actor.isHardMode()) {
                    return Hud.getWidgetOfCurrent(11).isVisible() ? 4 : GameScreen.hasUnvisitedCell() ? 1 : 4;
                }
                return 6;
            }
            if (GameScreen.currentScreen != 11) {
                return 4;
            }
            return GameScreen.currentScreen != 12 ? 0 : 1;
        }
        return Hud.popupActive && GameScreen.shieldActive ? 2 : 3;
    }

    public static void noop() {
    }

    /**
     * Finds the first region containing (x, y), with left and top edges inclusive and right and
     * bottom exclusive: a region at x 100 with width 50 takes x 100 to 149. Type -1 returns -1
     * with no side effects.
     */
    private int findRegion(int x, int y, int type) {
        if (type == -1) {
            return -1;
        } else {
            int found = -1;
            int ptr = 0;
            for (int i = 0; i < regionCount; i++) {
                int rx = regions[ptr];
                int ry = regions[ptr + 1];
                int rw = regions[ptr + 2];
                int rh = regions[ptr + 3];
                ptr += 5;
                if (x >= rx && y >= ry && x < rx + rw && y < ry + rh) {
                    found = i;
                    break;
                }
            }
            if (found >= 0) {
                switch (type) {
                // A press or release moves focus: the region becomes active and the HUD cursor
                // points at it.
                case 0:
                case 2:
                    activeRegion = found;
                    GameScreen.regionTouched = true;
                    setKeyState(activeRegion);
                    break;
                // A drag on the active region sends its key as a one-update tap, but only if the
                // live touch fields lie strictly inside it; a drag onto any other region clears
                // the touch.
                case 1:
                    if (activeRegion == found) {
                        int base = found * 5;
                        int rx = regions[base];
                        int ry = regions[base + 1];
                        int rw = regions[base + 2];
                        int rh = regions[base + 3];
                        if (touchX > rx && touchY > ry && touchX < rx + rw && touchY < ry + rh) {
                            pressKey(regions[base + 4]);
                            flagKeyPressed(regions[base + 4]);
                        }
                    } else {
                        resetTouch();
                    }
                    GameScreen.regionTouched = true;
                    break;
                }
            } else {
                // A miss drops the active region and clears the cursor.
                if (activeRegion >= 0) {
                    activeRegion = found;
                }
                setKeyState(-1);
            }
            return found;
        }
    }

    private void addRegion(int x, int y, int w, int h, int id) {
        // Capacity is 20 entries of the 100-int array; later calls are ignored until clearRegions.
        if (regionCount < 20) {
            int idx = regionCount * 5;
            regions[idx] = x;
            regions[idx + 1] = y;
            regions[idx + 2] = w;
            regions[idx + 3] = h;
            regions[idx + 4] = id;
            regionCount++;
        }
    }

    // Helper: inline x/y-in-bounds test
    private static boolean isInsideRect(int px, int py, int rx, int ry, int w, int h) {
        // All four edges are exclusive: with rx 10 and w 20, only px 11 to 29 count.
        return px > rx && py > ry && px < rx + w && py < ry + h;
    }

    // Updates the hover and release state of the dynamic regions for a touch
    private void updateHover(int x, int y, int type) {
        // An empty table returns before the touch is recorded, so keyFromAngle keeps the previous
        // lastTouchX and lastTouchY.
        if (dynamicCount == 0) {
            return;
        }
        lastTouchX = x;
        lastTouchY = y;
        hitIndex = -1;
        releaseIndex = -1;
        int ptr = 0;
        switch (type) {
        // Press or release: the first entry with both hit bits that contains the point gets hover
        // bit 4 and its index in hitIndex, and other entries with both bits lose bit 4; entries
        // missing a hit bit keep whatever bit 4 they had.
        case 0:
        case 2:
            touchMode = type;
            boolean claimed = false;
            for (int j = 0; j < dynamicCount; j++) {
                if ((dynamicRegions[ptr + 5] & 1) != 0 && (dynamicRegions[ptr + 5] & 2) != 0) {
                    int rx = dynamicRegions[ptr + 1];
                    int ry = dynamicRegions[ptr + 2];
                    int rw = dynamicRegions[ptr + 3];
                    int rh = dynamicRegions[ptr + 4];
                    if (!claimed && !claimed && isInsideRect(x, y, rx, ry, rw, rh)) {
                        dynamicRegions[ptr + 5] |= 4;
                        hitIndex = j;
                        claimed = true;
                    } else {
                        dynamicRegions[ptr + 5] &= ~4;
                    }
                }
                ptr += 6;
            }
            break;
        // No touch: clears every hover bit, only on the first -1 after a touch.
        case -1:
            if (touchMode != -1) {
                touchMode = -1;
                for (int j = 0; j < dynamicCount; j++) {
                    dynamicRegions[ptr + 5] &= ~4;
                    ptr += 6;
                }
            }
            break;
        // Drag: records the id, not the index, of the first eligible entry under the point in
        // releaseIndex, clears every hover bit, and clears the touch when an entry was found.
        case 1:
            touchMode = type;
            ptr = 0;
            for (int j = 0; j < dynamicCount; j++) {
                if (releaseIndex < 0
                        && (dynamicRegions[ptr + 5] & 1) != 0
                        && (dynamicRegions[ptr + 5] & 2) != 0
                        && isInsideRect(x, y, dynamicRegions[ptr + 1], dynamicRegions[ptr + 2], dynamicRegions[ptr + 3], dynamicRegions[ptr + 4])) {
                    releaseIndex = dynamicRegions[ptr];
                }
                dynamicRegions[ptr + 5] &= ~4;
                ptr += 6;
            }
            if (releaseIndex >= 0) {
                resetTouch();
            }
            break;
        }
    }

    // Places the soft keys (buttons 12 and 13) at the given slots of a menu
    private void setSoftKeys(int leftId, int rightId, int menuId) {
        // A side is shown with behavior 1 only when its flag from setSoftKeyFlags is set and its
        // slot is 0 or more; otherwise the row is hidden but keeps its old rectangle.
        if (leftKeyEnabled && leftId >= 0) {
            setButtonWithMode(12,
                    Hud.getDrawX(menuId, leftId),
                    Hud.getDrawY(menuId, leftId),
                    Hud.getLeft(menuId, leftId),
                    Hud.getTop(menuId, leftId), 1);
        } else {
            resetButtonState(12);
        }
        if (rightKeyEnabled && rightId >= 0) {
            setButtonWithMode(13,
                    Hud.getDrawX(menuId, rightId),
                    Hud.getDrawY(menuId, rightId),
                    Hud.getLeft(menuId, rightId),
                    Hud.getTop(menuId, rightId), 1);
        } else {
            resetButtonState(13);
        }
    }

    // Helper: packs two ints into a 2-element array
    private static int[] makePoint(int a, int b) {
        return new int[] {a, b};
    }

    /**
     * True while the row is held (state 2), or for the row of the last tap while it is still shown
     * and the next handleTouch has not yet expired pressTimer.
     */
    public final boolean isPressed(int i) {
        return (buttons[i][5] == 2 || (i == pressedIndex && buttons[i][5] == 1 && pressTimer > 0));
    }

    /**
     * Depends on the ascending id order that rebuildDynamicRegions leaves in the table; the id it
     * looks for is 10000 whatever the argument.
     */
    public final boolean isHovered(int id) {
        // Binary search of the sorted dynamic table for region 10000; returns its hover flag
        int low = 0;
        int high = dynamicCount;
        int found = -1;
        while (high > low) {
            int mid = low + ((high - low) >> 1);
            int midId = dynamicRegions[mid * 6];
            if (10000 > midId) {
                low = mid;
            } else if (10000 < midId) {
                high = mid;
            } else {
                found = mid;
                break;
            }
        }
        boolean result = false;
        if (found >= 0) {
            if ((dynamicRegions[found * 6 + 5] & 4) != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Runs one step of touch handling: releases the previous update's taps, rebuilds the layout
     * when the screen or menu mode changed, lets the current screen's case apply the touch to
     * buttons and regions, then drives the direction pad. A case builds its layout in the same
     * update that detects the change, before any touch is applied.
     */
    public final void update() {
        int buttonId;

        // Sends key up for every row flagged by flagKeyPressed, completing each tap, and clears
        // the live touch kind.
        if (keysToRelease) {
            keysToRelease = false;
            for (int i = 0; i < 15; i++) {
                if (pressedKeys[i]) {
                    buttonId = buttons[i][4];
                    releaseKey(buttonId);
                    touchType = -1;
                    pressedKeys[i] = false;
                }
            }
        }
        // A change of screen, of menu mode or a pending switch counts as a change; lastMode then
        // follows the screen, so the switch below runs on the current screen.
        int newMode = GameScreen.currentScreen;
        menuMode = getMenuMode();
        boolean changed = !(newMode == lastMode && -1 == pendingSwitch
                && menuMode == lastMenuMode2);
        if (changed) {
            lastMode = newMode;
            if (pendingSwitch != -1) {
                layoutChanged = true;
                pendingSwitch = -1;
            }
            if (menuMode != lastMenuMode2) {
                layoutChanged = true;
                lastMenuMode2 = menuMode;
            }
            modeChanged = true;
        } else {
            modeChanged = false;
        }

        // Full reset on a change: touch, regions, buttons, pad table, GLLib pointers and keys,
        // soft keys, focus and the pad flag all start over, so the old screen's buttons and
        // regions are gone before the new case builds its own.
        if (modeChanged) {
            resetTouch();
            clearRegions();
            clearButtons();
            dynamicCount = 0;
            slotCount = 0;
            GLLib.clearPointers();
            GLLib.resetKeys(); // a key a button of the old layout holds is never released
            setSoftKeyFlags(false, false);
            for (int i = 0; i < buttons.length; i++) {
                resetButtonState(i);
            }
            focusChanged = false;
            focusX = -1;
            focusY = -1;
            focusIndex = -1;
            focusAnchorX = -1;
            focusAnchorY = -1;
            menuActive = false;
            // Clears regions and the active region again and consumes the layoutChanged flag.
            if (layoutChanged) {
                int[][] tmpLayout = new int[1][1];
                tmpLayout[0][0] = 1;
                clearRegions();
                activeRegion = -1;
                layoutChanged = false;
            }
        } else if (cooldown >= 0) {
            cooldown--;
        }

        switch (lastMode) {

        // Main menu: the two regions of layoutMainMenu, reached through hitTestTouch.
        case 3:
            if (modeChanged) {
                rebuildLayout = false;
                layoutMainMenu();
            }
            if (cooldown < 0) {
                applyTouch();
                hitTestTouch();
                // When the hovered pad entry changes from a valid one, the direction under the
                // last touch is sent as a tap; every case below repeats this step and the
                // releaseIndex step after it.
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Button 5 starts with an empty rectangle and grows to the full screen once
        // GameScreen.cueReady is set; with behavior 0 a press or release holds its key down and a
        // drag sends it up. No region hit test runs on this screen.
        case 4:
            if (modeChanged) {
                rebuildLayout = false;
                setButtonWithMode(5, 0, 0, 0, 0, 0);
            }
            if (cooldown < 0) {
                if (GameScreen.cueReady) {
                    setButton(5, 0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                }
                applyTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Button 5 covers the whole screen as a behavior-0 held key.
        case 5:
            if (modeChanged) {
                rebuildLayout = false;
                setButtonWithMode(5, 0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0);
            }
            if (cooldown < 0) {
                applyTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Six regions from HUD menu 2. Back redoes the layout: without a popup the regions return
        // with the left soft key on slot 7, and with a popup the two popup regions replace them
        // and both soft keys hide.
        case 6:
            if (modeChanged) {
                rebuildLayout = false;
                layoutButtons(2, new int[] {2, 3, 4, 5, 6, 8});
            }
            if (cooldown < 0) {
                if (GameScreen.backPressed) {
                    if (!Hud.popupActive) {
                        clearRegions();
                        layoutButtons(2, new int[] {2, 3, 4, 5, 6, 8});
                        setSoftKeyFlags(true, false);
                        setSoftKeys(7, -1, 2);
                    } else {
                        clearRegions();
                        layoutMainMenu();
                        setSoftKeys(-1, -1, 2);
                    }
                    GameScreen.backPressed = false;
                }
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Mode 2 shows the popup regions. Mode 3 adds three regions, button 5 as the slider drag
        // area from y 128 on a 480-high screen, buttons 2 and 8 shifted from their HUD slots, and
        // the right soft key on slot 4.
        case 7:
            if (modeChanged) {
                rebuildLayout = false;
                switch (getMenuMode()) {
                case 2:
                    layoutMainMenu();
                    break;
                case 3:
                    layoutButtons(11, new int[] {5, 6, 7});
                    setButtonWithMode(5, 0,
                            ((Fixed.screenHeight - 480) / 2) + 128,
                            ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0);
                    setButtonWithMode(2,
                            Hud.getDrawX(11, 3) - 50,
                            Hud.getDrawY(11, 3) - 20,
                            Hud.getLeft(11, 3),
                            Hud.getTop(11, 3), 1);
                    setButtonWithMode(8,
                            Hud.getDrawX(11, 2) - 20,
                            Hud.getDrawY(11, 2) - 30,
                            Hud.getLeft(11, 2),
                            Hud.getTop(11, 2), 1);
                    setSoftKeyFlags(false, true);
                    setSoftKeys(-1, 4, 11);
                    break;
                }
            }
            if (cooldown < 0) {
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Buttons 4 and 6 are centered on slots 13 and 14 of menu 4 by subtracting half their
        // size: a slot drawn at x 400 with width 60 gives x 370. Only the right soft key shows, on
        // slot 12.
        case 8:
            if (modeChanged) {
                rebuildLayout = false;
                switch (getMenuMode()) {
                case 2:
                    layoutMainMenu();
                    break;
                case 3:
                    layoutButtons(4, new int[] {3, 5, 7, 9});
                    setSoftKeyFlags(false, true);
                    setSoftKeys(11, 12, 4);
                    setButtonWithMode(4, Hud.getDrawX(4, 13) - (Hud.getLeft(4, 13) >> 1),
                            Hud.getDrawY(4, 13) - (Hud.getTop(4, 13) >> 1),
                            Hud.getLeft(4, 13), Hud.getTop(4, 13), 1);
                    setButtonWithMode(6, Hud.getDrawX(4, 14) - (Hud.getLeft(4, 14) >> 1),
                            Hud.getDrawY(4, 14) - (Hud.getTop(4, 14) >> 1),
                            Hud.getLeft(4, 14), Hud.getTop(4, 14), 1);
                    break;
                }
            }
            if (cooldown < 0) {
                // A popup whose top stack frame holds 86 turns button 5 into a full-screen held
                // key; back without a popup shrinks it to nothing and lays out buttons 4 and 6 and
                // the regions again.
                if (Hud.popupActive && Hud.stackFrames[Hud.stackTop][2] == 86) {
                    setButtonWithMode(5, 0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0);
                }
                if (!Hud.popupActive && GameScreen.backPressed) {
                    setButtonWithMode(5, 0, 0, 0, 0, 0);
                    setButtonWithMode(4, Hud.getDrawX(4, 13) - (Hud.getLeft(4, 13) >> 1),
                            Hud.getDrawY(4, 13) - (Hud.getTop(4, 13) >> 1),
                            Hud.getLeft(4, 13), Hud.getTop(4, 13), 1);
                    setButtonWithMode(6, Hud.getDrawX(4, 14) - (Hud.getLeft(4, 14) >> 1),
                            Hud.getDrawY(4, 14) - (Hud.getTop(4, 14) >> 1),
                            Hud.getLeft(4, 14), Hud.getTop(4, 14), 1);
                    layoutButtons(4, new int[] {3, 5, 7, 9});
                    GameScreen.backPressed = false;
                }
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Twelve regions from HUD menu 17; the right soft key on slot 14 shows unless
        // GameScreen.loginRequired is set, in which case both soft keys hide.
        case 9:
            if (modeChanged) {
                rebuildLayout = false;
                layoutButtons(17, new int[] {2, 3, 4, 5, 6, 7, 8, 10, 9, 11, 12, 13});
                if (GameScreen.loginRequired) {
                    setSoftKeyFlags(false, false);
                    setSoftKeys(-1, -1, 17);
                } else {
                    setSoftKeyFlags(false, true);
                    setSoftKeys(15, 14, 17);
                }
            }
            if (cooldown < 0) {
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Slot 2 is left out when GameScreen.canOpenBrowser is false. Row 13 is placed directly on
        // slot 14 of menu 7 rather than through setSoftKeys, so it shows whatever the soft key
        // flags are. Back redoes the same layout without a popup, or hides row 13 and uses the
        // popup regions with one.
        case 11:
            if (modeChanged) {
                rebuildLayout = false;
                int[] menuItems = new int[] {2, 4, 6, 8, 10, 12, 15};
                if (!GameScreen.canOpenBrowser) {
                    menuItems = new int[] {4, 6, 8, 10, 12, 15};
                }
                layoutButtons(7, menuItems);
                setButtonWithMode(13,
                        Hud.getDrawX(7, 14),
                        Hud.getDrawY(7, 14),
                        Hud.getLeft(7, 14),
                        Hud.getTop(7, 14), 1);
            }
            if (cooldown < 0) {
                if (GameScreen.backPressed) {
                    if (!Hud.popupActive) {
                        setButtonWithMode(13,
                                Hud.getDrawX(7, 14),
                                Hud.getDrawY(7, 14),
                                Hud.getLeft(7, 14),
                                Hud.getTop(7, 14), 1);
                        clearRegions();
                        int[] menuItems2 = new int[] {2, 4, 6, 8, 10, 12, 15};
                        if (!GameScreen.canOpenBrowser) {
                            menuItems2 = new int[] {4, 6, 8, 10, 12, 15};
                        }
                        layoutButtons(7, menuItems2);
                    } else {
                        resetButtonState(13);
                        clearRegions();
                        layoutMainMenu();
                    }
                    GameScreen.backPressed = false;
                }
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // In-game layout by menuMode: 0 makes button 5 a tap key over all but the right 60 pixels;
        // 4 and 7 build the direction pad with held keys on buttons 5 and 2; 5 and 6 build the pad
        // with button 5 held and button 0 as a tap key; 8 uses the popup regions; 10 makes button
        // 5 a tap key on slot 1 of menu 16.
        case 14:
            if (modeChanged) {
                rebuildLayout = false;
                switch (menuMode) {
                case 0:
                    setButtonWithMode(5, 0, 0, ScreenLayout.screenWidth - 60, ScreenLayout.screenHeight, 1);
                    break;
                case 4:
                case 7:
                    rebuildDynamicRegions();
                    menuActive = true;
                    setButtonWithMode(5,
                            Hud.getDrawX(16, 1),
                            Hud.getDrawY(16, 1),
                            Hud.getLeft(16, 1),
                            Hud.getTop(16, 1), 0);
                    setButtonWithMode(2,
                            Hud.getDrawX(16, 2),
                            Hud.getDrawY(16, 2),
                            Hud.getLeft(16, 2),
                            Hud.getTop(16, 2), 0);
                    setButtonWithMode(2,
                            Hud.getDrawX(16, 2),
                            Hud.getDrawY(16, 2),
                            Hud.getLeft(16, 2),
                            Hud.getTop(16, 2), 0);
                    break;
                case 5:
                case 6:
                    rebuildDynamicRegions();
                    menuActive = true;
                    setButtonWithMode(5,
                            Hud.getDrawX(16, 1),
                            Hud.getDrawY(16, 1),
                            Hud.getLeft(16, 1),
                            Hud.getTop(16, 1), 0);
                    setButtonWithMode(0,
                            Hud.getDrawX(16, 2),
                            Hud.getDrawY(16, 2),
                            Hud.getLeft(16, 2),
                            Hud.getTop(16, 2), 1);
                    break;
                case 8:
                    layoutMainMenu();
                    break;
                case 10:
                    setButtonWithMode(5,
                            Hud.getDrawX(16, 1),
                            Hud.getDrawY(16, 1),
                            Hud.getLeft(16, 1),
                            Hud.getTop(16, 1), 1);
                    break;
                }
                // A gameMode2 of 9, 7 or 5 always allows the right soft key; any other value lets
                // widget 11's visibility decide. The left soft key follows the panel.
                if (GameScreen.gameMode2 == 9 || GameScreen.gameMode2 == 7) {
                    setSoftKeyFlags(GameScreen.isPanelVisible(), true);
                } else if (GameScreen.gameMode2 != 5) {
                    setSoftKeyFlags(GameScreen.isPanelVisible(),
                            Hud.getWidgetOfCurrent(11).isVisible());
                } else {
                    setSoftKeyFlags(GameScreen.isPanelVisible(), true);
                }
                // When GameScreen.isReady holds, the right soft key is drawn with row 0 instead of
                // row 13, so it sends row 0's key code.
                if (GameScreen.isReady()) {
                    if (leftKeyEnabled) {
                        setButtonWithMode(12,
                                Hud.getDrawX(3, 12),
                                Hud.getDrawY(3, 12),
                                Hud.getLeft(3, 12),
                                Hud.getTop(3, 12), 1);
                    } else {
                        resetButtonState(12);
                    }
                    if (rightKeyEnabled) {
                        setButtonWithMode(0,
                                Hud.getDrawX(3, 11),
                                Hud.getDrawY(3, 11),
                                Hud.getLeft(3, 11),
                                Hud.getTop(3, 11), 1);
                    } else {
                        resetButtonState(0);
                    }
                } else {
                    setSoftKeys(12, 11, 3);
                }
                // Forces the back-pressed block below to run in this same update.
                GameScreen.backPressed = true;
            }
            if (cooldown < 0) {
                // In mode 4 buttons 5 and 0 return to their slots without any change to their
                // state or behavior.
                if (GameScreen.backPressed) {
                    switch (menuMode) {
                    case 4:
                        setButton(5,
                                Hud.getDrawX(16, 1),
                                Hud.getDrawY(16, 1),
                                Hud.getLeft(16, 1),
                                Hud.getTop(16, 1));
                        setButton(0,
                                Hud.getDrawX(16, 2),
                                Hud.getDrawY(16, 2),
                                Hud.getLeft(16, 2),
                                Hud.getTop(16, 2));
                        break;
                    }
                    GameScreen.backPressed = false;
                }
                // In mode 4 each branch of the state switch ends with button 2 on slot 2 of menu
                // 16. Button 5 takes slot 1 unless Actor.player.hasWFlag(2) is true, which shrinks
                // it to nothing.
                if (menuMode == 4) {
                    switch (Actor.player.state) {
                    case 33:
                    case 34:
                    case 35:
                        if (!Actor.player.allowsRide(false)) {
                            clearButton(2);
                            setButton(2,
                                    Hud.getDrawX(16, 2),
                                    Hud.getDrawY(16, 2),
                                    Hud.getLeft(16, 2),
                                    Hud.getTop(16, 2));
                            break;
                        }
                        clearButton(2);
                        setButton(2,
                                Hud.getDrawX(16, 2),
                                Hud.getDrawY(16, 2),
                                Hud.getLeft(16, 2),
                                Hud.getTop(16, 2));
                        break;
                    default:
                        Actor.player.allowsRide(false);
                        clearButton(2);
                        setButton(2,
                                Hud.getDrawX(16, 2),
                                Hud.getDrawY(16, 2),
                                Hud.getLeft(16, 2),
                                Hud.getTop(16, 2));
                        break;
                    }
                    if (!Actor.player.hasWFlag(2)) {
                        setButton(5,
                                Hud.getDrawX(16, 1),
                                Hud.getDrawY(16, 1),
                                Hud.getLeft(16, 1),
                                Hud.getTop(16, 1));
                    } else {
                        clearButton(5);
                    }
                }
                // updateHover moves the pad's hover bit and hitIndex with the same touch the
                // buttons just saw.
                applyTouch();
                hitTestTouch();
                if (queueActive != 0) {
                    updateHover(queuedX, queuedY, queuedType);
                } else {
                    updateHover(touchX, touchY, touchType);
                }
                // Rectangles are read after this update's re-placing, for the two-pointer checks
                // below on GLLib pointers 0 and 1.
                int x2 = buttons[2][0], y2 = buttons[2][1], w2 = buttons[2][2], h2 = buttons[2][3];
                int x5 = buttons[5][0], y5 = buttons[5][1], w5 = buttons[5][2], h5 = buttons[5][3];
                // Lifting pointer 1, or pointer 0 outside mode 0, sends key up for buttons 5, 2, 1
                // and 3, ending any key chosen below.
                if (GLLib.wasPointerReleased(1) || (GLLib.wasPointerReleased(0) && menuMode != 0)) {
                    releaseKey(buttons[5][4]);
                    releaseKey(buttons[2][4]);
                    releaseKey(buttons[1][4]);
                    releaseKey(buttons[3][4]);
                }
                // In player states 20, 26, 27 and 33 to 35, either pointer on button 2 together
                // with either pointer in a side zone sends button 1's key for zone 1 or button 3's
                // key for zone 2.
                switch (Actor.player.state) {
                case 20:
                case 26:
                case 27:
                case 33:
                case 34:
                case 35:
                    if ((GLLib.isPointerIn(1, 4, x2, y2, w2, h2)
                            || GLLib.isPointerIn(1, 1, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 4, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 1, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 3, x2, y2, w2, h2)
                            || GLLib.isPointerIn(1, 3, x2, y2, w2, h2))
                            && (GLLib.isPointerIn(0, 3, zone1X, zone1Y, zone1W, zone1H)
                                    || GLLib.isPointerIn(1, 3, zone1X, zone1Y, zone1W, zone1H))) {
                        buttonId = buttons[1][4];
                        pressKey(buttonId);
                    } else if ((GLLib.isPointerIn(1, 4, x2, y2, w2, h2)
                            || GLLib.isPointerIn(1, 1, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 4, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 1, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 3, x2, y2, w2, h2)
                            || GLLib.isPointerIn(1, 3, x2, y2, w2, h2))
                            && (GLLib.isPointerIn(0, 3, zone2X, zone2Y, zone2W, zone2H)
                                    || GLLib.isPointerIn(1, 3, zone2X, zone2Y, zone2W, zone2H))) {
                        buttonId = buttons[3][4];
                        pressKey(buttonId);
                    }
                    break;
                default:
                    // Otherwise the pointers must split: one on button 2 and the other in a side
                    // zone gives the key of button 1 or 3, tried with pointer 1 on the button
                    // first. Failing that, pointer 1 on button 5 sends its key, pointer 0 on
                    // button 2 sends button 2's key, and pointer 1 on button 2 does too unless
                    // pointer 0 is in a zone. The key goes down on every update the test holds.
                    if ((GLLib.isPointerIn(1, 4, x2, y2, w2, h2)
                            || GLLib.isPointerIn(1, 1, x2, y2, w2, h2)
                            || GLLib.isPointerIn(1, 3, x2, y2, w2, h2))
                            && (GLLib.isPointerIn(0, 4, zone1X, zone1Y, zone1W, zone1H)
                                    || GLLib.isPointerIn(0, 1, zone1X, zone1Y, zone1W, zone1H)
                                    || GLLib.isPointerIn(0, 3, zone1X, zone1Y, zone1W, zone1H))) {
                        buttonId = buttons[1][4];
                        pressKey(buttonId);
                    } else if ((GLLib.isPointerIn(1, 4, x2, y2, w2, h2)
                            || GLLib.isPointerIn(1, 1, x2, y2, w2, h2)
                            || GLLib.isPointerIn(1, 3, x2, y2, w2, h2))
                            && (GLLib.isPointerIn(0, 4, zone2X, zone2Y, zone2W, zone2H)
                                    || GLLib.isPointerIn(0, 1, zone2X, zone2Y, zone2W, zone2H)
                                    || GLLib.isPointerIn(0, 3, zone2X, zone2Y, zone2W, zone2H))) {
                        buttonId = buttons[3][4];
                        pressKey(buttonId);
                    } else if ((GLLib.isPointerIn(0, 4, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 1, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 3, x2, y2, w2, h2))
                            && (GLLib.isPointerIn(1, 4, zone1X, zone1Y, zone1W, zone1H)
                                    || GLLib.isPointerIn(1, 1, zone1X, zone1Y, zone1W, zone1H)
                                    || GLLib.isPointerIn(1, 3, zone1X, zone1Y, zone1W, zone1H))) {
                        buttonId = buttons[1][4];
                        pressKey(buttonId);
                    } else if ((GLLib.isPointerIn(0, 4, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 1, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 3, x2, y2, w2, h2))
                            && (GLLib.isPointerIn(1, 4, zone2X, zone2Y, zone2W, zone2H)
                                    || GLLib.isPointerIn(1, 1, zone2X, zone2Y, zone2W, zone2H)
                                    || GLLib.isPointerIn(1, 3, zone2X, zone2Y, zone2W, zone2H))) {
                        buttonId = buttons[3][4];
                        pressKey(buttonId);
                    } else if (GLLib.isPointerIn(1, 4, x5, y5, w5, h5)
                            || GLLib.isPointerIn(1, 1, x5, y5, w5, h5)) {
                        buttonId = buttons[5][4];
                        pressKey(buttonId);
                    } else if (GLLib.isPointerIn(0, 4, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 1, x2, y2, w2, h2)
                            || GLLib.isPointerIn(0, 3, x2, y2, w2, h2)) {
                        buttonId = buttons[2][4];
                        pressKey(buttonId);
                    } else if (!GLLib.isPointerIn(0, 1, zone1X, zone1Y, zone1W, zone1H)
                            && !GLLib.isPointerIn(0, 1, zone2X, zone2Y, zone2W, zone2H)
                            && (GLLib.isPointerIn(1, 4, x2, y2, w2, h2)
                                    || GLLib.isPointerIn(1, 1, x2, y2, w2, h2)
                                    || GLLib.isPointerIn(1, 3, x2, y2, w2, h2))) {
                        buttonId = buttons[2][4];
                        pressKey(buttonId);
                    }
                    break;
                }
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Button 5 covers all but the bottom 50 pixels as the scroll area of handleTouch, and
        // button 8 near slot 4 of menu 8 is the speed-up spot it checks. Level 19 shows only the
        // left soft key, every other level only the right one.
        case 15:
            if (modeChanged) {
                rebuildLayout = false;
                setButtonWithMode(5, 0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - 50, 0);
                if (GameScreen.currentLevel == 19) {
                    setSoftKeyFlags(true, false);
                    setSoftKeys(5, 3, 8);
                } else {
                    setSoftKeyFlags(false, true);
                    setSoftKeys(5, 3, 8);
                }
                setButtonWithMode(8,
                        Hud.getDrawX(8, 4) - 30,
                        Hud.getDrawY(8, 4) - 30,
                        Hud.getLeft(8, 4),
                        Hud.getTop(8, 4), 1);
            }
            if (cooldown < 0) {
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Row 12, key -6, is shown as a tap key and stretched to the full screen on every update,
        // so a drag anywhere sends that key and a press or release updates the left pair.
        case 19:
            if (modeChanged) {
                rebuildLayout = false;
                clearButtons();
                GLLib.clearPointers();
                setButtonWithMode(12, 0, 0, 1, 1, 1);
            }
            if (cooldown < 0) {
                setButton(12, 0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                applyTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Right soft key on slot 34 of menu 9, and tap keys on buttons 4 and 6 shifted left and up
        // from slots 33 and 32.
        case 20:
            if (modeChanged) {
                rebuildLayout = false;
                setSoftKeyFlags(false, true);
                setSoftKeys(-1, 34, 9);
                setButtonWithMode(4,
                        Hud.getDrawX(9, 33) - 25,
                        Hud.getDrawY(9, 33) - 10,
                        Hud.getLeft(9, 33),
                        Hud.getTop(9, 33), 1);
                setButtonWithMode(6,
                        Hud.getDrawX(9, 32) - 60,
                        Hud.getDrawY(9, 32) - 10,
                        Hud.getLeft(9, 32),
                        Hud.getTop(9, 32), 1);
            }
            if (cooldown < 0) {
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Popup regions in mode 2; in mode 3 two regions from menu 10 and the right soft key on
        // slot 8.
        case 21:
            if (modeChanged) {
                rebuildLayout = false;
                switch (getMenuMode()) {
                case 2:
                    layoutMainMenu();
                    break;
                case 3:
                    layoutButtons(10, new int[] {3, 5});
                    setSoftKeyFlags(false, true);
                    setSoftKeys(7, 8, 10);
                    break;
                }
            }
            if (cooldown < 0) {
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Three regions from menu 14 and the right soft key on slot 10.
        case 22:
            if (modeChanged) {
                rebuildLayout = false;
                layoutButtons(14, new int[] {2, 4, 6});
                setSoftKeyFlags(false, true);
                setSoftKeys(9, 10, 14);
            }
            if (cooldown < 0) {
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Two regions from menu 15 and the right soft key on slot 8.
        case 23:
            if (modeChanged) {
                rebuildLayout = false;
                layoutButtons(15, new int[] {3, 5});
                setSoftKeyFlags(false, true);
                setSoftKeys(7, 8, 15);
            }
            if (cooldown < 0) {
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // In mode 3 row 12 becomes a full-screen tap key as on screen 19; in other modes it stays
        // hidden, and the per-update resize only changes its rectangle.
        case 24:
            if (modeChanged) {
                rebuildLayout = false;
                switch (getMenuMode()) {
                case 3:
                    setButtonWithMode(12, 0, 0, 1, 1, 1);
                    break;
                }
            }
            if (cooldown < 0) {
                setButton(12, 0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Rows 2 and 8 use behavior 2, so touching or holding them sets the music and sound volume
        // from x through their key codes 50 and 56; the right soft key sits on slot 2 and one
        // region on slot 13.
        case 25:
            if (modeChanged) {
                rebuildLayout = false;
                setButtonWithMode(2,
                        Hud.getDrawX(18, 5),
                        Hud.getDrawY(18, 5),
                        Hud.getLeft(18, 5),
                        Hud.getTop(18, 5), 2);
                setButtonWithMode(8,
                        Hud.getDrawX(18, 6),
                        Hud.getDrawY(18, 6),
                        Hud.getLeft(18, 6),
                        Hud.getTop(18, 6), 2);
                setSoftKeyFlags(false, true);
                setSoftKeys(-1, 2, 18);
                layoutButtons(18, new int[] {13});
            }
            if (cooldown < 0) {
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;

        // Three regions from menu 19 and no button rows.
        case 26:
            if (modeChanged) {
                rebuildLayout = false;
                layoutButtons(19, new int[] {4, 6, 8});
            }
            if (cooldown < 0) {
                applyTouch();
                hitTestTouch();
                if (prevHitIndex != hitIndex) {
                    if (prevHitIndex >= 0) {
                        releaseSelection();
                    }
                    prevHitIndex = hitIndex;
                }
                if (releaseIndex >= 0) {
                    releaseSelection();
                    releaseIndex = -1;
                }
            }
            break;
        }
        // Direction pad, run only when no button took this update's touch. While the pad is
        // hovered, a new direction sends the old key up and the new one down, except in an update
        // that ran a queued touch; leaving the pad sends up any key it held.
        if (menuActive && !hadHit && menuActive) {
            if (repeatCount == 0) {
                if (isHovered(10000)) {
                    pendingKey = keyFromAngle();
                    if (lastKey != pendingKey) {
                        if (lastKey >= 0) {
                            releaseKey(lastKey);
                        }
                        lastKey = pendingKey;
                        if (pendingKey >= 0) {
                            if (!keyHandled) {
                                pressKey(pendingKey);
                            }
                        }
                    }
                } else {
                    if (pendingKey >= 0) {
                        releaseKey(pendingKey);
                    }
                    if (lastKey >= 0) {
                        releaseKey(lastKey);
                    }
                    pendingKey = -1;
                    lastKey = -1;
                }
            }
            keyHandled = false;
        }
        // Reset for the next update, because handleTouch writes it only for touches other than -1.
        hadHit = false;
    }

    // Maps the last touch position around the pad center (x 112, y baseY) to a direction key
    public final int keyFromAngle() {
        // Each quadrant is folded into a base sector (0, 3, 6 or 9) and a nonnegative pair num and
        // den, so one slope test serves all four.
        int dy = lastTouchY - baseY;
        int num = lastTouchX - 112;
        int sector = 0;
        int den;
        if (num < 0 && dy < 0) {
            sector = 6;
            den = -num;
            num = -dy;
        } else if (num < 0) {
            sector = 3;
            num = -num;
            den = dy;
        } else if (dy < 0) {
            sector = 9;
            den = -dy;
        } else {
            den = num;
            num = dy;
        }
        int key;
        // Dead zone: a touch less than 30 pixels from the center on both axes picks no key (-1).
        if (den < 30 && num < 30) {
            key = -1;
        } else if (den != 0) {
            // ratio is num/den with 8 fractional bits and slopeSq its square with 8 fractional
            // bits; the long product avoids overflow, since num 500 over den 1 gives ratio 128000
            // and a square near 1.6e10. Example: dx 100, dy 0 gives slopeSq 0 and index 0; dx 100,
            // dy 100 gives ratio 256, slopeSq 256 and index 1.
            int ratio = (num << 8) / den;
            int slopeSq = (int) ((long) ratio * ratio >> 8);
            if (slopeSq <= 71) {
                key = directionKeys[sector];
            } else if (slopeSq <= 914) {
                key = directionKeys[sector + 1];
            } else {
                key = directionKeys[sector + 2];
            }
        } else {
            // A den of 0 takes the third key of the sector; dx 0 with dy 100 gives index 2.
            key = directionKeys[sector + 2];
        }
        return key;
    }

    /**
     * On screen 99 the touch goes to AdManager and nothing here changes. Otherwise a press is
     * stored as type 2; the live path also runs findRegion at once so focus follows the finger,
     * and on screen 15 it handles the buttons immediately so the scroll start is recorded.
     */
    final void onPointerPressed(int mx, int my) {
        if (GameScreen.currentScreen == 99) {
            AdManager.onPointerPressed(mx, my);
            return;
        }
        // makePoint returns the coordinates as given, so mx and my pass through unchanged.
        int[] pt = makePoint(mx, my);
        mx = pt[0];
        my = pt[1];

        if (queueActive != 0) {
            queuedX = mx;
            queuedY = my;
            queuedType = 2;
        } else {
            touchX = mx;
            touchY = my;
            touchType = 2;
            findRegion(touchX, touchY, touchType);
            if (GameScreen.currentScreen == 15) {
                applyTouch();
            }
        }
    }

    /**
     * A drag is stored as type 1 and resets lastDragY, on both the queued and the live path.
     */
    final void onPointerDragged(int mx, int my) {
        if (GameScreen.currentScreen == 99) {
            AdManager.onPointerDragged(mx, my);
            return;
        }
        int[] pt = makePoint(mx, my);
        mx = pt[0];
        my = pt[1];

        if (queueActive != 0) {
            queuedX = mx;
            queuedY = my;
            queuedType = 1;
        } else {
            touchX = mx;
            touchY = my;
            touchType = 1;
        }
        lastDragY = -1;
    }

    /**
     * A release is only stored as type 0; the next update applies it.
     */
    final void onPointerReleased(int mx, int my) {
        if (GameScreen.currentScreen == 99) {
            AdManager.onPointerReleased(mx, my);
            return;
        }
        int[] pt = makePoint(mx, my);
        mx = pt[0];
        my = pt[1];

        if (queueActive != 0) {
            queuedX = mx;
            queuedY = my;
            queuedType = 0;
        } else {
            touchX = mx;
            touchY = my;
            touchType = 0;
        }
    }
}
