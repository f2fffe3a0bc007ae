package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class FightJobTest {

	@Test
	public void theGuardStrikesAHeroInReachAndFallsToTheHerosStrikeAndAPickUpHeals() throws Exception {
		PlaySession s = new PlaySession();
		s.continueAt(4); // the fifth level, where a guard (serial 40) stands at x 440
		s.startLevel();
		s.run(500);
		Actor hero = Actor.player;
		for (int i = 0; i < 40 && hero.posX2 < 385; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 60);
		// in reach the guard strikes: the hero is thrown back (65536/5) and loses a point of health
		for (int i = 0; i < 50 && Actor.activeCount == 5; i++)
			s.run(100);
		assertEquals(4, Actor.activeCount);
		s.run(600); // back on its feet
		assertEquals(0, hero.state);
		for (int i = 0; i < 20 && hero.posX2 < 395; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 30);
		s.key(KeyEvent.KEYCODE_5); // the strike: the guard is struck, falls and is gone
		s.run(1500);
		assertNull(Actor.findBySerial(40, false));
		for (int i = 0; i < 60 && Actor.activeCount == 4; i++) // back to the door, where a point of health lies
			s.hold(KeyEvent.KEYCODE_DPAD_LEFT, 60);
		assertEquals(5, Actor.activeCount);
		s.controller.pause().stop().destroy();
	}
}
