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
package com.solsatra.android.GAND.GloftMOUN.S800x480;
import java.lang.reflect.Array;

public final class GameScreen extends GLLib implements ScreenLayout {
  public static boolean keepDrawing;
  /**
   * Set true at the start of each bubble pass in renderFrame and cleared at its end only when no
   * bubble is active and keepDrawing is false.
   */
  public static boolean canContinue;
  /**
   * Height in pixels of the black bars drawn at the top and bottom; updateFrame grows it by
   * cursorY each frame up to defaultDelay, and a negative value stops both the growth and the
   * drawing.
   */
  private static int cursorX;
  private static int cursorY;
  static byte[] saveData;
  public static int gameMode2;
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
  private static Animation[] buttons;
  /**
   * One row of four values per button; the first and third are shifted by the button's x and the
   * second and fourth by its y, moving the frame rectangle into screen space.
   */
  private static int[][] buttonRects;
  private static Animation activeLevel;
  /**
   * Transition progress from 0 (open) to 20 (fully covered), one step per frame.
   */
  public static int tilesWide;
  /**
   * Transition state: 2 closes step by step, 3 reopens, and 1 or 0 marks the finished closed or
   * open state.
   */
  public static int actionCount;
  public static int difficulty;
  public static int gameMode;
  public static int currentLevel;
  private static boolean gameOverFlag;
  /**
   * Dialog countdown in frames, refilled to 25 by startDialogTimer.
   */
  private static int elapsedTime;
  private static boolean[] levelLocked;
  /**
   * Frame counter for the bubble animations; reset to 0 at each stage change.
   */
  private static int animTick;
  /**
   * Start position handed to drawTextBlock; each confirm key press adds 2.
   */
  private static int cursorOffset;
  private static int cursorX2;
  private static int cursorY2;
  private static int cursorType;
  public static int levelId2;
  public static Trigger[] sprites;
  /**
   * Upper limit for cursorX.
   */
  private static int defaultDelay = 45;
  private static byte[] cheatCode2 = null;
  private static boolean godMode = false;
  private static boolean levelLoaded2 = false;
  private static boolean debugMode;
  private static int offsetX;
  private static int[][] buttonRows;
  private static int[][] layoutB;
  static boolean cursorVisible;
  public static final int[] levelFlags;
  private static int[] infoIds;
  /**
   * Speech-bubble stage: 0 none, 1 opening, 2 showing text, 3 closing.
   */
  private static int cursorActive;
  /**
   * Distance from the screen edges and the centre that picks which bubble shape is used.
   */
  private static int tileSize2;
  private static int dialogFrame;
  /**
   * Text id shown by drawLoadingText; -1 selects text 148.
   */
  private static int errorText;

  /**
   * Plays the level's infoIds sound for pending events; in gameMode2 11 each flag fires once and
   * is then cleared, so gameOverFlag and godMode both set give the same sound twice in one call.
   */
  private static void handlePendingActions() {
    if (gameMode2 == 11) {
      if (gameOverFlag) {
        playSound(infoIds[currentLevel], false);
        gameOverFlag = false;
      }

      if (godMode) {
        playSound(infoIds[currentLevel], false);
        godMode = false;
      }

      if (levelLoaded2) {
        showMainMenu();
        levelLoaded2 = false;
      }
    } else if (gameMode != 2) {
      // Outside gameMode2 11 the sound plays on every call except in gameMode 2.
      playSound(infoIds[currentLevel], false);
    }
  }

  public static void showMainMenu() {
    playSound(8, false);
  }

  /**
   * On a virtual screen the width comes from the platform property and is also copied into
   * ScreenSize and Fixed; otherwise only the canvas width is returned and nothing is stored.
   * parseInt throws NumberFormatException if the property is missing or not a number.
   */
  public static int getScreenWidth() {
    int n2 = 0;
    if ("true".equals(GloftMOUN.instance.getProperty("microedition.screen.virtual"))) {
      n2 = Integer.parseInt(GloftMOUN.instance.getProperty("microedition.width"));
      ScreenSize.width = n2;
      Fixed.screenWidth = n2;
    } else {
      n2 = gameCanvas.getWidth();
    }

    return n2;
  }

  /**
   * Same rule as getScreenWidth, for height, storing into ScreenSize.height and Fixed.screenHeight
   * only on a virtual screen.
   */
  public static int getScreenHeight() {
    int n2 = 0;
    if ("true".equals(GloftMOUN.instance.getProperty("microedition.screen.virtual"))) {
      n2 = Integer.parseInt(GloftMOUN.instance.getProperty("microedition.height"));
      ScreenSize.height = n2;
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
    throws javax.microedition.a.a {
    boolean isConnectedMObile = platform.queryBoolean("isConnectedMobile");
    boolean isConnectedWifi = platform.queryBoolean("isConnectedWifi");
    return (isConnectedMObile) || (isConnectedWifi);
  }

  /**
   * Level 15 frees sprites 75 to 77 and keeps 72 to 74, level 16 does the reverse, and every other
   * level frees all six.
   */
  private static void clearUnusedResources() {
    if (levelId2 == 15) {
      sprites[75] = null;
      sprites[76] = null;
      sprites[77] = null;
    } else if (levelId2 == 16) {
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
    elapsedTime = 25;
  }

  /**
   * Counts down once per call; after startDialogTimer it returns true 25 times, and the 26th call
   * returns false and resets errorText to -1 so the next message falls back to text 148.
   */
  public static boolean tickDialogTimer() {
    boolean bool = true;
    if (elapsedTime > 0) {
      elapsedTime -= 1;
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
    if (elapsedTime <= 0) {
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
    Trigger fnt = sprites[69];
    // Wraps to three quarters of the canvas width, e.g. 600 pixels on an 800-wide canvas, and
    // centres the block on the canvas.
    int n2 = gameCanvas.getWidth() * 3 >> 2;
    gameCanvas.getHeight();
    short[] warr = fnt.wrapString(text, n2, false);
    sprites[69].drawTextBlock(graphics, text, warr, gameCanvas.getWidth() >> 1, gameCanvas.getHeight() >> 1, 0, 999, 3, -1, Trigger.wrapText);
  }

  /**
   * Sets cache mode 0 and range 0 to 500 before re-caching, then refreshes only sprites that are
   * loaded and marked in levelLocked; levelLocked must be at least as long as sprites.
   */
  private static void resetResources() {
    Trigger trig = null;

    Trigger.setCacheMode(0);
    Trigger.setCacheRange(0, 500);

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
    Actor.stageScore = 0;
    Actor.bonusScore = 0;
    Actor.lives = 3;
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
    if ((isSpecialLevel(currentLevel)) && (Actor.mainActor != Actor.emptyActor)) {
      if (isSpecialMode()) {
        // In special mode, buttons from layoutB are built only on the first frame where buttons is
        // null and then keep their fixed positions.
        if (buttons == null) {
          buttons = new Animation[layoutB.length];
          int[] arrn = new int[2];
          arrn[0] = layoutB.length;
          arrn[1] = 4;
          // Creates an n-by-4 int array, the same as new int[n][4].
          buttonRects = (int[][]) Array.newInstance(Integer.TYPE, arrn);
          for (int i2 = 0; i2 < layoutB.length; ++i2) {
            buttons[i2] = new Animation();
            buttons[i2].setSequence(sprites[24]);
            buttons[i2].startSequence(layoutB[i2][0], -1);
            int n2 = layoutB[i2][1];
            int n3 = layoutB[i2][2];
            Animation nn = buttons[i2];
            Animation nn2 = buttons[i2];
            Animation nn3 = buttons[i2];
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
        buttons = new Animation[buttonRows.length];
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
          buttons[i3] = new Animation();
          buttons[i3].setSequence(sprites[23]);
          buttons[i3].startSequence(buttonRows[i3][0], -1);
          int n2 = offsetX + buttonRows[i3][1];
          int n3 = 540 + buttonRows[i3][2];
          Animation nn = buttons[i3];
          Animation nn2 = buttons[i3];
          Animation nn3 = buttons[i3];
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
          Animation nn = buttons[i4];
          Animation nn2 = buttons[i4];
          Animation nn3 = buttons[i4];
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
    if (Actor.needsRefresh) {
      Actor.refresh();
    }
    // Slot 3 is drawn when level flag 8 is set, unless full mode is on and a focus actor exists.
    if (!(this.isFullMode()) || (Actor.focusActor == null)) {
      if ((levelFlags[currentLevel] & 8) != 0) {
        Animation.drawSlot(graphics, 0, 0, 3);
      }
    }
    if (isAltMode()) {
      Actor.updateAll();
    }
    Actor.updateStateFive();
    // Vertical smear effect: each pixel is blended toward the one before it.
    labelBlurBottom: {
      javax.microedition.lcdui.q cannonA1 = graphics;
      if (Fixed.effectLayer0) {
        if ((effectFlags & 1) == 0) {
          break labelBlurBottom;
        }
        int[] arrn = Trigger.scratchFor((int[]) null);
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
    if (currentLevel == 0 || currentLevel == 1) {
      if (activeLevel == null) {
        activeLevel = new Animation();
        activeLevel.setSequence(sprites[22]);
        activeLevel.startSequence(0, -1);
        Animation nn = activeLevel;
        Animation nn2 = activeLevel;
        Animation nn3 = activeLevel;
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

        javax.microedition.lcdui.q canvas = graphics;
        // Centred on the main actor's x and vertical middle in camera space. The radius n17 is the
        // screen width minus 40 per step, so on an 800-wide screen step 10 gives 400 and step 20
        // gives 0, which fully covers the screen.
        int n15 = Actor.mainActor.posX2 - Actor.cameraX;
        int n16 = (Actor.mainActor.bounds[1] + Actor.mainActor.bounds[3]) / 2 - Actor.cameraY;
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
      Trigger trigger2 = sprites[8];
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
        sprites[69].drawTextBlock(graphics, text, arrs2, arrn + arrn2[0] + (arrn2[2] >> 1), dy + arrn2[1] + (arrn2[3] >> 1), cursorOffset, 2, 3, -1, Trigger.wrapText);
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
              handlePauseTick();
            }
          }
        }
        break;
      case 3:
        trigger2.drawFrame(graphics, endFrame, dframe, arrn, dy, dx, 0, 0);
        // Ends on the closing animation's last frame, its length minus one.
        if (trigger2.getTileValue(endFrame) - 1 == dframe) {
          handlePauseTick();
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
  private static void updateFrame() {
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
      if ((levelFlags[currentLevel] & 2) != 0) {
        Animation.drawSlot(null, 0, 0, 1);
      }
      if ((levelFlags[currentLevel] & 4) != 0) {
        Animation.drawSlot(null, 0, 0, 2);
      }

      // Slot 1 states 9 and 10 are multiplied by 40 to give the screen rectangle's top-left
      // corner, e.g. 3 gives x 120, and the slot's sizes 7 and 8 give its extent.
      Actor.screenRect[0] = Animation.getStateValue(1, 9) * 40;
      Actor.screenRect[1] = Animation.getStateValue(1, 10) * 40;
      Actor.screenRect[2] = Actor.screenRect[0] + Animation.slotStates[1][7];
      Actor.screenRect[3] = Actor.screenRect[1] + Animation.slotStates[1][8];
    } else if (gameMode == 2) {
      // lives is decremented before it is sent. From 3 the game sends 2 and reloads the level with
      // a pause and a 3 countdown; reaching -1 sets gameOverStep to 0.
      Actor.sendCommand(--Actor.lives);

      if (Actor.lives < 0) {
        if (Actor.lives == -1) {
          gameOverStep = 0;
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
      writeSaveByte(saveData, 20, (byte) Actor.checkpoint);
      saveRecord("Mike", saveData);
    } else if (gameMode == 3) {
      Actor.updateActors();
      stepScripts();

      // If the main actor is not attached to a type 82 actor the level changes at once. Otherwise,
      // with both actors off camera, or in hard mode with the main actor off camera, their
      // velocities are reset before changing; in special mode 2 the main actor leaving the camera
      // alone is enough.
      if ((Actor.mainActor.attachedActor != null) && (Actor.mainActor.attachedActor.type == 82)) {
        if ((isSpecialMode2()) && (!Actor.overlapsCamera(Actor.mainActor.bounds))) {
          nextLevel = true;
        } else if ((Actor.overlapsCamera(Actor.mainActor.bounds)) || (Actor.overlapsCamera(Actor.secondActor.bounds))) {
          if ((Actor.isHardMode()) && (!Actor.overlapsCamera(Actor.mainActor.bounds))) {
            Actor.mainActor.resetVelocity();
            Actor.secondActor.resetVelocity();
            nextLevel = true;
          }
        } else {
          Actor.mainActor.resetVelocity();
          Actor.secondActor.resetVelocity();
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
    javax.microedition.lcdui.q g2;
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
}
