package za.co.minotia.ugc;

import com.miritix.app.App;

/**
 * Colour helpers for HTML text.
 */
public class ColorUtils {

    /**
     * A colour resource as "#RRGGBB", as a font tag's color attribute takes it.
     */
    public static String hexStringForRes(int colorRes) {
        return String.format("#%06X", 0xFFFFFF & App.res().getColor(colorRes));
    }
}
