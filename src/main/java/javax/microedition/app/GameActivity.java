package javax.microedition.app;

import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solsatra.android.wrapper.AppContext;

import java.util.Locale;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's activity: runs the MIDlet named by MIDlet-1 in the settings file, keeps the
 * screen on while in front, and hands keys to the current Canvas.
 */
public class GameActivity extends WrapperActivity {

	static boolean screenKeptOn;
	static boolean screenFlagsLocked;
	static Toast toast;
	private MIDlet midlet;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		AppContext.init(this);
		setSystemProperties();
		try {
			// MIDlet-1 is "name, icon, class".
			String[] midlet1 = MIDlet.attributes.getProperty("MIDlet-1").split(",");
			midlet = (MIDlet) Class.forName(midlet1[2].trim()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// The properties the game reads, before the MIDlet is made.
	private void setSystemProperties() {
		Locale locale = Locale.getDefault();
		System.setProperty("microedition.device", Build.MODEL);
		System.setProperty("microedition.device.version", Build.VERSION.RELEASE);
		// The game compares the pt_BR form.
		System.setProperty("microedition.locale", locale.getCountry().isEmpty() ? locale.getLanguage()
				: locale.getLanguage() + "_" + locale.getCountry());
		System.setProperty("microedition.locale.country", locale.getCountry());
		try {
			String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getImei();
			if (imei != null)
				System.setProperty("IMEI", imei);
		} catch (SecurityException e) {
			// Since Android 10 only privileged apps get the IMEI; the game then reads none.
		}
		// No MAC: since Android 6 apps get none, so the game takes the MAC attribute of app.jad.
	}

	@Override
	public void onResume() {
		super.onResume();
		runOnUiThread(new KeepScreenOnRunnable(this));
		Display.getDisplay(midlet).showNotify();
		midlet.startApp();
	}

	@Override
	public void onPause() {
		super.onPause();
		midlet.pauseApp();
		Display.getDisplay(midlet).hideNotify();
		runOnUiThread(new KeepScreenOffRunnable(this));
		if (isFinishing())
			midlet.destroyApp();
	}

	// A MIDlet ends with its VM, and the game keeps its run in statics: the process ends with the finished
	// activity, so that the next start begins afresh.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isFinishing())
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Canvas canvas = Display.getDisplay(midlet).getCurrent();
		return canvas != null && canvas.getView().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Canvas canvas = Display.getDisplay(midlet).getCurrent();
		return canvas != null && canvas.getView().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	/**
	 * Tells the user something the game cannot show itself (MIDlet.platformRequest: no app opens a link).
	 */
	public void showToast(String message) {
		runOnUiThread(new ToastRunnable(this, message));
	}
}
