package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Image bank (the id that layouts and level records give) to index into GameScreen.sprites.
 */
public final class LevelData {
    /**
     * The code holds no such table and the data files are ours, so they name each sprite by its
     * index: bank i is sprites[i], for all 78 sprites.
     */
    static final int[] spriteMap = new int[78];

    static {
        for (int i = 0; i < spriteMap.length; i++) spriteMap[i] = i;
    }
}
