package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Actor implements ScreenLayout {

    // --- Game Objects ---
    static Actor head;
    static Actor player;
    static Actor partner;
    static int cameraX, cameraY;
    public static Actor defaultSprite;
    public static Actor[] actors = new Actor[50];
    public static boolean[] actorFlags = new boolean[50];
    private static boolean combinedC, combinedF;
    private static int action, leftTileType, lockRight, lockFront;
    /**
     * Shared scratch box for updateGrab and updatePull; its contents are valid only during one
     * call.
     */
    private static int[] innerBox;
    private static int[] frameIds;

    // --- Instance Fields ---
    int type;
    Actor nextActor2;
    int posX, posY;
    int fixedBottom;
    int posX2, posY2;
    int velX, velY;
    int flags;
    public int mode;
    private int direction;
    public int[] bounds;
    private int[] prevBounds;
    private short[] stats;
    int[] limits;
    SoundManager anim; // Represents the Animation resource
    public Actor target;
    private Actor owner;
    public int state;

    // Timers & Logic helpers
    private long timer;
    private int chargeLevel;
    private int activeFlags;
    // --- AI / Interaction Helpers ---
    private static Actor pendingTarget = null;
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
                                    // no actor is created for this spawn kind, so the writes below go to null
                                    Actor actor = null;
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
                                    Actor minion = spawnActor(25, LevelData.spriteIds[stats[18]],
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
                        handleEvent(0, 1001, 0);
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
                        && timerElapsed() && limits[2] < 10) {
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
                int dst = distanceOf(dX, dY);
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
                    && cellAt(player.posX2 / 40, (player.posY2 / 40) + 1) <= 0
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
        if (hasLinkedItem() || !boxIntersects(innerBox, player.bounds) || cellAt(player.posX2 / 40, ((player.bounds[3] + 1) / 40)) > 1) {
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
            } else if (player.bounds[1] < innerBox[1] && isGrounded() && player.mode == 65536) {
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
                        pursue(local.posX, local.posY, d, scaleFixed(d), anim.sequenceIndex, local);
                    } else {
                        int d = local.stats[8] << Fixed.shift;
                        if (d <= 0) {
                            d = ScreenLayout.six;
                        }
                        pursue(local.posX, local.posY, d, scaleFixed(d), anim.sequenceIndex, local);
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
                            player.setModeArg(393216, 0);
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
                if (isDone()) {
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
                if ((state == 1002 || state == 1004 || state == 1006) && isDone()) {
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
            if (hasWFlag(1 << 13) && (overlaps(player.contactBounds, bounds) && ((posX < player.posX && player.direction == 2) || (posX > player.posX && player.direction == 3) || (posY < player.posY && player.direction == 0) || (posY > player.posY && player.direction == 1))) && player.isTypeOne()
                    && player.anim.sequenceIndex == animIndex(106, player.direction)) {
                GameScreen.switchScreen(40);
                if (state == 1005) {
                    handleEvent(0, 1006, 0);
                } else {
                    handleEvent(0, 1004, 0);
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
                if (timerElapsed()) {
                    timer = 1000;
                    applyAnimStep(-1, 0);
                }
                break;
            case 1001:
            case 1004:
                tryStandOn(0);
                // fall through
            case 1006:
                if (timerElapsed()) {
                    applyAnimStep(-1, 0);
                }
                break;
            case 1002:
                if (isDone()) {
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
                if (tryStandOn(0) && timerElapsed() && stats[12] == -1 && defaultSprite.state == 200) {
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
                if (timerElapsed()) {
                    applyAnimStep(-1, 0);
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
                    if (timerElapsed()) {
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
                if (isDone() && player.owner == this) {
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
}
