package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class HeroControlsJobTest {

	@Test
	public void theHeroWalksStopsAtAWallJumpsOntoTheStepAndThePartnerFollows() throws Exception {
		PlaySession.reached(3);
		PlaySession s = new PlaySession();
		s.start();
		s.levelList();
		s.run(300);
		s.tap(400, 318); // a level without scripts
		s.run(500);
		s.tap(280, 318); // Yes
		assertTrue(s.runUntil(4, 5000));
		s.startLevel();
		s.run(500);
		Actor hero = Actor.player;
		assertEquals(400, hero.posX2);

		s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 1500);
		assertEquals(539, hero.posX2); // walked right up to the step (tiles 14-16 from x 560)
		assertEquals(399, hero.posY2);
		s.run(500);
		assertEquals(65536, hero.mode); // stopped on the ground
		assertEquals(0, hero.state);

		s.key(KeyEvent.KEYCODE_3); // jump up and right
		s.run(400);
		assertTrue(hero.posX2 > 560);
		assertEquals(359, hero.posY2); // landed on the step

		s.hold(KeyEvent.KEYCODE_DPAD_LEFT, 300);
		assertTrue(hero.isFacingLeft());
		s.run(2500);
		assertTrue(Actor.partner.posX2 > 450); // the partner walked after the hero
		s.controller.pause().stop().destroy();
	}
}
