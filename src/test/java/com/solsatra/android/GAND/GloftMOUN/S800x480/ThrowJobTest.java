package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class ThrowJobTest {

	@Test
	public void aScriptHoldsThePlayerForAThrowAndKeyFiveThrowsItInAnArc() throws Exception {
		PlaySession s = new PlaySession();
		s.continueAt(5); // the sixth level: a trigger at x 300-400 starts the throw (script op 37, 7)
		s.startLevel();
		s.run(500);
		Actor hero = Actor.player;
		for (int i = 0; i < 10 && hero.state != 101; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
		assertEquals(131072, hero.mode); // held, aiming: the power swings and the arc is previewed
		assertEquals(101, hero.state);
		int x = hero.posX2;
		s.run(1000); // the power swings between 16 and 60: the higher, the higher and further the throw
		s.key(KeyEvent.KEYCODE_5); // thrown
		int top = hero.posY2;
		for (int i = 0; i < 16; i++) {
			s.run(50);
			top = Math.min(top, hero.posY2);
		}
		assertTrue(top < 390); // up in the air
		s.run(800);
		assertEquals(65536, hero.mode); // landed
		assertEquals(399, hero.posY2);
		assertTrue(Math.abs(hero.posX2 - x) > 40); // and away (in the partner's facing)
		s.controller.pause().stop().destroy();
	}
}
