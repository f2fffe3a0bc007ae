package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Unit implements Constants {
    private static int followRetries;
    private static int actionTimer;
    private static int tileAbove;
    private static int tileCenter;
    private static int tileBelow;
    private static int tileLeft;
    private static int tileRight;
    private static int sideTileLeft;
    private static int sideTileRight;
    private static boolean wallLeft;
    private static boolean wallRight;
    public static Unit heroB;
    static Unit activeHero;
    static Unit partnerHero;
    public static int grabCount;
    private static Unit supportUnit;
    private static Unit swapEffect;
    public static Unit heroA;
    private static boolean upPressed;
    private static boolean downPressed;
    private static boolean guarded;
    private static boolean holdDown;
    private static boolean holdLeft;
    private static boolean holdRight;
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
    private static Unit thrownItem;
    static int cameraY;
    static Unit stageUnit;
    private static Unit leaderHero;
    private static boolean turnRightKey;
    private static boolean actionPressed;
    private static boolean actionHeld;
    private static int heroDistance;
    public static long stateStartTime;
    private static int historyHead;
    private static int historyIndex;
    private static Unit aimTarget;
    private static Unit pendingGrab;
    private static boolean effectsOff;
    int type;
    int posX;
    int posY;
    public Unit heldObject;
    private Unit platform;
    int pixelX;
    int pixelY;
    int speedX;
    int speedY;
    int flags;
    private short[] data;
    int[] args;
    private long holdTime;
    private int charge;
    Animation anim;
    public int[] bounds;
    private int[] collisionBox;
    private int[] actionBox;
    public int state;
    public int subState;
    private int lastAction;
    private int direction;

    // 每帧更新单位的状态与动作
    private void updateLogic() {
        boolean flag = true;
        // Under toggle 0 the unit ignores physics and moves 40 pixels per frame. Only the first
        // pressed key pair counts, checked in the order left, right, up, down.
        if (Controller.isToggleOn(0)) {
            applyVelocity(0, 0);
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
                    posX += 40 << Fixed.shift;
                }
            } else {
                posX -= 40 << Fixed.shift;
            }
            stageUnit.setFlag(16777216);
        } else {
            // In gameMode 3 the active hero is steered toward heldObject and the rest of the
            // update is skipped. Outside hard mode this happens only in state 65536.
            if (Controller.gameMode == 3 && activeHero == this) {
                if (!isHardMode()) {
                    if (state == 65536 && heldObject != null) {
                        // flag is always true, so the unit faces left exactly when the object lies
                        // to its left.
                        setFacingLeft(heldObject.posX >= posX ? false : flag);
                        setAnimation(8, 0);
                        moveToward(Constants.barHeight, heldObject.posX, heldObject.posY);
                        recordFrame();
                        return;
                    }
                } else if (heldObject != null && heldObject.type == 82) {
                    moveToward(Constants.barHeight, heldObject.posX, heldObject.posY);
                    this.direction = directionTo(heldObject.posX - posX, heldObject.posY - posY);
                    playAnimation(8, this.direction, 0);
                    return;
                }
            }
            if (isHardMode()) {
                // heroDistance is a 2-D distance in hard mode but only the X gap otherwise. Every
                // later check against fixedWidth120 or hundredOffset therefore ignores height
                // outside hard mode.
                heroDistance = distanceOf(heroB.posX - heroA.posX, heroB.posY - heroA.posY);
            } else {
                heroDistance = Math.abs(heroB.posX - heroA.posX);
            }
            // Flag 16384 keeps the stage flag set on maps wider than 20 tiles. It is cleared,
            // along with flag 2 on both heroes, once actionCount reaches 0.
            if (hasWFlag(16384)) {
                if (Controller.tilesWide > 20) {
                    stageUnit.setFlag(16777216);
                }
                if (Controller.actionCount == 0) {
                    clearWFlag(16384);
                    clearWFlag(2);
                    partnerHero.clearWFlag(2);
                }
            }
            // The label lets a case leave the whole switch with "break block" and skip the shared
            // tail at 544. Only cases 39 and 40 use a plain break and so reach that tail.
            block: {
                if (state == 393216) {
                    if (activeHero == this && subState != 6) {
                        resolveTileCollisions();
                    }
                    switch (subState) {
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
                            if (isFree() && !isLocked()) {
                                updateTimers();
                                // Tile 5 with downward speed moves the unit to subState 19, which
                                // ends at 299 once the centre tile is no longer 5.
                                if (tileCenter == 5 && speedY > 0) {
                                    handleEvent(393216, 19, 0);
                                    return;
                                }
                                if (isReadyToAct()) {
                                    if (hasWFlag(65536)) {
                                        if (actionPressed && subState != 40) {
                                            clearWFlag(65536);
                                            resetVelocity();
                                            changeState(393216, 40);
                                            playAnimation(78, this.direction, 2);
                                        }
                                    } else {
                                        if (actionPressed && subState != 2 && (!actionPressed || !hasWFlag(268435456) || heldObject == null)) {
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
                                                    Controller.playSound(34);
                                                } else {
                                                    Controller.playSound(25);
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
                                            Unit unit = partnerHero;
                                            int spawnX;
                                            // The partner is placed fixedForty from this unit, on
                                            // the same side as the held object.
                                            if (posX > heldObject.posX) {
                                                Unit unit2 = partnerHero;
                                                spawnX = posX - Constants.fixedForty;
                                                unit2.posX = spawnX;
                                            } else {
                                                spawnX = posX + Constants.fixedForty;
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
                                                partnerHero.setPosition(activeHero.posX, activeHero.posY + Constants.fixedTen);
                                            } else {
                                                // The edge sums compare the horizontal midpoints of
                                                // this unit and the object without halving. The
                                                // partner is put defaultFontSize to the left when
                                                // this unit is right of the object, and to the right
                                                // otherwise.
                                                partnerHero.setPosition(bounds[0] + bounds[2] > heldObject.bounds[0] + heldObject.bounds[2] ? activeHero.posX - Constants.defaultFontSize : activeHero.posX + Constants.defaultFontSize, activeHero.posY);
                                            }
                                            partnerHero.resetVelocity();
                                            heldObject.subState = 1003;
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
                                                Controller.clearListener(this);
                                            } else {
                                                if (hasWFlag(131072) && heroA.bounds[1] - cameraY >= Constants.screenHeight / 4) {
                                                    setChildState(heroA, 28, 0, 1);
                                                } else {
                                                    setChildState(heroA, 28, 0, 1);
                                                }
                                                Controller.setListener(this);
                                            }
                                            // A swap needs gameMode2 above 2 and flag 131072 or
                                            // 536870912. activeHero, partnerHero and leaderHero
                                            // must change together, because many branches read all
                                            // three.
                                            if (swapKey && Controller.gameMode2 > 2 && (hasWFlag(131072) || hasWFlag(536870912))) {
                                                releaseCarried();
                                                heroA.handleEvent(524288, 50, 0);
                                                heroB.changeState(393216, 0);
                                                heroB.playAnimation(2, this.direction, 0);
                                                activeHero = heroB;
                                                partnerHero = heroA;
                                                leaderHero = heroB;
                                                if (hasWFlag(131072) && Controller.gameMode2 == 7) {
                                                    Controller.playSound(35);
                                                }
                                                // Flag 16 moves with control: it is taken from the
                                                // hero giving up control and given to the one taking
                                                // it.
                                                if (partnerHero.hasWFlag(16)) {
                                                    partnerHero.clearWFlag(16);
                                                    activeHero.addWFlag(16);
                                                }
                                                swapEffect = spawnUnit(5, 6, 6, activeHero.pixelX, activeHero.bounds[1], 0, 0);
                                                swapEffect.setTickCounter(5000);
                                                // The widget is updated only when widget 0 has an
                                                // animator. A heavy unit shows value 4 with sound
                                                // 48; any other shows value 3 with sound 49.
                                                if (UiWidget.getWidgetOfCurrent(0).getAnimator() != null) {
                                                    if (activeHero.isHeavyUnit()) {
                                                        UiWidget.getWidgetOfCurrent(0).setValue(4, 1);
                                                        Controller.playSound(48);
                                                    } else {
                                                        UiWidget.getWidgetOfCurrent(0).setValue(3, 1);
                                                        Controller.playSound(49);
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
                            if (isAnimFinished()) {
                                changeState(393216, 0);
                            }
                            break block;
                        case 5:
                            if (!isAnimInRange(41)) {
                                playAnimation(41, this.direction, 2);
                            }
                            if (isAnimFinished()) {
                                changeState(393216, 0);
                            }
                            break block;
                        case 8:
                            if (isAnimFinished()) {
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
                            if (isAnimFinished()) {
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
                                            thrownItem.pixelY = actionBox[1];
                                            thrownItem.args[2] = bounds[0];
                                        } else if (this.direction == 0) {
                                            thrownItem.direction = 0;
                                            thrownItem.pixelY = actionBox[1];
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
                                thrownItem.posX = thrownItem.pixelX << Fixed.shift;
                                thrownItem.posY = thrownItem.pixelY << Fixed.shift;
                                thrownItem.setAnimation(!hasWFlag(262144) ? 109 : 110, 0);
                                thrownItem.setFlag(4);
                                thrownItem.setState(101);
                                // Hands data[8] over to the item and marks the hero's slot with
                                // -1, so the value is held by only one unit at a time.
                                thrownItem.data[8] = activeHero.data[8];
                                activeHero.data[8] = -1;
                                thrownItem.updateBounds();
                                // Flag 262144 picks animation 110 over 109 for this throw only.
                                // Clearing it here makes the next throw default to 109.
                                clearWFlag(262144);
                                Controller.playSound(37);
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
                                                setSpeedX(-Constants.tileSize / 2);
                                                setSpeedY(0);
                                            } else if (holdRight && (dir == 2 || dir == 3)) {
                                                setSpeedX(Constants.tileSize / 2);
                                                setSpeedY(0);
                                            }
                                            int nextAnim;
                                            if (dir == 2 && speedX > 0 || dir == 3 && speedX < 0) {
                                                nextAnim = 18;
                                                Controller.playSound(46);
                                            } else {
                                                nextAnim = 48;
                                                Controller.playSound(46);
                                            }
                                            // The sequence is restarted only on a change, for the
                                            // same reason as at 447.
                                            if (animFor(nextAnim, dir) != anim.sequenceIndex) {
                                                playAnimation(nextAnim, dir, 0);
                                            }
                                        }
                                        heldObject.setSpeedX(speedX);
                                        heldObject.setSpeedY(speedY);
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
                                heldObject = null;
                                return;
                            }
                            if (!actionPressed && heldObject != null) {
                                if (tileCenter == 5 && speedY > 0) {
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
                                    applyVelocity(0, 0);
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
                                                    applyVelocity(0, 0);
                                                } else {
                                                    setSpeedX(0);
                                                    setSpeedY(Constants.tileSize / 2);
                                                }
                                            } else {
                                                setSpeedX(0);
                                                setSpeedY(-Constants.tileSize / 2);
                                            }
                                        } else {
                                            setSpeedX(Constants.tileSize / 2);
                                            setSpeedY(0);
                                        }
                                    } else {
                                        setSpeedX(-Constants.tileSize / 2);
                                        setSpeedY(0);
                                    }
                                    int nextAnim;
                                    // Animation 18 is used when the motion matches the direction's
                                    // sign; otherwise 48 is used. Sound 46 plays in both cases.
                                    if (dir == 2 && speedX > 0 || dir == 3 && speedX < 0 || dir == 0 && speedY > 0 || dir == 1 && speedY < 0) {
                                        nextAnim = 18;
                                        Controller.playSound(46);
                                    } else {
                                        nextAnim = 48;
                                        Controller.playSound(46);
                                    }
                                    // The animation is restarted only when the sequence changes,
                                    // so holding the key does not restart it every frame.
                                    if (animFor(nextAnim, dir) != anim.sequenceIndex) {
                                        playAnimation(nextAnim, dir, 0);
                                    }
                                }
                                heldObject.applyVelocity(speedX, speedY);
                            } else {
                                // In hard mode the push ends with both heroes standing. The
                                // partner follows in 524288/15 and the object is set to subState
                                // 1000.
                                playAnimation(2, this.direction, 0);
                                changeState(393216, 0);
                                partnerHero.playAnimation(2, this.direction, 0);
                                partnerHero.changeState(524288, 15);
                                if (heldObject != null) {
                                    heldObject.subState = 1000;
                                }
                                heldObject = null;
                            }
                            clearWFlag(32);
                            break block;
                        case 51:
                            if (isAnimFinished()) {
                                changeState(393216, 52);
                                playAnimation(103, this.direction, 0);
                                partnerHero.changeState(524288, 54);
                                partnerHero.setAnimation(121, 0);
                            }
                            break block;
                        case 52:
                            if (!actionHeld) {
                                Controller.playSound(32);
                                changeState(393216, 53);
                                playAnimation(106, this.direction, 0);
                                partnerHero.setAnimation(122, 0);
                                playEffect(20, true, this.direction);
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
                            if (platform != null && platform.type == 17) {
                                resetVelocity();
                            }
                            break block;
                        case 53:
                            if (actionTimer <= 0) {
                                if (platform != null && platform.type == 17) {
                                    changeState(393216, 0);
                                    partnerHero.changeState(524288, 17);
                                } else {
                                    changeState(393216, 0);
                                    partnerHero.setAnimation(2, 0);
                                    partnerHero.changeState(524288, 15);
                                }
                            }
                            if (platform != null && platform.type == 17) {
                                resetVelocity();
                            }
                            break block;
                        case 55:
                            if (isAnimFinished()) {
                                Controller.setProgress(0);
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
                                if (partnerHero.subState != 50) {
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
                        heldObject = null;
                    }
                } else if (state == 524288) {
                    switch (subState) {
                        case 14:
                            if (isHeavyUnit()) {
                                updateMovement();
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
                            if ((activeHero.flags & 4) != 0 && heroDistance > Constants.fixedWidth120) {
                                linkUnits(this, activeHero.pixelX, activeHero.pixelY, activeHero);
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
                            if (moveTowardPoint(activeHero.posX, activeHero.posY, Constants.fortyEightUnit, scaleFixed(Constants.fortyEightUnit))) {
                                changeState(524288, 17);
                            }
                            break;
                        case 17:
                            // The sequence is not restarted while the hero rides a type-17
                            // platform playing sequences 29 to 34.
                            if (activeHero.platform == null || activeHero.platform.type != 17 || activeHero.anim.sequenceIndex < 29 || activeHero.anim.sequenceIndex > 34) {
                                anim.startSequence(activeHero.anim.sequenceIndex, 1);
                            }
                            if (activeHero.anim.frameIndex >= anim.getCurrentLength()) {
                                anim.setFrame(0);
                            } else {
                                anim.setFrame(activeHero.anim.frameIndex);
                            }
                            // The partner is kept offset below the hero by
                            // scaleFixed(Constants.tileSize).
                            setPosition(activeHero.posX, activeHero.posY + scaleFixed(Constants.tileSize));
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
                            if (activeHero.subState != 48) {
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
                            if (heroDistance <= Constants.fixedWidth120 && swapEffect == null) {
                                setChildState(heroB, 20, 0, 1);
                                Controller.setListener(this);
                                if (swapKey) {
                                    releaseCarried();
                                    heroB.resetVelocity();
                                    heroB.changeState(524288, 15);
                                    heroA.changeState(393216, 0);
                                    activeHero = heroA;
                                    partnerHero = heroB;
                                    leaderHero = heroA;
                                    if (UiWidget.getWidgetOfCurrent(0).getAnimator() != null) {
                                        if (activeHero.isHeavyUnit()) {
                                            UiWidget.getWidgetOfCurrent(0).setValue(4, 1);
                                            Controller.playSound(48);
                                        } else {
                                            UiWidget.getWidgetOfCurrent(0).setValue(3, 1);
                                            Controller.playSound(49);
                                        }
                                    }
                                    if (partnerHero.hasWFlag(16)) {
                                        partnerHero.clearWFlag(16);
                                        activeHero.addWFlag(16);
                                    }
                                    swapEffect = spawnUnit(5, 6, 6, activeHero.pixelX, activeHero.bounds[1], 0, 0);
                                    swapEffect.setTickCounter(5000);
                                }
                            }
                            if (heroDistance > Constants.fixedWidth120) {
                                releaseCarried();
                            }
                            break;
                        case 54:
                            if (activeHero.subState == 5) {
                                changeState(524288, 15);
                                break;
                            }
                            if (activeHero.platform != null && activeHero.platform.type == 17) {
                                applyVelocity(activeHero.platform.speedX, activeHero.platform.speedY);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (state == 458752) {
                    switch (subState) {
                        case 100:
                            charge = 6;
                            if (charge > 5 && charge <= 20) {
                                changeState(458752, 102);
                                playAnimation(57, this.direction, 2);
                                int bonus = bonusCount();
                                int width;
                                if (Controller.gameMode2 == 2) {
                                    width = Constants.panelHeight;
                                } else if (isHeavyUnit()) {
                                    // A heavy unit's launch speed is reduced by two seventeenths
                                    // of rowHeight. For example, a rowHeight of 170 gives 170 - 20
                                    // = 150.
                                    width = Constants.rowHeight - ((Constants.rowHeight / 17) << 1);
                                } else {
                                    width = Constants.rowHeight;
                                }
                                // A bonus replaces the width: baseUnit times ((bonus + 80) / 10)
                                // in fixed point. For example, a bonus of 20 gives a factor of 10.
                                if (bonus != -1) {
                                    int baseUnit = Constants.baseUnit;
                                    bonus += 80;
                                    width = baseUnit * ((bonus / 10) << Fixed.shift);
                                }
                                // Directions 2 and 3 launch along X by facing. The others launch
                                // along Y, with the sign chosen by isZero(direction).
                                if (this.direction != 2 && this.direction != 3) {
                                    int extra;
                                    // In gameMode2 1 a carried type-17 object adds its own
                                    // vertical speed to the launch.
                                    if (Controller.gameMode2 == 1 && activeHero.heldObject != null && activeHero.heldObject.type == 17) {
                                        extra = activeHero.heldObject.speedY;
                                    } else {
                                        extra = 0;
                                    }
                                    setSpeedY(isZero(this.direction) ? -width + extra : width + extra);
                                } else {
                                    setSpeedX(isFacingLeft() ? -width : width);
                                }
                            } else {
                                clearTrail();
                            }
                            charge = 0;
                            // The launch sound is skipped when the partner has flag 0x10 or 0x800,
                            // when it waits in 524288/50, or when gameMode2 is 5.
                            if ((partnerHero.flags & 0x10) == 0 && (partnerHero.flags & 0x800) == 0 && (partnerHero.subState != 50 || partnerHero.state != 524288) && Controller.gameMode2 != 5) {
                                Controller.playSound(29);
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
                                        Controller.playSound(31);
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
                                    if (partnerHero.subState != 50 && platform == null) {
                                        partnerHero.changeState(524288, 15);
                                    }
                                }
                                resetVelocity();
                            }
                            break;
                        default:
                            break;
                    }
                } else if (actionPressed && grabCount > 0 && hasWFlag(268435456) && heldObject != null && heldObject.type == 14) {
                    heldObject.releaseCarried();
                    Controller.clearSelectedItem();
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
                        if (tileAt((activeHero.pixelX - (activeHero.bounds[2] - activeHero.heldObject.bounds[0])) / 40, bounds[1] / 40) < 2) {
                            activeHero.posX -= activeHero.bounds[2] - activeHero.heldObject.bounds[0] << Fixed.shift;
                        } else {
                            Unit unit = heldObject;
                            this.direction = 2;
                            unit.direction = 2;
                            activeHero.posX += activeHero.heldObject.bounds[2] - activeHero.bounds[0] << Fixed.shift;
                            activeHero.setFacingLeft(!activeHero.isFacingLeft());
                        }
                    } else if (activeHero.direction == 2) {
                        if (tileAt((activeHero.pixelX + (activeHero.heldObject.bounds[2] - activeHero.bounds[0])) / 40, bounds[1] / 40) < 2) {
                            activeHero.posX += activeHero.heldObject.bounds[2] - activeHero.bounds[0] << Fixed.shift;
                        } else {
                            Unit unit = heldObject;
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
                    heldObject.subState = 1014;
                    grabActive = false;
                    pendingGrab = null;
                }
            }
            // Units with flag 4 skip tile collision and the movement states. They only check
            // whether they still overlap their platform.
            if ((flags & 4) != 0) {
                if (platform != null && !rectsOverlap(collisionBox, platform.bounds)) {
                    platform = null;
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
                if (subState != 107 && (supportUnit == null || !supportUnit.hasWFlag(2))) {
                    collideWithTiles(true);
                }
                if (state == 65536) {
                    updateMovement();
                    switch (subState) {
                        case 0:
                            if (isIdle()) {
                                stateStartTime = System.currentTimeMillis();
                                resetVelocity();
                                changeState(65536, 56);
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
                                        Controller.setProgress(1);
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
                                if (isLinked() && (platform == null || platform.type != 4)) {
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
                                if (subState == 0) {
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
                                if (subState == 13 && speedX != 0 && !isJumping()) {
                                    setSpeedX(decelerate(speedX, Constants.walkDeceleration, 0, isFacingLeft()));
                                } else {
                                    int speedCap = Constants.barHeight;
                                    if (hasWFlag(128)) {
                                        speedCap = Constants.fastMaxSpeed;
                                    }
                                    // On tile 5 facing left, or tile 6 facing right, the cap drops
                                    // to slopeMaxSpeed and any faster speed is clamped at once.
                                    if (tileCenter == 5 && isFacingLeft() || tileCenter == 6 && !isFacingLeft()) {
                                        speedCap = Constants.slopeMaxSpeed;
                                        if (Math.abs(speedX) > speedCap) {
                                            setSpeedX(isFacingLeft() ? -speedCap : speedCap);
                                        }
                                    }
                                    if (isJumping()) {
                                        int i = Constants.walkAcceleration;
                                        if (hasWFlag(128)) {
                                            i = Constants.fastAcceleration;
                                        }
                                        setSpeedX(accelerate(speedX, i, speedCap, isFacingLeft()));
                                        if (hasWFlag(128)) {
                                            setAnimation(87, 0);
                                        } else if (Math.abs(speedX) > Constants.runSoundSpeed && subState == 1) {
                                            setAnimation(8, 0);
                                        }
                                    } else if (isFalling()) {
                                        setSpeedX(-speedX);
                                        setFacingLeft(!isFacingLeft());
                                    } else if (Math.abs(speedX) >= speedCap) {
                                        if (platform != null && platform.type == 4) {
                                            handleEvent(65536, 13, 0);
                                        } else {
                                            handleEvent(65536, 13, 0);
                                        }
                                    } else {
                                        handleEvent(65536, 0, 0);
                                    }
                                }
                                ensureSpawned();
                                settleAfterMove();
                                break;
                            }
                            return;
                        case 2:
                        case 3:
                            ensureSpawned();
                            break;
                        case 8:
                            if (anim.frameIndex == 17) {
                                Controller.playSound(28);
                            }
                            break;
                        case 9:
                            // If the tile under the pixel just below the feet is empty (0 or
                            // less), posX backs off by scaleFixed(speedX). Both the unit and the
                            // held object stop, so heldObject must be set in subState 9.
                            if (tileAt(pixelX / 40, (pixelY + 1) / 40) <= 0) {
                                posX -= scaleFixed(speedX);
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
                            if (subState == 57 && tileBelow == 2) {
                                resetVelocity();
                                changeState(65536, 56);
                                setAnimation(99, 2);
                            }
                            break;
                        default:
                            break;
                    }
                    // Action input is ignored in these subStates.
                    if (actionPressed && subState != 8 && subState != 2 && subState != 3 && subState != 43 && subState != 46 && subState != 44 && subState != 20 && subState != 47 && subState != 57 && subState != 56) {
                        // A type-16 object in subState 1003 makes the hero align with its left
                        // edge and enter 47. The object moves to 1004 with holdTime reset to 4000.
                        if (heldObject != null && heldObject.type == 16 && heldObject.subState == 1003) {
                            setFacingLeft(heldObject.isFacingLeft());
                            setPosition(heldObject.bounds[0] << Fixed.shift, posY);
                            handleEvent(65536, 47, 0);
                            heldObject.setAnimation(18, 2);
                            heldObject.subState = 1004;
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
                        setSpeedY(Constants.tenUnit);
                    }
                } else if (state == 131072) {
                    if (isInvulnerable()) {
                        return;
                    }
                    switch (subState) {
                        case 45:
                        case 102:
                        case 103:
                        case 104:
                        case 110:
                            int spacing;
                            if (isHeavyUnit()) {
                                spacing = Constants.itemSpacing;
                            } else {
                                spacing = Constants.cellSize;
                            }
                            // Only the low 16 bits of lastAction are compared. Last action 109 or
                            // flag 8 forces the light gravity on this fall.
                            if ((lastAction & 0xffff) == 109 || hasWFlag(8)) {
                                spacing = Constants.halfIconWidth;
                            }
                            if (isFree() && subState != 110 && subState != 45) {
                                // While falling in these subStates and not in 104, holding any air
                                // key applies the lighter halfIconWidth gravity instead of
                                // spacing.
                                speedY += ((guarded || airLeftHeld || airRightHeld || jumpHeld) && subState != 104 ? Constants.halfIconWidth : spacing);
                                int kick = isFacingLeft() ? Constants.tinyBar : -Constants.tinyBar;
                                if (isFree() && !hasWFlag(4096)) {
                                    if (isJumping() || (airLeftHeld && isFacingLeft()) || (airRightHeld && !isFacingLeft())) {
                                        if (Math.abs(speedX) < Constants.slotWidth) {
                                            setSpeedX(isFacingLeft() ? -Constants.slotWidth : Constants.slotWidth);
                                        }
                                        kick = isFacingLeft() ? Constants.tinyBarThin : -Constants.tinyBarThin;
                                    } else if (isFalling() || (airLeftHeld && !isFacingLeft()) || (airRightHeld && isFacingLeft())) {
                                        setFacingLeft(!isFacingLeft());
                                        setSpeedX(0);
                                    }
                                }
                                // In 103 and 104 the kick pushes against the facing direction but
                                // may only slow the unit, never reverse it. For example, facing
                                // right with speedX 3 and a kick of -5 gives -2, which is clamped
                                // to 0.
                                if (subState == 103 || subState == 104) {
                                    setSpeedX(kick + speedX);
                                    if (!isFacingLeft() || speedX <= 0) {
                                        if (!isFacingLeft() && speedX < 0) {
                                            setSpeedX(0);
                                        }
                                    } else {
                                        setSpeedX(0);
                                    }
                                }
                            } else {
                                speedY += spacing;
                            }
                            // Falling speed is capped at Constants.slotHeight.
                            if (speedY > Constants.slotHeight) {
                                setSpeedY(Constants.slotHeight);
                            }
                            if (canSwap()) {
                                // Flag 512 is set at 520 when a hard-mode drop starts, so this
                                // swap happens on the first landing after that drop.
                                if (hasWFlag(512)) {
                                    clearWFlag(512);
                                    setCooldown(10);
                                    swapPlayers(heroB);
                                    // Bounds must be refreshed after swapPlayers, because the next
                                    // line reads heroB.bounds.
                                    heroB.updateBounds();
                                    // Places heroB so that its bottom edge matches heroA's bottom.
                                    // bounds[3] - pixelY is heroB's offset from its origin to its
                                    // bottom. heroA is then moved onto heroB.
                                    heroB.setPosition(heroA.posX, heroA.bounds[3] - (heroB.bounds[3] - heroB.pixelY) << Fixed.shift);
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
                                } else if (activeHero.subState == 8) {
                                    handleEvent(131072, 105, 0);
                                    setPosition(posX, bounds[3] << Fixed.shift);
                                }
                                if (hasWFlag(8)) {
                                    clearWFlag(8);
                                }
                            }
                            break;
                        case 101:
                            updateGlide();
                            break;
                        case 105:
                            // When the hero is in subState 8, this unit goes idle and the partner
                            // is given the hold flag 33554432, which keeps it still until the hero
                            // is grounded again.
                            if (activeHero.subState == 8) {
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
                } else if (state == 196608) {
                    switch (subState) {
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
                                setSpeedX(isFacingLeft() ? -Constants.buttonGap : Constants.buttonGap);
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
                                if (subState == 33) {
                                    if (upPressed || guarded) {
                                        handleEvent(196608, 34, 0);
                                    } else if (downPressed || holdDown) {
                                        handleEvent(196608, 35, 0);
                                    }
                                }
                                if (subState != 33) {
                                    speedY += Constants.twoUnit;
                                    // Gravity in subState 27 is capped at three quarters of
                                    // slotHeight. For example, a slotHeight of 40 gives 30.
                                    int cap = Constants.slotHeight * 3 / 4;
                                    if (speedY > cap) {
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
                            if (!upPressed && !guarded && !downPressed && !holdDown || (upPressed || guarded) && !downPressed && !holdDown && speedY > 0
                                    || (downPressed || holdDown) && !upPressed && !guarded && speedY < 0) {
                                handleEvent(196608, 33, 0);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (state == 262144) {
                    switch (subState) {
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
                                setSpeedY(Constants.climbSpeed);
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
                                    setSpeedY(-Constants.climbSpeed);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if (state == 327680) {
                    // While the hero is in 101 without flag 67108864 the follower freezes.
                    // Animation 118 is re-applied only if it was already playing.
                    if (activeHero.subState == 101 && !activeHero.hasWFlag(67108864)) {
                        if (anim.sequenceIndex == 118) {
                            setAnimation(118, 0);
                            Controller.setListener(this);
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
                            Controller.clearSelectedItem();
                            return;
                        }
                        resetVelocity();
                        if (anim.sequenceIndex != 2) {
                            setAnimation(2, 0);
                        }
                        if (activeHero.hasWFlag(4) && (activeHero.state == 65536 || (activeHero.state == 131072 && activeHero.subState == 105))) {
                            clearWFlag(33554432);
                            setIdleState();
                        }
                        return;
                    }
                    switch (subState) {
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
                            if (Math.abs(posX - nextX()) > scaleFixed(Constants.tileSize) && !isBlocked() && !canMoveDirection() && !isCaught()) {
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
                            if (sideTileLeft <= 0 && sideTileRight <= 0 && activeHero.platform == null && supportUnit == null || heroDistance > Constants.hundredOffset + (10 << Fixed.shift)) {
                                startReplay();
                            }
                            if (activeHero.hasWFlag(8388608)) {
                                setSpeedY(Constants.tenUnit);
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
                                blocked = !moveTowardPoint(nextX(), posY, Constants.tileSize, scaleFixed(Constants.tileSize)) && (!isTypeOne() || heldObject == null || heldObject.type != 18 ||
                                        (!isFacingLeft() || heldObject.posX >= posX) && (isFacingLeft() || heldObject.posX <= posX)) ? 0 : 1;
                                settleAfterMove();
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
                            if (sideTileLeft <= 0 && sideTileRight <= 0 && activeHero.platform == null && supportUnit == null || heroDistance > Constants.hundredOffset + (10 << Fixed.shift)) {
                                startReplay();
                            }
                            break;
                        case 202:
                            setAnimation(12, 2);
                            setFacingLeft(activeHero.posX < posX);
                            if (moveTowardPoint(activeHero.posX, activeHero.posY, Constants.fortyEightUnit, scaleFixed(Constants.fortyEightUnit))) {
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
                                if (activeHero.state == 196608 || activeHero.state == 65536) {
                                    recordHistory(-3);
                                }
                            } else if (activeHero.state == 131072) {
                                recordHistory(3);
                            }
                            break;
                        case 204:
                            if (activeHero.platform != null) {
                                // reach is this unit's width plus 40 pixels. For example, a width
                                // of 30 and a platform right edge at 200 give a target of 270 when
                                // the hero faces left.
                                int reach = (bounds[2] - bounds[0]) + 40;
                                int targetX;
                                if (activeHero.isFacingLeft()) {
                                    targetX = (reach + activeHero.platform.bounds[2]) << Fixed.shift;
                                } else {
                                    targetX = (activeHero.platform.bounds[0] - reach) << Fixed.shift;
                                }
                                // Samples the tiles 20 pixels past the leading edge, one row above
                                // and one row below the rounded Y.
                                int tileA = tileAt((isFacingLeft() ? bounds[0] - 20 : bounds[2] + 20) / 40, ((posY + (1 << Fixed.shift - 1) >> Fixed.shift) - 40) / 40);
                                int tileB = tileAt((isFacingLeft() ? bounds[0] - 20 : bounds[2] + 20) / 40, ((posY + (1 << Fixed.shift - 1) >> Fixed.shift) + 40) / 40);
                                // The unit stops when the platform is within 40 pixels vertically,
                                // the ahead tiles match, the centre tile is not a combat type and
                                // the target is still two tiles or more away.
                                boolean moveRequired = ((Math.abs(activeHero.platform.pixelY - pixelY) < 40) && (tileA == 2 || tileB <= 0) && !isCombatType(tileCenter)) ?
                                        (Math.abs(targetX - posX) >= scaleFixed(Constants.tileSize) << 1) : false;
                                if (moveRequired) {
                                    resetVelocity();
                                    setState(102);
                                    setAnimation(2, 0);
                                } else if (Math.abs(targetX - posX) < scaleFixed(Constants.tileSize) << 1) {
                                    posX = targetX;
                                    resetVelocity();
                                    setFacingLeft(activeHero.isFacingLeft());
                                    if (activeHero.platform.subState == 1000) {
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
                                    moveTowardPoint(targetX, activeHero.platform.posY, Constants.tileSize, scaleFixed(Constants.tileSize));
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
                            if (moveTowardPoint(activeHero.posX, activeHero.posY, Constants.fortyEightUnit >> 1, scaleFixed(Constants.fortyEightUnit >> 1))) {
                                setHitState();
                            }
                            break;
                        case 208:
                            replayFrame();
                            if (canAttack()) {
                                setIdleState();
                                if (activeHero.state == 196608) {
                                    setAnimation(65, 0);
                                } else {
                                    setAnimation(2, 0);
                                }
                            }
                            break;
                        case 209:
                            // The follower walks to the history entry at historyIndex and snaps
                            // onto it once arrived.
                            if (moveTowardPoint(historyX(historyIndex), historyY(historyIndex), Constants.tileSize, scaleFixed(Constants.tileSize))) {
                                setPosition(historyX(historyIndex), historyY(historyIndex));
                                if (anim.sequenceIndex == 67 || anim.sequenceIndex == 65) {
                                    setAnimation(65, 0);
                                } else {
                                    setAnimation(2, 0);
                                }
                                // The history is a ring of 100 entries, so the lag behind
                                // historyHead is counted with wraparound. For example, head 3 and
                                // index 97 give 3 + 100 - 97 = 6. Replay (subState 208) starts
                                // only when the follower is more than 5 entries behind.
                                if (historyHead < historyIndex) {
                                    if (historyHead + 100 - historyIndex > 5) {
                                        changeState(327680, 208);
                                    }
                                } else if (historyHead - historyIndex > 5) {
                                    changeState(327680, 208);
                                    replayFrame();
                                }
                            }
                            if (canAttack()) {
                                setIdleState();
                                if (activeHero.state == 196608) {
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
                    if (tileCenter == 9 && subState != 57 && subState != 56) {
                        stateStartTime = System.currentTimeMillis();
                        changeState(65536, 57);
                        Controller.difficulty = 1;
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
                if (platform != null) {
                    // rowOffset is the platform's vertical step for this frame, rounded to whole
                    // pixels. The platform rectangle is tested as shifted by that step, so a
                    // platform moving away in the same frame still counts as overlapping.
                    int rowOffset = scaleFixed(platform.speedY) + (1 << Fixed.shift - 1) >> Fixed.shift;
                    int[] rect = {platform.bounds[0], platform.bounds[1] + rowOffset, platform.bounds[2], rowOffset + platform.bounds[3]};
                    // The platform is kept when the shifted rectangle still overlaps. It is also
                    // kept when the unit is above it, within its span and grounded (65536 or
                    // 131072/105). A type-15 platform in subStates 1022 to 1025 is never dropped
                    // here.
                    if (!rectsOverlap(bounds, rect) && (pixelY >= platform.pixelY || pixelX < platform.bounds[0] || pixelX > platform.bounds[2]
                            || state != 65536 && (state != 131072 || subState != 105))
                            && (platform.type != 15 || platform.subState < 1022 || platform.subState > 1025)) {
                        platform = null;
                    }
                }
                // Independently of the test above, the platform is dropped as soon as pixelX
                // leaves its horizontal span.
                if (platform != null && (pixelX < platform.bounds[0] || pixelX > platform.bounds[2])) {
                    platform = null;
                }
            }
        }
    }
}
