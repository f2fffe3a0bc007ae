package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Stand-in for the advertising service the game was built against, which is not part of this
 * port. No ad is ever available, and every call does nothing.
 */
public final class AdManager {
    public static void init(Object midlet, Object canvas, int width, int height) {
    }

    public static boolean isAvailable() {
        return false;
    }

    public static boolean hasAdsLeft() {
        return false;
    }

    public static boolean canShow(int id) {
        return false;
    }

    public static void load() {
    }

    public static void show() {
    }

    public static void open(Object context) {
    }

    public static void logEvent(String text, int index) {
    }

    public static void setActive(boolean active) {
    }

    public static void onPointerPressed(int x, int y) {
    }

    public static void onPointerDragged(int x, int y) {
    }

    public static void onPointerReleased(int x, int y) {
    }
}
