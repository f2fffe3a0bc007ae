/*
 * Plays a file from the app's private storage, found by name, through an Android MediaPlayer
 * behind the Player interface. The constructor opens the file and sets the data source. start
 * prepares on demand, stop rewinds or reloads, and close or deallocate release the MediaPlayer.
 * The state field is 0 after construction, close, deallocate or playback completion
 * (PlayerCompletionListener sets it), 300 once prepared and 400 once started. getControl hands out
 * a VolumeControlImpl that writes volumeLevel.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

import com.solsatra.android.wrapper.AppContext;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.microedition.control.Control;

public final class AndroidPlayer implements ControlProvider, Player {
	private static boolean intercepting = false;
	private static boolean punterAdded = false;
	//the following attributes are public so the completion listener and the
	//volume control can update them - don't set them anywhere else
	public boolean volumeOverridden;
	public int state;
    public MediaPlayer mediaPlayer;
    public int volumeLevel;
	private String music;
	private boolean looping;

	@Override
    public final Control getControl(String paramString) {
		// Each call makes a new VolumeControlImpl, but all of them read and write this player's
		// volumeLevel.
		return "VolumeControl".equals(paramString)? new VolumeControlImpl(this) : null;
    }

	@Override
	public final void prepare() {
		// Failures are swallowed and leave state unchanged, so a later start tries prepare again.
		try {
			mediaPlayer.prepare();
			state = 300;
		} catch (Exception e2) {
		}
	}

	protected AndroidPlayer(String paramString) {
        this.state = 0;
        this.mediaPlayer = null;
        this.looping = false;
        this.volumeLevel = 0;
		this.music = paramString;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener((PlayerCompletionListener) (new PlayerCompletionListener(this)));
        try {
			FileInputStream fis = openFile(this.music);
			// If the file is missing, openFile returns null and getFD throws; the catch swallows
			// this, leaving a player with no data source.
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
        } catch (Exception e) {
        }

    }

	private static FileInputStream openFile(String music) {
		FileInputStream fis = null;
		try {
			fis = AppContext.getContext().openFileInput(music);
		} catch (FileNotFoundException e) {
			fis = null; // a missing file leaves the stream null; callers
						// fail when they use it
		}

		return fis;

	}

	@Override
	public final void close() {
		try {
			// The null check means repeated calls release the MediaPlayer only once.
			if (this.mediaPlayer != null) {
				looping = false;
				this.state = 0;
				this.mediaPlayer.release();
				this.mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public final void setLoopCount(int loopCount) {
        // Counts 0 and 1 turn looping off, and any other count turns on endless looping. For
        // example, setLoopCount(5) or -1 loops forever. A request to loop while already looping
        // does nothing.
        if (!this.looping || (loopCount <= 1 && loopCount >= 0)) {
            if (loopCount <= 1 && loopCount >= 0) {
                if (this.looping)
                    this.mediaPlayer.setLooping(false);
                this.looping = false;
            } else {
                this.looping = true;
                this.mediaPlayer.setLooping(true);
            }
        }

    }

	@Override
	public final int getState() {
        // Reports 0 once close has dropped the MediaPlayer.
        if (this.mediaPlayer != null)
            return this.state;
        return 0;
    }

	@Override
	public final void deallocate() {
        try {
            // Unlike close, this keeps the released MediaPlayer reference, so only the state check
            // prevents a second release.
            if (this.state != 0) {
                this.state = 0;
                this.mediaPlayer.release();
                looping = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	@Override
	public final long getMediaTime() {
        // getCurrentPosition is in milliseconds, so 2500 ms becomes 2500000.
        return mediaPlayer.getCurrentPosition() * 1000L; // J2ME gives microseconds
    }

	@Override
	public final void start() {
		if (mediaPlayer != null) {
			try {
				// A fresh, deallocated or finished player (state below 300) is prepared first.
				if (this.state < 300)
					prepare();
				mediaPlayer.start();
				state = 400;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void stop() {
		looping = false;

		// At 300 the player is already stopped or just prepared, so nothing changes.
		if (this.state != 300) {
	
			// A playing player is paused and rewound. Otherwise it is reset, which drops the data
			// source, then reloaded from the file and prepared.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.seekTo(0);
			} else {
				mediaPlayer.reset();
				String music2 = this.music;
				try {
					FileInputStream fis = openFile(music2);
					mediaPlayer.setDataSource(fis.getFD());
					fis.close();
				} catch (Exception e) {
				}
				try {
					mediaPlayer.prepare();
                } catch (Exception e) {
					e.printStackTrace();
                }
			}
			// Set even when reloading or preparing failed.
			this.state = 300;

    	}
    }
}
