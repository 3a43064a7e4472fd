package com.miritix.ui.nav;

import android.os.Bundle;

import com.miritix.app.Fragment;

/**
 * One entry of the navigation history: the route, the path it was opened with, its arguments and
 * the screen kept hidden for back.
 */
public class NavLocation {
    public Route route;
    public String path;
    public Bundle args;
    public Fragment fragment;

    public NavLocation(Route route, String path, Bundle args) {
        this.route = route;
        this.path = path;
        this.args = args;
    }

    @Override
    public String toString() {
        return path;
    }
}
