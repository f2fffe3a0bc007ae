package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class HeroControlsJobTest {

	@Test
	public void theHeroActsWalksByDialAndKeysJumpsOntoTheStepTakesTheSlopeClimbsTheLadderAndThePartnerFollowsIntoTheYardWhereTheKeyOpensTheLockAndBackDown() throws Exception {
		PlaySession s = new PlaySession();
		s.playLevel(318); // a level without scripts
		Actor hero = Actor.player;
		assertEquals(400, hero.posX2);

		s.key(KeyEvent.KEYCODE_DPAD_CENTER); // the action key (on its release): an attack, which ends by itself
		s.run(100);
		assertEquals(2, hero.state);
		s.run(800);
		assertEquals(0, hero.state);

		// the touch dial (bottom left, centre 112 px from the left and bottom edges): held right of its centre
		s.touch(MotionEvent.ACTION_DOWN, 250, Metrics.padCenterY);
		s.run(300);
		s.touch(MotionEvent.ACTION_MOVE, 112, Metrics.padCenterY); // into its centre, where no key is held
		s.run(300);
		s.touch(MotionEvent.ACTION_MOVE, 250, Metrics.padCenterY); // and back: the hero walks on
		s.run(1500);
		assertEquals(539, hero.posX2); // walked right up to the step (tiles 14-16 from x 560)
		assertEquals(399, hero.posY2);
		s.touch(MotionEvent.ACTION_UP, 250, Metrics.padCenterY);
		s.run(500);
		assertEquals(65536, hero.mode); // stopped on the ground
		assertEquals(0, hero.state);

		for (int i = 0; i < 10 && hero.posX2 > 480; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_LEFT, 100); // back off: the player (type 2) jumps far
		s.run(600);
		s.key(KeyEvent.KEYCODE_3); // jump up and right
		s.run(400);
		assertTrue(hero.posX2 > 560);
		assertEquals(359, hero.posY2); // landed on the step
		assertEquals(208, Actor.partner.state); // the partner takes the hero's path (the jump) after it
		assertEquals(4, Actor.kills); // the three token pieces on the way there gave a life
		assertEquals(0, Actor.counterA);

		// on over the ladder and up the slope (tile column 34) onto the low block beyond it (35-37)
		for (int i = 0; i < 40 && hero.posX2 < 1420; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
		assertEquals(359, hero.posY2);
		// back to the ladder (tile column 30, x 1200-1239), then up it
		for (int i = 0; i < 20 && hero.posX2 > 1300; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_LEFT, 100);
		s.run(600);
		for (int i = 0; i < 20 && hero.posX2 >= 1240; i++) {
			s.key(KeyEvent.KEYCODE_DPAD_LEFT);
			s.run(300);
		}
		s.hold(KeyEvent.KEYCODE_DPAD_UP, 1000);
		assertEquals(262144, hero.mode);
		assertTrue(hero.posY2 < 330);
		s.run(300);
		assertEquals(0, hero.velY); // holds on when the key is let go
		s.run(2500);
		assertTrue(Actor.partner.posX2 > 1000); // the partner walked after the hero
		// on up into the walled yard above the ladder: the view turns top-down, led by the other hero (type 1)
		for (int i = 0; i < 10 && !Actor.isHardMode(); i++)
			s.hold(KeyEvent.KEYCODE_DPAD_UP, 200);
		assertEquals(393216, Actor.player.mode);
		assertEquals(1, Actor.player.type);
		for (int i = 0; i < 10 && Actor.player.posY2 > 100; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_UP, 100);
		assertTrue(Actor.player.hasWFlag(16)); // took the key (a pick-up, anim 13) on the way up
		Actor lock = Actor.findBySerial(19, false);
		assertEquals(1006, lock.state);
		for (int i = 0; i < 10 && Actor.player.posX2 < 1320; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
		assertTrue(Actor.player.posY2 < 200 && Actor.player.posX2 > 1300); // up and right over the yard's floor
		for (int i = 0; i < 10 && lock.state != 1008; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
		assertEquals(1008, lock.state); // the lock at the yard's top (type 25, kind 8): the hero's key opened it
		assertFalse(Actor.player.hasWFlag(16)); // and is used up
		for (int i = 0; i < 20 && Actor.partner.posY2 >= 240; i++)
			s.run(100);
		assertTrue(Actor.partner.posY2 < 240); // the partner followed into the yard
		// back over the ladder's top (tile column 30), where down takes them back down it
		for (int i = 0; i < 20 && Actor.player.posX2 >= 1240; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_LEFT, 100);
		s.hold(KeyEvent.KEYCODE_DPAD_DOWN, 1600);
		s.run(2000);
		assertFalse(Actor.isHardMode()); // the side view again, led by the player (type 2), on the floor
		assertEquals(2, Actor.player.type);
		assertEquals(399, Actor.player.posY2);
		s.controller.pause().stop().destroy();
	}
}
