package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class LiftJobTest {

	@Test
	public void theLiftCarriesTheHeroWhoStandsOnItAndDropsOneWhoWalksOff() throws Exception {
		PlaySession s = new PlaySession();
		s.playLevel(248); // the second level: a lift in the floor at x 320-360
		Actor hero = Actor.player;
		// onto the lift's right half (x 340-359): the walk slides on after the key, so short steps at the end
		for (int i = 0; i < 30 && hero.posX2 < 290; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 50);
		for (int i = 0; i < 20 && (hero.posX2 < 340 || hero.posX2 > 359); i++) {
			s.run(400);
			s.hold(hero.posX2 < 340 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, 30);
		}
		s.run(2500);
		assertEquals(239, hero.posY2); // carried up to the path node, level with the ledges
		s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 500); // off its edge: a fall and a landing that stops the hero
		s.run(1500);
		assertEquals(399, hero.posY2);
		assertEquals(65536, hero.mode);
		int x = hero.posX2;
		s.run(500);
		assertEquals(x, hero.posX2);
	}
}
