package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class CheatJobTest {

	@Test
	public void theKeySequenceTurnsCheatsOnWhereTheJadAllowsThemAndStarTogglesTheFreeMove() throws Exception {
		MIDlet.attributes.setProperty("HAS-CHEATS", "1");
		PlaySession.reached(3);
		PlaySession s = new PlaySession();
		s.start();
		s.menu();
		s.run(500);
		// GameScreen.cheatCode in the game's key numbers: 6-15 are the digits, 16 is '*'
		int[] keys = {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_1,
				KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_STAR};
		for (int i = 0; i < keys.length; i++) {
			assertFalse(GameScreen.cheatEnabled);
			s.key(keys[i]);
			s.run(100);
		}
		assertTrue(GameScreen.cheatEnabled);
		assertTrue(GameScreen.isToggleOn(0)); // the closing '*' also turned on toggle 0, the free move
		s.pickLevel(318); // the menu goes on working: Play, Levels, slot 1, the third level (its control unit drawn too), Yes
		s.hold(KeyEvent.KEYCODE_DPAD_UP, 100); // free move: 40 pixels a frame, no gravity
		s.run(300);
		int y = Actor.player.posY2;
		assertTrue(y <= 360);
		s.run(500);
		assertEquals(y, Actor.player.posY2);
		s.key(KeyEvent.KEYCODE_STAR); // off again: the hero falls
		s.run(1000);
		assertFalse(GameScreen.isToggleOn(0));
		assertTrue(Actor.player.posY2 > y);
		s.controller.pause().stop().destroy();
	}
}
