package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Animation and sound ids of spawned actors.
 */
public final class Assets {
    /** The code holds no such tables and the data files are ours: entry i is animation i, sound i. */
    static final short[] animations = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
}
