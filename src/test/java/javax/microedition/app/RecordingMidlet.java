package javax.microedition.app;

import javax.microedition.c.c;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A MIDlet that records its calls: T start, U pause, V destroy.
 */
public class RecordingMidlet extends c {

	static RecordingMidlet last;
	final StringBuilder calls = new StringBuilder();

	public RecordingMidlet() {
		last = this;
	}

	@Override
	public void aT() {
		calls.append('T');
	}

	@Override
	public void aU() {
		calls.append('U');
	}

	@Override
	public void aV() {
		calls.append('V');
	}

	// A resumed GameActivity that makes this MIDlet (named as MIDlet-1).
	static ActivityController<GameActivity> launch() {
		c.attributes.setProperty("MIDlet-1", "Recording, , " + RecordingMidlet.class.getName());
		return Robolectric.buildActivity(GameActivity.class).setup();
	}
}
