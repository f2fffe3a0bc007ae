package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Touch-pad placement.
 */
public final class Metrics {
    /** The pad centre is 112 px from the left edge (TouchController.keyFromAngle); y as far from the bottom. */
    static final int padCenterY = ScreenLayout.screenHeight - 112;
}
