/*
 * Clears the window's keep-screen-on flag only when the shared GameActivity state says it is on
 * and screen flags aren't locked, then records it as off.
 */
package javax.microedition.app;

import android.view.WindowManager;

/**
 * Runnable Responsible for clearing the keep-screen-on flag
 * 
 */
final class KeepScreenOffRunnable implements Runnable {
	
	private GameActivity activity;

	KeepScreenOffRunnable(GameActivity gameActivity){
		this.activity = gameActivity;
	}

	@Override
	public final void run() {
		if (GameActivity.screenKeptOn && !GameActivity.screenFlagsLocked) {
			// A zero value under the FLAG_KEEP_SCREEN_ON mask clears just that bit and leaves
			// other window flags alone.
			activity.getWindow().setFlags(0,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			GameActivity.screenKeptOn = false;
		}
	}

}
