package javax.microedition.app;

import javax.microedition.midlet.MIDlet;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A MIDlet that records its calls: T start, U pause, V destroy.
 */
public class RecordingMidlet extends MIDlet {

	static RecordingMidlet last;
	final StringBuilder calls = new StringBuilder();

	public RecordingMidlet() {
		last = this;
	}

	@Override
	public void startApp() {
		calls.append('T');
	}

	@Override
	public void pauseApp() {
		calls.append('U');
	}

	@Override
	public void destroyApp() {
		calls.append('V');
	}

	// A resumed GameActivity that makes this MIDlet (named as MIDlet-1).
	static ActivityController<GameActivity> launch() {
		MIDlet.attributes.setProperty("MIDlet-1", "Recording, , " + RecordingMidlet.class.getName());
		return Robolectric.buildActivity(GameActivity.class).setup();
	}
}
