/*
 * Seeds a stored language choice, checks that it loads at start without a prompt, and then changes
 * it from the Options language screen. It confirms the new choice is written back to the progress
 * record.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(WrapperTestRunner.class)
public class LanguageJobTest {

	@Test
	public void storedLanguageLoadsAndOptionsChangeIt() throws Exception {
		// A run before this one chose German (2) and stored it: progress byte 3, Maint byte 2.
		byte[] progress = new byte[1653];
		progress[3] = 2;
		// Marks these progress bytes as -1, the "unset" value, so that only the language byte
		// carries a stored choice.
		progress[5] = progress[6] = progress[8] = progress[29] = -1;
		PlaySession.save(progress);
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("rms_Maint", 0)) {
			out.write(new byte[] {100, 100, 1, 0});
		}
		PlaySession s = new PlaySession();
		s.start();
		assertTrue(s.runUntil(5, 30000)); // no language prompt
		// At this point levelId holds the language, 2, read from the progress record.
		assertEquals(2, GameScreen.levelId);
		// Taps the centre until screen 6, the main menu, comes up.
		assertTrue(s.tapUntil(400, 240, 6));
		s.run(500);
		s.tap(400, 263); // Options
		assertTrue(s.runUntil(8, 5000));
		s.run(500);
		s.tap(400, 348); // Language
		assertTrue(s.runUntil(9, 5000));
		s.run(500);
		s.tap(660, 128); // Francais
		assertTrue(s.runUntil(8, 5000));
		assertEquals(1, GameScreen.levelId);
		try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("rms_Robin")) {
			// Skipping 3 bytes reaches the language byte, the same index set in the seeded
			// progress; it should now hold 1 for the French choice.
			in.skip(3);
			assertEquals(1, in.read());
		}
		s.controller.pause().stop().destroy();
	}
}
