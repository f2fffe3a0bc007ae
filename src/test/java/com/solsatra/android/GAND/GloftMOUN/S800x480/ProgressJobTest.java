package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(WrapperTestRunner.class)
public class ProgressJobTest {

	@Test
	public void savedProgressLoadsAndResetTakesThreeConfirmations() throws Exception {
		byte[] progress = new byte[1653]; // slot 0 reached level 3, the game stands at level 2
		progress[5] = 3;
		progress[6] = progress[29] = -1;
		progress[8] = 2;
		progress[1] = 1; // music on, sound effects off
		PlaySession.save(progress);
		PlaySession s = new PlaySession();
		s.start();
		assertTrue(s.runUntil(5, 30000));
		assertEquals(2, GameScreen.gameMode2);
		assertTrue(GameScreen.musicOn && !GameScreen.musicOn2);
		// the device check stored this device's id
		RuntimeEnvironment.getApplication().openFileInput("rms_PhoneIdDM").close();
		assertTrue(s.tapUntil(400, 240, 6));
		s.run(500);
		s.tap(400, 263); // Options
		assertTrue(s.runUntil(8, 5000));
		s.run(500);
		assertEquals(0xFFFFFFFF, textColour(s.screen(), 250)); // Reset game, with a game in progress
		s.tap(400, 278); // Reset progress
		for (int i = 0; i < 3; i++) {
			s.run(500);
			assertTrue(Hud.popupActive);
			s.tap(280, 318); // Yes
		}
		s.run(500);
		try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("rms_Robin")) {
			in.skip(5);
			assertEquals(255, in.read()); // slot 0: no level
			in.skip(2);
			assertEquals(255, in.read()); // no game in progress
		}
		s.tap(400, 318); // OK to the "reset" message
		s.run(300);
		assertEquals(0xFFA0A0A0, textColour(s.screen(), 250)); // greyed: nothing is left to reset
		s.key(KeyEvent.KEYCODE_BACK);
		assertTrue(s.runUntil(6, 5000));
		s.run(500);
		s.tap(400, 198); // Play: nothing to continue
		assertTrue(s.runUntil(23, 5000));
		s.controller.pause().stop().destroy();
	}

	// The colour of the text on the options entry at y (white or grey), 0 if neither shows there.
	private static int textColour(Bitmap screen, int y) {
		for (int py = y; py < y + 56; py++)
			for (int px = 280; px < 520; px++) {
				int colour = screen.getPixel(px, py);
				if (colour == 0xFFFFFFFF || colour == 0xFFA0A0A0)
					return colour;
			}
		return 0;
	}
}
