package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class PlayJobTest {

	@Test
	public void pickUpsSpeechSwitchCheckpointAndTheExit() throws Exception {
		PlaySession s = new PlaySession();
		s.start();
		s.newGame();
		s.startLevel();
		s.run(3000);
		// hero one starts on an extra life and a key, and in a trigger that opens a speech bubble
		assertEquals(4, Actor.kills);
		assertTrue(Actor.player.hasWFlag(16));
		int x = Actor.player.posX2;
		s.run(1000);
		assertEquals(x, Actor.player.posX2); // the script waits for the bubble
		s.key(KeyEvent.KEYCODE_5);
		s.run(3000);
		// then it switched to hero two (who took hero one's place) and back, and walks hero one on
		assertSame(Actor.defaultSprite, Actor.player);
		assertTrue(Actor.firstPlayer.posX2 > 300);
		assertTrue(Actor.player.posX2 > x + 200);
		assertEquals(0, GameScreen.saveData[29]); // the checkpoint saved level 0
		s.run(5000);
		assertEquals(4, Actor.kills); // the walk ends clear of the hazard
		for (int i = 0; i < 80 && Actor.player.posX2 > 100; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_LEFT, 50); // back over the step to the exit door (x 40-140)
		s.run(300);
		s.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(s.runUntil(19, 5000)); // the results
	}
}
