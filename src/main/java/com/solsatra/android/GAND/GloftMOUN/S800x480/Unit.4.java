package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Unit implements ScreenLayout {
	private static int spawnCount;
	private static boolean attackReady;
	private static Unit altSprite;
	static Unit player;
	static Unit partner;
	public static int activeCount;
	public static int kills;
	public static int killsInBatch;
	public static int bonusCount;
	public static Unit carriedSprite;
	private static boolean fireHeld;
	private static boolean guarded;
	private static boolean canSwapPlayers;
	private static Unit lastGrabber;
	public static Unit activeTarget;
	private static Unit chaseTarget;
	private static Unit extraUnit;
	static int cameraX;
	static int cameraY;
	private static boolean canInteract;
	public static boolean cornerTaken;
	private static byte comboStep;
	int type;
	int posX;
	int posY;
	public Unit target;
	int posX2;
	int posY2;
	int velX;
	int velY;
	int flags;
	private short[] stats;
	int[] limits;
	private long timer;
	SoundManager anim;
	public int[] bounds;
	private int[] prevBounds;
	private int[] attackBox2;
	private int[] moveRect;
	public int mode;
	public int state;
	private int direction;
	private boolean freshlyStarted = true;
	private boolean active = true;
	private int defaultState = 2;

	// AI update
	private void updateStateMachine() {
		// Only units whose stats[13] is 1 run this machine. The first such unit claims
		// activeTarget.
		if (stats[13] == 1) {
			if (activeTarget == null) {
				activeTarget = this;
			}
			if (state == 1000 || state == 1001) {
				// Touching the player in states 1000 and 1001 sends message 1, unless the player
				// has flag 128 or 256.
				if (overlaps(player.prevBounds, prevBounds)
						&& !player.hasFlag(128) && !player.hasFlag(256)) {
					player.sendMessage(1, this);
				}
			}
			switch (state) {
			case 1000:
				if (collidesWith(extraUnit)) {
					handleContact(activeTarget);
				}
				if (timerElapsed()) {
					setState(0, 1001);
					playAnimation(21, direction, 0);
				}
				break;
			case 1001: {
				if (collidesWith(extraUnit)) {
					handleContact(activeTarget);
				}
				if (stats[12] == -1) { // no next
					if (target != null) {
						Unit reached = target;
						if (canReach(target.posX, target.posY, ScreenLayout.eightUnitB,
								scaleSpeed(ScreenLayout.eightUnitB), -1, null)) {
							changeState(0, 1000, 0);
							timer = 2500L;
							if (target != null) {
								target = null;
							}
							Unit neighbour = findById(reached.stats[12], false);
							if (neighbour != null) {
								target = neighbour;
							} else {
								target = findByType(3, 0);
							}
							// At the end of the chain the unit jumps onto the type 3 unit and
							// takes flag 2.
							if (neighbour == null) {
								setPosition(target.posX, target.posY);
								direction = target.stats[11];
								playAnimation(0, direction, 0);
								addFlag(2);
								break;
							}
							setPosition(reached.posX, reached.posY);
							direction = reached.stats[11];
							playAnimation(0, direction, 0);
						}
					}
					break;
				}
				Unit waypoint = findById(stats[12], false);
				if (waypoint != null) {
					int speed = ScreenLayout.eightUnitB;
					if (canReach(waypoint.posX, waypoint.posY, speed, scaleSpeed(speed), -1,
							waypoint)) {
						changeState(0, 1000, 0);
						timer = 2500L;
						// Clearing the id makes later updates follow the target chain instead.
						stats[12] = -1;
						if (target != null) {
							target = null;
						}
						Unit next = findById(waypoint.stats[12], false);
						if (next != null) {
							target = next;
						} else {
							target = findByType(4, 0);
						}
						if (target != null) {
							setPosition(waypoint.posX, waypoint.posY);
							setAction(waypoint.stats[7], 0);
							direction = waypoint.stats[11];
						}
					}
				}
				break;
			}
			case 1002:
				if (!collidesWith(player)) {
					if (chaseTarget == null) {
						chaseTarget = findByType(8, 1);
					}
					if (chaseTarget != null) {
						if (inAnimationRange(15, 17)
								&& !animationDone()) {
							collect();
						} else if (canReach(chaseTarget.posX,
								chaseTarget.posY, ScreenLayout.eightUnitC, scaleSpeed(ScreenLayout.eightUnitC), 12,
								chaseTarget)) {
							chaseTarget = findByType(8, 1);
						}
					}
				}
				break;
			case 1003: {
				if (inAnimationRange(4, 6)) {
					faceTowards(player);
					if (animationDone()) {
						setAction(12, 0);
					}
					break;
				}
				// The unit re-targets whenever the current target is not of type 36.
				if (target == null || (target != null && target.type != 36)) {
					if (target != null) {
						target = null;
					}
					target = findByType(3, 0);
					int dx = target.posX - posX;
					int dy = target.posY - posY;
					// Forcing a zero dy to 1 keeps the ratio below from dividing by zero.
					if (dy == 0) {
						dy = 1;
					}
					// This is integer division, so x wins only when |dx| is at least three times
					// |dy|. With dx 7 and dy 3, 7/3 is 2, so the unit faces vertically.
					if ((Math.abs(dx) / Math.abs(dy)) > 2) {
						direction = dx < 0 ? 2 : 3;
					} else {
						direction = dy < 0 ? 0 : 1;
					}
					playAnimation(12, direction, 0);
				}
				int speed = ScreenLayout.eightUnitB;
				if (canReach(target.posX, target.posY, speed, scaleSpeed(speed), -1,
						null)) {
					changeState(0, 1000, 0);
					timer = 2000L;
					addFlag(2);
				}
				break;
			}
			case 1005:
				if (animationDone()) {
					setState(0, 1003);
					playAnimation(4, direction, 2);
					GameScreen.hideHud = true;
				}
				break;
			}
		}
	}

	private void updateTriggers() {
		short trigger = stats[8];
		short action = stats[9];
		boolean canTrigger = false;
		switch (trigger) {
		case 0: {
			switch (this.stats[10]) {
			case 3: {
				if (overlaps(bounds, usePrevBounds() ? player.prevBounds : player.bounds)) {
					if (!guarded && !player.hasFlag(65536)) {
						applyEffect(this, 10);
					}
					if (fireHeld || guarded) {
						canTrigger = true;
					}
				} else {
					resetAction();
				}
				break;
			}
			default: {
				if (action == 10) {
					Unit ball = findById(stats[11], false);
					canTrigger = overlaps(bounds, usePrevBounds() ? ball.prevBounds : ball.bounds);
				} else {
					canTrigger = overlaps(bounds, usePrevBounds() ? player.prevBounds : player.bounds);
				}
				break;
			}
			}
			break;
		}
		case 1: {
			player.updateAttack();
			if (overlaps(bounds, usePrevBounds() ? player.prevBounds : player.bounds) && attackReady) {
				canTrigger = true;
			}
			break;
		}
		case 2: {
			Unit me = null;
			if (action == 5) {
				canTrigger = overlaps(bounds, player.bounds);
			} else {
				me = findById(stats[11], false);
				if (me == null) {
					return;
				}
				canTrigger = overlaps(bounds, me.bounds);
			}
			if (!usePrevBounds() && canTrigger && action == 5) {
				player.addFlag(2);
			}
			break;
		}
		case 3: {
			// This fires once the unit with id stats[11] can no longer be found.
			if ((findById(stats[11], false) != null)) {
				break;
			}
			canTrigger = true;
			break;
		}
		case 4: {
			// This case never fires. It only mirrors the overlap into flag 64 on both player and
			// partner.
			if (overlaps(player.bounds, bounds)) {
				player.addFlag(64);
				partner.addFlag(64);
			} else {
				player.clearFlag(64);
				partner.clearFlag(64);
			}
			break;
		}
		case 5: {
			if (!player.hasFlag(16)) {
				break;
			}
			canTrigger = overlaps(bounds, player.bounds);
			if (!canTrigger) {
				break;
			}
			// Flag 16 on the player is consumed by the first overlap.
			player.clearFlag(16);
			break;
		}
		case 6: {
			if (player.hasFlag(128)) {
				return;
			}
			if (overlaps(player.bounds, bounds) && player.mode == 65536) {
				// Flag 128 makes this edge-triggered: it fires once on entry and is cleared on
				// exit. Leaving with flag 67108864 on the player finishes this unit.
				if (((this.flags & 128) == 0)) {
					player.addFlag(4);
					markFlag(128);
					if ((!player.hasFlag(67108864))) {
						canTrigger = true;
					}
				}
			} else if ((this.flags & 128) != 0) {
				this.flags &= ~128;
				player.clearFlag(4);
				player.resetAction();
				if ((player.flags & 67108864) != 0) {
					player.clearFlag(67108864);
					setFinished(true);
					break;
				}
			}
			break;
		}

		case 7: {
			Unit me = findById(stats[11], false);
			if (me == null) {
				return;
			}
			if (me.moveRect == null) {
				me.moveRect = new int[4];
			}
			// 120-pixel strip in front of the unit, by its direction
			if (me.direction == 2) {
				me.moveRect[0] = me.posX2 - 120;
				me.moveRect[1] = me.posY2 - 10;
				me.moveRect[2] = me.posX2;
				me.moveRect[3] = me.posY2;
			} else if (me.direction == 0) {
				me.moveRect[0] = me.posX2 - 20;
				me.moveRect[1] = me.posY2 - 120;
				me.moveRect[2] = me.posX2 + 20;
				me.moveRect[3] = me.posY2;
			} else if (me.direction == 3) {
				me.moveRect[0] = me.posX2;
				me.moveRect[1] = me.posY2 - 10;
				me.moveRect[2] = me.posX2 + 120;
				me.moveRect[3] = me.posY2;
			} else if (me.direction == 1) {
				me.moveRect[0] = me.posX2 - 20;
				me.moveRect[1] = me.posY2;
				me.moveRect[2] = me.posX2 + 20;
				me.moveRect[3] = me.posY2 + 120;
			}

			// This fires when the player is inside the strip, or when the player's attack box hits
			// the linked unit. Both cases also need this unit to overlap the linked one.
			boolean inMoveArea = overlaps(bounds, player.bounds)
					&& overlaps(bounds, me.bounds)
					&& overlaps(player.bounds, me.moveRect);
			if (inMoveArea) {
				canTrigger = true;
			}
			if (!inMoveArea && overlaps(me.bounds, player.attackBox2)
					&& overlaps(bounds, me.bounds)) {
				canTrigger = true;
			}
			break;
		}
		case 8: {
			short type = stats[10];
			if (overlaps(bounds, player.bounds)) {
				switch (type) {
				default:
					break;
				case 0:
					applyEffect(player, 0);
					if (canSwapPlayers) {
						canTrigger = true;
						resetAction();
					}
					break;
				case 2:
					applyEffect(player, 10);
					if (fireHeld) {
						canTrigger = true;
						resetAction();
					}
					break;
				case 5:
					applyEffect(this, 1);
					GameScreen.setListener(carriedSprite);
					GameScreen.panelOpen = true;
					player.addFlag(1048576);
					if (canInteract) {
						canTrigger = true;
						resetAction();
						GameScreen.switchScreen(35);
						GameScreen.clearListener(carriedSprite);
						GameScreen.panelOpen = false;
					}
					break;
				}
			} else {
				GameScreen.clearListener(carriedSprite);
				GameScreen.panelOpen = false;
				resetAction();
			}
			break;
		}
		case 9: {
			Unit achieved = findById(stats[11], false);
			if (activeCount > 0 && achieved != null) {
				// Flag 256 keeps the unit from finishing while the linked animation ends. It is
				// cleared again on firing.
				if ((achieved.anim.loopsLeft == 0)
						&& ((this.flags & 256) == 0)) {
					markFlag(256);
				}
				if (achieved.anim.isFinished()) {
					canTrigger = true;
					this.flags &= -257;
				}
			} else {
				return;
			}
			break;
		}
		case 10: {
			// The action step is reached only when the player overlaps nearest, nearest has flag
			// 32 and the leader exists. Every other path returns.
			Unit nearest = findById(stats[12], false);
			if (overlaps(player.bounds, nearest.bounds)) {
				if ((nearest.flags & 32) != 0) {
					Unit leader = findById(stats[11], false);
					if (leader != null) {
						// walk the chain of followers behind the leader
						Unit follower = leader.target;
						// The first follower in the chain that overlaps this unit fires it.
						while (follower != null && !canTrigger) {
							if (overlaps(follower.bounds, bounds)) {
								canTrigger = true;
							}
							follower = follower.target;
						}
						break;
					}
				}
			} else {
				nearest.markFlag(32);
				nearest.markFlag(16);
			}
			return;
		}
		case 11: {
			if (player.hasFlag(128)) {
				if (((this.flags & 128) == 0)) {
					// This fires once for each stretch of time the player has flag 128.
					canTrigger = overlaps(bounds, player.bounds);
					if (canTrigger) {
						markFlag(128);
					}
				}
			} else {
				this.flags &= -129;
				canTrigger = false;
			}
			break;
		}
		case 12: {
			if (cornerTaken && overlaps(bounds, usePrevBounds() ? player.prevBounds : player.bounds)) {
				canTrigger = true;
				comboStep++;
				cornerTaken = false;
				// Taking the corner consumes cornerTaken and finishes the unit that grabbed it.
				lastGrabber.setFinished(true);
				lastGrabber = null;
			}
			break;
		}
		case 13: {
			if (activeCount > 0) {
				if (overlaps(bounds, player.bounds)) {
					// State 2 or 3 must finish its animation first. State 53 fires at once, but
					// only while spawnCount is at most 10.
					if (player.state == 2 || player.state == 3) {
						if (player.anim.isFinished()) {
							canTrigger = true;
						}
					} else if (player.state == 53
							&& spawnCount <= 10) {
						canTrigger = true;
					}
				}
				break;
			} else {
				return;
			}
		}
		case 14: {
			Unit ball = findById(stats[11], false);
			if (overlaps(bounds, ball.prevBounds)) {
				if ((flags & 128) == 0) {
					markFlag(128);
					canTrigger = true;
				}
			} else if ((flags & 128) != 0) {
				flags &= -129;
				canTrigger = true;
			}
		}
		}
		// While the player has flag 65536 or extraUnit exists, units with flag 8 never fire.
		boolean bypass = hasFlag(8) && (player
				.hasFlag(65536) || extraUnit != null);
		if (bypass) {
			canTrigger = false;
		}
		if (canTrigger) {
			switch (action) {
			case 0: { // trigger script
				int next = this.stats[13];

				// Trigger 6 runs stats[13] on its first firing and stats[14] after that.
				if (freshlyStarted || this.stats[8] != 6) {
					next = this.stats[13];
				} else {
					next = this.stats[14];
				}
				// Each pickup of the corner advances comboStep, which picks stats[13], stats[14]
				// and then stats[11]. Any other step gives -1.
				if (trigger == 12) {
					if (comboStep == 1) {
						next = this.stats[13];
					} else if (comboStep == 2) {
						next = this.stats[14];
					} else if (comboStep == 3) {
						next = this.stats[11];
					} else {
						next = -1;
					}
				}
				// Flag 128 is set on entry and cleared on exit, so entering runs stats[13] and
				// leaving runs stats[14].
				if (trigger == 14) {
					if ((flags & 128) != 0) {
						next = this.stats[13];
					} else {
						next = this.stats[14];
					}
				}
				next = GameScreen.indexOfId(next);
				if (next >= 0) {
					// When chunkIndexes is negative the script runs now. Otherwise the cell is
					// only marked with bit 2.
					if (GameScreen.chunkIndexes[next] < 0) {
						// Reset first so no setting from an earlier script carries over. Only this
						// unit's flags 1, 2 and 16 turn them back on.
						GameScreen.canContinue = false;
						GameScreen.keepDrawing = false;
						GameScreen.musicEnabled = false;

						if (hasFlag(1)) {
							GameScreen.keepDrawing = true;
						}
						if (hasFlag(2)) {
							GameScreen.canContinue = true;
						}
						if (hasFlag(16)) {
							GameScreen.musicEnabled = true;
						}
						GameScreen.runScript(next);
					} else {
						GameScreen.cellBits[next] |= 2;
					}
					// This is cleared only when a script index was found.
					freshlyStarted = false;
				}
				break;
			}
			case 1: {
				if (this.stats[13] != -1) {
					Unit erase = findById(stats[13], false);
					if (erase != null) {
						erase.respawn();
					}
					if (erase == null) {
						break;
					}
					erase.defaultState = 2;
					// A type 24 unit is put on the player's row and its timer is taken from
					// stats[8]. It enters state 1005 if stats[9] is 2, and 1002 otherwise.
					if (erase.type == 24) {
						erase.setPosition(erase.posX,
								player.posY);
						erase.timer = erase.stats[8];
						if (erase.stats[9] == 2) {
							erase.changeState(
									0, 1005, 0);
						} else {
							erase.changeState(
									0, 1002, 0);
						}
					} else if (erase.type == 32) {
						// A type 32 unit is moved to the bottom or top edge of the view, depending
						// on which side of altSprite it was on.
						if (erase.posY >= altSprite.posY) {
							erase.setPosition(
									erase.posX,
									cameraY + ScreenLayout.screenHeight << Fixed.fracBits);
						} else {
							erase.setPosition(
									erase.posX,
									cameraY << Fixed.fracBits);
						}
					}
				}
				if (this.stats[14] != -1) {
					Unit erase = findById(stats[14], false);
					if (erase != null) {
						erase.respawn();
					}
					if (erase != null) {
						erase.defaultState = 2;
						if (erase.type == 32) {
							if (erase.posY >= altSprite.posY) {
								erase.setPosition(
										erase.posX,
										cameraY + ScreenLayout.screenHeight << Fixed.fracBits);
							} else {
								erase.setPosition(
										erase.posX,
										cameraY << Fixed.fracBits);
							}
						}
					}
				}
				break;
			}
			case 2: {
				if (stats[13] != -1) {
					Unit show = findById(stats[13], false);
					if (show != null) {
						if (show.type == 24) {
							show.addFlag(1);
						} else {
							show.reveal();
						}
					}
				}
				if (stats[14] != -1) {
					Unit show = findById(stats[14], false);
					if (show != null) {
						show.reveal();
					}
				}
				break;
			}
			case 5: {
				player.target = findById(stats[13],
						false);
				GameScreen.gameMode = 3;
				break;
			}
			case 7: {
				if (activeCount > 0) {
					player.sendMessage(4, this);
					player.applySwitch(isSwitchOn());
				}
				break;
			}
			case 8: {
				if (this.stats[10] == 0) {
					GameScreen.cursorVisible = false;
					break;
				} else if (this.stats[10] == 1) {
					GameScreen.cursorVisible = true;
					break;
				}
				break;
			}
			case 9: {
				if (this.stats[11] != -1) {
					Unit tmpSprite = findById(stats[11], false);
					if (tmpSprite != null) {
						if (tmpSprite.type == 33) {
							active = !tmpSprite.hasFlag(1024);
						} else if (tmpSprite.type == 81) {
							active = tmpSprite.active;
						}
					}
				}
				if (this.stats[12] != -1) {
					Unit tmpSprite = findById(stats[12], false);
					if (tmpSprite != null) {
						if (tmpSprite.type == 33) {
							// For type 33 a second link widens active. For type 81 it replaces
							// active.
							active = active || !tmpSprite.hasFlag(1024);
						} else if (tmpSprite.type == 81) {
							active = tmpSprite.active;
						}
					}
				}
				int next = -1;
				// The script runs only when the linked units leave this unit inactive.
				if (!active) {
					next = this.stats[13];
				}
				next = GameScreen.indexOfId(next);

				if (next >= 0) {
					if (GameScreen.chunkIndexes[next] < 0) {
						GameScreen.canContinue = false;
						GameScreen.keepDrawing = false;
						GameScreen.controlFlags &= -3;
						GameScreen.controlFlags &= -2;
						if (hasFlag(1)) {
							GameScreen.keepDrawing = true;
						}
						if (hasFlag(2)) {
							GameScreen.canContinue = true;
						}
						GameScreen.runScript(next);
					} else {
						GameScreen.cellBits[next] |= 2;
					}
				}
				break;
			}
			case 10: {
				findById(stats[11], false)
						.addFlag(Integer.MIN_VALUE);
				break;
			}
			}
			// After acting, the unit finishes unless flag 256 or flag 4 holds it. Triggers 10 and
			// 6 and action 8 also keep it, so they can fire again.
			if ((flags & 256) == 0 && !hasFlag(4)
					&& trigger != 10 && trigger != 6
					&& action != 8) {
				setFinished(true);
			}
		}
	}

	private void updateMovement2() {
		switch (state) {
		case 1000:
			if (distance(posX - player.posX, posY - (((usePrevBounds()
					? player.posY2 - 20 : player.bounds[1]) + (usePrevBounds() ? player.posY2
					: player.bounds[3]) >> 1) << Fixed.fracBits)) < 80 << Fixed.fracBits) {
				changeState(0, 1004, 0);
			}
			break;
		case 1001:
			// The addition runs before the shift, so the whole sum becomes fixed point. At screen
			// width 800 the x offset is 546; at 854 it is 600, so the point keeps the same
			// distance from the right edge.
			posX = cameraX + 546 + (Fixed.screenWidth - 800) << Fixed.fracBits;
			posY = cameraY + 68 << Fixed.fracBits;
			if (animationDone()) {
				setFinished(true);
			}
			break;
		case 1002:// falls under gravity and bounces on the ground
			velY += ScreenLayout.fourSmall;
			if (velY > ScreenLayout.tileRowHeight) {
				setVelocityY(ScreenLayout.tileRowHeight);
			}
			if (velY < 0)
				break;
			if (posY > limits[1]) {
				// A fall faster than three gravity steps bounces back at half speed. A slower one
				// stops and snaps to limits[1].
				if (velY > ScreenLayout.fourSmall * 3) {
					setVelocityY(-velY / 2);
					setVelocityX(velX / 2);
				} else {
					setVelocityY(0);
					setVelocityX(0);
					posY = limits[1];
					changeState(0, 1000, 0);
					if (usePrevBounds()) {
						markFlag(4);
					}
				}
			}
			if (distance(posX - player.posX, posY - (((usePrevBounds()
					? player.prevBounds[1] : player.bounds[1]) + (usePrevBounds()
					? player.prevBounds[3] : player.bounds[3]))
					>> 1 << Fixed.fracBits)) < 80 << Fixed.fracBits) {
				changeState(0, 1004, 0);
			}
			break;
		case 1003: {
			int dx = cameraX + 546 + (Fixed.screenWidth - 800) << Fixed.fracBits;
			dx = dx - posX;
			int dy = cameraY + 68 << Fixed.fracBits;
			dy = dy - posY;
			int dm = distance(dx, dy);

			// Once within one step of the point, the unit is collected and counted, then held
			// there by state 1001 until its animation ends.
			if (dm < scaleSpeed(isBoosted() ? ScreenLayout.bigButton : ScreenLayout.thirty)) {
				collect();
				changeState(0, 1001, 0);
				++killsInBatch;
				++bonusCount;
				// every 100 in a batch adds one, capped at 99
				if (killsInBatch >= 100) {
					killsInBatch = 0;
					++kills;
					if (kills > 99) {
						kills = 99;
					}
				}
				break;
			}
			// Sets each velocity component to speed times dx over dm, rounded to nearest: doubling
			// before dividing by dm, adding 1 and halving rounds the quotient. With dx 3, dm 5 and
			// speed 10 (all in whole units), the result is 6.
			setVelocityX((int) (((long) (int) ((long) dx * (isBoosted() ? ScreenLayout.bigButton : ScreenLayout.thirty)
					+ (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / dm + 1L) >> 1);
			setVelocityY((int) (((long) (int) ((long) (isBoosted() ? ScreenLayout.bigButton : ScreenLayout.thirty) * dy
					+ (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / dm + 1L) >> 1);
			break;
		}

		case 1004: {// move towards player
			int dx = player.posX;
			dx = dx - posX;
			// The unit aims at the vertical middle of the player's bounds, shifted into fixed
			// point.
			int dy = player.bounds[1] + player.bounds[3] >> 1 << Fixed.fracBits;
			dy = dy - posY;
			int dm = distance(dx, dy);

			setVelocityX((int) (((long) (int) ((long) dx * (isBoosted() ? ScreenLayout.bigButton : ScreenLayout.thirty)
					+ (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / dm + 1L) >> 1);
			setVelocityY((int) (((long) (int) ((long) (isBoosted() ? ScreenLayout.bigButton : ScreenLayout.thirty) * dy
					+ (1 << Fixed.fracBits - 1) >> Fixed.fracBits) << Fixed.fracBits << 1) / dm + 1L) >> 1);
			if (overlaps(bounds, player.bounds)) {
				changeState(0, 1003, 0);
			}
			break;
		}
		}
	}
}
