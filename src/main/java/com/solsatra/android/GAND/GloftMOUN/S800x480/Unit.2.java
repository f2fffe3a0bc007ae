package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Static fields hold input, camera, selection and list state that all units share within a frame.
 */
final class Unit implements Constants {
	private static Unit pendingTarget = null;
	public static boolean hasTarget = false;
	public static Unit targetActor = null, selectedActor = null;
	private static boolean facingLocked;
	private static boolean isInit, canInteract, exploded;
	private static boolean keyPressedB, keyPressedD, keyPressedE;
	private static int keyIndexA, keyIndexB, keyIndexC, keyIndexD, keyIndexE,
			keyIndexF, keyIndexI, cameraMode;
	private static int[] scanRect;
	static int[] clipRect;
	private static boolean timeUp;
	private static boolean combinedC, combinedD, combinedE, combinedF,
			dodging, guarded, fireHeld, boostHeld, canSwapPlayers;
	private static Unit[] specialList = new Unit[20];
	private static int specialCount = 0, poolSize = 0;
	private static Unit[] pool = new Unit[20];
	static int cameraX, cameraY;
	private static int[][] slotRects, tableB;
	private static Unit dragTarget, blockingUnit;
	public static int activeCount;

	private static int[] offsetBuf;
	private static Unit[] overlayActors;
	private static boolean holdLeft, holdRight, holdUp, downHeld, guardHeld,
			attackHeld, altAttackHeld;
	public Unit target;
	public int mode, state;
	public static Unit activeDoor;
	private long timer;
	private short[] stats;
	int x2, y2, prevX, prevY;
	int type, posX, posY, vx, vy;
	private int extraSpeedX, depth;
	int flags;
	private int[] attackBox2, prevBounds;
	private int hitCounter, ageCounter = 0, cooldown, delay, actionCode,
			groupId, lastAction, animIndex;
	public int[] bounds;
	private int[] animData;
	private Unit nextActor, owner;
	Unit nextActor2;
	private static Unit listHead, firstActor, altSprite;
	static Unit head, player, partner;
	private static boolean attackReady;
	Animation anim;
	public static long lastActionTime;
	private TileMap ti;

	/**
	 * Acts on time since lastActionTime. Under 1 s it switches to screen 1; from 3 to 4 s it also
	 * pauses and sets timeUp; over 4 s it sets gameMode 2. Between 1 and 3 s, or when
	 * lastActionTime is ahead of the clock, nothing changes. Each test reads the clock again.
	 */
	private static void checkTimers() {
		if (activeCount > 0)
			activeCount = 0;

		if (System.currentTimeMillis() - lastActionTime > 0 && System.currentTimeMillis() - lastActionTime < 1000) {

			Controller.switchScreen(1);
		}

		if (System.currentTimeMillis() - lastActionTime > 4000) {
			Controller.gameMode = 2;
		} else if (System.currentTimeMillis() - lastActionTime > 3000) {

			Controller.switchScreen(1);
			Controller.beginPause(0);
			timeUp = true;

		}
	}

	/**
	 * Returns true only when the event is raised, which needs attackReady false and no owner.
	 * Otherwise vertical speed becomes 0, plus the owner's when riding.
	 */
	private boolean ensureSpawned() {
		boolean didSpawn = false;

		if (!attackReady && owner == null) {
			handleEvent(131072, 0x67, 0);
			didSpawn = true;
		} else {
			setSpeedY(0);
		}
		return didSpawn;
	}

	/**
	 * Returns the first queued shape whose element 1 equals id, skipping null entries. Ids of zero
	 * or below never match.
	 */
	public static short[] findShapeById(int id) {
		if (id > 0) {

			for (int i = 0; i < Controller.eventCount; i++) {

				short[] shape = Controller.eventQueue[i];
				if (shape != null && shape[1] == id) {
					return shape;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Bits are tested in priority order: 0x2 or 0x4 stops the action, else 0x10 sets flag 16, else
	 * 0x8 sets or clears flag 32. Only that last case returns true, so 0x18 sets flag 16 and
	 * returns false.
	 */
	private boolean applyFlags(int v) {

		boolean increment = false;
		if ((v & 0x2) != 0)
			stopAction();
		else if ((v & 0x4) != 0)
			stopAction();
		else if ((v & 0x10) != 0)
			setFlag(16);
		else {
			if ((v & 0x8) != 0)
				setFlag(32);
			else
				flags &= -33;
			increment = true;
		}
		return increment;
	}

	static void updateActors() {
		boolean isAnimFinished = false;
		if (isSpecialMode1()) {
			sortActive();
		}

		Unit current = firstActor;
		Unit next;
		while (current != null) {
			// Read first so that changes to current.nextActor during processing do not change this
			// walk.
			next = current.nextActor;
			if ((!Controller.keepDrawing || current.type == 0x25 || current.type == 6)) {
				// Only units with 0x1000 set and both 0x800 and 0x10 clear move. prevX/prevY keep
				// the position from before this frame's motion.
				if ((current.flags & 0x800) == 0) {
					final boolean hasCollision = (current.flags & 0x1000) != 0;
					if (hasCollision && ((current.flags & 0x10) == 0)) {

						current.prevX = current.posX;
						current.prevY = current.posY;
						keyIndexC = 7;
						keyIndexD = 13;
						keyIndexE = 15;
						keyIndexF = 9;
						keyIndexA = 1;
						keyIndexB = 2;
						fireHeld = GLLib.keyPressed(keyIndexA);
						keyPressedB = GLLib.keyPressed(keyIndexB);
						guarded = GLLib.keyHeld(keyIndexA);
						downHeld = GLLib.keyHeld(keyIndexB);
						boostHeld = GLLib.keyHeld(keyIndexI);
						canSwapPlayers = GLLib.keyPressed(keyIndexI);
						attackHeld = GLLib.keyPressed(keyIndexC);
						altAttackHeld = GLLib.keyPressed(keyIndexF);
						combinedC = GLLib.keyHeld(keyIndexC)
								|| (GLLib.keyHeld(3) && GLLib.keyHeld(1));
						combinedF = GLLib.keyHeld(keyIndexF)
								|| (GLLib.keyHeld(4) && GLLib.keyHeld(1));
						holdLeft = GLLib.keyHeld(3);
						holdRight = GLLib.keyHeld(4);
						holdUp = GLLib.keyPressed(3);
						guardHeld = GLLib.keyPressed(4);
						canInteract = GLLib.keyReleased(5);
						exploded = GLLib.keyHeld(5);
						combinedD = GLLib.keyHeld(keyIndexD)
								|| (GLLib.keyHeld(3) && GLLib.keyHeld(2));
						combinedE = GLLib.keyHeld(keyIndexE)
								|| (GLLib.keyHeld(4) && GLLib.keyHeld(2));
						keyPressedD = GLLib.keyPressed(keyIndexD);
						keyPressedE = GLLib.keyPressed(keyIndexE);

						isAnimFinished = current.isFinished();
						int oldActionCode = current.actionCode;
						if (current.animIndex < 0 || current.animData == null) {
							current.advanceAnim();
						} else {

							// A negative code above -9999 counts down: hitCounter drops once per
							// finished cycle, and the step ends when it is at or below the code.
							// Any other code adds frame time instead.
							if (oldActionCode < 0
									&& current.actionCode > -9999
									&& current.actionCode != -10001) {
								if (isAnimFinished
										&& current.actionCode > -9999) {
									--current.hitCounter;
								}
							} else {
								current.hitCounter += GLLib.frameDelta;
								++current.ageCounter;
							}
							// Bit 0x200 in the step word keeps the last frame. Without it, a
							// finished step restarts at frame 0 before the end test below.
							if (isAnimFinished
									&& (current.animData[current.animIndex + 6] & 0x200) == 0) {
								current.playFrame(0, false);
							}
							// With bit 0x800 the step ends on any trigger code except the current
							// action code.
							if ((current.animData[current.animIndex + 6] & 0x800) != 0) {
								isAnimFinished = (current.actionCode == GLLib.triggerCode)
										? false
										: true;
							} else if (oldActionCode != -10000) {
								// negative codes below -9999 wait for a condition instead of a time
								if ((oldActionCode == -10001 || current.actionCode <= -9999)) {
									if (current.actionCode == -10003) {
										if (isSpecialMode1()) {
											if (intersects(current.bounds,
													player.prevBounds))
												isAnimFinished = true;
											else
												isAnimFinished = false;
										} else {
											if (!intersects(current.bounds,
													player.bounds))
												isAnimFinished = false;
											else if (!Controller
													.isSpecialMode2())
												isAnimFinished = true;
											else if (player.cooldown != 0
													|| player.state == 203
													|| player.state == 200
													|| player.state == 201
													|| player.state == 202)
												isAnimFinished = false;
											else
												isAnimFinished = true;
										}
									} else if (current.actionCode == -10004) {
										if (!Controller.isSpecialMode2()) {
											if (isSpecialMode1()) {
												if (!intersects(current.bounds,
														player.prevBounds))
													isAnimFinished = true;
												else
													isAnimFinished = false;
											} else {
												if (!intersects(current.bounds,
														player.bounds))
													isAnimFinished = true;
												else
													isAnimFinished = false;
											}
										} else {
											if (intersects(current.bounds,
													altSprite.bounds))
												isAnimFinished = false;
											else
												isAnimFinished = true;
										}
									} else if (current.actionCode == -10015) {
										if (!intersects(current.bounds,
												partner.bounds))
											isAnimFinished = false;
										else
											isAnimFinished = true;
									} else if (current.actionCode == -10017) {
										if ((intersects(current.bounds,
												player.attackBox2))
												|| (intersects(current.bounds,
														player.bounds) && player.attackBox2[0] != player.attackBox2[2]))
											isAnimFinished = true;
										else
											isAnimFinished = false;
									} else if (current.actionCode == -10009) {
										if (current.vy >= 0)
											isAnimFinished = true;
										else
											isAnimFinished = false;
									} else if (current.actionCode == -10006) {
										if ((current.y2 - cameraY >= screenHeight)
												|| (current.y2 - cameraY <= -160))
											isAnimFinished = true;
										else
											isAnimFinished = false;
									} else if (current.actionCode == -10018) {
										if (current.isWaitDone()) {
											isAnimFinished = true;
										} else
											isAnimFinished = false;
									} else if (current.actionCode == -10002) {
										current.collideWithTiles(true);
										if (current.isGrounded())
											isAnimFinished = true;
										else
											isAnimFinished = false;
									} else if (current.actionCode == -10019
											&& current.target != null
											&& current.target.type == 0x24
											&& current.target.state != 0x3e8) {

										isAnimFinished = true;
									} else {
										isAnimFinished = false;
									}
								} else if (oldActionCode >= 0) {
									// Non-negative codes are durations. Reaching one still does
									// not end the step while bit 0x4000 is set.
									if ((current.hitCounter >= oldActionCode)) {
										if ((current.animData[current.animIndex
												+ 6] & 0x4000) == 0)
											isAnimFinished = true;
									} else
										isAnimFinished = false;
								} else if (current.hitCounter <= oldActionCode)
									isAnimFinished = true;
								else
									isAnimFinished = false;
							}
							// The step word is saved first because advanceAnim may move animIndex
							// to another step.
							final int origAnimIndex = current.animIndex;
							final int origAnimData = current.animData[current.animIndex + 6];
							// Bit 0x1 freezes the step, so it can only end through the end test.
							if ((origAnimData & 0x1) == 0) {
								current.advanceAnim();
							}
							// continue only if advancing did not switch to another animation
							if ((origAnimData & 0x1) != 0
									|| current.animIndex == origAnimIndex) {

								if (isAnimFinished) {
									if ((origAnimData & 0x4) != 0) {
										current.setFacingLeft(!current
												.isFacingLeft());
									}
									final int origActionCode = current.animData[current.animIndex + 2];
									final int origMode = current.mode;
									final int reqActionCode;
									final int reqActionMask;
									// Bit 0x8 asks changeAction to resume lastAction under mask
									// 0x30000000. Otherwise -1 with no mask is passed.
									if ((origAnimData & 0x8) != 0) {
										reqActionCode = current.lastAction;
										reqActionMask = 0x30000000;
									} else {
										reqActionCode = -1;
										reqActionMask = 0;
									}
									if (current.changeAction(reqActionCode,
											reqActionMask) == true) {
										if (origMode == 43646976
												&& ((origActionCode & 0x1) != 0)) {
											current.applyFlags(0);
										}
									}

								}

							}
						}
						current.posX += scaleFixed(current.vx);
						// Flag 0x100000 exempts a unit from the cameraMode term in special mode 2.
						if ((Controller.isSpecialMode2()) && (current.flags & 0x100000) == 0)
							current.posY += scaleFixed(current.vy + cameraMode);
						else
							current.posY += scaleFixed(current.vy);

						// Flag 0x4 separates the two passes. Gravity needs it set, and then only
						// applies to the player outside state 6 or to type 4 units. Tile collision
						// needs it clear.
						if (!Controller.isToggleOn(0)) {

							if ((current.flags & 0x4) != 0
									&& ((current == player && current.state != 6) || current.type == 4)) {
								current.applyGravity();

							}
						}

						if ((!(Controller.isToggleOn(0) || !current
								.isCollidable()))
								&& (current.flags & 0x4) == 0
								&& !(blockingUnit != null && blockingUnit
										.hasProperty(0x2))) {
							current.collideWithTiles(true);
						}

						// Clamps to 0..ammo and 0..keyCount in fixed point. This is skipped while
						// the player is in state 0x39.
						if ((current.isCollidable() || (current
								.isConfined())) && player.state != 0x39) {
							if (current.posX < 0) {
								current.posX = 0;
							} else if (current.posX > (Controller.ammo << Fixed.shift)) {
								current.posX = (Controller.ammo << Fixed.shift);
							}
							if (current.posY < 0) {
								current.posY = 0;
							} else if (current.posY > (Controller.keyCount << Fixed.shift)) {
								current.posY = (Controller.keyCount << Fixed.shift);
							}
						}

						// Added after clamping, so this push can carry a unit past the limits
						// above.
						if (Controller.isSpecialMode2()) {
							current.posX += scaleFixed(current.extraSpeedX);
						}
						// Rounds the fixed-point position to the nearest pixel. With a shift of 8,
						// posX 384 gives (384 + 128) >> 8 = 2, and 383 gives 1.
						current.x2 = (((current.posX + ((1 << (Fixed.shift - 1))))) >> Fixed.shift);
						current.y2 = (((current.posY + ((1 << (Fixed.shift - 1))))) >> Fixed.shift);
						current.updateBounds();
						if (current.delay > 0) {
							--current.delay;
						}
						// Equivalent to type == 0x12 while the player is in state 0x30 and this
						// unit overlaps the player's target.
						if (!(current.type != 0x12 || !(player.state == 0x30
								&& player.target != null && (intersects(
									current.bounds, player.target.bounds))))) {
							dodging = true;
							dragTarget = current;
						}
					}

				}
			}

			current = next;
		}
		// Cleared after the pass; renderActors refills both lists.
		clearSpecialList();
		clearTargetList();

	}

	private static boolean isZero(int value) {
		return (value == 0);
	}

	static void renderActors() {
		if (Controller.cursorSet == 11) {
			return;
		}

		int srcA, srcB;
		Unit next = listHead;
		Unit renderQueue;
		// -1 in element 0 marks a slot as empty. Filled slots must come before empty ones, since
		// the loops below stop at the first empty one.
		for (int i = 0; i < 10; ++i) {
			slotRects[i][0] = -1;
			tableB[i][0] = -1;
		}
		// Updates the leading run of units with negative depth, other than type 39, and stops at
		// the first unit that breaks the run.
		while (next != null) {
			if (next.depth < 0 && next.type != 39) {
				next.update();
				next = next.nextActor2;
				continue;
			}
			next = null;
		}
		next = listHead;

		if (slotRects[0][0] == -1) {
			Animation.drawSlot(GLLib.graphics, 0, 0, 1);
		} else {
			int script_min_x, script_min_y, script_max_x, script_max_y;
			script_min_x = GLLib.graphics.getClipX();
			script_min_y = GLLib.graphics.getClipY();
			script_max_x = script_min_x + GLLib.graphics.getClipWidth();
			script_max_y = script_min_y + GLLib.graphics.getClipHeight();

			// Sorts the filled slots by left edge.
			for (int i = 0; i < 10; ++i) {
				if (slotRects[i][0] == -1) {
					break;
				} else {
					for (int j = i + 1; j < 10; ++j) {
						if (slotRects[j][0] == -1) {
							continue;
						}
						if (slotRects[i][0] > slotRects[j][0]) {
							final int temp[] = { slotRects[i][0],
									slotRects[i][1], slotRects[i][2],
									slotRects[i][3] };
							slotRects[i][0] = slotRects[j][0];
							slotRects[i][1] = slotRects[j][1];
							slotRects[i][2] = slotRects[j][2];
							slotRects[i][3] = slotRects[j][3];

							slotRects[j][0] = temp[0];
							slotRects[j][1] = temp[1];
							slotRects[j][2] = temp[2];
							slotRects[j][3] = temp[3];
						}
					}
				}
			}

			// Finds the smallest bottom edge, the horizontal span and the summed widths of the
			// slots.
			int max_slotRects_y = slotRects[0][3];
			int min_slotRects_x = slotRects[0][0];
			int max_slotRects_x = slotRects[0][2];

			int slotRects_width = slotRects[0][2] - slotRects[0][0];
			for (int i = 1; i < 10; ++i) {
				if (slotRects[i][0] == -1) {
					break;
				}
				if (max_slotRects_y > slotRects[i][3]) {
					max_slotRects_y = slotRects[i][3];
				}
				if (min_slotRects_x > slotRects[i][0]) {
					min_slotRects_x = slotRects[i][0];
				}
				if (max_slotRects_x < slotRects[i][2]) {
					max_slotRects_x = slotRects[i][2];
				}
				slotRects_width += slotRects[i][2] - slotRects[i][0];
			}

			max_slotRects_y = max_slotRects_y - cameraY;
			min_slotRects_x = min_slotRects_x - cameraX;
			max_slotRects_x = max_slotRects_x - cameraX;
			// If the slots do not span the screen width, the background is drawn over the whole
			// screen; otherwise only below the smallest bottom edge.
			if (min_slotRects_x > 0 || max_slotRects_x < screenWidth
					|| slotRects_width < screenWidth)
				max_slotRects_y = 0;

			if (max_slotRects_y < screenHeight) {
				GLLib.setClip(GLLib.graphics, 0, max_slotRects_y, screenWidth, screenHeight
						- max_slotRects_y, true);
				Animation.drawSlot(GLLib.graphics, 0, 0, 1);
			}

			for (int i = 0; i < 10; ++i) {
				if (slotRects[i][0] == -1) {
					break;
				}
				final int x = slotRects[i][0] - cameraX;
				final int y = slotRects[i][1] - cameraY;
				final int right = slotRects[i][2] - cameraX;
				final int bottom = slotRects[i][3] - cameraY;
				final int clip_x = Math.max(x, script_min_x);
				final int clip_y = Math.max(y, script_min_y);
				final int clip_right = Math.min(right, script_max_x);
				final int clip_bottom = Math.min(bottom, script_max_y);
				// Slots with no area inside the current clip are skipped.
				if (clip_x != clip_right && clip_y != clip_bottom) {
					// Each slot is compared with the script bounds, and only
					// the common region is drawn
					GLLib.setClip(GLLib.graphics, clip_x, clip_y, clip_right - clip_x,
							clip_bottom - clip_y, true);
					Controller.checkButtons(clip_x, clip_y, clip_right, clip_bottom);
					if(Controller.gameMode2 == 2){

						// Tiles are 40 pixels wide. The range reaches one tile past each edge, and
						// only layers 1 and 2 are drawn.
						final int startX = Math.max(0, slotRects[i][0] / 40);
						final int startY = Math.max(0, slotRects[i][1] / 40);
						final int endX = (slotRects[i][2] / 40) + 1;
						final int endY = (slotRects[i][3] / 40) + 1;

						for (int layer = 0; layer <= 3; layer++) {
							if (layer != 0 && layer != 3) {
								for (int y2 = startY; y2 <= endY; y2++) {
									for (int x2 = startX; x2 <= endX; x2++) {
										final int drawX = x2 * 40 - cameraX;
										final int drawY = y2 * 40 - cameraY;
										Animation.drawFrame(GLLib.graphics, layer, x2, y2, drawX,
												drawY);
									}
								}
							}
						}
					}

				}
			}

			// Restores the clip saved before the slot loop.
			GLLib.graphics.setClip(script_min_x, script_min_y, (script_max_x - script_min_x),
					(script_max_y - script_min_y));
		}

		if (Controller.isFullMode()
				&& activeDoor != null) {

			Controller.redrawMap(false);
		}

		while (next != null
				&& ((Controller.gameMode2 == 0 || Controller.gameMode2 == 1))) {
			if (next.type == 0x27) {

				next.update();
			}
			next = next.nextActor2;
		}

		renderQueue = head;

		if (Controller.isToggleOn(2)) {
			Controller.drawTileMap();
		}

		// isInit stays true only during the main draw pass.
		isInit = true;
		clearSpecialList();
		clearTargetList();

		if (selectedActor == null) {
			hasTarget = false;
			targetActor = null;
		}

		boolean hasEnemy = false;
		pendingTarget = null;
		while (renderQueue != null) {
			if (!((renderQueue.flags & 0x800) != 0 || renderQueue
					.isSpecialState() || renderQueue.type == 5
					|| renderQueue.type == 0x25 || renderQueue.type == 0x27 || renderQueue.depth <= -2)) {
				renderQueue.updateCollision();
				if ((renderQueue.flags & 4096) != 0) {
					// While a target or selection exists, the characters are drawn with
					// facingLocked set and are not collected into the lists below.
					if (renderQueue == player) {
						if (targetActor == null) {
							hasEnemy = true;
						}
						if (targetActor != null || selectedActor != null) {
							facingLocked = true;
							renderQueue.update();
							facingLocked = false;
							renderQueue = renderQueue.nextActor2;
							continue;
						}
					}
					if (renderQueue == partner) {
						if (targetActor != null || selectedActor != null) {
							facingLocked = true;
							renderQueue.update();
							facingLocked = false;
							renderQueue = renderQueue.nextActor2;
							continue;
						}
					}
					// Because && binds tighter than ||, hasProperty(0x800) only gates the type
					// 0x19 case. The current target always matches here and is skipped so it can
					// be drawn later.
					if (targetActor == renderQueue
							|| (renderQueue.type == 0x19
									&& renderQueue.stats[11] == 11 && hasEnemy && intersects(
										renderQueue.bounds, player.bounds))
									&& renderQueue.hasProperty(0x800)) {
						targetActor = renderQueue;
						renderQueue = renderQueue.nextActor2;
						continue;
					}
					renderQueue.update();
					if (renderQueue.type == 0x12) {
						// Each list holds at most 20 units; extra ones are drawn but not listed.
						// pendingTarget ends up as the last type 4 unit drawn.
						if (specialCount < 20) {
							specialList[specialCount++] = renderQueue;
						}
					} else if (renderQueue.type == 7 || renderQueue.type == 0x14) {
						if (poolSize < 20) {
							pool[poolSize++] = renderQueue;
						}
					} else if (renderQueue.type == 4) {
						pendingTarget = renderQueue;
					}
				}
			}
			renderQueue = renderQueue.nextActor2;
		}
		isInit = false;

		if (Controller.isFullMode()
				&& activeDoor != null) {

			Controller.redrawMap(true);
		}

		next = listHead;
		if (Controller.gameMode2 == 7 || Controller.gameMode2 == 5
				|| Controller.gameMode2 == 4 || Controller.gameMode2 == 10) {
			scanRect[0] = player.bounds[0];
			scanRect[1] = player.bounds[1];
			scanRect[2] = player.bounds[2];
			scanRect[3] = player.bounds[3];
			// Union of the player's bounds and the partner's previous bounds.
			scanRect[0] = Math.min(scanRect[0], partner.prevBounds[0]);
			scanRect[1] = Math.min(scanRect[1], partner.prevBounds[1]);
			scanRect[2] = Math.max(scanRect[2], partner.prevBounds[2]);
			scanRect[3] = Math.max(scanRect[3], partner.prevBounds[3]);
			// widen the area around both characters
			scanRect[0] -= 43;
			scanRect[1] -= 38;
			scanRect[2] += 43;
			scanRect[3] += 13;
		}

		while (next != null
				&& ((Controller.gameMode2 == 7
						|| Controller.gameMode2 == 5
						|| Controller.gameMode2 == 4 || Controller.gameMode2 == 10))) {

			if (next.type == 0x27) {
				if (next.stats[9] >= 0) {
					// The object's area starts at stats[2], stats[3], with width stats[6] and a
					// fixed height of 20. A target in group stats[9] also keeps the object
					// selected.
					if (intersectsRect(scanRect, next.stats[2],
							next.stats[3], next.stats[2] + next.stats[6],
							next.stats[3] + 20)
							|| (targetActor != null && targetActor.groupId == next.stats[9])) {
						if (targetActor == null) {
							hasTarget = true;
							targetActor = findBySerial(next.stats[9], false);
						}
						selectedActor = next;
					}
				} else {
					next.update();
				}
			}
			next = next.nextActor2;
		}

		// Characters whose top is above the object are drawn before it, and those whose bottom is
		// below are drawn after it, so they appear behind or in front of it.
		if (selectedActor != null) {

			clipRect[0] = selectedActor.stats[2];
			clipRect[1] = selectedActor.stats[3];
			clipRect[2] = clipRect[0] + selectedActor.stats[6];
			clipRect[3] = clipRect[1] + selectedActor.stats[7];

			boolean p2p = false;
			boolean p1p = false;

			if (intersects(clipRect, partner.prevBounds)) {
				p2p = true;
			}
			if (intersects(clipRect, player.prevBounds)) {
				p1p = true;
			}

			if (player != null && !hasTarget) {
				if (player.bounds[1] < clipRect[1]) {
					player.drawOverlay();
					player.render();
				}
				if (partner.bounds[1] < clipRect[1]) {
					partner.drawOverlay();
					partner.render();
				}
			} else {
				if (partner.bounds[1] < clipRect[1]) {
					partner.drawOverlay();
					partner.render();
				}
				if (player.bounds[1] < clipRect[1]) {
					player.drawOverlay();
					player.render();
				}
			}

			selectedActor.update();

			// Recomputed because update may change the stats.
			clipRect[0] = selectedActor.stats[2];
			clipRect[1] = selectedActor.stats[3];
			clipRect[2] = clipRect[0] + selectedActor.stats[6];
			clipRect[3] = clipRect[1] + selectedActor.stats[7];

			if (targetActor != null) {
				targetActor.update();
			}

			if (player == null) {
				if (player.prevBounds[3] > clipRect[3]) {
					player.drawOverlay();
					player.render();
				}
				if (partner.prevBounds[3] > clipRect[3]) {

					partner.drawOverlay();
					partner.render();
				}
			} else {

				if (partner.prevBounds[3] > clipRect[3]) {

					partner.drawOverlay();
					partner.render();
				}
				if (player.prevBounds[3] > clipRect[3]) {

					player.drawOverlay();
					player.render();
				}
			}

			// The selection is dropped once neither character overlaps the object.
			if (!p2p && !p1p) {
				selectedActor = null;
			}
		}

		// Stops at the array end or the first null entry.
		for (int i = 0; i < overlayActors.length && overlayActors[i] != null; i++) {
			offsetBuf[0] = offsetBuf[1] = offsetBuf[2] = offsetBuf[3] = 0;
			final Unit actor = overlayActors[i];
			srcA = actor.anim.animId;
			srcB = actor.anim.frameId;

			// The clip comes from fillPixels only when the tiles have flag 0x8000 and sprite
			// bounds are on. Otherwise it has zero width and height at the unit position.
			if ((actor.ti.flags & 0x8000) != 0) {
				if (Fixed.spriteBoundsEnabled) {
					actor.ti.fillPixels(srcA, srcB, 1, offsetBuf, actor.flags,
							false);
				}
			}
			offsetBuf[0] = offsetBuf[0] + actor.x2;
			offsetBuf[1] = offsetBuf[1] + actor.y2;

			GLLib.setClip(GLLib.graphics, offsetBuf[0] - cameraX, offsetBuf[1]
					- cameraY, offsetBuf[2], offsetBuf[3], true);
			actor.ti.drawFrame(GLLib.graphics, srcA, srcB, actor.x2
					- cameraX, actor.y2
					- cameraY, 0, 0, 0);
			// The full-screen clip is restored after each overlay.
			GLLib.setClip(GLLib.graphics, 0, 0, screenWidth, screenHeight, true);
		}
	}

	private void setTickCounter(int p1) {
		timer = p1;
	}

	/**
	 * Returns the low 32 bits of the long timer.
	 */
	private int addTickCounter(int p1) {
		timer += p1;
		return (int) timer;
	}

	private static void clearSpecialList() {
		for (int i = 0; i < specialCount; ++i)
			specialList[i] = null;
		specialCount = 0;
	}

	private static void clearTargetList() {
		for (int i = 0; i < poolSize; ++i)
			pool[i] = null;
		poolSize = 0;
	}

	/**
	 * When riding a type 17 owner outside states 100 and 102, the owner's speed is added on top of
	 * value.
	 */
	private void setSpeedX(int value) {
		if (vx != value)
			vx = value;
		if (canRide() && state != 100 && state != 102
				&& owner != null && owner.type == 17) {
			vx += owner.vx;

		}
	}

	private void setSpeedY(int value) {
		if (vy != value)
			vy = value;
		if (canRide() && state != 100 && state != 102
				&& owner != null && owner.type == 17) {
			vy += owner.vy;

		}
	}

	/**
	 * Only true in alt mode.
	 */
	private boolean isSpecialState() {
		return Controller.isAltMode()
				&& ((type == 0x3 && state == 0x3eb)
				|| (type == 0x2a && hasProperty(0x2))
				|| (type == 0x1d && stats[10] == 1));
	}
}
