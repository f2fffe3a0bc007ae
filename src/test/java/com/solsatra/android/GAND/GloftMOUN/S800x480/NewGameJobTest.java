/*
 * Starts from a progress record in which slot 0 reached level 3, then walks Play, Levels and the
 * slot list, where a slot that is not open leaves the screen at 21. Slot 1's level list asks for
 * confirmation; a No closes the popup, and a Yes on the same row leads to state 4 with gameMode2 2
 * and currentLevel2 0.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.WrapperTestRunner;


import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class NewGameJobTest {

	@Test
	public void theLevelListOfSlotOneStartsTheChosenLevelOnceConfirmed() throws Exception {
		PlaySession.reached(3); // slot 0 reached level 3, no game in progress
		PlaySession s = new PlaySession();
		s.start();
		s.menu();
		s.run(500);
		s.tap(400, 198); // Play
		assertTrue(s.runUntil(23, 5000));
		s.run(300);
		s.tap(400, 278); // Levels
		assertTrue(s.runUntil(21, 5000));
		s.run(300);
		s.tap(400, 278); // slot 2 is not open yet
		s.run(500);
		// The screen stays at 21, so the tap on that row changed nothing.
		assertEquals(21, GameScreen.currentScreen);
		s.tap(400, 208); // slot 1
		assertTrue(s.runUntil(7, 5000));
		s.run(300);
		s.tap(400, 318); // the third level
		s.run(500);
		assertTrue(Hud.popupActive); // start here?
		s.tap(520, 318); // No
		s.run(500);
		assertFalse(Hud.popupActive);
		// The same row again, to reopen the popup that No closed.
		s.tap(400, 318);
		s.run(500);
		s.tap(280, 318); // Yes
		// State 4 is the loading one that PlaySession.newGame waits for.
		assertTrue(s.runUntil(4, 5000));
		assertEquals(2, GameScreen.gameMode2);
		assertEquals(0, GameScreen.currentLevel2);
		s.controller.pause().stop().destroy();
	}
}
