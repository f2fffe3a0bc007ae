package com.solsatra.android.GAND.GloftMOUN.S800x480;

final class Actor implements Constants {

	private static Actor firstActor;
	static Actor head;
	private static Actor listHead;
	private static int delayCounter;
	private static boolean frozen;
	static Actor player;
	static Actor partner;
	private static int lastSlot;
	private static int replayIndex;
	private static Actor[] activeActors = new Actor[20];
	private static int activeCount2 = 0;
	private static int[][] history;
	private static int scratchBox[];

	private Actor nextActor;
	private Actor nextSorted;
	Actor nextActor2;
	private Actor prevActive;
	int type; 
	int posX;
	int posY;
	int fixedBottom;
	private Actor owner;
	int posX2;
	int posY2;
	int velX;
	int velY;
	private int depth;
	int flags;
	private int groupId;
	private long timer;
	Animation anim;
	public int bounds[];
	public int mode;
	public int state;

	private static int scaleFixed(int value) {
		// Rounds to nearest instead of truncating, because half a unit is added before the shift.
		// The product is taken in long so that a large value times frameTicks cannot overflow int.
		// If shift were 8, value 512 and frameTicks 3 give (1536 + 128) >> 8 = 6.
		return (int) (((long) value * GameScreen.frameTicks + (1 << Fixed.shift - 1)) >> Fixed.shift);
	}

	static void updateAll() {
		for (Actor actor = head; actor != null; actor = actor.nextActor2)
			if (actor.isSpecialState())
				actor.update();

	}

	static void updateStateFive() {
for (int i = 0; i < activeCount2; i++) { Actor actor = activeActors[i];
			if (actor != null && actor.type == 5) actor.update(); }
	}

	// True when the current animation sequence is base, base + 1 or base + 2.
	private boolean isAnimInRange(int base) {
		int sequenceIndex = anim.sequenceIndex;
		return sequenceIndex >= base && sequenceIndex <= base + 2;
	}

	private static int historyX(int index) {
		return history[index][0];
	}

	static void releaseAll() {
		// Each loop ends only if release removes the actor from the head of that list.
		while (firstActor != null)
			firstActor.release(false);
		while (head != null)
			head.release(false);
		while (listHead != null)
			listHead.release(false);
	}

	private static int historyY(int index) {
		return history[index][1];
	}

	// Walks the active list and re-inserts every actor that is out of order.
	private static void sortActive() {
		Actor actor = head;
		int count = 0;
		while (actor != null) {
			Actor prevNode = actor.prevActive;
			int targetIndex = -1;
			if (isHardMode()) {
				// Hard mode orders actors by depth, then by posY, counting timed triggers as 32
				// units higher. Otherwise, equal depths are ordered by groupId.
				if (actor.nextActor2 != null && (actor.depth > actor.nextActor2.depth
						|| (actor.depth == actor.nextActor2.depth && (isTimedTrigger(actor)
								? actor.posY - (32 << Fixed.shift)
								: actor.posY) > (isTimedTrigger(actor.nextActor2)
										? actor.nextActor2.posY - (32 << Fixed.shift)
										: actor.nextActor2.posY)))
						|| actor.prevActive != null && (actor.depth < actor.prevActive.depth
								|| (actor.depth == actor.prevActive.depth && (isTimedTrigger(actor)
										? actor.posY - (32 << Fixed.shift)
										: actor.posY) < (isTimedTrigger(actor.prevActive)
												? actor.prevActive.posY - (32 << Fixed.shift)
												: actor.prevActive.posY)))) {
					actor.removeFromActive();
					targetIndex = insertSorted(actor);
				}
			} else if (actor.nextActor2 != null && (actor.depth > actor.nextActor2.depth
					|| (actor.depth == actor.nextActor2.depth && actor.groupId > actor.nextActor2.groupId))
					|| actor.prevActive != null && (actor.depth < actor.prevActive.depth
							|| (actor.depth == actor.prevActive.depth && actor.groupId < actor.prevActive.groupId))) {
				actor.removeFromActive();
				targetIndex = insertSorted(actor);
			}
			// A negative index means the actor stayed in place, so the walk moves on. A later
			// index resumes from the node that followed the actor's old predecessor.
			if (targetIndex < 0) {
				actor = actor.nextActor2;
				count++;
			} else if (targetIndex > count) {
				actor = prevNode != null ? prevNode.nextActor2 : head;
			} else {
				if (!isHardMode() && targetIndex == 0)
					actor = actor.prevActive;
				else {
					if (targetIndex < count) {
						actor = actor.nextActor2;
						targetIndex++;
						count = targetIndex;
					}
				}
			}
		}
	}

	// Fills or rewinds the 100-entry ring buffer of player positions, then restarts the partner.
	private static void recordHistory(int count) {
		if (count < 0) {
			for (int i = -1; i >= count; i--) {
				// Wraps backward through the 100 slots. Adding 100 only once assumes lastSlot +
				// count is never below -100.
				replayIndex = lastSlot + i;
				if (replayIndex < 0)
					replayIndex += 100;
				history[replayIndex][0] = player.posX;
				history[replayIndex][1] = player.posY;
				history[replayIndex][2] = player.anim.sequenceIndex;
				history[replayIndex][3] = player.anim.frameIndex;
				history[replayIndex][4] = player.isFacingLeft() ? 1 : 0;
			}
		} else {
			replayIndex = lastSlot - count;
			if (replayIndex < 0)
				replayIndex += 100;
		}
		partner.setAction(327680, 208);
		partner.setState(100);
	}

	private void removeFromIdle() {
		if (nextSorted != null)
			nextSorted.nextActor = nextActor;
		else
			firstActor = nextActor;
		if (nextActor != null)
			nextActor.nextSorted = nextSorted;
		// Clearing both links lets the actor be inserted into a list again.
		nextActor = null;
		nextSorted = null;
	}

	// Lets the player land on or ride this platform; returns true when the player is carried.
	private boolean tryStandOn(int level) {
		boolean flag = true;
		// By operator precedence this is the rounded whole-pixel step of this frame's vertical
		// movement. scratchBox is the platform's box moved down by that step.
		int ddy = scaleFixed(velY) + (1 << Fixed.shift - 1) >> Fixed.shift;
		scratchBox[0] = bounds[0];
		scratchBox[1] = bounds[1] + ddy;
		scratchBox[2] = bounds[2];
		scratchBox[3] = ddy + bounds[3];
		if (player.owner == null && player.bounds[3] <= scratchBox[3] && Actor.overlaps(player.bounds, scratchBox)) {
			if (player.state >= 100 && player.state <= 105 && (player.posX2 < scratchBox[0] || player.posX2 > scratchBox[2])
					&& (state < 1022 || state > 1026)) {
				if (player.posX2 <= posX2 && player.velX > 0) {
					// Pushes the player out to the left so the two boxes just touch. A platform
					// centred at 100 and 40 wide, with a player 20 wide, gives 100 - 10 - 20 = 70.
					player.posX2 = (posX2 - (player.bounds[2] - player.bounds[0]) / 2)
							- (scratchBox[2] - scratchBox[0]) / 2;
					if (player.velY > 0)
						player.setSpeedX(0);
				} else if (player.posX2 > posX2 && player.velX < 0) {
					player.posX2 = (posX2 + (player.bounds[2] - player.bounds[0]) / 2)
							+ (scratchBox[2] - scratchBox[0]) / 2;
					if (player.velY > 0)
						player.setSpeedX(0);
				}
				// Keeps the fixed-point position in step with the adjusted pixel position.
				player.posX = player.posX2 << Fixed.shift;
			} else if (player.velY >= 0 && (player.fixedBottom + (1 << Fixed.shift - 1) >> Fixed.shift) <= bounds[1]) {
				player.owner = this;
				player.posY2 = scratchBox[1];
				player.setSpeedY(0);
				player.posY = player.posY2 << Fixed.shift;
				if (level == 1) {
					addWFlag(2);
					timer = 300L;
				}
				return flag;
			}
		} else if (player.owner == this && state == 1029) {
			// In state 1029 the platform carries both the player and the partner by its own
			// movement.
			player.posX = player.posX + scaleFixed(velX);
			player.posY = player.posY + scaleFixed(velY);
			player.posY2 = player.posY2 + (1 << Fixed.shift - 1) >> Fixed.shift;
			partner.posX = partner.posX + scaleFixed(velX);
			partner.posY = partner.posY + scaleFixed(velY);
			partner.posY2 = partner.posY2 + (1 << Fixed.shift - 1) >> Fixed.shift;
		} else if (player.owner == this && state >= 1016) {
			if (player.mode == 0x20000
					&& (player.state == 100 || player.state == 102)) {
				return false;
			}
			player.posY2 = scratchBox[1];
			player.posY = player.posY2 << Fixed.shift;
			player.posX = player.posX + scaleFixed(velX);
			if ((partner.flags & 0x10) == 0 && partner.anim.sequenceIndex != 12
					&& partner.anim.sequenceIndex != 13
					&& partner.anim.sequenceIndex != 14
					&& partner.anim.sequenceIndex != 12
					&& partner.anim.sequenceIndex != 13
					&& partner.anim.sequenceIndex != 14) {
				partner.posY2 = scratchBox[1];
				partner.posY = player.posY2 << Fixed.shift;
				partner.posX = partner.posX + scaleFixed(velX);
			}
			return flag;
		}
		return false;
	}

	private void removeFromActive() {
		if (prevActive != null)
			prevActive.nextActor2 = nextActor2;
		else
			head = nextActor2;
		if (nextActor2 != null)
			nextActor2.prevActive = prevActive;
		nextActor2 = null;
		prevActive = null;
	}

	public static void setFreeze(int delay) {
		delayCounter = delay;
		frozen = false;
	}

}
