package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class PauseJobTest {

	@Test
	public void hidingPausesAndThePauseMenuResumesRestartsOpensOptionsAndQuits() throws Exception {
		PlaySession s = new PlaySession();
		s.start();
		s.newGame();
		s.startLevel();
		s.run(500);
		s.controller.pause(); // the app is hidden: the game stops and asks for its pause menu
		int frame = GLLib.frameCounter;
		s.run(500);
		assertEquals(frame, GLLib.frameCounter);
		s.controller.resume();
		assertTrue(s.runUntil(11, 5000));
		s.run(300);
		s.tap(400, 110); // Resume
		assertTrue(s.runUntil(14, 5000));
		s.run(500);
		s.tap(760, 40); // the HUD's pause button
		assertTrue(s.runUntil(11, 5000));
		s.run(300);
		Actor hero = Actor.player;
		s.tap(400, 172); // Restart
		s.run(500);
		s.tap(280, 318); // Yes
		assertTrue(s.runUntil(14, 5000));
		assertTrue(Actor.player != hero); // the level was made anew
		s.run(500);
		s.tap(760, 40);
		assertTrue(s.runUntil(11, 5000));
		s.run(300);
		s.tap(400, 234); // Options
		assertTrue(s.runUntil(22, 5000));
		s.run(300);
		s.tap(400, 270); // sound effects off
		s.run(300);
		assertTrue(GameScreen.musicOn && !GameScreen.musicOn2);
		s.tap(690, 438); // Back
		assertTrue(s.runUntil(11, 5000));
		s.run(300);
		s.tap(400, 296); // Menu
		s.run(500);
		s.tap(280, 318); // Yes
		assertTrue(s.runUntil(6, 10000));
		s.controller.pause().stop().destroy();
	}
}
