/*
 * Checked exception type with no fields, messages or constructors of its own.
 */
package javax.microedition.app;

public final class WrapperException extends Exception {
}
