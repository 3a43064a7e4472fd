package com.miritix.ui;

import com.miritix.app.App;

/**
 * Usage events; they go to the app log.
 */
public class Analytics {

    public static void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    public static void trackEvent(String category, String action, String label) {
        App.log().info(Analytics.class, "event %s / %s / %s", category, action, label);
    }
}
