/*
 * Volume control for one AndroidPlayer: it clamps a level to 0–100, applies it to both MediaPlayer
 * channels and stores it on the player.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

final class VolumeControlImpl implements VolumeControl {
	 private AndroidPlayer player;
	 
	 public VolumeControlImpl(AndroidPlayer audioPlayer) {
	    this.player = audioPlayer;
	 }
	 
	@Override
	 public final int setLevel(int volLevel) {
		 player.volumeOverridden = false;
		 // For example, 150 becomes 100 (1.0f), -5 becomes 0, and 40 becomes 0.4f.
		 volLevel = volLevel <= 100 ? volLevel : 100;
		 volLevel = volLevel >= 0 ? volLevel : 0;
		 final float f = ((float)volLevel) / 100.0f;
        player.mediaPlayer.setVolume(f, f);
        player.volumeLevel = volLevel;
        return volLevel;
	 }
	 
	@Override
	 public final int getLevel() {
	  return player.volumeLevel;
	 }
	 
	}
