package com.miritix.ui.nav;

import android.os.Bundle;

/**
 * A named destination that the NavigationController can open.
 */
public interface Route {

    String getRoute();

    /**
     * Opens the route. Returns true when it was handled.
     */
    boolean route(NavigationController controller, String route, Bundle args) throws Exception;

    /**
     * False for routes that only start something (an activity, a browser) and leave the current
     * screen and the back history as they are.
     */
    boolean hasUi();
}
