package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Actor implements Constants
{
    public static short currentItemId;
    public static int bossCount;
    static SoundManager effectSound;
    private static Actor firstActor;
    static Actor player;
    static Actor partner;
    public static int activeCount;
    public static int kills;
    public static int killsInBatch;
    public static int bonusCount;
    public static int lifeCount;
    public static int counterA;
    public static int coinCount;
    public static int counterC;
    private static Actor blockingUnit;
    private static Actor extraUnit;
    static int cameraX;
    static int cameraY;
    private static Actor pendingHead;
    public static Actor[] actors = new Actor[50];
    public static boolean[] actorFlags = new boolean[50];
    private static Actor lastTarget;
    static Actor focusActor;
    public static short freeSlots[];
    public static short bossIds[];
    private static int[] frameIds;
    private Actor nextActor;
    int type;
    int posX;
    int posY;
    public Actor target;
    private Actor owner;
    int posX2;
    int posY2;
    int velY;
    int velX;
    private int extraSpeedX;
    private int extraSpeedY;
    private int depth;
    int flags;
    private short stats[];
    int limits[];
    private int cooldown;
    private int groupId;
    private long timer;
    private int chargeLevel;
    SoundManager anim;
    private int altId;
    public int bounds[];
    private int attackBox2[];
    public int mode;
    public int state;
    private int lastAction;
    private int transitionAction;
    private int animIndex;
    private int direction;
    int chargeCount = 0;

    /**
     * leaveState runs before mode and state are overwritten, so both hooks still see the old pair
     * in this.mode and this.state and the new pair in the arguments. lastAction keeps the old
     * packed action.
     */
    private void changeState(int mode, int state)
    {
        leaveState(mode, state);
        enterState(mode, state);
        lastAction = this.mode + this.state;
        this.mode = mode;
        this.state = state;
        animIndex = -1;
    }

    // action packs the mode in the high bits and the state in the low 16 bits
    private boolean dispatchEvent(int action, int arg)
    {
        if(action == -1)
            action = transitionAction;
        // A packed action of -1, either passed in or taken from transitionAction, means nothing is
        // applied and the method returns false.
        return action != -1 ? applyState(~0xffff & action, 0xffff & action, arg) : false;
    }

    private boolean enterState(int mode, int state)
    {
        if(player == this && !isHardMode() && !GameScreen.isSpecialMode2())
        {
            // This applies only to the player outside hard mode and special mode 2. It fires when
            // mode 0x20000 is entered from any mode but 0x30000 or 0x20000, or re-entered from
            // state 105.
            if(this.mode != 0x30000 && this.mode != 0x20000 && mode == 0x20000 || this.mode == 0x20000 && this.state == 105 && mode == 0x20000)
            {
                if(owner != null && owner.type == 4)
                {
                    setIdleState();
                    recordHistory(5);
                } else
                if(!isCarried())
                {
                    // With a moving owner the player dies, otherwise a replay starts.
                    if(owner != null && owner.velX != 0)
                        setDeadState();
                    else
                        startReplay();
                }
            }

            if(this.mode == 0x30000 && blockingUnit != null && blockingUnit.stats[7] == 0 && state != 5 && mode == 0x20000)
                setDeadState();

            if(this.mode == 0x10000 && mode == 0x40000)
                startReplay();

            // When the player is carried, the partner is moved to 0x50000/202 unless it is already
            // in 204 or has flag 0x2000000.
            if((this.mode == 0x20000 && mode == 0x10000 || this.mode == 0x20000 && mode == 0x20000 && state == 105) && isCarried() && partner.state != 204 && !partner.hasWFlag(0x2000000))
                partner.changeState(0x50000, 202);

            // Flag 0x1000000 records that mode 0x20000 was entered from 0x40000, and it is cleared
            // on any other entry.
            if(mode == 0x20000)
                if(this.mode == 0x40000)
                    addWFlag(0x1000000);
                else
                    clearWFlag(0x1000000);
        }

        switch(type)
        {
        case 1: // '\001'
            if(state == 59)
            {
                focusActor.playSound(focusActor.stats[7] + 1, 2);
                // Adding half a unit before the shift rounds to the nearest whole unit. With shift
                // 8, 384 + 128 = 512 and 512 >> 8 gives 2. The delta is taken before setPosition
                // moves the player, so the camera shifts by the same amount.
                int dx = focusActor.posX - player.posX + (1 << GameConfig.shift - 1) >> GameConfig.shift;
                int dy = focusActor.posY - player.posY + (1 << GameConfig.shift - 1) >> GameConfig.shift;
                if(lastTarget.stats[10] == 1)
                    setCamera(dx + cameraX, dy + cameraY);
                player.setPosition(focusActor.posX, focusActor.posY);
                GameScreen.beginCountdown(1);
            }
            break;

        case 2: // '\002'
        {
            // Case 2 only reacts to entering state 59, and even then not in the listed mode and
            // state combinations.
            if(mode == 0x40000 && state == 20 && !isHardMode() || mode == 0x20000 && state == 109
                    || state == 57 && isHeavyUnit() && type == player.type || state != 59)
                break;
            focusActor.playSound(focusActor.stats[7] + 1, 2);
            int dx = focusActor.posX - player.posX + (1 << GameConfig.shift - 1) >> GameConfig.shift;
            int dy = focusActor.posY - player.posY + (1 << GameConfig.shift - 1) >> GameConfig.shift;
            if(lastTarget.stats[10] == 1)
                setCamera(dx + cameraX, dy + cameraY);
            player.setPosition(focusActor.posX, focusActor.posY);
            GameScreen.beginCountdown(1);
            break;
        }

        case 3: // '\003'
            if(mode == 0 && state == 1001)
            {
                chargeLevel = 0;
                if(anim.sequenceIndex == 6)
                {
                    // activeCount is capped at 5. The branch below saves the old value before
                    // forcing it to 5.
                    if(activeCount < 5)
                        activeCount++;
                    GameScreen.switchScreen(27);
                } else
                if(anim.sequenceIndex == 7)
                {
                    GameScreen.savedActiveCount = activeCount;
                    activeCount = 5;
                    GameScreen.switchScreen(27);
                } else
                if(anim.sequenceIndex == 10)
                {
                    timer = 50L;
                    GameScreen.switchScreen(26);
                    lifeCount++;
                } else
                if(anim.sequenceIndex == 9)
                {
                    GameScreen.switchScreen(26);
                    counterA++;
                    coinCount++;
                    UiWidget.setVisibleRange(18, 23, true);
                    // Slots map to widgets 21 to 23. Earlier slots get frame 24, the current one
                    // frame 26, and later ones are hidden. When counterA reaches 3, every slot is
                    // moved to its fixed position.
                    for(int slot = 0; slot < 3; slot++)
                    {
                        if(slot < counterA - 1)
                            UiWidget.getWidgetOfCurrent(slot + 21).setFrame(24, 1);
                        else
                        if(slot == counterA - 1)
                            UiWidget.getWidgetOfCurrent(slot + 21).setFrame(26, 1);
                        else
                            UiWidget.setVisible(slot + 21, false);
                        if(counterA == 3)
                            UiWidget.getWidgetOfCurrent(slot + 21).moveTo(UiWidget.slotX[slot], UiWidget.slotY[slot]);
                    }
                    UiWidget.displayTimer = 20;
                    UiWidget.animating = false;
                } else
                if(anim.sequenceIndex == 8)
                {
                    GameScreen.switchScreen(26);
                    // kills saturates at 99.
                    if(++kills > 99)
                        kills = 99;
                    counterC++;
                } else
                if(anim.sequenceIndex == 13)
                {
                    player.addWFlag(16);
                    if(target != null)
                    {
                        target.release(true);
                        target = null;
                    }
                    release(true);
                    GameScreen.switchScreen(26);
                }
                setState(150);
                if(limits[3] <= 0)
                {
                    // remember which frame set matches the picked-up item
                    int slot;
                    // The search starts at index 1, so entry 0 never matches. limits[3] is only
                    // set while it is not positive and a match exists.
                    for(slot = 1; slot < frameIds.length && frameIds[slot] != anim.sequenceIndex; slot++) {}
                    if(slot < frameIds.length)
                        limits[3] = slot;
                }
                break;
            }
            if(mode == 0 && state == 1004)
            {
                chargeLevel = 0;
                // The player is attached first, then takes this actor's facing.
                player.attachTo(4, this);
                player.setFacingLeft(isFacingLeft());
                GameScreen.switchScreen(26);
                break;
            }
            if(mode == 0 && state == 1003)
            {
                flags &= ~0x20;
                if(target != null)
                    target.flags &= ~0x20;
                break;
            }
            if(mode == 0 && state == 1005)
            {
                setFlag(32);
                if(target != null)
                {
                    target.setFlag(32);
                    target.setPosition(posX, posY);
                }
                break;
            }
            if(mode == 0 && state == 1002)
                GameScreen.switchScreen(26);
            break;

        case 6: // '\006'
            if(state == 1001)
                UiWidget.getWidgetOfCurrent(10).setFrame(6, 1);
            if(state == 1003)
                GameScreen.switchScreen(10);
            break;

        case 7: // '\007'
            switch(state)
            {
            case 1001:
                if(hasWFlag(0x200))
                    GameScreen.switchScreen(15);
                break;

            case 1003:
                if(mode == 0x60000)
                    pendingHead = this;
                break;

            case 1008:
                GameScreen.switchScreen(16);
                spawnUnit(stats[14]);
                break;

            case 1017:
                chargeCount = 0;
                // State 1017 dereferences target without a null check, so a target must exist on
                // entry.
                target.release(true);
                target = null;
                break;

            case 1018:
                release(true);
                break;

            case 1047:
                GameScreen.switchScreen(21);
                break;

            case 1049:
                GameScreen.switchScreen(18);
                break;

            case 1050:
                spawnUnit(stats[14]);
                break;

            case 1058:
                GameScreen.switchScreen(13);
                break;

            case 1061:
                GameScreen.switchScreen(9);
                break;

            case 1066:
                GameScreen.switchScreen(13);
                break;
            }
            break;

        case 9: // '\t'
        {
            if(state != 1007 && state != 1010)
                break;
            Actor found = findBySerial(stats[8], false);
            if(found != null)
            {
                found.clearDeadFlag();
                if(!isHardMode())
                    found.setState(100);
                if(found.type == 7)
                    found.limits[7] = groupId;
            }
            spawnUnit(stats[9]);
            GameScreen.switchScreen(38);
            break;
        }

        case 13: // '\r'
            if(state == 1001)
            {
                spawnUnit(stats[8]);
                // The sprite is placed at the midpoint of box entries 0 and 2 and entries 1 and 3.
                // For example, 10 and 30 give 20.
                createSprite(3, attackBox2[0] + attackBox2[2] >> 1, attackBox2[1] + attackBox2[3] >> 1).setState(depth);
                GameScreen.switchScreen(38);
            }
            break;

        case 15: // '\017'
            if(state == 1006)
                timer = 1000L;
            else
            if(state == 1004)
                timer = 1000L;
            else
            if(state == 1003)
            {
                clearWFlag(2);
            } else
            if(state == 1022 || state == 1026)
            {
                timer = stats[14];
            }
            break;

        case 17: // '\021'
            if(state == 1003 && overlapsCamera(bounds))
                GameScreen.switchScreen(38);
            break;

        case 19: // '\023'
            if(state == 1003)
            {
                // The vertical speed is stats[9] converted to fixed point and scaled by
                // speedFactor.
                setSpeedY(speedFactor * (stats[9] << GameConfig.shift));
                GameScreen.switchScreen(36);
            }
            if(state == 1006)
                GameScreen.switchScreen(36);
            break;

        case 20: // '\024'
            if(state == 1000)
                timer = stats[11];
            else
            if(state == 1004)
            {
                release(true);
            } else
            if(state == 1003)
                GameScreen.switchScreen(13);
            break;

        case 21: // '\025'
            if(state == 2)
                GameScreen.resetScreen(25);
            if(state == 202)
                timer = 500L;
            else
            if(state == 0)
            {
                if((flags & 1) != 0)
                    flags &= -2;
            } else
            if(state == 204)
            {
                GameScreen.switchScreen(31);
                cooldown = 0;
            }
            break;

        case 22: // '\026'
            if(state == 1013)
                spawnUnit(stats[8]);
            break;

        case 23: // '\027'
            if(state == 1002)
                GameScreen.switchScreen(31);
            else
            if(state == 1001)
            {
                // posY2 holds whole units and posY the same value in fixed point.
                posY = (posY2 = cameraY) << GameConfig.shift;
                setState(150);
                GameScreen.switchScreen(37);
            }
            break;

        case 24: // '\030'
            if(state == 1004 || state == 1003)
                GameScreen.switchScreen(17);
            if(mode == 0 && state == 1001)
                release(true);
            break;

        case 25: // '\031'
            switch(state)
            {
            default:
                break;

            case 1001:
            case 1015:
                // The mask reads the short stats[9] as unsigned, so -1 becomes 65535.
                timer = stats[9] & 0xffff;
                break;
            case 1002:
            case 1008:
            case 1016:
                GameScreen.switchScreen(12);
                break;
            case 1020:
            case 1026:
                GameScreen.switchScreen(41);
                break;
            case 1003:
                GameScreen.switchScreen(11);
                break;
            case 1021:
            case 1027:
                GameScreen.switchScreen(41);
                break;
            }
            if((flags & 4) != 0)
                setState(101);
            break;

        case 27: // '\033'
        {
            if(state != 1001 && state != 1005)
                break;
            int bOffX = posX2;
            int bOffY = posY2;
            // A non-zero stats[12] or stats[13] replaces the actor's own position as the saved
            // offset, and both coordinates are taken from the stats.
            if(stats[12] != 0 || stats[13] != 0)
            {
                bOffX = stats[12];
                bOffY = stats[13];
            }
            // Once bossCount reaches 10, each new id overwrites the tenth entry instead of
            // advancing.
            if(bossCount >= 10)
                bossCount--;
            bossIds[bossCount++] = (short)groupId;
            GLLib.writeByte(GameScreen.saveData, 11, (byte)player.type);
            GLLib.writeInt(GameScreen.saveData, 12, player.flags);
            GLLib.writeInt(GameScreen.saveData, 16, player.altId);
            GLLib.writeByte(GameScreen.saveData, 20, (byte)activeCount);
            GLLib.writeShort(GameScreen.saveData, 23, (short)killsInBatch);
            GLLib.writeShort(GameScreen.saveData, 25, (short)bonusCount);
            GLLib.writeShort(GameScreen.saveData, 27, (short)lifeCount);
            GLLib.writeByte(GameScreen.saveData, 29, (byte)GameScreen.gameMode2);
            GLLib.writeByte(GameScreen.saveData, 30, (byte)counterC);
            GLLib.writeByte(GameScreen.saveData, 31, (byte)counterA);
            GLLib.writeByte(GameScreen.saveData, 32, (byte)coinCount);
            GLLib.writeShort(GameScreen.saveData, 33, (short)kills);
            GLLib.writeInt(GameScreen.saveData, 34, bOffX << GameConfig.shift);
            GLLib.writeInt(GameScreen.saveData, 38, bOffY << GameConfig.shift);
            GLLib.writeByte(GameScreen.saveData, 42, (byte)player.direction);
            // -1 in this field means there was no partner.
            GLLib.writeInt(GameScreen.saveData, 43, partner == null ? -1 : partner.flags);
            GLLib.writeShort(GameScreen.saveData, 47, currentItemId);
            // Save layout: 400 shorts from offset 49. Slot 399 sits at 49 + 798 = 847 and ends at
            // 848, which leaves the header at 849 and 851 and actor records from 853.
            for(int freeSlot = 0; freeSlot < 400; freeSlot++)
                GLLib.writeShort(GameScreen.saveData, (freeSlot << 1) + 49, freeSlots[freeSlot]);
            // per-actor records; the mask bits select position (2), flags (4), altId (8) and mode + state (16)
            Actor actor = firstActor;
            int actorStartOffset = 853;
            int savedCount = 0;
            for(; actor != null; actor = actor.nextActor)
            {
                // Actors with flag 0x4000 set are not saved, and neither are types whose
                // lookupType mask is 0.
                if((actor.flags & 0x4000) == 0)
                {
                    int propMask = lookupType(actor.type);
                    if(propMask != 0)
                    {
                        GLLib.writeShort(GameScreen.saveData, actorStartOffset, (short)actor.groupId);
                        actorStartOffset += 2;
                        if((propMask & 2) != 0)
                        {
                            // Positions are stored rounded to whole units in 16 bits. The player
                            // offsets above are instead written already shifted into fixed point.
                            GLLib.writeShort(GameScreen.saveData, actorStartOffset, (short)(actor.posX + (1 << GameConfig.shift - 1) >> GameConfig.shift));
                            actorStartOffset += 2;
                            GLLib.writeShort(GameScreen.saveData, actorStartOffset, (short)(actor.posY + (1 << GameConfig.shift - 1) >> GameConfig.shift));
                            actorStartOffset += 2;
                        }
                        if((propMask & 4) != 0)
                        {
                            GLLib.writeInt(GameScreen.saveData, actorStartOffset, actor.flags);
                            actorStartOffset += 4;
                        }
                        if((propMask & 8) != 0)
                        {
                            // altId is cut to its low 16 bits and then stored sign-extended in a
                            // 4-byte field.
                            GLLib.writeInt(GameScreen.saveData, actorStartOffset, (short)actor.altId);
                            actorStartOffset += 4;
                        }
                        if((propMask & 0x10) != 0)
                        {
                            // mode + state is the packed action, with the mode in the high bits
                            // and the state in the low 16.
                            GLLib.writeInt(GameScreen.saveData, actorStartOffset, actor.mode + actor.state);
                            actorStartOffset += 4;
                        }
                        savedCount++;
                    }
                }
            }
            // The count and end offset are only known after the loop, so the header goes in last.
            // The append code further down reads these two fields back.
            GLLib.writeShort(GameScreen.saveData, 849, (short)savedCount);
            GLLib.writeShort(GameScreen.saveData, 851, (short)actorStartOffset);
            GLLib.saveRecord("Tobin", GameScreen.saveData);
            // append the actors queued for removal to the saved record
            Actor unloadedActors[] = Actor.actors;
            boolean unloadedFlags[] = Actor.actorFlags;
            if(unloadedActors != null)
            {
                for(int slot = 0; slot < unloadedActors.length; slot++)
                {
                    if(unloadedActors[slot] == null)
                        continue;
                    Actor queued = unloadedActors[slot];
                    boolean itemOnly = unloadedFlags[slot];
                    if(queued != null)
                    {
                        GLLib.writeByte(GameScreen.saveData, 30, (byte)counterC);
                        // For queued entries, counterA is stored as 0 once it has reached 3.
                        GLLib.writeByte(GameScreen.saveData, 31, (byte)(counterA >= 3 ? 0 : counterA));
                        GLLib.writeByte(GameScreen.saveData, 32, (byte)coinCount);
                        // A flagged slot only rewrites the current item id and its slot entry. It
                        // adds no actor record.
                        if(itemOnly)
                        {
                            GLLib.prepareSave();
                            GLLib.writeShort(GameScreen.saveData, 47, currentItemId);
                            // currentItemId is used 1-based here. Item 3 maps to freeSlots[2] at
                            // byte 49 + 4 = 53, so an id of 0 would index -1.
                            GLLib.writeShort(GameScreen.saveData, (currentItemId - 1 << 1) + 49, freeSlots[currentItemId - 1]);
                            GLLib.saveRecord("Tobin", GameScreen.saveData);
                        } else
                        {
                            int propMask = lookupType(queued.type);
                            if(propMask != 0)
                            {
                                // Queued actors are appended using the count and end offset stored
                                // in the header at 849 and 851, not the local offset. Each append
                                // therefore extends whatever record the previous saveRecord left.
                                short endOffset = GLLib.readShort(GameScreen.saveData, 851);
                                short newCount = (short)(GLLib.readShort(GameScreen.saveData, 849) + 1);
                                GLLib.writeShort(GameScreen.saveData, endOffset, (short)queued.groupId);
                                int offset = (short)(endOffset + 2);
                                if((propMask & 2) != 0)
                                {
                                    GLLib.writeShort(GameScreen.saveData, offset, (short)(queued.posX + (1 << GameConfig.shift - 1) >> GameConfig.shift));
                                    offset = (short)(offset + 2);
                                    GLLib.writeShort(GameScreen.saveData, offset, (short)(queued.posY + (1 << GameConfig.shift - 1) >> GameConfig.shift));
                                    offset = (short)(offset + 2);
                                }
                                if((propMask & 4) != 0)
                                {
                                    GLLib.writeInt(GameScreen.saveData, offset, queued.flags);
                                    offset = (short)(offset + 4);
                                }
                                if((propMask & 8) != 0)
                                {
                                    GLLib.writeInt(GameScreen.saveData, offset, (short)queued.altId);
                                    offset = (short)(offset + 4);
                                }
                                if((propMask & 0x10) != 0)
                                {
                                    GLLib.writeInt(GameScreen.saveData, offset, queued.state + queued.mode);
                                    offset = (short)(offset + 4);
                                }
                                GLLib.writeShort(GameScreen.saveData, 849, newCount);
                                GLLib.writeShort(GameScreen.saveData, 851, (short)offset);
                                GLLib.saveRecord("Tobin", GameScreen.saveData);
                            }
                        }
                    }
                    // Each slot is cleared once handled, so a queued actor is written only once.
                    unloadedActors[slot] = null;
                    unloadedFlags[slot] = false;
                }
            }
            GameScreen.switchScreen(26);
            break;
        }

        case 28: // '\034'
            if(state == 1002)
                GameScreen.switchScreen(38);
            else
            if(state == 3002)
            {
                spawnUnit(stats[8]);
                extraUnit = null;
            }
            break;

        case 32: // ' '
            if(this.state == 1002 && state == 1000)
                timer = 2000L;
            else
            if(state == 1004)
            {
                GameScreen.switchScreen(31);
                setFlag(1048576);
                target = null;
            } else
            if(state == 1002)
                pendingHead = this;
            else
            if(state == 1006)
                setFacingLeft(player.posX2 < posX2);
            else
            if(state == 1003)
            {
                GameScreen.switchScreen(16);
            }
            break;

        case 35: // '#'
            if(state == 1037)
            {
                player.attachTo(1, this);
                dispatchEvent(-1, 0);
            } else
            if(state == 1008 || this.state == 1050)
            {
                GameScreen.switchScreen(16);
                spawnUnit(stats[15]);
            } else
            if(mode == 0x60000 && state == 1003)
                pendingHead = this;
            else
            if(state == 1045)
            {
                GameScreen.switchScreen(16);
            } else
            if(state == 1047 && GameScreen.isSpecialMode2())
            {
                GameScreen.switchScreen(36);
            }
            break;

        default:
            break;
        }

        // State 3002 clears the target and releases this actor for every type. It runs after the
        // type-specific code, so case 28 can spawn its unit first.
        if(state == 3002)
        {
            target = null;
            release(true);
        }
        return true;
    }

    private boolean leaveState(int mode, int state)
    {
        switch(type)
        {
        default:
            break;

        case 1: // '\001'
        case 2: // '\002'
            // Leaving state 59 returns the partner to 0x80000/15 in hard mode or 0x50000/200
            // otherwise. This is skipped when the partner is in state 50 or when the new state
            // passed in equals that target state.
            if(this.state == 59)
            {
                player.clearWFlag(2);
                partner.clearWFlag(2);
                if(partner.state != 50)
                    if(isHardMode())
                    {
                        if(state != 15)
                            partner.changeState(0x80000, 15);
                    } else
                    if(state != 200)
                        partner.changeState(0x50000, 200);
            }
            break;

        case 7: // '\007'
        case 35: // '#'
            // pendingHead is only cleared if this actor holds it, so a claim made by another actor
            // survives.
            if(this.mode == 0x60000 && this.state == 1003 && pendingHead == this)
                pendingHead = null;
            break;

        case 9: // '\t'
            if(this.state == 1007)
                release(true);
            break;

        case 32: // ' '
            if(this.state == 1002 && pendingHead == this)
                pendingHead = null;
            break;
        }
        return true;
    }

    private void setSpeed(int speedX, int speedY)
    {
        setSpeedX(speedX);
        setSpeedY(speedY);
    }

    private void computeStep(int dx, int dy)
    {
        extraSpeedX = 0;
        extraSpeedY = 0;
        // Diagonal extra speed is only set when dx differs from dy and the actor can move
        // diagonally, and it is otherwise reset to 0.
        if(dx != dy && canMoveDiagonally())
        {
            extraSpeedX = !isFacingLeft() ? tileSize : -tileSize;
            extraSpeedY = !isZero(dx) ? tileSize : -tileSize;
        }
    }

    // 0 up, 1 down, 2 left, 3 right
    private static int directionOf(int dx, int dy)
    {
        char dir = '\0';
        if(Math.abs(dx) > Math.abs(dy))
            dir = dx >= 0 ? '\003' : '\002';
        else
            dir = dy >= 0 ? '\001' : '\0';
        return dir;
    }

    private void moveByDirection(int speed, int direction)
    {
        if(direction == 2)
        {
            setSpeedX(-speed);
            // Without diagonal movement, a horizontal move zeroes the vertical speed, and vertical
            // moves below do the reverse.
            if(!canMoveDiagonally())
                setSpeedY(0);
        } else
        if(direction == 3)
        {
            setSpeedX(speed);
            if(!canMoveDiagonally())
                setSpeedY(0);
        } else
        if(direction == 1)
        {
            if(!canMoveDiagonally())
                setSpeedX(0);
            setSpeedY(speed);
        } else
        if(direction == 0)
        {
            if(!canMoveDiagonally())
                setSpeedX(0);
            setSpeedY(-speed);
        } else
        if(direction == 4)
        {
            // Directions 4 to 7 are diagonals. The horizontal speed is scaled to 7/10 with
            // truncation toward zero: 10 gives 7, and -3 gives -21 / 10 = -2. The vertical speed
            // keeps the current velY magnitude.
            setSpeedX((-speed * 7) / 10);
            setSpeedY(velY);
        } else
        if(direction == 6)
        {
            setSpeedX((-speed * 7) / 10);
            setSpeedY(-velY);
        } else
        if(direction == 5)
        {
            setSpeedX((speed * 7) / 10);
            setSpeedY(-velY);
        } else
        if(direction == 7)
        {
            setSpeedX((speed * 7) / 10);
            setSpeedY(velY);
        }
    }

    private int adjustFrame(int frame, int direction)
    {
        // The frame is only offset while flag 4 is set: +1 for direction 1 and +2 for direction 0.
        if((flags & 4) != 0)
            if(direction == 1)
                frame++;
            else
            if(direction == 0)
                frame += 2;
        return frame;
    }

    private static Actor findNthActor(int index, int kind)
    {
        // index becomes a random pick. The loop returns the match at that position, or null when
        // there are fewer matches.
        index = GLLib.randomRange(0, index);
        int count = 0;
        Actor actor;
        for(actor = firstActor; actor != null; actor = actor.nextActor)
        {
            boolean flag = false;
            // Kind 0 matches type 36 with stats[13] 0 and stats[14] 1. Any other kind matches type
            // 82.
            if(kind == 0)
            {
                if(actor.type == 36 && actor.stats[13] == 0 && actor.stats[14] == 1)
                    flag = true;
            } else
            if(actor.type == 82)
                flag = true;
            if(!flag)
                continue;
            if(index == count)
                break;
            count++;
        }

        return actor;
    }

    private boolean isStageInRange(int min, int max)
    {
        int stageId = anim.sequenceIndex;
        // Both bounds are inclusive.
        return stageId >= min && stageId <= max;
    }

    static void setCamera(int x, int y)
    {
        int oldX = cameraX;
        int oldY = cameraY;
        cameraX = x;
        cameraY = y;
        // The 0x1f40 offset only shifts the layer offsets, and cameraY keeps the unshifted value.
        if(GameScreen.isSpecialMode2())
            y += 0x1f40;
        for(int layer = 0; layer < GameConfig.layerCount; layer++)
            if((GameScreen.levelFlags[GameScreen.gameMode2] & 1L << layer) != 0L && layer != 0)
                SoundManager.setOffset(layer, cameraX, y);
    }

    private static int clampHalf(int value, int limit)
    {
        // The value is halved first, truncating toward zero, and then clamped to [-limit, limit].
        // With limit 2, 7 gives 3 and then 2, and -5 gives -2.
        value /= 2;
        if(value <= limit)
            if(value < -limit)
                value = -limit;
            else
                value = value;
        else
            value = limit;
        return value;
    }

    public static int readTile(int x, int y)
    {
        // Coordinates outside the grid of healthPoints columns by energy rows return -2.
        if(x < 0 || x >= GameScreen.healthPoints || y < 0 || y >= GameScreen.energy)
            return -2;
        if(GameConfig.wideTiles)
            return GLLib.readShort(GameScreen.dataBuffer, (y * GameScreen.healthPoints + x) << 1);
        else
            return GLLib.readByte(GameScreen.dataBuffer, y * GameScreen.healthPoints + x);
    }

    private static void drawEffect(int x, int y)
    {
        // The first call only creates and positions the effect. Rendering and advancing start with
        // the next call.
        if(effectSound == null)
        {
            effectSound = new SoundManager();
            effectSound.setSequence(GameScreen.sprites[34]);
            effectSound.startSequence(0, -1);
            effectSound.drawX = x - cameraX;
            effectSound.drawY = y - cameraY;
        } else
        {
            effectSound.drawX = x - cameraX;
            effectSound.drawY = y - cameraY;
            effectSound.render();
            effectSound.advance(GLLib.frameDelta);
        }
    }

    // fast octagonal approximation of the distance
    private static int approxDistance(int dx, int dy)
    {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        int min = Math.min(dx, dy);
        // For dx 30 and dy 40 this gives 70 - 15 - 7 + 1 = 49, against a true distance of 50.
        return (dx + dy) - (min >> 1) - (min >> 2) + (min >> 4);
    }

    private static int clampStep(int step, int increment, int limit, boolean decrement)
    {
        // Only the bound in the direction of movement is enforced. Step 5 plus 3 with limit 6
        // gives 6, and a step already below -limit stays there when incremented.
        if(decrement)
        {
            step -= increment;
            if(step < -limit)
                step = -limit;
        } else
        {
            step += increment;
            if(step > limit)
                step = limit;
        }
        return step;
    }
}
