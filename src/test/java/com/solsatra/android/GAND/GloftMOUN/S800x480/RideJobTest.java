package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class RideJobTest {

	@Test
	public void theHeroJumpsOntoTheCartBesideItAndDrivesIt() throws Exception {
		PlaySession s = new PlaySession();
		s.continueAt(9); // the tenth level: a cart (serial 60) on the floor at x 320-360, 80 high
		s.startLevel();
		s.run(500);
		s.key(KeyEvent.KEYCODE_5); // the speech bubble
		s.run(800);
		Actor hero = Actor.player;
		Actor cart = Actor.findBySerial(60, false);
		for (int i = 0; i < 40 && hero.posX2 < 310; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 30);
		s.run(500);
		s.key(KeyEvent.KEYCODE_DPAD_UP); // beside the cart, up jumps onto it (Actor.activeLift)
		s.run(1000);
		assertEquals(320, hero.posY2); // standing on its top
		s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 1000);
		assertTrue(cart.posX2 > 450); // the cart rolls right, the hero on it
		s.run(500);
		assertEquals(cart.posX2, hero.posX2); // and the hero stands on it
		assertEquals(320, hero.posY2);
		s.controller.pause().stop().destroy();
	}
}
