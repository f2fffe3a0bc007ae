package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * A game actor. posX and posY are fixed point with Engine.shift fractional bits, and posX2 and
 * posY2 are whole pixels. Boxes are int[4] holding left, top, right, bottom. Actors are chained
 * through nextActor, starting at firstActor.
 */
final class Unit implements ScreenLayout
{
    private static Unit[] pool = new Unit[20];
    private static int poolSize = 0;
    private Unit nextActor;
    private static Unit firstActor;
    private static Unit altSprite;
    int type;
    int posX;
    int posY;
    public Unit target;
    int posX2;
    int posY2;
    int flags;
    private short stats[];
    int[] limits;
    private int cooldown;
    private long timer;
    SoundManager anim;
    private TileMap frameRenderer;
    public int[] bounds;
    private int[] prevBounds;
    private int[] attackBox2;
    private boolean needsBounds = true;
    public int mode;
    public int state;
    private int age;
    static Unit player;
    static Unit partner;
    public static int activeCount;
    private static boolean flagRaised;
    /**
     * This is the distance limit for the coarse in-range test in updateCollision.
     */
    private int defaultState = 2;
    private static int[] attackBox;
    public static Unit activeDoor;
    public static Unit activeTarget;
    private static Unit extraUnit;
    static int cameraX;
    static int cameraY;
    public static long lastActionTime;
    private static Unit pendingHead;
    private static int[] offsetBuf;
    private static int[] innerBox;
    static int[] screenRect;
    private static int[] rectBuf;
    private static int[] localRect;
    private int[] areaBounds;
    private int[] moveRect;
    private int direction;

    /**
     * Rebuilds bounds as left, top, right, bottom in pixels. Types sized from stats clear
     * needsBounds, so their box is built once. The animation-frame branch leaves needsBounds set
     * and rebuilds on every call.
     */
    private void updateBounds() {
        if (this.needsBounds) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            if (this.prevBounds == null) {
                this.prevBounds = new int[4];
            }
            if (this.type == 5 && (this.flags & 0x4000) == 0) {
                this.bounds[0] = this.posX2 + this.stats[9];
                this.bounds[1] = this.posY2 + this.stats[10];
                this.bounds[2] = this.bounds[0] + this.stats[11];
                this.bounds[3] = this.bounds[1] + this.stats[12];
                this.needsBounds = false;
            }
            else if (this.type == 81) {
                this.bounds[0] = this.stats[2];
                this.bounds[1] = this.stats[3];
                this.bounds[2] = this.bounds[0] + this.stats[6];
                this.bounds[3] = this.bounds[1] + this.stats[7];
                this.needsBounds = false;
            }
            else if (this.type == 85) {
                this.bounds[0] = this.stats[2];
                this.bounds[1] = this.stats[3];
                this.bounds[2] = this.bounds[0] + this.stats[4];
                this.bounds[3] = this.bounds[1] + this.stats[5];
                this.needsBounds = false;
            }
            else if (this.type == 10) {
                this.bounds[0] = this.posX2 + this.stats[6];
                this.bounds[1] = this.posY2 + this.stats[7];
                this.bounds[2] = this.bounds[0] + this.stats[8];
                this.bounds[3] = this.bounds[1] + this.stats[9];
                this.needsBounds = false;
            }
            else if (this.type == 78) {
                this.bounds[0] = this.posX2 + this.stats[6];
                this.bounds[1] = this.posY2 + this.stats[7];
                this.bounds[2] = this.bounds[0] + this.stats[8];
                this.bounds[3] = this.bounds[1] + this.stats[9];
                this.needsBounds = false;
            }
            else if (this.type == 27) {
                this.bounds[0] = this.posX2 + this.stats[8];
                this.bounds[1] = this.posY2 + this.stats[9];
                this.bounds[2] = this.bounds[0] + this.stats[10];
                this.bounds[3] = this.bounds[1] + this.stats[11];
                this.needsBounds = false;
            }
            else if (this.type == 80) {
                this.bounds[0] = this.stats[2];
                this.bounds[1] = this.stats[3];
                this.bounds[2] = this.bounds[0] + this.stats[6];
                this.bounds[3] = this.bounds[1] + this.stats[7];
                this.needsBounds = false;
            }
            else if (this.type == 79) {
                // A negative stats[6] settles the unit without building a box. Flag 0x100 is
                // cleared and bounds keep whatever they already held.
                if (this.stats[6] < 0) {
                    this.flags &= 0xFFFFFEFF;
                    this.needsBounds = false;
                }
                else if (this.target != null) {
                    this.bounds[0] = this.stats[2];
                    this.bounds[1] = this.stats[3];
                    this.bounds[2] = this.target.posX2;
                    this.bounds[3] = this.target.posY2;
                    this.flags &= 0xFFFFFEFF;
                    // A type-31 target keeps moving, so needsBounds stays set and the box follows
                    // it. While target is null, the unit also stays dirty.
                    if (this.target.type != 31) {
                        this.needsBounds = false;
                    }
                }
            }
            else if (this.frameRenderer != null) {
                // With no sequence there is nothing to measure. This return keeps needsBounds set
                // and also skips the player attack box below.
                if (this.anim == null || this.anim.sequenceIndex == -1) {
                    return;
                }
                if (this.attackBox2 == null) {
                    this.attackBox2 = new int[4];
                }
                final int sequenceIndex = this.anim.sequenceIndex;
                final int frameIndex = this.anim.frameIndex;
                if ((this.frameRenderer.flags & 0x8000) != 0x0) {
                    if (Engine.frameRectsEnabled) {
                        this.frameRenderer.fillPixels(sequenceIndex, frameIndex, 0, this.bounds, this.flags, false);
                    }
                    if (Engine.frameRectsEnabled) {
                        this.frameRenderer.fillPixels(sequenceIndex, frameIndex, 1, this.attackBox2, this.flags, false);
                    }
                }
                final int index = this.frameRenderer.frameIndexShorts[sequenceIndex] + frameIndex;
                int offsetX;
                // Facing left mirrors the frame's X offset around the position.
                if (this.isFacingLeft()) {
                    offsetX = -this.frameRenderer.getFrameX(index);
                }
                else {
                    offsetX = this.frameRenderer.getFrameX(index);
                }
                final int offsetY = this.frameRenderer.getFrameY(index);
                this.bounds[0] += offsetX;
                boolean isHeavyUnit;
                // Only the top skips the frame's Y offset in this case; attackBox2 still receives
                // it below.
                if (this.isHeavyUnit() && this.isHardMode() && this.state == 102) {
                    isHeavyUnit = true;
                }
                else {
                    isHeavyUnit = false;
                }
                if (!isHeavyUnit) {
                    this.bounds[1] += offsetY;
                }
                // Round the fixed-point position to whole pixels
                this.posX2 = (this.posX + (1 << Engine.shift - 1) >> Engine.shift);
                // Shift binds looser than + and -, so this is (posY + half) >> shift with half = 1
                // << (shift - 1). With shift 8, 640 (2.5 px) gives 768 >> 8 = 3, and -640 gives
                // -512 >> 8 = -2, so halves round upward.
                this.posY2 = (this.posY + (1 << Engine.shift - 1) >> Engine.shift);
                final int[] bounds = this.bounds;
                bounds[0] += this.posX2;
                final int[] bounds2 = this.bounds;
                bounds2[1] += this.posY2;
                final int[] bounds3 = this.bounds;
                // Slots 2 and 3 are treated as width and height until here and become the right
                // and bottom edges. The frame offset and pixel position must already be added to
                // the left and top first, or the far edges land in the wrong place.
                bounds3[2] += this.bounds[0];
                final int[] bounds4 = this.bounds;
                bounds4[3] += this.bounds[1];
                if (this.prevBounds != null) {
                    if (this.type == 1) {
                        // For type 1 this is a band 3 px wider on each side, running from 50 px
                        // above the bottom edge to 5 px below it. A bottom of 200 gives 150 to
                        // 205.
                        this.prevBounds[0] = this.bounds[0] - 3;
                        this.prevBounds[1] = this.bounds[3] - 40 - 10;
                        this.prevBounds[2] = this.bounds[2] + 3;
                        this.prevBounds[3] = this.bounds[3] + 5;
                    }
                    else {
                        this.prevBounds[2] = this.bounds[2];
                        this.prevBounds[3] = this.bounds[3];
                        this.prevBounds[0] = this.bounds[0];
                        if (this.type == 25) {
                            if (this.stats[11] == 4) {
                                this.prevBounds[1] = this.bounds[1] + (this.bounds[3] - this.bounds[1] >> 1);
                            }
                            else if (this.stats[11] == 11) {
                                this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 2);
                                this.prevBounds[3] = this.bounds[3];
                            }
                            else if (this.stats[11] == 8) {
                                this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 2) - 20;
                                this.prevBounds[3] = this.bounds[3] - 20;
                            }
                            // This check comes last, so flag 128 overrides the top chosen by
                            // stats[11], while any bottom set in those cases stays.
                            if (this.hasWFlag(128)) {
                                this.prevBounds[1] = this.bounds[1] + (this.bounds[3] - this.bounds[1] >> 1);
                            }
                        }
                        else if (this.type == 38) {
                            this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 2);
                            this.prevBounds[3] = this.bounds[3] - 10;
                        }
                        else if (this.type == 33) {
                            this.prevBounds[1] = this.bounds[1];
                        }
                        else if (this.type == 34 || this.type == 9) {
                            this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 1);
                        }
                        else if (this.type == 2 && this.isHardMode() && this.state == 102) {
                            this.prevBounds[1] = this.bounds[3] - 40;
                        }
                        else if (this.type == 18) {
                            this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 1);
                        }
                        else if (this.isHeavyUnit()) {
                            this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 2) - 5;
                        }
                        else {
                            // By default the bottom quarter of bounds is used. For example, top
                            // 100 and bottom 180 give a top of 180 - (80 >> 2) = 160, ending at
                            // 180.
                            this.prevBounds[1] = this.bounds[3] - (this.bounds[3] - this.bounds[1] >> 2);
                        }
                    }
                }
                final int[] attackBox2 = this.attackBox2;
                final int n = 0;
                attackBox2[n] += offsetX;
                final int[] attackBox3 = this.attackBox2;
                final int n2 = 1;
                attackBox3[n2] += offsetY;
                final int[] attackBox4 = this.attackBox2;
                final int n3 = 0;
                attackBox4[n3] += this.posX2;
                final int[] attackBox5 = this.attackBox2;
                final int n4 = 1;
                attackBox5[n4] += this.posY2;
                final int[] attackBox6 = this.attackBox2;
                final int n5 = 2;
                attackBox6[n5] += this.attackBox2[0];
                final int[] attackBox7 = this.attackBox2;
                final int n6 = 3;
                attackBox7[n6] += this.attackBox2[1];
            }
            // Only the player writes the shared static attackBox, which is allocated once. Boxes
            // are placed against the player's vertical centre. For example, top 100 and bottom 180
            // give a centre of 140, and the side boxes span 60 to 220.
            if (Unit.player == this && !GameScreen.isSpecialMode2()) {
                if (Unit.attackBox == null) {
                    Unit.attackBox = new int[4];
                }
                if (this.isHardMode()) {
                    // In hard mode the direction picks the box. Direction 1 is a 160 px square
                    // below the centre, 0 is one above, 2, 4 and 6 are a 200 px strip left of
                    // bounds, and 3, 5 and 7 are one to the right. Any other direction leaves the
                    // previous box in place.
                    if (this.direction == 1) {
                        Unit.attackBox[0] = (this.bounds[0] + this.bounds[2] >> 1) - 80;
                        Unit.attackBox[1] = this.bounds[1] + this.bounds[3] >> 1;
                        Unit.attackBox[2] = Unit.attackBox[0] + 160;
                        Unit.attackBox[3] = Unit.attackBox[1] + 160;
                    }
                    else if (this.direction == 0) {
                        Unit.attackBox[0] = (this.bounds[0] + this.bounds[2] >> 1) - 80;
                        Unit.attackBox[1] = (this.bounds[1] + this.bounds[3] >> 1) - 160;
                        Unit.attackBox[2] = Unit.attackBox[0] + 160;
                        Unit.attackBox[3] = Unit.attackBox[1] + 160;
                    }
                    else if (this.direction == 2 || this.direction == 4 || this.direction == 6) {
                        Unit.attackBox[0] = this.bounds[0] - 200;
                        Unit.attackBox[1] = (this.bounds[1] + this.bounds[3] >> 1) - 80;
                        Unit.attackBox[2] = Unit.attackBox[0] + 200;
                        Unit.attackBox[3] = Unit.attackBox[1] + 160;
                    }
                    else if (this.direction == 3 || this.direction == 5 || this.direction == 7) {
                        Unit.attackBox[0] = this.bounds[2];
                        Unit.attackBox[1] = (this.bounds[1] + this.bounds[3] >> 1) - 80;
                        Unit.attackBox[2] = Unit.attackBox[0] + 200;
                        Unit.attackBox[3] = Unit.attackBox[1] + 160;
                    }
                }
                else if ((this.flags & 0x1) != 0x0) {
                    Unit.attackBox[0] = this.bounds[0] - 160;
                    Unit.attackBox[1] = (this.bounds[1] + this.bounds[3] >> 1) - 80;
                    Unit.attackBox[2] = Unit.attackBox[0] + 160;
                    Unit.attackBox[3] = Unit.attackBox[1] + 160;
                }
                else {
                    Unit.attackBox[0] = this.bounds[2];
                    Unit.attackBox[1] = (this.bounds[1] + this.bounds[3] >> 1) - 80;
                    Unit.attackBox[2] = Unit.attackBox[0] + 160;
                    Unit.attackBox[3] = Unit.attackBox[1] + 160;
                }
            }
            else if (Unit.player == this && GameScreen.isSpecialMode2() && (this.mode != 65536 || this.state != 2)) {
                this.attackBox2[2] = this.attackBox2[0];
                this.attackBox2[3] = this.attackBox2[1];
            }
        }
    }
    
    /**
     * Each type reads a frame id from its own stats slot. frameRects packs four ints per entry, so
     * entry 3 starts at index 12. If no entry is found and the fallback does not apply, areaBounds
     * keeps its earlier value or stays null.
     */
    private void updateInteractArea() {
        int n = -1;
        switch (type) {
            case 17: {
                n = GameScreen.findFrameIndex(this.stats[9]);
                break;
            }
            case 26: {
                n = GameScreen.findFrameIndex(this.stats[17]);
                break;
            }
            case 15: {
                n = GameScreen.findFrameIndex(this.stats[17]);
                break;
            }
            case 25: {
                if (this.hasWFlag(128) && this.stats[11] == 11) {
                    // This case takes the frame id from another unit, found by the serial in
                    // stats[13].
                    n = GameScreen.findFrameIndex(findBySerial(this.stats[13], false).stats[10]);
                    break;
                }
                n = GameScreen.findFrameIndex(this.stats[13]);
                break;
            }
            case 29: {
                n = GameScreen.findFrameIndex(this.stats[9]);
                break;
            }
            case 19: {
                n = GameScreen.findFrameIndex(this.stats[12]);
                break;
            }
            case 20: {
                n = GameScreen.findFrameIndex(this.stats[10]);
                break;
            }
            case 10: {
                n = GameScreen.findFrameIndex(this.stats[16]);
                break;
            }
            case 30: {
                n = GameScreen.findFrameIndex(this.stats[8]);
                break;
            }
            case 0: {
                n = GameScreen.findFrameIndex(this.stats[16]);
                break;
            }
            case 7: {
                n = GameScreen.findFrameIndex(this.stats[16]);
                break;
            }
            case 35: {
                n = GameScreen.findFrameIndex(this.stats[8]);
                break;
            }
            case 33: {
                n = GameScreen.findFrameIndex(this.stats[10]);
                break;
            }
        }
        if (n >= 0) {
            if (this.areaBounds == null) {
                this.areaBounds = new int[4];
            }
            this.areaBounds[0] = GameScreen.frameRects[n << 2];
            this.areaBounds[1] = GameScreen.frameRects[(n << 2) + 1];
            this.areaBounds[2] = GameScreen.frameRects[(n << 2) + 2];
            this.areaBounds[3] = GameScreen.frameRects[(n << 2) + 3];
        }
        else if (((this.type == 7 && this.stats[12] == 0) || (this.type == 35 && this.stats[13] == 2)) && (this.flags & 0x4) != 0x0) {
            if (this.areaBounds == null) {
                this.areaBounds = new int[4];
            }
            this.areaBounds[0] = this.posX2 - 200;
            this.areaBounds[1] = this.posY2 - 200;
            this.areaBounds[2] = this.posX2 + 200;
            this.areaBounds[3] = this.posY2 + 200;
        }
    }
    
    private boolean hasInteractArea() {
        return this.areaBounds != null;
    }
    
    // Places the local rect in world space once per facing; the pool loops do no work
    private void updateWorldRect() {
        int index = 0;
        if (!this.isFacingLeft()) {
            Unit.rectBuf[0] = Unit.localRect[0];
        }
        else {
            Unit.rectBuf[0] = -Unit.localRect[0] - Unit.localRect[2];
        }
        Unit.rectBuf[1] = Unit.localRect[1];
        Unit.rectBuf[2] = Unit.localRect[2];
        Unit.rectBuf[3] = Unit.localRect[3];
        Unit.rectBuf[0] += this.posX2;
        Unit.rectBuf[1] += this.posY2;
        Unit.rectBuf[2] += Unit.rectBuf[0];
        Unit.rectBuf[3] += Unit.rectBuf[1];
        Unit unit = firstActor;
        for (int i = 0; i < Unit.poolSize; i++) {
            Unit[] pool = Unit.pool;
        }
        if (this.isFacingLeft()) {
            Unit.rectBuf[0] = Unit.localRect[0];
        }
        else {
            Unit.rectBuf[0] = -Unit.localRect[0] - Unit.localRect[2];
        }
        Unit.rectBuf[1] = Unit.localRect[1];
        Unit.rectBuf[2] = Unit.localRect[2];
        Unit.rectBuf[3] = Unit.localRect[3];
        Unit.rectBuf[0] += this.posX2;
        Unit.rectBuf[1] += this.posY2;
        Unit.rectBuf[2] += Unit.rectBuf[0];
        Unit.rectBuf[3] += Unit.rectBuf[1];
        for (; index < Unit.poolSize; index++) {
            Unit[] pool = Unit.pool;
        }
    }
    
    /**
     * Decides whether the unit is in range this tick and records the result in flag bit 4096
     * (0x1000). In the distance path, enter and leave actions compare against the old bit, so each
     * fires once per change.
     */
    private void updateCollision() {
        int mirror = 1;
        boolean b = false;
        if (37 == this.type) {
            Unit.offsetBuf[0] = this.stats[2];
            Unit.offsetBuf[1] = this.stats[3];
            Unit.offsetBuf[2] = Unit.offsetBuf[0] + this.stats[6];
            Unit.offsetBuf[3] = Unit.offsetBuf[1] + this.stats[7];
            if (Unit.overlapsCamera(Unit.offsetBuf)) {
                this.setFlag(4096);
            }
            else {
                final int flags = this.flags;
                final int n = 4096;
                this.flags = (flags & ~n);
            }
        }
        else if (this.type == 42 && (this.stats[5] & GameScreen.bitOf(0)) != 0L) {
            // The type-42 rect is measured once and cached in moveRect, so later moves of this
            // unit do not shift it.
            if (this.moveRect == null) {
                final int sequenceIndex = this.anim.sequenceIndex;
                final int frame = this.anim.getFrame();
                final int offsetX = this.anim.sequence.getOffsetX(sequenceIndex, 0);
                final int offsetY = this.anim.sequence.getOffsetY(sequenceIndex, 0);
                if ((this.flags & 0x1) == 0x0) {
                    mirror = 0;
                }
                // Transform ranges from 0 to 3: flag 0x1 adds 1 and flag 0x2 adds 2.
                final int transform = ((this.flags & 0x2) != 0x0) ? (mirror | 2) : mirror;
                this.moveRect = new int[4];
                this.anim.sequence.fillRect(this.moveRect, frame, offsetX + this.posX2, offsetY + this.posY2, transform, false);
            }
            b = boxIntersects(this.moveRect, Unit.screenRect);
            if (b) {
                this.setFlag(4096);
            }
            else {
                final int flags2 = this.flags;
                final int n2 = 4096;
                this.flags = (flags2 & ~n2);
            }
        }
        else if ((this.flags & 0x100) != 0x0) {
            if (this.type == 80) {
                if (Unit.overlapsCamera(this.bounds)) {
                    this.setFlag(4096);
                }
                else {
                    final int flags3 = this.flags;
                    final int n3 = 4096;
                    this.flags = (flags3 & ~n3);
                }
            }
            else {
                this.setFlag(4096);
            }
        }
        else {
            int n4 = this.posX2 - (Unit.cameraX + ScreenLayout.halfScreenWidth);
            int n5 = this.posY2 - (Unit.cameraY + ScreenLayout.halfScreenHeight);
            if (n4 < 0) {
                n4 = -n4;
            }
            if (n5 < 0) {
                n5 = -n5;
            }
            if ((this.flags & 0x40) != 0x0) {
                // A zero-width or zero-height box is grown by one pixel on that axis. The change
                // stays in bounds.
                if (this.bounds != null) {
                    if (this.bounds[0] == this.bounds[2]) {
                        final int[] bounds = this.bounds;
                        final int n6 = 2;
                        ++bounds[n6];
                    }
                    if (this.bounds[3] == this.bounds[1]) {
                        final int[] bounds2 = this.bounds;
                        final int n7 = 3;
                        ++bounds2[n7];
                    }
                    b = Unit.overlapsCamera(this.bounds);
                }
            }
            else if ((this.flags & 0x8) != 0x0) {
                b = Unit.overlapsCamera(this.areaBounds);
            }
            else if ((this.flags & 0x200) != 0x0) {
                // This needs Unit.player to be set, and it tests against the player's box rather
                // than the camera.
                b = boxIntersects(this.areaBounds, Unit.player.bounds);
            }
            else if (this.type == 79) {
                if (this.target != null) {
                    // Type-79 boxes that follow a type-31 target are rebuilt before the test.
                    if (this.target.type == 31) {
                        this.updateBounds();
                    }
                    b = Unit.overlapsCamera(this.bounds);
                }
            }
            else if (this.type == 6 && this.bounds != null && this.state == 1000) {
                b = Unit.overlapsCamera(this.bounds);
            }
            else if (this.type == 9 && this.bounds != null && (this.state == 1004 || this.state == 1009)) {
                b = Unit.overlapsCamera(this.bounds);
            }
            else {
                // Coarse distance: horizontal distance in cell widths plus vertical distance in
                // screen heights, each truncated. The unit is in range while the sum is at most
                // defaultState. For example, 2.9 cell widths across and less than one screen
                // height down gives 2 + 0 = 2, which is still in range with the default of 2.
                int n8;
                if (this.type == 15 || this.type == 42) {
                    n8 = n4 / ScreenLayout.halfScreenWidth + n5 / ScreenLayout.screenHeight;
                }
                else {
                    n8 = n4 / Metrics.cellWidth + n5 / ScreenLayout.screenHeight;
                }
                if (n8 <= this.defaultState) {
                    b = true;
                }
            }
            if (b) {
                // Enter actions run only while bit 4096 was clear, which means on the tick the
                // unit comes into range.
                if ((this.flags & 0x1000) == 0x0) {
                    if (this.type == 85) {
                        Unit.activeDoor = this;
                    }
                    if (this.type == 26) {
                        this.playSound(this.stats[7], 2);
                        this.addEffect(Assets.soundIds[20], 0);
                        this.handleEvent(0, 1003, 0);
                        this.timer = 0L;
                    }
                    else if (this.type == 10) {
                        this.state = 0;
                        this.timer = this.stats[19];
                    }
                    else if (this.type == 40) {
                        this.timer = this.stats[10];
                    }
                    else if (this.type == 32 && this.stats[11] != -1) {
                        final int n9 = (this.stats[11] == 0) ? 6 : -1;
                        if (n9 != -1) {
                            final Unit spawn = spawn(n9, 10, 0, this.posX2, this.bounds[1], 0, 0);
                            spawn.setState(150);
                            // Vertical speed is the stats value converted to fixed point and
                            // forced to be non-negative.
                            spawn.setSpeedY(Math.abs(this.stats[9] << Engine.shift));
                            spawn.setFlag(this.flags | 0x100);
                        }
                        // Set to -1 so the spawn happens only once, even if the unit leaves and
                        // re-enters range. Only a value of 0 spawns a type 6.
                        this.stats[11] = -1;
                    }
                }
                this.setFlag(4096);
            }
            else if ((this.flags & 0x100) == 0x0) {
                // Leave actions run only on the tick bit 4096 goes from set to clear. A unit that
                // holds pendingHead gives it up here.
                if ((this.flags & 0x1000) != 0x0) {
                    if (this.type == 85) {
                        Unit.activeDoor = null;
                    }
                    if (this.type == 26) {
                        this.clearWFlag(2);
                    }
                    if (Unit.pendingHead == this) {
                        Unit.pendingHead = null;
                    }
                }
                final int flags4 = this.flags;
                final int n10 = 4096;
                this.flags = (flags4 & ~n10);
            }
        }
    }
    
    /**
     * Requires altSprite and player to have bounds. The unit first lines up with altSprite's
     * vertical centre and then closes the horizontal gap.
     */
    private void updateChase2() {
        final int midY = Unit.altSprite.bounds[1] + Unit.altSprite.bounds[3] >> 1;
        switch (this.state) {
            case 1000: {
                // flagRaised is static, so after it is set no unit spawns another type-5
                // companion.
                if (!Unit.flagRaised) {
                    if (this.target == null) {
                        (this.target = spawn(5, 6, 1, this.posX2, this.bounds[1], 0, 0)).setFlag(this.flags);
                        this.target.target = this;
                    }
                    Unit.flagRaised = true;
                }
                if (this.target != null) {
                    // The companion follows this unit's X and the top of its box, converted to
                    // fixed point.
                    this.target.setPosition(this.posX, this.bounds[1] << Engine.shift);
                }
                // Past the age limit in stats[10], the unit stops and sets flag 1048576. The
                // return skips both the contact test and the age increment.
                if (this.age > this.stats[10]) {
                    this.setSpeedX(0);
                    this.setSpeedY(0);
                    this.setFlag(1048576);
                    return;
                }
                this.faceTarget(Unit.player);
                // Being within 5 px of altSprite's vertical centre counts as aligned. A centre of
                // 140 accepts 135 to 145.
                if (this.posY2 >= midY - 5 && this.posY2 <= midY + 5) {
                    final int posX = Unit.altSprite.posX;
                    final int n = this.stats[8] << Engine.shift;
                    final int eighty = ScreenLayout.eighty;
                    final int n2 = posX - this.posX;
                    int n3;
                    // The gap is measured in posX units and compared with ScreenLayout.eighty as
                    // is.
                    if (Math.abs(n2) < eighty) {
                        this.resetVelocity();
                        n3 = 1;
                    }
                    else {
                        this.playSound(7, 0);
                        this.setFacingLeft(n2 < 0);
                        if (n2 > 0) {
                            this.setSpeedX(n);
                        }
                        else {
                            this.setSpeedX(-n);
                        }
                        n3 = 0;
                    }
                    if (n3 != 0 && this.isAligned()) {
                        // Moves to 1002 only while pendingHead is null.
                        if (Unit.pendingHead == null) {
                            this.handleEvent(0, 1002, 0);
                        }
                        break;
                    }
                    this.setSpeedY(0);
                    break;
                }
                final int abs = Math.abs(this.stats[9] << Engine.shift);
                if (Unit.altSprite.posY <= this.posY) {
                    this.setSpeedY(-abs);
                }
                else {
                    this.setSpeedY(abs);
                }
                break;
            }
            case 1002: {
                this.canInteractWith(Unit.altSprite);
                break;
            }
            case 1004: {
                if (this.bounds[1] > Unit.cameraY + ScreenLayout.screenHeight) {
                    this.release(true);
                }
                break;
            }
            case 1011: {
                if (this.animFinished()) {
                    this.release(true);
                }
                break;
            }
            case 1016: {
                if (this.cooldown != 0) {
                    this.cooldown += 30;
                    if (this.animFinished()) {
                        this.release(true);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // The contact test is skipped in 1003 and 1004, and above 1002 it runs only while
        // altSprite has wflag 128. Entering 1003 on contact stops the same hit from firing again.
        if (this.state != 1003 && this.state != 1004 && (this.state <= 1002 || Unit.altSprite.hasWFlag(128))) {
            this.engageTarget(Unit.altSprite);
            if (boxIntersects(Unit.player.bounds, this.bounds)) {
                GameScreen.switchScreen(24);
                GameScreen.switchScreen(16);
                Unit.player.notifyUnit(1, this);
                this.handleEvent(0, 1003, 0);
            }
        }
        ++this.age;
    }
    
    private void updateTrigger2() {
        if (this.state == 1051) {
            // Tiles are 40 px and the box centre picks the tile. For example, a centre x of 130
            // falls in column 3.
            if (this.tileTypeAt((this.bounds[0] + this.bounds[2] >> 1) / 40, (this.bounds[1] + this.bounds[3] >> 1) / 40) != 2 && !boxIntersects(this.bounds, Unit.player.prevBounds)) {
                // If the trigger is not fired, an active (bit 4096) type-33 unit under the box
                // ends it quietly with setFreeze(6).
                for (Unit unit = firstActor; unit != null; unit = unit.nextActor) {
                    if ((unit.flags & 0x1000) != 0x0 && unit.type == 33 && boxIntersects(this.bounds, unit.bounds)) {
                        this.handleEvent(0, 1052, 0);
                        this.setFreeze(6);
                        return;
                    }
                }
                return;
            }
            // Tile type 2 or contact with the player's prevBounds fires the trigger with argument
            // 2 and a sound. Only contact notifies the player.
            this.handleEvent(0, 1052, 2);
            this.playSound(this.stats[7] + 2, 2);
            if (boxIntersects(this.bounds, Unit.player.prevBounds)) {
                Unit.player.notifyUnit(1, this);
            }
        }
    }
    
    /**
     * stats[10] picks the behaviour. With 0, the unit pushes the player and is released once
     * sequence stats[7] + 2 finishes. With 1, player contact starts a pause.
     */
    private void updateMode() {
        if (this.stats[10] == 0 && this.anim.sequenceIndex == this.stats[7] + 2) {
            if (this.animFinished()) {
                this.release(true);
            }
        }
        else {
            this.updateLink();
        }
        if (this.stats[10] == 0) {
            if (Unit.player.hasWFlag(128)) {
                if (boxIntersects(Unit.player.bounds, this.bounds)) {
                    this.playSound(this.stats[7] + 2, 2);
                }
            }
            else {
                this.pushOther(Unit.player);
            }
        }
        else if (this.stats[10] == 1) {
            if (boxIntersects(Unit.player.bounds, this.bounds)) {
                GameScreen.beginPause(0);
                // Resetting activeCount makes this block run once. The timestamp starts the 1000
                // ms wait checked below. This needs partner to be set.
                if (Unit.activeCount > 0) {
                    Unit.player.setFlag(16);
                    Unit.partner.setFlag(16);
                    Unit.lastActionTime = System.currentTimeMillis();
                    GameScreen.switchScreen(1);
                    Unit.activeCount = 0;
                }
            }
            if ((GameScreen.actionCount == 2 || GameScreen.actionCount == 1) && Unit.activeCount == 0 && System.currentTimeMillis() - Unit.lastActionTime > 1000L) {
                GameScreen.gameMode = 2;
            }
        }
    }
    
    /**
     * innerBox is a static scratch box shared with updateState and rebuilt on every call. Its
     * origin is stats[2], stats[3] plus offset stats[8], stats[9], and its size is stats[10] by
     * stats[11]. For example, origin 100,200, offset 0,10 and size 40,60 give 100,210 to 140,270.
     */
    private void updateZone() {
        Unit.innerBox[0] = this.stats[2] + this.stats[8];
        Unit.innerBox[1] = this.stats[3] + this.stats[9];
        Unit.innerBox[2] = Unit.innerBox[0] + this.stats[10];
        Unit.innerBox[3] = Unit.innerBox[1] + this.stats[11];
        switch (this.state) {
            case 1000: {
                if (boxIntersects(Unit.innerBox, Unit.player.bounds)) {
                    this.handleEvent(0, 1001, 0);
                    break;
                }
                break;
            }
            case 1001: {
                if (this.posY2 >= Unit.innerBox[3]) {
                    this.handleEvent(0, 1002, 0);
                    break;
                }
                break;
            }
            case 1003: {
                // stats[12] == 1 holds the unit still in 1003, so it never returns to 1000.
                if (this.stats[12] == 1) {
                    this.setSpeedY(0);
                    break;
                }
                if (this.posY2 <= Unit.innerBox[1]) {
                    this.handleEvent(0, 1000, 0);
                    // posY is snapped to the box top in fixed point, so the unit rests exactly on
                    // the edge when 1000 re-arms.
                    this.posY = (Unit.innerBox[1] << Engine.shift);
                    break;
                }
                break;
            }
        }
        this.canInteractWith(Unit.player);
    }
    
    /**
     * Attaches only when the player is type one, in mode 393216 with state 0 or 1, without wflags
     * 128 or 65536, and with prevBounds overlapping this box. The unit must also lie in the
     * direction the player faces and face the same way.
     */
    private boolean tryAttachToHero() {
        if (!Unit.player.isTypeOne() || Unit.player.mode != 393216 || (Unit.player.state != 0 && Unit.player.state != 1) || Unit.player.hasWFlag(128) || !boxIntersects(this.bounds, Unit.player.prevBounds) || Unit.player.hasWFlag(65536) || Unit.player.state == 40) {
            return false;
        }
        final Unit player = Unit.player;
        if (directionTo(this.posX - Unit.player.posX, this.posY - Unit.player.posY) == Unit.player.direction && this.currentDirection() == Unit.player.direction && !Unit.player.hasWFlag(536870912) && !Unit.player.hasWFlag(268435456)) {
            Unit.player.playAnimation(69, Unit.player.direction, 2);
            if (this.state == 1000) {
                Unit.player.addWFlag(65536);
            }
            else {
                // 327680 is 65536 | 262144, so both bits are added when the state is not 1000.
                Unit.player.addWFlag(327680);
            }
            Unit.player.setModeState(393216, 39);
            Unit.player.stats[8] = this.stats[8];
            return true;
        }
        return false;
    }
    
    private void updateState() {
        switch (this.state) {
            case 1003:
            case 1000: {
                // A hit from the player's target while the player is in state 48 takes priority
                // over pushing: 1000 moves to 1002 and 1003 moves to 1005.
                if (Unit.player.state == 48 && Unit.player.target != null && boxIntersects(this.bounds, Unit.player.target.bounds)) {
                    int n;
                    if (this.state == 1000) {
                        n = 1002;
                    }
                    else {
                        n = 1005;
                    }
                    this.handleEvent(0, n, 0);
                    break;
                }
                this.pushOther(Unit.player);
                if (this.tryAttachToHero()) {
                    this.handleEvent(0, 1007, 0);
                    break;
                }
                this.engageTarget(Unit.player);
                break;
            }
            case 1001:
            case 1004: {
                // Movement here runs only in hard mode with flag 0x4.
                if (!this.isHardMode() || (this.flags & 0x4) == 0x0) {
                    break;
                }
                if (this.direction == 2 || this.direction == 3) {
                    int n3;
                    if (this.direction == 2) {
                        n3 = -ScreenLayout.scoreWidth;
                    }
                    else {
                        n3 = ScreenLayout.scoreWidth;
                    }
                    this.setSpeedX(n3);
                    // A limits[4] of zero ends the move at once: 1001 moves to 1002 and 1004 moves
                    // to 1005.
                    if (this.limits[4] == 0) {
                        int n4;
                        if ((this.state != 1001)) {
                            n4 = 1005;
                        }
                        else {
                            n4 = 1002;
                        }
                        this.handleEvent(0, n4, 0);
                        break;
                    }
                    // The probe box keeps the unit's width and height with its bottom at
                    // limits[3]. For example, a height of 40 and limits[3] of 400 give 360 to 400,
                    // and the leading edge tile is the one tested.
                    Unit.innerBox[0] = this.bounds[0];
                    Unit.innerBox[2] = this.bounds[2];
                    Unit.innerBox[3] = this.limits[3];
                    Unit.innerBox[1] = Unit.innerBox[3] - (this.bounds[3] - this.bounds[1]);
                    // Stops on tile type 2 only while activeTarget is null.
                    if (((this.direction == 3 && this.tileTypeAt(Unit.innerBox[2] / 40, Unit.innerBox[3] / 40) == 2) || (this.direction == 2 && this.tileTypeAt(Unit.innerBox[0] / 40, Unit.innerBox[3] / 40) == 2)) && Unit.activeTarget == null) {
                        int n5;
                        if ((this.state != 1001)) {
                            n5 = 1005;
                        }
                        else {
                            n5 = 1002;
                        }
                        this.handleEvent(0, n5, 0);
                    }
                }
                else if (this.direction == 0 || this.direction == 1) {
                    this.setSpeedX(0);
                    int n6;
                    if (this.direction == 0) {
                        n6 = -ScreenLayout.scoreHeight;
                    }
                    else {
                        n6 = ScreenLayout.scoreHeight;
                    }
                    this.setSpeedY(n6);
                    Unit.innerBox[0] = this.limits[2];
                    Unit.innerBox[2] = Unit.innerBox[0] + (this.bounds[2] - this.bounds[0]);
                    Unit.innerBox[1] = Unit.innerBox[1];
                    Unit.innerBox[3] = Unit.innerBox[3];
                    if (this.tileTypeAt((Unit.innerBox[0] + Unit.innerBox[2] >> 1) / 40, Unit.innerBox[3] / 40) == 2 && Unit.activeTarget == null) {
                        int n17;
                        if ((this.state != 1001)) {
                            n17 = 1005;
                        }
                        else {
                            n17 = 1002;
                        }
                        this.handleEvent(0, n17, 0);
                    }
                }
                // The unit is released, clearing extraUnit, as soon as its pixel position leaves
                // the camera rectangle. Points on the edges count as inside.
                if (this.posX2 <= Unit.cameraX + ScreenLayout.screenWidth && this.posX2 >= Unit.cameraX && this.posY2 <= Unit.cameraY + ScreenLayout.screenHeight && this.posY2 >= Unit.cameraY) {
                    break;
                }
                Unit.extraUnit = null;
                this.release(true);
                break;
            }
            case 1007: {
                // Released once the player's animation reaches frame 2.
                if (Unit.player.anim.frameIndex >= 2) {
                    this.release(true);
                }
                break;
            }
        }
    }

}
