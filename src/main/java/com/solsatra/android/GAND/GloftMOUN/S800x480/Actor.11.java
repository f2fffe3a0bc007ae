package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Actor implements Config {
	public static short currentItemId;
	private static Actor listHead;
	public static Actor firstPlayer;
	static SoundManager companion;
	static Actor player;
	private static Actor blockingUnit;
	private static Actor bossSprite;
	public static Actor defaultSprite;
	private static int eventY;
	private static int blinkTimer;
	private static int leftOffset;
	private static int rightOffset;
	private static int eventX;
	private static SoundManager dragSprite;
	static int cameraX;
	static int cameraY;
	private static int waitTicks;
	private static Actor[] activeActors = new Actor[20];
	private static int activeCount2 = 0;
	private static int[][] slotRects;
	private static boolean facingLocked;
	private static int[][] moveRects;
	private static boolean attackFlag;
	public static boolean overlayEnabled;
	public static int[] cameraRect;
	static int[] clipRect;
	public static short[] freeSlots;
	private static boolean isInit;
	Actor nextActor2;
	private Actor prevActive;
	int type;
	int posX;
	int posY;
	int prevFixedX;
	int fixedBottom;
	public Actor target;
	private Actor owner;
	int posX2;
	int posY2;
	int velX;
	int velY;
	private int depth;
	int flags;
	private short[] stats;
	int[] limits;
	private int groupId;
	private int paletteIndex;
	private long timer;
	int ammo;
	SoundManager anim;
	private TileMap frameRenderer;
	public int[] bounds;
	public int mode;
	public int state;
	private int lastAction;
	private int transitionAction;
	private int[] animData;
	private int animIndex;
	private int actionCode;
	private int hitCounter;
	private int ageCounter = 0;

	public final void update() {
		// An actor flagged 0x800 is skipped entirely when isInit is false.
		if (!isInit) {
			if ((flags & 0x800) != 0) {
				return;
			}
			updateCollision();
		}
		if (!facingLocked) {
			drawOverlay();
		}
		if (type == 79) {
			if (blockingUnit == null) {
				// The offsets shrink back by 5 per update when no unit is blocking. While this
				// unit blocks, they grow by 5 up to 20.
				if (leftOffset > 0) {
					leftOffset -= 5;
				}
				if (rightOffset > 0) {
					rightOffset -= 5;
				}
			}
			if (target != null) {
				if (stats[7] == 1) {
					if (blockingUnit == this && !hasWFlag(1)) {
						int fx = posX2;
						int fy = posY2;
						int theX = target.posX2;
						int theY = target.posY2;

						moveRects[0][0] = fx;
						moveRects[1][0] = fy;
						moveRects[0][1] = theX;
						moveRects[1][1] = theY;
						moveRects[0][2] = 0;
						moveRects[1][2] = 0;
						moveRects[0][3] = 0;
						moveRects[1][3] = 0;
						int maxY = Math.max(moveRects[1][0], moveRects[1][1]);

						if (leftOffset < 20) {
							leftOffset += 5;
						}
						if (rightOffset < 20) {
							rightOffset += 5;
						}

						if (firstPlayer.anim.sequenceIndex == 63) {
							// Rounds fixed point to whole pixels. The shift binds looser than the
							// plus, so this is (posX + half) >> fracBits. With fracBits 8, 384
							// (1.5) becomes (384 + 128) >> 8 = 2.
							moveRects[0][2] = firstPlayer.posX + (1 << FixedMath.fracBits - 1) >> FixedMath.fracBits;
							// Clamps the offset so the dropped point never goes below maxY, the
							// lower end of the beam.
							if ((firstPlayer.posY + (1 << FixedMath.fracBits - 1) >> FixedMath.fracBits) + leftOffset > maxY) {
								leftOffset = maxY - (firstPlayer.posY + (1 << FixedMath.fracBits - 1) >> FixedMath.fracBits);
							}
							moveRects[1][2] = (firstPlayer.posY + (1 << FixedMath.fracBits - 1) >> FixedMath.fracBits) + leftOffset;
						}
						if (defaultSprite.anim.sequenceIndex == 63) {
							moveRects[0][3] = defaultSprite.posX + (1 << FixedMath.fracBits - 1) >> FixedMath.fracBits;
							if ((defaultSprite.posY + (1 << FixedMath.fracBits - 1) >> FixedMath.fracBits) + rightOffset > maxY) {
								rightOffset = maxY - (defaultSprite.posY + (1 << FixedMath.fracBits - 1) >> FixedMath.fracBits);
							}
							moveRects[1][3] = (defaultSprite.posY + (1 << FixedMath.fracBits - 1) >> FixedMath.fracBits) + rightOffset;
						}

						// Chain the points from left to right and draw a beam between each pair.
						int[] indexes = GLLib.sortedIndices(moveRects[0], 1, 0);
						// Four points give three segments. An x of 0 marks a slot left empty by
						// the reset above, and no segment starts from it.
						for (int i = 0; i < 3; i++) {
							if (moveRects[0][indexes[i]] != 0) {
								drawBeam(moveRects[0][indexes[i]], moveRects[1][indexes[i]], moveRects[0][indexes[i + 1]], moveRects[1][indexes[i + 1]], 14993258,
										10649655, 7030815, 1708814);
							}
						}
					} else if ((flags & 0x1000) != 0) {
						drawBeam(posX2, posY2, target.posX2, target.posY2, 14993258, 10649655, 7030815, 1708814);
					}
				}

				if (target.type == 31 && (flags & 0x1000) != 0) {
					drawBeam(posX2, posY2, target.posX2, target.posY2, 16777215, 13158600, 8224125, 0);
				}
			}
		} else if (type == 82) {
			if (stats[6] > 0 && stats[9] == 1) {
				Actor s = findBySerial(stats[6], false);
				if (s != null) {
					drawBeam(posX2, posY2, s.posX2, s.posY2, 16777215, 16777215, 16777215, 16777215);
				}
			}
		} else {
			if (type == 37) {
				if ((flags & 0x1000) != 0) {
					clipRect[0] = stats[2];
					clipRect[1] = stats[3];
					clipRect[2] = clipRect[0] + stats[6];
					clipRect[3] = clipRect[1] + stats[7];

					if (intersectsBox(clipRect, cameraRect)) {
						recordBox(clipRect, cameraRect);
						// Up to 10 boxes are kept, and -1 in the first corner marks a free slot.
						// When all are taken, the box is dropped. Type 37 always returns here and
						// never draws a sprite.
						for (int i = 0; i < 10; i++) {
							if (slotRects[i][0] == -1) {
								for (int corners = 0; corners < 4; corners++) {
									slotRects[i][corners] = clipRect[corners];
								}
								return;
							}
						}
						return;
					}
				}
				return;
			}
			if (type == 39) {
				if (GameScreen.gameMode2 != 0 && GameScreen.gameMode2 != 1) {
					if (stats[8] != -1 && stats[8] != 99) {
						// The tiles are hidden once the player's bottom edge reaches this line. A
						// stats[8] of -1 or 99 means always draw.
						int mask = stats[3] + stats[8] + stats[7];
						if (player.bounds[3] < mask) {
							drawTiles();
						}
					} else {
						drawTiles();
					}
				} else {
					drawTiles();
				}
			}
		}

		if (anim == null) {
			drawDebugBoxes();
		} else if ((flags & 0x1000) != 0 && (flags & 0x20) == 0) {
			preDraw();
			// The low two flag bits carry the flip state into the frame transform.
			anim.frameTransform &= ~3;
			anim.frameTransform |= flags & 3;
			anim.drawX = posX2 - cameraX;
			anim.drawY = posY2 - cameraY;
			if (type == 21) {
				companion.frameTransform = anim.frameTransform;
			}
			anim.sequence.setPalette(paletteIndex);

			switch (type) {
			case 0:
			case 42: {
				prepareFrame();
				// The palette is restored after drawing so the shared renderer is left as found.
				int oldPaletteIndex = frameRenderer.getPalette();
				short palette = stats[9];
				if (oldPaletteIndex != palette) {
					frameRenderer.setPalette(palette);
				}

				if ((stats[5] & GameScreen.bitOf(0)) != 0L) {
					int seqIndex = anim.sequenceIndex;
					int frameIndex = anim.getFrameIndex();
					int offsetX = anim.sequence.getOffsetX(seqIndex, 0);
					int offsetY = anim.sequence.getOffsetY(seqIndex, 0);
					int transform;
					if ((flags & 1) != 0) {
						transform = 1;
					} else {
						transform = 0;
					}
					if ((flags & 2) != 0) {
						transform |= 2;
					}
					SoundManager.draw(1, anim.sequence, frameIndex, offsetX + posX2, offsetY + posY2, transform);
				} else {
					drawSelf();
				}

				frameRenderer.setPalette(oldPaletteIndex);
				break;
			}
			case 1:
				if (hasWFlag(128)) {
					if (ammo > 0) {
						// The countdown pauses while exitFlag is set or in state 8. The alternate
						// frame follows its parity, and type 2 cycles through 3 frames.
						if (!GameScreen.exitFlag && state != 8) {
							ammo--;
						}
						anim.altFrame = ammo % 2;
					} else {
						clearFlag(128);
						anim.altFrame = 0;
					}
				} else if (hasWFlag(256) && state != 56) {
					if (ammo > 0) {
						if (!GameScreen.exitFlag) {
							ammo--;
						}
					} else {
						clearFlag(256);
					}
				} else {
					anim.altFrame = 0;
				}
				if (anim.sequenceIndex == 63) {
					// The offset is removed again right after the draw, so it only affects this
					// frame.
					anim.drawY += rightOffset;
					drawSelf();
					anim.drawY -= rightOffset;
					break;
				}
				if (overlayEnabled && state == 60) {
					int baseX = anim.drawX;
					int baseY = anim.drawY;
					int[] point = anim.sequence.getAnchorPoint(anim.getFrameIndex(), null, 0, -1);
					if (point != null) {
						int dx = point[0];
						int dy = point[1];
						if ((anim.sequence.getFrameFlags(anim.sequenceIndex, anim.currentFrame) & 1) != 0) {
							dx = -dx;
						}
						if (isFacingLeft()) {
							dx = -dx;
						}
						dragSprite.advance(GLLib.frameDelta);
						dragSprite.drawX = dx + baseX;
						dragSprite.drawY = baseY + dy;
						dragSprite.render();
					}
				}
				if (!facingLocked) {
					drawSelf();
				}
				break;
			case 2:
				if (hasWFlag(128)) {
					if (ammo > 0) {
						setHighlight(false);
						if (!GameScreen.exitFlag && state != 8) {
							ammo--;
						}
						anim.altFrame = ammo % 3;
					} else {
						clearFlag(128);
						anim.altFrame = 0;
						if (GameScreen.isChannelActive(0) && SoundManager.channelState(0) == 8) {
							GameScreen.stopChannel(0);
						}
					}
				} else if (hasWFlag(256) && state != 56) {
					if (ammo > 0) {
						if (!GameScreen.exitFlag) {
							ammo--;
						}
					} else {
						clearFlag(256);
					}
				} else {
					anim.altFrame = 0;
				}
				if (anim.sequenceIndex == 63) {
					anim.drawY += leftOffset;
					drawSelf();
					anim.drawY -= leftOffset;
				} else if (!facingLocked) {
					drawSelf();
				}
				anim.altFrame = 0;
				setHighlight(true);
				break;
			case 3:
				if (state != 1001) {
					drawSelf();
					break;
				}
				drawSelf();
				break;
			case 4: {
				anim.frameTransform &= ~1;
				int cell = stats[8] == 1 ? 1 : 0;
				int frame = anim.sequence.getCellCode(cell, 0);
				int radius = anim.sequence.frameHeight(frame) >> 1;

				// Turn the wheel by the distance travelled.
				if (velX != 0 || posX != prevFixedX || posY != fixedBottom) {
					// Turns distance into degrees as distance * 180 / (3.14 * radius), then rounds
					// off the fixed-point fraction. If scaleFixed(velX) gave 2560, fracBits were 8
					// and radius were 10, then 2560 * 18000 / 3140 = 14675, and (14675 + 128) >> 8
					// = 57 degrees. The frame height must be at least 2, or radius is 0 and the
					// division throws.
					limits[0] += scaleFixed(velX) * 18000 / (radius * 314) + (1 << FixedMath.fracBits - 1) >> FixedMath.fracBits;
				}

				GLLib.enableTransform(16, false);
				GLLib.transformParams[16][0] = limits[0];
				anim.render();
				GLLib.disableTransform(16, false);
				break;
			}
			case 5:
				if (hasWFlag(38)) {
					int x = player.posX2 - cameraX;
					int y = player.bounds[1] - cameraY;

					GLLib.graphics.setColor(14540253);
					GLLib.fillArc(GLLib.graphics, x, y - 60, 40, 28, 0, 360, true);
					GLLib.fillArc(GLLib.graphics, x, y - 140, 120, 84, 0, 360, true);
					if (!hasWFlag(2)) {
						if (hasWFlag(32)) {
							GameScreen.sprites[6].drawFrame(GLLib.graphics, 76, x + 60, y - 90, 0, 0, 0);
						} else {
							GameScreen.sprites[7].drawFrame(GLLib.graphics, 93, x + 60, y - 90, 0, 0, 0);
						}
					}
					break;
				}
				if (GameScreen.cutsceneActive && bossSprite == this) {
					break;
				}
				drawSelf();
				break;
			case 7:
				drawSelf();
				break;
			case 8:
				if (state == 1006) {
					prepareFrame();
				}
				drawSelf();
				break;
			case 10:
				break;
			case 12:
				drawSelf();
				break;
			case 15:
				if (inBounds(bounds)) {
					drawSelf();
				}
				if (state == 1027) {
					int angle;
					if (limits[8] == 0) {
						angle = limits[9] + 5;
					} else {
						angle = limits[9] - 5;
					}
					GLLib.rotate(GLLib.angleUnits * angle / 360);
					int step = angle * GLLib.angleUnits / 360;
					GLLib.rotate(GLLib.angleOffset - step);
				}
				break;
			case 16:
				drawSelf();
				if (timer > 0L) {
					// elapsed is capped at 20000. 10000 gives a bar 10000 * 60 / 20000 - 1 = 29
					// pixels wide, and 20000 fills all 59.
					int elapsed = timer > 20000L ? 20000 : (int) timer;
					int x = (bounds[2] + bounds[0] >> 1) - cameraX - 30;
					int y = bounds[1] - cameraY;
					if (type == 16) {
						y -= 35;
					}
					GLLib.graphics.setColor(605560);
					GLLib.drawRect(GLLib.graphics, x - 1, y - 1, 62, 12, true);
					GLLib.graphics.setColor(16777215);
					GLLib.drawRect(GLLib.graphics, x, y, 60, 10, true);
					GLLib.graphics.setColor(10986682);
					GLLib.fillRect(GLLib.graphics, x + 1, y + 1, 59, 9, true);
					GLLib.graphics.setColor(16273920);
					int width = elapsed * 60 / 20000 - 1;
					GLLib.fillRect(GLLib.graphics, x + 1, y + 1, width, 9, true);

					GameScreen.bottomHidden = true;
				}
				break;
			case 21:
				if (hasWFlag(256)) {
					if (!GameScreen.exitFlag) {
						ammo--;
					}
					drawSelf();
					if (ammo < 0) {
						clearFlag(256);
					}
					break;
				}
				if (ammo > 0) {
					if (!GameScreen.exitFlag) {
						ammo--;
					}
				} else {
					clearFlag(128);
				}
				drawSelf();
				break;
			case 24:
				if (state != 1002) {
					drawSelf();
				}
				break;
			case 25:
				drawSelf();
				GLLib.setClip(GLLib.graphics, 0, 0, Config.screenWidth, Config.screenHeight, true);
				if (hasWFlag(2)) {
					Actor s = findBySerial(stats[8], false);
					if (s != null) {
						if (s.type == 38) {
							setSelection(stats[9], (int) s.timer, s);
						} else {
							setSelection(stats[9], (int) s.timer, s);
						}
					}
				}
				break;
			case 26:
				drawSelf();
				break;
			case 27:
				if (GameScreen.isSpecialMode2()) {
					markPosition(posX2, posY2);
				}
				drawSelf();
				break;
			case 28:
				if ((state == 1001 || state == 1004) && limits[4] > 0) {
					limits[4] -= 5;
					if (limits[4] < 0) {
						limits[4] = 0;
					}
					anim.drawX = posX2 - cameraX;
					anim.drawY = posY2 - cameraY - limits[4];
				}
				drawSelf();
				break;
			case 33:
				if (GameScreen.gameMode2 == 7) {
					anim.altFrame = 1;
					drawSelf();
					anim.altFrame = 0;
					break;
				}
				drawSelf();
				break;
			case 35:
				if (GameScreen.isSpecialMode2() && stats[13] != 4 && state != 1036 && state != 1037) {
					markPosition(posX2, posY2);
				}
				drawSelf();
				break;
			case 40:
				drawSelf();
				break;
			default:
				drawSelf();
				break;
			}

			if (anim != null && !GameScreen.exitFlag) {
				// While the player's blink timer runs, the animation advances only every fourth
				// update.
				if (blinkTimer > 0 && player == this) {
					if (--blinkTimer % 4 == 0) {
						anim.advance(GLLib.frameDelta);
					}
				} else {
					anim.advance(GLLib.frameDelta);
					if (type == 21) {
						// The companion sprite follows the actor's sequence and timing.
						if (companion.sequenceIndex != anim.sequenceIndex) {
							companion.startSequence(anim.sequenceIndex, -1);
						}
						companion.advance(GLLib.frameDelta);
					}
				}
			}

			drawDebugBoxes();
		}
	}

	public final boolean isFootSoldier() {
		return type == 1 || type == 2;
	}

	public final boolean isHeavyUnit() {
		return type == 2;
	}

	final void release(boolean bRecycle) {
		// Types 39 and 37, and type 42 with negative depth, live on the listHead chain. All others
		// live on the idle and active lists.
		if (type != 39 && type != 37 && (type != 42 || depth >= 0)) {
			removeFromIdle();
			removeFromActive();
		} else {
			if (prevActive != null) {
				prevActive.nextActor2 = nextActor2;
			} else {
				listHead = nextActor2;
			}
			if (nextActor2 != null) {
				nextActor2.prevActive = prevActive;
			}
			nextActor2 = null;
			prevActive = null;
		}

		setFlag(8192);
		target = null;

		// Queued actors keep their event queue index in the last stats entry. Other recycled
		// actors push groupId onto freeSlots, and currentItemId is the stack top.
		if ((flags & 0x4000) != 0) {
			GameScreen.eventQueue[stats[stats.length - 1]] = null;
		} else if (bRecycle) {
			freeSlots[currentItemId++] = (short) groupId;
		}

		if (type == 5) {
			for (int i = 0; i < 20; i++) {
				if (activeActors[i] == this) {
					// Shifts the later entries down one slot so the order of the rest is kept.
					System.arraycopy(activeActors, i + 1, activeActors, i, 20 - (i + 1));
					activeCount2--;
					break;
				}
			}
			GameScreen.clearListener(this);
		}
	}

	public final boolean handleEvent(int nextMode, int nextState, int flags) {
		eventX = nextMode;
		eventY = nextState;

		if (eventX != nextMode || eventY != nextState) {
			nextMode = eventX;
			nextState = eventY;
		}

		int prevMode = mode;
		int prevState = state;

		// -65536 means keep the current mode.
		if (nextMode == -65536) {
			nextMode = mode;
		}

		boolean handled;
		// This combined mode-and-state value releases the actor and counts as handled.
		if (nextMode + nextState == 43778048) {
			release(true);
			handled = true;
		} else {
			int index;
			// Entries in the state table are 7 ints long.
			if (animData != null) {
				int newState = nextState & 0xfff;
				int length = animData.length;
				index = -1;
				int wantedMode = nextMode == -65536 ? mode : nextMode;
				for (int i = 0; i < length; i += 7) {
					if ((animData[i] & ~0xffff) == wantedMode) {
						if (nextState == 65535) {
							index = i;
						} else if ((animData[i] & 0xfff) == newState) {
							index = i;
						}
					}
					if (index >= 0) {
						break;
					}
				}
			} else {
				index = -1;
			}

			if (index < 0) {
				// With no table entry, mode and state still change, unless the 0x8000000 argument
				// bit is set. No animation plays and false is returned.
				if ((0x8000000 & flags) == 0) {
					lastAction = mode + state;
					mode = nextMode;
					state = nextState;
					transitionAction = -1;
					animIndex = -1;
				}
				handled = false;
			} else if (nextMode == 43646976 && !applyFlags(animData[index + 2])) {
				handled = true;
			} else {
				// Bit 0x40000 is held while the leave hooks run, so a handleEvent nested inside
				// them skips its own leave hooks.
				if ((this.flags & 0x40000) == 0) {
					setFlag(262144);
					if (animIndex >= 0) {
						leaveAnim(nextMode, nextState);
					}
					this.flags &= ~0x40000;
				}
				if ((this.flags & 0x40000) == 0) {
					setFlag(262144);
					leaveState(nextMode, nextState);
					this.flags &= ~0x40000;
				}

				lastAction = mode + state;
				mode = nextMode;
				state = nextState;
				transitionAction = animData[index + 1];
				animIndex = index;
				actionCode = animData[animIndex + 3];
				// Sets the scripted bit in the shared table itself, so every later use of this
				// entry also takes GLLib.scriptedActionCode.
				if (actionCode == -10008) {
					animData[index + 6] |= 0x800;
				}
				if ((animData[index + 6] & 0x800) != 0) {
					actionCode = GLLib.scriptedActionCode;
				}
				playFrame(flags, true);

				int animFlags = animData[animIndex + 6];
				// Animation flag 0x40000 keeps the hit and age counters across the change. Without
				// it they reset.
				if ((0x40000 & animFlags) == 0) {
					hitCounter = 0;
					ageCounter = 0;
				}

				int oldVelX = velX;
				int oldVelY = velY;

				// -86065491 in the table means keep the current speed. The 0x20000000 and
				// 0x10000000 argument bits also keep X and Y. X is mirrored for a left-facing
				// actor before any facing flip below.
				if (animData[index + 4] != -86065491 && (0x20000000 & flags) == 0) {
					setSpeedX(animData[index + 4]);
					if (isFacingLeft()) {
						setSpeedX(-velX);
					}
					if ((0x8000 & animFlags) != 0) {
						setSpeedX(oldVelX + velX);
					}
				}

				if (animData[index + 5] != -86065491 && (0x10000000 & flags) == 0) {
					setSpeedY(animData[index + 5]);
					if ((0x10000 & animFlags) != 0) {
						velY += oldVelY;
					}
				}

				if (mode == 43646976 && actionCode == 0) {
					handleTransition(-1, 0);
					handled = true;
				} else {
					if ((animFlags & 0x100) != 0) {
						// The action code packs a random range, with the low bound in the high 16
						// bits and the high bound in the low 16.
						actionCode = GLLib.random(actionCode >> 16, actionCode & 0xffff);
					}
					if ((0x40000000 & flags) != 0) {
						setFacingLeft(!isFacingLeft());
					}

					switch (type) {
					case 2:
						if (mode == 131072 && state == 102) {
							if (prevMode == 131072 && prevState == 109) {
								setSpeedY(Config.baseSpeedY);
								setSpeedX(0);
							}
							if (hasWFlag(8)) {
								attackFlag = true;
								setSpeedY(-Config.bounceImpulseY * (16 << FixedMath.fracBits));
								setSpeedX(Config.bounceImpulseX);
							}
							waitTicks = 0;
							break;
						}
						if (mode == 131072 && state == 105 && owner != null && owner.type == 15 && owner.state == 1029) {
							// Moves the unit along with its owner's velocity after switching mode.
							handleEvent(65536, 0, 0);
							posX += scaleFixed(owner.velX);
							posY += scaleFixed(owner.velY);
							break;
						}
						if (state == 2) {
							if (!player.hasWFlag(2)) {
								int soundId;
								if (GLLib.random(0, 100) < 50) {
									soundId = 29;
								} else {
									soundId = 32;
								}
								GameScreen.resetScreen(soundId == 29 ? 39 : 25);
								playSound(soundId, 2);
							}
							break;
						}
						// lastAction holds the previous mode plus state, so this tests for
						// previous mode 196608 and state 5.
						if (mode == 131072 && state == 104 && (lastAction & 0xf0000) == 196608 && (lastAction & 0xffff) == 5
								&& blockingUnit != null && blockingUnit.stats[7] == 0) {
							if (player.hasWFlag(2)) {
								setPosition(posX, blockingUnit.posY + (bounds[3] - bounds[1] << FixedMath.fracBits));
								setDeadState();
								break;
							}
							handleEvent(196608, 0, 0);
							break;
						}
						if (mode == 196608 && state == 5 && blockingUnit != null && blockingUnit.stats[7] == 0) {
							playSound(66, 2);
						}
						break;
					case 9:
						if (state == 1007) {
							playSound(stats[7] + 1, 2);
						}
						break;
					case 25:
						if (state == 1051) {
							playSound(stats[7] + 1, 0);
							setSpeedX(stats[8] << FixedMath.fracBits);
							setSpeedY(stats[9] << FixedMath.fracBits);
							break;
						}
						if (state == 1053) {
							playSound(stats[7] + 3, 2);
						}
						break;
					default:
						break;
					}

					if (actionCode == -10007) {
						handleTransition(-1, 0);
					}
					handled = true;
				}
			}
		}
		return handled;
	}
}
