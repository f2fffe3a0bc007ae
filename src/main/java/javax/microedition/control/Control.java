package javax.microedition.control;

/**
 * A control of a player, found by name through ControlProvider.getControl.
 */
public interface Control {
}
