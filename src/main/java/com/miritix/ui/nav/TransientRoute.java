package com.miritix.ui.nav;

/**
 * Marks a route that only starts something and creates no location or back-stack entry.
 */
public interface TransientRoute {
}
