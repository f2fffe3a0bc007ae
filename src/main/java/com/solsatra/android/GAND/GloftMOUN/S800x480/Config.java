package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Sprite-engine switches (TileMap), buffer sizes and a few physics values. The switches pick one
 * sprite format: every number 16-bit little-endian, modules either 8-bit indexed images with
 * ARGB8888 palettes or filled rectangles, frame rectangles present, no precomputed bounds. The
 * other formats the loader knows are off.
 */
public interface Config {
    /** Fixed.shift, under the name Actor uses. */
    public static final int fpShift = Fixed.shift;
    /** Speed Y when leaving state 109 into 102: the fall starts at rest. */
    public static final int baseSpeedY = 0;
    /** The bounce goes straight up; Y is ScreenLayout.baseUnit's value, so its speed is 16 px a frame. */
    public static final int bounceImpulseX = 0;
    public static final int bounceImpulseY = Fixed.frameRate + 1;

    /** levelLocked, which every ensureScreenLoaded reads, is only built with this on. */
    public static final boolean spriteCacheEnabled = true;
    /** The four effect slots of GLLib.bufferSlots; no effect is used (Fixed.effectLayer0/1). */
    public static final boolean useSlot0 = false;
    public static final boolean useSlot1 = false;
    public static final boolean useSlot13 = false;
    public static final boolean useSlot16 = false;

    /** Largest module: the 800x480 screen. */
    public static final int pixelBufferSize = 800 * 480;
    /** 0: TileMap.scratchFor then sizes the second buffer like the first. */
    public static final int altPixelBufferSize = 0;
    /** TileMap.wrapString: the count, then 2 shorts a line (127 lines). */
    public static final int lineBufferSize = 256;
    /** Palettes a sprite may hold. */
    public static final int maxPalettes = 16;
    /** Module remaps are off. */
    public static final int remapCount = 0;

    // Sprite layout: the chosen format.
    public static final boolean useIntPixels = true;
    public static final boolean useShortModuleSize = true;
    public static final boolean useShortModuleIndex = true;
    public static final boolean useShortOffsets = true;
    public static final boolean useShortAnimModuleIndex = true;
    public static final boolean useShortAnimOffsets = true;
    public static final boolean useModuleShapes = true;
    public static final boolean useFrameRects = true;
    public static final boolean buildImages = true;
    /** Fonts map characters to frames through the table TileMap.loadRemap reads. */
    public static final boolean useCharMap = true;
    /** Mirrored modules move about the frame's anchor. */
    public static final boolean useFlipTables = true;
    /** Frame sizes are measured by drawing without a Graphics. */
    public static final boolean useBoundsMeasure = true;
    public static final boolean supports8Bit = true;
    public static final boolean supportsArgb8888 = true;

    // Off: formats and features the chosen format does not use.
    public static final boolean useExtendedModuleIndex = false;
    public static final boolean useExtendedAnimIndex = false;
    public static final boolean useModuleOffsets = false;
    public static final boolean useNestedFrames = false;
    public static final boolean useModuleRemap = false;
    public static final boolean usePerModulePalette = false;
    public static final boolean useRotation = false;
    public static final boolean useScaling = false;
    public static final boolean useSeparatorChar = false;
    public static final boolean useTextEscapes = false;
    public static final boolean useImagePool = false;
    public static final boolean cacheFrameBounds = false;
    public static final boolean checkFormatFlags = false;
    public static final boolean storeLineStyle = false;
    public static final boolean handleFlippedOffsets = false;
    public static final boolean handleRotatedOffsets = false;
    public static final boolean allowRawPixels = false;
    public static final boolean drawPixelsDirect = false;
    public static final boolean profileDraw = false;
    public static final boolean supports1Bit = false;
    public static final boolean supports2Bit = false;
    public static final boolean supports4Bit = false;
    public static final boolean supportsRle = false;
    public static final boolean supportsSignedRle = false;
    public static final boolean supportsMaskedRle = false;
    public static final boolean supportsRleAlpha = false;
    public static final boolean supportsMaskedRleAlpha = false;
    public static final boolean supportsMixedRleAlpha = false;
    public static final boolean supportsAlpha8Bit = false;
    public static final boolean supports6BitAlpha = false;
    public static final boolean supportsRgb565 = false;
    public static final boolean supportsArgb1555 = false;
}
