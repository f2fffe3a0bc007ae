package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import javax.microedition.c.c;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class CheatJobTest {

	@Test
	public void theKeySequenceTurnsCheatsOnWhereTheJadAllowsThem() throws Exception {
		c.attributes.setProperty("HAS-CHEATS", "1");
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
		s.tap(400, 263); // the menu goes on working: Options
		assertTrue(s.runUntil(8, 5000));
		s.controller.pause().stop().destroy();
	}
}
