/*
 * Drives the menus by tapping screen points and waiting for screen numbers. The path goes from
 * Options to its second page, into Help, forward and back through its pages, and then to About.
 * Assertions read the page counter label and the version label.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class HelpAboutJobTest {

	@Test
	public void helpTurnsPagesAndAboutShowsTheVersion() throws Exception {
		PlaySession s = new PlaySession();
		s.start();
		s.menu();
		s.run(500);
		s.tap(400, 263); // Options
		assertTrue(s.runUntil(8, 5000));
		s.run(500);
		// Help sits on the second page of Options, so the test turns the page before tapping it.
		s.tap(560, 430); // next page
		s.run(300);
		s.tap(400, 138); // Help
		assertTrue(s.runUntil(20, 5000));
		s.run(500);
		s.tap(530, 430); // next page
		s.run(300);
		s.tap(530, 430);
		s.run(300);
		// Two taps on next from page 1 reach page 3 of 8.
		assertEquals("3/8", Hud.screenWidgets[9][4].label);
		s.tap(270, 430); // previous page
		s.run(300);
		assertEquals("2/8", Hud.screenWidgets[9][4].label);
		s.key(KeyEvent.KEYCODE_BACK);
		assertTrue(s.runUntil(8, 5000));
		s.run(500);
		s.tap(690, 438); // Back
		assertTrue(s.runUntil(6, 5000));
		s.run(500);
		s.tap(400, 393); // About
		assertTrue(s.runUntil(15, 5000));
		s.run(300);
		assertEquals("Version 1.0.0", Hud.screenWidgets[8][2].label);
		s.controller.pause().stop().destroy();
	}
}
