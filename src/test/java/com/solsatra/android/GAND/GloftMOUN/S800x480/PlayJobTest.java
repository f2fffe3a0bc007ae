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
	public void pickUpsSpeechSwitchAndCheckpoint() throws Exception {
		PlaySession s = new PlaySession();
		s.start();
		assertTrue(s.runUntil(5, 30000));
		s.tap(400, 240);
		assertTrue(s.runUntil(6, 5000));
		s.run(500);
		s.tap(400, 198); // Play
		assertTrue(s.runUntil(23, 5000));
		s.run(500);
		s.tap(400, 208); // New game
		assertTrue(s.runUntil(21, 5000));
		s.run(500);
		s.tap(400, 208); // slot 1
		assertTrue(s.runUntil(4, 5000));
		s.run(500); // state 4 clears cueReady on its first frame
		for (int i = 0; i < 150 && !GameScreen.cueReady; i++)
			s.run(100);
		s.tap(400, 240); // tap to start
		assertTrue(s.runUntil(14, 5000));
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
	}
}
