/*
 * Sets the window's keep-screen-on flag only when the shared GameActivity state says it is off and
 * screen flags aren't locked, then records it as on.
 */
package javax.microedition.app;

import android.view.WindowManager;

/**
 * Runnable Responsible for turning screen back to "forever on" state
 * 
 */
final class KeepScreenOnRunnable implements Runnable {

	private GameActivity activity;
	
	KeepScreenOnRunnable(GameActivity gameActivity){
		this.activity = gameActivity;
	}

	@Override
	public final void run() {
		if(!GameActivity.screenKeptOn && !GameActivity.screenFlagsLocked)
		{
			// Passing the flag as both value and mask sets just that bit.
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			GameActivity.screenKeptOn = true;
		}
	}

}
