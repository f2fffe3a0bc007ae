package com.solsatra.android.GAND.GloftMOUN;

/**
 * Element type of TouchController's menuSprites, which nothing reads.
 */
public interface TempoControl {
}
