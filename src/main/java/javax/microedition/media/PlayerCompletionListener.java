/*
 * MediaPlayer completion callback that sets its AndroidPlayer's state to 0, so the next start
 * prepares playback again.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	private AndroidPlayer player;
	PlayerCompletionListener(AndroidPlayer ap)
	{
		this.player = ap;
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp) {
		player.state = 0;
	}
}
