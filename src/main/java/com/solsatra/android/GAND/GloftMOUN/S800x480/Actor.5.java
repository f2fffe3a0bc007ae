package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Scene object kept in linked lists: nextActor2 chains every actor from head, while nextActor and
 * nextSorted are its neighbours in the priority order.
 */
final class Actor implements ScreenLayout
{
  Actor nextActor2;
  int type;
  int posX;
  int posY;
  int posX2;
  int posY2;
  int flags;
  SoundManager anim;
  public int[] bounds;
  private int[] prevBounds;
  private static int[] attackBox;
  private int[] attackBox2;
  private int[] areaBounds;
  private int[] moveRect;
  public int state;
  public Actor target;
  private int direction;
  int[] limits;
  private Actor nextActor;
  private Actor nextSorted;
  private int priority;
  private int groupId;
  private int shadowOffset;
  private int shadowSize;
  private long timer;
  private short[] stats;
  static Actor head;
  static Actor player;
  static Actor partner;
  private TileMap frameRenderer;
  static int cameraX;
  static int cameraY;
  private static boolean canInteract;
  public static Actor defaultSprite;
  public static boolean carrying;
  public static int selectX;
  public static int selectY;
  public static int[] cameraRect;
  static int[] clipRect;
  private static int[] typeTable;
  private static int[] frameIds;

  private static boolean isMeleeType(int paramInt)
  {
    return (paramInt == 6) || (paramInt == 14) || (paramInt == 13);
  }

  /**
   * Draws the tile region whose origin is stats[2..3] and whose size is stats[6..7], limited to
   * the camera rectangle and the current clip.
   */
  private void drawTiles()
  {
    int i = GLLib.getClipX(GLLib.graphics, true);
    int j = GLLib.getClipY(GLLib.graphics, true);
    int k = i + GLLib.getClipWidth(GLLib.graphics, true);
    int m = j + GLLib.getClipHeight(GLLib.graphics, true);

    clipRect[0] = this.stats[2];
    clipRect[1] = this.stats[3];
    clipRect[2] = (clipRect[0] + this.stats[6]);
    clipRect[3] = (clipRect[1] + this.stats[7]);

    if (overlaps(clipRect, cameraRect))
    {
      clipToRect(clipRect, cameraRect);

      int n = clipRect[0] - cameraX;
      int i1 = clipRect[1] - cameraY;
      int i2 = clipRect[2] - cameraX;
      int i3 = clipRect[3] - cameraY;

      // Intersect with the clip that was active on entry, so tile drawing stays inside the
      // caller's clip.
      int i4 = Math.max(n, i);
      int i5 = Math.max(i1, j);
      int i6 = Math.min(i2, k);
      int i7 = Math.min(i3, m);

      GLLib.setClip(GLLib.graphics, i4, i5, i6 - i4, i7 - i5, true);

      if (this.type != 39)
      {
        GameScreen.checkButtons(i4, i5, i6, i7);
      }

      // Grid cells are 40 pixels. Start indices are floored at 0, and end indices run two cells
      // past the rectangle so partly covered tiles at the right and bottom still draw; e.g. x
      // 100..180 covers columns 2 through 6.
      int i8 = Math.max(0, clipRect[0] / 40);
      int i9 = Math.max(0, clipRect[1] / 40);
      int i10 = clipRect[2] / 40 + 2;
      int i11 = clipRect[3] / 40 + 2;

      if ((this.type == 39) && (GameScreen.gameMode2 != 0) && (GameScreen.gameMode2 != 1))
      {
        for (int i15 = i9; i15 <= i11; i15++)
        {
          for (int i13 = i8; i13 <= i10; i13++)
          {
            int i14 = i13 * 40 - cameraX;
            int i17 = i15 * 40 - cameraY;

            // Cells touching the screen border are skipped. A cell draws only if its top-left
            // corner lies strictly inside the screen and a full 40-pixel cell fits before the
            // right and bottom edges.
            if ((i14 <= 0) || (i14 >= ScreenLayout.SCREEN_WIDTH - 40) || (i17 <= 0) || (i17 >= ScreenLayout.SCREEN_HEIGHT - 40))
            {
              continue;
            }

            // Layer 1 appears only in modes 7 and 4, while layer 2 is drawn in every mode of this
            // branch.
            if ((GameScreen.gameMode2 == 7) || (GameScreen.gameMode2 == 4))
            {
              SoundManager.drawFrame(GLLib.graphics, 1, i13, i15, i14, i17);
            }
            SoundManager.drawFrame(GLLib.graphics, 2, i13, i15, i14, i17);
          }
        }
      }
      else
        for (int i16 = 0; i16 <= 3; i16++)
        {
          // Only layers 1 and 2 are drawn here; 0 and 3 are skipped.
          if ((i16 == 0) || (i16 == 3))
          {
            continue;
          }
          for (int i18 = i9; i18 <= i11; i18++)
          {
            for (int i20 = i8; i20 <= i10; i20++)
            {
              int i19 = i20 * 40 - cameraX;
              int i21 = i18 * 40 - cameraY;

              SoundManager.drawFrame(GLLib.graphics, i16, i20, i18, i19, i21);
            }
          }
        }
      // Restore the entry clip. This is only needed inside this branch because the clip is changed
      // only here.
      GLLib.setClip(GLLib.graphics, i, j, k - i, m - j, true);
    }
  }

  private static boolean isRangedType(int paramInt)
  {
    return (paramInt == 5) || (paramInt == 11) || (paramInt == 12);
  }

  private void drawOverlay()
  {
    // The overlay draws only for actors with an anim, bit 0x1000 set and bit 0x20 clear.
    if ((this.anim == null) || ((this.flags & 0x1000) == 0) || ((this.flags & 0x20) != 0))
    {
      return;
    }

    int i = 0;
    boolean bool = false;

    if ((this.flags & 0x4) != 0)
    {
      bool = (((isFootSoldier()) && (player.state != 21) && ((this.anim.sequenceIndex < 57) || (this.anim.sequenceIndex > 59))) || (this.type == 33) || ((this.type == 7) && (this.state != 1058) && (this.state != 1059)) || ((this.type == 35) && (this.stats[13] != 4) && (!hasWFlag(2048))) || ((this.type == 6) && (this.state == 1000)) || (this.type == 4) || (this.type == 36) || ((this.type == 17) && (hasWFlag(32)))) ? true : false;
    }
    else
    {
      // This is the tile just below the actor's feet: column from posX2, row from one pixel under
      // the bottom of bounds.
      int j = tileAt(this.posX2 / 40, (this.bounds[3] + 1) / 40);

      if ((j == 2) || (j == 1) || (isCombatType(j)) || (j == 3))
      {
        if ((!isFootSoldier()) || (player.mode == 196608) || (this.anim.sequenceIndex == 14) || (this.anim.sequenceIndex == 12) || (this.anim.sequenceIndex == 13))
        {
          bool = false;
        }
        else
        {
          bool = true;
          if (isTypeOne())
            i = this.bounds[3] - this.posY2;
        }
      }
      else if ((player.owner != null) && (player.mode != 196608) && (player.owner.type != 18))
      {
        if ((player == this) && (player.owner.type != 4))
        {
          bool = true;
        }
        else
        {
          bool = (isTypeOne()) && ((partner.posY == player.posY) || (partner.bounds[3] + 4 >= player.owner.bounds[1]));

          if ((bool) && (isTypeOne()) && ((this.anim.sequenceIndex == 14) || (this.anim.sequenceIndex == 12) || (this.anim.sequenceIndex == 13)))
          {
            i = this.bounds[3] - this.posY2;
            bool = true;
          }

        }

      }
      else if ((isFootSoldier()) && ((hasWFlag(33554432)) || (hasWFlag(-2147483648))))
      {
        bool = true;
      }

      if ((isSpecialState2()) && (!hasWFlag(2048)))
      {
        bool = true;
      }

      if ((this.type == 4) && (!GameScreen.hasUnvisitedCell()) && (this.state != 1002))
      {
        bool = true;
      }
    }

    if (((isFootSoldier()) && ((player.state == 58) || (player.state == 59))))
    {
      i = this.frameRenderer.getOffsetY(this.anim.sequenceIndex, this.anim.frameIndex);
      bool = true;
    }
    // In sequences 2 to 10 the partner also gets the overlay. Outside that range bool is left
    // unchanged.
    bool = ((((bool) || (partner == this))) && ((this.anim.sequenceIndex >= 2) && (this.anim.sequenceIndex <= 10))) ? true : (bool);

    if (bool)
    {
      this.anim.sequence.paintFrame(GLLib.graphics, 0, this.posX2 - cameraX, i + this.posY2 - cameraY, 0, 0, 0);
    }

    // Bit 0x80000000 is one-shot: it is cleared after this draw's check.
    if ((isFootSoldier()) && (hasWFlag(-2147483648)))
    {
      clearWFlag(-2147483648);
    }
  }

  private static boolean isCombatType(int paramInt)
  {
    return (isMeleeType(paramInt)) || (isRangedType(paramInt));
  }

  private static int lookupType(int paramInt)
  {
    int i = 0;

    // typeTable holds key, value pairs. The loop has no break, so the last matching pair wins; 0
    // is returned when no key matches.
    for (int j = 0; j < typeTable.length / 2; j++)
    {
      if (paramInt != typeTable[(j << 1)])
      {
        continue;
      }
      i = typeTable[((j << 1) + 1)];
    }

    return i;
  }

  public static void resetSelection()
  {
    selectX = 0;
    selectY = 0;
    carrying = false;
  }

  public static void sendCommand(int paramInt)
  {
    // The cast keeps only the low 16 bits, and the whole save buffer is written back on every
    // call.
    GLLib.putShort(GameScreen.saveData, 33, (short)paramInt);
    GLLib.saveRecord("Tobin", GameScreen.saveData);
  }

  /**
   * Returns null for kinds other than 1 to 7 and 9, or when the type 28 tile check refuses the
   * spawn point.
   */
  private Actor spawnUnit(int paramInt)
  {
    int i = this.posX2;
    int j = paramInt == 5 ? this.posY2 : 0;
    Actor localActor = null;

    if ((paramInt == 1) || (paramInt == 2) || (paramInt == 3) || (paramInt == 6) || (paramInt == 9) || (paramInt == 5) || (paramInt == 7))
    {
      // The spawn point is 24 pixels above posY2, or 1 below it in hard mode.
      j = this.posY2 - 24;

      if (isHardMode())
      {
        j = this.posY2 + 1;
      }

      // A type 28 spawner refuses to spawn when the tile at the spawn point is above 1 and is not
      // 3, 4 or 8.
      if (this.type == 28)
      {
        int k = tileAt(i / 40, j / 40);
        if ((k > 1) && (k != 3) && (k != 8) && (k != 4))
        {
          return null;
        }
      }

      localActor = createActor(3, 7, frameIds[paramInt], i, j, isHardMode() ? 4 : 0, 0);

      if (paramInt == 6)
      {
        // Kind 6 starts in state 1003 instead of being linked to the shared actor.
        localActor.handleEvent(0, 1003, 0);
      }
      else
      {
        localActor.linkActor(Assets.actors[3], 0);
      }

      if (GameScreen.isSpecialMode2())
      {
        if (paramInt == 2)
        {
          localActor.handleEvent(0, 1000, 0);
        }

        localActor.setFlag(1048576);
      }

      localActor.limits[3] = paramInt;

      // For kinds 9 and 7, the new actor's target is pointed back at this spawner. Without a
      // target, the new actor is returned unchanged.
      if ((paramInt == 9) || (paramInt == 7))
      {
        if (localActor.target == null)
        {
          return localActor;
        }
        localActor.target.target = this;
      }

    }
    else if (paramInt == 4)
    {
      j = this.posY2 - 80;

      if (this.type == 28)
      {
        int m = tileAt(i / 40, j / 40);
        if ((m > 1) && (m != 3) && (m != 8) && (m != 4))
        {
          return null;
        }
      }

      localActor = createActor(6, 7, frameIds[paramInt], i, j, 0, 0);

      if (GameScreen.isSpecialMode2())
      {
        localActor.initState(0, 1000);
      }
      else
      {
        localActor.initState(0, 1002);
        // The limit is 30 units above posY, scaled by Fixed.SHIFT.
        localActor.limits[1] = (this.posY - (30 << Fixed.SHIFT));
      }

      if (isHardMode())
      {
        localActor.setFlag(4);
        localActor.setState(101);
      }

    }

    return localActor;
  }

  private void drawDebugBoxes()
  {
    // Debug boxes draw only while toggle 1 is on.
    if (!GameScreen.isToggleOn(1))
    {
      return;
    }

    GLLib.graphics.setColor(16777215);

    if (this.bounds != null)
    {
      GLLib.graphics.drawRect(this.bounds[0] - cameraX, this.bounds[1] - cameraY, this.bounds[2] - this.bounds[0], this.bounds[3] - this.bounds[1]);
    }

    GLLib.graphics.setColor(65280);

    if (this.prevBounds != null)
    {
      GLLib.graphics.drawRect(this.prevBounds[0] - cameraX, this.prevBounds[1] - cameraY, this.prevBounds[2] - this.prevBounds[0], this.prevBounds[3] - this.prevBounds[1]);
    }

    if (this.moveRect != null)
    {
      GLLib.graphics.drawRect(this.moveRect[0] - cameraX, this.moveRect[1] - cameraY, this.moveRect[2] - this.moveRect[0], this.moveRect[3] - this.moveRect[1]);
    }

    if (((isHardMode()) || (GameScreen.isSpecialMode2())) && (this.areaBounds != null))
    {
      GLLib.graphics.setColor(65535);
      GLLib.graphics.drawRect(this.areaBounds[0] - cameraX, this.areaBounds[1] - cameraY, this.areaBounds[2] - this.areaBounds[0], this.areaBounds[3] - this.areaBounds[1]);

      int[] arrayOfInt = new int[4];
      // The inner box is inset by one sixth of the width and height on each side; a 120 by 60 area
      // gives insets of 20 and 10.
      int i = (this.areaBounds[2] - this.areaBounds[0]) / 6;
      int j = (this.areaBounds[3] - this.areaBounds[1]) / 6;

      arrayOfInt[0] = (this.areaBounds[0] + i);
      arrayOfInt[1] = (this.areaBounds[1] + j);
      arrayOfInt[2] = (this.areaBounds[2] - i);
      arrayOfInt[3] = (this.areaBounds[3] - j);

      GLLib.graphics.drawRect(arrayOfInt[0] - cameraX, arrayOfInt[1] - cameraY, arrayOfInt[2] - arrayOfInt[0], arrayOfInt[3] - arrayOfInt[1]);
    }

    GLLib.graphics.setColor(16711680);

    if ((attackBox != null) && (!GameScreen.isSpecialMode2()))
    {
      GLLib.graphics.drawRect(attackBox[0] - cameraX, attackBox[1] - cameraY, attackBox[2] - attackBox[0], attackBox[3] - attackBox[1]);
    }

    if (this.attackBox2 != null)
    {
      GLLib.graphics.drawRect(this.attackBox2[0] - cameraX, this.attackBox2[1] - cameraY, this.attackBox2[2] - this.attackBox2[0], this.attackBox2[3] - this.attackBox2[1]);
    }

    if ((this.shadowOffset != 0) && (this.shadowSize != 0))
    {
      GLLib.graphics.setColor(-1);
      GLLib.graphics.drawArc(this.posX2 - cameraX - this.shadowOffset, this.posY2 - (this.bounds[3] - this.bounds[1]) / 2 - cameraY - this.shadowOffset, this.shadowSize, this.shadowSize, 0, 360);
    }

    if ((this.flags & 0x8) != 0)
    {
      // Flag 8 assumes areaBounds is set.
      GLLib.graphics.drawRect(this.areaBounds[0] - cameraX, this.areaBounds[1] - cameraY, this.areaBounds[2] - this.areaBounds[0], this.areaBounds[3] - this.areaBounds[1]);
    }

    if (this.type != 7)
    {
      return;
    }

    GLLib.graphics.setColor(0);

    if (hasWFlag(1024))
    {
      GLLib.graphics.drawRect(this.areaBounds[0] - cameraX, this.areaBounds[1] - cameraY, this.areaBounds[2] - this.areaBounds[0], this.areaBounds[3] - this.areaBounds[1]);
    }
    else
    {
      // Without WFlag 1024, the type 7 box spans limits[2] on each side of stats[2] and is 30
      // pixels tall above posY2.
      GLLib.graphics.drawRect(this.stats[2] - cameraX - this.limits[2], this.posY2 - cameraY - 30, this.limits[2] << 1, 30);
    }

    GLLib.graphics.setColor(65535);
    GLLib.graphics.drawRect(this.stats[8] - cameraX, this.posY2 - cameraY - 30, this.stats[9] - this.stats[8], 30);

    GLLib.graphics.setColor(16711680);

    if (isFacingLeft())
    {
      // The red box is the 120 by 40 area ahead of the actor in its facing.
      GLLib.graphics.drawRect(this.posX2 - cameraX - 120, this.posY2 - cameraY - 40, 120, 40);
    }
    else
      GLLib.graphics.drawRect(this.posX2 - cameraX, this.posY2 - cameraY - 40, 120, 40);
  }

  /**
   * Returns the step only when the result stays on the allowed side of zero, otherwise 0. Adding:
   * -10 and 4 give -6, but -3 and 5 give 0. Subtracting: 10 and 4 give 6, but 3 and 5 give 0.
   */
  private static int clampStep(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    int i = 0;
    int j;

    if (paramBoolean)
    {
      j = paramInt1 + paramInt2;

      if (j <= 0)
      {
        i = j;
      }

    }
    else
    {
      j = paramInt1 - paramInt2;

      if (j >= 0)
        i = j;
    }
    return i;
  }

  private static int halfHeight(int[] paramArrayOfInt)
  {
    // The shift binds looser than the minus, so this halves the height. The arithmetic shift
    // rounds down, e.g. 21 gives 10.
    return paramArrayOfInt[3] - paramArrayOfInt[1] >> 1;
  }

  // Re-inserts the actor when its priority or group no longer fits between its neighbours.
  private static void sortActor(Actor paramActor)
  {
    // Along nextActor the list stays ordered by priority, then by groupId. The actor moves only
    // when a neighbour breaks that order.
    if (((paramActor.nextActor != null) && ((paramActor.priority > paramActor.nextActor.priority) || ((paramActor.priority == paramActor.nextActor.priority) && (paramActor.groupId > paramActor.nextActor.groupId)))) || ((paramActor.nextSorted != null) && ((paramActor.priority < paramActor.nextSorted.priority) || ((paramActor.priority == paramActor.nextSorted.priority) && (paramActor.groupId < paramActor.nextSorted.groupId)))))
    {
      paramActor.removeFromIdle();
      insertSorted(paramActor);
    }
  }

  public static void spawnFromData(short[] paramArrayOfShort)
  {
    int i = paramArrayOfShort[0];

    int j = paramArrayOfShort[2];
    int k = paramArrayOfShort[3];
    int m;
    int n;
    int i1;
    int i2;
    int i3;
    int i4;

    // Only kinds 6 and 26 read the grid fields. Any other kind gets zero rows and spawns nothing.
    if (i == 6)
    {
      m = paramArrayOfShort[8];
      n = paramArrayOfShort[9];
      i1 = paramArrayOfShort[10];
      i2 = paramArrayOfShort[11];
      i3 = paramArrayOfShort[12];
      i4 = paramArrayOfShort[13];
    }
    else if (i == 26)
    {
      m = paramArrayOfShort[8];
      n = paramArrayOfShort[9];
      i1 = paramArrayOfShort[10];
      i2 = paramArrayOfShort[11];
      i3 = paramArrayOfShort[12];
      i4 = paramArrayOfShort[13];
    }
    else
    {
      m = 0;
      n = 0;
      i1 = 0;
      i2 = 0;
      i3 = 0;
      i4 = 0;
    }
    Actor localActor = null;

    // Each cell offsets x by i1 per row and i4 per column, and y by i3 per row and i2 per column,
    // so sheared grids are possible. For example, 2 by 3 with i1 = 40, i2 = 30 and the rest 0 puts
    // cells at x + 0 or 40 and y + 0, 30 or 60.
    for (int i5 = 0; i5 < m; i5++)
    {
      for (int i6 = 0; i6 < n; i6++)
      {
        if (i == 6)
        {
          localActor = createFromData(paramArrayOfShort, j + i5 * i1 + i6 * i4, k + i6 * i2 + i5 * i3);
        }
        else if (i == 26)
        {
          localActor = createFromData(paramArrayOfShort, j + i5 * i1 + i6 * i4, k + i6 * i2 + i5 * i3);
          if (paramArrayOfShort[18] != -1)
          {
            localActor.addWFlag(4);
          }

        }
        if (localActor == null)
        {
          continue;
        }
        // Bit 0x4000 is cleared on every actor created from the grid.
        localActor.flags &= -16385;
      }
    }
  }

  // True when any edge of the second rectangle crosses the first one.
  private static boolean edgesIntersect(int[] paramArrayOfInt1, int[] paramArrayOfInt2)
  {
    return (GLLib.lineHitsRect(paramArrayOfInt1[0], paramArrayOfInt1[1], paramArrayOfInt1[2], paramArrayOfInt1[3], paramArrayOfInt2[0], paramArrayOfInt2[1], paramArrayOfInt2[0], paramArrayOfInt2[3]) == 1) || (GLLib.lineHitsRect(paramArrayOfInt1[0], paramArrayOfInt1[1], paramArrayOfInt1[2], paramArrayOfInt1[3], paramArrayOfInt2[2], paramArrayOfInt2[1], paramArrayOfInt2[2], paramArrayOfInt2[3]) == 1) || (GLLib.lineHitsRect(paramArrayOfInt1[0], paramArrayOfInt1[1], paramArrayOfInt1[2], paramArrayOfInt1[3], paramArrayOfInt2[0], paramArrayOfInt2[1], paramArrayOfInt2[2], paramArrayOfInt2[1]) == 1) || (GLLib.lineHitsRect(paramArrayOfInt1[0], paramArrayOfInt1[1], paramArrayOfInt1[2], paramArrayOfInt1[3], paramArrayOfInt2[0], paramArrayOfInt2[3], paramArrayOfInt2[2], paramArrayOfInt2[3]) == 1);
  }

  /**
   * True if another active actor (bit 0x1000) of type 25, in state 1009 or 1010, names this
   * groupId in stats[8].
   */
  private boolean hasMatchingGuard()
  {
    for (Actor localActor = head; localActor != null; localActor = localActor.nextActor2)
    {
      if ((localActor.flags & 0x1000) == 0) continue; if (localActor == this) continue; if ((localActor.type == 25) && ((localActor.state == 1009) || (localActor.state == 1010)) && (localActor.stats[8] == this.groupId))
      {
        return true;
      }
    }

    return false;
  }

  private void updateInteraction()
  {
    // Runs only in hard mode and only for actors with flag 4.
    if ((!isHardMode()) || ((this.flags & 0x4) == 0))
    {
      return;
    }

    markTargetHit(player);

    // Bit 0x80 mirrors whether the player's bounds overlap areaBounds during this update. The
    // states below read it as "player inside".
    if (overlaps(this.areaBounds, player.bounds))
    {
      if ((this.flags & 0x80) == 0)
      {
        setFlag(128);
      }
    }
    else if ((this.flags & 0x80) != 0)
    {
      this.flags &= -129;
    }

    if (this.stats[11] == 11)
    {
      // Walks the serial chain starting at stats[13] and following each actor's stats[8]. It stops
      // at a missing serial or on returning to the first actor. WFlag 64 is cleared only if every
      // actor in the chain has WFlag 1024.
      Actor localActor1 = findBySerial(this.stats[13], false);
      Actor localActor2 = localActor1;
      int i = 1;
      while (localActor1 != null)
      {
        if (!localActor1.hasWFlag(1024))
        {
          i = 0;
        }
        localActor1 = findBySerial(localActor1.stats[8], false);
        if (localActor1 != localActor2) continue; localActor1 = null;
      }

      if ((i != 0) && (hasWFlag(64)))
      {
        clearWFlag(64);
      }
    }

    switch (this.state)
    {
    case 1019:
      if ((isTriggerActive()) && (this.stats[11] == 3) && (!hasWFlag(64)))
      {
        addWFlag(64);
      }

      if (hasWFlag(64))
      {
        if ((this.flags & 0x80) != 0)
        {
          handleEvent(0, 1021, 0);
        }
      }

      break;
    case 1020:
    case 1021:
    case 1026:
    case 1027:
      collideWithSprite(player);
      break;
    case 1018:
      checkPendingTrigger();
      collideWithSprite(player);
      propagateLinks();

      if (this.stats[11] == 8)
      {
        if (overlaps(player.prevBounds, this.prevBounds))
        {
          if (player.hasWFlag(16))
          {
            handleEvent(0, 1020, 0);
            player.clearWFlag(16);

            if (hasWFlag(64))
            {
              clearWFlag(64);
            }
            releaseCarried();
          }
          else
          {
            blockActor(player, -1, -1, 4);
          }
        }
        else
        {
          releaseCarried();
        }
      }

      // Operator precedence makes this "WFlag 64 not set, or player outside areaBounds", so event
      // 1020 fires unless both the flag and the overlap hold.
      if ((hasWFlag(64)) && ((this.flags & 0x80) == 0) || (!hasWFlag(64)))
      {
        handleEvent(0, 1020, 0);
      }

      break;
    case 1024:
      if (hasWFlag(64))
      {
        if ((this.flags & 0x80) == 0)
        {
          handleEvent(0, 1026, 0);
          releaseCarried();
        }
        else
        {
          linkActor(this, 21);
        }

      }

      if (this.stats[11] == 13)
      {
        canInteractWith(player);
        checkPendingTrigger();
        collideWithSprite(player);
        propagateLinks();

        // The player must overlap through attackBox2 and face this actor: direction 2 faces
        // smaller x, 3 larger x, 0 smaller y, 1 larger y.
        int j = (overlaps(player.attackBox2, this.bounds)) && (((this.posX < player.posX) && (player.direction == 2)) || ((this.posX > player.posX) && (player.direction == 3)) || ((this.posY < player.posY) && (player.direction == 0)) || ((this.posY > player.posY) && (player.direction == 1))) ? 1 : 0;

        if ((j == 0) || (!player.isTypeOne()) || (player.anim.sequenceIndex != animForDirection(106, player.direction)))
        {
          return;
        }
        handleEvent(0, 1026, 0);

        if (!hasWFlag(64))
        {
          break;
        }
        Actor localActor3 = findBySerial(this.stats[8], false);
        if ((localActor3 != null) && ((localActor3.flags & 0x800) != 0))
        {
          localActor3.clearDeadFlag();
        }
        clearWFlag(64);
        releaseCarried();
      }

      break;
    case 1025:
      if ((hasWFlag(64)) && ((this.flags & 0x80) != 0))
      {
        handleEvent(0, 1027, 0);
      }
      if ((defaultSprite.state != 50) || (hasWFlag(64))) break;
      addWFlag(64);

      break;
    case 1028:
      if ((this.flags & 0x80) != 0)
      {
        linkActor(this, 1);
        GameScreen.setListener(this);
        GameScreen.panelOpen = true;
      }
      else
      {
        GameScreen.clearListener(this);
        GameScreen.panelOpen = false;
        releaseCarried();
      }

      if ((overlaps(this.attackBox2, player.bounds)) && (canInteract) && (player.hasWFlag(1048576)))
      {
        handleEvent(0, 1029, 0);

        Actor localActor4 = findBySerial(this.stats[8], false);
        GameScreen.switchScreen(35);

        if (localActor4 != null)
        {
          if ((localActor4.state != 1019) && ((this.flags & 0x80) == 0) && (localActor4.stats[11] == 4))
          {
            localActor4.handleEvent(0, 1020, 0);
          }

          if (localActor4.hasWFlag(64))
          {
            localActor4.clearWFlag(64);
          }
          addWFlag(2);
          carrying = true;

          // Both actors stay marked with 0x100 until state 1029 clears the pair.
          setFlag(256);
          localActor4.setFlag(256);

          // stats[9] is read as unsigned, so -1 gives a timer of 65535.
          localActor4.timer = (this.stats[9] & 0xFFFF);
        }

      }

      return;
    case 1029:
      releaseCarried();

      GameScreen.panelOpen = false;

      Actor localActor5 = findBySerial(this.stats[8], false);

      if (localActor5 == null)
      {
        handleEvent(0, 1028, 0);
        return;
      }

      if ((localActor5 == null) || (!localActor5.hasWFlag(64)))
        return;
      handleEvent(0, 1028, 0);

      clearWFlag(2);
      resetSelection();

      // Undoes the 0x100 marks that were set together in state 1028.
      this.flags &= -257;
      localActor5.flags &= -257;
    }
  }
}
