package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Unit implements Constants {
  private static int action;
  private static int hitTimer;
  private static int rightBlockCount;
  public static Unit firstPlayer;
  private static Unit altSprite;
  static Unit player;
  static Unit partner;
  private static Unit blockingUnit;
  public static Unit defaultSprite;
  static int cameraX;
  static int cameraY;
  private static Unit activeActor;
  private static int distance;
  private static int lastSlot;
  private static int replayIndex;
  private static int replayStart;
  private static int[][] history;
  private static Unit lastTarget;
  private static boolean questTriggered;
  int type;
  int posX;
  int posY;
  int fixedBottom;
  public Unit target;
  private Unit owner;
  int posX2;
  int posY2;
  int velY;
  int flags;
  private short[] stats;
  int[] limits;
  private long timer;
  Animation anim;
  public int[] bounds;
  public int mode;
  public int state;
  private int lastAction;
  private int direction;

  private void alignWithTarget() {
    if (stats[10] != -1) {
      Unit anchor = findBySerial(stats[10], false);
      if (anchor != null) {
        if (overlaps(bounds, player.bounds)) {
          if (!isHardMode()) {
            player.setSpeedX(0);
          }
          player.addWFlag(2);
          if (player.mode == 65536 || player.mode == 393216) {
            // Flag 0x80 makes the pause start once per contact. It is cleared when the bounds stop
            // overlapping.
            if ((flags & 0x80) == 0) {
              setFlag(128);
              Controller.beginPause(0);
              Controller.phaseTimer = 0;
            }
            player.resetVelocity();
            partner.resetVelocity();
            if (player.mode == 393216) {
              player.setModeState(393216, 0);
              player.playAnimation(2, player.direction, 0);
            }
            else
              player.handleEvent(65536, 0, 0);
            if (Controller.phase == 1) {
              player.setPosition(anchor.posX, anchor.posY);
              partner.setPosition(anchor.posX, anchor.posY);
              if (isHardMode()) {
                player = defaultSprite;
                partner = firstPlayer;
                activeActor = player;
                Hud.getWidgetOfCurrent(0).setState(3, 1);
                player.setModeState(393216, 0);
                partner.setModeState(524288, 15);
                defaultSprite.clearWFlag(131072);
                defaultSprite.clearWFlag(536870912);
              }
              else setIdleState();
              player.setFacingLeft(anchor.isFacingLeft());
              partner.setFacingLeft(anchor.isFacingLeft());
              player.addWFlag(16384);
              player.updateBounds();
              Controller.beginCountdown(10);
              Controller.phaseTimer = 0;
            }
          }
        }
        else flags &= ~0x80;
      }
    }
  }

  private void stepMovement() {
    if (overlaps(bounds, player.bounds) && !player.hasWFlag(256)) {
      player.linkTo(1, this);
      player.addWFlag(256);
    }
    switch (state) {
      case 1001:
        if (timer < 0L) {
          handleEvent(0, 1002, 0);
          setFlag(256);
        }
        // The timer counts frames here and is decremented after the check, so the change fires on
        // the frame after it goes negative.
        timer -= 1L;
        break;
      case 1003:
        setSpeedY(velY + Constants.baseUnit * (stats[10] << Fixed.shift));
        if (velY > 0) {
          handleEvent(0, 1004, 0);
        }
        break;
      case 1005:
        setSpeedY(velY += Constants.baseUnit * (stats[10] << Fixed.shift));
        // When the next step would pass stats[3], the unit snaps to (stats[2], stats[3]) instead
        // of overshooting.
        if ((stats[3] << Fixed.shift) - posY < scaleFixed(velY)) {
          setSpeedY(0);
          setPosition(stats[2] << Fixed.shift, stats[3] << Fixed.shift);
          handleEvent(0, 1006, 0);
          flags &= ~0x100;
        }
        break;
      case 1006:
        if (animFinished()) {
          timer = stats[11];
        }
        break;
    }
  }

  private void updateChase() {
    switch (state) {
      case 1002:
        if (target == null) {
          // The helper spawns either one screen height below the camera top, or 100 below it.
          target = createUnit(5, 6, 7, posX2, stats[9] == 1 ? cameraY + Constants.screenHeight : cameraY + 100, 0, 8);
          target.setState(150);
        }
        if (reachedTarget()) {
          handleEvent(0, stats[9] == 1 ? 1004 : 1003, 0);
          // When stats[9] is 0, the unit is placed 70 units above the helper.
          setPosition(target.posX, target.posY - (stats[9] == 0 ? 70 << Fixed.shift : 0));
          target.release(true);
          target = null;
        }
        break;
      case 1003:
      case 1004:
        if (stats[10] != 0) {
          setSpeedY(-Constants.baseUnit * (stats[10] << Fixed.shift));
          if (player.hasWFlag(128)) setSpeedY(-velY);
        } else setSpeedY(stepSpeed(velY, Constants.markerGap, Constants.markerSize, stats[9] == 1));
        if (overlaps(bounds, player.bounds)) checkContact(altSprite);
        // The unit is released once it leaves the view by more than 70 above or below.
        if (bounds[1] < cameraY - 70 || bounds[3] > (cameraY + Constants.screenHeight) + 70) release(true);
        break;
    }
  }

  private void updateCycle() {
    if (state != 1003) checkContact(player);
    // A negative stats[14] disables the whole cycle.
    if (stats[14] >= 0 && !hasWFlag(4)) {
      switch (state) {
        case 1000:
          questTriggered = false;
          if (animFinished()) {
            handleEvent(0, 1001, 0);
            playSound(stats[7] + 2, 0);
          }
          break;
        case 1001:
          if (tickTimer(GLLib.frameTime) >= stats[16]) {
            timer = 0;
            handleEvent(0, 1002, 0);
            playSound(stats[7] + 3, 2);
          }
          break;
        case 1002:
          if (animFinished()) {
            handleEvent(0, 1003, 0);
            playSound(stats[7], 0);
          }
          break;
        case 1003:
          short shortDelay = stats[15];
          // The first wait uses stats[14]. Flag 2 is set afterwards, so every later wait uses
          // stats[15].
          short delay = !hasWFlag(2) ? stats[14] : shortDelay;
          if (tickTimer(GLLib.frameTime) >= delay) {
            timer = 0;
            addWFlag(2);
            handleEvent(0, 1000, 0);
            // questTriggered is static and shared by all units. Any unit entering state 1000
            // clears it, so the screen reset fires once per cycle.
            if (!questTriggered && posX2 > cameraX && posX2 < cameraX + Constants.screenWidth && posY2 > cameraY && posY2 < cameraY + Constants.screenHeight) {
							Controller.resetScreen(36);
              questTriggered = true;
            }
            playSound(stats[7] + 1, 2);
          }
          break;
      }
    }
  }

  // Ring buffer of the player's recent frames, replayed by the partner.
  private static void recordFrame() {
    history[lastSlot][0] = player.posX;
    history[lastSlot][1] = player.posY;
    history[lastSlot][2] = player.anim.sequenceIndex;
    history[lastSlot][3] = player.anim.frameIndex;
    history[lastSlot][4] = !player.isFacingLeft() ? 0 : 1;
    // The buffer wraps at 100, so history needs at least 100 rows. replayFrame wraps at the same
    // size.
    if (++lastSlot >= 100) lastSlot = 0;
  }

  private static void replayFrame() {
    partner.posX = history[replayIndex][0];
    partner.posY = history[replayIndex][1];
    // Sequences 29 to 37 are replayed as sequence 2.
    if (history[replayIndex][2] >= 29 && history[replayIndex][2] <= 37)
      partner.playSound(2, 0);
    else if (history[replayIndex][2] == 28) {
      int prevAction = player.lastAction;
      if (action != 2 && action != 1) {
				Controller.switchScreen(43);
        partner.handleEvent(131072, 104, 0);
      }
      else partner.playSound(history[replayIndex][2], 0);
    }
    else partner.playSound(history[replayIndex][2], 0);
    // The recorded frame may exceed the partner's current sequence, so it is clamped to the last
    // frame. For example, a length of 6 and a recorded 8 gives frame 5.
    if (history[replayIndex][3] >= partner.anim.getCurrentLength())
      partner.anim.setFrame(partner.anim.getCurrentLength() - 1);
    else partner.anim.setFrame(history[replayIndex][3]);
    partner.setFacingLeft(history[replayIndex][4] == 1);
    if (++replayIndex >= 100) replayIndex = 0;
    if (partner.anim.sequenceIndex == 12 || partner.anim.sequenceIndex == 13 || partner.anim.sequenceIndex == 14) {
      partner.updateBounds();
      // The grid uses 40-unit cells. posX2 130 gives column 3, and bounds 85..140 gives rows 2..3,
      // because 20 is trimmed off the bottom.
      int column = partner.posX2 / 40;
      int topRow = partner.bounds[1] / 40;
      int bottomRow = (partner.bounds[3] - 20) / 40;
      if (partner.fixedBottom > partner.posY) {
        int tile = -1;
        int rowOffset = 0;
        for (int row = topRow; row <= bottomRow; row++) {
          tile = tileAt(column, row);
          // This keeps the lowest solid row, counted from the top. Tiles 0, 1, 3 and 8 count as
          // passable.
          if (tile > 1 && tile != 3 && tile != 8) rowOffset = row - topRow;
        }
        // After the loop, tile holds the bottom row, or -1 if no row was scanned. The partner is
        // only pushed down onto that row when it is passable.
        if (tile <= 1 || tile == 3 || tile == 8) {
          rowOffset++;
          // The shift applies to the whole sum, because + binds tighter than <<. So (rowOffset *
          // 40 - topRow % 40 + 1) is converted to fixed point as one value.
          partner.posY += rowOffset * 40 - topRow % 40 + 1 << Fixed.shift;
        }
      }
    }
  }

  private static void startReplay() {
    if ((partner.flags & 0x10) == 0 && partner.state != 204 && !partner.hasWFlag(33554432) && (partner.mode != 327680 || (partner.state != 208 && partner.state != 209))) {
      // lastSlot is the next slot to be written, so the newest frame sits one slot back. When
      // lastSlot is 0 this wraps to 99.
      if (lastSlot == 0) replayIndex = replayStart = 99;
      else replayIndex = replayStart = lastSlot - 1;
      partner.setModeState(327680, 209);
      if (partner.anim.sequenceIndex == 65 || partner.anim.sequenceIndex == 67) partner.playSound(67, 0);
      else partner.playSound(5, 0);
    }
  }

  private static int nextX() {
    int x = player.posX;
    // The partner stands hundredOffset behind the player's facing, unless it holds flag 2 and
    // lastTarget is set.
    x += partner.hasWFlag(2) && lastTarget != null ? 0 : player.isFacingLeft() ? Constants.hundredOffset : -Constants.hundredOffset;
    return x;
  }

  private boolean canAttack() {
    // && binds tighter than ||, so the first four tests form one group. The ternary maps a true
    // condition to 0, so canAct is 1 only when every alternative fails.
    int canAct = hitTimer <= 0 &&
        rightBlockCount <= 0 &&
        player.owner == null &&
        blockingUnit == null ||
        player.mode != 65536 ||
        player.state == 8 ||
        player.state == 56 ||
        anim.sequenceIndex == 63 ||
        anim.sequenceIndex == 85 ||
        anim.sequenceIndex == 12 ||
        anim.sequenceIndex == 13 ||
        anim.sequenceIndex == 14 ||
        action != 2 && action != 1 &&
        !isSpecialAction(action) &&
        (player.owner == null ||
              posX <= player.owner.bounds[0] << Fixed.shift ||
              posX >= player.owner.bounds[2] << Fixed.shift)
          ? 0 : 1;
    int onGround = (player.mode == 196608) && (player.state == 0 || player.state == 1) ? 1 : 0;
    // Even when allowed, the player must be stationary and no more than hundredOffset away.
    return ((canAct != 0) || (onGround != 0 && posY == player.posY)) && distance <= Constants.hundredOffset && player.velX == 0 && player.velY == 0;
  }

	static void setIdleState() {
    partner.setModeState(327680, 200);
  }

  private boolean isBlocked() {
    boolean blocked = false;
    if (player.owner != null) {
      // The margin is four scaled tiles plus 35, inside the owner's left or right edge, depending
      // on facing.
      if ((isFacingLeft() && posX < (player.owner.bounds[0] << Fixed.shift) +
                                      (scaleFixed(Constants.tileSize) << 2) +
                                      (35 << Fixed.shift)) ||
          !isFacingLeft() &&
              posX > (player.owner.bounds[2] << Fixed.shift) -
                          (scaleFixed(Constants.tileSize) << 2) -
                          (35 << Fixed.shift)) {
        blocked = true;
      }
    }
    else if (isTypeOne() &&
          target != null &&
          target.type == 18 &&
          (isFacingLeft() && target.posX < posX || !isFacingLeft() && target.posX > posX)) {
      blocked = true;
    }
    else if (action == 2 || action == 1)
      if (isFacingLeft() && hitTimer != 14 && hitTimer != 2 && hitTimer != 1 || !isFacingLeft() && rightBlockCount != 2 && rightBlockCount != 1) blocked = true;
    return blocked;
  }

  private boolean isCaught() {
    boolean caught = false;
    if (blockingUnit != null &&
        blockingUnit.target != null &&
        blockingUnit.stats[7] == 0) {
      int min = Math.min(blockingUnit.posX, blockingUnit.target.posX);
      int max = Math.max(blockingUnit.posX, blockingUnit.target.posX);
      // The unit is caught when it is outside the span between blockingUnit and its target and
      // faces further out.
      if (posX < min && isFacingLeft() || posX > max && !isFacingLeft()) caught = true;
    }
    return caught;
  }

	private static void setHitState() {
    partner.resetVelocity();
    partner.setPosition(player.posX, player.posY);
    partner.setModeState(327680, 203);
  }

  private static void setDeadState() {
    partner.setModeState(327680, 205);
  }

  private boolean isCarried() {
    return owner != null && owner.type == 15 && owner.state == 1029;
  }

  private boolean isFree() {
    return !hasWFlag(8) && !hasWFlag(2) && !hasWFlag(1073741824);
  }

  private boolean isInteractable() {
    switch (type) {
      case 1:
      case 2:
      case 21:
        if ((Controller.isToggleOn(4)) || hasWFlag(128) || hasWFlag(256) ||
            anim.sequenceIndex == 41 || anim.sequenceIndex == 42 || anim.sequenceIndex == 43) return false;
    }
    return true;
  }

  // Moves the unit along a chain of linked path nodes.
  private void updateLink() {
    short nextSerial = -1;
    int reachAnim;
    int moveAnim;
    if (type == 7) {
      nextSerial = stats[13];
      if (hasWFlag(32)) {
        reachAnim = 32;
        moveAnim = 31;
      }
      else {
        moveAnim = 0;
        reachAnim = 3;
      }
    }
    else if (type == 15) {
      nextSerial = stats[11];
      // A state of 1017 gives sequence 3.
      if (anim.sequence == Controller.spriteSets[16]) reachAnim = moveAnim = state - 1016 + 2;
      else if (anim.sequence == Controller.spriteSets[39]) {
        reachAnim = stats[7] + 1;
        moveAnim = stats[7];
      }
      else {
        moveAnim = 0;
        reachAnim = 3;
      }
    }
    else if (type == 29) {
      nextSerial = stats[8];
      reachAnim = moveAnim = stats[7];
    }
    else if (type == 25) {
      nextSerial = stats[14];
      reachAnim = moveAnim = anim.sequenceIndex;
    }
    else if (type == 17) {
      nextSerial = stats[8];
      if (hasWFlag(32)) moveAnim = stats[7];
      else moveAnim = anim.sequenceIndex;
      reachAnim = moveAnim;
    }
    else if (type == 35) {
      nextSerial = stats[16];
      reachAnim = moveAnim = anim.sequenceIndex;
    }
    else {
      moveAnim = 0;
      reachAnim = 3;
    }
    if (nextSerial > 0) {
      Unit node = findBySerial(nextSerial, false);
      if (node != null) {
        if (Controller.isAutoMode()) node.setFlag(1048576);
        int range = node.stats[8] << Fixed.shift;
        // A node range of zero or below falls back to Constants.six.
        if (range <= 0) range = Constants.six;
        // limits[3] holds the phase: 0 is moving toward the node, and 1 is waiting node.stats[7]
        // there.
        if (limits[3] == 0) {
          int checkAnim = Controller.isAutoMode() ? -1 : reachAnim;
          if (canReach(node.posX, node.posY, range, scaleFixed(range), checkAnim, node)) {
            if (type == 29 && stats[10] == 0) {
              Unit nextNode = findBySerial(node.stats[6], false);
              if (nextNode != null && (isFacingLeft() && nextNode.posX > posX || !isFacingLeft() && nextNode.posX < posX)) playSound(stats[7] + 1, 2);
              else playSound(stats[7], 3);
            }
            else playSound(moveAnim, 0);
            timer = node.stats[7];
            limits[3] = 1;
          }
        }
        else if (limits[3] == 1) {
          timer -= GLLib.frameTime;
          if (timer <= 0L &&
              (type != 29 ||
              stats[10] != 0 ||
              animFinished())) {
            short nextId = node.stats[6];
            Unit nextNode = findBySerial(nextId, false);
            // With no next node, limits[3] stays at 1, and this check repeats every frame at the
            // last node.
            if (nextNode != null) limits[3] = 0;
            else if (type == 15 &&
                partner.hasWFlag(33554432) &&
                partner.owner == this) {
              setIdleState();
              partner.setPosition(partner.posX, bounds[1] << Fixed.shift);
            }
            if (nextNode != null && Controller.isAutoMode()) nextNode.setFlag(1048576);
            // Each type writes back the same stats slot it read its serial from above.
            if (type == 7) stats[13] = nextId;
            else if (type == 15) stats[11] = nextId;
            else if (type == 29) {
              stats[8] = nextId;
              if (nextNode.posX < posX) setFacingLeft(true);
              else setFacingLeft(false);
              playSound(stats[7], 0);
            }
            else if (type == 25) stats[14] = nextId;
            else if (type == 17) stats[8] = nextId;
            else if (type == 35) stats[16] = nextId;
          }
        }
      }
    }
  }

}
