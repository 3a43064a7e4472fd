/*
 * Shows a URL in WebViewFragment: route copies the arguments into the fragment's builder and uses
 * the configured url only when the arguments carry none, so a caller's url wins.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.nav.NavigationController;

/**
 * A web page in the app's web view ("webview" in config JSON, with "url").
 */
public class WebViewRoute extends BaseRoute {

    private String url;

    public WebViewRoute() {
        setFragmentClass(WebViewFragment.class);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        // Copying keeps the caller's bundle unchanged.
        WebViewFragment.Builder b = new WebViewFragment.Builder(args == null ? new Bundle() : new Bundle(args));
        if (b.url() == null)
            b.url(url);
        return super.route(controller, route, b.bundle());
    }
}
