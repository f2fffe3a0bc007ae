package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class PushJobTest {

	@Test
	public void theHeroGrabsTheBlockPullsItLetsGoAndPushesItUpToAnObstacle() throws Exception {
		PlaySession s = new PlaySession();
		s.continueAt(8); // the ninth level: a push block (serial 80) on the floor at x 320-360
		s.startLevel();
		s.run(500);
		Actor hero = Actor.player;
		Actor block = Actor.findBySerial(80, false);
		for (int i = 0; i < 40 && hero.posX2 < 275; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 30); // it slides on some 50 px, to the block's middle
		s.run(500);
		assertSame(block, hero.target); // standing at it, the hero has grabbed it
		s.key(KeyEvent.KEYCODE_5);
		s.run(500);
		assertEquals(48, hero.state); // pushing, beside the block
		assertEquals(1014, block.state);
		s.hold(KeyEvent.KEYCODE_DPAD_LEFT, 500);
		s.run(300);
		int pulled = block.posX2;
		assertTrue(pulled < 320); // pulled
		s.key(KeyEvent.KEYCODE_5); // let go
		s.run(500);
		assertEquals(0, hero.state);
		assertEquals(1011, block.state);
		for (int i = 0; i < 40 && hero.target != block; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 30); // into it again: grabbed
		s.key(KeyEvent.KEYCODE_5);
		s.run(500);
		s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 2500);
		s.run(300);
		// pushed into the obstacle (type 18, serial 81, x 400-440), the block is let go clear of it
		assertEquals(1011, block.state);
		assertTrue(block.posX2 > pulled + 40 && block.bounds[2] < 400);
		assertNull(hero.target);
		s.controller.pause().stop().destroy();
	}
}
