package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * A single game object driven by its state number. The static fields are shared by every actor, so
 * there is one player, one hint icon, one active lift, one trap and one lever hint owner at a
 * time.
 */
final class Actor implements ScreenLayout {
    private static int currentTile;
    private static boolean grabHeld;
    private static Actor sceneActor;
    static Actor player;
    static Actor partner;
    public static int activeCount;
    public static Actor hintIcon;
    private static boolean holdLeft;
    private static boolean holdRight;
    private static boolean pressLeft;
    private static boolean pressRight;
    public static boolean carrying;
    private static boolean releaseRequested;
    private static Actor trapActor;
    private static SoundManager trapAnim;
    static int viewX;
    private static boolean interactPressed;
    private static Actor activeLift;
    private static Actor[] specialList = new Actor[20];
    private static int specialCount = 0;
    private static Actor blockingActor;
    private static Actor excludedActor;
    private static boolean hintEnabled;
    private static Actor hintOwner;
    public static boolean trapTriggered;
    private static byte trapStep;
    private static int[] innerBox;
    int type;
    int posX;
    int posY;
    public Actor target;
    private Actor platform;
    /**
     * posX2/posY2 are posX/posY converted from fixed point to whole pixels with rounding. Code
     * that changes posX/posY directly must update them too.
     */
    int posX2;
    int posY2;
    int velX;
    int velY;
    int flags;
    private short[] stats;
    private long timer;
    SoundManager anim;
    /**
     * Boxes are [left, top, right, bottom] in pixels, with top < bottom.
     */
    public int[] bounds;
    private int[] hitBox;
    private int[] attackBox;
    private int[] areaBounds;
    public int mode;
    public int state;
    private int direction;
    int restartFlag = 0;
    private boolean needsBounds = true;

    private void updateCrate() {
        if (isGameplayActive() && (flags & 4) != 0) {
            faceTowards(player);
            // Inside this block a plain break only leaves the switch, so the facing code below
            // still runs. break l1 skips it. As written, only states 1006, 1007 and 1008 reach the
            // facing update, and the return in 1015 also skips the contact check further down.
            l1: {
                switch (state) {
                    case 1000:
                        updateAnimation();
                        break l1;
                    case 1001:
                        if (isAnimationOver() && stats[11] == 3) {
                            setState(0, 1003, 0);
                        }
                        break l1;
                    case 1004:
                        if (boxIntersects(areaBounds, player.bounds)) {
                            if ((flags & 0x80) == 0) {
                                addFlags(128);
                            }
                        } else if ((flags & 0x80) != 0) {
                            flags &= ~0x80;
                        }
                        if ((flags & 0x80) != 0) {
                            showIcon(this, 1);
                            GameScreen.actionPromptShown = true;
                        } else {
                            hideIcon();
                            GameScreen.actionPromptShown = false;
                        }
                        if (boxIntersects(bounds, player.bounds) && boxIntersects(areaBounds, player.bounds)) {
                            GameScreen.attachFocus(this);
                        } else {
                            GameScreen.detachFocus(this);
                        }
                        if (boxIntersects(bounds, player.bounds) && interactPressed) {
                            setState(0, 1005, 0);
                            GameScreen.playSound(35);
                            // stats[8] is the serial of the linked actor. Both kinds of link get
                            // flag 256 and the carrying flag set together, and 1005 clears them
                            // together.
                            Actor linked = findBySerial(stats[8], false);
                            if (linked != null) {
                                if (linked.type == 38) {
                                    linked.clearStatus((int) GameScreen.getConfig(6));
                                    if (linked.stats[7] == 13) {
                                        linked.stats[7] = 17;
                                        linked.setAnimation(17, 2);
                                    }
                                    carrying = true;
                                    setStatus(2);
                                    addFlags(256);
                                    linked.addFlags(256);
                                    linked.flags &= ~0x10;
                                    // Masking with 0xffff reads the short as unsigned, so stats[9]
                                    // = -1 gives a timer of 65535, not -1.
                                    linked.timer = stats[9] & 0xffff;
                                } else {
                                    if (linked.stats[11] == 4) {
                                        linked.setState(0, 1016, 0);
                                    } else {
                                        linked.setState(0, 1002, 0);
                                    }
                                    setStatus(2);
                                    carrying = true;
                                    addFlags(256);
                                    linked.addFlags(256);
                                }
                            }
                        }
                        break l1;
                    case 1005:
                        {
                            hideIcon();
                            GameScreen.actionPromptShown = false;
                            Actor linked = findBySerial(stats[8], false);
                            // && binds tighter than ||: a type 38 link releases when its animation
                            // ends, and any other link releases on reaching state 1003 or 1017.
                            if (linked != null && (linked.type == 38 && linked.isAnimationOver() || linked.state == 1003 || linked.state == 1017)) {
                                setState(0, 1004, 0);
                                clearStatus(2);
                                linked.hideIcon();
                                resetCarry();
                                flags &= ~0x100;
                                linked.flags &= ~0x100;
                                // excludedActor keeps its status and its animation 17 when
                                // released.
                                if (linked.type == 38 && !linked.equals(excludedActor)) {
                                    linked.setStatus((int) GameScreen.getConfig(6));
                                    if (linked.stats[7] == 17) {
                                        linked.stats[7] = 13;
                                        linked.setAnimation(13, 2);
                                    }
                                }
                            }
                            break l1;
                        }
                    case 1006:
                        {
                            checkContact(player);
                            updateAnimation();
                            if (stats[11] == 8) {
                                if (boxIntersects(player.hitBox, hitBox)) {
                                    if (player.hasStatus(16)) {
                                        setState(0, 1008, 0);
                                        player.clearStatus(16);
                                        hideIcon();
                                        break;
                                    }
                                    spawnEffect(player, 0, -1, 4);
                                    // The counter only counts overlapping frames. After a miss it
                                    // is -1, so the first overlap raises it to 0 and the sound
                                    // plays on the second overlapping frame.
                                    if (++GameScreen.hitCounter == 1) {
                                        GameScreen.playSound(45);
                                    }
                                    break;
                                }
                                hideIcon();
                                GameScreen.hitCounter = -1;
                            }
                            break;
                        }
                    case 1007:
                    case 1008:
                        break;
                    case 1014:
                        {
                            checkContact(player);
                            updateMovement();
                            updateAnimation();
                            if (stats[11] == 15 && boxIntersects(player.hitBox, hitBox) && player.hasStatus(16)) {
                                setState(0, 1016, 0);
                                player.clearStatus(16);
                            }
                            break l1;
                        }
                    case 1015:
                        if (isAnimationOver() && stats[11] == 4) {
                            // While the player is in state 48, its target becomes this actor's
                            // target. The state holds as long as that target overlaps this.
                            if (player.state == 48 && player.target != null) {
                                target = player.target;
                            }
                            if (target != null && boxIntersects(bounds, target.bounds)) {
                                return;
                            }
                            setState(0, 1017, 0);
                        }
                        break l1;
                    default:
                        break l1;
                }
                // turn towards the player's side
                if (player.hitBox[3] < bounds[3]) {
                    setFacing(101);
                } else if (player.hitBox[3] > bounds[3]) {
                    setFacing(99);
                }
            }
            // Only states up to 1005 check contact here. 1006 and 1014 already did it in their own
            // cases.
            if (state <= 1005) {
                checkContact(player);
            }
        } else {
            switch (state) {
                case 1004:
                    if (boxIntersects(bounds, player.bounds) && interactPressed) {
                        if (canLift()) {
                            if (tryLift(false)) {
                                setState(0, 1005, 0);
                                setStatus(2);
                                timer = stats[9];
                            }
                            break;
                        }
                        setState(0, 1005, 0);
                    }
                    break;
                case 1005:
                    {
                        if (canLift() && isAnimationOver()) {
                            tryLift(true);
                            setState(0, 1004, 0);
                            clearStatus(2);
                        }
                        int objective = GameScreen.indexOfObjective(stats[16]);
                        // The objective is completed only while neither bit 1 nor bit 4 is set.
                        // This check repeats on every frame spent in 1005.
                        if (objective >= 0 && (GameScreen.objectiveFlags[objective] & 4) == 0 && (GameScreen.objectiveFlags[objective] & 1) == 0) {
                            GameScreen.completeObjective(objective);
                        }
                        break;
                    }
                case 1009:
                case 1010:
                    // stats[8] == -1 means no linked actor, so the path advances on animation end
                    // alone. Otherwise movement lasts while the link holds status 2. After that,
                    // stats[17] == 0 makes it go back along the path, and any other value makes it
                    // stop.
                    if (stats[8] == -1) {
                        if (isAnimationOver()) {
                            advancePath();
                        }
                    } else {
                        Actor linked = findBySerial(stats[8], false);
                        if (linked == null) {
                            break;
                        }
                        if (linked.hasStatus(2)) {
                            followPath(true);
                        } else if (isAnimationOver()) {
                            if (stats[17] == 0) {
                                followPath(false);
                            } else {
                                stop();
                            }
                        }
                    }
                    // && binds tighter than ||. The player is pushed out either when not in status
                    // 256 while this has flag 2, or when the player's y is lower than the top of
                    // this box plus the player's own height.
                    if (!player.hasStatus(256) && (flags & 2) != 0 || player.posY2 > bounds[1] + boxHeight(player.bounds)) {
                        pushOut(player);
                        // In state 1010 the player is damaged only when overlapping both this and
                        // the actor with serial stats[16], and vertically within each one's
                        // height.
                        if (state == 1010 && boxIntersects(player.bounds, bounds) && Math.abs(player.posY2 - posY2) < bounds[3] - bounds[1]) {
                            Actor other = findBySerial(stats[16], false);
                            if (other != null && boxIntersects(player.bounds, other.bounds) && Math.abs(player.posY2 - other.posY2) < other.bounds[3] - other.bounds[1]) {
                                player.takeDamage(1, this);
                            }
                        }
                    }
                    carryActor(player);
                    // move the riding player and partner along with this platform
                    if (player.platform != null && player.platform == this) {
                        player.posX += scaleSpeed(velX);
                        player.posY += scaleSpeed(velY);
                        // Because - binds tighter than <<, 1 << FRACTION_BITS - 1 is half a pixel
                        // in fixed point. Adding it before the shift rounds to the nearest pixel
                        // instead of truncating. For example, with 4 fraction bits, 40 (2.5 px)
                        // becomes 3.
                        player.posY2 = player.posY + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS;
                        player.posX2 = player.posX + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS;
                        partner.posX += scaleSpeed(velX);
                        partner.posY += scaleSpeed(velY);
                        partner.posY2 = partner.posY + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS;
                        partner.posX2 = partner.posX + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS;
                    }
                    break;
                case 1054:
                    advancePath();
                    if (boxIntersects(bounds, player.bounds)) {
                        player.takeDamage(1, this);
                    }
                    if (hasStatus(4096) && stats[14] <= 0) {
                        setState(0, 1055, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void updateLift() {
        Actor rider = player;
        if (!isFrozen()) {
            int[] ownBox = bounds;
            int[] ownBox2 = bounds;
            int[] playerBox = player.bounds;
            int[] playerBox2 = player.bounds;
            Math.abs(scaleSpeed(player.velX) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS);
            refreshBounds(true);
            l1: switch (state) {
                case 1000:
                case 1001:
                    {
                        // This holds the full box width, shifted into fixed point. The moves below
                        // use half of it.
                        int halfWidth = bounds[2] - bounds[0] << Fixed.FRACTION_BITS;
                        int left = bounds[0] << Fixed.FRACTION_BITS;
                        int right = bounds[2] << Fixed.FRACTION_BITS;
                        int top = bounds[1] << Fixed.FRACTION_BITS;
                        // Input steers the lift only while the player rides it, is outside mode
                        // 131072 and is not in state 24. The player is then snapped to the lift's
                        // x and top edge every frame.
                        if (player.platform == this && player.mode != 131072 && player.state != 24) {
                            if (!pressLeft && !holdLeft) {
                                if (pressRight || holdRight) {
                                    setSpeedX(accelerate(velX, ScreenLayout.RIDE_ACCEL, ScreenLayout.RIDE_MAX_SPEED, false));
                                    if (state != 1001) {
                                        setState(0, 1001, 0);
                                    }
                                    player.setFacingLeft(false);
                                }
                            } else {
                                setSpeedX(accelerate(velX, ScreenLayout.RIDE_ACCEL, ScreenLayout.RIDE_MAX_SPEED, true));
                                if (state != 1001) {
                                    setState(0, 1001, 0);
                                }
                                player.setFacingLeft(true);
                            }
                            player.setPosition(posX, top);
                        }
                        if (state == 1000) {
                            if (boxIntersects(player.bounds, bounds) && player.platform != this && player.mode == 65536 && !player.hasStatus(4096)) {
                                showIcon(this, 10);
                                player.setStatus(2048);
                                activeLift = this;
                            } else {
                                player.clearStatus(2048);
                                if (hintIcon != null && hintIcon.anim.sequenceId == 10) {
                                    hideIcon();
                                }
                                activeLift = null;
                            }
                            // the player lands on the lift while falling onto its upper half
                            if (player.hasStatus(4096) && player.posY2 < bounds[1] + bounds[3] >> 1 && boxIntersects(player.bounds, bounds) && player.posX > left && player.posX < right
                                    && player.velY >= 0) {
                                player.posY = top;
                                player.posX = posX;
                                player.stop();
                                player.clearStatus(4096);
                                player.platform = this;
                                partner.platform = this;
                            }
                        } else if (state == 1001) {
                            if (player.platform != this || !pressLeft && !holdLeft && !pressRight && !holdRight) {
                                // The lift slows down unless it stands on tile 5, 11 or 12 facing
                                // right, or on 6, 13 or 14 facing left. In those cases it speeds
                                // up in the facing direction at slide rates.
                                if ((currentTile != 5 && currentTile != 11 && currentTile != 12 || isFacingLeft())
                                        && (currentTile != 6 && currentTile != 14 && currentTile != 13 || !isFacingLeft())) {
                                    if (player.platform == this) {
                                        setSpeedX(decelerate(velX, ScreenLayout.RIDE_ACCEL, 0, velX < 0));
                                    } else {
                                        setSpeedX(decelerate(velX, ScreenLayout.SLIDE_ACCEL, 0, velX < 0));
                                    }
                                    if (velX == 0) {
                                        // Stopping on a slope turns the lift round instead of
                                        // returning to idle, so it keeps sliding.
                                        if (isSlopeTile(currentTile)) {
                                            setFacingLeft(!isFacingLeft());
                                        } else {
                                            setState(0, 1000, 0);
                                        }
                                    }
                                } else {
                                    setSpeedX(accelerate(velX, ScreenLayout.SLIDE_ACCEL, ScreenLayout.SLIDE_MAX_SPEED, isFacingLeft()));
                                }
                            }
                            applyVelocity();
                        }
                        // Without support, the lift and the player are both moved half a box width
                        // in the direction of travel before falling starts in 1002. At zero speed
                        // neither moves.
                        if (!isSupported()) {
                            if (velX < 0) {
                                posX -= halfWidth >> 1;
                                player.setPosition(player.posX - (halfWidth >> 1), player.posY);
                            } else if (velX > 0) {
                                posX += halfWidth >> 1;
                                player.setPosition((halfWidth >> 1) + player.posX, player.posY);
                            }
                            setState(0, 1002, 0);
                        }
                        if (velX > 0) {
                            // Tiles are 40 px. aheadColumn is the column holding the right edge
                            // after this frame's rounded step. Example: right edge 120, step 3
                            // gives (3 + 119) / 40 = 3. The check row is 20 px above posY2.
                            int aheadColumn = ((scaleSpeed(velX) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS) + bounds[2] - 1) / 40;
                            if (tileAt(aheadColumn, (posY2 - 20) / 40) > 0 && !isSlopeTile(tileAt(posX2 / 40, (bounds[3] + 1) / 40))) {
                                for (int row = bounds[1] / 40; row <= bounds[3] / 40; row++) {
                                    int centerColumn = ((scaleSpeed(velX) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS) + posX2) / 40;
                                    if (tileAt(aheadColumn, row) == 6 || tileAt(aheadColumn, row) == 13 || tileAt(aheadColumn, row) == 14 || tileAt(centerColumn, row) == 6
                                            || tileAt(centerColumn, row) == 13 || tileAt(centerColumn, row) == 14) {
                                        // Any of these slope tiles in the lift's height lets it
                                        // keep its speed. Otherwise the blocking tile stops it.
                                        break l1;
                                    }
                                }
                                setSpeedX(0);
                            }
                            break;
                        }
                        if (velX < 0) {
                            int aheadColumn = ((scaleSpeed(velX) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS) + bounds[0]) / 40;
                            if (tileAt(aheadColumn, (posY2 - 20) / 40) > 0 && !isSlopeTile(tileAt(posX2 / 40, (bounds[3] + 1) / 40))) {
                                for (int row = bounds[1] / 40; row <= bounds[3] / 40; row++) {
                                    int centerColumn = ((scaleSpeed(velX) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS) + posX2) / 40;
                                    if (tileAt(aheadColumn, row) == 5 || tileAt(aheadColumn, row) == 11 || tileAt(aheadColumn, row) == 12 || tileAt(centerColumn, row) == 6
                                            || tileAt(centerColumn, row) == 13 || tileAt(centerColumn, row) == 14) {
                                        break l1;
                                    }
                                }
                                setSpeedX(0);
                            }
                        }
                        break;
                    }
                case 1002:
                    if (isSupported()) {
                        setState(0, 1000, 0);
                        break;
                    }
                    // Falling with a rider drops the player off into state 103 of mode 131072,
                    // ends the ride and queues event 5.
                    if (player.platform == this) {
                        player.platform = null;
                        player.setState(131072, 103, 0);
                        clearRide();
                        queueEvent(5);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void resolveSolidContacts() {
        for (int index = 0; index < specialCount; index++) {
            // Every listed solid pushes this actor out before the player's ride is checked.
            specialList[index].pushOut(this);
        }
        if (player.platform != null && player.platform.type == 4 && boxIntersects(player.platform.bounds, bounds)) {
            Actor ride = player.platform;
            ride.pushOut(this);
            if (boxIntersects(ride.bounds, bounds)) {
                if (type == 7 && state == 1016) {
                    setState(0, 1017, 0);
                }
                // Only a moving ride affects what it touches. Type 7 and type 9 go to 1007, and
                // type 15 goes to 1033 only in 1030 to 1033 with ride stats[8] == 1.
                if (ride.velX != 0) {
                    if (type == 7) {
                        GameScreen.playSound(30);
                        setState(0, 1007, 0);
                        addFlags(256);
                    } else if (type == 9) {
                        setState(0, 1007, 0);
                    } else if (type == 15 && state >= 1030 && state <= 1033 && ride.stats[8] == 1) {
                        setState(0, 1033, 0);
                    }
                }
            }
        }
    }

    private void updateProjectile() {
        switch (state) {
            case 1000:
            case 1001:
                if (boxIntersects(attackBox, player.bounds)) {
                    // Player statuses 128 and 256 block the damage, but the projectile is
                    // destroyed on contact either way.
                    if (!player.hasStatus(128) && !player.hasStatus(256)) {
                        player.takeDamage(1, this);
                    }
                    destroy(-1, 0);
                    break;
                }
                if (player.target != null && boxIntersects(attackBox, player.target.bounds)) {
                    destroy(-1, 0);
                    break;
                }
                // In mode 393216 only tile 2 stops the projectile. Otherwise any non-empty tile
                // other than 4 or 8 stops it. The right limit sits 5 px inside the screen edge.
                if (isGameplayActive() && mode == 393216) {
                    if (tileAt(posX2 / 40, posY2 / 40) == 2 || isTimerExpired() || posX2 > viewX + ScreenLayout.SCREEN_WIDTH - 5 || posX2 < viewX) {
                        destroy(-1, 0);
                    }
                } else if (tileAt(posX2 / 40, posY2 / 40) > 0 && tileAt(posX2 / 40, posY2 / 40) != 8 && tileAt(posX2 / 40, posY2 / 40) != 4 || isTimerExpired()
                        || posX2 > viewX + ScreenLayout.SCREEN_WIDTH - 5 || posX2 < viewX) {
                    destroy(-1, 0);
                }
                if (state == 1001) {
                    // Only state 1001 falls, and gravity is added each frame.
                    setSpeedY(velY + ScreenLayout.GRAVITY);
                }
                break;
            case 1002:
                {
                    // the player's hit box stretched 40 pixels upwards
                    int[] reach = {player.hitBox[0], player.hitBox[1] - 40, player.hitBox[2], player.hitBox[3]};
                    if (isTimerExpired()) {
                        destroy(-1, 0);
                        break;
                    }
                    if (boxIntersects(hitBox, reach) && !player.hasStatus(128) && !player.hasStatus(256)) {
                        player.takeDamage(1, this);
                    }
                    break;
                }
            default:
                break;
        }
    }

    private void updatePushBlock() {
        if (type == 14) {
            // The player's vertical step this frame, rounded to whole pixels and then halved. A
            // rounded step of 7 px gives 3 px, so the probe box only looks half a step ahead.
            int fallStep = scaleSpeed(player.velY) + (1 << Fixed.FRACTION_BITS - 1) >> Fixed.FRACTION_BITS >> 1;
            // innerBox is shared scratch that must already be a four-element array. It is the
            // player's box moved down by fallStep.
            innerBox[0] = player.bounds[0];
            innerBox[1] = player.bounds[1] + fallStep;
            innerBox[2] = player.bounds[2];
            innerBox[3] = fallStep + player.bounds[3];
            int touching;
            // The player counts as touching only if their centre x is strictly inside the block
            // and their shifted bottom is not below the block's bottom.
            if (boxIntersects(bounds, innerBox) && innerBox[3] <= bounds[3] && player.posX2 > bounds[0] && player.posX2 < bounds[2]) {
                touching = 1;
            } else {
                touching = 0;
            }
            int landed;
            if (!player.hasStatus(4096) && touching != 0 && player.velY > 0 && activeCount > 0) {
                // The player is put on the block at its centre, one pixel below its top edge. Both
                // pixel and fixed-point positions are set.
                player.posX2 = bounds[0] + bounds[2] >> 1;
                player.posY2 = bounds[1] + 1;
                player.setPosition(player.posX2 << Fixed.FRACTION_BITS, player.posY2 << Fixed.FRACTION_BITS);
                player.setState(131072, 109, 0);
                GameScreen.playSound(22);
                hideIcon();
                landed = 1;
            } else {
                landed = 0;
            }
            switch (state) {
                case 1001:
                    if (landed != 0) {
                        destroy(-1, 0);
                        break;
                    }
                    // patrol between the two limits
                    if (stats[9] >= posX2) {
                        setFacingLeft(false);
                    } else if (stats[10] <= posX2) {
                        setFacingLeft(true);
                    }
                    setSpeedX(isFacingLeft() ? -(ScreenLayout.PATROL_SPEED >> 1) : ScreenLayout.PATROL_SPEED >> 1);
                    break;
                case 1011:
                    if (landed != 0) {
                        destroy(-1, 0);
                        break;
                    }
                    if (touching != 0 && grabHeld) {
                        int blockCenter = bounds[0] + bounds[2] >> 1;
                        int playerCenter = player.bounds[0] + player.bounds[2] >> 1;
                        // A player exactly at the block's centre picks no side, so nothing is
                        // grabbed. Side 3 means the player is on the left and 2 on the right.
                        int side = -1;
                        if (playerCenter < blockCenter) {
                            side = 3;
                        } else if (playerCenter > blockCenter) {
                            side = 2;
                        }
                        direction = side;
                        // A grab only starts when the player holds no target.
                        if (side >= 0 && player.target == null) {
                            player.target = this;
                            player.setStatus(268435456);
                            if (hasStatus(16)) {
                                spawnEffect(player, 26, -34, 1);
                            } else {
                                spawnEffect(player, 1, -34, 1);
                            }
                            GameScreen.attachFocus(this);
                            if (hasStatus(1024)) {
                                clearStatus(1024);
                            }
                        }
                        break;
                    }
                    if (touching == 0 && player.target != null) {
                        if (hasStatus(16)) {
                            clearStatus(16);
                        }
                        hideIcon();
                        GameScreen.clearFocus();
                        if (player.target == this) {
                            player.target = null;
                            player.clearStatus(268435456);
                        }
                    }
                    break;
                case 1013:
                    if (landed != 0) {
                        destroy(-1, 0);
                    }
                    break;
                case 1014:
                    if (releaseRequested && player.target == this) {
                        posX += scaleSpeed(velX * -4);
                        needsBounds = true;
                        updateBoxes();
                        // blockingActor is dereferenced whenever a release is requested while
                        // grabbing this block, so it must be non-null at that point. Four frames
                        // of motion are undone first. Then the block is placed one pixel clear of
                        // whichever edge of blockingActor it still overlaps.
                        if (bounds[0] < blockingActor.bounds[2] && bounds[2] > blockingActor.bounds[2]) {
                            posX += blockingActor.bounds[2] - bounds[0] + 1 << Fixed.FRACTION_BITS;
                        } else if (bounds[2] > blockingActor.bounds[0] && bounds[0] < blockingActor.bounds[0]) {
                            posX += blockingActor.bounds[0] - bounds[2] - 1 << Fixed.FRACTION_BITS;
                        }
                        blockingActor = null;
                        stop();
                        setState(0, 1011, 0);
                        hideIcon();
                        releaseRequested = false;
                        player.target = null;
                    }
                    if (velX != 0 || velY != 0) {
                        if (holdLeft) {
                            setAnimation(4, 0);
                        } else if (holdRight) {
                            setAnimation(3, 0);
                        }
                        // While status 1024 is set, the block does not move. It is cleared once
                        // the player's left edge passes the block's left edge in the direction of
                        // travel.
                        if ((velX > 0 && player.bounds[0] > bounds[0] || velX < 0 && player.bounds[0] < bounds[0]) && hasStatus(1024)) {
                            clearStatus(1024);
                        }
                        if (!hasStatus(1024)) {
                            posX += scaleSpeed(velX);
                            posY += scaleSpeed(velY);
                        }
                        updateBoxes();
                    }
                    if (boxIntersects(bounds, player.bounds) && player.state == 48) {
                        // Zero velocity leaves here, so the two zero checks after
                        // refreshBounds(true) can only pass if that call stopped the block.
                        if (velX == 0 && velY == 0) {
                            break;
                        }
                        refreshBounds(true);
                        if (velX == 0 && velY == 0) {
                            updateBoxes();
                            player.target = null;
                            setState(0, 1011, 0);
                        }
                        if (velX == 0 && velY == 0) {
                            updateBoxes();
                        }
                        // If the player is on the side the block is moving towards, the player
                        // gives way. Otherwise the block is pushed out of the player.
                        if (velX < 0 && player.posX2 < posX2 || velX > 0 && player.posX2 > posX2 || velY > 0 && player.posY2 > posY2 || velY < 0 && player.posY2 < posY2) {
                            player.pushOut(this);
                        } else {
                            pushOut(player);
                        }
                        // Tile 5 under the block's centre launches it upwards and ends the grab.
                        if (tileAt((bounds[0] + bounds[2] >> 1) / 40, (bounds[1] + bounds[3] >> 1) / 40) == 5) {
                            setSpeedY(ScreenLayout.BOUNCE_SPEED);
                            setState(0, 1011, 0);
                            player.setSpeedY(0);
                            player.target = null;
                            player.setStatus(2);
                            break;
                        }
                        stop();
                        GameScreen.clearFocus();
                        break;
                    }
                    if (player.target == this) {
                        player.target = null;
                        setState(0, 1011, 0);
                        stop();
                        hideIcon();
                        GameScreen.clearFocus();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void updateInert() {}

    private static boolean isBossScene() {
        // sceneActor is dereferenced only while a script runs, so it must be set by then.
        return GameScreen.isScriptRunning() && sceneActor.state == 215;
    }

    private void updateTrap() {
        // trapTriggered is static, so only the first trap touched fires until resetTraps. The
        // animation is made once and reused.
        if (!trapTriggered && boxIntersects(hitBox, player.hitBox)) {
            GameScreen.playSound(26);
            trapTriggered = true;
            trapActor = this;
            addFlags(32);
            player.stop();
            player.setState(393216, 60, 0);
            if (trapAnim == null) {
                (trapAnim = new SoundManager()).setSequence(GameScreen.sprites[47]);
                trapAnim.startSequence(0, -1);
            }
        }
    }

    public static void resetTraps() {
        trapTriggered = false;
        trapStep = 0;
        trapActor = null;
        trapAnim = null;
        // This also re-enables the shared lever hint and clears its owner.
        hintEnabled = true;
        hintOwner = null;
    }

    private void updateLever() {
        // Flag 0x20 freezes the lever in its current state.
        if ((flags & 0x20) == 0) {
            switch (state) {
                case 1000:
                    {
                        // The hint belongs to whichever lever the player last overlapped. Only
                        // that lever hides it. Any pull turns the hint off for all levers until
                        // resetTraps.
                        if (hintEnabled) {
                            if (boxIntersects(bounds, player.bounds)) {
                                showIcon(player, 21);
                                hintOwner = this;
                            } else if (equals(hintOwner)) {
                                hideIcon();
                            }
                            if (hintIcon != null) {
                                hintIcon.setPosition(player.posX, player.bounds[1] << Fixed.FRACTION_BITS);
                            }
                        }
                        checkContact(player);
                        // the player's attack pulls the lever from the side it is facing
                        if (player.state == 53 && boxIntersects(player.attackBox, bounds) && (posY < player.posY && player.direction == 0 || posY > player.posY && player.direction == 1)) {
                            GameScreen.playSound(23);
                            setState(0, 1001, 0);
                            // Animations count from stats[7]: +1 pulled, +3 returning, +2 waiting,
                            // then the base again.
                            setAnimation(stats[7] + 1, 2);
                            hideIcon();
                            hintEnabled = false;
                        }
                        break;
                    }
                case 1001:
                    if (isTimerExpired()) {
                        setState(0, 1002, 0);
                        setAnimation(stats[7] + 3, 0);
                        // stats[9] sets the wait in 1003. After that the lever resets and sets
                        // restartFlag.
                        timer = stats[9];
                    }
                    break;
                case 1002:
                    if (isAnimationOver()) {
                        setState(0, 1003, 0);
                        setAnimation(stats[7] + 2, 2);
                    }
                    break;
                case 1003:
                    if (isTimerExpired()) {
                        setState(0, 1000, 0);
                        restartFlag = 1;
                        setAnimation(stats[7], 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
