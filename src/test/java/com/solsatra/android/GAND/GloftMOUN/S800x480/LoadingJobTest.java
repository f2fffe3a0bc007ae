package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class LoadingJobTest {

	@Test
	public void theLoadingScreenShowsProgressThenATapStartsPlayWithBothHeroes() throws Exception {
		PlaySession s = new PlaySession();
		s.start();
		s.newGame();
		s.run(300);
		assertTrue(Hud.getWidgetOfCurrent(4).isVisible() && !GameScreen.cueReady); // progress bar
		s.run(5000);
		assertFalse(Hud.getWidgetOfCurrent(4).isVisible());
		assertTrue(GameScreen.cueReady); // loaded: a tap starts the level
		assertTrue(s.tapUntil(400, 240, 14));
		s.run(500);
		for (int i = 0; i < 30 && Hud.currentScreen < 0; i++) // a busy machine may not have built the play layout yet
			s.run(100);
		// both heroes, drawn with their sprites, and the HUD's pause button
		assertTrue(Actor.player.anim.sequence == GameScreen.sprites[18] && Actor.partner.anim.sequence == GameScreen.sprites[19]);
		assertTrue(Hud.getWidgetOfCurrent(11).isVisible());
		s.controller.pause().stop().destroy();
	}
}
