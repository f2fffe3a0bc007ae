package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class SwitchJobTest {

	@Test
	public void aHeroWhoActsOnASwitchPressesItAndItRunsItsScript() throws Exception {
		PlaySession s = new PlaySession();
		s.continueAt(7); // the eighth level: a switch (serial 70) at x 320-360 whose script switches to hero one
		s.startLevel();
		s.run(500);
		Actor lever = Actor.findBySerial(70, false);
		assertEquals(1004, lever.state); // waiting
		// short steps: after a longer one the hero could slide past the switch (inside it while x is 300-380)
		for (int i = 0; i < 40 && Actor.player.posX2 < 290; i++)
			s.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 30);
		s.run(500);
		assertSame(Actor.firstPlayer, Actor.player);
		s.key(KeyEvent.KEYCODE_5); // act
		s.run(500);
		assertEquals(1005, lever.state); // pressed
		assertSame(Actor.defaultSprite, Actor.player); // its script ran
		s.controller.pause().stop().destroy();
	}
}
