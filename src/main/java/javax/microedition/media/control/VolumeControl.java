package javax.microedition.media.control;

import javax.microedition.control.Control;

/**
 * Control interface that acts on the 
 * audio player.
 * Includes methods for setting and getting volume.
 *
 */
public interface VolumeControl extends Control {
	
	/**
	 * Set the volume (int) of the javax.microedition.media.Player
	 * @param volLevel /The volume level to be set (between zero[0] and 100)
	 * @return int /The new volume level
	 */
	public abstract int setLevel(int volLevel);
	
	/**
	 * Get the volume (int) of the javax.microedition.media.Player
	 * @return int The current volume level (between zero[0] and 100)
	 */
	public abstract int getLevel();

	
}
