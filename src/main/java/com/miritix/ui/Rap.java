package com.miritix.ui;

import com.miritix.app.App;

/**
 * The publisher's own account session, kept in the preferences.
 */
public class Rap {

    static final String PREF_USER = "rap.user";

    public static boolean isLoggedIn() {
        return App.prefs().get(PREF_USER, (String) null) != null;
    }

    public static void logout() {
        App.prefs().set(PREF_USER, (String) null);
    }
}
