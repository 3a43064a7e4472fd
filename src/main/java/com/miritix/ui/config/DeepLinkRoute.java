package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.CmsApp;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;

/**
 * A link ("deeplink" in config JSON, with "url"): a link naming a route navigates there, any other
 * link opens in the browser. The "url" argument overrides the configured one.
 */
public class DeepLinkRoute extends BaseRoute implements TransientRoute {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean hasUi() {
        return false;
    }

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        String link = args != null && args.getString("url") != null ? args.getString("url") : url;
        if (link == null)
            return false;
        if (controller.getRoute(link) != null)
            return controller.navigateTo(link, args);
        CmsApp.instance().openBrowser(link, controller.getContext());
        return true;
    }
}
