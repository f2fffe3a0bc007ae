package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(WrapperTestRunner.class)
public class SoundJobTest {

	@Test
	public void menuMusicPlaysAndFollowsTheSoundSwitchWithItsClick() throws Exception {
		PlaySession s = new PlaySession();
		s.start();
		assertTrue(s.runUntil(5, 30000));
		s.run(300);
		assertEquals(State.STARTED, PlaySession.sound(0)); // menu music
		assertTrue(s.tapUntil(400, 240, 6));
		s.run(500);
		s.tap(400, 263); // Options
		assertTrue(s.runUntil(8, 5000));
		s.run(500);
		s.tap(400, 208); // Sound
		assertTrue(s.runUntil(25, 5000));
		s.run(500);
		s.tap(400, 378); // sound off
		s.run(300);
		assertNotEquals(State.STARTED, PlaySession.sound(0));
		s.tap(400, 378); // sound on: the music again, and the click (sound 22)
		s.run(200);
		assertEquals(State.STARTED, PlaySession.sound(0));
		boolean click = false;
		for (int channel = 1; channel < 10; channel++) // effects take channels 1-9
			click |= PlaySession.sound(channel) == State.STARTED;
		assertTrue(click);
		s.controller.pause().stop().destroy();
	}
}
