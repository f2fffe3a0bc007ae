package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * State tables that Actor.applyTemplate gives a unit: entries of 7 ints (mode and state, transition,
 * sequence, action, speed X, speed Y, flags), as Actor.handleEvent reads them.
 */
public final class UnitTemplates {
    /**
     * The tables are not in the code. A unit without one still changes mode and state in
     * handleEvent; its speeds and animations then come from the code alone.
     */
    static final int[][] templates = new int[29][];
}
