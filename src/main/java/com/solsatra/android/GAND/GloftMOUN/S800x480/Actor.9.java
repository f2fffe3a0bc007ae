package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Actor implements Constants {
	private static int lastTargetIndex;
	public static short currentItem;
	private static Actor firstActor;
	private static int tileCurrent;
	private static int tileA;
	private static int tileC;
	private static int tileB;
	private static int tileD;
	private static int tileWallLeft;
	private static int tileWallRight;
	private static boolean atRail;
	private static boolean canMoveA;
	private static boolean canMoveB;
	private static boolean isValid;
	private static boolean inTubeCenterY;
	public static Actor firstPlayer;
	private static Actor altSprite;
	static Actor player;
	static Actor partner;
	public static int activeBadons;
	public static int invincibilityTimerB;
	public static int coinsCollected;
	public static int killStreak;
	public static int currentLives;
	public static int hudHealthPoints;
	public static int lastKillCount;
	public static int checkpointIndex;
	public static Actor bellbag;
	private static Actor heldActor;
	public static Actor defaultSprite;
	private static Actor activeActor;
	private static int[] pathNodes;
	public static short[] freeSlots;
	private Actor nextActor;
	int type;
	int posX;
	int posY;
	int prevFixedX;
	int fixedBottom;
	public Actor target;
	int posX2;
	int posY2;
	int velX;
	int velY;
	int flags;
	private short[] stats;
	int[] vars;
	private int linkId;
	Animation anim;
	private int altId;
	public int[] bounds;
	private int[] prevBounds;
	public int mode;
	public int state;
	private int direction;
	int linkOffset = 0;
	private boolean active = true;

	/** Looks up the tiles around the actor and returns the vertical correction for slopes and rails. */
	private int alignToTrack() {
		int yAdjust = 0;
		updateBounds();
		int topY = bounds[1];
		int aboveplayer = bounds[3] + 1;
		atRail = false;
		inTubeCenterY = velY != 0;
		// Rounds the fixed-point x to the nearest pixel, then divides by the 40-pixel tile size.
		// For example, pixel 95 gives column 2.
		int animFrameSeq = (posX + (1 << Fixed.shift - 1) >> Fixed.shift) / 40;
		tileCurrent = tileAt(animFrameSeq, topY / 40);
		tileA = tileAt(animFrameSeq, topY / 40 + 1);
		tileB = tileAt(animFrameSeq, aboveplayer / 40);
		tileC = tileAt(animFrameSeq, aboveplayer / 40 - 1);
		tileD = tileAt(animFrameSeq, aboveplayer / 40 + 1);
		tileWallLeft = tileAt(animFrameSeq - 1, aboveplayer / 40);
		tileWallRight = tileAt(animFrameSeq + 1, aboveplayer / 40);
		// The player in mode 131072 skips all ground snapping unless it is falling (velY > 0).
		if (this != player || mode != 131072 || velY > 0) {
			// Tile types 8, 4 and 9 are not treated as ground under the feet. Only the tile just
			// below the box (bounds[3] + 1) is tested here.
			if (tileB > 0 && tileB != 8 && tileB != 4 && tileB != 9) {
				yAdjust = aboveplayer % 40;
				if (yAdjust != 0) {
					inTubeCenterY = true;
				}
				if (tileCurrent > 0 && tileA > 0 && tileCurrent != 8) {
					inTubeCenterY = false;
				} else if (tileC > 0 && tileCurrent != 8) {
					yAdjust += 40;
					tileD = tileB;
					tileB = tileC;
					isValid = false;
				}
				atRail = true;
				int offsetX = posX2 % 40;
				// Types 11 to 14 are half-height slopes, each covering 20 pixels over a 40-pixel
				// tile. alignTile is 0 to 19. For example, at x offset 30 it is 15, and the lift
				// is 15 for type 11, 35 for type 12, 25 for type 13 and 5 for type 14.
				if (tileB >= 11 && tileB <= 14) {
					int alignTile = posX2 % 40 >> 1;
					if (tileB == 11) {
						yAdjust -= alignTile;
					} else if (tileB == 12) {
						alignTile += 20;
						yAdjust -= alignTile;
					} else if (tileB == 13) {
						yAdjust -= 20 - alignTile + 20;
					} else if (tileB == 14) {
						yAdjust -= 20 - alignTile;
					}
					isValid = false;
					inTubeCenterY = true;
				} else if (tileB == 5 && velY >= 0) {
					inTubeCenterY = true;
					isValid = false;
					yAdjust -= 40 - (40 - offsetX);
				} else if (tileB == 6 && velY >= 0) {
					yAdjust -= 40 - offsetX;
					inTubeCenterY = true;
					isValid = false;
				}
			}
			// With no ground below, a slope in a neighbouring column pulls the actor down onto it.
			// Unlike the branch above, this writes posY directly as well as returning the
			// adjustment.
			if (tileB == -1 && mode != 131072) {
				if (tileWallLeft == 5) {
					atRail = true;
					yAdjust = 40 - aboveplayer % 40 + posX2 % 40;
					posY += yAdjust << Fixed.shift;
				} else if (tileWallRight == 6) {
					atRail = true;
					yAdjust = 40 - aboveplayer % 40 + 40 - posX2 % 40;
					posY += yAdjust << Fixed.shift;
				} else if (tileWallRight == 13) {
					atRail = true;
					yAdjust = 40 - aboveplayer % 40 + (40 - posX2 % 40 >> 1);
					posY += yAdjust << Fixed.shift;
				} else if (tileWallLeft == 12) {
					atRail = true;
					yAdjust = 40 - aboveplayer % 40;
					posY += yAdjust << Fixed.shift;
				}
			}
		}
		return yAdjust;
	}

	private boolean canMoveDirection() {
		if (velX < 0) return canMoveA;
		if (velX > 0) return canMoveB;
		// When standing still, the facing direction decides which move flag applies.
		return isFacingLeft() ? canMoveA : canMoveB;
	}

	/** Walks toward the next path node; returns true once the path is finished or the actor has stopped. */
	private boolean stepAlongPath() {
		boolean isTarget = false;
		int spx = posX2;
		int spy = posY2;
		if (lastTargetIndex >= 0 && spx / 40 == pathNodes[lastTargetIndex << 1] && spy / 40 == pathNodes[(lastTargetIndex << 1) + 1]) isTarget = true;
		if (isTarget) {
			if (--lastTargetIndex == -1) return true;
			// Heads for the centre of the next node's tile, 20 pixels into it. The vector is
			// scaled to labelWidth or labelHeight so the speed stays the same whatever the
			// distance.
			int ax = (pathNodes[lastTargetIndex << 1] * 40 + 20 - posX2) << Fixed.shift;
			int ay = (pathNodes[(lastTargetIndex << 1) + 1] * 40 + 20 - posY2) << Fixed.shift;
			int mspeed = distance(ax, ay);
			if (!isLabelAlt()) {
				setSpeedX(ax * labelWidth / mspeed);
				setSpeedY(labelWidth * ay / mspeed);
			} else {
				setSpeedX(ax * labelHeight / mspeed);
				setSpeedY(labelHeight * ay / mspeed);
			}
			direction = dirStep(velX, velY);
			playAnimation(8, direction, 0);
			if (isHeavyUnit()) {
				vars[3] = direction;
			}
		} else if (velX == 0 && velY == 0) return true;
		return false;
	}

	private void releaseCarried() {
		// Only acts when bellbag is linked to this actor, which is when bellbag.direction equals
		// this linkId. A direction of -1 marks it as not linked.
		if (bellbag != null && bellbag.direction == linkId) {
			bellbag.target = null;
			bellbag.direction = -1;
			bellbag.setFlag(2048);
			bellbag.clearWFlag(-1);
			Controller.onCarryReleased();
			if (Controller.gameMode2 == 5) {
				heldActor = null;
			}
		}
	}

	private void updateInteraction() {
		if ((flags & 0x4000) != 0) {
			if (anim.sequenceIndex != 6 && anim.sequenceIndex != 0x18) {
				if (Controller.isSpecialMode2() && anim.sequenceIndex == 1) {
					if (target.state == 1003 || target.state == 1016) {
						release(true);
					}
				} else if (state == 1000) {
					if ((flags & 0x20) != 0) {
						if (target.state == 1004 && !player.hasWFlag(65536)) {
							posX = target.posX;
							posY = target.bounds[1] - 15 << Fixed.shift;
							flags &= ~0x20;
						}
					} else if (target.state != 1004 || player.hasWFlag(65536)) {
						setFlag(32);
					}
				} else if (hasWFlag(1)) {
					setPosition(target.posX, target.bounds[1] + linkOffset << Fixed.shift);
				}
			} else {
				posX = player.posX;
				posY = player.bounds[1] << Fixed.shift;
				if (anim.sequenceIndex == 0x18) posY = player.posY;
				if (isArrived()) {
					release(true);
					heldActor = null;
				}
			}
		} else if (stats[8] == 0 || stats[8] == 2) {
			if (boxIntersects(bounds, player.bounds)) {
				flags &= ~0x20;
				if (stats[8] == 2 && !hasWFlag(16)) addWFlag(16);
				if (anim.sequenceIndex != 1 && (anim.sequenceIndex != 0x1e || Controller.gameMode2 != 8)) {
					Controller.setPendingEvent(anim.sequenceIndex);
				} else Controller.setListener(this);
			} else {
				setFlag(32);
				if (anim.sequenceIndex != 1 && (anim.sequenceIndex != 0x1e || Controller.gameMode2 != 8)) {
					Controller.clearPendingEvent(anim.sequenceIndex);
				} else Controller.clearListener(this);
				if (stats[8] == 2 && hasWFlag(16)) release(true);
			}
			// stats[13] to stats[16] hold linked serials, with -1 meaning unused. Once any linked
			// actor no longer exists, this one releases itself.
			for (int linkCount = 13; linkCount <= 16; linkCount++) {
				if (stats[linkCount] != -1 && findBySerial(stats[linkCount], false) == null) {
					if (anim.sequenceIndex == 1 || anim.sequenceIndex == 0x1e && Controller.gameMode2 == 8) Controller.clearListener(this);
					release(true);
					return;
				}
			}
		} else if (stats[8] == 1) {
			if (boxIntersects(bounds, player.bounds)) {
				release(true);
			}
		} else if (stats[8] == 3) {
			if (player.owner != null && player.owner.type == 4 && boxIntersects(bounds, player.bounds)) {
				flags &= ~0x20;
				// Pushes this actor 80 pixels to the side of the player it is on.
				if (posX < player.posX) setPosition(player.posX - (80 << Fixed.shift), posY);
				else setPosition(player.posX + (80 << Fixed.shift), posY);
				if (!hasWFlag(16)) addWFlag(16);
			} else {
				setFlag(32);
				if (hasWFlag(16)) release(true);
			}
		}
	}

	private void updateState() {
		// the player's box is stretched vertically while it is in state 48
		if (player.state == 48) {
			player.prevBounds[1] -= 10;
			player.prevBounds[3] += 10;
		}
		switch (state) {
		default:
			break;
		case 1001:
			if ((flags & 0x20) == 0) {
				Actor obstacle = findBySerial(stats[9], false);
				if (obstacle != null) {
					int centerX = bounds[0] + bounds[2] >> 1;
					int centerY = bounds[1] + bounds[3] >> 1;
					int targetX;
					int targetY;
					if (obstacle == defaultSprite) {
						targetX = obstacle.posX2;
						targetY = obstacle.posY2;
					} else {
						targetX = obstacle.prevBounds[0] + obstacle.prevBounds[2] >> 1;
						targetY = obstacle.prevBounds[1] + obstacle.prevBounds[3] >> 1;
						if (boxIntersects(bounds, player.prevBounds)) {
							if (anim.sequenceIndex == 0x15 || anim.sequenceIndex == 0x17 || anim.sequenceIndex == 0x19 || anim.sequenceIndex == 0x1b || anim.sequenceIndex == 0x1d) {
								playSound(anim.sequenceIndex + 1, 0);
							}
						} else if (anim.sequenceIndex == 0x16 || anim.sequenceIndex == 0x18 || anim.sequenceIndex == 0x1a || anim.sequenceIndex == 0x1c || anim.sequenceIndex == 0x1e) {
							playSound(anim.sequenceIndex - 1, 0);
						}
					}
					int distance = distance(centerX - targetX, centerY - targetY);
					// The obstacle counts as reached within 9 pixels of centre distance, or within
					// 36 pixels for a type-one obstacle.
					if (distance >= 9 && (!obstacle.isTypeOne() || distance >= 36)) {
						if (hasWFlag(1024)) {
							if (anim.sequenceIndex != 1) playSound(anim.sequenceIndex - 1, 0);
							clearWFlag(1024);
							if (obstacle.isTypeOne() && obstacle.hasWFlag(131072)) {
								obstacle.clearWFlag(131072);
								releaseCarried();
							}
						}
						break;
					}
					// The obstacle's offset from its previous position is rounded to pixels. It
					// snaps in only when it is now closer than it was before, and only while the
					// player is pushing it.
					if (distance < distance(centerX - (targetX + (obstacle.prevFixedX - obstacle.posX + (1 << Fixed.shift - 1) >> Fixed.shift)), centerY - (targetY + (obstacle.fixedBottom - obstacle.posY + (1 << Fixed.shift - 1) >> Fixed.shift))) && obstacle == player.target) {
						// Directions 0 to 3 are up, down, right and left of this actor. The player
						// is placed flush against the matching edge.
						if (player.direction == 0) {
							player.posY2 = bounds[3] + (player.prevBounds[3] - player.prevBounds[1]);
						} else if (player.direction == 1) {
							player.posY2 = bounds[1];
						} else if (player.direction == 2) {
							player.posX2 = bounds[2] + (player.bounds[2] - player.bounds[0]) / 2;
						} else player.posX2 = bounds[0] - (player.bounds[2] - player.bounds[0]) / 2;
						player.target = null;
						player.posX = player.posX2 << Fixed.shift;
						player.posY = player.posY2 << Fixed.shift;
						player.resetVelocity();
						player.clearWFlag(268435456);
						obstacle.posX2 = posX2;
						obstacle.posY2 = posY2;
						obstacle.posX = obstacle.posX2 << Fixed.shift;
						obstacle.posY = obstacle.posY2 << Fixed.shift;
						obstacle.resetVelocity();
						obstacle.state = 1005;
						Controller.switchScreen(35);
						// Sound index is the sequence index plus 27.
						obstacle.playSound(obstacle.anim.sequenceIndex + 32 - 5, 2);
						setFlag(32);
						GLLib.resetKeys();
					}
					if (!hasWFlag(1024)) {
						if (anim.sequenceIndex != 1) playSound(anim.sequenceIndex + 1, 0);
						addWFlag(1024);
						if (obstacle.isTypeOne()) {
							obstacle.addWFlag(131072);
						}
					}
				}
			}
			break;
		case 1000: {
			refreshBounds();
			if (boxIntersects(bounds, player.prevBounds)) {
				if (!player.hasWFlag(65536) && (player.state == 0 || player.state == 19)) {
					if (player.state == 19) {
						setSpeedY(player.velY);
						state = 1004;
						return;
					}
					int localX = bounds[0] + bounds[2] >> 1;
					int localY = bounds[1] + bounds[3] >> 1;
					int distance = player.bounds[0] + player.bounds[2] >> 1;
					int touchingFace = player.prevBounds[1] + player.prevBounds[3] >> 1;
					int direction = -1;
					// A 20-pixel band around the centre on each axis decides which face the player
					// touches. Touching a corner leaves direction at -1, which lets the carried
					// actor go.
					if (distance <= localX - 20 || distance >= localX + 20) {
						if (touchingFace > localY - 20 && touchingFace < localY + 20) {
							if (distance > bounds[2]) direction = 2;
							else if (distance < bounds[0]) direction = 3;
						}
					} else if (touchingFace > bounds[3]) direction = 0;
					else if (touchingFace < bounds[1]) direction = 1;
					this.direction = direction;
					if (direction < 0 || !player.isTypeOne()) {
						releaseCarried();
						if (player.target == this) {
							player.target = null;
							player.clearWFlag(268435456);
						}
					} else {
						player.target = this;
						player.addWFlag(268435456);
						if (bellbag != null && !bellbag.hasWFlag(1)) {
							bellbag.direction = linkId;
							releaseCarried();
						}
						if (player.isTypeOne()) attachTo(player, 1, -17, 1);
						else attachTo(player, -1, -1, 2);
						Controller.setListener(this);
					}
				}
				collideWithSprite(player);
				if (player.target != null && player.target != this) {
					if ((posX2 < player.posX2 && player.velX < 0) || (posX2 > player.posX2 && player.velX > 0) || (posY2 < player.posY2 && player.velY < 0) || (posY2 > player.posY2 && player.velY > 0))
						player.addWFlag(32);
				}
			} else {
				releaseCarried();
				if (player.target == this) {
					player.target = null;
					player.clearWFlag(268435456);
				}
			}
			break;
		}
		case 1003:
			if (velX != 0 || velY != 0) {
				posX += scaleFixed(velX);
				posY += scaleFixed(velY);
				updateBounds();
			}
			if (boxIntersects(bounds, player.prevBounds) && player.state == 48) {
				Actor collidedSlider;
				refreshBounds();
				if (velX == 0 && velY == 0) return;
				resolveEdgeCollisions();
				if (velX == 0 && velY == 0) {
					updateBounds();
					player.target = null;
					state = 1000;
				}
				collidedSlider = firstActor;
				while (collidedSlider != null) {
					if (collidedSlider != this && (collidedSlider.flags & 0x1000) != 0 && boxIntersects(bounds, collidedSlider.prevBounds) && ((collidedSlider.type == 25 && (collidedSlider.state == 1024 || collidedSlider.state == 1018 || collidedSlider.state == 1000 || collidedSlider.state == 1006 || collidedSlider.state == 1014)) || (collidedSlider.type == 33 && (collidedSlider.state == 1000 || collidedSlider.state == 1002))) && collidedSlider.collideWithSprite(this)) {
						player.target = null;
						state = 1000;
						break;
					}
					collidedSlider = collidedSlider.nextActor;
				}
				if (velX == 0 && velY == 0) updateBounds();
				if ((velX < 0 && player.posX2 < posX2) || (velX > 0 && player.posX2 > posX2) || (velY > 0 && player.posY2 > posY2) || (velY < 0 && player.posY2 < posY2)) player.collideWithSprite(this);
				else collideWithSprite(player);
				// Landing the centre on a type 5 tile turns the push into a slide (state 1004).
				// The player is detached from it.
				if (tileAt((bounds[0] + bounds[2] >> 1) / 40, (bounds[1] + bounds[3] >> 1) / 40) == 5) {
					setSpeedY(slideSpeed);
					state = 1004;
					player.setSpeedY(0);
					player.target = null;
					player.addWFlag(2);
					return;
				}
				resetVelocity();
				break;
			}
			if (player.target == this) {
				player.target = null;
				state = 1000;
				resetVelocity();
				releaseCarried();
			}
			return;
		case 1002:
			collideWithSprite(player);
			break;
		case 1004:
			// Sliding continues while either the centre tile or the tile 40 pixels right and 80
			// pixels up of the top-left corner is type 5.
			if (tileAt((bounds[0] + bounds[2] >> 1) / 40, (bounds[1] + bounds[3] >> 1) / 40) != 5 && tileAt((bounds[0] + 40) / 40, (bounds[1] - 80) / 40) != 5) {
				setSpeedY(0);
				state = 1000;
				player.clearWFlag(2);
			}
			break;
		case 1005:
			collideWithSprite(player);
			if (animationDone()) {
				state = 1002;
				playSound(anim.sequenceIndex + 37 - 32, 0);
			}
			break;
		}
		// Reverses the stretch applied to the player's box at the top of this method. The two
		// amounts must match.
		if (player.state == 48) {
			player.prevBounds[1] += 10;
			player.prevBounds[3] -= 10;
		}
	}

	private void updateSpriteLogic() {
		boolean isActive = true;
		// Walks the ring of actors linked through stats[8], starting from stats[13], and stops on
		// returning to the first one. isActive stays true only if every member has flag 1024, or
		// if the ring is empty.
		Actor node = findBySerial(stats[13], false);
		Actor head = node;
		while (node != null) {
			if (!node.hasWFlag(1024)) {
				isActive = false;
			}
			if ((node = findBySerial(node.stats[8], false)) == head) {
				node = null;
			}
		}
		if (state == 1000 || state == 1014) {
			if (isActive) {
				if (stats[8] != -1 && active) {
					target = findBySerial(stats[8], false);
					if (target.type == 81) {
						target.release(true);
						target = null;
					}
				}
				if (!hasWFlag(64) || !active) handleEvent(0, state, 0);
				else active = false;
			} else collideWithSprite(player);
		}
		propagateLinks();
		if (state == 1000 || state == 1014) {
			checkPendingTrigger();
			if (hasWFlag(64)) {
				if (!active && (boxIntersects(bounds, player.prevBounds) || boxIntersects(bounds, partner.prevBounds)))
					handleEvent(0, state + 2, 0);
			}
		} else if (state == 1001) {
			if (!boxIntersects(bounds, player.prevBounds) && !boxIntersects(bounds, partner.prevBounds)) {
				if (hasWFlag(64) && !active) {
					handleEvent(0, state + 2, 0);
				}
			}
		}
	}

	private void propagateLinks() {
		Actor ladder;
		if (player.state == 48) {
			if (player.velY != 0 && player.target != null && boxIntersects(prevBounds, (ladder = player.target).prevBounds)) {
				collideWithSprite(player.target);
				ladder.collideWithSprite(player);
			}
		}
	}

	public static void saveState() {
		// Byte 29 is set to -1, and the coin and HUD counts are zeroed both in memory and in bytes
		// 9 and 10 before the record is written.
		GLLib.writeByte(Controller.saveData, 29, (byte) -1);
		coinsCollected = 0;
		hudHealthPoints = 0;
		GLLib.writeByte(Controller.saveData, 9, (byte) coinsCollected);
		GLLib.writeByte(Controller.saveData, 10, (byte) hudHealthPoints);
		GLLib.saveRecord("Mike", Controller.saveData);
	}

	/** Restores the player and the saved actors from the save data. */
	public static void loadState() {
		// Byte 11 is the player type. Type 2 plays firstPlayer with itself as partner, type 21
		// plays altSprite with no partner, and anything else plays defaultSprite.
		if (GLLib.readByte(Controller.saveData, 11) == 2) {
			player = activeActor = firstPlayer;
			partner = firstPlayer;
		} else if (GLLib.readByte(Controller.saveData, 11) == 21) {
			player = activeActor = altSprite;
			partner = null;
		} else {
			player = activeActor = defaultSprite;
			partner = defaultSprite;
		}
		player.type = GLLib.readByte(Controller.saveData, 11);
		player.flags = GLLib.readInt(Controller.saveData, 12);
		player.altId = GLLib.readInt(Controller.saveData, 16);
		activeBadons = GLLib.readByte(Controller.saveData, 20);
		coinsCollected = GLLib.readShort(Controller.saveData, 23);
		killStreak = GLLib.readShort(Controller.saveData, 25);
		currentLives = GLLib.readShort(Controller.saveData, 27);
		checkpointIndex = GLLib.readByte(Controller.saveData, 30);
		hudHealthPoints = GLLib.readByte(Controller.saveData, 31);
		lastKillCount = GLLib.readByte(Controller.saveData, 32);
		if (!Controller.debugOverlay) invincibilityTimerB = GLLib.readByte(Controller.saveData, 33);
		player.posX = GLLib.readInt(Controller.saveData, 34);
		player.posY = GLLib.readInt(Controller.saveData, 38);
		player.direction = GLLib.readByte(Controller.saveData, 42);
		if (GLLib.readByte(Controller.saveData, 11) == 2) defaultSprite.flags = GLLib.readInt(Controller.saveData, 43);
		else if (GLLib.readByte(Controller.saveData, 11) == 1) firstPlayer.flags = GLLib.readInt(Controller.saveData, 43);
		currentItem = GLLib.readShort(Controller.saveData, 47);
		// Bytes 49 to 848 hold 400 shorts. The actor count sits at 849, and the per-actor records
		// start at 853.
		for (int i = 0; i < 400; ++i) freeSlots[i] = GLLib.readShort(Controller.saveData, (i << 1) + 49);
		short numSprites = GLLib.readShort(Controller.saveData, 849);
		int saveOffset = 853;
		Actor actCache;
		int actAttributes;
		// Each record is a serial short followed by the fields whose bits are set in lookupType.
		// Bit 2 gives position shorts in pixels, bit 4 the flags int, bit 8 the altId int and 0x10
		// the mode/state int, in that order. The reader must keep this order, or every later
		// record is misread.
		for (int i = 0; i < numSprites; ++i) {
			// A serial that matches no actor here leaves actCache null.
			actCache = findBySerial(GLLib.readShort(Controller.saveData, saveOffset), false);
			saveOffset += 2;
			actAttributes = lookupType(actCache.type);
			if ((actAttributes & 2) != 0) {
				actCache.posX = GLLib.readShort(Controller.saveData, saveOffset) << Fixed.shift;
				saveOffset += 2;
				actCache.posY = GLLib.readShort(Controller.saveData, saveOffset) << Fixed.shift;
				saveOffset += 2;
				actCache.posX2 = (actCache.posX + (1 << Fixed.shift - 1)) >> Fixed.shift;
				actCache.posY2 = (actCache.posY + (1 << Fixed.shift - 1)) >> Fixed.shift;
			}
			if ((actAttributes & 4) != 0) {
				actCache.flags = GLLib.readInt(Controller.saveData, saveOffset);
				saveOffset += 4;
			}
			if ((actAttributes & 8) != 0) {
				actCache.altId = GLLib.readInt(Controller.saveData, saveOffset);
				if (actCache.type == 25 && actCache.stats[11] == 11 && actCache.hasWFlag(64)) actCache.active = false;
				saveOffset += 4;
			}
			if ((actAttributes & 0x10) != 0) {
				// mode in the high bits, state in the low 16 bits
				int state = GLLib.readInt(Controller.saveData, saveOffset);
				// Keeps bits 16 to 19 as the mode; for example 0x20000 is mode 131072. State 1000
				// is not replayed.
				int mode = (state & 0xF0000);
				state &= 0xFFFF;
				if (1000 != state) {
					if (isResuming()) {
						if ((actAttributes & 0x20) != 0) {
							actCache.handleEvent(mode, state, 0);
						} else actCache.setModeState(mode, state);
					} else actCache.handleEvent(mode, state, 0);
				}
				saveOffset += 4;
			}
		}
		// Rounds the restored fixed-point position to pixels before the box is rebuilt.
		player.posX2 = (player.posX + (1 << Fixed.shift - 1)) >> Fixed.shift;
		player.posY2 = (player.posY + (1 << Fixed.shift - 1)) >> Fixed.shift;
		player.updateBounds();
	}
}
