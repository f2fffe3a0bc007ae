package javax.microedition.lcdui;

import android.app.Activity;

import com.solsatra.android.wrapper.AppContext;

import javax.microedition.c.c;

/**
 * The MIDP Display: puts the current Canvas's View on the activity.
 */
public class m {

	// One MIDlet runs at a time, so one display is kept, for that MIDlet.
	private static m display;
	private final c midlet;
	private Canvas current;

	private m(c midlet) {
		this.midlet = midlet;
	}

	public static m b(c midlet) {
		if (display == null || display.midlet != midlet)
			display = new m(midlet);
		return display;
	}

	public void setCurrent(final Canvas canvas) {
		final Canvas previous = current;
		current = canvas;
		final Activity activity = (Activity) AppContext.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (previous != null && previous != canvas)
					previous.hideNotify();
				activity.setContentView(canvas.getView());
				canvas.showNotify();
			}
		});
	}

	public Canvas getCurrent() {
		return current;
	}

	/**
	 * The activity resumed: the current canvas is shown again.
	 */
	public void showNotify() {
		if (current != null)
			current.showNotify();
	}

	/**
	 * The activity paused: the current canvas is hidden.
	 */
	public void hideNotify() {
		if (current != null)
			current.hideNotify();
	}
}
