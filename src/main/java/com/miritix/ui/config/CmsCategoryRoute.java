/*
 * Opens the article grid for a configured category: route copies the caller's arguments, adds the
 * category id only when the caller gave none, and passes the result to the base route's
 * navigation.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.articles.ArticleGrid;
import com.miritix.ui.nav.NavigationController;

/**
 * The article list of one configured CMS category ("category" in config JSON).
 */
public class CmsCategoryRoute extends BaseRoute {

    private String category;

    public CmsCategoryRoute() {
        setFragmentClass(ArticleGrid.class);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        // Copying keeps the caller's bundle unchanged, so a shared bundle never picks up this
        // route's category.
        Bundle b = args == null ? new Bundle() : new Bundle(args);
        if (!b.containsKey(ArticleGrid.KEY_CAT_ID))
            b.putString(ArticleGrid.KEY_CAT_ID, category);
        return super.route(controller, route, b);
    }
}
