/*
 * Base activity that listens for the FISH_ALL_ACTIVITIES_RUNNING broadcast for its whole lifetime
 * and fetches the audio service on resume. The receiver is registered in onCreate and unregistered
 * in onDestroy, and the registered flag ties the two together.
 */
package javax.microedition.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

import com.solsatra.android.wrapper.AppContext;

/**
 * Basic Wrapper Activity.
 * 
 */
public class WrapperActivity extends Activity {

	/**
	 * Built once in the static block and shared by every instance.
	 */
	private static IntentFilter receiverFilter;
    private AudioManager audioManager;
    private BroadcastReceiver receiver = new ActivitiesRunningReceiver(this);
    private boolean registered = false;
    
	static {
		IntentFilter temp = new IntentFilter();
		temp.addAction("com.solsatra.android.wrapper.FISH_ALL_ACTIVITIES_RUNNING");
		receiverFilter = temp;
	}

    @Override
    public void onCreate(final Bundle icicle) {

    	registered = false;

        super.onCreate(icicle);
        
    	registered = true;
    	registerReceiver(receiver, receiverFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Skipped when onCreate never got as far as registering, since unregisterReceiver throws
        // for a receiver that isn't registered.
        if(registered) {
        	registered = false;
        	unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched once, and only after AppContext has a context; until then the field stays null.
        if ((AppContext.getContext()!= null) && this.audioManager == null) {
            this.audioManager = (AudioManager) AppContext.getContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
    }
}
