package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class TitleMenuJobTest {

	@Test
	public void titleOpensTheMenuWithoutAdEntriesAndItsFirstEntryContinuesTheSavedGame() throws Exception {
		// a game saved at a checkpoint of the third level (its player the control unit, type 21), at x 300 y 399
		byte[] progress = new byte[1653];
		progress[5] = progress[6] = -1;
		progress[8] = progress[29] = 2;
		progress[11] = 21;
		progress[20] = 3; // health 3 of 5 (Actor.activeCount)
		progress[12] = 4; // flags 0x1004 (12-15; 4: seen from above), x 300 and y 399 in 1/256 pixels (34-37, 38-41), low byte first
		progress[13] = 0x10;
		progress[35] = 0x2C;
		progress[36] = progress[40] = 1;
		progress[39] = (byte) 0x8F;
		PlaySession.save(progress);
		PlaySession s = new PlaySession();
		s.start();
		s.menu();
		s.run(500);
		// no ad is ever available: both ad entries stay hidden
		assertFalse(Hud.screenWidgets[2][5].isVisible() || Hud.screenWidgets[2][6].isVisible());
		s.tap(400, 198); // Continue
		assertTrue(s.runUntil(4, 5000));
		s.startLevel();
		s.run(500);
		assertEquals(300, Actor.player.posX2); // the level goes on from there (with hero one, as it always does)
		assertTrue(Actor.isHardMode() && Actor.player.mode == 393216); // and seen from above, as saved
		assertEquals(3, Actor.activeCount); // with the health saved there (Actor.loadState)
		s.controller.pause().stop().destroy();
	}
}
