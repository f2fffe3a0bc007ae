package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Unit implements Constants
{
    int type;
    int posX;
    int posY;
    int prevFixedX;
    int fixedBottom;
    int velX;
    int velY;
    int flags;
    private short[] stats;
    int[] limits;
    Animation anim;
    public int[] bounds;
    private int[] prevBounds;
    private int[] areaBounds;
    public int mode;
    public int state;
    private int direction;
    private Unit nextActor;
    private static Unit firstActor;
    private static int delayCounter;
    private static boolean frozen;
    private static int shakeMode;
    private static int lockFront;
    private static int tileAbove;
    private static int action;
    private static int neighborTile;
    private static int leftTileType;
    private static int lockRight;
    private static int hitTimer;
    private static int rightBlockCount;
    private static int tileCornerTopLeft;
    private static int tileCornerTopRight;
    public static Unit firstPlayer;
    static Unit player;
    static Unit partner;
    public static Unit activeTarget;
    private static Unit extraUnit;
    static int cameraX;
    static int cameraY;
    static Unit cameraZone;
    static Unit templateActor;
    private static Unit activeActor;
    private static int cameraMode;
    private static int cameraVelX;
    private static int cameraVelY;
    public static long lastActionTime;
    public static int[] cameraRect;
    private static int turnState;
    private Unit owner;
    int posX2;
    int posY2;
    public Unit target;
    int chargeCount = 0;
    
    private void checkPendingTrigger() {
        // extraUnit gets event 1002 only while it is in state 1001. This unit must also overlap
        // its previous bounds, face the way this unit lies from the player, and have its posX2
        // fall within this unit's previous horizontal span.
        if (Unit.extraUnit != null && isColliding(this.bounds, Unit.extraUnit.prevBounds) && Unit.extraUnit.direction == directionOf(this.posX - Unit.player.posX, this.posY - Unit.player.posY) && Unit.extraUnit.posX2 >= this.prevBounds[0] && Unit.extraUnit.posX2 <= this.prevBounds[2] && Unit.extraUnit.state == 1001) {
            Unit.extraUnit.handleEvent(0, 1002, 0);
        }
    }
    
    private void updateState2() {
        switch (this.state) {
            case 1000: {
                this.direction = 0;
                break;
            }
            case 1001: {
                if (isAnimDone()) {
                    // A higher target.stats[12] makes state 1003 likelier. Only a roll at or above
                    // it sends the unit to 1004.
                    if (GLLib.randomRange(0, 10) >= this.target.stats[12]) {
                        this.state = 1004;
                        this.playSound(112, 2);
                        break;
                    }
                    this.state = 1003;
                    this.playSound(111, 2);
                    Controller.playSfx(31);
                    break;
                }
                else {
                    break;
                }
            }
            case 1003: {
                if (isAnimDone()) {
                    this.setFlag(32);
                    this.state = 1005;
                    // Each unit's chargeCount holds the slot index it took, and the target's
                    // chargeCount counts live slots. The slot bit is cleared and the count
                    // decremented together here and at 1004, so the bit mask and the count stay in
                    // step.
                    this.target.clearWFlag(1 << this.chargeCount);
                    final Unit target = this.target;
                    --target.chargeCount;
                    break;
                }
                this.canInteractWith(Unit.player);
                break;
            }
            case 1004: {
                if (!isAnimDone()) {
                    this.canInteractWith(Unit.player);
                }
                if (this.tryAttachToHero()) {
                    this.setFlag(32);
                    this.state = 1005;
                    this.target.clearWFlag(1 << this.chargeCount);
                    final Unit target2 = this.target;
                    --target2.chargeCount;
                    break;
                }
                this.pushOther(Unit.player);
                for (Unit nextActor = Unit.firstActor; nextActor != null; nextActor = nextActor.nextActor) {
                    // Touching a same-type unit still in 1001, a type 7 unit whose stats[12] is
                    // -1, or any type 36 unit ends the 1004 phase. A same-type partner is switched
                    // to 1003 as well.
                    if (isColliding(this.bounds, nextActor.bounds) && ((nextActor.type == this.type && nextActor.state == 1001) || (nextActor.type == 7 && nextActor.stats[12] == -1) || nextActor.type == 36)) {
                        this.state = 1003;
                        this.playSound(111, 2);
                        if (nextActor.type == this.type) {
                            nextActor.state = 1003;
                            nextActor.playSound(111, 2);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 1005: {
                final Unit unit = Unit.findBySerial(this.target.stats[9], false);
                // Respawn waits until activeTarget is absent or already carries WFlag 2. It also
                // waits until the unit whose serial is in target.stats[9] is absent or has itself
                // reached 1005.
                if ((Unit.activeTarget == null || Unit.activeTarget.hasWFlag(2)) && (unit == null || unit.state == 1005)) {
                    // Once the live count reaches the cap in target.stats[10], no respawn happens.
                    // WFlag 2 is cleared on activeTarget instead.
                    if (this.target.chargeCount >= this.target.stats[10]) {
                        if (Unit.activeTarget != null) {
                            Unit.activeTarget.clearWFlag(2);
                            break;
                        }
                        break;
                    }
                    else if (this.target.direction < this.target.stats[11]) {
                        this.state = 1001;
                        final Unit unit2 = this;
                        // This clears bit 0x20, undoing the setFlag(32) made when the unit entered
                        // 1005.
                        unit2.flags &= 0xFFFFFFDF;
                        this.playSound(115, 2);
                        // This tries up to 100 random slots in 0..20 and takes the first whose bit
                        // is clear in the target's WFlags. If every try hits a taken slot, the
                        // unit stays in 1005 and tries again on the next call.
                        for (int i = 0; i < 100; ++i) {
                            final int t = GLLib.randomRange(0, 20);
                            if (!this.target.hasWFlag(1 << t)) {
                                this.target.addWFlag(1 << t);
                                // The slot index t picks a cell in the target's area: t % 4 gives
                                // the column and t / 5 the row, each cell limits[0] by limits[1]
                                // in size, plus a random offset inside it. For t = 7, the column
                                // is 3 and the row is 1, so posX2 = areaBounds[0] + 3 * limits[0]
                                // + jitter.
                                this.posX2 = this.target.areaBounds[0] + t % 4 * this.target.limits[0] + GLLib.randomRange(0, this.target.limits[0]);
                                this.posY2 = this.target.areaBounds[1] + t / 5 * this.target.limits[1] + GLLib.randomRange(0, this.target.limits[1]);
                                this.setPosition(this.posX2 << Fixed.shift, this.posY2 << Fixed.shift);
                                this.chargeCount = t;
                                final Unit target3 = this.target;
                                ++target3.chargeCount;
                                final Unit target4 = this.target;
                                ++target4.direction;
                                break;
                            }
                        }
                        break;
                    }
                    else if (Unit.activeTarget != null) {
                        Unit.activeTarget.clearWFlag(2);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            default:
                break;
        }
    }
    
    static Unit getTemplateActor() {
        if (Unit.templateActor == null) {
            // This is created once and then reused. Each creation takes the next
            // Controller.eventFlags value as its serial in stats[1].
            final short[] stats2 = new short[rangeValue(5, 80) + 8];
            stats2[0] = 80;
            stats2[1] = Controller.eventFlags++;
            stats2[4] = 32;
            Unit.templateActor = createSprite(stats2, -1);
        }
        return Unit.templateActor;
    }
    
    static void updateCamera() {
        if (Controller.keepDrawing) {
            storeCameraRect();
            return;
        }
        // In states 57 and 56, the camera is left fully untouched: no target, no shake and no rect
        // update.
        if (Unit.player.state == 57 || Unit.player.state == 56) {
            return;
        }
        int targetX = Unit.cameraX;
        int targetY = Unit.cameraX;
        int maxSpeedX = scaleFixed(Constants.menuItemHeight);
        int maxSpeedY = scaleFixed(Constants.selectionWidth);
        if (isHardMode()) {
            maxSpeedX = scaleFixed(Constants.buttonWidth);
            maxSpeedY = scaleFixed(Constants.hardCameraSpeedY);
        }
        else if ((Unit.activeActor.state == 104 && Unit.activeActor.velY >= Constants.slotHeight) || Unit.activeActor.posY < Unit.cameraRect[1] + 80) {
            maxSpeedY = scaleFixed(Constants.windowWidth);
        }
        boolean fixedX = false;
        boolean fixedY = false;
        if (Controller.isSpecialMode2()) {
            // Zone flag 0x1000000 asks for an instant jump to the target. It is cleared once
            // applied, so it acts for one frame only.
            if ((Unit.cameraZone.flags & 0x1000000) != 0x0) {
                targetX = Unit.activeActor.posX2 - Constants.halfScreenWidth;
                targetY = Unit.activeActor.posY2 - Constants.bottomY;
            }
            else {
                if (Unit.activeActor.hasWFlag(128)) {
                    Unit.cameraMode = Constants.negativeOffset - Constants.portraitSize;
                }
                else {
                    Unit.cameraMode = Constants.negativeOffset + ((Unit.leftTileType == 4 || Unit.lockRight == 4 || Unit.lockFront == 4 || Unit.action == 4) ? Constants.smallGap : 0);
                }
                // Horizontal recentring happens only when the actor is more than 80 pixels from
                // cameraX. Smaller drifts leave targetX unchanged.
                if (Math.abs(Unit.activeActor.posX2 - Unit.cameraX) > 80) {
                    targetX = Unit.activeActor.posX2 - Constants.halfScreenWidth;
                }
                // Adding half a unit before the shift rounds the fixed-point offset to the nearest
                // pixel instead of truncating.
                targetY = Unit.cameraY + (scaleFixed(Unit.cameraMode) + (1 << Fixed.shift - 1) >> Fixed.shift);
            }
        }
        else {
            // Zone type 2 locks an axis to a fixed offset from the actor. A zero offset leaves
            // that axis to the normal rules below.
            if (Unit.cameraZone.stats[8] == 2) {
                if (Unit.cameraZone.stats[9] != 0) {
                    targetX = Unit.activeActor.posX2 + Unit.cameraZone.stats[9];
                    fixedX = true;
                }
                if (Unit.cameraZone.stats[10] != 0) {
                    targetY = Unit.activeActor.posY2 + Unit.cameraZone.stats[10];
                    fixedY = true;
                }
            }
            if (!fixedX) {
                if (isHardMode()) {
                    targetX = Unit.activeActor.posX2 - Constants.halfScreenWidth;
                }
                else if (Unit.activeActor.mode == 196608 && (Unit.activeActor.state == 27 || Unit.activeActor.state == 33 || Unit.activeActor.state == 34 || Unit.activeActor.state == 35 || Unit.activeActor.state == 32)) {
                    targetX = Unit.activeActor.posX2 - Constants.halfScreenWidth;
                }
                else if (Unit.activeActor.mode == 196608 && Unit.activeActor.state == 26) {
                    targetX = Unit.activeActor.posX2 - (((Unit.activeActor.flags & 0x1) != 0x0) ? (Constants.panelX << 1) : Constants.panelX);
                }
                else if (Unit.activeActor.mode == 131072 && Unit.activeActor.state == 101) {
                    targetX = Unit.partner.posX2 + (Unit.partner.isFacingLeft() ? (160 - Constants.screenWidth) : (-160));
                }
                else {
                    // This sets a look-ahead based on bit 0 of the actor's flags. The actor sits
                    // at 5/8 or 3/8 of the screen width, so with a half width of 400, it sits 500
                    // or 300 pixels from the left edge.
                    targetX = Unit.activeActor.posX2 - (((Unit.activeActor.flags & 0x1) != 0x0) ? (Constants.halfScreenWidth + (Constants.halfScreenWidth >> 2)) : (Constants.halfScreenWidth - (Constants.halfScreenWidth >> 2)));
                }
            }
            if (!fixedY) {
                if (isHardMode()) {
                    if (Unit.activeActor.direction == 0 || Unit.activeActor.direction == 4 || Unit.activeActor.direction == 5) {
                        targetY = Unit.activeActor.posY2 - Constants.screenHeight + Constants.screenHeight / 8;
                    }
                    else if (Unit.activeActor.direction == 1 || Unit.activeActor.direction == 6 || Unit.activeActor.direction == 7) {
                        targetY = Unit.activeActor.posY2 - Constants.halfScreenHeight;
                        if (Unit.cameraZone.stats[8] == 1 && Unit.cameraZone.stats[11] == -1 && targetY >= Unit.cameraZone.stats[3] + Unit.cameraZone.stats[7] - Unit.cameraZone.stats[10]) {
                            targetY = Unit.cameraZone.stats[3] + Unit.cameraZone.stats[7] - Unit.cameraZone.stats[10];
                        }
                    }
                    else {
                        targetY = Unit.activeActor.posY2 - Constants.halfScreenHeight - 40;
                    }
                }
                else if (Unit.activeActor.mode == 131072 && Unit.activeActor.state != 101) {
                    if (Unit.activeActor.posY2 - Unit.cameraY < Constants.lowerThirdY) {
                        targetY = Unit.activeActor.posY2 - Constants.lowerThirdY;
                    }
                    else if (Unit.activeActor.posY2 - Unit.cameraY > Constants.topBarY) {
                        targetY = Unit.activeActor.posY2 - Constants.topBarY;
                    }
                    else {
                        targetY = Unit.cameraY;
                    }
                }
                else if (Unit.activeActor.mode == 196608 && Unit.activeActor.state == 26) {
                    targetY = Unit.activeActor.bounds[3] - Constants.centerY;
                }
                else if (Unit.activeActor.mode == 131072 && Unit.activeActor.state == 101) {
                    targetY = Unit.activeActor.bounds[3] - (Constants.thirdY << 1);
                }
                else if (Unit.activeActor == Unit.firstPlayer && Unit.activeActor.owner != null && Unit.activeActor.owner.type == 4) {
                    targetY = Unit.activeActor.bounds[3] - Constants.topBarY + 128;
                }
                else if (Controller.gameMode2 == 8) {
                    targetY = Unit.activeActor.bounds[3] - Constants.topBarY + 60;
                }
                else {
                    targetY = Unit.activeActor.bounds[3] - Constants.topBarY;
                }
            }
            // Zone type 3 clamps to its bounds per side: bit 1 is left, 4 is right, 2 is top and 8
            // is bottom.
            if (Unit.cameraZone.stats[8] == 3) {
                if ((Unit.cameraZone.stats[12] & 0x1) != 0x0 && targetX < Unit.cameraZone.bounds[0]) {
                    targetX = Unit.cameraZone.bounds[0];
                }
                if ((Unit.cameraZone.stats[12] & 0x4) != 0x0 && targetX + Constants.screenWidth > Unit.cameraZone.bounds[2]) {
                    targetX = Unit.cameraZone.bounds[2] - Constants.screenWidth;
                }
                if ((Unit.cameraZone.stats[12] & 0x2) != 0x0 && targetY < Unit.cameraZone.bounds[1]) {
                    targetY = Unit.cameraZone.bounds[1];
                }
                if ((Unit.cameraZone.stats[12] & 0x8) != 0x0 && targetY + Constants.screenHeight > Unit.cameraZone.bounds[3]) {
                    targetY = Unit.cameraZone.bounds[3] - Constants.screenHeight;
                }
            }
        }
        // The world clamp limits X on both sides with Controller.ammo as the right limit. Y is
        // limited only at the bottom, by Controller.keyCount.
        if (targetX < 0) {
            targetX = 0;
        }
        else if (targetX > Controller.ammo - Constants.screenWidth) {
            targetX = Controller.ammo - Constants.screenWidth;
        }
        if (targetY > Controller.keyCount - Constants.screenHeight) {
            targetY = Controller.keyCount - Constants.screenHeight;
        }
        if ((Unit.cameraZone.flags & 0x1000000) != 0x0) {
            setCameraPos(targetX, targetY);
            Unit.cameraX = targetX;
            Unit.cameraY = targetY;
            final Unit cameraZone = Unit.cameraZone;
            cameraZone.flags &= 0xFEFFFFFF;
            shakeCamera();
            storeCameraRect();
            return;
        }
        final int acceleration = scaleFixed(Constants.tinyPadding);
        int stepX;
        int stepY;
        if (isHardMode()) {
            // When the actor is standing still inside the middle half of the screen, horizontal
            // velocity resets to zero. The camera then builds speed again from rest once the actor
            // moves.
            if (!fixedX && Unit.activeActor.posX == Unit.activeActor.prevFixedX && Unit.activeActor.posY == Unit.activeActor.fixedBottom && Unit.activeActor.state != 58 && Unit.activeActor.state != 59 && Unit.activeActor.posX2 - Unit.cameraX >= Constants.halfScreenWidth / 2 && Unit.activeActor.posX2 - Unit.cameraX <= Constants.halfScreenWidth / 2 * 3) {
                Unit.cameraVelX = 0;
            }
            else if (Unit.cameraVelX < maxSpeedX) {
                Unit.cameraVelX += acceleration;
            }
            if (!fixedY && Unit.activeActor.posY == Unit.activeActor.fixedBottom && Unit.activeActor.posX == Unit.activeActor.prevFixedX && Unit.activeActor.posY2 - Unit.cameraY >= Constants.halfScreenHeight && Unit.activeActor.posY2 - Unit.cameraY <= Constants.thirdScreenHeight << 1) {
                Unit.cameraVelY = 0;
            }
            else if (Unit.cameraVelY < maxSpeedY) {
                if (Unit.activeActor.posY == Unit.activeActor.fixedBottom) {
                    // While the actor stays at fixedBottom, vertical catch-up accelerates at one
                    // eighth of the normal rate.
                    Unit.cameraVelY += acceleration / 8;
                }
                else {
                    Unit.cameraVelY += acceleration;
                }
            }
            stepX = stepTowards(targetX - Unit.cameraX, Unit.cameraVelX + (1 << Fixed.shift - 1) >> Fixed.shift);
            stepY = stepTowards(targetY - Unit.cameraY, Unit.cameraVelY + (1 << Fixed.shift - 1) >> Fixed.shift);
        }
        else {
            if (Unit.activeActor.posX == Unit.activeActor.prevFixedX && Unit.activeActor.posY == Unit.activeActor.fixedBottom && Unit.activeActor.mode != 196608 && Unit.activeActor.state != 58 && Unit.activeActor.state != 59 && (Unit.cameraZone.flags & 0x4000000) == 0x0 && Unit.activeActor.posX2 - Unit.cameraX >= Constants.halfScreenWidth / 2 && Unit.activeActor.posX2 - Unit.cameraX <= Constants.halfScreenWidth / 2 * 3) {
                Unit.turnState = 0;
                Unit.cameraVelX = 0;
            }
            else {
                if (Unit.cameraVelX < maxSpeedX) {
                    Unit.cameraVelX += acceleration;
                }
                if (Unit.activeActor.mode == 131072) {
                    // turnState records the last horizontal heading, 1 for left and 2 for right. A
                    // reversal after an earlier heading drops the camera's horizontal velocity, so
                    // it does not keep sliding the old way.
                    final int previousTurn = Unit.turnState;
                    if (Unit.activeActor.posX > Unit.activeActor.prevFixedX && Unit.turnState != 2) {
                        Unit.turnState = 2;
                    }
                    if (Unit.activeActor.posX < Unit.activeActor.prevFixedX && Unit.turnState != 1) {
                        Unit.turnState = 1;
                    }
                    if (previousTurn != Unit.turnState && previousTurn != 0) {
                        Unit.cameraVelX = 0;
                        if (Unit.activeActor.posX2 > Unit.cameraX + 200 && Unit.activeActor.posX2 < Unit.cameraX + 200) {
                            Unit.turnState = previousTurn;
                        }
                    }
                    if (Unit.activeActor.velX == 0) {
                        Unit.cameraVelX = 0;
                    }
                }
                else {
                    Unit.turnState = 0;
                }
            }
            stepX = stepTowards(targetX - Unit.cameraX, Unit.cameraVelX + (1 << Fixed.shift - 1) >> Fixed.shift);
            // In this mode, vertical movement jumps straight to the target each frame.
            if (Controller.isSpecialMode2()) {
                stepY = targetY - Unit.cameraY;
            }
            else {
                if (targetY != Unit.cameraY && Unit.cameraVelY < maxSpeedY) {
                    Unit.cameraVelY += acceleration;
                }
                stepY = stepTowards(targetY - Unit.cameraY, Unit.cameraVelY + (1 << Fixed.shift - 1) >> Fixed.shift);
            }
        }
        // Shake is applied after the eased move, and the rect is stored last.
        setCameraPos(stepX + Unit.cameraX, stepY + Unit.cameraY);
        shakeCamera();
        storeCameraRect();
    }
    
    private static void storeCameraRect() {
        // The rect is stored as left, top, right, bottom, with right and bottom one screen size
        // past the origin.
        Unit.cameraRect[0] = Unit.cameraX;
        Unit.cameraRect[1] = Unit.cameraY;
        Unit.cameraRect[2] = Unit.cameraX + Constants.screenWidth;
        Unit.cameraRect[3] = Unit.cameraY + Constants.screenHeight;
    }
    
    public static void shakeCamera() {
        final int delayCounter = Unit.delayCounter;
        // delayCounter counts the remaining shake frames, and its parity flips the sign each
        // frame. A counter of zero does nothing.
        if (Unit.delayCounter > 0) {
            if (Unit.frozen) {
                // Frozen shake is a fixed 2-pixel jitter, vertical for shakeMode 0 or 1 and
                // horizontal otherwise.
                setCameraPos(Unit.cameraX + (((Unit.delayCounter & 0x1) == 0x0) ? -1 : 1) * ((Unit.shakeMode == 0 || Unit.shakeMode == 1) ? 0 : 2), Unit.cameraY + (((Unit.delayCounter & 0x1) == 0x0) ? -1 : 1) * ((Unit.shakeMode == 0 || Unit.shakeMode == 1) ? 2 : 0));
            }
            else {
                // The random amplitude is capped at 10. With a counter of 7, X moves by up to 3
                // and Y by 3 to 7, so the shake fades as the counter runs down.
                final int n = (delayCounter <= 10) ? delayCounter : 10;
                final int shakeX = Unit.cameraX + (((Unit.delayCounter & 0x1) == 0x0) ? -1 : 1) * GLLib.randomRange(0, n / 2);
                final int shakeY = Unit.cameraY + (((Unit.delayCounter & 0x1) == 0x0) ? -1 : 1) * GLLib.randomRange(n / 2, n);
                setCameraPos(shakeX, shakeY);
            }
            --Unit.delayCounter;
        }
    }
    
    private boolean canTriggerEvent() {
        // This depends on the static tile probes filled by resolveTileCollisions, so it only means
        // anything after that call. Both side tiles must match for directions 2 and 3, and both
        // top and bottom tiles for 0 and 1.
        return this.owner == null && !Unit.player.hasWFlag(65536) && ((Unit.leftTileType == 7 && Unit.lockRight == 7 && (this.direction == 2 || this.direction == 3)) || (Unit.lockFront == 7 && Unit.action == 7 && (this.direction == 0 || this.direction == 1)) || (Unit.leftTileType == 9 && Unit.lockRight == 9 && (this.direction == 2 || this.direction == 3)) || (Unit.lockFront == 9 && Unit.action == 9 && (this.direction == 0 || this.direction == 1)));
    }
    
    private void resolveTileCollisions() {
        this.updateBounds();
        int n = this.prevBounds[0];
        final int n2 = this.prevBounds[1];
        int n3 = this.prevBounds[2];
        final int n4 = this.prevBounds[3];
        // In state 102, the horizontal probes use the current bounds while the vertical ones keep
        // the previous bounds.
        if (this.state == 102) {
            n = this.bounds[0];
            n3 = this.bounds[2];
        }
        // Tiles are 40 pixels square. Each probe samples the midpoint of one side of the box, so a
        // box spanning 100..139 by 200..279 reads its left side at column 2, row 5.
        Unit.leftTileType = tileAt(n / 40, (n2 + n4 >> 1) / 40);
        Unit.lockRight = tileAt(n3 / 40, (n2 + n4 >> 1) / 40);
        Unit.lockFront = tileAt((n + n3 >> 1) / 40, n2 / 40);
        Unit.action = tileAt((n + n3 >> 1) / 40, n4 / 40);
        Unit.tileAbove = tileAt((n + n3 >> 1) / 40, n4 / 40 - 1);
        // Probes reset to -1 stay inactive, since no tile test below matches -1. Only the probes
        // that suit the current velocity get filled in. A horizontal move may overwrite probes
        // already set for vertical movement.
        Unit.tileCornerTopLeft = (Unit.tileCornerTopRight = -1);
        Unit.rightBlockCount = (Unit.hitTimer = -1);
        Unit.neighborTile = tileAt((n + n3 >> 1) / 40, n4 / 40 + 1);
        if (this.isTypeOne()) {
            if (this.velY > 0) {
                // The one-pixel inset keeps an edge lying exactly on a tile boundary reading the
                // tile it occupies. A right edge at 120 probes column 2 (119 / 40), not column 3.
                Unit.hitTimer = tileAt((n + 1) / 40, n4 / 40);
                Unit.rightBlockCount = tileAt((n3 - 1) / 40, n4 / 40);
            }
            else if (this.velY < 0) {
                Unit.tileCornerTopLeft = tileAt((n + 1) / 40, n2 / 40);
                Unit.tileCornerTopRight = tileAt((n3 - 1) / 40, n2 / 40);
            }
            if (this.velX > 0) {
                Unit.tileCornerTopRight = tileAt((n3 - 1) / 40, n2 / 40);
                Unit.rightBlockCount = tileAt((n3 - 1) / 40, n4 / 40);
            }
            else if (this.velX < 0) {
                Unit.hitTimer = tileAt((n + 1) / 40, n4 / 40);
                Unit.tileCornerTopLeft = tileAt((n + 1) / 40, n2 / 40);
            }
        }
        if (this.owner == null || this.state == 102) {
            if (this.velX != 0 && (this.isTypeOne() || this.isHeavyUnit())) {
                if (this.state != 102) {
                    if ((this.isTypeOne() && (Unit.hitTimer == 2 || Unit.tileCornerTopLeft == 2 || Unit.leftTileType == 9) && this.velX < 0) || ((Unit.tileCornerTopRight == 2 || Unit.rightBlockCount == 2 || Unit.lockRight == 9) && this.velX > 0)) {
                        if (this.velX < 0) {
                            // The shift moves the left edge to the last pixel of the tile it
                            // probed, for example from 85 to 119. The pixel offset is shifted by
                            // Fixed.shift because positions are stored in fixed point.
                            this.posX += 40 - n % 40 - 1 << Fixed.shift;
                        }
                        else if (this.velX > 0) {
                            // The right edge moves back to the start of its tile, for example from
                            // 125 to 120.
                            this.posX -= n3 % 40 << Fixed.shift;
                        }
                        this.setSpeedX(0);
                    }
                    else if ((this.isHeavyUnit() && (Unit.leftTileType == 2 || Unit.leftTileType == 7 || Unit.leftTileType == 9) && this.velX < 0) || ((Unit.lockRight == 2 || Unit.lockRight == 7 || Unit.lockRight == 9) && this.velX > 0)) {
                        if (this.velX < 0) {
                            this.posX += 40 - n % 40 - 1 << Fixed.shift;
                        }
                        else {
                            this.posX -= n3 % 40 << Fixed.shift;
                        }
                        this.setSpeedX(0);
                    }
                }
                else if (this.isTypeOne()) {
                    if (Unit.leftTileType == 2 || Unit.hitTimer == 2 || (Unit.tileCornerTopLeft == 2 && this.anim.frameIndex >= 0)) {
                        // In state 102 the push goes 5 pixels past the tile edge on the left and 3
                        // on the right, and only while the animation frame index is non-negative.
                        this.posX += 40 - n % 40 + 5 << Fixed.shift;
                        this.setSpeedX(0);
                    }
                    else if (Unit.lockRight == 2 || Unit.rightBlockCount == 2 || (Unit.tileCornerTopRight == 2 && this.anim.frameIndex >= 0)) {
                        this.posX -= n3 % 40 + 3 << Fixed.shift;
                        this.setSpeedX(0);
                    }
                }
                else if (this.isHeavyUnit()) {
                    if (Unit.leftTileType == 2 && this.anim.frameIndex >= 0) {
                        this.posX += 40 - n % 40 + 5 << Fixed.shift;
                        this.setSpeedX(0);
                    }
                    else if (Unit.lockRight == 2 && this.anim.frameIndex >= 0) {
                        this.posX -= n3 % 40 + 3 << Fixed.shift;
                        this.setSpeedX(0);
                    }
                }
            }
            if ((this.velY != 0 || (this.isTypeOne() && this.state == 102)) && (this.isTypeOne() || this.isHeavyUnit())) {
                if (this.state != 102) {
                    if ((Unit.action == 2 || Unit.action == 7 || Unit.hitTimer == 2 || Unit.hitTimer == 7 || Unit.rightBlockCount == 2 || Unit.rightBlockCount == 7) && this.velY > 0) {
                        // The bottom edge moves to the last pixel of the row above, for example
                        // from 205 to 199.
                        this.posY -= n4 % 40 + 1 << Fixed.shift;
                        this.setSpeedY(0);
                    }
                    else if ((Unit.lockFront == 2 || Unit.lockFront == 7 || Unit.lockFront == 5 || Unit.tileCornerTopLeft == 2 || Unit.tileCornerTopLeft == 7 || Unit.tileCornerTopLeft == 5 || Unit.tileCornerTopRight == 2 || Unit.tileCornerTopRight == 7 || Unit.tileCornerTopRight == 5) && this.velY < 0) {
                        if (Unit.lockFront == 7 || Unit.tileCornerTopLeft == 7 || Unit.tileCornerTopRight == 7) {
                            this.posY += 40 - n2 % 40 - 1 << Fixed.shift;
                        }
                        else if (Unit.neighborTile != 2 || Unit.lockFront == 2) {
                            this.posY += 40 - n2 % 40 << Fixed.shift;
                        }
                        this.setSpeedY(0);
                    }
                    else if ((Unit.action == 9 || Unit.hitTimer == 9 || Unit.rightBlockCount == 9) && this.velY > 0) {
                        // A type 9 floor puts the bottom edge on the first pixel of its row, one
                        // pixel lower than a type 2 or 7 floor.
                        this.posY -= n4 % 40 << Fixed.shift;
                        this.setSpeedY(0);
                    }
                    else if ((Unit.lockFront == 9 || Unit.tileCornerTopLeft == 9 || Unit.tileCornerTopRight == 9) && this.velY < 0) {
                        this.posY += 40 - n2 % 40 - 1 << Fixed.shift;
                        this.setSpeedY(0);
                    }
                }
                else if (Unit.lockFront == 2 && this.anim.frameIndex >= 0) {
                    this.posY += 40 - n2 % 40 << Fixed.shift;
                    this.setSpeedY(0);
                }
                else if (Unit.action == 2 && this.anim.frameIndex >= 0) {
                    this.posY -= n4 % 40 + 1 << Fixed.shift;
                    this.setSpeedY(0);
                }
            }
            // This reads the tile probes set above. It records lastActionTime and switches to mode
            // 393216, state 21, so the trigger cannot fire again while that state lasts.
            if (this.canTriggerEvent() && this.state != 21 && ((this.isAnimDone() && this.type == Unit.player.type) || this.hasWFlag(8192) || this.state == 0)) {
                Unit.lastActionTime = System.currentTimeMillis();
                this.clearWFlag(8192);
                this.setModeAndState(393216, 21);
                if (Unit.leftTileType == 7 || Unit.lockFront == 7) {
                    playAnimation(51, this.direction, 2);
                    Controller.playSfx(31);
                }
                else {
                    playAnimation(127, this.direction, 2);
                }
                this.resetVelocity();
            }
        }
    }
    
    private void resolveEdgeCollisions() {
        int n = -1;
        int n2 = -1;
        int n3 = -1;
        int n4 = -1;
        this.updateBounds();
        int n5;
        int n6;
        int n7;
        int n8;
        // Types 7 and 35 resolve against their previous bounds; every other type uses the current
        // bounds.
        if (this.type == 7 || this.type == 35) {
            n5 = this.prevBounds[0];
            n7 = this.prevBounds[1];
            n6 = this.prevBounds[2];
            n8 = this.prevBounds[3];
        }
        else {
            n5 = this.bounds[0];
            n7 = this.bounds[1];
            n6 = this.bounds[2];
            n8 = this.bounds[3];
        }
        // Types 33 and 14 probe with a half-tile inset and along one axis only, with horizontal
        // movement taking priority. All other types sample all four side midpoints.
        if (this.type == 33 || this.type == 14) {
            final int n9 = (n5 + 20) / 40;
            final int n10 = (n6 - 20) / 40;
            final int n11 = (n7 + 20) / 40;
            final int n12 = (n8 - 20) / 40;
            if (this.velX < 0) {
                n2 = probeTile(true, n9, n11, n12);
            }
            else if (this.velX > 0) {
                n = probeTile(true, n10, n11, n12);
            }
            else if (this.velY < 0) {
                n3 = probeTile(false, n11, n9, n10);
            }
            else {
                // Reaching here means both velocities are zero, so there is nothing to resolve.
                if (this.velY <= 0) {
                    return;
                }
                n4 = probeTile(false, n12, n9, n10);
            }
        }
        else {
            n2 = tileAt(n5 / 40, (n7 + n8 >> 1) / 40);
            n = tileAt(n6 / 40, (n7 + n8 >> 1) / 40);
            n3 = tileAt((n5 + n6 >> 1) / 40, n7 / 40);
            n4 = tileAt((n5 + n6 >> 1) / 40, n8 / 40);
        }
        if (this.velX != 0) {
            if (this.velX < 0) {
                if (n2 == 2) {
                    this.posX += 40 - n5 % 40 - 1 << Fixed.shift;
                    this.setSpeedX(0);
                }
            }
            else if (n == 2) {
                this.posX -= n6 % 40 << Fixed.shift;
                this.setSpeedX(0);
            }
        }
        if (this.velY == 0) {
            return;
        }
        if (this.velY < 0) {
            if (n3 == 2) {
                this.posY += 40 - n7 % 40 - 1 << Fixed.shift;
                this.setSpeedY(0);
            }
        }
        else if (n4 == 2) {
            this.posY -= n8 % 40 << Fixed.shift;
            this.setSpeedY(0);
        }
    }
}
