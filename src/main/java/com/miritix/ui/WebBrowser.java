/*
 * WebViewFragment under the route name "browser". Its getBuilderClass and args both point at its
 * own Builder, so callers get that argument type.
 */
package com.miritix.ui;

import android.os.Bundle;

import com.miritix.ui.config.WebViewFragment;

/**
 * The in-app browser: the web view screen under its route name.
 */
public class WebBrowser extends WebViewFragment {

    public static String ROUTE = "browser";

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    @Override
    public Builder args() {
        return (Builder) super.args();
    }

    public static class Builder extends WebViewFragment.Builder {
        public Builder() {
        }

        public Builder(Bundle args) {
            super(args);
        }
    }
}
