package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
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
		s.run(3000);
		assertTrue(soundEvents() <= 2); // the looping music keeps its next event, not one more for each loop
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

	// The players' events waiting in the main looper's queue.
	private static int soundEvents() throws Exception {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		int events = 0;
		synchronized (queue) {
			for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m))
				if (m.obj instanceof ShadowMediaPlayer.MediaEvent)
					events++;
		}
		return events;
	}
}
