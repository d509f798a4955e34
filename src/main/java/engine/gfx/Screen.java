package engine.gfx;

/**
 * Device and screen facts, all static. GameCanvas fills them in its constructor; the other
 * fields keep the defaults of a 240x320 phone without touch.
 */
public class Screen {
    /**
     * Defaults until GameCanvas calls setSize; centerX and centerY are half of them.
     */
    public static int width = 240;
    public static int height = 320;
    public static int centerX = 120;
    public static int centerY = 160;
    /** Layout code: 12 = short (landscape) screen, 13 = large screen, others use the plain layout. */
    public static int model;
    /** 31 = always draw offscreen, 9 = warn in landscape, 6 = no title image or settings entry. */
    public static int platform;
    /** The platform reports hideNotify/showNotify; if false onPause/onResume stand in for them. */
    public static boolean notifyPause;
    /** Confirm and back change sides. */
    public static boolean softKeysSwapped;
    /** A second reason to swap the panels. */
    public static boolean altLayout;
    /**
     * Set from hasPointerEvents in the GameCanvas constructor.
     */
    public static boolean touch;
    /** The device offers a sound on/off row. */
    public static boolean soundSwitch = true;
    public static boolean drawUnderOverlay;
    public static boolean alphaBlending = true;
    public static boolean spritesEnabled = true;
    /**
     * The shop slide: the x where the bag and titles grids come to rest after sliding in from the
     * right edge (the x they are first placed at), and the direction.
     */
    public static int slideLength = 40;
    public static boolean verticalSlide;
    /** The y where bottom prompts sit. */
    public static int bottomY = 320;

    /** Sets the size and the values that follow from it. */
    public static void setSize(int w, int h) {
        // Setting width or height directly would leave the centre and bottomY stale. centerX
        // rounds down: width 175 gives 87.
        width = w;
        height = h;
        centerX = w >> 1;
        centerY = h >> 1;
        bottomY = h;
    }
}
