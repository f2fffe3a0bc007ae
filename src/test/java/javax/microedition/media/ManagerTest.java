/*
 * Tests the players that the media Manager builds on the Android MediaPlayer, which runs here as
 * Robolectric's shadow. It checks a player made from a stream through start, looping, stop and
 * close, and checks that its volume control clamps levels and applies them to the MediaPlayer.
 * setUp runs before each test and gives the shadow media info and the wrapper a context, both
 * needed before any player is created.
 */
package javax.microedition.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.WrapperTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;

import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(WrapperTestRunner.class)
public class ManagerTest {

	@Before
	public void setUp() {
		// The host's part: the shadow MediaPlayer needs media info for every file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// AppContext needs a context because createPlayer writes the stream to a file in the app's
		// file area.
		AppContext.init(Robolectric.setupActivity(Activity.class));
	}

	@Test
	public void soundPlaysLoopsStopsAndCloses() throws Exception {
		AndroidPlayer player = (AndroidPlayer) Manager.createPlayer(new ByteArrayInputStream(new byte[] {1, 2, 3}), 7);
		// The stream is copied byte for byte to a file named after the id passed in, here sound7.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(AppContext.getContext().getFileStreamPath("sound7").toPath()));
		// A loop count of -1 shows up as a looping MediaPlayer.
		player.setLoopCount(-1);
		player.start();
		// The state reads 400 once started and 0 once closed.
		assertEquals(400, player.getState());
		assertTrue(player.mediaPlayer.isPlaying());
		assertTrue(player.mediaPlayer.isLooping());
		player.stop();
		assertFalse(player.mediaPlayer.isPlaying());
		player.close();
		assertEquals(0, player.getState());
	}

	@Test
	public void volumeControlClampsAndApplies() {
		AndroidPlayer player = (AndroidPlayer) Manager.createPlayer(new ByteArrayInputStream(new byte[] {1}));
		VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
		// Levels outside 0-100 are clamped and setLevel returns the level actually set; a level of
		// 50 becomes a MediaPlayer volume of 50 / 100 = 0.5.
		assertEquals(100, volume.setLevel(150));
		assertEquals(0, volume.setLevel(-5));
		volume.setLevel(50);
		assertEquals(0.5f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
		assertEquals(50, volume.getLevel());
	}
}
