package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class TrapJobTest {

	@Test
	public void theHeroWhoStepsOnTheTrapAboveTheLadderIsCaughtAndHeldUnderIt() throws Exception {
		PlaySession s = new PlaySession();
		s.continueAt(10); // the sixth level's second part: a trap (serial 50) in the yard just above the ladder
		s.startLevel();
		s.run(500);
		// over the step (a jump), to the ladder (tile column 30, x 1200-1239) and up into the yard
		for (int i = 0; i < 40 && Actor.player.posX2 < 530; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
		for (int i = 0; i < 10 && Actor.player.posX2 > 480; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_LEFT, 100);
		s.run(600);
		s.key(KeyEvent.KEYCODE_3);
		for (int i = 0; i < 40 && Actor.player.posX2 < 1300; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
		for (int i = 0; i < 20 && Actor.player.posX2 >= 1240; i++) {
			s.key(KeyEvent.KEYCODE_DPAD_LEFT);
			s.run(300);
		}
		for (int i = 0; i < 30 && !Actor.isHardMode(); i++)
			s.hold(KeyEvent.KEYCODE_DPAD_UP, 200);
		Actor hero = Actor.player;
		assertEquals(1, hero.type);
		for (int i = 0; i < 10 && hero.state != 60; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_UP, 100);
		assertEquals(393216, hero.mode); // caught (Actor.updateTrap)
		assertEquals(60, hero.state);
		assertTrue(Actor.trapTriggered);
		int y = hero.posY2;
		s.hold(KeyEvent.KEYCODE_DPAD_UP, 500);
		assertEquals(y, hero.posY2); // held there
		// the trap's animation (sprites[47], a plain block) is drawn from the middle of the caught hero (type 1's draw)
		assertEquals(0xFF3060A0, s.screen().getPixel(hero.posX2 + 30 - Actor.cameraX, hero.posY2 - 35 - Actor.cameraY));
		s.controller.pause().stop().destroy();
	}
}
