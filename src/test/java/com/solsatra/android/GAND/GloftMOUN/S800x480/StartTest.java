/*
 * Launches the game through GameActivity to the main menu, switches the device to night mode while
 * it runs, and checks that the same activity carries on and that the menu screen still has drawn
 * content.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.app.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class StartTest {

	@Test
	public void startsThroughGameActivityToTheMainMenu() throws Exception {
		PlaySession session = new PlaySession();
		session.start();
		// The boolean is asserted so that a wait that runs out fails the test here and not later.
		assertTrue(session.runUntil(5, 30000));
		// dark mode turned on while the game runs: the activity goes on, and the game draws on into it
		GameActivity activity = session.controller.get();
		// The current configuration is copied so that only uiMode differs in the change handed to
		// the controller.
		Configuration night = new Configuration(activity.getResources().getConfiguration());
		night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
		session.controller.configurationChange(night);
		// The same instance means the change was not met by recreating the activity.
		assertSame(activity, session.controller.get());
		assertTrue(session.tapUntil(400, 240, 6));
		Bitmap screen = session.screen();
		Set<Integer> colours = new HashSet<>();
		// Every fourth pixel in each direction is sampled to keep the loop short; more than three
		// distinct colours rules out a blank or single-colour screen.
		for (int y = 0; y < screen.getHeight(); y += 4)
			for (int x = 0; x < screen.getWidth(); x += 4)
				colours.add(screen.getPixel(x, y));
		assertTrue(colours.size() > 3);
		session.controller.pause().stop().destroy();
	}
}
