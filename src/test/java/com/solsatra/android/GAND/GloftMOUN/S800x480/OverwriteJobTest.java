/*
 * Starts with a game in progress at level 4 and slot 0 at level 3, then picks New game and slot 1.
 * An overwrite popup comes first: No keeps maxStateP0 at 3, while Yes reaches state 4 with
 * gameMode2 0. After the Yes, maxStateP0 is -1, and byte 8 of the record reads 0 where inProgress
 * wrote 4.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class OverwriteJobTest {

	@Test
	public void aNewGameOverAGameInProgressAsksFirst() throws Exception {
		// inProgress(4) stores 3 in progress[5] and 4 in progress[8].
		PlaySession.inProgress(4); // a game in progress; slot 1 reached level 3
		PlaySession s = new PlaySession();
		s.start();
		s.menu();
		s.run(500);
		s.tap(400, 328); // New game
		assertTrue(s.runUntil(21, 5000));
		s.run(300);
		s.tap(400, 208); // slot 1
		s.run(500);
		assertTrue(Hud.popupActive); // overwrite?
		s.tap(520, 318); // No
		s.run(500);
		assertFalse(Hud.popupActive);
		// 3 is the reached level from progress[5], untouched by the declined popup.
		assertEquals(3, GameScreen.maxStateP0);
		s.tap(400, 208);
		s.run(500);
		s.tap(280, 318); // Yes
		assertTrue(s.runUntil(4, 5000));
		assertEquals(0, GameScreen.gameMode2);
		assertEquals(-1, GameScreen.maxStateP0); // the slot starts over
		assertEquals(0, GLLib.readByteAt(GLLib.loadRecord("Robin"), 8));
		s.controller.pause().stop().destroy();
	}
}
