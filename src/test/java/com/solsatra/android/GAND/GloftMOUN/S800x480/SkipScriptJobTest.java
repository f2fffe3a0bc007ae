/*
 * Plays into the first level until its scripted sequence is waiting with the skip widget shown,
 * presses the skip soft key, and checks that the sequence is over and the player stands where its
 * walk ends.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class SkipScriptJobTest {

	@Test
	public void theSkipButtonEndsTheScriptedSequenceAtOnce() throws Exception {
		PlaySession s = new PlaySession();
		s.start();
		s.newGame();
		s.startLevel();
		s.run(3000);
		assertTrue(GameScreen.hasUnvisitedCell() && Hud.getWidgetOfCurrent(12).isVisible()); // the bubble waits, skip shown
		s.key(KeyEvent.KEYCODE_MENU); // the skip button's soft key
		// Only 200 ms pass before the checks, so the sequence has to end at once for them to hold.
		s.run(200);
		assertFalse(GameScreen.hasUnvisitedCell());
		assertEquals(760, Actor.player.posX2); // where the script's walk ends
	}
}
