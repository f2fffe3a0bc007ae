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
		s.tap(400, 138); // More games: the portal of the JAD's URL-SUPPORT
		assertTrue(opened(s).startsWith("https://redirect.example/portal/ingamebrowser.php?from=MOUN&op=GAND&lg=en"));
		s.tap(560, 430); // next page
		s.run(300);
		s.tap(400, 208); // Privacy
		assertTrue(opened(s).contains("&ctg=PRIVACY&"));
		s.tap(400, 278); // Terms
		assertTrue(opened(s).contains("&ctg=TERMS&"));
		s.controller.pause().stop().destroy();
	}

	private static String opened(PlaySession s) throws Exception {
		s.run(500);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
