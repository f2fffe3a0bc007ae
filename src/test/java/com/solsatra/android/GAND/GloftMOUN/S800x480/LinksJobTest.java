package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solsatra.android.wrapper.WrapperTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(WrapperTestRunner.class)
public class LinksJobTest {

	@Test
	public void moreGamesPrivacyAndTermsOpenAsViewIntents() throws Exception {
		PlaySession s = new PlaySession();
		s.start();
		s.menu();
		s.run(500);
		s.tap(400, 263); // Options
		assertTrue(s.runUntil(8, 5000));
		s.run(500);
		// More games: the portal of the JAD's URL-SUPPORT
		assertTrue(opened(s, 400, 138).startsWith("https://redirect.example/portal/ingamebrowser.php?from=MOUN&op=GAND&lg=en"));
		s.tap(560, 430); // next page
		s.run(300);
		assertTrue(opened(s, 400, 208).contains("&ctg=PRIVACY&")); // Privacy
		assertTrue(opened(s, 400, 278).contains("&ctg=TERMS&")); // Terms
		s.controller.pause().stop().destroy();
	}

	// Taps the entry (again if a busy machine lost the tap) until it opens an activity.
	private static String opened(PlaySession s, int x, int y) throws Exception {
		Intent intent = null;
		for (int i = 0; i < 3 && intent == null; i++) {
			s.tap(x, y);
			s.run(1000);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
