/*
 * Converts between dp and pixels with the screen density, and reads pixel sizes from resources.
 */
package com.miritix;

import com.miritix.app.App;

/** Pixel conversions for the device's screen. */
public class Units {
    private static float density() {
        return App.res().getDisplayMetrics().density;
    }

    public static int dp(int dp) {
        // Rounded to the nearest pixel: with density 1.5, dp(10) gives 15 and dp(3) gives
        // round(4.5) = 5.
        return Math.round(dp * density());
    }

    public static int pxToDp(int px) {
        return Math.round(px / density());
    }

    public static int dimen(int dimenResId) {
        return App.res().getDimensionPixelSize(dimenResId);
    }

    public static int displayWidth() {
        return App.res().getDisplayMetrics().widthPixels;
    }
}
