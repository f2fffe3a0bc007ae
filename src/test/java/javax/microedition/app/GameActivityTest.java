/*
 * Drives GameActivity through Robolectric with RecordingMidlet as the launched MIDlet, and checks
 * how the activity lifecycle, the screen-on flag, the exit path, the properties, the back key and
 * link requests pass between the activity and the MIDlet. Every test must call launch() first,
 * because tearDown pauses, stops and destroys the controller that launch stores.
 */
package javax.microedition.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.WrapperTestRunner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(WrapperTestRunner.class)
public class GameActivityTest {

	private ActivityController<GameActivity> controller;

	private GameActivity launch() {
		controller = RecordingMidlet.launch();
		return controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * Reads the live window attributes, so the result is the flag at the moment of the call.
	 */
	private boolean screenOn() {
		return (controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void screenKeptOnWhileResumed() {
		launch();
		assertTrue(screenOn());
		controller.pause();
		assertFalse(screenOn());
		controller.resume();
		assertTrue(screenOn());
		// One pause between two starts: resuming calls startApp again and no separate resume
		// method.
		assertEquals("TUT", RecordingMidlet.last.calls.toString());
	}

	@Test
	public void exitBroadcastFinishesTheActivity() {
		GameActivity activity = launch();
		RecordingMidlet.last.quitApp();
		// Idling the main looper delivers what quitApp queued, and only after that is the activity
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// A V after the T with no U means the exit path destroys the MIDlet without calling
		// pauseApp.
		assertEquals("TV", RecordingMidlet.last.calls.toString());
	}

	@Test
	public void userAgentFilledIn() {
		// Cleared first so that the check proves launch filled it in, not an earlier test.
		AppContext.userAgent = null;
		GameActivity activity = launch();
		// The expected value comes from a fresh WebView's settings on the same activity.
		assertEquals(new WebView(activity).getSettings().getUserAgentString(), AppContext.userAgent);
	}

	@Test
	public void attributesFromTheSettingsFile() {
		launch();
		assertEquals("1.0.0", RecordingMidlet.last.getAppProperty("MIDlet-Version"));
		assertEquals("480", RecordingMidlet.last.getProperty("microedition.height"));
		// the locale in the pt_BR form (Robolectric's default locale)
		assertEquals("en_US", RecordingMidlet.last.getAppProperty("microedition.locale"));
	}

	@Test
	public void backKeyGoesToTheCanvas() {
		GameActivity activity = launch();
		int[] key = new int[1];
		// An anonymous Canvas made current records the last key code it receives.
		Display.getDisplay(RecordingMidlet.last).setCurrent(new Canvas() {
			@Override
			protected void keyPressed(int keyCode) {
				key[0] = keyCode;
			}
		});
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back key reaches the canvas as key code -7, and the activity is not finishing.
		assertEquals(-7, key[0]);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void linkOpensAsAnIntent() throws WrapperException {
		GameActivity activity = launch();
		RecordingMidlet.last.platformRequest("https://example.org/a");
		// The shadow hands back the intent that the activity tried to start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/a", intent.getDataString());
	}

	@Test
	public void linkNoAppCanOpenThrowsAndTellsTheUser() {
		GameActivity activity = launch();
		// With checkActivities(true), Robolectric refuses to start an intent that no activity
		// resolves, so the view intent fails.
		shadowOf(activity.getApplication()).checkActivities(true);
		// The failure reaches the caller as a WrapperException, and the user is also told through
		// a toast.
		assertThrows(WrapperException.class, () -> RecordingMidlet.last.platformRequest("https://example.org/a"));
		assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
	}
}
