package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Engine switches and numbers for screen, touch and effects. screenWidth, screenHeight and
 * deviceFeature are assigned at run time (GameScreen), so this is a class.
 */
public final class Fixed {
    /** Fraction bits of every fixed-point value: 8, as the comments on its users say. */
    public static final int shift = 8;
    /** shift under the other names the code reads it by. */
    public static final int fracBits = shift, FRACTION_BITS = shift, fixedShift = shift, mw = shift, SHIFT = shift;
    /** Frames a second: GameScreen.update's and SoundManager's comments give 50 ms frames. */
    public static final int frameRate = 20;
    /** Map layers of a level: 4, as ScreenLayout's fontIndex comment says. */
    public static final int fontCount = 4;
    /** One SoundManager layer slot per map layer (screens 63 to 66). */
    public static final int soundSlotCount = fontCount;
    /** This build's screen (S800x480); GameScreen.getScreenWidth/Height store the virtual one. */
    public static int screenWidth = 800;
    public static int screenHeight = 480;
    /** The size the layouts are made for: this build's 800x480 screen. */
    public static final int fixedWidth = 800;
    public static final int fixedHeight = 480;
    public static final int displayWidth = 800;
    /** Cleared for two device models in GameScreen; nothing reads it. */
    public static boolean deviceFeature = true;
    /** Only read as useFixed && (0L & bit), which is false whatever it holds. */
    public static final boolean useFixed = false;
    public static final boolean touchEnabled = true;
    /** Above 1: GLLib keeps one position per pointer, as the wrapper's Canvas reports each by index. */
    public static final int touchMode = 2;
    /** Collision and text boxes come from the sprites' frame rectangles (Config.useFrameRects). */
    public static final boolean frameRectsEnabled = true;
    /** Sprite scaling is off (GameConfig.useSpriteEffects, Config.useScaling). */
    public static final boolean transformEnabled = false;
    /** Nothing in the game turns on the two screen effects (GLLib.effectFlags bits 0 and 1). */
    public static final boolean effectLayer0 = false;
    public static final boolean effectLayer1 = false;
}
