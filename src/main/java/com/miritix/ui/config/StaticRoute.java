package com.miritix.ui.config;

/**
 * A route registered in code with a fixed name and fragment class.
 */
public class StaticRoute extends BaseRoute {

    public StaticRoute(String route, Class<?> fragmentClass) {
        setRoute(route);
        setFragmentClass(fragmentClass);
    }

    public StaticRoute(String route, Class<?> fragmentClass, String title) {
        this(route, fragmentClass);
        setTitle(title);
    }
}
