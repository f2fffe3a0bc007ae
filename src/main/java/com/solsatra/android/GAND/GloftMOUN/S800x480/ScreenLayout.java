/*
 * Holds layout, font-index and motion values as static finals, most derived from the screen size
 * GameScreen reports and from Fixed's shift, frame rate and font count. Most sizes take the form
 * baseUnit * (N << Fixed.shift): a pixel count N shifted into the fixed-point units of scaledWidth
 * and scaledHeight, then multiplied by baseUnit. Fields that are not compile-time constants are
 * computed once, top to bottom, when the interface is first initialised, so GameScreen must report
 * the real size by then, and later size changes are not seen. Literal fields such as gridSize,
 * offsetX and maxBound are copied into readers at compile time and do not trigger that
 * initialisation.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

// Screen-size dependent layout constants.
public interface ScreenLayout
{
    /**
     * Both sizes are read once here; every screen-relative field below uses these copies, and
     * fields with the same N are separate, so editing one leaves the rest unchanged.
     */
    public static final int screenWidth         = GameScreen.getScreenWidth();
    public static final int screenHeight        = GameScreen.getScreenHeight();
    /**
     * The screen in the same fixed-point units as values of the form N << Fixed.shift.
     */
    public static final int scaledWidth         = screenWidth  << Fixed.shift;
    public static final int scaledHeight        = screenHeight << Fixed.shift;
    /**
     * Halves and thirds truncate: an odd width of 801 gives 400.
     */
    public static final int halfScreenWidth     = screenWidth  / 2;
    public static final int halfScreenHeight    = screenHeight / 2;
    public static final int thirdScreenHeight   = screenHeight / 3;
    /**
     * Integer division truncates: 800 by 480 gives widthUnit 20 and heightUnit 12, and a width
     * under 40 gives 0.
     */
    public static final int widthUnit           = screenWidth  / 40;
    public static final int heightUnit          = screenHeight / 40;
    /**
     * Subtracting -1 adds one, so baseUnit is Fixed.frameRate + 1; a rate of 20 gives 21, which
     * every baseUnit-based size below is multiplied by.
     */
    public static final int baseUnit            = Fixed.frameRate - -1;
    /**
     * Milliseconds per frame, truncated: a rate of 30 gives 33, and a rate of 0 would make
     * initialisation of the interface fail.
     */
    public static final int frameInterval       = 1000 / Fixed.frameRate;
    /**
     * Three quarters down plus 40 px: a 480 px height gives 400.
     */
    public static final int topBarY             = screenHeight * 3 / 4 + 40;
    /**
     * Subtraction binds tighter than the shift, so this is (screenWidth - 40) / 2: an 800 px width
     * gives 380, where a 40 px span sits centred.
     */
    public static final int panelX              = screenWidth - 40 >> 1;
    /**
     * centerY repeats halfScreenHeight, and thirdY and lowerThirdY repeat thirdScreenHeight; a 480
     * px height gives 240 and 160.
     */
    public static final int centerY             = screenHeight / 2;
    public static final int thirdY              = screenHeight / 3;
    /**
     * Seven eighths down: a 480 px height gives 420.
     */
    public static final int bottomY             = screenHeight * 7 / 8;
    public static final int lowerThirdY        = screenHeight / 3;
    /**
     * With baseUnit 21 and a shift of 0, menuItemHeight would be 21 * 32 = 672; each extra bit of
     * Fixed.shift doubles it.
     */
    public static final int menuItemHeight      = baseUnit * (32 << Fixed.shift);
    public static final int selectionWidth      = baseUnit * (32 << Fixed.shift);
    /**
     * windowWidth and bigButton both use N = 60, and buttonWidth, buttonHeight, thirty and longGap
     * use N = 30.
     */
    public static final int windowWidth         = baseUnit * (60 << Fixed.shift);
    public static final int buttonWidth         = baseUnit * (30 << Fixed.shift);
    public static final int buttonHeight        = baseUnit * (30 << Fixed.shift);
    /**
     * Division follows the product, and the product is even, so tinyPadding equals fourUnit
     * exactly.
     */
    public static final int tinyPadding         = baseUnit * (8 << Fixed.shift) / 2;
    /**
     * A leading minus on baseUnit negates the whole product, so negativeOffset equals
     * -smallMargin.
     */
    public static final int negativeOffset      = -baseUnit * (12 << Fixed.shift);
    public static final int smallGap            = baseUnit * (2 << Fixed.shift);
    public static final int tileSize            = baseUnit * (16 << Fixed.shift);
    public static final int iconWidth           = baseUnit * (14 << Fixed.shift);
    /**
     * Division by 5 truncates: a product of 84 gives 16.
     */
    public static final int shortPadding        = baseUnit * (4 << Fixed.shift) / 5;
    /**
     * rowHeight and tileWidthLarge share N = 36, and panelHeight, tileHeight and tileRowHeight
     * share N = 28.
     */
    public static final int rowHeight           = baseUnit * (36 << Fixed.shift);
    public static final int panelHeight         = baseUnit * (28 << Fixed.shift);
    public static final int cellSize            = baseUnit * (24 << Fixed.shift);
    public static final int barHeight           = baseUnit * (18 << Fixed.shift);
    public static final int labelWidth          = baseUnit * (16 << Fixed.shift);
    public static final int labelHeight         = baseUnit * (16 << Fixed.shift);
    public static final int smallMargin         = baseUnit * (12 << Fixed.shift);
    public static final int tinyMargin          = baseUnit * (6 << Fixed.shift);
    /**
     * halfGap comes to baseUnit << Fixed.shift, the N = 1 size; halfTwo and halfTwoB reach the
     * same value through >> 1.
     */
    public static final int halfGap             = baseUnit * (2 << Fixed.shift) / 2;
    public static final int mediumGap            = baseUnit * (4 << Fixed.shift);
    public static final int bannerHeight        = baseUnit * (20 << Fixed.shift);
    public static final int negativeMarginLarge = -baseUnit * (46 << Fixed.shift);
    public static final int negativeMarginHuge = -baseUnit * (66 << Fixed.shift);
    public static final int itemSpacing         = baseUnit * (10 << Fixed.shift);
    public static final int halfIconWidth       = baseUnit * (14 << Fixed.shift) / 2;
    /**
     * No Fixed.shift here, so these are plain 8 and 2 multiples of baseUnit rather than scaled
     * pixel sizes.
     */
    public static final int doubleUnit8        = baseUnit << 3;
    public static final int doubleUnit2         = baseUnit << 1;
    public static final int bodyWidth           = baseUnit * (24 << Fixed.shift);
    /**
     * Doubling halfGap gives twoUnit's value again.
     */
    public static final int doubledGap         = halfGap << 1;
    public static final int listWidth           = baseUnit * (18 << Fixed.shift);
    public static final int negativeBig          = -baseUnit * (56 << Fixed.shift);
    public static final int negativeMid          = -baseUnit * (50 << Fixed.shift);
    public static final int textWidth           = baseUnit * (12 << Fixed.shift);
    public static final int quarterGap = baseUnit * (4 << Fixed.shift);
    public static final int eightUnit           = baseUnit * (8 << Fixed.shift);
    public static final int sixteenUnit         = baseUnit * (16 << Fixed.shift);
    public static final int twoUnit             = baseUnit * (2 << Fixed.shift);
    public static final int tenUnit             = baseUnit * (10 << Fixed.shift);
    public static final int fourteenUnit        = baseUnit * (14 << Fixed.shift);
    /**
     * hundredOffset, fixedWidth120, fixedThirty, eighty, defaultFontSize, fixedTen and fixedForty
     * are shifted but not multiplied by baseUnit, so Fixed.frameRate does not change them.
     */
    public static final int hundredOffset      = 100 << Fixed.shift;
    public static final int fortyEightUnit      = baseUnit * (48 << Fixed.shift);
    public static final int fixedWidth120       = 120 << Fixed.shift;
    public static final int iconSize            = baseUnit * (16 << Fixed.shift);
    public static final int portraitSize        = baseUnit * (16 << Fixed.shift);
    public static final int negativeUnit8      = -(baseUnit * (8 << Fixed.shift));
    public static final int minimalGap    = baseUnit * (2 << Fixed.shift);
    public static final int fortyUnit          = baseUnit * (40 << Fixed.shift);
    public static final int smallButton        = baseUnit * (8 << Fixed.shift);
    public static final int mediumButton       = baseUnit * (12 << Fixed.shift);
    public static final int thinPadding        = baseUnit * (6 << Fixed.shift) / 2;
    public static final int slotWidth           = baseUnit * (22 << Fixed.shift);
    public static final int slotHeight          = baseUnit * (42 << Fixed.shift);
    /**
     * Multiplication binds tighter than >>, so tinyBar halves and tinyBarThin quarters the
     * product, exactly since 8 << Fixed.shift is a multiple of 4; tinyBar equals fourUnit and
     * tinyBarThin equals twoUnit.
     */
    public static final int tinyBar             = baseUnit * (8 << Fixed.shift) >> 1;
    public static final int tinyBarThin         = baseUnit * (8 << Fixed.shift) >> 2;
    public static final int buttonGap           = baseUnit * (14 << Fixed.shift);
    public static final int cursorSize          = baseUnit * (22 << Fixed.shift);
    public static final int fixedThirty         = 30 << Fixed.shift;
    public static final int textGap             = baseUnit * (10 << Fixed.shift);
    public static final int labelGap            = baseUnit * (6 << Fixed.shift);
    public static final int fourUnit            = baseUnit * (4 << Fixed.shift);
    public static final int iconGap             = baseUnit * (4 << Fixed.shift);
    public static final int longGap             = baseUnit * (30 << Fixed.shift);
    public static final int halfTwo             = baseUnit * (2 << Fixed.shift) >> 1;
    public static final int twelveUnit          = baseUnit * (12 << Fixed.shift);
    public static final int frameGap       = baseUnit * (4 << Fixed.shift);
    public static final int eightUnitA    = baseUnit * (8 << Fixed.shift);
    public static final int gridCell            = baseUnit * (16 << Fixed.shift);
    public static final int tileHeight          = baseUnit * (28 << Fixed.shift);
    public static final int tileWidthLarge      = baseUnit * (36 << Fixed.shift);
    public static final int fourSmall           = baseUnit * (4 << Fixed.shift);
    public static final int tileRowHeight       = baseUnit * (28 << Fixed.shift);
    public static final int six                 = baseUnit * (6 << Fixed.shift);
    public static final int halfTwoB           = baseUnit * (2 << Fixed.shift) >> 1;
    public static final int pointerSize         = baseUnit * (24 << Fixed.shift);
    public static final int hudHeight           = baseUnit * (20 << Fixed.shift);
    public static final int hudGap              = baseUnit * (4 << Fixed.shift);
    public static final int hudMargin           = baseUnit * (12 << Fixed.shift);
    /**
     * These copy halfTwoB and hudHeight, which must stay declared above them for the initialiser
     * to compile.
     */
    public static final int pointerOffset      = halfTwoB;
    public static final int hudOffset           = hudHeight;
    public static final int thirty              = baseUnit * (30 << Fixed.shift);
    public static final int bigButton           = baseUnit * (60 << Fixed.shift);
    /**
     * Plain pixels, 25 px in from the right: 775 on an 800 px width; rightInsetBase below is 26 px
     * in, 774.
     */
    public static final int rightMargin         = screenWidth - 25;
    public static final int menuWidth           = baseUnit * (40 << Fixed.shift);
    public static final int four                = baseUnit * (4 << Fixed.shift);
    public static final int fifteen             = baseUnit * (15 << Fixed.shift);
    public static final int sixLarge            = baseUnit * (6 << Fixed.shift);
    public static final int smallTextGap        = baseUnit * (10 << Fixed.shift);
    public static final int markerSize          = baseUnit * (16 << Fixed.shift);
    public static final int markerGap           = baseUnit * (4 << Fixed.shift);
    public static final int scoreWidth          = baseUnit * (20 << Fixed.shift);
    public static final int scoreHeight         = baseUnit * (20 << Fixed.shift);
    public static final int eighty              = 80 << Fixed.shift;
    public static final int lockIconSize        = baseUnit * (8 << Fixed.shift);
    /**
     * negativeThree and negativeThreeUnit give the same value by two groupings.
     */
    public static final int negativeThree      = -(baseUnit * (3 << Fixed.shift));
    public static final int threeUnit           = baseUnit * (3 << Fixed.shift);
    public static final int negativeThreeUnit   = -baseUnit * (3 << Fixed.shift);
    public static final int defaultFontSize     = 30 << Fixed.shift;
    public static final int fixedTen           = 10 << Fixed.shift;
    public static final int fourB        = baseUnit * (4 << Fixed.shift);
    public static final int threeUnitB           = baseUnit * (3 << Fixed.shift);
    public static final int fiveUnit            = baseUnit * (5 << Fixed.shift);
    public static final int fixedForty          = 40 << Fixed.shift;
    public static final int eightUnitB    = baseUnit * (8 << Fixed.shift);
    public static final int eightUnitC = baseUnit * (8 << Fixed.shift);
    public static final int rightInsetBase             = screenWidth - 26;
    /**
     * A chain of consecutive values on Fixed.fontCount = F: fontIndexBase F + 1, fontIndexNext F +
     * 2, fontIndexSum 2F + 2, fontIndexTop 2F + 3, fontLineHeight 2F + 81, then fontRowOne to
     * fontRowFive 2F + 82 to 2F + 86; changing F or any link moves every later value.
     */
    public static final int fontIndexBase              = Fixed.fontCount + 1;
    public static final int fontIndexNext              = fontIndexBase + 1;
    public static final int fontIndexSum               = fontIndexNext + Fixed.fontCount;
    public static final int fontIndexTop               = fontIndexSum + 1;
    public static final int fontLineHeight              = fontIndexTop + 78;
    public static final int fontRowOne                = fontLineHeight + 1;
    public static final int fontRowTwo                = fontRowOne + 1;
    public static final int fontRowThree                = fontRowTwo + 1;
    public static final int fontRowFour                = fontRowThree + 1;
    public static final int fontRowFive                 = fontRowFour + 1;


    /**
     * Plain pixels without Fixed.shift: an 800 by 480 screen gives leftEdge 800, leftInset and
     * rightInset 750, bottomPanelY 370 and bottomEdge 460.
     */
    public static final int leftEdge         = screenWidth;
    public static final int leftInset         = screenWidth - 50;
    public static final int bottomPanelY         = screenHeight - 110;
    public static final int bottomEdge         = screenHeight - 20;
    public static final int rightInset         = screenWidth - 50;
    /**
     * Motion tuning. The code gives no values, so these are plain picks in px a frame (the
     * baseUnit * (N << Fixed.shift) form above), set beside the speeds the code does give: the
     * walk cap barHeight (18), the fall step itemSpacing (10) and the fall cap slotHeight (42).
     */
    public static final int walkAcceleration    = baseUnit * (4 << Fixed.shift);
    public static final int walkDeceleration    = baseUnit * (4 << Fixed.shift);
    public static final int fastAcceleration    = baseUnit * (6 << Fixed.shift);
    public static final int fastMaxSpeed        = baseUnit * (24 << Fixed.shift);
    public static final int slopeMaxSpeed       = baseUnit * (10 << Fixed.shift);
    public static final int runSoundSpeed       = baseUnit * (12 << Fixed.shift);
    public static final int climbSpeed          = baseUnit * (6 << Fixed.shift);
    public static final int runSpeed            = baseUnit * (12 << Fixed.shift);
    public static final int slopeRunSpeed       = baseUnit * (8 << Fixed.shift);
    public static final int slideThreshold      = baseUnit * (12 << Fixed.shift);
    public static final int GRAVITY             = baseUnit * (10 << Fixed.shift);
    /**
     * Negative is upwards. slideSpeed is the same launch in the other copy of that code.
     */
    public static final int BOUNCE_SPEED        = -baseUnit * (20 << Fixed.shift);
    public static final int slideSpeed          = -baseUnit * (20 << Fixed.shift);
    public static final int PATROL_SPEED        = baseUnit * (8 << Fixed.shift);
    public static final int RIDE_ACCEL          = baseUnit * (2 << Fixed.shift);
    public static final int RIDE_MAX_SPEED      = baseUnit * (12 << Fixed.shift);
    /**
     * The smallest motion step, baseUnit << Fixed.shift, the same value as halfGap and BoostDecay.
     */
    public static final int SLIDE_ACCEL         = baseUnit * (1 << Fixed.shift);
    public static final int SLIDE_MAX_SPEED     = baseUnit * (16 << Fixed.shift);
    /**
     * chaseRange is twice shortChaseRange.
     */
    public static final int chaseRange          = baseUnit * (6 << Fixed.shift);
    public static final int shortChaseRange     = baseUnit * (3 << Fixed.shift);
    public static final int throwStepX          = baseUnit * (8 << Fixed.shift);
    /**
     * throwGravity is a quarter of throwStepX.
     */
    public static final int throwGravity        = baseUnit * (2 << Fixed.shift);
    /**
     * The throw multiplies it by (power << Fixed.shift), so a power of 16 to 60 lifts 16 to 60 px a
     * frame.
     */
    public static final int throwLift           = baseUnit;
    /**
     * Half a 40 px tile.
     */
    public static final int HalfBrickH          = baseUnit * (20 << Fixed.shift);
    /**
     * Chair to PushStep follow the same form; WalkMaxSpeed equals slopeMaxSpeed and FollowSpeed
     * equals runSpeed.
     */
    public static final int Chair               = baseUnit * (4 << Fixed.shift);
    public static final int WalkAccel           = baseUnit * (2 << Fixed.shift);
    public static final int WalkMaxSpeed        = baseUnit * (10 << Fixed.shift);
    public static final int TurnBoost           = baseUnit * (6 << Fixed.shift);
    public static final int BoostDecay          = baseUnit * (1 << Fixed.shift);
    public static final int FollowSpeed         = baseUnit * (12 << Fixed.shift);
    /**
     * PushStep equals PATROL_SPEED and throwStepX.
     */
    public static final int PushStep            = baseUnit * (8 << Fixed.shift);
    /**
     * As the hard-mode X cap buttonWidth.
     */
    public static final int hardCameraSpeedY    = baseUnit * (30 << Fixed.shift);
    /**
     * Nothing reads the camera offset it is stored in.
     */
    public static final int coopCameraOffset    = 0;
    /**
     * Actor.pixelBuffer holds gridSize * gridSize * 4 cells; Actor.computePath searches (widthUnit << 1) by
     * (heightUnit << 1) = 40 by 24 of them, so 16.
     */
    public static final int gridSize            = 16;
    /**
     * Script coordinates are this 800x480 screen's, so they need no shift. maxBound is an
     * unlimited range; only values nothing reads come from it.
     */
    public static final int offsetX             = 0;
    public static final int offsetY             = 0;
    public static final int maxBound            = Integer.MAX_VALUE;
}
