/*
 * Shows a short toast with the given message, first cancelling the toast held in the shared
 * GameActivity.toast field so the new message replaces the previous one.
 */
package javax.microedition.app;

import android.widget.Toast;

/**
 * Runnable Responsible for showing a short toast, replacing any previous one
 * 
 */
final class ToastRunnable implements Runnable {
	
	private GameActivity activity;
	private String message;
	
	ToastRunnable(GameActivity gameActivity, String message){
		this.activity = gameActivity;
		this.message = message;
	}

	@Override
	public final void run() {
	

	       // Null until the first toast has been shown.
	       if(GameActivity.toast != null)
	           GameActivity.toast.cancel();
	       GameActivity.toast = Toast.makeText(
	               activity.getApplicationContext(), this.message, Toast.LENGTH_SHORT);
	       GameActivity.toast.show();

	}

}
