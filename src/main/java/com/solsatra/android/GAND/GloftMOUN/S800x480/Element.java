package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Type of GameScreen's elements and activeElement, which nothing reads or writes.
 */
public final class Element {
}
