package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class PatrolJobTest {

	@Test
	public void anEnemyWalksItsBeatChasesAHeroWhoComesNearStrikesAndFallsToAStrike() throws Exception {
		PlaySession s = new PlaySession();
		s.continueAt(7); // the eighth level: beyond the step an enemy of kind 0 (serial 90) walks x 760-1080
		s.startLevel();
		Actor walker = Actor.findBySerial(90, false);
		for (int i = 0; i < 50 && walker.posX2 == 900; i++)
			s.run(100);
		assertEquals(1001, walker.state); // it walks (the heroes' key mover would make it one of them)
		assertEquals(0, walker.mode);
		s.run(1000);
		assertTrue(walker.posX2 > 1000);

		Actor hero = Actor.player;
		s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 800);
		s.key(KeyEvent.KEYCODE_3); // onto the step
		s.run(800);
		s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 400); // and down beyond it, near the enemy
		for (int i = 0; i < 40 && Actor.activeCount == 5; i++)
			s.run(100);
		assertEquals(4, Actor.activeCount); // it ran to the hero and struck
		assertTrue(walker.posX2 < 1000);
		for (int i = 0; i < 20 && walker.posX2 - hero.posX2 > 55; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 30);
		s.key(KeyEvent.KEYCODE_5);
		s.run(1500);
		assertNull(Actor.findBySerial(90, false));
		s.controller.pause().stop().destroy();
	}
}
