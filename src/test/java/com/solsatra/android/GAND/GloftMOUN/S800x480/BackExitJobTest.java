package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;

@RunWith(WrapperTestRunner.class)
public class BackExitJobTest {

	private final PlaySession s = new PlaySession();

	@Test
	public void backLeavesEachMenuScreenAndExitAsksFirst() throws Exception {
		s.start();
		s.menu();
		s.run(500);
		// main menu entries: play, new game (its slots go back to the play menu), about; then options, its sound and
		// language screens
		int[][] steps = {{23, 400, 198}, {6, -1}, {21, 400, 328}, {23, -1}, {6, -1}, {15, 400, 393}, {6, -1},
				{8, 400, 263}, {25, 400, 208}, {8, -1}, {9, 400, 348}, {8, -1}, {6, -1}};
		for (int[] step : steps)
			go(step[0], step[1], step.length > 2 ? step[2] : 0);
		s.key(KeyEvent.KEYCODE_BACK);
		s.run(300);
		assertTrue(Hud.popupActive); // "Exit?"
		s.key(KeyEvent.KEYCODE_BACK); // no
		s.run(300);
		assertFalse(Hud.popupActive);
		s.key(KeyEvent.KEYCODE_BACK);
		s.run(300);
		s.tap(280, 318); // yes
		s.run(1000);
		assertEquals(6, GameScreen.currentScreen);
		assertTrue(s.controller.get().isFinishing());
		s.controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid())); // the program's run ends with its process
	}

	// Taps (x, y), or presses back when x is -1, and waits for the screen.
	private void go(int screen, int x, int y) throws Exception {
		if (x < 0)
			s.key(KeyEvent.KEYCODE_BACK);
		else
			s.tap(x, y);
		assertTrue(s.runUntil(screen, 5000));
		s.run(500);
	}
}
