package com.miritix.ui.nav;

/**
 * A route that can consume a back press itself (for example to drill up); true means consumed.
 */
public interface NavigateBackInterceptor {
    boolean interceptBack(NavigationController controller);
}
