/*
 * Holds the reader's font size, image and swipe settings in static fields that init fills from the
 * app prefs. The notification settings are read from the prefs on every call instead.
 */
package com.miritix.ui.articles;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.miritix.app.App;

/** The reader's and the article lists' user settings, kept in the app prefs (defaults as shipped). */
public class CollectionSettings {

    /**
     * Each size carries a text zoom percentage; for example, Larger gives 120.
     */
    public enum ArticleFontSize {
        Smaller(85), Normal(100), Larger(120);

        private final int value;

        ArticleFontSize(int value) {
            this.value = value;
        }

        /** The text zoom in percent. */
        public int getValue() {
            return value;
        }
    }

    /**
     * Stored as the enum constant's name. These defaults hold until init runs, and later pref
     * changes only show after init is called again.
     */
    private static String fontSize = ArticleFontSize.Normal.name();
    private static boolean showImages = true;
    private static boolean swipeNavigation = true;

    /** Re-reads the settings from the prefs. */
    public static void init() {
        fontSize = App.prefs().get("collection.fontSize", ArticleFontSize.Normal.name());
        showImages = App.prefs().get("collection.showImages", true);
        swipeNavigation = App.prefs().get("collection.swipeNavigation", true);
    }

    public static String articleFontSize() {
        return fontSize;
    }

    public static boolean showImages() {
        return showImages;
    }

    public static boolean articleSwipeNavigation() {
        return swipeNavigation;
    }

    public static ListAdapter wrapCollectionAdapter(BaseAdapter adapter, AbsListView view) {
        return adapter;
    }

    public static boolean notificationSoundsEnabled() {
        return App.prefs().get("collection.notificationSounds", true);
    }

    public static String customNotificationSoundUri() {
        // An empty string is returned when no custom sound has been saved.
        return App.prefs().get("collection.notificationSoundUri", "");
    }

    public static boolean notificationVibrateEnabled() {
        return App.prefs().get("collection.notificationVibrate", true);
    }
}
