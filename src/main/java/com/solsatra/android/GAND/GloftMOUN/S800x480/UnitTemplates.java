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

    // -86065491 = no sequence / keep speed, -1 = no transition, -10000 = the state never ends.
    static final int NONE = -86065491;

    static {
        // Pick-ups (type 3): waiting (1000) and picked up (1001, counted in Actor.enterState).
        templates[3] = new int[]{1000, -1, NONE, -10000, NONE, NONE, 0, 1001, -1, NONE, -10000, NONE, NONE, 0};
        // Checkpoints (type 27, anim 0): 1000 waits for the player's box (-10003), then 1001 saves.
        // The heroes (template 1): the jump (mode 131072, state 102) starts upward; the attacks (65536, 2 and 3: anims
        // 29 and 35, whose frame has the fist, rect 1, that Actor.engageTarget tests) and standing up from a crouch (25)
        // end in 65536/0 after 400 ms, crouching down (23) goes on to crouched (24); a landing with no key held (131072,
        // 105) stops and stands; a hero struck (65536, 5: Actor.receiveEvent) stands again after 400 ms; a climb that
        // reaches the floor above (262144, 36) holds still and stands (65536/0 swaps the view when the partner is there).
        templates[1] = new int[]{131072 | 102, -1, NONE, -10000, NONE, -ScreenLayout.baseUnit * (40 << Fixed.shift), 0,
                65536 | 2, 65536, 29, 400, NONE, NONE, 0, 65536 | 3, 65536, 35, 400, NONE, NONE, 0,
                65536 | 23, 65536 | 24, NONE, 200, NONE, NONE, 0, 65536 | 25, 65536, NONE, 200, NONE, NONE, 0,
                131072 | 105, 65536, NONE, 100, 0, NONE, 0, 65536 | 5, 65536, NONE, 400, NONE, NONE, 0,
                262144 | 36, 65536, NONE, 200, 0, 0, 0};
        // The enemy (type 7, kind 1: a guard; Actor.updateBehavior picks the states): it stands (1000, anim 0, where
        // applyTemplate starts it), starts (1002) when a hero comes in its range, then strikes (1005, then 1003 with the
        // fist, anim 3) whenever its timer runs out; struck (1007, anim 4) it falls (1008) and is gone (1018). Kind 0
        // walks its beat (1001, at the chase's speed) and runs a short way at a hero in its range (1006).
        templates[2] = new int[]{1000, -1, 0, -10000, 0, NONE, 0, 1002, 1000, 0, 300, 0, NONE, 0,
                1005, 1003, 0, 300, 0, NONE, 0, 1003, 1000, 3, 300, 0, NONE, 0,
                1007, 1008, 4, 300, 0, NONE, 0, 1008, 1018, 4, 300, 0, NONE, 0, 1018, -1, 4, -10000, 0, NONE, 0,
                1001, -1, 0, -10000, ScreenLayout.textGap, NONE, 0, 1006, 1000, 0, 300, NONE, NONE, 0};
        templates[10] = new int[]{1020, -1, 6, -10000, NONE, NONE, 0, 1021, -1, 7, -10000, NONE, NONE, 0};
        // A cart (type 34 with flag 4, anim 14): it stands (1000), rolls while a rider steers it (1001), falls (1002).
        templates[25] = new int[]{1000, -1, 14, -10000, NONE, NONE, 0, 1001, -1, 14, -10000, NONE, NONE, 0,
                1002, -1, 14, -10000, NONE, NONE, 0};
        // Switches (type 25, by their anim; applyTemplate with 1 picks the entry of the unit's anim): anim 5 waits (1004)
        // for a hero inside who acts, then stays pressed (1005) and runs its script (record [16]); anim 6, a lock seen
        // from above, waits (1006) for a hero with the key and stays open (1008, anim 7).
        templates[19] = new int[]{1004, -1, 5, -10000, NONE, NONE, 0, 1005, -1, 5, -10000, NONE, NONE, 0,
                1006, -1, 6, -10000, NONE, NONE, 0, 1008, -1, 7, -10000, NONE, NONE, 0};
        // The two-player level's control unit (type 21): it stands (65536/0) with anim 0.
        templates[16] = new int[]{65536, -1, 0, -10000, NONE, NONE, 0};
        // A push block (type 14, anim 11): a hero standing at it grabs it (1011); a push holds it in 1014 (Actor).
        templates[28] = new int[]{1011, -1, 11, -10000, NONE, NONE, 0};
        // An obstacle (type 18, anim 10): it stands (1001) in the heroes' way (Actor.checkContact) and stops a pushed block.
        templates[12] = new int[]{1001, -1, 10, -10000, NONE, NONE, 0};
        templates[21] = new int[]{1000, 1001, 0, -10003, NONE, NONE, 0, 1001, -1, 0, -10000, NONE, NONE, 0};
    }
}
