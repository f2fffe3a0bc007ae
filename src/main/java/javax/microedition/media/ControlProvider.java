/*
 * Lets a caller ask for a Control by name; AndroidPlayer offers only "VolumeControl".
 */
package javax.microedition.media;

import javax.microedition.control.Control;

public interface ControlProvider {
	public abstract Control getControl(String controlname); 
}
