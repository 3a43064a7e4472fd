/*
 * Click handler that goes to a fixed route through the NavigationController found from the Context
 * given at construction, not from the clicked view.
 */
package com.miritix.ui.settings;

import android.content.Context;
import android.view.View;

import com.miritix.ui.nav.NavigationController;

public class NavigateClick implements View.OnClickListener {

    private final String route;
    private Context ctx;

    public NavigateClick(String route, Context ctx) {
        this.route = route;
        this.ctx = ctx;
    }

    @Override
    public void onClick(View v) {
        NavigationController.from(ctx).navigateTo(route);
    }
}
