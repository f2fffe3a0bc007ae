package javax.microedition.lcdui;

import android.app.Activity;

import com.solsatra.android.wrapper.AppContext;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDP Display: puts the current Canvas's View on the activity.
 */
public class Display {

	// One MIDlet runs at a time, so one display is kept, for that MIDlet.
	private static Display display;
	private final MIDlet midlet;
	private Canvas current;

	private Display(MIDlet midlet) {
		this.midlet = midlet;
	}

	public static Display getDisplay(MIDlet midlet) {
		if (display == null || display.midlet != midlet)
			display = new Display(midlet);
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
