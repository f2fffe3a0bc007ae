package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class SpecialLevelJobTest {

	@Test
	public void theFourthLevelWhichSwapsNoHeroAtItsStartPlaysToo() throws Exception {
		PlaySession s = new PlaySession();
		s.continueAt(3); // GameScreen.isSpecialMode2: the heroes stay as created
		s.startLevel();
		s.run(500);
		s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 1000);
		assertTrue(Actor.player.posX2 > 250); // the game goes on (the hero code reads the heroes as activeHero)
		s.controller.pause().stop().destroy();
	}
}
