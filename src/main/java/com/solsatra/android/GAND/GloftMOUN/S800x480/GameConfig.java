package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Switches and counts of SoundManager: its sound channels (played through the wrapper's Player),
 * its animation player and its tile-map layers.
 */
public final class GameConfig {
    /** Fixed.shift, under the name Actor uses. */
    public static final int shift = Fixed.shift;
    /** SoundManager's comment: 20 gives 50 ms per tick. */
    public static final int animationFps = 20;
    /** GameScreen scans channels 0 to 9. */
    public static final int soundChannelCount = 10;
    /** One layer per map layer of a level (Fixed.fontCount). */
    public static final int tileLayerCount = Fixed.fontCount;
    /** SoundManager's comment: queues of 8 events. */
    public static final int soundQueueSize = 8;
    /** SoundManager's comment: 20 wakes the sound thread every 50 ms. */
    public static final int soundUpdateRate = 20;
    /** Layer rectangles are off. */
    public static final int maxLayerRects = 0;

    public static final boolean soundEnabled = true;
    /** The game loop drives the sound queues (SoundManager.update). */
    public static final boolean useSoundThread = false;
    /** The wrapper's Player gives a VolumeControl and no tempo or MIDI control. */
    public static final boolean useVolumeControl = true;
    public static final boolean useMediaControls = false;
    public static final boolean useSoundFades = false;
    /** Each start builds its Player from the sound's bytes, prepares it and closes it when done. */
    public static final boolean cacheSoundPlayers = false;
    public static final boolean keepPlayersPrepared = false;
    public static final boolean prepareCachedPlayers = false;
    public static final boolean releaseOnStop = false;
    public static final boolean allowStopAll = true;

    /** An animation that ended stays on its last frame. */
    public static final boolean drawEndedAnimations = true;
    /** One frame a step: a frame time of 0 would spin the catch-up loop for ever. */
    public static final boolean singleFrameStep = true;
    /** A mirrored frame lies left of or above its anchor (Config.useFlipTables): move it one tile. */
    public static final boolean offsetFlippedTiles = true;
    /** Map cells: one byte of tile index (255 empty) and one byte of flags. */
    public static final boolean wideTileIndices = false;
    public static final boolean packTileFlags = false;
    /** Collision grid (GameScreen.dataBuffer): one byte a cell. */
    public static final boolean wideTiles = false;
    public static final boolean useLayerRects = false;
    /** Sprite scaling is off (Fixed.transformEnabled). */
    public static final boolean useSpriteEffects = false;
}
