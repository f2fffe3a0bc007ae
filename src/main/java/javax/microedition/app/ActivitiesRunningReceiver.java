package javax.microedition.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its activity when the program ends (the broadcast MIDlet.quitApp sends).
 */
final class ActivitiesRunningReceiver extends BroadcastReceiver {

	private WrapperActivity activity;

	ActivitiesRunningReceiver(WrapperActivity wrapperActivity) {
		this.activity = wrapperActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}

}
