package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(WrapperTestRunner.class)
public class LevelCompleteJobTest {

	@Test
	public void levelEightEndsThenNineEndsTheCampaignAndOpensSlotTwo() throws Exception {
		PlaySession s = new PlaySession();
		s.continueAt(8); // slot 0 reached level 7
		for (int level = 8; level <= 9; level++) {
			assertTrue(s.runUntil(4, 5000));
			s.startLevel();
			s.run(500);
			s.key(KeyEvent.KEYCODE_5); // the speech bubble
			s.run(800); // the key also strikes (65536/2)
			s.key(KeyEvent.KEYCODE_DPAD_UP); // at the start up jumps and does not end the level
			s.run(500);
			assertEquals(14, GameScreen.currentScreen);
			// the exit door (x 40-140) is left of the start: walk into it, up (the second time the door's icon of
			// the level before must not be in the way)
			for (int i = 0; i < 60 && Actor.player.posX2 > 100; i++)
				s.hold(KeyEvent.KEYCODE_DPAD_LEFT, 50);
			s.run(300);
			s.key(KeyEvent.KEYCODE_DPAD_UP);
			assertTrue(s.runUntil(19, 5000));
			assertEquals(level, GameScreen.maxStateP0);
			assertEquals(1, Actor.lifeCount); // the results count the pick-up in the door
			s.run(500);
			s.tap(400, 240); // results: next
			s.run(500);
		}
		assertTrue(Hud.popupActive); // the campaign-end dialog
		try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("rms_Robin")) {
			in.skip(4);
			assertEquals(1, in.read()); // slot 2 open
			in.skip(2);
			assertEquals(1, in.read()); // in slot 2
			assertEquals(0, in.read()); // at its first level
		}
		s.tap(400, 318); // OK
		assertTrue(s.runUntil(15, 5000)); // credits
		s.controller.pause().stop().destroy();
	}
}
