package com.miritix.ui.nav;

import android.os.Bundle;

/**
 * Asked before every navigation; returning true blocks it.
 */
public interface RouteInterceptor {
    boolean intercept(NavigationController controller, String route, Bundle data);
}
