package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Actor
    implements ScreenLayout
{

    static Actor head;
    private static int lockFront;
    private static int action;
    private static int leftTileType;
    private static int lockRight;
    private static boolean pushed;
    private static boolean canMoveA;
    private static boolean canMoveB;
    private static boolean checkingTiles;
    private static boolean centered;
    public static Actor firstPlayer;
    static Animation companion;
    static Actor player;
    static Actor partner;
    private static Actor bossSprite;
    public static Actor defaultSprite;
    private static Actor chaseTarget;
    static int cameraX;
    static int cameraY;
    static Actor cameraZone;
    private static Actor activeActor;
    private static int rectBuf[];
    Actor nextActor2;
    int type;
    int posX;
    int posY;
    public Actor target;
    int posX2;
    int posY2;
    int velX;
    int velY;
    private int depth;
    private int priority;
    int flags;
    private short stats[];
    int limits[];
    private int groupId;
    private long timer;
    Animation anim;
    private int altId;
    public int bounds[];
    private int prevBounds[];
    private int areaBounds[];
    public int mode;
    public int state;
    private int direction;
    private int cooldown2 = 0;

    private void pushOther(Actor actor)
    {
        if(actor.state == 56)
            return;
        // Vertical tolerance for pushing. It defaults to this actor's own height. Hard mode makes
        // it 40. Type 8 always uses its own height, even in hard mode. Type 4 uses 120 while the
        // other actor moves vertically. Type 15 in state 1021 uses the other actor's height.
        int i = bounds[3] - bounds[1];
        if(isHardMode())
            i = 40;
        if(type == 8)
        {
            i = bounds[3] - bounds[1];
        } else
        if(type == 4)
        {
            if(actor.velY != 0)
                i = 120;
        } else
        if(type == 15 && state == 1021)
            i = actor.bounds[3] - actor.bounds[1];
        if(boxIntersects(actor.bounds, bounds))
            if(type == 29 || Math.abs(isSpecialMoving(true) ? actor.bounds[1] : actor.posY2 - posY2) < i)
            {
                if(type == 25 && state == 1010 && actor.posY2 > posY2 && actor.velY < 0)
                {
                    actor.posY2 = i + posY2;
                    actor.posX = actor.posX2 << Config.fpShift;
                    actor.posY = actor.posY2 << Config.fpShift;
                    actor.updateBounds();
                } else
                {
                    if(actor.posX2 <= posX2 && (actor.velX > 0 || velX < 0 || type == 29))
                    {
                        int j = getTileAt(actor.posX2 / 40, (actor.bounds[3] + 1) / 40);
                        int l = getTileAt(actor.posX2 / 40 - 1, (actor.bounds[3] + 1) / 40);
                        // On tiles 13 or 14, or tile 2 with 14 to its left, the pushed actor moves
                        // down by half the overlap. On tile 6 it moves down by the full overlap.
                        if(j == 13 || j == 14 || j == 2 && l == 14)
                        {
                            actor.posY2 += Math.abs(bounds[0] - actor.bounds[2] + 1) >> 1;
                            actor.setSpeedY(1);
                        } else
                        if(j == 6)
                        {
                            actor.posY2 += Math.abs(bounds[0] - actor.bounds[2] + 1);
                            actor.setSpeedY(1);
                        }
                        // This is how far the pushed actor's left edge sits into its tile column.
                        // If the overlap is larger and the column to the left is tile 2, the left
                        // edge is snapped to the column boundary instead. For example, a left edge
                        // at 85 gives 5; with an overlap of 12 and tile 2 in column 1, the edge
                        // lands at 80.
                        int i1 = actor.bounds[0] % 40;
                        if(Math.abs(bounds[0] - actor.bounds[2] + 1) > i1)
                        {
                            if(getTileAt(actor.bounds[0] / 40 - 1, actor.bounds[3] / 40) == 2)
                                actor.posX2 = (actor.bounds[0] / 40) * 40 + (actor.posX2 - actor.bounds[0]);
                            else
                                actor.posX2 = (bounds[0] - (actor.bounds[2] - actor.posX2)) + 1;
                        } else
                        {
                            actor.posX2 = (bounds[0] - (actor.bounds[2] - actor.posX2)) + 1;
                        }
                        if((type != 9 || actor.mode != 0x20000 || actor.state < 100 || actor.state > 102) && type != 4)
                            actor.setSpeedX(0);
                    } else
                    if(actor.posX2 > posX2 && (actor.velX < 0 || velX > 0 || type == 29))
                    {
                        int k = getTileAt(actor.posX2 / 40, (actor.bounds[3] + 1) / 40);
                        int i2 = getTileAt(actor.posX2 / 40 - 1, (actor.bounds[3] + 1) / 40);
                        if(k == 12 || k == 11 || k == 2 && i2 == 11)
                        {
                            actor.posY2 += Math.abs(bounds[2] - actor.bounds[0] - 1) >> 1;
                            actor.setSpeedY(1);
                        } else
                        if(k == 5)
                        {
                            actor.posY2 += Math.abs(bounds[2] - actor.bounds[0] - 1);
                            actor.setSpeedY(1);
                        }
                        // This is the gap from the pushed actor's right edge to the next column
                        // boundary. A right edge at 115 gives 5. If the overlap exceeds it and the
                        // next column is tile 2, the edge lands at 120.
                        int j1 = 40 - actor.bounds[2] % 40;
                        if(Math.abs(bounds[2] - actor.bounds[0] - 1) > j1)
                        {
                            if(getTileAt(actor.bounds[2] / 40 + 1, actor.bounds[3] / 40) == 2)
                                actor.posX2 = (actor.bounds[2] / 40 + 1) * 40 - (actor.bounds[2] - actor.posX2);
                            else
                                actor.posX2 = (bounds[2] + (actor.posX2 - actor.bounds[0])) - 1;
                        } else
                        {
                            actor.posX2 = (bounds[2] + (actor.posX2 - actor.bounds[0])) - 1;
                        }
                        // Type 4, and type 9 pushing an actor in mode 0x20000 with state 100 to
                        // 102, leave the pushed actor's horizontal speed alone. Otherwise an actor
                        // in special state 2 without W flag 512 turns away and reverses, and any
                        // other actor stops.
                        if((type != 9 || actor.mode != 0x20000 || actor.state < 100 || actor.state > 102) && type != 4)
                            if(!actor.hasWFlag(512) && actor.isSpecialState2() && actor.isFacingLeft() && posX < actor.posX)
                            {
                                actor.setFacingLeft(false);
                                actor.setSpeedX(-actor.velX);
                            } else
                            if(!actor.hasWFlag(512) && actor.isSpecialState2() && !actor.isFacingLeft() && posX > actor.posX)
                            {
                                actor.setFacingLeft(true);
                                actor.setSpeedX(-actor.velX);
                            } else
                            if(!actor.isSpecialState2() || actor.hasWFlag(512))
                                actor.setSpeedX(0);
                    } else
                    if(isSpecialMoving(true))
                    {
                        if(actor.posY2 > posY2 && actor.velY < 0)
                        {
                            actor.posY2 = posY2 + (bounds[3] - bounds[1]) + (halfHeight(actor.bounds) << 1);
                            actor.setSpeedY(0);
                        } else
                        if(velY > 0 && actor.posY2 > posY2 && actor.velY == 0)
                            actor.attachTo(1, this);
                    }
                    // posX2/posY2 were edited in pixels, so the fixed-point fields and bounds must
                    // be rebuilt from them.
                    actor.posX = actor.posX2 << Config.fpShift;
                    actor.posY = actor.posY2 << Config.fpShift;
                    actor.updateBounds();
                    if(actor.mode == 0x10000 && actor.state == 43)
                        actor.handleEvent(0x20000, 45, 0);
                    if(isHardMode())
                    {
                        if(actor.posY2 <= posY2 && actor.velY > 0)
                            actor.posY2 = posY2 - i;
                        else
                        if(actor.posY2 > posY2 && actor.velY < 0)
                            actor.posY2 = i + posY2;
                        actor.posY = actor.posY2 << Config.fpShift;
                    }
                }
            }
    }

    private boolean isSpecialMoving(boolean flag)
    {
        return type == 25 && (!flag || (flags & 2) != 0) && state == 1009;
    }

    /**
     * Works on the other actor's prevBounds against this actor's area. First it pushes the actor's
     * centre half its width outside a side edge. Then it places it on the top edge or below the
     * bottom edge, keeping the offset between posY2 and its bottom. Returns true only when the
     * vertical pass ran.
     */
    private boolean collideWithSprite(Actor actor)
    {
        boolean flag = false;
        if(actor.state == 56)
            return flag;
        int i = actor.prevBounds[3] - actor.prevBounds[1];
        int j = actor.prevBounds[3] - actor.posY2;
        int ai[] = areaBounds;
        int k = ai[0];
        int l = ai[1];
        int i1 = ai[2];
        int j1 = ai[3];
        if(boxIntersects(actor.prevBounds, ai))
        {
            if(isBlockedBy(ai, actor))
                return flag;
            boolean flag1 = false;
            // The vertical margin uses velY rounded to whole pixels, passed through scaleFixed.
            if(actor.posX2 < k && actor.prevBounds[3] > l - scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) && actor.prevBounds[1] < j1 - scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) && (actor.velX > 0 || velX < 0))
            {
                actor.posX2 = k - (actor.prevBounds[2] - actor.prevBounds[0]) / 2;
                flag1 = true;
            } else
            if(actor.posX2 > i1 && actor.prevBounds[3] > l - scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) && actor.prevBounds[1] < j1 - scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) && (actor.velX < 0 || velX > 0))
            {
                actor.posX2 = (actor.prevBounds[2] - actor.prevBounds[0]) / 2 + i1;
                flag1 = true;
            }
            if(flag1)
            {
                actor.posX = actor.posX2 << Config.fpShift;
                actor.updateBounds();
            }
        }
        if(boxIntersects(actor.prevBounds, ai) && !isBlockedBy(ai, actor))
        {
            if(actor.prevBounds[3] > l && actor.prevBounds[1] < l && actor.prevBounds[3] + scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) < j1 && (actor.velY > 0 || velY < 0))
            {
                actor.posY2 = l - j;
            } else
            if(actor.prevBounds[1] < j1 + i && actor.prevBounds[3] < j1 + i && actor.prevBounds[1] + scaleFixed(actor.velY + (1 << Config.fpShift - 1) >> Config.fpShift) > l && (actor.velY < 0 || velY > 0))
            {
                if(actor.isSpecialState2())
                    actor.posY2 = j1 - j;
                else
                    actor.posY2 = (j1 + i) - j;
            }
            actor.posY = actor.posY2 << Config.fpShift;
            flag = true;
        }
        return flag;
    }

    /**
     * Scans every actor with flag 0x1000, type 25, state 1009 or 1010 and stats[8] equal to
     * groupId. With flag set it restarts their timers from stats[15] and returns true. Otherwise
     * it returns false if any timer is still running. An empty list gives true.
     */
    private boolean allowsRide(boolean flag)
    {
        for(Actor actor = head; actor != null; actor = actor.nextActor2)
            if((actor.flags & 0x1000) != 0 && actor != this && actor.type == 25 && (actor.state == 1009 || actor.state == 1010) && actor.stats[8] == groupId)
                if(flag)
                    actor.timer = actor.stats[15];
                else
                if(actor.timer > 0L)
                    return false;

        return true;
    }

    /**
     * A null actor is ignored. The shared chaseTarget is always cleared along with the actor's own
     * target.
     */
    private static void reset(Actor actor)
    {
        if(actor != null)
        {
            actor.handleEvent(0, 1002, 0);
            actor.playAnimation(15, actor.direction, 2);
            actor.stats[12] = -1;
            actor.target = null;
            chaseTarget = null;
            actor.timer = 8000;
        }
    }

    /**
     * Probes the columns one pixel outside each side, from the top down to 20 px above the bottom.
     * A side blocks on a tile type above 0 that is not a combat type, 1 or 8. Heavy units are also
     * blocked by tile 2. The scan stops at the first blocking row.
     */
    private void collideWithTiles(boolean flag)
    {
        checkingTiles = true;
        int i = alignToTrack();
        int j = bounds[1];
        canMoveA = false;
        canMoveB = false;
        pushed = false;
        leftTileType = 0;
        lockRight = 0;
        // j still holds the top from before this adjustment. The push-down adds 40 - j % 40 + 1
        // pixels; a top at 85 moves to 121, one pixel into the next row.
        if(centered)
            if(action > 0 && mode != 0x30000)
                posY -= i << Config.fpShift;
            else
            if(lockFront > 0 && lockFront != 1 && lockFront != 3 && lockFront != 8)
            {
                pushed = true;
                posY += 40 - (j % 40) + 1 << Config.fpShift;
            }
        updateBounds();
        int i1 = bounds[0] - 1;
        int j1 = bounds[2] + 1;
        int k1 = bounds[1];
        int l1 = bounds[3] - 20;
        // scan the tile columns just left and right of the bounds for blocking tiles
        for(int i2 = k1 / 40; i2 <= l1 / 40; i2++)
        {
            int j2 = getTileAt(i1 / 40, i2);
            if(j2 > leftTileType)
            {
                leftTileType = j2;
                if(leftTileType > 0 && !isCombatType(leftTileType) && leftTileType != 1 && leftTileType != 8)
                {
                    canMoveA = true;
                    if(isSpecialState2() && stats[12] != 4)
                        setFacingLeft(false);
                }
            }
            if(isHeavyUnit() && j2 == 2)
                canMoveA = true;
            int k2 = getTileAt(j1 / 40, i2);
            if(k2 > lockRight)
            {
                lockRight = k2;
                if(lockRight > 0 && !isCombatType(lockRight) && lockRight != 1 && lockRight != 8)
                {
                    canMoveB = true;
                    if(isSpecialState2() && stats[12] != 4)
                        setFacingLeft(true);
                }
            }
            if(isHeavyUnit() && k2 == 2)
                canMoveB = true;
            if(canMoveA || canMoveB)
                break;
        }

        // Nothing moves when both sides or neither side block. Otherwise the actor is moved out of
        // the wall, and a type 9 target is shifted by the same amount.
        if(this != partner && checkingTiles)
            if(canMoveA == canMoveB)
            {
                canMoveA = canMoveB = false;
            } else
            {
                int l2;
                if(velX > 0)
                {
                    if(canMoveB || !canMoveA)
                    {
                        int j3 = posX;
                        // Moving left by j1 % 40 puts the right edge just before the column
                        // boundary. A right edge at 125 gives j1 = 126 and l2 = 6, so the edge
                        // becomes 119.
                        l2 = j1 % 40;
                        j3 -= l2 << Config.fpShift;
                        posX = j3;
                        alignToTrack();
                        if(target != null && target.type == 9)
                            target.posX -= l2 << Config.fpShift;
                    } else
                    {
                        int i3 = posX;
                        // Adding 40 keeps the modulo non-negative when i1 is -1. For a left edge
                        // at 85, i1 = 84, l2 = 35 and the left edge becomes 120.
                        l2 = 40 - (i1 + 40) % 40 - 1;
                        i3 += l2 << Config.fpShift;
                        posX = i3;
                        alignToTrack();
                        if(target != null && target.type == 9)
                            target.posX += l2 << Config.fpShift;
                    }
                } else
                if(canMoveA)
                {
                    int k3 = posX;
                    l2 = 40 - (i1 + 40) % 40 - 1;
                    k3 += l2 << Config.fpShift;
                    posX = k3;
                    alignToTrack();
                    if(target != null && target.type == 9)
                        target.posX += l2 << Config.fpShift;
                } else
                {
                    int l3 = posX;
                    l2 = j1 % 40;
                    l3 -= l2 << Config.fpShift;
                    posX = l3;
                    alignToTrack();
                    if(target != null && target.type == 9)
                        target.posX -= l2 << Config.fpShift;
                }
            }
        updateBounds();
        // A downward push in mode 0x20000 state 102 advances to state 103.
        if(pushed && mode == 0x20000 && state == 102)
            setModeAndState(0x20000, 103);
    }

    static void setSelected(Actor actor)
    {
        // -129 clears bit 128 on the previously selected zone, but only for stats[8] 2 or 3.
        if(cameraZone != null && (cameraZone.stats[8] == 2 || cameraZone.stats[8] == 3))
            cameraZone.flags &= -129;
        cameraZone = actor;
    }

    private void playAnimation(int i, int j, int k)
    {
        if(hasWFlag(1))
            if(state == 1000)
                i = 27;
            else
            if(state == 1002)
                i = 35;
            else
            if(state == 1001)
                i = 29;
            else
            if(state == 1007)
                i = 30;
            else
            if(state == 1008)
                i = 31;
        if(type == 7 && stats[12] == 4 && hasWFlag(512))
        {
            if(state == 1051 || state == 1053)
                i = 12;
            else
            if(state == 1052)
                i = 15;
        }
        if(hasWFlag(0x10000))
        {
            if(i == 2)
                i = 72;
            else
            if(i == 8)
                i = 75;
            else
            if(i == 41)
                i = 81;
        }
        // Directions 2, 4 and 6 set facing-left and 3, 5 and 7 clear it, both playing i. Direction
        // 1 plays i + 1 and 0 plays i + 2. Any other value plays nothing.
        if(j == 2 || j == 4 || j == 6)
        {
            playSound(i, k);
            setFlag(1);
        } else
        if(j == 3 || j == 5 || j == 7)
        {
            playSound(i, k);
            flags &= -2;
        } else
        if(j == 1)
            playSound(i + 1, k);
        else
        if(j == 0)
            playSound(i + 2, k);
    }

    public static void swapPlayers(Actor actor)
    {
        if(actor == firstPlayer)
        {
            if(player != firstPlayer)
                Controller.playSfx(48);
            // Reads the current player's position before player is reassigned, so the new player
            // appears where the old one stood.
            firstPlayer.setPosition(player.posX, player.posY);
            player = firstPlayer;
            partner = defaultSprite;
            activeActor = firstPlayer;
        } else
        {
            if(player != defaultSprite)
                Controller.playSfx(49);
            defaultSprite.setPosition(player.posX, player.posY);
            player = defaultSprite;
            partner = firstPlayer;
            activeActor = defaultSprite;
        }
        // Priorities must be set before sortActor, which reorders by them.
        player.priority = 100;
        sortActor(player);
        partner.priority = 101;
        sortActor(partner);
        player.resetVelocity();
        partner.resetVelocity();
        if(isHardMode())
        {
            Controller.hardModeActive = true;
            player.setModeAndState(0x60000, 0);
            partner.setModeAndState(0x80000, 15);
            player.setFlag(4);
            partner.setFlag(4);
        } else
        {
            player.handleEvent(0x10000, 0, 0);
            partner.handleEvent(0x50000, 200, 0);
            player.flags &= -5;
            partner.flags &= -5;
            player.setState(101);
            partner.setState(100);
        }
        // Created once, on the first swap only.
        if(bossSprite == null)
        {
            bossSprite = createActor(5, 6, 6, player.posX2, player.bounds[1], 0, 0);
            bossSprite.setFlag(256);
            bossSprite.timer = 5000;
        }
        if(Hud.get(0).getSelection() != null)
            if(player.isHeavyUnit())
                Hud.get(0).setOption(4, 1);
            else
                Hud.get(0).setOption(3, 1);
    }

    private boolean moveToward(int i, int j, int k)
    {
        boolean flag = false;
        int l = approxDistance(posX - j, posY - k);
        // Below half the approach range the target is reached exactly. Below the full range the
        // speed is halved. Only the first case returns true.
        if(l < i / Config.approachFrames / 2)
        {
            // close enough: set a speed that reaches the target in one frame
            int i1 = j - posX;
            int j1 = k - posY;
            // Doubles the scaled delta, divides, adds 1 and halves, which rounds to the nearest
            // speed. With a shift of 8, a delta of 10 and a frameDuration of 60: 5120 / 60 = 85,
            // plus 1 gives 86, halved gives 43 (42.67 exact). The long cast keeps the shift from
            // overflowing.
            setSpeedX((int)(((long)i1 << Config.fpShift << 1) / Controller.frameDuration + 1L) >> 1);
            setSpeedY((int)(((long)j1 << Config.fpShift << 1) / Controller.frameDuration + 1L) >> 1);
            flag = true;
        } else
        if(l < i / Config.approachFrames)
            moveByAngle(i / 2, j - posX, k - posY);
        else
            moveByAngle(i, j - posX, k - posY);
        return flag;
    }

    private boolean checkCollision(Actor actor)
    {
        boolean flag = true;
        if(canHit(actor))
        {
            if(!isBehindTarget(actor) && state != 1065 && cooldown2 <= 0)
                setFacingLeft(!isFacingLeft());
        } else
        {
            flag = false;
        }
        return flag;
    }

    private void moveByAngle(int i, int j, int k)
    {
        int l = GLLib.v(j, k);
        // The long product is rounded to nearest before the fixed-point fraction is dropped.
        setSpeedX((int)((long)((long)i * GLLib.X(l)) + (1 << Config.fpShift - 1) >> Config.fpShift));
        setSpeedY((int)((long)((long)i * GLLib.X(GLLib.jI - l)) + (1 << Config.fpShift - 1) >> Config.fpShift));
    }

    private boolean canHit(Actor actor)
    {
        boolean flag = false;
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        switch(type)
        {
        case 7:
        case 35:
            if(isHardMode())
            {
                if(hasInteractArea())
                    return overlapsRect(actor.prevBounds[0] + actor.prevBounds[2] >> 1, actor.prevBounds[1] + actor.prevBounds[3] >> 1, areaBounds);
                return true;
            }
            l = -limits[2];
            j = limits[2];
            i = hasWFlag(512) ? -1200 : -120;
            // The early reject allows a vertical gap of 240, or 1320 with W flag 512.
            if(Math.abs(posY2 - actor.posY2) > 120 - i)
                return flag;
            if(hasInteractArea())
            {
                int i1 = actor.bounds[0] + actor.bounds[2] >> 1;
                int j1 = actor.posY2;
                int l1 = bounds[1] + bounds[3] >> 1;
                rectBuf[0] = areaBounds[0];
                rectBuf[2] = areaBounds[2];
                rectBuf[1] = l1 + i;
                rectBuf[3] = l1 + 120;
                return hasWFlag(1024) ? overlapsRect(i1, j1, areaBounds) : overlapsRect(i1, j1, rectBuf);
            }
            k = 120;
            break;
        }
        int k1 = actor.bounds[0] + actor.bounds[2] >> 1;
        int i2 = actor.posY2;
        int j2 = stats[2];
        int k2 = bounds[1] + bounds[3] >> 1;
        // mirror the horizontal range when facing left
        if(isFacingLeft())
        {
            int i3 = -j;
            j = -l;
            l = i3;
        }
        int ai[] = {
            l + j2, k2 + i, j + j2, k2 + k
        };
        flag = overlapsRect(k1, i2, ai);
        return flag;
    }

    /**
     * Returns 4 when the bounds overlap. Only a type 7 actor behind its target can return 1, or 4
     * when within 120 horizontally and 40 vertically. Everything else gives 0.
     */
    private int getDistanceClass(Actor actor)
    {
        int i = 4;
        int j = Math.abs(actor.posX2 - posX2);
        int k = Math.abs(actor.posY2 - posY2);
        if(!boxIntersects(actor.bounds, bounds))
            if(!isBehindTarget(actor))
            {
                i = 0;
            } else
            {
                if(type == 7)
                {
                    if(hasInteractArea())
                    {
                        if(actor.posX2 >= areaBounds[0] && actor.posX2 <= areaBounds[2] && actor.posY2 >= areaBounds[1] && actor.posY2 <= areaBounds[3])
                        {
                            if(j >= 0 && j <= 120 && k <= 40)
                                return i;
                            return 1;
                        }
                    } else
                    if(k >= -120 && k <= 120)
                    {
                        if(j >= 0 && j <= 120 && (k <= 40 || isCombatType(getTileAt(player.posX2 / 40, (player.bounds[3] + 1) / 40))))
                            return i;
                        if(j <= limits[2])
                            return 1;
                    }
                }
                i = 0;
            }
        return i;
    }

    private static Actor createSprite(int i, int j, int k)
    {
        return createActor(12, 9, i, j, k, 0, 0);
    }

    public final void playSound(int i, int j)
    {
        // Bit 2 selects direction 1, otherwise -1. Bit 1 restarts a sequence that is already
        // playing. Bit 0x10 jumps to the last frame. Type 21 mirrors the sequence on companion.
        int k = (j & 2) != 0 ? 1 : -1;
        if((j & 1) != 0 && anim.currentSequence == i)
            anim.startSequence(-1, k);
        anim.startSequence(i, k);
        if(type == 21)
            companion.startSequence(i, k);
        if((j & 0x10) != 0)
            anim.setFrame(anim.getFrameCount() - 1);
    }

    public final void setPosition(int i, int j)
    {
        posX = i;
        posY = j;
        // Rounds the fixed-point position to the nearest whole pixel: half a unit is added before
        // the shift, and the shift binds after the addition. With a shift of 8, 4736 (18.5 px)
        // gives 19.
        posX2 = posX + (1 << Config.fpShift - 1) >> Config.fpShift;
        posY2 = posY + (1 << Config.fpShift - 1) >> Config.fpShift;
        if(anim != null)
        {
            Animation animation = anim;
            // The animation is placed relative to the camera, not in world pixels.
            int k = posX2 - cameraX;
            int l = posY2 - cameraY;
            animation.x = k;
            animation.y = l;
        }
    }

    final void clearHiddenFlag()
    {
        // -4097 clears bit 4096; bit 2048 is then set.
        flags &= -4097;
        setFlag(2048);
    }

    final void clearDeadFlag()
    {
        // -2049 clears bit 2048; bit 4096 is then set.
        flags &= -2049;
        setFlag(4096);
    }

    final boolean isFacingLeft()
    {
        return (flags & 1) != 0;
    }

    public final void resetVelocity()
    {
        setSpeedX(0);
        setSpeedY(0);
    }

    public final void setState(int i)
    {
        // This writes depth. The active list is re-sorted only when the value changes.
        if(i != depth)
        {
            depth = i;
            sortActive();
        }
    }

    final boolean hasWFlag(int i)
    {
        return (altId & i) != 0;
    }

    final void setFlag(int i)
    {
        flags |= i;
    }

    final void addWFlag(int i)
    {
        altId |= i;
    }

    final void clearWFlag(int i)
    {
        altId &= ~i;
    }

    final void refreshAnimation()
    {
        release(true);
    }
}
