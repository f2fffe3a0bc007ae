package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Every actor shares the static input flags, camera, throw preview and pool below, so one update
 * pass at a time reads and writes them.
 */
final class Actor implements ScreenLayout
{
    private static Actor firstActor;
    private static int tileAhead;
    private static int tileBelow;
    private static boolean groundHit;
    public static Actor throwOrigin;
    static Actor player;
    static Actor partner;
    public static int activeCount;
    private static boolean upHeld;
    private static boolean downHeld;
    private static boolean leftHeld;
    private static boolean rightHeld;
    static int cameraX;
    static int cameraY;
    private static boolean autoAttackEnabled;
    private static Actor pendingHead;
    private static int[] trailPoints;
    private static int trailPower;
    private static Actor anchor;
    /**
     * The pool has a fixed capacity of 20, and poolSize counts the used slots from index 0.
     */
    private static Actor[] pool = new Actor[20];
    private static int poolSize = 0;
    private static int[] jumpTable;
    public static boolean trailPlaying;
    private static boolean trailRising;
    private static int[] innerBox;
    int type;
    int posX;
    int posY;
    public Actor target;
    private Actor owner;
    int posX2;
    int posY2;
    int velX;
    int velY;
    private short[] stats;
    int[] limits;
    private long timer;
    public int[] bounds;
    private int[] prevBounds;
    private int[] attackBox2;
    private int[] areaBounds;
    public int mode;
    public int state;
    private int direction;
    private int cooldown2 = 0;
    int chargeCount = 0;

    /**
     * Steers a wandering actor inside areaBounds: it turns back when leaving the box, chases the
     * player when allowed, and otherwise re-aims or idles when blocked or crowding the player.
     */
    private void arenaItem() {
        int range = ScreenLayout.chaseRange;
        int reach = 100;
        if (this.type == 35) {
            range = ScreenLayout.shortChaseRange;
            reach = 35;
        }
        // inner box is the area shrunk by a sixth on every side
        int marginX = (this.areaBounds[2] - this.areaBounds[0]) / 6;
        int marginY = (this.areaBounds[3] - this.areaBounds[1]) / 6;
        // For example, an area spanning 0..600 gets a margin of 100, so the inner box spans
        // 100..500.
        Actor.innerBox[0] = this.areaBounds[0] + marginX;
        Actor.innerBox[1] = this.areaBounds[1] + marginY;
        Actor.innerBox[2] = this.areaBounds[2] - marginX;
        Actor.innerBox[3] = this.areaBounds[3] - marginY;
        // Adding half a unit before the shift rounds the predicted next position to the nearest
        // whole unit, so 1.5 becomes 2. The additions bind before the shift.
        if (this.cooldown2 > 0 && !inRect(this.posX + scaleFixed(this.velX) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, this.posY + scaleFixed(this.velY) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, Actor.innerBox)) {
            this.setModeState(393216, 1051);
            this.playAnimation(0, this.direction, 0);
        }
        else if (!inRect(this.posX2, this.posY2, this.areaBounds) && this.hasWFlag(512) || !inRect(this.posX2, this.posY2, Actor.innerBox) && !this.hasWFlag(512)) {
            // outside the allowed area: head back to its centre
            int centerX = this.areaBounds[0] + this.areaBounds[2] >> 1 << Fixed.fracBits;
            int centerY = this.areaBounds[1] + this.areaBounds[3] >> 1 << Fixed.fracBits;
            // The actor re-aims only when blocked, or when its next step is already back inside
            // its box. Otherwise it keeps its current motion.
            if (this.isBlockedAhead() || this.hitsBlock(centerX, centerY, range, scaleFixed(range), 3, null)
                    || inRect(this.posX + scaleFixed(this.velX) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, this.posY + scaleFixed(this.velY) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, this.areaBounds) && this.hasWFlag(512)
                    || inRect(this.posX + scaleFixed(this.velX) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, this.posY + scaleFixed(this.velY) + (1 << Fixed.fracBits - 1) >> Fixed.fracBits, Actor.innerBox) && !this.hasWFlag(512)) {
                if (this.stats[12] == 4) {
                    if (this.cooldown2 <= 0) {
                        this.direction = directionTo(centerX - this.posX, centerY - this.posY);
                    }
                    this.setModeState(393216, 1051);
                    this.playAnimation(0, this.direction, 0);
                }
                else {
                    this.direction = directionTo(centerX - this.posX, centerY - this.posY);
                    this.setModeState(393216, 1000);
                    this.playAnimation(0, this.direction, 0);
                }
                this.timer = GLLib.random(500, 1000);
            }
        }
        else {
            // Types 7 and 35 only start chasing once chargeCount passes the jumpTable entry for
            // the current level, so currentLevel2 must index inside jumpTable.
            if (this.hasWFlag(512) && (this.type != 7 && this.type != 35 || this.chargeCount > Actor.jumpTable[GameScreen.currentLevel2]) && !this.hasWFlag(16)) {
                int targetX = Actor.player.posX2 + this.limits[8];
                int targetY = Actor.player.posY2 + this.limits[9];
                this.direction = directionTo((targetX << Fixed.fracBits) - this.posX, (targetY << Fixed.fracBits) - this.posY);
                if (!this.hasWFlag(512)) {
                    this.setModeState(393216, 1000);
                    this.playAnimation(0, this.direction, 0);
                    if (!this.hasWFlag(512)) {
                        this.timer = GLLib.random(1000, 1500);
                        return;
                    }
                }
                else {
                    // If the spot beside the player lies outside the area, the actor stops and
                    // waits instead of following the player out.
                    if (!inRect(targetX, targetY, this.areaBounds)) {
                        if (this.stats[12] == 4) {
                            this.setModeState(393216, 1051);
                            this.playAnimation(0, this.direction, 0);
                        }
                        else {
                            this.setModeState(393216, 1000);
                            this.playAnimation(0, this.direction, 0);
                        }
                        this.timer = GLLib.random(500, 1000);
                        return;
                    }
                    if (distanceSq(Actor.player.posX - this.posX, Actor.player.posY - this.posY) >= reach << Fixed.fracBits && !this.hitsBlock(targetX << Fixed.fracBits, targetY << Fixed.fracBits, range, scaleFixed(range), 3, null)) {
                        return;
                    }
                    this.direction = directionTo(Actor.player.posX - this.posX, Actor.player.posY - this.posY);
                    this.resetVelocity();
                    // An attack starts only while pendingHead is null; otherwise the actor just
                    // idles facing the player.
                    if (Actor.pendingHead == null) {
                        if (this.hasWFlag(1)) {
                            this.setModeState(393216, 1004);
                            this.playAnimation(33, this.direction, 2);
                        }
                        if (this.stats[12] == 4) {
                            this.setModeState(393216, 1056);
                            this.playAnimation(6, this.direction, 2);
                            return;
                        }
                        this.setModeState(393216, 1003);
                        this.playAnimation(12, this.direction, 2);
                        return;
                    }
                    this.setModeState(393216, 1000);
                    this.playAnimation(0, this.direction, 0);
                }
            }
            else {
                if ((this.type == 7 || this.type == 35) && this.chargeCount <= Actor.jumpTable[GameScreen.currentLevel2]) {
                    // Before their charge threshold, types 7 and 35 test blocking over twice the
                    // range.
                    range <<= 1;
                }
                int homeX = this.limits[8] << Fixed.fracBits;
                int homeY = this.limits[9] << Fixed.fracBits;
                if (this.hasWFlag(16) && (this.hitsBlock(homeX, homeY, range, scaleFixed(range), 3, Actor.player) || this.isBlockedAhead())) {
                    if (this.stats[12] == 4 && this.cooldown2 <= 0) {
                        this.setModeState(393216, 1051);
                        this.playAnimation(0, this.direction, 0);
                    }
                    else if (this.stats[12] != 4) {
                        this.setModeState(393216, 1000);
                        this.playAnimation(0, this.direction, 0);
                    }
                    if (this.hasWFlag(512)) {
                        this.timer = GLLib.random(500, 1000);
                    }
                    else {
                        this.timer = GLLib.random(1000, 1500);
                    }
                    // Flag 16 is cleared once the actor has reacted to being blocked, so this
                    // branch fires once per setting.
                    this.clearWFlag(16);
                    return;
                }
                if (this.hitsBlock(homeX, homeY, range, scaleFixed(range), 3, null) && this.hasWFlag(512) && this.chargeCount <= Actor.jumpTable[GameScreen.currentLevel2]) {
                    return;
                }
                if (this.isBlockedAhead()) {
                    if (this.stats[12] == 4 && this.cooldown2 <= 0) {
                        this.setModeState(393216, 1051);
                        this.playAnimation(0, this.direction, 0);
                    }
                    else if (this.stats[12] != 4) {
                        this.setModeState(393216, 1000);
                        this.playAnimation(0, this.direction, 0);
                    }
                    if (!this.hasWFlag(512)) {
                        this.timer = GLLib.random(1000, 1500);
                        return;
                    }
                }
                else {
                    // only stop when touching the player while still moving towards it
                    if (!overlaps(Actor.player.prevBounds, this.prevBounds) || (Actor.player.posX2 > this.posX2 || this.velX >= 0) && (Actor.player.posX2 <= this.posX2 || this.velX <= 0) && (Actor.player.posY2 > this.posY2 || this.velY >= 0)
                            && (Actor.player.posY2 <= this.posY2 || this.velY <= 0)) {
                        return;
                    }
                    this.resetVelocity();
                    if (this.stats[12] == 4 && this.cooldown2 <= 0) {
                        this.setModeState(393216, 1051);
                        this.playAnimation(0, this.direction, 0);
                    }
                    else if (this.stats[12] != 4) {
                        this.setModeState(393216, 1000);
                        this.playAnimation(0, this.direction, 0);
                    }
                }
            }
            // Every path that did not return above re-arms the timer with 500..1000.
            this.timer = GLLib.random(500, 1000);
        }
    }

    /**
     * Target holds the spawned projectile, so only one is spawned per attack animation. It is
     * released when the animation ends.
     */
    private void updateAttackState() {
        int leftFlag = 1;
        switch (this.state) {
            case 1000:
                // A leashed actor ignores a player standing outside its area.
                if (this.isLeashed() && !inRect(Actor.player.posX2, Actor.player.posY2, this.areaBounds)) {
                    return;
                }
                if (Actor.player.posX2 > this.posX2) {
                    this.setFacingLeft(false);
                }
                else if (Actor.player.posX2 < this.posX2) {
                    this.setFacingLeft(true);
                }
                if (this.isBlockedAhead()) {
                    this.changeState(0, 1001, 0);
                }
                break;
            case 1001:
                // Equal left and right edges mean the attack box is empty for this frame.
                if (this.attackBox2[0] != this.attackBox2[2] && this.target == null) {
                    this.target = spawnActor(20, 33, 6, this.attackBox2[0], this.attackBox2[1], !this.isFacingLeft() ? 0 : leftFlag, 2048);
                    GameScreen.playSound(14);
                }
                if (this.isAnimationDone()) {
                    this.target = null;
                }
                break;
            case 1002:
                if (this.hitsActor(Actor.player)) {
                    this.setAttackHit(true);
                }
                break;
            default:
                break;
        }
        if (this.state <= 1001 && this.state != 1002) {
            this.checkContact(Actor.player);
        }
        if (this.state != 1002 && this.state != 1003) {
            this.followTarget(Actor.player);
        }
    }

    private boolean standsOnTile() {
        this.updateBounds();
        // This samples the tile one pixel below the bottom edge on a 40-pixel grid. A bottom edge
        // of 119 reads row 120 / 40 = 3.
        return getTileAt(this.posX2 / 40, (this.bounds[3] + 1) / 40) > 0;
    }

    private void resolveCrowding() {
        Actor head = Actor.firstActor;
        for (int i = 0; i < Actor.poolSize; i++) {
            Actor other = Actor.pool[i];
            if (overlaps(other.prevBounds, this.prevBounds)) {
                int dir = directionTo(this.posX - other.posX, this.posY - other.posY);
                // Type 33 latches onto the first overlapping actor as its target.
                if (this.target == null && this.type == 33) {
                    this.target = other;
                }
                // It drops the target while any overlapping actor is in state 1007 or 1008, even
                // if that actor is not the target.
                if (this.target != null && this.type == 33 && (other.state == 1007 || other.state == 1008)) {
                    this.target = null;
                }
                if (other.hasWFlag(512)) {
                    this.avoidActor(other);
                }
                else if (other.direction == dir) {
                    // turn the other actor sideways so it walks off
                    if (dir == 0 || dir == 1) {
                        // Each side is picked with roughly even odds. A push along 0/1 turns the
                        // other actor to 2 or 3, and a push along 2/3 turns it to 0 or 1.
                        other.direction = GLLib.random(0, 100) % 2 == 0 ? 3 : 2;
                    }
                    if (dir == 3 || dir == 2) {
                        other.direction = GLLib.random(0, 100) % 2 == 0 ? 0 : 1;
                    }
                    other.setModeState(393216, 1000);
                    other.playAnimation(0, other.direction, 0);
                    other.timer = GLLib.random(500, 1500);
                }
            }
            else if (this.target == other && this.type == 33) {
                this.target = null;
            }
        }
    }

    public static void drawTrail() {
        // Points are stored as x,y pairs in fixed point. Drawing stops at the first point over
        // tile 2, so nothing past an obstacle is shown.
        for (int i = 0; i < Actor.trailPoints.length / 2; i++) {
            int width = ScreenLayout.screenWidth;
            int height = ScreenLayout.screenHeight;
            GLLib.setClip(GLLib.graphics, 0, 0, width, height, true);
            int pointX = Actor.trailPoints[i << 1] + (1 << Fixed.fracBits - 1) >> Fixed.fracBits;
            int pointY = Actor.trailPoints[(i << 1) + 1] + (1 << Fixed.fracBits - 1) >> Fixed.fracBits;
            if (getTileAt(pointX / 40, pointY / 40) == 2) {
                break;
            }
            int screenX = pointX - Actor.cameraX;
            int screenY = pointY - Actor.cameraY;
            GLLib.fillRect(GLLib.graphics, screenX, screenY, 6, 6, true);
        }
    }

    private void updateThrowAim() {
        // throw power swings back and forth between 16 and 60
        if (Actor.trailPower == 60) {
            Actor.trailRising = false;
        }
        else if (Actor.trailPower == 16) {
            Actor.trailRising = true;
        }
        if (Actor.trailRising) {
            Actor.trailPower++;
        }
        else {
            Actor.trailPower--;
        }
        // The preview has 30 points. Each point moves 1.5 throwStepX sideways, and its vertical
        // step grows by throwGravity per index. These are the same step and lift expressions used
        // for the release speeds below.
        Actor.trailPoints = new int[60];
        for (int i = 0; i < Actor.trailPoints.length / 2; i++) {
            if (i == 0) {
                int[] points = Actor.trailPoints;
                int startX = Actor.throwOrigin.posX;
                points[i << 1] = (Actor.partner.isFacingLeft() ? -scaleFixed(ScreenLayout.throwStepX * 3 / 2) : scaleFixed(ScreenLayout.throwStepX * 3 / 2)) + startX;
                Actor.trailPoints[(i << 1) + 1] = Actor.throwOrigin.posY + scaleFixed(ScreenLayout.throwGravity * i - ScreenLayout.throwLift * (Actor.trailPower << Fixed.fracBits));
            }
            else {
                int[] points = Actor.trailPoints;
                int prevX = Actor.trailPoints[i - 1 << 1];
                points[i << 1] = (Actor.partner.isFacingLeft() ? -scaleFixed(ScreenLayout.throwStepX * 3 / 2) : scaleFixed(ScreenLayout.throwStepX * 3 / 2)) + prevX;
                Actor.trailPoints[(i << 1) + 1] = Actor.trailPoints[(i - 1 << 1) + 1] + scaleFixed(ScreenLayout.throwGravity * i - ScreenLayout.throwLift * (Actor.trailPower << Fixed.fracBits));
            }
        }
        Actor.trailPlaying = true;
        this.carry(this, 1);
        // Pressing key 5 or holding key 6 releases the throw with the current power.
        if (GLLib.wasKeyPressed(5) || GLLib.isKeyDown(6)) {
            GameScreen.playSound(44);
            this.changeState(131072, 102, 0);
            this.setAnimation(119, 0);
            Actor.partner.setAnimation(119, 2);
            GameScreen.playSound(37);
            this.setSpeedX(Actor.partner.isFacingLeft() ? -ScreenLayout.throwStepX * 3 / 2 : ScreenLayout.throwStepX * 3 / 2);
            this.setSpeedY(-ScreenLayout.throwLift * (Actor.trailPower << Fixed.fracBits));
            Actor.trailPlaying = false;
            this.releaseHold();
        }
    }

    private boolean tryStartMove() {
        boolean started = false;
        if (this.canAct()) {
            int oldVelX = this.velX;
            int nextState;
            if (!Actor.leftHeld && !Actor.rightHeld && (!Actor.upHeld || this.state == 27 || this.state == 33 || this.state == 32)) {
                // -65536 is the "no move" marker.
                nextState = -65536;
            }
            else {
                if (Actor.leftHeld) {
                    this.setFacingLeft(true);
                }
                else if (Actor.rightHeld) {
                    this.setFacingLeft(false);
                }
                GameScreen.playSound(44);
                nextState = 102;
            }
            if (nextState != -65536) {
                this.changeState(131072, 102, 0);
                // Holding up, or moving faster than slideThreshold, carries the old horizontal
                // speed into the jump.
                if (Actor.upHeld || Math.abs(oldVelX) > ScreenLayout.slideThreshold) {
                    this.setSpeedX(oldVelX);
                }
                // Without sideways input, flag 2048 gives way to 4096. The actor snaps to the
                // anchor's x, stops sideways, and pulls the partner to its height.
                if (this.hasWFlag(2048) && !Actor.leftHeld && !Actor.rightHeld) {
                    this.setWFlag(4096);
                    this.clearWFlag(2048);
                    this.releaseHold();
                    this.posX = Actor.anchor.posX;
                    this.setSpeedX(0);
                    Actor.partner.setModeState(327680, 204);
                    Actor.partner.posY = this.posY;
                }
                started = true;
            }
        }
        return started;
    }

    private boolean tryLand() {
        boolean landed = false;
        // Landing requires falling or standing still (velY >= 0), plus either a ground hit or an
        // owner to stand on.
        if (this.velY >= 0 && (Actor.groundHit || this.owner != null)) {
            this.setSpeedY(0);
            landed = true;
        }
        return landed;
    }

    private boolean tryStartClimb() {
        boolean canClimb = true;
        boolean climbing = false;
        // Flag 1073741824 blocks climbing entirely.
        if (!this.hasWFlag(1073741824)) {
            // A climb starts on tile 8 ahead in mode 65536 with up or down held, or on tile 8
            // below in mode 131072 when the falling and flag checks allow it and flag 512 is
            // clear.
            if ((Actor.tileAhead != 8 || this.mode != 65536 || !Actor.upHeld && !Actor.downHeld)
                    && (Actor.tileBelow != 8 || this.mode != 131072 || (this.velY <= 0 || !this.hasWFlag(16777216)) && this.hasWFlag(16777216) || this.hasWFlag(512))) {
                canClimb = false;
            }
            if (canClimb) {
                this.changeState(262144, 20, 0);
            }
            climbing = canClimb;
        }
        return climbing;
    }

    private boolean tryAutoAttack() {
        boolean attacked = false;
        if (this.isIdle() && !this.hasWFlag(65536)) {
            // Holding key 5 keeps resetting the idle timer, which suppresses the automatic attack.
            if (GLLib.isKeyDown(5)) {
                this.timer = 0L;
            }
            if (Actor.autoAttackEnabled && (Actor.player.target == null || Actor.player.mode != 393216 || !Actor.player.hasWFlag(268435456)) && !GameScreen.eventRunning) {
                // attack on its own after a second of idling
                this.timer += (long) GLLib.frameTime;
                if (this.timer > 1000L) {
                    GameScreen.playSound(42);
                    this.resetVelocity();
                    this.setModeState(393216, 51);
                    this.playAnimation(100, this.direction, 2);
                    this.timer = 0L;
                    attacked = true;
                }
            }
        }
        return attacked;
    }

    private static boolean noneActive() {
        // A negative count also counts as none active.
        return Actor.activeCount <= 0;
    }

    /**
     * This clamps only in the direction of travel. For value 5, step 3 and limit 6, increasing
     * gives 6, while decreasing from -5 gives -6. A value already past the opposite limit passes
     * through unchanged.
     */
    private static int scaleClamp(int value, int step, int limit, boolean decrease) {
        int result;
        if (decrease) {
            result = value - step;
            if (result < -limit) {
                return -limit;
            }
        }
        else {
            result = value + step;
            if (result > limit) {
                return limit;
            }
        }
        return result;
    }
}
