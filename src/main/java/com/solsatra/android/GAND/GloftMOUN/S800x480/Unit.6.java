package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Actor linked from firstActor through nextActor. posX and posY are fixed point
 * (FixedPoint.shift); posX2 and posY2 are whole units, with tiles 40 wide.
 */
final class Unit implements ScreenLayout
{
	private int depth;
	private short[] stats;
	int[] limits;
	private long timer;
	Animation anim;
	public int[] bounds;
	private int[] prevBounds;
	private int[] attackBox2;
	private int[] areaBounds;
	public int mode;
	public int state;
	public static long lastActionTime;
	private int direction;
	private int cooldown2 = 0;
	int chargeCount = 0;

	/**
	 * Indexed by Game.currentLevel2 and compared against chargeCount.
	 */
	private static int[] jumpTable;
	private static int[] innerBox;
	private Unit nextActor;
	int type;
	int posX;
	int posY;
	public Unit target;
	int posX2;
	int posY2;
	int velX;
	int velY;
	int flags;
	private static Unit firstActor;

	private static boolean canMoveA;
	private static boolean canMoveB;
	static Unit player;
	static int cameraX;

	/**
	 * Runs one behavior update. In hard mode only mode 393216 acts, and stats[12] picks the
	 * branch. 0 and 4 roam within areaBounds, and 1 waits and attacks. In normal mode, 2 tracks
	 * the player in states 1011 to 1016, while the other values patrol between stats[8] and
	 * stats[9].
	 */
	private void updateBehavior() {
		// Acts only when bit 0x4 of flags agrees with isHardMode(); otherwise the call does
		// nothing.
		if (((this.flags & 0x4) != 0x0) == this.isHardMode()) {
			if (this.isHardMode() && this.mode == 393216) {
				if (this.stats[12] != 0 && this.stats[12] != 4) {
					if (this.stats[12] == 1) {
						switch (this.state) {
							case 1000: {
								if (this.isTimerExpired()) {
									this.timer = 0L;
									this.setModeAndState(393216, 1004);
									this.playAnimation(33, this.direction, 2);
								}
								break;
							}
							default: {
								break;
							}
						}
					}
					else {
						final short[] stats2 = this.stats;
					}
				}
				else {
					this.resolveEdgeCollisions();
					switch (this.state) {
						case 1000:
						case 1051: {
							this.resetVelocity();
							// While chargeCount has not passed this level's jumpTable entry, an
							// engaged unit has its timer zeroed on each update. jumpTable needs an
							// entry for every Game.currentLevel2.
							if (this.hasWFlag(512) && this.chargeCount <= Unit.jumpTable[Game.currentLevel2]) {
								this.timer = 0L;
							}
							if (this.isTimerExpired()) {
								if (this.stats[12] == 4) {
									if (this.cooldown2 <= 0) {
										this.setModeAndState(393216, 1052);
									}
								}
								else {
									this.setModeAndState(393216, 1001);
								}
								// area shrunk by a sixth on each side
								final int marginX = (this.areaBounds[2] - this.areaBounds[0]) / 6;
								final int marginY = (this.areaBounds[3] - this.areaBounds[1]) / 6;
								Unit.innerBox[0] = this.areaBounds[0] + marginX;
								Unit.innerBox[1] = this.areaBounds[1] + marginY;
								Unit.innerBox[2] = this.areaBounds[2] - marginX;
								Unit.innerBox[3] = this.areaBounds[3] - marginY;
								// Outside the whole area while engaged, or outside the inner box
								// while not, the unit picks no destination and only restarts its
								// wait.
								if ((!this.containsPoint(this.posX2, this.posY2, this.areaBounds) && this.hasWFlag(512)) || (!this.containsPoint(this.posX2, this.posY2, Unit.innerBox) && !this.hasWFlag(512))) {
									if (this.type == 7) {
										this.timer = GLLib.t(500, 1000);
									}
									else if (this.type == 35) {
										this.timer = GLLib.t(500, 1000);
									}
									this.clearWFlag(16);
									break;
								}
								if (this.hasWFlag(512)) {
									final int playerDir = directionTo(Unit.player.posX - this.posX, Unit.player.posY - this.posY);
									// The reroll excludes the offset that lies on the player's far
									// side from this unit. E.g. a unit right of and above the
									// player (dx > 0, dy < 0) never draws side 2, which is 100
									// below the player. A dx or dy of zero falls to the last case.
									if (this.chargeCount > Unit.jumpTable[Game.currentLevel2] && !this.hasWFlag(16)) {
										final int dx = this.posX2 - Unit.player.posX2;
										final int dy = this.posY2 - Unit.player.posY2;
										int side = GLLib.t(0, 4);
										if (dx > 0 && dy < 0) {
											// Loops until the draw differs, so GLLib.t(0, 4) must
											// be able to return another side.
											while (side == 2) {
												side = GLLib.t(0, 4);
											}
										}
										else if (dx < 0 && dy < 0) {
											while (side == 3) {
												side = GLLib.t(0, 4);
											}
										}
										else if (dx < 0 && dy > 0) {
											while (side == 0) {
												side = GLLib.t(0, 4);
											}
										}
										else {
											while (side == 1) {
												side = GLLib.t(0, 4);
											}
										}
										if (side == 0) {
											this.limits[8] = 0;
											this.limits[9] = -100;
										}
										else if (side == 1) {
											this.limits[8] = -100;
											this.limits[9] = 0;
										}
										else if (side == 2) {
											this.limits[8] = 0;
											this.limits[9] = 100;
										}
										else {
											this.limits[8] = 100;
											this.limits[9] = 0;
										}
										// Addition binds before the shift, so the player's
										// whole-unit position plus the offset is shifted into
										// fixed point before this unit's fixed-point position is
										// subtracted.
										this.direction = directionTo((Unit.player.posX2 + this.limits[8] << FixedPoint.shift) - this.posX, (Unit.player.posY2 + this.limits[9] << FixedPoint.shift) - this.posY);
									}
									else {
										// Reverses the direction to the player (0 and 1 swap, 2
										// and 3 swap). The destination is then a point on that
										// edge of areaBounds: 0 top, 1 bottom, 2 left, 3 right.
										if (playerDir == 0) {
											this.direction = 1;
										}
										else if (playerDir == 1) {
											this.direction = 0;
										}
										else if (playerDir == 2) {
											this.direction = 3;
										}
										else {
											this.direction = 2;
										}
										if (this.direction == 0) {
											this.limits[8] = GLLib.t(this.areaBounds[0], this.areaBounds[2] + 1);
											this.limits[9] = this.areaBounds[1];
										}
										else if (this.direction == 1) {
											this.limits[8] = GLLib.t(this.areaBounds[0], this.areaBounds[2] + 1);
											this.limits[9] = this.areaBounds[3];
										}
										else if (this.direction == 2) {
											this.limits[8] = this.areaBounds[0];
											this.limits[9] = GLLib.t(this.areaBounds[1], this.areaBounds[3] + 1);
										}
										else {
											this.limits[8] = this.areaBounds[2];
											this.limits[9] = GLLib.t(this.areaBounds[1], this.areaBounds[3] + 1);
										}
									}
									if (this.type == 7) {
										this.timer = GLLib.t(1000, 1500);
									}
									else if (this.type == 35) {
										this.timer = GLLib.t(1000, 1500);
									}
								}
								else {
									this.direction = GLLib.t(0, 4);
									if (this.type == 7) {
										this.timer = GLLib.t(500, 1000);
									}
									else if (this.type == 35) {
										this.timer = GLLib.t(500, 1000);
									}
									if (this.direction == 0) {
										this.limits[8] = GLLib.t(Unit.innerBox[0], Unit.innerBox[2] + 1);
										this.limits[9] = Unit.innerBox[1];
									}
									else if (this.direction == 1) {
										this.limits[8] = GLLib.t(Unit.innerBox[0], Unit.innerBox[2] + 1);
										this.limits[9] = Unit.innerBox[3];
									}
									else if (this.direction == 2) {
										this.limits[8] = Unit.innerBox[0];
										this.limits[9] = GLLib.t(Unit.innerBox[1], Unit.innerBox[3] + 1);
									}
									else {
										this.limits[8] = Unit.innerBox[2];
										this.limits[9] = GLLib.t(Unit.innerBox[1], Unit.innerBox[3] + 1);
									}
								}
							}
							break;
						}
						case 1001:
						case 1052: {
							this.updateWander();
							break;
						}
						case 1002:
						case 1053: {
							this.resetVelocity();
							if (this.isAnimationDone()) {
								this.direction = directionTo(Unit.player.posX - this.posX, Unit.player.posY - this.posY);
								if (this.type == 35) {
									this.setModeAndState(393216, 1000);
									this.playAnimation(3, this.direction, 0);
									this.timer = GLLib.t(500, 1000);
								}
								if (this.stats[12] == 4) {
									this.setModeAndState(393216, 1051);
									this.playAnimation(0, this.direction, 0);
									this.timer = GLLib.t(500, 1000);
								}
								else {
									this.setModeAndState(393216, 1000);
									this.playAnimation(3, this.direction, 0);
									this.timer = GLLib.t(500, 1000);
								}
							}
							break;
						}
						case 1003: {
							// No break: after stepping, 1003 also runs the contact check and exit
							// of 1047.
							this.moveInDirection(ScreenLayout.textGap >> 1, this.direction);
						}
						case 1047: {
							this.canInteractWith(Unit.player);
							if (this.isAnimationDone()) {
								this.direction = directionTo(Unit.player.posX - this.posX, Unit.player.posY - this.posY);
								if (this.type == 35) {
									this.setModeAndState(393216, 1000);
									this.playAnimation(0, this.direction, 0);
									if (this.hasWFlag(512)) {
										this.timer = GLLib.t(500, 1000);
									}
									else {
										this.timer = GLLib.t(1000, 1500);
									}
								}
								else if (this.type == 7) {
									if (this.stats[12] == 4) {
										this.setModeAndState(393216, 1051);
										this.playAnimation(0, this.direction, 0);
									}
									else {
										this.setModeAndState(393216, 1000);
										this.playAnimation(0, this.direction, 0);
									}
									if (this.hasWFlag(512)) {
										this.timer = GLLib.t(500, 1000);
									}
									else {
										this.timer = GLLib.t(1000, 1500);
									}
								}
								this.addWFlag(16);
							}
							break;
						}
						case 1005: {
							if (this.isAnimationDone()) {
								this.direction = directionTo(Unit.player.posX - this.posX, Unit.player.posY - this.posY);
								this.setModeAndState(393216, 1003);
							}
							break;
						}
						case 1054: {
							if (this.isAnimationDone()) {
								this.clearWFlag(528);
								// opposite of the direction to the player
								int dir = directionTo(Unit.player.posX - this.posX, Unit.player.posY - this.posY);
								if (dir == 2) {
									dir = 3;
								}
								else if (dir == 3) {
									dir = 2;
								}
								else if (dir == 0) {
									dir = 1;
								}
								else if (dir == 1) {
									dir = 0;
								}
								this.direction = dir;
								this.setModeAndState(393216, 1052);
								this.playAnimation(3, this.direction, 0);
								// Blocks re-engaging until cooldown2 is counted back down to zero.
								this.cooldown2 = 50;
							}
							break;
						}
						case 1056: {
							if (this.isAnimationDone()) {
								this.direction = directionTo(Unit.player.posX - this.posX, Unit.player.posY - this.posY);
								this.setModeAndState(393216, 1047);
								this.playAnimation(9, this.direction, 2);
							}
							break;
						}
						default: {
							break;
						}
					}
					// Engagement is re-evaluated only in these wait and walk states. Flag 512
					// marks an engaged unit: it is set on entering hit range and cleared on
					// leaving it.
					if (this.state == 1000 || this.state == 1001 || this.state == 1051 || this.state == 1052) {
						if (this.canHit(Unit.player) && !this.hasWFlag(512)) {
							if (this.type == 35) {
								this.direction = directionTo(Unit.player.posX - this.posX, Unit.player.posY - this.posY);
								this.setModeAndState(393216, 1002);
								this.playAnimation(24, this.direction, 2);
								this.addWFlag(512);
							}
							else if (this.type == 7 && this.stats[12] == 4) {
								// In this branch cooldown2 counts down only while the player is in
								// range and the unit is waiting.
								if (this.cooldown2 <= 0) {
									this.direction = directionTo(Unit.player.posX - this.posX, Unit.player.posY - this.posY);
									this.setModeAndState(393216, 1053);
									this.playAnimation(12, this.direction, 2);
									this.addWFlag(512);
								}
								else {
									--this.cooldown2;
								}
							}
							else {
								this.direction = directionTo(Unit.player.posX - this.posX, Unit.player.posY - this.posY);
								this.setModeAndState(393216, 1002);
								this.playAnimation(24, this.direction, 2);
								this.addWFlag(512);
							}
						}
						else if (!this.canHit(Unit.player) && this.hasWFlag(512)) {
							this.setModeAndState(393216, 1000);
							this.clearWFlag(512);
							if (this.type == 35) {
								this.playAnimation(0, this.direction, 0);
								this.timer = GLLib.t(1000, 1500);
							}
							else if (this.type == 7) {
								this.playAnimation(0, this.direction, 0);
								this.timer = GLLib.t(1000, 1500);
							}
						}
					}
				}
				switch (this.state) {
					case 1004: {
						// A box whose left equals its right is treated as absent.
						if (this.attackBox2[0] != this.attackBox2[2] && this.target == null && overlapsCamera(this.bounds)) {
							final Unit spawned = this.spawnActor(11, 4, 32, this.attackBox2[0], this.attackBox2[1], this.isFacingLeft() ? 1 : 0, 0);
							spawned.direction = this.direction;
							spawned.setModeAndState(393216, 1000);
							spawned.playAnimation(32, spawned.direction, 1);
							spawned.setState(this.depth);
							Game.switchScreen(37);
						}
						// Holds off the next attack for 2000.
						if (this.isAnimationDone()) {
							this.target = null;
							this.setModeAndState(393216, 1000);
							this.playAnimation(0, this.direction, 2);
							this.timer = 2000L;
						}
						break;
					}
					case 1007:
					case 1049:
					case 1058: {
						// While moving vertically, motion stops against an overlapping type-25
						// unit that has one of these stats[11] values and lies ahead in the
						// direction of travel (direction 0 when moving up, 1 when moving down).
						if (this.velY != 0) {
							for (Unit unit = Unit.firstActor; unit != null; unit = unit.nextActor) {
								if ((unit.flags & 0x1000) != 0x0 && unit.type == 25 && (unit.stats[11] == 3 || unit.stats[11] == 8 || unit.stats[11] == 11 || unit.stats[11] == 4 || unit.stats[11] == 15) && rectsOverlap(unit.bounds, this.prevBounds)
										&& ((directionTo(unit.posX - this.posX, unit.posY - this.posY) == 0 && this.velY < 0) || (directionTo(unit.posX - this.posX, unit.posY - this.posY) == 1 && this.velY > 0))) {
									this.resetVelocity();
									break;
								}
							}
						}
						// The state chosen here releases the unit once its own animation ends
						// (cases 1008, 1050 and 1059 below).
						if (this.isAnimationDone()) {
							this.resetVelocity();
							if (this.type == 35) {
								this.setModeAndState(393216, 1008);
								this.playAnimation(18, this.direction, 2);
								break;
							}
							if (this.type == 7) {
								if (this.stats[12] == 4) {
									this.setModeAndState(393216, 1059);
									this.playAnimation(24, this.direction, 2);
									break;
								}
								this.setModeAndState(393216, 1008);
								this.playAnimation(18, this.direction, 2);
							}
						}
						break;
					}
					case 1008:
					case 1050:
					case 1059: {
						if (this.isAnimationDone()) {
							this.release(true);
						}
						break;
					}
					default: {
						break;
					}
				}
				this.engageTarget(Unit.player);
				// pushOther is skipped in these states.
				if (this.state != 1007 && this.state != 1049 && this.state != 1008 && this.state != 1050 && this.state != 1016 && this.state != 1017 && this.state != 1058 && this.state != 1059) {
					this.pushOther(Unit.player);
				}
			}
			else {
				if (this.stats[12] != 0 && this.stats[12] != 4 && this.stats[12] != 1) {
					if (this.stats[12] == 2) {
						final int abs = Math.abs(Unit.player.posX2 - this.posX2);
						final int abs2 = Math.abs(Unit.player.posY2 - this.posY2);
						switch (this.state) {
							case 1011: {
								if (Unit.player.posX2 > this.posX2) {
									this.setFacingLeft(false);
								}
								else if (Unit.player.posX2 < this.posX2) {
									this.setFacingLeft(true);
								}
								// Within 220 horizontally, and either within 40 vertically or with
								// the player higher, the unit switches to 1014. The return skips
								// the timer reset and all the player checks below.
								if (abs <= 220 && (abs2 < 40 || Unit.player.posY2 < this.posY2)) {
									this.handleEvent(0, 1014, 0);
									return;
								}
								// Fires only while the player is lower than this unit.
								if (this.isTimerExpired() && overlapsCamera(this.bounds) && Unit.player.posY2 > this.posY2 && this.target == null) {
									this.handleEvent(0, 1012, 0);
								}
								break;
							}
							case 1012: {
								if (this.attackBox2[0] != this.attackBox2[2] && this.target == null) {
									this.target = this.spawnActor(7, 13, 6, this.attackBox2[0], this.attackBox2[1], 0, 2048);
									this.target.stats[12] = 2;
									this.target.handleEvent(0, 1016, 0);
									this.target.setFacingLeft(this.isFacingLeft());
									this.target.setState(100);
									Game.switchScreen(37);
									int tileY = this.target.posY2 / 40;
									// Scans down 40-unit tile rows from the spawned unit until it
									// finds a tile of value 2. There is no row limit, so a value-2
									// tile must lie below in that column. E.g. posY2 130 starts at
									// row 3; a hit at row 7 places the sprite at y 280.
									while (this.getTile(this.target.posX2 / 40, tileY) != 2) {
										++tileY;
									}
									this.target.target = createSprite(2, this.target.posX2, tileY * 40);
								}
								if (this.isAnimationDone()) {
									this.target = null;
								}
								break;
							}
							case 1014: {
								if (Unit.player.posX2 > this.posX2) {
									this.setFacingLeft(false);
								}
								else if (Unit.player.posX2 < this.posX2) {
									this.setFacingLeft(true);
								}
								// Leaving 1014 uses <= where entering it uses <, and it also waits
								// for the last animation frame.
								if ((abs <= 220 && (abs2 <= 40 || Unit.player.posY2 <= this.posY2)) || this.anim.frameIndex < this.anim.getCurrentLength() - 1) {
									break;
								}
								this.advanceState(-1, 0);
								break;
							}
							case 1016: {
								final int speedY = this.velY;
								// Speed is accelerated only while its magnitude is within longGap;
								// a faster speed is kept as it is.
								this.setSpeedY((Math.abs(speedY) <= ScreenLayout.longGap) ? this.accelerate(speedY, ScreenLayout.iconGap, ScreenLayout.longGap, false) : speedY);
								if (this.velX != 0) {
									this.setSpeedX(this.stepWithinBounds(this.velX, ScreenLayout.halfTwo, 0, this.isFacingLeft()));
								}
								// Half of this update's vertical step is rounded to whole units
								// (half is added before the shift), and the tile at that point is
								// sampled. The fall continues over tiles of value 0 or less, or of
								// value 1. It ends on player contact or on any other tile.
								if (!this.canInteractWith(Unit.player) && (this.getTile(this.posX2 / 40, (this.posY2 + ((this.scaleFixed(this.velY) >> 1) + (1 << FixedPoint.shift - 1) >> FixedPoint.shift)) / 40) <= 0
										|| this.getTile(this.posX2 / 40, (this.posY2 + ((this.scaleFixed(this.velY) >> 1) + (1 << FixedPoint.shift - 1) >> FixedPoint.shift)) / 40) == 1)) {
									break;
								}
								this.advanceState(-1, 0);
								break;
							}
							default: {
								break;
							}
						}
						// Outside 1011 the timer is held at 3000, so 1011 always resumes from that
						// value.
						if (this.state != 1011) {
							this.timer = 3000L;
						}
						this.engageTarget(Unit.player);
					}
				}
				else {
					this.collideWithTiles(true);
					switch (this.state) {
						case 1062: {
							// No break: 1062 also runs the 1000/1051 logic.
							this.canInteractWith(Unit.player);
						}
						case 1000:
						case 1051: {
							if (this.stats[12] == 1) {
								if (this.hasWFlag(512)) {
									if (Unit.player.posX <= this.posX) {
										this.setFacingLeft(true);
									}
									else {
										this.setFacingLeft(false);
									}
									if (this.isTimerExpired()) {
										if (this.hasWFlag(1)) {
											this.handleEvent(0, 1004, 0);
										}
										else {
											this.handleEvent(0, 1005, 0);
										}
									}
								}
							}
							else if (this.isTimerExpired()) {
								if (this.hasWFlag(512)) {
									if (this.getDistanceClass(Unit.player) == 4) {
										if (this.stats[12] == 4) {
											this.handleEvent(0, 1056, 0);
										}
										else if (this.state == 1062) {
											this.handleEvent(0, 1065, 0);
										}
										else if (this.hasWFlag(1)) {
											this.handleEvent(0, 1004, 0);
										}
										else {
											this.handleEvent(0, 1005, 0);
										}
									}
									else {
										if (Unit.player.posX <= this.posX) {
											this.setFacingLeft(true);
										}
										else {
											this.setFacingLeft(false);
										}
										if (this.hasWFlag(1)) {
											this.handleEvent(0, 1004, 0);
										}
										else if (Math.abs(Unit.player.posY2 - this.posY2) <= 40 || Math.abs(Unit.player.posX2 - this.posX2) >= 60) {
											this.setSpeedX(this.isFacingLeft() ? (-ScreenLayout.textGap) : ScreenLayout.textGap);
											// Uses the rounded whole-unit x, so the column matches
											// the unit's position; the row is the one just under
											// the bottom edge of bounds.
											final int tileX = (this.posX + (1 << FixedPoint.shift - 1) >> FixedPoint.shift) / 40;
											final int tileY = (this.bounds[3] + 1) / 40;
											final int aheadX = this.velX > 0 ? tileX + 2 : tileX - 2;
											// A unit standing on a tile of value 2, with -1 two
											// columns ahead in its walk direction, stops instead
											// of stepping off. aheadX reads the velX set just
											// above.
											if (this.getTile(tileX, tileY) == 2 && this.getTile(aheadX, tileY) == -1) {
												this.resetVelocity();
											}
											else if (this.stats[12] == 4) {
												this.handleEvent(0, 1052, 0);
											}
											else if (this.state == 1062) {
												this.handleEvent(0, 1063, 0);
											}
											else {
												this.handleEvent(0, 1006, 0);
											}
										}
									}
								}
								else if (this.stats[8] == this.stats[9] && Math.abs(this.posX2 - this.stats[2]) < this.scaleFixed(ScreenLayout.textGap) + (1 << FixedPoint.shift - 1) >> FixedPoint.shift) {
									if (Unit.player.posX <= this.posX) {
										this.setFacingLeft(true);
									}
									else {
										this.setFacingLeft(false);
									}
								}
								else if (this.stats[12] != 4 || this.cooldown2 <= 0) {
									if (this.posX2 > this.stats[8] && (!this.isFacingLeft() || !Unit.canMoveA)) {
										if (this.posX2 >= this.stats[9] || (!this.isFacingLeft() && Unit.canMoveB)) {
											this.setFacingLeft(true);
										}
									}
									else {
										this.setFacingLeft(false);
									}
									if (this.stats[12] == 4) {
										this.handleEvent(0, 1052, 0);
									}
									else if (this.state == 1062) {
										this.handleEvent(0, 1063, 0);
									}
									else {
										this.handleEvent(0, 1001, 0);
									}
								}
							}
							break;
						}
						case 1063: {
							// No break: 1063 also runs the 1001/1052 logic.
							this.canInteractWith(Unit.player);
						}
						case 1001:
						case 1052: {
							if (this.hasWFlag(512)) {
								if (this.getDistanceClass(Unit.player) == 4) {
									if (this.stats[12] == 4) {
										this.handleEvent(0, 1056, 0);
									}
									else {
										this.handleEvent(0, 1003, 0);
									}
								}
								else {
									if (Unit.player.posX <= this.posX) {
										this.setFacingLeft(true);
									}
									else {
										this.setFacingLeft(false);
									}
									if (this.isFacingLeft()) {
										this.setSpeedX(-Math.abs(this.velX));
									}
									else {
										this.setSpeedX(Math.abs(this.velX));
									}
									if (Math.abs(Unit.player.posY2 - this.posY2) > 40 && Math.abs(Unit.player.posX2 - this.posX2) < 60) {
										if (this.stats[12] == 4) {
											this.handleEvent(0, 1051, 0);
										}
										else if (this.state == 1063) {
											this.handleEvent(0, 1062, 0);
										}
										else {
											this.handleEvent(0, 1000, 0);
										}
									}
								}
							}
							else {
								final short lb = this.stats[8];
								final short rb = this.stats[9];
								// stop at a patrol bound reached while facing it
								if (this.canMoveDirection() || (this.posX2 <= lb && this.isFacingLeft()) || (this.posX2 >= rb && !this.isFacingLeft())) {
									this.timer = this.isFacingLeft() ? this.stats[10] : this.stats[11];
									if (this.stats[12] == 4) {
										this.handleEvent(0, 1051, 0);
									}
									else if (this.state == 1063) {
										this.handleEvent(0, 1062, 0);
									}
									else {
										this.handleEvent(0, 1000, 0);
									}
								}
							}
							this.updateMovement();
							break;
						}
						case 1003:
						case 1047: {
							if (this.state == 1047) {
								this.timer = 5000L;
							}
							else {
								this.timer = 2500L;
							}
							this.canInteractWith(Unit.player);
							break;
						}
						case 1004: {
							this.timer = 2500L;
							if (this.attackBox2[0] != this.attackBox2[2]) {
								// Spawns at the box centre; addition binds before the shift. E.g.
								// box {100, 40, 140, 80} gives (120, 60).
								this.spawnActor(11, 4, 32, this.attackBox2[0] + this.attackBox2[2] >> 1, this.attackBox2[1] + this.attackBox2[3] >> 1, this.isFacingLeft() ? 1 : 0, 0).handleEvent(0, 1000, 0);
							}
							break;
						}
						case 1010: {
							// Spawns on every update while on frames 10 and 11. limits[4] makes
							// spawnUnit run only once.
							if (this.anim.frameIndex >= 10 && this.anim.frameIndex <= 11) {
								final Unit spawned = this.spawnActor(6, 7, 0, this.posX2, this.posY2 - 80, 0, 0);
								spawned.setState(100);
								spawned.setSpeedX((Unit.player.isFacingLeft() ? -1 : 1) * GLLib.t(ScreenLayout.eightUnitA, ScreenLayout.gridCell));
								spawned.setSpeedY(-GLLib.t(ScreenLayout.tileHeight, ScreenLayout.tileWidthLarge));
								spawned.setFlag(524288);
								spawned.setModeAndState(0, 1002);
								if (this.limits[4] == 0) {
									this.spawnUnit(this.stats[14]);
									this.limits[4] = 1;
								}
							}
							if (this.anim.frameIndex >= 16) {
								// Bit 0x1 is set while moving left (see 1060), so from frame 16 on
								// the speed doubles in the facing direction.
								this.setSpeedX(((this.flags & 0x1) != 0x0) ? (-ScreenLayout.textGap << 1) : (ScreenLayout.textGap << 1));
							}
							// Leaving the screen horizontally resets the loop and releases the
							// unit.
							if (this.posX2 < Unit.cameraX || this.posX2 > Unit.cameraX + ScreenLayout.screenWidth) {
								Game.resetLoop();
								this.release(true);
							}
							break;
						}
						case 1054: {
							if (this.isAnimationDone()) {
								this.clearWFlag(512);
								this.cooldown2 = 50;
								this.setFacingLeft(Unit.player.isFacingLeft());
							}
							break;
						}
						case 1058: {
							if (this.target != null) {
								this.target.release(true);
								this.target = null;
							}
							break;
						}
						case 1060: {
							// Needs a non-null target. The target mirrors this unit's bit 0x1 and
							// is placed at the frame offset, with x mirrored by facing.
							this.updateLink();
							if (this.velX < 0) {
								this.setFlag(1);
							}
							else if (this.velX > 0) {
								this.flags &= ~1;
							}
							if ((this.flags & 0x1) != 0x0) {
								this.target.setFlag(1);
							}
							else {
								this.target.flags &= ~1;
							}
							final int[] offset = this.anim.sequence.getFrameOffset(this.anim.getFrame(), null, 0, -1);
							if ((this.flags & 0x1) != 0x0) {
								this.target.setPosition(this.posX + (offset[0] << FixedPoint.shift), this.posY + (offset[1] << FixedPoint.shift));
							}
							else {
								this.target.setPosition(this.posX - (offset[0] << FixedPoint.shift), this.posY + (offset[1] << FixedPoint.shift));
							}
							if (rectsOverlap(this.target.bounds, Unit.player.bounds) && this.target.type == 12) {
								this.handleEvent(0, 1061, 0);
							}
							break;
						}
						case 1061: {
							this.resetVelocity();
							final int[] offset = this.anim.sequence.getFrameOffset(this.anim.getFrame(), null, 0, -1);
							if ((this.flags & 0x1) != 0x0) {
								this.target.setPosition(this.posX + (offset[0] << FixedPoint.shift), this.posY + (offset[1] << FixedPoint.shift));
							}
							else {
								this.target.setPosition(this.posX - (offset[0] << FixedPoint.shift), this.posY + (offset[1] << FixedPoint.shift));
							}
							// The state check lets this fire only once. lastActionTime is set 2000
							// ms in the past.
							if (this.isAnimationDone() && Unit.player.state != 56) {
								Unit.lastActionTime = System.currentTimeMillis() - 2000L;
								Unit.player.setModeAndState(65536, 56);
								Unit.player.resetVelocity();
							}
							break;
						}
						case 1064:
						case 1065:
						case 1066:
						case 1067: {
							this.canInteractWith(Unit.player);
							break;
						}
						default: {
							break;
						}
					}
					// state <= 1001 also covers every state below 1000.
					if (this.state <= 1001 || this.state == 1006 || this.state == 1003 || this.state == 1005 || this.state == 1051 || this.state == 1052 || this.state == 1062
							|| this.state == 1063 || this.state == 1065) {
						if (this.checkCollision(Unit.player) && !this.hasWFlag(512)) {
							// Flag 1024 keeps a unit from engaging.
							if (!this.hasWFlag(1024)) {
								if (this.stats[12] == 4) {
									if (this.cooldown2 <= 0) {
										this.addWFlag(512);
										this.handleEvent(0, 1053, 0);
									}
								}
								else if (this.state != 1062 && this.state != 1063) {
									this.addWFlag(512);
									this.handleEvent(0, 1002, 0);
								}
								else {
									this.addWFlag(512);
									this.handleEvent(0, 1064, 0);
								}
							}
						}
						else if (!this.checkCollision(Unit.player) && this.hasWFlag(512)) {
							if (this.stats[12] == 4) {
								this.handleEvent(0, 1051, 0);
							}
							else if (this.state == 1065) {
								this.handleEvent(0, 1062, 0);
							}
							else {
								this.handleEvent(0, 1000, 0);
							}
							this.timer = 2500L;
							this.clearWFlag(512);
						}
					}
					// In this branch cooldown2 drops by one on each update.
					if (this.cooldown2 > 0) {
						--this.cooldown2;
					}
					this.engageTarget(Unit.player);
				}
				if (this.state != 1058 && this.state != 1059 && this.state != 1049 && this.state != 1007 && this.state != 1008 && this.state != 1050 && !Unit.player.hasWFlag(128)) {
					// A unit that overlaps the player's type-14 target while the player is in
					// state 48 undoes this update's move and marks that target with 1024.
					if (Unit.player.target != null && Unit.player.state == 48 && Unit.player.target.type == 14 && rectsOverlap(this.bounds, Unit.player.target.bounds)) {
						if (!Unit.player.target.hasWFlag(1024)) {
							Unit.player.target.addWFlag(1024);
						}
						this.setPosition(this.posX - this.scaleFixed(this.velX), this.posY - this.scaleFixed(this.velY));
					}
					this.pushOther(Unit.player);
				}
				// Carry handling is skipped in these states.
				if (this.state != 1007 && this.state != 1008 && this.state != 1049 && this.state != 1016 && this.state != 1017) {
					this.resolveCarry();
				}
			}
		}
	}
}
