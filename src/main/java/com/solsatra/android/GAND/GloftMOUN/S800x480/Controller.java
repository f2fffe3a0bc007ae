/*
 * Holds the game's shared static state (sprite table, level id, selected board, pending command,
 * mode and panel flags) and draws the in-game touch buttons from that state. Each draw helper
 * reads player and partner state, gameMode2 and the open panels, then draws a background frame and
 * an icon from sprites[49] at a slot of UiWidget layout 16. A pressed key on currentScreen2 swaps
 * the idle frames for pressed ones. The same static fields drive the level sprite loaders, which
 * open a pack, fill fixed sprites slots and close it again, and updateSlots, which fills the rows
 * of screen 4.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

public final class Controller extends GLLib implements ScreenLayout {

    /**
     * Non-null only while selectLevelSprite or loadLevelSprites has a pack open; both set it
     * before openPack and reset it to null after closePack.
     */
    public static String currentPackName = null;

    public static boolean canContinue;

    /**
     * Indexed by fixed slot: 49 holds every button frame drawn here, 2 receives the level-specific
     * sprite, and 69 to 77 hold the level map set built by loadLevelSprites.
     */
    public static TileMap[] sprites;

    public static int levelId;

    public static TouchController currentScreen2;

    /**
     * Set elsewhere and cleared by clearSelectedItem; most draw helpers pick a different button
     * layout depending on whether it is null.
     */
    static Actor activeBoard;

    /**
     * Holds -1 when no command is pending (see clearPendingCommand); drawPendingCommand draws an
     * animated frame only for the values 10, 11, 12, 14 and 16.
     */
    private static int pendingCommand;

    public static boolean collapsed;
    /**
     * Incremented on expand and decremented on collapse in updateSlots, which then forces it back
     * to 1 whenever it drops to 0 or below or the list is collapsed.
     */
    public static byte collapseSteps;
    public static boolean canOpenBrowser;

    /**
     * updateSlots reads only index 8, and a value of -1 there triggers the linked-slot update on
     * screen 4.
     */
    static byte[] saveData;

    public static int gameMode2;

    /**
     * drawCounterButton sets this to 4 on key 5 and lowers it once per drawn frame; the pressed
     * frames show only while it is 4 or more.
     */
    private static int blinkTimer;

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
                i2 = Actor.tileTypeAt(l, i1);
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
     * When set, drawHelpButtons and drawCenterButton draw nothing, and drawActionButtons may show
     * its help pair instead.
     */
    static boolean helpOpen;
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
                    sprites[49].drawFrame(graphics, 46, frameCounter % sprites[49].getTileValue(46), UiWidget.getDrawX(16, 0), UiWidget.getDrawY(16, 0), 0, 0, 0);
                    break;

                case 16:
                    sprites[49].drawFrame(graphics, 47, frameCounter % sprites[49].getTileValue(47), UiWidget.getDrawX(16, 0), UiWidget.getDrawY(16, 0), 0, 0, 0);
                    break;

                case 12:
                    sprites[49].drawFrame(graphics, 50, frameCounter % sprites[49].getTileValue(50), UiWidget.getDrawX(16, 0), UiWidget.getDrawY(16, 0), 0, 0, 0);
                    break;

                case 11:
                    sprites[49].drawFrame(graphics, 49, frameCounter % sprites[49].getTileValue(49), UiWidget.getDrawX(16, 0), UiWidget.getDrawY(16, 0), 0, 0, 0);
                    break;

                case 10:
                    sprites[49].drawFrame(graphics, 48, frameCounter % sprites[49].getTileValue(48), UiWidget.getDrawX(16, 0), UiWidget.getDrawY(16, 0), 0, 0, 0);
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
        if (!isSpecialMode2() && Actor.partner.anim.animIndex == 118) {
            return;
        }
        if (currentScreen2.isHovered(10000)) {
            // A value of -9999 from keyFromAngle keeps the base frame 0; any other value draws the
            // frame picked by TouchController.keyToDigit().
            if (currentScreen2.keyFromAngle() == -9999) {
                sprites[49].drawRepeat(graphics, 0, UiWidget.getDrawX(16, 0), UiWidget.getDrawY(16, 0), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, TouchController.keyToDigit(), UiWidget.getDrawX(16, 0), UiWidget.getDrawY(16, 0), 0, 0, 0);
            }
        } else {
            sprites[49].drawRepeat(graphics, 0, UiWidget.getDrawX(16, 0), UiWidget.getDrawY(16, 0), 0, 0, 0);
        }
    }

    private static void drawActionButtons() {
        // With a board in animation 1 in gameMode2 0, key 5 shows the pressed background plus icon
        // 52 at slot 4; otherwise the idle background is overlaid at slot 1 with animation 51.
        if (activeBoard != null && activeBoard.anim.animIndex == 1 && gameMode2 == 0) {
            if (currentScreen2.isPressed(5)) {
                sprites[49].drawRepeat(graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 52, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawFrame(graphics, 51, frameCounter % sprites[49].getTileValue(51), UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
            }
        } else if ((Actor.player.mode == 196608 || Actor.player.mode == 262144) && Actor.partner.anim.animIndex != 118) {
        } else if (helpOpen && ((Actor.player.target == null) || (Actor.player.mode != 393216) || !Actor.player.hasWFlag(268435456))) {
            if (currentScreen2.isPressed(5)) {
                sprites[49].drawRepeat(graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 52, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 53, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
            }
        }
    }

    private static void drawExtraButtons() {
        // carriedSprite is checked for null before its animation is read; drawing also needs a
        // selected board and partner animation 118.
        if (Actor.carriedSprite != null && activeBoard != null && Actor.carriedSprite.anim.animIndex == 1 && Actor.partner.anim.animIndex == 118) {
            if (currentScreen2.isPressed(5)) {
                sprites[49].drawRepeat(graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
            }
            sprites[49].drawRepeat(graphics, 18, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
        }
    }

    private static void drawSideButtons() {
        if (Actor.player.target != null && Actor.player.mode == 393216 && Actor.player.hasWFlag(268435456)) {
            // While the partner plays animation 18 and the player moves horizontally in either
            // direction, one icon pair is used; defaultSprite and other players get different
            // icons.
            if (Actor.partner.anim.animIndex == 18 && (Actor.player.velX > 0 || Actor.player.velX < 0)) {
                sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 10 : 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                if (Actor.player == Actor.defaultSprite) {
                    sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 38 : 26, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                } else {
                    sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 39 : 27, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                }
            } else if (Actor.player.target != null) {
                sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 10 : 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                if (Actor.player == Actor.defaultSprite) {
                    sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 35 : 20, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                } else {
                    sprites[49].drawRepeat(graphics, currentScreen2.isPressed(5) ? 36 : 25, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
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
                    sprites[49].drawRepeat(graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                    sprites[49].drawFrame(graphics, 43, frameCounter % sprites[49].getTileValue(43), UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                } else {
                    sprites[49].drawRepeat(graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                    sprites[49].drawRepeat(graphics, 34, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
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
        if (activeBoard != null && (Actor.carriedSprite.anim.animIndex == 28 || Actor.carriedSprite.anim.animIndex == 20)) {
            if (Actor.player == Actor.defaultSprite) {
                if (currentScreen2.isPressed(0)) {
                    sprites[49].drawRepeat(graphics, 10, UiWidget.getDrawX(16, 2), UiWidget.getDrawY(16, 2), 0, 0, 0);
                    sprites[49].drawRepeat(graphics, 41, UiWidget.getDrawX(16, 3), UiWidget.getDrawY(16, 3), 0, 0, 0);
                } else {
                    sprites[49].drawRepeat(graphics, 9, UiWidget.getDrawX(16, 2), UiWidget.getDrawY(16, 2), 0, 0, 0);
                    sprites[49].drawFrame(graphics, 44, frameCounter % sprites[49].getTileValue(44), UiWidget.getDrawX(16, 3), UiWidget.getDrawY(16, 3), 0, 0, 0);
                }
            } else if (currentScreen2.isPressed(0)) {
                sprites[49].drawRepeat(graphics, 10, UiWidget.getDrawX(16, 2), UiWidget.getDrawY(16, 2), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 40, UiWidget.getDrawX(16, 3), UiWidget.getDrawY(16, 3), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, 9, UiWidget.getDrawX(16, 2), UiWidget.getDrawY(16, 2), 0, 0, 0);
                sprites[49].drawFrame(graphics, 45, frameCounter % sprites[49].getTileValue(45), UiWidget.getDrawX(16, 3), UiWidget.getDrawY(16, 3), 0, 0, 0);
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
            l = Actor.carriedSprite.anim.animIndex;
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
        if (Actor.isHardMode() && activeBoard == null && !Actor.player.hasWFlag(268435456) || (Actor.player.target == null) && (Actor.player == Actor.defaultSprite || Actor.player == Actor.firstPlayer) || gameMode2 == 5 && l == 0 && (Actor.player.anim.animIndex == 2) && (Actor.player.anim.animIndex == 22)) {
            if (Actor.player == Actor.defaultSprite) {
                if (currentScreen2.isPressed(5)) {
                    sprites[49].drawRepeat(graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                    sprites[49].drawRepeat(graphics, 31, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                } else {
                    // When the carried sprite is in animation 21 with bit 0x800 clear, animated
                    // frames 1 and 39 replace the static idle pair.
                    if (l == 21 && flag3) {
                        sprites[49].drawFrame(graphics, 1, frameCounter % sprites[49].getTileValue(1), UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                        sprites[49].drawFrame(graphics, 39, frameCounter % sprites[49].getTileValue(39), UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                    } else {
                        sprites[49].drawRepeat(graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                        sprites[49].drawRepeat(graphics, 16, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                    }
                }
            } else if (currentScreen2.isPressed(5)) {
                sprites[49].drawRepeat(graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 30, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
            } else {
                sprites[49].drawRepeat(graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                sprites[49].drawRepeat(graphics, 15, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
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
        if (Actor.partner.anim.animIndex == 118) {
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
            sprites[49].drawRepeat(graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
            sprites[49].drawRepeat(graphics, 30, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
        } else {
            sprites[49].drawRepeat(graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
            sprites[49].drawRepeat(graphics, 15, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
        }
    }

    private static void drawBottomButtons() {
        if (Actor.player.mode == 65536 && Actor.player.state == 8) {
            return;
        }
        if (Actor.partner.anim.animIndex == 118) {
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
            sprites[49].drawRepeat(graphics, 10, UiWidget.getDrawX(16, 2), UiWidget.getDrawY(16, 2), 0, 0, 0);
            sprites[49].drawRepeat(graphics, 32, UiWidget.getDrawX(16, 3), UiWidget.getDrawY(16, 3), 0, 0, 0);
        } else {
            sprites[49].drawRepeat(graphics, 9, UiWidget.getDrawX(16, 2), UiWidget.getDrawY(16, 2), 0, 0, 0);
            sprites[49].drawRepeat(graphics, 17, UiWidget.getDrawX(16, 3), UiWidget.getDrawY(16, 3), 0, 0, 0);
        }
    }

    public static boolean isReady() {
        // True only when hasUnvisitedCell() holds and canContinue is set.
        return hasUnvisitedCell() && canContinue;
    }

    public static boolean isPanelVisible() {
        // Visibility of widget 12 on the current UI screen.
        return UiWidget.getWidgetOfCurrent(12).isVisible();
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
        Controller.sprites[2] = null;
        Controller.currentPackName = "/4";
        openPack(Controller.currentPackName);
        // This check stands alone: for level 4 none of the else-if branches below match, so slot 2
        // keeps sprites[56].
        if (Controller.levelId == 4) {
            ensureScreenLoaded(56);
            Controller.sprites[2] = Controller.sprites[56];

        }
        // Each branch loads one sprite into its own slot and aliases it into slot 2; for example,
        // levelId 12 loads 52 and sets sprites[2] = sprites[52].
        if (Controller.levelId == 20) {
            ensureScreenLoaded(61);

            Controller.sprites[2] = Controller.sprites[61];
        } else if (Controller.levelId == 3) {
            ensureScreenLoaded(55);
            Controller.sprites[2] = Controller.sprites[55];

        } else if (Controller.levelId == 5) {
            ensureScreenLoaded(54);

            Controller.sprites[2] = Controller.sprites[54];

        } else if (Controller.levelId == 2) {
            ensureScreenLoaded(58);

            Controller.sprites[2] = Controller.sprites[58];

        } else if (Controller.levelId == 1) {
            ensureScreenLoaded(57);

            Controller.sprites[2] = Controller.sprites[57];

        } else if (Controller.levelId == 15) {
            ensureScreenLoaded(59);

            Controller.sprites[2] = Controller.sprites[59];

        } else if (Controller.levelId == 16) {
            ensureScreenLoaded(50);

            Controller.sprites[2] = Controller.sprites[50];

        } else if (Controller.levelId == 12) {
            ensureScreenLoaded(52);

            Controller.sprites[2] = Controller.sprites[52];

        } else if (Controller.levelId == 11) {
            ensureScreenLoaded(51);

            Controller.sprites[2] = Controller.sprites[51];

        } else if (Controller.levelId == 10) {
            ensureScreenLoaded(53);

            Controller.sprites[2] = Controller.sprites[53];

        } else if (Controller.levelId == 0) {
            // Level 0 reloads slot 2 itself, filling the slot cleared above.
            ensureScreenLoaded(2);

            Controller.sprites[2] = Controller.sprites[2];

        }
        GLLib.closePack();
        Controller.currentPackName = null;
    }

    /**
     * Three base maps put back into slots 69 to 71 at the start of every loadLevelSprites call,
     * which undoes any aliasing left by an earlier level 15 or 16 load.
     */
    private static TileMap[] levelSpriteBases;

    private static void loadLevelSprites() {
        Controller.currentPackName = "/2";
        openPack(Controller.currentPackName);
        // Pack array 0 is the default map data; levels 16 and 15 replace it with arrays 10 and 11.
        short[] si = (short[]) readPackArray(0);

        if (Controller.levelId == 16) {
            si = (short[]) readPackArray(10);
        } else if (Controller.levelId == 15) {
            si = (short[]) readPackArray(11);
        }
        Controller.sprites[69] = Controller.levelSpriteBases[0];
        Controller.sprites[70] = Controller.levelSpriteBases[1];
        Controller.sprites[71] = Controller.levelSpriteBases[2];
        // Data must be loaded into 69 before 70 and 71 copy from it, and each copy is followed by
        // recompute.
        Controller.sprites[69].loadData(si);
        Controller.sprites[70].copyFrom(Controller.sprites[69]);
        Controller.sprites[70].recompute();
        Controller.sprites[71].copyFrom(Controller.sprites[69]);
        Controller.sprites[71].recompute();
        if (Controller.levelId == 15) {
            // Loads 72 to 74 only when any of them is missing, then makes slots 69 to 71 alias
            // them.
            if (Controller.sprites[72] == null || Controller.sprites[73] == null || Controller.sprites[74] == null) {
                ensureScreenLoaded(72);
                ensureScreenLoaded(73);
                ensureScreenLoaded(74);
            }
            Controller.sprites[69] = Controller.sprites[72];
            Controller.sprites[70] = Controller.sprites[73];
            Controller.sprites[71] = Controller.sprites[74];
            Controller.sprites[70].copyFrom(Controller.sprites[72]);
            Controller.sprites[70].recompute();
            Controller.sprites[71].copyFrom(Controller.sprites[72]);
            Controller.sprites[71].recompute();
            // After the new data is loaded into 72, the copies below make 73 and 74, which are
            // also reachable as 70 and 71, match it.
            Controller.sprites[72].loadData(si);

            Controller.sprites[73].copyFrom(Controller.sprites[72]);
            Controller.sprites[73].recompute();
            Controller.sprites[74].copyFrom(Controller.sprites[72]);
            Controller.sprites[74].recompute();

        } else if (Controller.levelId == 16) {

            // Same sequence as level 15, using slots 75 to 77 and the data from pack array 10.
            if (Controller.sprites[75] == null || Controller.sprites[76] == null || Controller.sprites[77] == null) {
                ensureScreenLoaded(75);
                ensureScreenLoaded(76);
                ensureScreenLoaded(77);
            }
            Controller.sprites[69] = Controller.sprites[75];
            Controller.sprites[70] = Controller.sprites[76];
            Controller.sprites[71] = Controller.sprites[77];
            Controller.sprites[70].copyFrom(Controller.sprites[75]);
            Controller.sprites[70].recompute();
            Controller.sprites[71].copyFrom(Controller.sprites[75]);
            Controller.sprites[71].recompute();
            Controller.sprites[75].loadData(si);

            Controller.sprites[76].copyFrom(Controller.sprites[75]);
            Controller.sprites[76].recompute();
            Controller.sprites[77].copyFrom(Controller.sprites[75]);
            Controller.sprites[77].recompute();

        }
        // Runs while the pack is still open, just before it is closed.
        clearUnusedResources();
        GLLib.closePack();
        Controller.currentPackName = null;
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
            if (UiWidget.inputAction == 8) {
                if (isDialogActive()) {
                    return;
                }
                collapsed = false;
                UiWidget.loadScreen(4, true, false);
                collapseSteps++;
                playSound(37, false);
            }
        } else if (UiWidget.inputAction == 7) {
            if (isDialogActive()) {
                return;
            }
            collapsed = true;
            UiWidget.loadScreen(4, true, false);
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
                UiWidget.screenWidgets[4][i1].setVisible(true);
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
            UiWidget.setWidgetVisible(slotTextIds[i1], false);
            UiWidget.setWidgetVisible(slotButtonIds[i1], false);
        }
        // Runs after every refresh whenever save byte 8 is -1.
        if (saveData[8] == -1) {
            UiWidget.updateLinkedSlots(4, 82);
        }
    }

    /**
     * Lets drawPendingCommand draw the slot-0 base frame again.
     */
    public static void clearPendingCommand() {
        pendingCommand = -1;
    }
}
