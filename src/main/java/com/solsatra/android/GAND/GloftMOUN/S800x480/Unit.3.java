package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Unit implements Constants
{
  private static Unit firstActor;
  private static int lockFront;
  private static int action;
  private static int leftTileType;
  private static int lockRight;

  private static boolean canMoveA;
  private static boolean canMoveB;
  private static Unit altSprite;

  static Unit player;
  static Unit partner;

  public static int activeCount;

  public static Unit carriedSprite;

  private static boolean fireHeld;
  private static boolean attackHeld;
  private static boolean altAttackHeld;

  private static int smoothedOffset;
  static int cameraY;
  static Unit cameraZone;
  static Unit templateActor;

  private static Unit activeActor;

  private static boolean canInteract;
  public static long lastActionTime;

  private static boolean timeUp;

  private static Unit lastTarget;
  static Unit pendingTarget;

  private Unit nextActor;
  int type;
  int posX;
  int posY;
  int prevFixedX;
  int fixedBottom;
  public Unit target;
  private Unit owner;
  int posX2;
  int posY2;
  int velX;
  int velY;
  private int extraSpeedX;
  int flags;
  private short[] stats;
  int[] limits;
  private int cooldown;
  private int shadowOffset;
  private long timer;
  Animation anim;
  private int altId;
  public int[] bounds;
  private int[] prevBounds;
  private int[] attackBox2;
  public int mode;
  public int state;
  private Unit linkedActor;
  private int direction;

  private int runBehaviour()
  {
    // dir starts at 1, and some paths below rely on that. Type 4 uses it as a fixed true. Type 40
    // keeps it when a falling sweep reaches 2 and flips limits[1], so the sweep still moves on to
    // 1.
    int dir = 1;
    int zero = 0;
    int currentMode = mode;
    int currentState = state;
    switch (type)
    {
      case 0:
        if (stats[14] == 0) {
          int[] ts = { 0, 0, 0, 0 };
          ts[0] = (stats[10] + posX2);
          ts[1] = (stats[11] + posY2);
          ts[2] = (ts[0] + stats[12]);
          ts[3] = (ts[1] + stats[13]);
          if (overlaps(ts, player.bounds)) {
            // Bit 0x80 marks that the player is inside, so the sound plays once per entry.
            if ((flags & 0x80) == 0) {
              setFlag(128);
              playSound(stats[15], 2);
            }
          } else {
            // Leaving clears bit 0x80 so the next entry plays the sound again.
            flags &= -129;
          }
          if ((animationEnded()) && (anim.sequenceIndex == stats[15])) {
            playSound(stats[8], 0);
          }
        }
        else if ((stats[14] == 2) && 
          (anim.sequenceIndex != stats[15])) {
          int[] ts = { 0, 0, 0, 0 };
          ts[0] = (stats[10] + posX2);
          ts[1] = (stats[11] + posY2);
          ts[2] = (ts[0] + stats[12]);
          ts[3] = (ts[1] + stats[13]);
          // In hard mode the player's prevBounds is tested instead of bounds.
          if (overlaps(ts, 
            isHardMode() ? 
            player.prevBounds : 
            player.bounds)) {
            playSound(stats[15], 2);
          }
        }
        break;
      case 1:
      case 2:
        updateAi();

        // Bits 32768 and 1048576 last one tick: they are cleared right after the AI update.
        if (hasWFlag(32768))
        {
          clearWFlag(32768);
        }

        if (hasWFlag(1048576))
        {
          clearWFlag(1048576);
        }
        break;
      case 3:
        updateApproach();
        break;
      case 4:
        if (stats[8] == 1) {
          collideWithTiles(true);
          switch (state) {
          case 1000:
            if (isCombatType(action)) {
              handleEvent(0, 1005, 0);
              if (isMeleeType(action))
                setSpeedX(-velX);
            }
            break;
          case 1002:
            if (action > 0) {
              handleEvent(0, 1000, 0);
            }
            break;
          case 1005:
            if (isCombatType(action)) {
              setSpeedX(accelerate(velX, Chair, HalfBrickH, isMeleeType(action)));
            }
            else {
              // With dir equal to 1, the last argument is simply velX < 0.
              setSpeedX(stepWithinBounds(velX, Chair / 2, 
                0, 
                velX >= 0 ? false : dir != 0));
            }
            // Velocity toward a flagged side is zeroed: negative when canMoveA is set, positive
            // when canMoveB is set.
            if (((canMoveA) && (velX < 0)) || 
              ((canMoveB) && (velX > 0))) {
              setSpeedX(0);
            }

            if (velX == 0) {
              handleEvent(0, 1000, 0);
            }

            applyVelocity();
            if (overlaps(player.bounds, bounds)) {
              activeCount = 0;
            }
            break;
          }

          if (action <= 0) {
            handleEvent(0, 1002, 0);
          }
        } else {
          updateMovement();
        }
        break;
      case 5:
        updateInteraction();
        break;
      case 6:
        updateMovement2();
        break;
      case 7:
        updateBehavior();
        break;
      case 8:
        switch (state)
        {
        case 1000:
          if ((overlaps(player.bounds, bounds)) && (player.hasWFlag(16)) && 
            (player.mode != 131072)) {
            dealDamage(-1, 0);
          }
          pushOther(player);
          // Only the active actor advances, and only once the player's target reaches state 1005.
          if ((activeActor != this) || (player.target == null) || 
            (player.target.state != 1005)) break;
          handleEvent(0, 1001, 0);
          break;
        case 1001:
          if ((flags & 0x1000) == 0) break;
          if (animationEnded()) {
            handleEvent(0, 1006, 0);
            if (partner.hasWFlag(33554432))
              player.addWFlag(67108864);
          }
          else {
            pushOther(player);
          }
          break;
        case 1006:
          if ((activeActor != player) && (!hasWFlag(4))) {
            addWFlag(4);
            activeActor = player;
            // This clears bit 0x4000000, which was set on cameraZone when a target took the
            // camera.
            cameraZone.flags &= -67108865;
            player.clearWFlag(2);
            player.target = null;
          }
        }

        break;
      case 9:
        switch (state)
        {
        case 1004:
        case 1009:
          separateFrom(player);
          if ((player.state == 48) && (player.target != null)) {
            if ((overlaps(bounds, player.target.bounds)) && 
                (!player.target.hasWFlag(1024))) {
              player.target.addWFlag(1024);
            }
            else if ((overlaps(bounds, player.target.bounds)) && (player.target.type != 14)) {
              handleEvent(0, state == 1009 ? 1010 : 1007, 0);
            }
          }
          else
          {
            engageTarget(player);
          }
          resolveCarry();
          // The push applies only within 3/4 of this box's height vertically. For example, height
          // 40 gives 30.
          if ((!player.hasWFlag(128)) && 
            (Math.abs(player.posY2 - posY2) <= 3 * ((bounds[3] - bounds[1] >> 2))))
          {
            pushOther(player);
          }
          if (isHardMode())
            updateHardMode();
        }
        break;
      case 10:
        updateSpawn();
        break;
      case 11:
        updateTargeting();
        break;
      case 12:
        if (anim.sequenceIndex != 2) {
          if (hasWFlag(2)) {
            setPosition(player.bounds[0] + player.bounds[2] >> 1 << Fixed.fracBits, player.bounds[1] + player.bounds[3] >> 1 << Fixed.fracBits);
          }if ((!hasWFlag(1)) && (anim.isFinished())) {
            refreshAnimation();
          }
        }
        break;
      case 13:
        if (state == 1000) {
          pushOther(player);
          markTargetHit(player);
          if (player.hasWFlag(1048576)) {
            // A hit needs state 3 and either attackBox2 overlapping, or body overlap while
            // attackBox2 has nonzero width.
            if ((player.state == 3) && (
              (overlaps(bounds, player.attackBox2)) || 
              ((overlaps(bounds, player.bounds)) && (player.attackBox2[0] != player.attackBox2[2]))))
              dealDamage(-1, 0);
          }
        }
        break;
      case 14:
        updateDrop();
        break;
      case 15:
        updateByState();
        break;
      case 16:
        switch (state)
        {
        case 1003:
          if (overlaps(player.bounds, bounds)) {
            markActor(this, 1);
            player.target = this;
            Controller.setListener(this);
          } else {
            releaseCarried();
            Controller.clearListener(this);
            Controller.bottomHidden = false;
            if (player.target == this)
              player.target = null;
          }
          break;
        case 1004:
          timer -= GLLib.iX;

          // The clamp comes before the checks, so an expired timer takes the timer == 0 path back
          // to state 1003.
          if (timer < 0L) {
            timer = 0L;
            Controller.bottomHidden = false;
          }if (timer > 20000L) {
            if (Controller.gameMode2 != 8) {
              Controller.switchScreen(19);
            }
            state = 1005;
            playSound(17, 2);
            timer = 0L;
            releaseCarried();
            Controller.clearSelectedItem();
            Controller.bottomHidden = false;
            target = findBySerial(stats[8], false);
            if (target != null)
            {
              // A type 81 target is not given the camera or made the active actor.
              if (target.type != 81)
              {
                activeActor = target;
                addWFlag(2);
                cameraZone.setFlag(67108864);
                player.addWFlag(2);
              }
            }
            player.playSound(44, 2);
            player.queueState(65536, 0);
          }
          else if (timer == 0L) {
            playSound(17, 2);
            state = 1003;
            player.playSound(44, 2);
            player.queueState(65536, 0);
          }
          else if (animationEnded()) {
            playSound(18, 2);
          }
          break;
        }
        break;
      case 17:
        updateInteract();
        break;
      case 18:
        checkContact();
        break;
      case 19:
        stepMovement();
        break;
      case 20:
        updateFollower();
        break;
      case 21:
      {
        if (Controller.isToggleOn(0))
        {
          setSpeed(0, 0);

          // Each tick moves one 80-pixel step. The first matching key pair wins, so only one axis
          // moves.
          if ((GLLib.U(3)) || (GLLib.U(10)))
          {
            posX -= 80 << Fixed.fracBits;
          }
          else if ((GLLib.U(4)) || (GLLib.U(12)))
          {
            posX += 80 << Fixed.fracBits;
          }
          else if ((GLLib.U(1)) || (GLLib.U(8)))
          {
            posY -= 80 << Fixed.fracBits;
          }
          else if ((GLLib.U(2)) || (GLLib.U(14)))
          {
            posY += 80 << Fixed.fracBits;
          }

          cameraZone.setFlag(16777216);
          return -99;
        }

        if ((Controller.gameMode == 3) && (player == this) && 
          (target != null)) {
          playSound(2, 0);
          moveToward(FollowSpeed, target.posX, target.posY);
          return -99;
        }
        // tile column under the actor's centre (tiles are 40 pixels wide)
        int xRight = ((posX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits) / 40);
        int leftEdge = bounds[0];
        // Both rows get the same 8000 offset. The side probes sample a quarter of the box height
        // below its top.
        int topEdge = bounds[1] + 8000 + ((bounds[3] - bounds[1]) >> 2);
        int rightEdge = bounds[2];
        int bottomEdge = bounds[3] + 8000;
        leftTileType = tileAt(leftEdge / 40, topEdge / 40);
        lockRight = tileAt(rightEdge / 40, topEdge / 40);
        lockFront = tileAt(xRight, topEdge / 40);
        action = tileAt(xRight, bottomEdge / 40);
        int nextRight = tileAt(leftEdge / 40 + 1, topEdge / 40);
        int nextLeftOfRight = tileAt(rightEdge / 40 - 1, topEdge / 40);
        int leftCell = tileAt(leftEdge / 40 - 1, topEdge / 40);
        int leftCell2 = tileAt(leftEdge / 40 - 2, topEdge / 40);
        // If the left edge and the two cells to its left are all type 2, the actor is pushed
        // right. It moves a whole tile when the next cell is also type 2, otherwise to the next
        // tile boundary. For example, leftEdge 95 moves 25 pixels to 120.
        if ((leftTileType == 2) && (leftCell == 2) && (leftCell2 == 2))
        {
          if (nextRight == 2)
          {
            posX += 40 << Fixed.fracBits;
          }
          else
          {
            posX += 40 - leftEdge % 40 << Fixed.fracBits;
          }
        }
        else if (lockRight == 2)
        {
          if (nextLeftOfRight == 2)
          {
            posX -= 40 << Fixed.fracBits;
          }
          else
          {
            posX -= rightEdge % 40 << Fixed.fracBits;
          }
        }

        // The box is kept inside the view band from cameraY to cameraY + ViewHeight. For example,
        // a top 12 pixels above cameraY moves the actor 12 pixels down.
        if (bounds[1] < cameraY) {
          posY += cameraY - bounds[1] << Fixed.fracBits;
        }
        else if (bounds[3] > cameraY + ViewHeight) {
          posY -= bounds[3] - (cameraY + ViewHeight) << Fixed.fracBits;
        }
        switch (state) {
        // If the idle start does not fire, case 0 falls through into the walking cases on purpose.
        case 0:
          if (shouldStartIdle()) {
            lastActionTime = System.currentTimeMillis();
            resetVelocity();
            queueState(65536, 56);
            playSound(15, 2);
            Controller.switchScreen(31);
            return -99;
          }
        case 215:
        case 212:
        case 211:
        case 210:
          int kind;
          if ((kind = readDirection()) == -1) {
            if (!hasWFlag(128)) {
              playSound(0, 0);
              resetVelocity();
            }
            smoothedOffset = 0;
          } else {
            if (!hasWFlag(128)) {
              int flag;
              // A change of direction restarts the smoothed speed from 0 and raises the turn
              // events.
              if (kind != direction) {
                smoothedOffset = 0;
                flag = 1;
              } else {
                flag = 0;
              }if (kind == 0) {
                playSound(2, 0);
              }
              else if (kind == 1) {
                playSound(1, 0);
              }
              else if ((kind != 2) && (kind != 4) && (kind != 6)) {
                // Kinds 2, 4 and 6 share one facing and every other kind the other. TurnBoost is
                // applied only when the current velocity points the opposite way.
                if (flag != 0)
                {
                  if (velX < 0) {
                    extraSpeedX = -TurnBoost;
                  }
                  handleEvent(65536, 209, 0);
                } else {
                  playSound(6, 0);
                }
              }
              else if (flag != 0)
              {
                if (velX > 0) {
                  extraSpeedX = TurnBoost;
                }
                handleEvent(65536, 208, 0);
              } else {
                playSound(4, 0);
              }
            }

            direction = kind;
            smoothedOffset = 
              accelerate(smoothedOffset, WalkAccel, WalkMaxSpeed, false);

            extraSpeedX = stepWithinBounds(extraSpeedX, BoostDecay, 
              0, 
              extraSpeedX < 0);
            moveInDirection(smoothedOffset, kind);
          }
          break;
        case 56:
          updateLockedState();
          break;
        case 201:
          // In state 201 the cooldown starts at 100 at least, rises 5 per tick and stops at 150,
          // so it is full after 10 ticks.
          if (cooldown < 100) {
            cooldown = 100;
          }
          cooldown += 5;
          if (cooldown > 150) {
            cooldown = 150;
          }
          break;
        case 203:
          // From 150 this takes 11 ticks to drop below 100 (95). Then the cooldown is zeroed and
          // the action starts once.
          cooldown -= 5;
          if (cooldown < 100) {
            cooldown = 0;
            startAction(10, true, 2);
          }
          break;
        case 205:
          updateRecovery();
          break;
        case 206:
          updateRecovery();
          break;
        }
        if ((canInteract) && (state != 2) && (state != 200) && 
          (state != 201) && (state != 202) && (state != 203) && (state != 204) && 
          (activeCount > 0) && (!hasWFlag(128))) {
          // Only candidates nearer than 200000 count. These are type 32 in state 1000 or 1002, and
          // type 35 with stats[13] equal to 0 or 1.
          int bestDist = 200000;
          Unit p1 = null;
          for (Unit p2 = firstActor; p2 != null; p2 = p2.nextActor) {
            if ((p2.type != 32) || (
              (p2.state != 1000) && (p2.state != 1002))) {
              if (p2.type != 35) continue; if ((p2.stats[13] != 0) && (p2.stats[13] != 1)) continue;
            }
            int span = distance(posX - p2.posX, 
              posY - p2.posY);
            if (span >= bestDist) continue;
            p1 = p2;
            bestDist = span;
          }

          // The actor faces true when there is no candidate or the candidate is to its left.
          if ((p1 == null) || (posX2 > p1.posX2)) {
            setFacing(true);
          } else {
            setFacing(false);
          }

          handleEvent(65536, 2, 0);
        }
        break;
      }
      case 22:
        switch (state) {
        case 1000:
          if (altSprite.mode != 131072) {
            followTarget(altSprite);
            if (overlaps(altSprite.bounds, bounds)) {
              handleEvent(0, 1003, 0);
            }
          }
          break;
        case 1001:
          if ((overlaps(bounds, altSprite.bounds)) && 
            (altSprite.bounds[1] > bounds[1]) && (
            altSprite.mode != 131072)) {
            Controller.switchScreen(29);
            if (altSprite.hasWFlag(128)) {
              altSprite.clearWFlag(128);
              smoothedOffset = 0;
            }
            altSprite.handleEvent(131072, 200, 0);
          }

          break;
        case 1002:
          Unit p1 = altSprite;
          int[] box = bounds;
          int x1 = posX2;
          // y1 and y2 sit half a box height above posY2.
          int y1 = posY2 - ((box[3] - box[1]) >> 1);
          int[] box1 = p1.bounds;
          int x2 = p1.posX2;
          int y2 = p1.posY2 - ((box1[3] - box1[1]) >> 1);
          int dx = Math.abs(x1 - x2);
          int dy = Math.abs(y1 - y2);
          int dist = GLLib.Z(dy * dy + dx * dx);

          // Contact is tested against the sum of both shadowOffset values.
          if (dist < shadowOffset + p1.shadowOffset) 
          {
            // 6291456 is 0x200000 | 0x400000. If neither bit is set, the other sprite is captured
            // and owned by this actor. Otherwise it is pulled in.
            if (!altSprite.hasWFlag(6291456)) {
              altSprite.handleEvent(65536, 212, 0);
              altSprite.owner = this;
              altSprite.addWFlag(2097152);
            }
            else {
              p1 = altSprite;
              int selfX = posX;
              int selfY = posY;
              int deltaX = selfX - p1.posX;
              int deltaY = selfY - p1.posY;
              int span = distance(deltaX, deltaY);
              // Within one step the target is stopped instead of moved, so it cannot overshoot
              // this actor.
              if (span <= scaleFixed(PushStep))
                p1.resetVelocity();
              else {
                // This is PushStep scaled by deltaX / span, rounded half up by the doubling, +1
                // and >>1. With deltaX = 3 and span = 5 it is 0.6 of PushStep. The delta runs from
                // p1 to this actor, so adding it moves p1 toward this one.
                int stepX = deltaX != 0 ? (int)(((long)(int)((long)PushStep * deltaX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / span + 1L) >> 1 : 0;

                int stepY = deltaY != 0 ? (int)(((long)(int)((long)PushStep * deltaY + (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / span + 1L) >> 1 : zero;

                int rawX = p1.posX;
                p1.posX = (scaleFixed(stepX) + rawX);
                p1.posY += scaleFixed(stepY);
              }
            }
          }
          else
          {
            // Only the owning actor may release the captured sprite, so one actor cannot free
            // another's capture.
            if ((altSprite.owner == null) || 
              (altSprite.owner != this)) break;
            altSprite.clearWFlag(2097152);
            altSprite.owner = null;
            altSprite.handleEvent(65536, 0, 0);
          }

          break;
        case 1013:
          if (animationEnded())
            refreshAnimation();
          break;
        case 1014:
          // The absolute value keeps this speed from being negative.
          setSpeedY(Math.abs(stats[9] << Fixed.fracBits));
          if (velY != 0)
            setPosition(posX2 << Fixed.fracBits, posY2 << Fixed.fracBits);
          if (overlaps(bounds, player.bounds))
            handleEvent(0, 1013, 0);
          break;
        }
        break;
      case 23:
        switch (state) {
        case 1000:
          if (hasWFlag(8))
          {
            // The actor rides above altSprite until the last 5 frames. stats[8] keeps its height
            // relative to cameraY, so after release it stays at the same screen height while the
            // camera scrolls.
            if (anim.frameIndex >= anim.getCurrentLength() - 5) break;
            posX2 = (altSprite.bounds[0] + altSprite.bounds[2] >> 1);
            posY2 = (altSprite.bounds[1] - ((altSprite.bounds[3] - altSprite.bounds[1]) >> 1));

            posX = (posX2 << Fixed.fracBits);
            posY = (posY2 << Fixed.fracBits);
            stats[8] = ((short)(posY2 - cameraY));
          } else {
            posY2 = (cameraY + stats[8]);
            posY = (posY2 << Fixed.fracBits);
            // This bit is cleared again when the drop starts in state 1001.
            setFlag(1048576);
          }
          break;
        case 1001:
          if (posY2 > cameraY + stats[8]) {
            handleEvent(0, 1002, 0);
            flags &= -1048577;
            for (Unit p1 = firstActor; p1 != null; p1 = p1.nextActor)
              if ((p1.type == 22) && (p1.state == 1000) && 
                (overlaps(bounds, p1.bounds)))
                p1.handleEvent(0, 1003, 0);
          }
          break;
        case 1002:
          followTarget(player);
          break;
        }

        break;
      case 24:
        updateChase();
        break;
      case 25:
        if (hasWFlag(128))
          updateHeld();
        else if (stats[11] == 7)
          updateTrigger2();
        else if (stats[11] == 11)
          updateSpriteLogic();
        else
          updateBehaviour();
        break;
      case 26:
        updateCycle();
        break;
      case 27:
        if ((state == 1004) && (overlaps(bounds, altSprite.bounds)))
          handleEvent(0, 1005, 0);
        break;
      case 28:
        updateState();
        break;
      case 29:
        updateMode();
        break;
      case 30:
        updateState2();
        break;
      case 31:
        updateZone();
        break;
      case 32:
        updateChase2();
        break;
      case 33:
        updateState3();
        break;
      case 34:
        updateTrigger();
        break;
      case 35:
        updateBehaviour2();
        break;
      case 36:
        updateStateMachine();
        break;
      case 38:
        anim.savedIndex = stats[8];

        if ((altId & Controller.bitOf(6)) != 0L) {
          if ((isHardMode()) && (overlaps(prevBounds, player.prevBounds))) {
            pushOther(player);
            // The increment always runs, because it is the first operand. && binds tighter than
            // ||, so the test is either (count reaches 0 with a carried sprite that has no target)
            // or (a carried sprite targets this and a button is held). selectedLevel is reset to
            // -1 further down, so the first overlapping tick gives 0.
            if ((++Controller.selectedLevel == 0) && 
              (
              (carriedSprite != null) && (carriedSprite.target == null)) || 
              (
              (carriedSprite != null) && (carriedSprite.target == this) && 
              ((fireHeld) || 
              (attackHeld) || 
              (altAttackHeld))))
            {
              Controller.switchScreen(45);
            }

            showIcon(this, 29, bounds[3] - bounds[1] >> 2, 32);
          }
          else if ((overlaps(bounds, player.bounds)) && (!isHardMode()))
          {
            pushOther(player);
          }
          // In hard mode, while prevBounds overlaps, the icon stays and the release and reset
          // below are skipped.
          if ((isHardMode()) && (overlaps(bounds, player.prevBounds))) {
            showIcon(this, 29, bounds[3] - bounds[1] >> 2, 32);
            break;
          }
          releaseCarried();
          Controller.selectedLevel = -1;
          break;
        }
        if ((pendingTarget != null) && 
          (pendingTarget.equals(this)))
        {
          if ((anim.sequenceIndex == stats[7] + 2) && (anim.isFinished()))
          {
            Controller.switchScreen(11);
            playSound(stats[7], 0);
            pendingTarget = null;
            lastTarget = null;
          }
          else if ((anim.sequenceIndex == stats[7] + 1) && (anim.isFinished()))
          {
            playSound(stats[7] + 2, 2);
          }
        }
        if (stats[9] != -1) {
          if (anim.sequenceIndex == stats[7] + 1) {
            if ((player.state == 59) && (anim.isFinished()))
            {
              playSound(stats[7] + 2, 2);
              break;
            }

            if ((anim.isFinished()) && (player.state != 58) && (player.state != 59) && (overlaps(bounds, player.bounds)))
            {
              pendingTarget = findBySerial(stats[9], false);
              if (isHardMode()) {
                player.playSound(124, 2);
                setFlag(16);
                player.queueState(393216, 58);
                if (partner.state != 50) {
                  partner.playSound(124, 2);
                  partner.queueState(524288, 17);
                }
              } else {
                player.handleEvent(65536, 58, 0);
                partner.queueState(327680, 203);
              }

              if (stats[10] == 1) {
                Controller.beginPause(0);
                Controller.difficulty = 0;
              } }
            break;
          }
          if (anim.sequenceIndex == stats[7] + 2)
          {
            if (anim.isFinished()) {
              playSound(stats[7], 0);
              // This clears bit 256, which was set when the sequence started.
              flags &= -257;
            }
            break;
          }
          if ((anim.sequenceIndex == stats[7]) && (pendingTarget == null))
          {
            if (overlaps(bounds, isHardMode() ? player.prevBounds : player.bounds))
              showIcon(this, 10, bounds[3] - bounds[1] >> 1, 0);
            else if ((carriedSprite != null) && (carriedSprite.target != null) && 
              (equals(carriedSprite.target))) {
              releaseCarried();
            }

            if ((fireHeld) && (overlaps(bounds, 
              isHardMode() ? 
              player.prevBounds : 
              player.bounds)))
            {
              lastTarget = this;
              playSound(stats[7] + 1, 2);
              Controller.switchScreen(12);
              setFlag(256);
              player.resetVelocity();
              player.addWFlag(2);
              player.setPosition(posX, posY);
              if (partner.state != 50) {
                partner.resetVelocity();
                partner.addWFlag(2);
              }

              releaseCarried();
            }
          }
        }
        break;
      case 40:
        pushOther(player);
        timer -= GLLib.iX;
        if (timer < 0L) {
          if (linkedActor != null) {
            linkedActor.release(true);
          }
          // The previous spawn is released first, so each actor keeps at most one linked spawn.
          linkedActor = spawnActor(11, 38, limits[2], posX2, posY2, 
            4 | (limits[1] == 1 ? 1 : 0), 0);

          linkedActor.target = this;
          timer = stats[10];
          int facing = limits[2];
          // The screen switch uses the facing from before this tick's step.
          if ((limits[2] == 1) || (limits[2] == 2) || 
            (limits[2] == 3) || (limits[2] == 4) || 
            (limits[2] == 5) || (limits[2] == 6) || 
            (limits[2] == 7) || (limits[2] == 8) || 
            (limits[2] == 9)) {
            Controller.switchScreen(47);
          }
          // limits[2] bounces between 1 and 9, and limits[1] holds the current sweep direction.
          // With limits[0] == 1, limits[1] == 1 counts down and 0 counts up; otherwise the
          // meanings are swapped. For example, with limits[0] == 1 the sweep goes 1, 2, ..., 9,
          // then back 8, 7, ..., 1.
          if (limits[0] == 1) {
            if (limits[1] == 1) {
              if (facing == 2) limits[1] = 0;
              else
                dir = facing - 1;
            }
            else if (facing == 9) {
              limits[1] = 1; dir = 8;
            } else {
              dir = facing + 1;
            }
          }
          else if (limits[1] == 1) {
            if (facing == 8) {
              limits[1] = 0; dir = 9;
            } else {
              dir = facing + 1;
            }
          }
          else if (facing == 1) {
            limits[1] = 1; dir = 2;
          } else {
            dir = facing - 1;
          }

          limits[2] = dir;
        }
        break;
      case 41:
        tryGrab();
        break;
      case 42:
        if (stats[10] == 1) {
          if ((overlaps(bounds, player.bounds)) && 
            (anim.sequenceIndex == stats[8])) {
            playSound(stats[8] + 1, 2);
            spawnActor(6, 7, 0, bounds[0]
              + bounds[2] >> 1, bounds[1]
              + bounds[3] >> 1, 0, 0).handleEvent(0, 1003, 0);
          }
          if (animationEnded()) refreshAnimation();
        }
        break;
      case 78:
        alignWithTarget();
        break;
      case 79:
        if ((stats[7] == 2) || (stats[7] == 4) || 
          (stats[7] == 3))
          updatePull();
        else
          updateGrab();
        break;
      case 80:
        switch (stats[8]) {
        case 1:
          Unit p1 = findBySerial(stats[11], false);
          int typeOne = (p1 != null) && (p1.isTypeOne()) ? 1 : 0;
          if (p1 == null) {
            // If no actor has serial stats[11], the player is checked instead.
            p1 = player;
          }
          p1.prevBounds[3] += 10;

          if ((overlaps(bounds, p1.prevBounds)) && (p1 == player)) {
            setSelected(this);
            if ((typeOne != 0) && (p1 == player)) {
              p1.addWFlag(536870912);
            }
            if ((flags & 0x80) == 0) {
              setFlag(128);
            }if (((cameraZone.stats[12] & 0x1) != 0) && 
              (p1.posX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits < bounds[0]) && 
              (p1.prevFixedX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits >= bounds[0])) {
              p1.posX = (bounds[0] << Fixed.fracBits);
            }

            if (((cameraZone.stats[12] & 0x4) != 0) && 
              (p1.posX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits > bounds[2]) && 
              (p1.prevFixedX + (1 << Fixed.fracBits - 1) >> Fixed.fracBits <= bounds[2])) {
              p1.posX = (bounds[2] << Fixed.fracBits);
            }
            if ((cameraZone.stats[12] & 0x2) != 0) {
              int[] box;
              if (isHardMode())
                box = p1.prevBounds;
              else {
                box = p1.bounds;
              }
              int spare = box[3] - (p1.posY + (1 << Fixed.fracBits - 1) >> Fixed.fracBits);

              if (box[1] < bounds[1]) {
                p1.posY = (bounds[1] - (box[1] - box[3] - spare) << Fixed.fracBits);
              }
            }

            // fixedBottom is the previous Y for the bottom edge, just as prevFixedX is the
            // previous X for the side edges.
            if (((cameraZone.stats[12] & 0x8) != 0) && 
              (p1.posY + (1 << Fixed.fracBits - 1) >> Fixed.fracBits > bounds[3]) && 
              (p1.fixedBottom + (1 << Fixed.fracBits - 1) >> Fixed.fracBits <= bounds[3])) {
              p1.posY = (bounds[3] << Fixed.fracBits);
            }
          }
          else if ((flags & 0x80) != 0) {
            flags &= -129;
            if (p1.hasWFlag(536870912)) {
              p1.clearWFlag(536870912);
            }
            // Same rule: only the current camera zone hands selection back.
            if (cameraZone == this) {
              setSelected(templateActor);
            }
          }

          break;
        case 2:
        case 3:
          // The enter logic runs once per entry, guarded by bit 0x80. The camera flag is set
          // unless bit 256 is set and timeUp is clear, and timeUp is used up here.
          if (overlaps(bounds, activeActor.bounds)) {
            if ((flags & 0x80) == 0) {
              setSelected(this);
              setFlag(128);

              if ((!hasWFlag(256)) || (timeUp)) {
                cameraZone.setFlag(16777216);
                timeUp = false;
              }
            }
          }
          else if ((flags & 0x80) != 0) {
            // Selection falls back to templateActor only if this is still the camera zone, so a
            // later zone is not overwritten.
            if (cameraZone == this) {
              setSelected(templateActor);
            }
            flags &= -129;
          }
          break;
        }
        break;
      case 81:
        updatePortal();
        break;
    }
    return -99;
  }
}
