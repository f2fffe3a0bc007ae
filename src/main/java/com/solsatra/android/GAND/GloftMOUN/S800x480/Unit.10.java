package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Unit implements Constants
{

    Animation anim;
    int flags;
    public Unit target;
    private long timer;
    int posX;
    int posY;
    int velX;
    int velY;
    int posX2;
    int posY2;
    public int state;
    private int cooldown2 = 0;
    public int bounds[];
    int type;
    public int mode;
    private int chargeLevel;
    int chargeCount = 0;
    private int cooldown;
    private int delay;
    public static Unit activeTarget;
    private Unit owner;
    private int[] animData;
    private int animIndex;
    private Unit nextActor;
    private static Unit firstActor;
    private int timerCounter;
    private int groupId;
    private int direction;
    int[] limits;
    private short[] stats;
    private static int[] scanBox;
    private static int[] frameMap;
    static Unit player;
    private static Unit leader;
    private static Unit nearest;
    static int cameraX;
    static int cameraY;
    private static int blinkTimer;
    private int[] prevBounds;
    private int[] attackBox2;
    private int[] areaBounds;
    private int depth;
    private boolean active = true;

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
                if (boxIntersects(bounds, player.bounds))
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
                        Game.switchScreen(37);
                        // With stats[13] 0 shots fly horizontally in the facing direction, slot 0
                        // drifting up and slot 2 down. Otherwise they fall straight down, slot 0
                        // drifting left and slot 2 right.
                        if (stats[13] == 0)
                        {
                            target.setSpeedX((isFacingLeft() ? -1 : 1) * Constants.fourB);
                            target.setSpeedY(0);
                            switch (i)
                            {
                            default:
                                break;

                            case 0:
                                target.setSpeedY(-Constants.fourB);
                                break;

                            case 2:
                                target.setSpeedY(Constants.fourB);
                                break;
                            }
                            continue;
                        }
                        target.setSpeedY(Constants.fourB);
                        target.setSpeedX(0);
                        switch (i)
                        {
                        default:
                            break;

                        case 0:
                            target.setSpeedX(-Constants.fourB);
                            break;

                        case 2:
                            target.setSpeedX(Constants.fourB);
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
                if (!canInteractWith(player) && posY2 - cameraY < Constants.screenHeight && posY2 - cameraY > -160 && posX2 - cameraX < Constants.screenWidth && posX2 - cameraX > -40 && !isAnimFinished())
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
                        Game.switchScreen(37);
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
                        setSpeedY(direction != 0 ? Constants.fiveUnit : -Constants.fiveUnit);
                    } else
                    {
                        setSpeedX(direction == 2 ? -Constants.fiveUnit : Constants.fiveUnit);
                        setSpeedY(0);
                    }
                    // The shot is released on hitting the player or once it passes the bottom of
                    // the screen. The other edges are not checked.
                    if (canInteractWith(player) || posY2 > cameraY + Constants.screenHeight)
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
                if (pointInside(player.prevBounds[0] + player.prevBounds[2] >> 1, player.prevBounds[1] + player.prevBounds[3] >> 1, areaBounds))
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

    public static Unit findBySerial(int i, boolean flag)
    {

        Unit unit = null;
        Unit unit2;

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

    private static Unit createActor(short aword0[], int i)
    {
        // The work is done on a copy one slot longer, so the caller's array is left as it was.
        // Slot 1 takes the current Game.eventFlags, which is then incremented, and the extra last
        // slot holds Game.eventCount.
        short aword1[] = new short[aword0.length + 1];
        System.arraycopy(aword0, 0, aword1, 0, aword0.length);
        aword1[1] = Game.eventFlags++;
        aword1[indexAt(3, aword1[0])] |= 0x4000;
        aword1[aword1.length - 1] = (short)Game.eventCount;
        Unit unit = createSprite(aword1, i);
        return unit;
    }

    private void faceTarget(Unit unit)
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
					j = frameMap[limits[3]];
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
                if (anim.sequence == Game.sprites[13])
                {
					j -= 50;
				} else if (anim.sequence == Game.sprites[25])
                {
					j -= 80;
				} else if (anim.sequence == Game.sprites[44]) {
					j -= 110;
				}
                // The low 12 bits give the sound id. The upper bits pass through as flags, with
                // the two lowest bits forced on.
                playSound(j & 0xfff, (j & 0xfffff000) | 2 | 1);
            }
        }
    }

    private void markTargetHit(Unit unit)
    {
        if (unit == player && !Game.isSpecialMode2()) {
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
                    Game.helpOpen = true;
                    unit.addWFlag(0x100000);
                }
            } else if (((unit.flags & 1) != 0 && unit.posX2 > posX2 || (unit.flags & 1) == 0 && posX2 > unit.posX2) && boxIntersects(attackBox2, unit.bounds)) {
                Game.helpOpen = true;
                unit.addWFlag(0x100000);
            }
        }
    }

    static int toLocalX(int i, boolean flag)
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

    private boolean engageTarget(Unit unit)
    {
        boolean engaged = false;

        // Nothing happens while delay is positive or no charges remain. The return is true only
        // when a hit was resolved.
        if (unit != null && delay <= 0 && chargeCount > 0)
        {
            if (type == 7)
            {
                // A type 7 unit holds off while the unit linked by limits[7] is in state 1007.
                Unit unit2 = findBySerial(limits[7], false);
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
                    if (leader.anim.sequenceIndex == 16) {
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
                        condition = unit.hasWFlag(128) || Game.isToggleOn(4) ? 1 : (nearest == null || nearest.state != 1001 && nearest.state != 1004) ? 0 : 1;
                        break;
                }
			}
            if (condition != 0)
            {
                Unit sprite;
                boolean overlap;
                boolean targetStruck;
                boolean hitNearest;
                // The direct-overlap branch at the bottom applies only when all of these hold: the
                // target is infantry or type 21, it has flag 128 or toggle 4 is on, its bounds
                // have width, and they overlap this unit.
                if (!unit.isInfantry() && unit.type != 21 || !unit.hasWFlag(128) && !Game.isToggleOn(4) || unit.bounds[0] == unit.bounds[2] || !boxIntersects(bounds, unit.bounds))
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
                        if (unit.isTypeOne() && unit.anim.sequenceIndex == stateFor(106, unit.direction))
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
                            sprite = spawnEffect(GLLib.t(0, 2) + 4, unit.attackBox2[0] + unit.attackBox2[2] >> 1, unit.attackBox2[1] + unit.attackBox2[3] >> 1);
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
                            Game.switchScreen(20);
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
                            if (Game.isToggleOn(4))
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
                            Game.switchScreen(40);
                            handleEvent(0, 1002, 0);
                        } else
                        if (type == 18 && state == 1003)
                        {
                            Game.switchScreen(40);
                            handleEvent(0, 1004, 0);
                        } else
                        if (type == 18 && state == 1005)
                        {
                            handleEvent(0, 1006, 0);
                        } else
                        if (type == 32)
                        {
                            if (unit.hasWFlag(128) || Game.isToggleOn(4))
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
                            Game.switchScreen(20);
                            handleEvent(0, 1006, 0);
                        } else
                        {
                            handleEvent(0, 3001, 0);
                        }
                        if (sprite != null)
                        {
                            sprite.playSound(GLLib.t(0, 2) + 4, 2);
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

    static int toLocalY(int i, boolean flag)
    {
        return i - cameraY;
    }

    private void setHighlight(boolean flag)
    {
        Trigger trigger = anim.sequence;
        if (flag)
        {
            trigger.flags |= 0x4000;
        } else
        {
            trigger.flags &= 0xffffbfff;
        }
    }

    private boolean canInteractWith(Unit unit) {
		boolean condition1 = false;
        // Returns true only when an event was sent. Units flagged 128 or 256 never receive one.
        if (unit != null && !Game.isToggleOn(0) && unit.state != 56 && (!Game.isSpecialMode2() || unit.mode != 131072)) {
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
                        } else if (type == 26 && !pointInside(unit.posX2, unit.posY2, attackBox2) && isHardMode()) {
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
        // Writes only on a real change, so Game.backPressed is raised for the player only when it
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
                Game.backPressed = true;
            }
        }
    }

    private boolean isBehindTarget(Unit unit)
    {
        // True when the other unit is on the side this unit faces. A unit at the same x counts as
        // being to the right.
        return (unit.posX2 < posX2) == isFacingLeft();
    }

    private void separateFrom(Unit unit)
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

    private void followLinked(boolean flag)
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
        Unit unit = findBySerial(word0, false);
        if (unit != null)
        {
            // stats[8] of the linked unit gives the speed in whole units. Zero or a negative value
            // falls back to Constants.six.
            int j = unit.stats[8] << Fixed.mw;
            if (j <= 0)
            {
                j = Constants.six;
            }
            // A true flag chases the linked unit's current position. False heads for the point in
            // limits[4] and limits[5].
            if (flag) {
                if (approach(unit.posX, unit.posY, j, scaleFixed(j), i, unit)) {
					;
				}
            } else {
				approach(limits[4], limits[5], j, scaleFixed(j), i, unit);
			}
        }
    }

}
