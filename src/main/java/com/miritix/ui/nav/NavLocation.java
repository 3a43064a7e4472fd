package com.miritix.ui.nav;

import android.os.Bundle;

/**
 * One entry of the navigation history: the route, the path it was opened with and its arguments.
 */
public class NavLocation {
    public Route route;
    public String path;
    public Bundle args;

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
