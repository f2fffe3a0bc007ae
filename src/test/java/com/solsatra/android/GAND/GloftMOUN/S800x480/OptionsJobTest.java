/*
 * Writes rms_Maint before the start, so the volumes load from it, then moves a slider and toggles
 * sound on the Sound screen. The slider change shows up in the file's first byte while still on
 * that screen. The on/off switch turns both music flags together. Only leaving the options and the
 * main menu's parent screen stores the switches, as zero bytes 1 and 2 of rms_Robin.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(WrapperTestRunner.class)
public class OptionsJobTest {

	@Test
	public void storedVolumesLoadAndTheSoundScreenSetsAndStoresThem() throws Exception {
		// "Maint" of an earlier run: effects (musicVolume) 40, music (sfxVolume) 70
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("rms_Maint", 0)) {
			// The first two bytes are the values the asserts below expect back in musicVolume and
			// sfxVolume.
			out.write(new byte[] {40, 70, 1, 0});
		}
		PlaySession s = new PlaySession();
		s.start();
		// State 5 is the title, as in PlaySession.menu, and the record has been read by then.
		assertTrue(s.runUntil(5, 30000));
		assertEquals(40, GameScreen.musicVolume);
		assertEquals(70, GameScreen.sfxVolume);
		assertTrue(s.tapUntil(400, 240, 6));
		s.run(500);
		s.tap(400, 263); // Options
		assertTrue(s.runUntil(8, 5000));
		s.run(500);
		s.tap(400, 208); // Sound
		assertTrue(s.runUntil(25, 5000));
		s.run(500);
		s.tap(368, 162); // upper slider, half way
		s.run(300);
		// A tap at the middle of the upper slider gives 50, overwriting the 40 read from the file.
		assertEquals(50, GameScreen.musicVolume);
		try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("rms_Maint")) {
			// The first byte is musicVolume, matching the 40 that was written there.
			assertEquals(50, in.read());
		}
		s.tap(400, 378); // sound on/off
		s.run(300);
		// One tap clears both flags, and the next tap sets both again.
		assertFalse(GameScreen.musicOn || GameScreen.musicOn2);
		s.tap(400, 378);
		s.run(300);
		assertTrue(GameScreen.musicOn && GameScreen.musicOn2);
		s.tap(400, 378); // off again: leaving the options stores the switches with the progress (bytes 1, 2)
		s.run(300);
		s.tap(690, 438); // Back
		assertTrue(s.runUntil(8, 5000));
		s.run(500);
		s.tap(690, 438);
		assertTrue(s.runUntil(6, 5000));
		try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("rms_Robin")) {
			byte[] progress = new byte[3];
			assertEquals(3, in.read(progress));
			// Both switch bytes are 0 after the last tap left sound off.
			assertEquals(0, progress[1] | progress[2]);
		}
		s.controller.pause().stop().destroy();
	}
}
