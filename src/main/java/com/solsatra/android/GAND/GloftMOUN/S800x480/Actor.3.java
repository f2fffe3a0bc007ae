package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Actor implements Constants
{

	private boolean isOnSlope()
	{
		// Only free actors, those with no owner, count as on a slope.
		return owner == null && (leftTileType == 10 || lockRight == 10 || lockFront == 10 || action == 10);
	}

	private boolean updateMovement()
	{
		boolean playerWasntHit = true;

		int reqdir = currentInput(); //requested direction
		//combined directions are ignored while the player's owner is of type 17
		if(player.owner != null && player.owner.type == 17)
		{
			if(reqdir == 5 || reqdir == 4 || reqdir == 7 || reqdir == 6)
				reqdir = -1;
		}

		boolean atSlope = false, isfree = (owner == null && !player.hasWFlag(65536));

		if(isfree)
		{
			if(leftTileType == 7 && (direction == 2 || direction == 4 || direction == 6))
				atSlope = true;
			else if(lockRight == 7 && (direction == 3 || direction == 5 || direction == 7))
				atSlope = true;
			else if(lockFront == 7 && direction == 0)
				atSlope = true;
			else if(action == 7 && direction == 1)
				atSlope = true;
			else if(leftTileType == 9 && (direction == 2 || direction == 4 || direction == 6))
				atSlope = true;
			else if(lockRight == 9 && (direction == 3 || direction == 5 || direction == 7))
				atSlope = true;
			else if(lockFront == 9 && (direction == 0 || direction == 4 || direction == 5))
				atSlope = true;
			else if(action == 9 && (direction == 1 || direction == 6 || direction == 7))
				atSlope = true;
		}

		//on a slope a combined direction is turned into a single one
		if(atSlope)
		{

			if(reqdir == 5)
			{
				if(lockRight == 9 || lockRight == 7)
					reqdir = 3;
				else if(lockFront == 9 || lockFront == 7)
					reqdir = 0;
			}
			else if(reqdir == 7)
			{
				if(lockRight == 9 || lockRight == 7)
					reqdir = 3;
				else if(action == 9 || action == 7)
					reqdir = 1;
			}
			else if(reqdir == 4)
			{
				if(leftTileType == 9 || leftTileType == 7)
					reqdir = 2;
				else if(lockFront == 9 || lockFront == 7)
					reqdir = 0;
			}
			else if(reqdir == 6)
			{
				if(leftTileType == 9 || leftTileType == 7)
					reqdir = 2;
				else if(action == 9 || action == 7)
					reqdir = 1;
			}
			// Already facing the slope after collapsing the direction stops the actor here, and
			// false is returned without any movement this frame.
			if(direction == reqdir)
			{
				resetAfterHit();

				if (hasWFlag(536870912) && carriedSprite != null && carriedSprite.anim.sequenceIndex == 28)
					releaseCarried();
				return false;
			}
		}

		recordTrail();

		//*****************************************
		//Movement
		//*****************************************
		if(isAnimInRange(22))
		{
			// Halves the speed each frame while the stop animation plays, e.g. 8 gives 4 and -8
			// gives -4. The speed is zeroed once the animation ends.
			if(Math.abs(velX) > 0)
				setSpeedX(velX - (velX >> 1));
			if(Math.abs(velY) > 0)
				velY -= (velY >> 1);
			if(isAnimFinished())
			{
				playAnimation(2, direction, 0);

				setVelocity(0, 0);
			}
			playerWasntHit = false;
		}
		else if(reqdir == -1)
		{
			boolean isSlope = false;
			// With no input, an actor on a slope tile moving into that side keeps sliding, with
			// speed stepped toward 0. When both speeds reach 0, animation 22 starts.
			if(owner == null)
			{
				if(velX < 0 && (leftTileType == 10 || leftTileType == 7))
				{
					isSlope = true;
					direction = 2;
				}
				else if(velX > 0 && (lockRight == 10 || lockRight == 7))
				{
					isSlope = true;
					direction = 3;
				}
				else if(velY < 0 && (lockFront == 10 || lockFront == 7))
				{
					isSlope = true;
					direction = 0;
				}
				else if(velY > 0 && (action == 10 || action == 7))
				{
					isSlope = true;
					direction = 1;
				}
			}

			if(isSlope)
			{
				if(!isAnimInRange(2))
					playAnimation(2, direction, 2);
				setSpeedX(stepWithinBounds(velX, shortPadding, 0, isFacingLeft()));
				setSpeedY(stepWithinBounds(velY, shortPadding, 0, isZero(direction)));
				if(velX == 0 && velY == 0)
				{
					if(!isAnimInRange(22))
					{
						playAnimation(22, direction, 2);
						chargeLevel = 0;
					}
					setFacing(direction, direction);
				}
			}
			else
			{
				resetVelocity();

				if(isSpecialAnim())
				{
					resetVelocity();
				}
				else if(chargeLevel > 10 && !hasWFlag(65536))
				{
					if(!isAnimInRange(2) && !isAnimInRange(22))
					{
						playAnimation(22, direction, 2);
						chargeLevel = 0;
					}
				}
				else
				{
					playAnimation(2, direction, 0);
					setModeState(393216, 0);
					setVelocity(0, 0);
					setFacing(direction, direction);
					chargeLevel = 0;
				}
			}
		}
		else
		{
			timer = 0;
			chargeLevel++;

			boolean allowMotion = true;
			int pr = direction;

			// Single directions 0-3 always move. A combined direction is refused while the actor
			// already faces one of its two parts: 4 pairs 0 and 2, 5 pairs 0 and 3, 6 pairs 1 and
			// 2, and 7 pairs 1 and 3.
			if(reqdir <= 3)
			{
				allowMotion = true;
				if(isTypeOne())
				{
					limits[3] = reqdir;
				}
			}
			else
			{
				if(reqdir == 4 && (pr == 0 || pr == 2))
					allowMotion = false;
				else if(reqdir == 5 && (pr == 0 || pr == 3))
					allowMotion = false;
				else if(reqdir == 6 && (pr == 1 || pr == 2))
					allowMotion = false;
				else if(reqdir == 7 && (pr == 1 || pr == 3))
					allowMotion = false;
			}

			int intrinsicVY = 0;

			if(allowMotion)
			{
				playAnimation(8, reqdir, 0);
				if(reqdir != direction)
				{
					setFacing(reqdir, direction);
					int idir = direction;
					// A full reversal adds half the current speed toward the new facing. For
					// example, velX -8 turning to 3 adds 4 to extraSpeedX.
					boolean mused = (reqdir == 2 && idir == 3 ||
									 reqdir == 3 && idir == 2 ||
									 reqdir == 0 && idir == 1 ||
									 reqdir == 1 && idir == 0);
					int fx = mused ? Math.abs(velX) >> 1 : 0;
					int fy = mused ? Math.abs(velY) >> 1 : 0;
					extraSpeedX += (isFacingLeft() ? -fx : fx);
					extraSpeedY += (isZero(reqdir) ? -fy : fy);
				}
				direction = reqdir;
				if(isOnSlope())
				{
					if(direction == 2 || direction == 3)
					{
						extraSpeedX = stepWithinBounds(extraSpeedX, shortPadding, 0, isFacingLeft());
						intrinsicVY = extraSpeedX;
					}
					else
					{
						extraSpeedY = clampStep(extraSpeedY, shortPadding, 0, isZero(direction));
						intrinsicVY = extraSpeedY;
					}
					// Forced non-positive so a slope only lowers the run speed, e.g. extraSpeedX 3
					// gives slopeRunSpeed - 3.
					if(intrinsicVY > 0)
						intrinsicVY = -intrinsicVY;
				}
			}
			else
			{
				playAnimation(8, direction, 0);
			}

			//intrinsically move
			if(isOnSlope())
			{
				setSpeedX(stepWithinBounds(velX, shortPadding, 0, isFacingLeft()));
				if(velY != 0)
					setSpeedY(clampStep(velY, shortPadding, 0, velY < 0));
			}

			if(!isOnSlope())
				playDirAnim(runSpeed, reqdir);
			else
				playDirAnim(slopeRunSpeed + intrinsicVY, reqdir);
		}

		return playerWasntHit;
	}

	private void updateTimedAction()
	{
		//***************************************
		//short timed action
		//***************************************
		if((isHardMode() && isAnimInRange(2) || !isHardMode() && anim.sequenceIndex==2))
		{
			// Accumulates frame time while idle. Past 4000 it plays one sound, 44 and 45 each at
			// even odds, and restarts the count.
			if(timer > 4000L)
			{
				if(isBlocked() && this == player && !isHardMode())
					playSound(90,2);
				else if(GLLib.random(0,100)<50)
					playSound(44,2);
				else
					playSound(45,2);
				timer = 0;
			}
			else
				timer+=GLLib.frameTime;
		}
		if(isAnimFinished())
		{
			if(isSpecialAnim())
			{
				if(isHardMode())
					playAnimation(2, direction, 0);
				else
					playSound(2, 0);
			}
		}
	}

	private boolean isSpecialAnim()
    {
		if(anim.sequenceIndex == 44 || anim.sequenceIndex == 45)
			return true;
		else if(anim.sequenceIndex == 90)
			return true;
		return false;
	}

	/**
	 * Keeps a ring of 20 trail points in animTable, and limits[2] is the slot last written. A
	 * point is added only once the squared distance from the last one exceeds fixedThirty.
	 */
	private void recordTrail()
	{
		if(action == 2 || action == 4 || isCombatType(action))
		{
			//add history point
			if(distanceSquared(posX - animTable[limits[2]][0], posY - animTable[limits[2]][1]) > fixedThirty)
			{
				int nframe = animTable[limits[2]][3];
				limits[2]++;
				if(limits[2] >= 20)
					limits[2] = 0;
				animTable[limits[2]][0] = posX;
				animTable[limits[2]][1] = posY;
				animTable[limits[2]][2] = 2000;
				// Alternates with the previous point: if that held 0 this holds 1, then 0 again.
				animTable[limits[2]][3] = 1 - nframe;
				// Stores limits[3], the last single direction set in updateMovement for type-one
				// actors.
				animTable[limits[2]][4] = limits[3];
			}
		}
	}

	private static int currentInput()
	{
		// Combined directions win first, in the order 5, 7, 4, 6, then 1, 0, 2, 3. It returns -1
		// when nothing is held.
		return altAttackHeld||combinedF ? 5 : keyPressedE || combinedE? 7 : attackHeld||combinedC? 4 : keyPressedD || combinedD ? 6 :
			keyPressedB || downHeld ? 1 : fireHeld||guarded? 0 : holdUp || holdLeft ? 2 : guardHeld || holdRight ? 3 : -1;
	}

	private boolean isAirAttack()
	{
		return type == 17 && !hasWFlag(32);
	}

	private void resetAfterHit()
	{
		setModeState(458752, 100);
		playAnimation(60, direction, 32);
		resetVelocity();
		chargeLevel = 0;

		// The partner is stopped too, unless its state is 50.
		if(partner.state!=50)
		{
			partner.resetVelocity();
			partner.setModeState(524288,16);
		}
	}

	private boolean isPressingForward()
	{
		boolean isforward;
		// Both are false while the actor is not free.
		if(isFree())
		{
			boolean faceleft = isFacingLeft();
			isforward = (holdLeft&&faceleft || holdRight&&!faceleft);
		}
		else isforward = false;
		return isforward;
	}

	private boolean isPressingBackward()
	{
		boolean isback;
		if(isFree())
		{
			boolean faceleft = isFacingLeft();
			isback = (holdLeft && !faceleft || holdRight && faceleft);
		}
		else isback = false;
		return isback;
	}

	private static boolean hasActiveKey()
	{
		return keyPressedB || downHeld || keyPressedD || combinedD || keyPressedE || combinedE;
	}

	/**
	 * The Y speed follows X by slope type. For velX 6, types 11 and 12 give 3 and types 13 and 14
	 * give -3. Any upward result is then cut to 0.
	 */
	private void updateSpeed()
	{
		//set speed
		if(action == 5)
		{
			setVelocity(velX,velX);
			if(velY<0)
				setSpeedY(0);
		}
		else if(action == 6)
		{
			setSpeedX(velX);
			setSpeedY(-velX);
			if(velY<0)
				setSpeedY(0);
		}
		else if(action == 11 || action == 12)
		{
			setSpeedX(velX);
			setSpeedY(velX >> 1);
			if(velY<0)
				setSpeedY(0);
		}
		else if (action == 14 || action == 13)
		{
			setSpeedX(velX);
			setSpeedY(-(velX >> 1));
			if(velY<0)
				setSpeedY(0);
		}
		else
		{
			if(action != 0 && action != -1
				|| isFootSoldier() && player.mode == 196608
				|| player.owner != null)
			{
				setSpeedX(velX);
				setSpeedY(0);
			}
			else
				setSpeedY(Math.abs(velX >> 1));
		}
	}

	private void resetMovement()
	{
		setModeState(393216, 0);
	}

	private int findNearestTrigger()
	{
		int dist = -1, nearestDist = -1;
		Actor other = Actor.head;
		while(other != null)
		{
			if((other.flags & 0x1000) != 0)
			{
				if(other != this && other != player.owner && other.type == 17)
				{
					if(other.state != 1003)
					{
						if((player.direction == 2 && (other.posX2 < player.posX2)
							|| player.direction == 3 && (other.posX2 > player.posX2))
								&& player.posY2 >= other.bounds[1] && player.posY2 <= other.bounds[3])
						{
							dist = Math.abs(player.posX2 - other.posX2);
						}
						else if((player.direction == 0 && (other.posY2 < player.posY2)
							|| player.direction == 1 && (other.posY2 > player.posY2))
								&& player.posX2 >= other.bounds[0] && player.posX2 <= other.bounds[2])
						{
							dist = Math.abs(player.posY2 - other.posY2);
						}

						if(nearestDist == -1 || nearestDist > dist)
						{
							nearestDist = dist;
						}
					}
				}
			}

			other = other.nextActor2;
		}

		// Returns -1 when nothing qualifies or the nearest lies beyond 180, or beyond 270 in game
		// mode 5.
		return nearestDist < (GameScreen.gameMode2 == 5 ? 270 : 180) ? nearestDist : -1;
	}

	static Actor head;

	private int groupId;
	Actor nextActor2;
	private Actor owner;
	private Actor prevActive;

	Trigger anim;

	int type;

	public int state;

	int posX;
	int posY;

	int posX2;
	int posY2;

	int velX, velY;
	private int extraSpeedX, extraSpeedY;
	private int depth;

	int flags;
	private int direction;

	public int[] bounds;

	int[] limits;
	static Actor partner, player;
	private int[][] animTable;
	private long timer;
	public static Actor carriedSprite;
	private int chargeLevel;

	private static boolean attackHeld, guarded, keyPressedB, guardHeld, keyPressedD, altAttackHeld, combinedD, fireHeld, combinedE,
		keyPressedE, downHeld, canInteract, combinedF, holdRight, holdLeft, holdUp, keyPressedJump, exploded, boostHeld, combinedC;

	static int cameraX, cameraY;
	private static int lockFront, leftTileType, lockRight, action;
	private static int[] offsetBuf;
	private static Actor[] overlayActors;
	private static int overlayCount;

	private SpriteSheet frameRenderer;

	private static boolean frozen;
	private static int delayCounter, shakeMode;

	public static void clearOverlays()
	{
		overlayCount = 0;
		for(int i = 0; i < overlayActors.length; ++i)
			overlayActors[i] = null;
	}

	private void addOverlay()
	{
		for(int i = 0; i < overlayActors.length; ++i)
			if(overlayActors[i] != null && overlayActors[i] == this)
				return;
		int sequence = anim.sequenceIndex;
		int frame = anim.frameIndex;
		offsetBuf[0] = 0;
		offsetBuf[1] = 0;
		offsetBuf[2] = 0;
		offsetBuf[3] = 0;
		// If the frame bounds are not filled in, offsetBuf stays a zero-size box at posX2/posY2,
		// which boxIntersects always rejects.
		if((frameRenderer.flags & 0x8000) != 0)
		{
			if(Fixed.useFrameBounds)
				frameRenderer.fillPixels(sequence, frame, 1, offsetBuf, flags, false);
		}
		// Turns offsetBuf from position and size into corners, e.g. x 3, width 10 at posX2 100
		// gives left 103, right 113.
		offsetBuf[0] += posX2;
		offsetBuf[1] += posY2;
		offsetBuf[2] += offsetBuf[0];
		offsetBuf[3] += offsetBuf[1];
		if(boxIntersects(player.bounds, offsetBuf))
			overlayActors[overlayCount++] = this;
	}

	public static Actor spawnSprite(short[] script)
	{
		return createSprite(script, -1);
	}

	/**
	 * Counts down and clamps at 0. It returns true once expired, including when it was already 0.
	 */
	private boolean tickTimer()
	{
		timer -= GLLib.frameTime;
		if(timer < 0)
			timer = 0;
		return timer == 0;
	}

	/**
	 * Keeps the list linked both ways through nextActor2 and prevActive, in ascending depth. On
	 * equal depth, hard mode orders by posY, treating timed triggers as 32 << Fixed.shift higher
	 * up. Otherwise it orders by groupId. Using >= places the new sprite after its equals. The
	 * returned position is counted only in hard mode, so it is 0 otherwise.
	 */
	private static int insertSorted(Actor sprite)
	{
		int position = 0;

		Actor prevSprite = null, nextSprite = head;

		if(isHardMode())
		{
			while(nextSprite != null && (sprite.depth > nextSprite.depth || sprite.depth == nextSprite.depth
				&& (!isTimedTrigger(sprite) ? sprite.posY : sprite.posY - (32 << Fixed.shift)) >= (!isTimedTrigger(nextSprite) ? nextSprite.posY : nextSprite.posY - (32 << Fixed.shift))))
			{
				++position;
				prevSprite = nextSprite;
				nextSprite = nextSprite.nextActor2;
			}
		}
		else
		{
			while(nextSprite != null && (sprite.depth > nextSprite.depth || sprite.depth == nextSprite.depth && sprite.groupId >= nextSprite.groupId))
			{
				prevSprite = nextSprite;
				nextSprite = nextSprite.nextActor2;
			}
		}
		sprite.prevActive = prevSprite;
		sprite.nextActor2 = nextSprite;
		if(prevSprite == null)
		{
			head = sprite;
		}
		else
		{
			prevSprite.nextActor2 = sprite;
		}

		if(nextSprite != null)
		{
			nextSprite.prevActive = sprite;
		}
		return position;
	}

	private static void drawOutline(int outlineX, int outlineY, int outlineCenterX, int outlineCenterY, int colour1, int colour2, int colour3, int colour4)
	{
		int deltaY = outlineCenterY - outlineY;
		int length = GLLib.isqrt(deltaY * deltaY + (outlineCenterX - outlineX) * (outlineCenterX - outlineX));
		// Zero is replaced by 1 so the ratio below never divides by zero. For example, length 10
		// over deltaY 5 gives 2, so the extra line at offset -1 is drawn.
		int safeDeltaY = deltaY == 0 ? 1 : deltaY;
		int safeLength = length == 0 ? 1 : length;
		GLLib.graphics.setColor(colour1);
		if(safeLength / safeDeltaY <= 2)
		{
			GLLib.drawLine(GLLib.graphics, outlineX - cameraX - 1, outlineY - cameraY - 1, outlineCenterX - cameraX - 1, outlineCenterY - cameraY - 1, true);
			GLLib.graphics.setColor(colour2);
		}

		GLLib.drawLine(GLLib.graphics, outlineX - cameraX, outlineY - cameraY, outlineCenterX - cameraX, outlineCenterY - cameraY, true);
		GLLib.graphics.setColor(colour3);
		GLLib.drawLine(GLLib.graphics, outlineX - cameraX + 1, outlineY - cameraY + 1, outlineCenterX - cameraX + 1, outlineCenterY - cameraY + 1, true);
		GLLib.graphics.setColor(colour4);
		GLLib.drawLine(GLLib.graphics, outlineX - cameraX + 2, outlineY - cameraY + 2, outlineCenterX - cameraX + 2, outlineCenterY - cameraY + 2, true);
	}

	/**
	 * Boxes are [left, top, right, bottom] with inclusive edges, so touching boxes count as
	 * intersecting. A null box never intersects, and neither does a zero-size box where both
	 * corners are equal.
	 */
	static boolean boxIntersects(int[] box1, int[] box2)
	{
		return box1 != null
			   && box2 != null
			   && (box1[0] <= box2[2] && box1[2] >= box2[0] && box1[1] <= box2[3] && box1[3] >= box2[1])
			   && !(box1[0]==box1[2]&&box1[1]==box1[3])
			   && !(box2[0]==box2[2]&&box2[1]==box2[3]);
	}

	private static void setDelay(int playerDelay, boolean freeze, int shake)
	{
		delayCounter = playerDelay;
		frozen = true;
		shakeMode = shake;
	}

	public static void resetFlags()
	{
		fireHeld = keyPressedB = guarded = downHeld = boostHeld = keyPressedJump = attackHeld = altAttackHeld = combinedC = combinedF =
		holdLeft = holdRight = holdUp = guardHeld = canInteract = exploded = combinedD = combinedE = keyPressedD = keyPressedE = false;
		GLLib.resetKeys();
	}

	static void updatePartners()
	{
		if(player.hasWFlag(4))
		{
			partner.resetVelocity();
		}
		else
		{
			if(isHardMode())
			{
				player.setModeState(393216, 0);
				partner.setModeState(524288, 15);
			}
			else
			{
				player.setModeState(65536, 0);
				partner.handleEvent(327680, 200, 0);
			}

			player.resetVelocity();
			partner.resetVelocity();
		}
	}
}
