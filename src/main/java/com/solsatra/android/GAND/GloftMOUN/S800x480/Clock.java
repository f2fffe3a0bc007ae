package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Frame counts of timed displays.
 */
public final class Clock {
    /** Frames a cheat or toggle message stays up: the code gives none, so 3 seconds. */
    static final int messageTicks = 3 * Fixed.frameRate;
}
