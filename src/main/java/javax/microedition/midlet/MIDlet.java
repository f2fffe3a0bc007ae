package javax.microedition.midlet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.solsatra.android.wrapper.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.microedition.app.GameActivity;
import javax.microedition.app.WrapperException;

/**
 * The MIDlet base. GameActivity calls startApp on resume, pauseApp on pause and destroyApp
 * when it finishes.
 */
public abstract class MIDlet {

	/**
	 * The JAD attributes: the "Key: Value" lines of the settings file app.jad.
	 */
	public static final Properties attributes = new Properties();

	static {
		try {
			InputStream in = MIDlet.class.getResourceAsStream("/app.jad");
			try {
				attributes.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp();

	public String getAppProperty(String key) {
		// The game asks its locale here too (GameScreen, when it picks the language).
		return "microedition.locale".equals(key) ? getProperty(key) : attributes.getProperty(key);
	}

	/**
	 * The screen is virtual: its size comes from the settings file. Other keys are system
	 * properties, which GameActivity sets from Android.
	 */
	public String getProperty(String key) {
		if ("microedition.screen.virtual".equals(key))
			return "true";
		if ("microedition.width".equals(key) || "microedition.height".equals(key))
			return attributes.getProperty(key);
		return System.getProperty(key);
	}

	/**
	 * "SCREEN_ORIENTATION_LANDSCAPE" (in game) holds one landscape; "SCREEN_ORIENTATION"
	 * (elsewhere) follows the sensor between both landscapes.
	 */
	public void setOrientation(String orientationKey) {
		final Activity activity = (Activity) AppContext.getContext();
		final int orientation = "SCREEN_ORIENTATION_LANDSCAPE".equals(orientationKey)
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.setRequestedOrientation(orientation);
			}
		});
	}

	public boolean platformRequest(String url) throws WrapperException {
		GameActivity activity = (GameActivity) AppContext.getContext();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// The game shows nothing for this, so the wrapper tells the user.
			activity.showToast("No app can open this link");
			throw new WrapperException();
		}
		return false;
	}

	/**
	 * Ends the program: the MIDlet is destroyed, and the broadcast finishes the activities.
	 */
	public void quitApp() {
		destroyApp();
		AppContext.getContext().sendBroadcast(new Intent("com.solsatra.android.wrapper.FISH_ALL_ACTIVITIES_RUNNING"));
	}
}
