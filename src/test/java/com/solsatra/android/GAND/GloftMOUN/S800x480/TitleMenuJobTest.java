package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(WrapperTestRunner.class)
public class TitleMenuJobTest {

	@Test
	public void titleOpensTheMenuWithoutAdEntriesAndItsFirstEntryContinuesTheSavedGame() throws Exception {
		byte[] progress = new byte[1653]; // a game saved at level 0 of slot 0
		progress[5] = progress[6] = progress[29] = -1;
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("rms_Robin", 0)) {
			out.write(progress);
		}
		PlaySession s = new PlaySession();
		s.start();
		s.menu();
		s.run(500);
		// no ad is ever available: both ad entries stay hidden
		assertFalse(Hud.screenWidgets[2][5].isVisible() || Hud.screenWidgets[2][6].isVisible());
		s.tap(400, 198); // Continue
		assertTrue(s.runUntil(4, 5000));
		s.controller.pause().stop().destroy();
	}
}
