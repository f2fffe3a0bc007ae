package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class FollowJobTest {

	@Test
	public void thePartnerGetsAPathToAHeroOver120PixelsAway() throws Exception {
		PlaySession s = new PlaySession();
		s.continueAt(1); // any level
		s.startLevel();
		// the partner's state 15 (flag 4 on the hero) calls this when the hero is over 120 px away
		Method computePath = Actor.class.getDeclaredMethod("computePath", Actor.class, int.class, int.class, Actor.class);
		computePath.setAccessible(true);
		computePath.invoke(null, Actor.partner, Actor.partner.posX2 + 400, Actor.partner.posY2 - 200, Actor.player);
		Field steps = Actor.class.getDeclaredField("lastTargetIndex");
		steps.setAccessible(true);
		assertTrue((Integer) steps.get(null) > 0); // its grid and end points are the ones Actor.resetLevel makes
		s.controller.pause().stop().destroy();
	}
}
