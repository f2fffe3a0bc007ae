package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class GameOverJobTest {

	@Test
	public void livesAreLostAtTheHazardUntilGameOverThenRetryOrQuit() throws Exception {
		PlaySession s = new PlaySession();
		s.start();
		s.newGame();
		s.startLevel();
		s.run(3000);
		s.key(KeyEvent.KEYCODE_5); // close the bubble: the script walks hero one past the checkpoint
		s.run(5000);
		assertEquals(760, Actor.player.posX2);
		for (int i = 0; i < 50 && Actor.kills == 4; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100); // on to the hazard, on the way to the ladder
		assertEquals(3, Actor.kills);
		for (int i = 0; i < 50 && Actor.player.posX2 != 760; i++)
			s.run(100);
		assertEquals(760, Actor.player.posX2); // back at the checkpoint's respawn point
		walkUntilGameOver(s);
		assertTrue(Hud.isOverlayShowing(87)); // game over: the dialog without buttons first
		assertEquals(-1, GameScreen.saveData[29]); // the checkpoint is gone
		s.run(6000); // then "retry?"
		assertTrue(Hud.popupActive && !Hud.isOverlayShowing(87));
		s.tap(280, 318); // Yes
		s.run(2000);
		assertFalse(Hud.popupActive);
		assertEquals(14, GameScreen.currentScreen);
		assertEquals(4, Actor.kills); // three lives again, and the extra life at the start
		assertTrue(Actor.player.posX2 < 300); // the level starts over

		s.run(3000);
		s.key(KeyEvent.KEYCODE_5); // the same way to the next game over, and this time No: back to the main menu
		walkUntilGameOver(s);
		s.run(6000);
		s.tap(520, 318);
		assertTrue(s.runUntil(6, 10000));
	}

	// The player walks right into the hazard, and again from the respawn point after each life lost, until the game is over.
	private static void walkUntilGameOver(PlaySession s) throws InterruptedException {
		for (int i = 0; i < 400 && !Hud.popupActive; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
	}
}
