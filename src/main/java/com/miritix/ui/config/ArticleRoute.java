/*
 * Route to one article that fills in its configured articleId only when the navigation arguments
 * do not already name an article, then shows the ArticleWebView fragment through the base route.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.articles.ArticleWebView;
import com.miritix.ui.nav.NavigationController;

/**
 * One article by id ("article" in config JSON, with "articleId").
 */
public class ArticleRoute extends BaseRoute {

    private String articleId;

    public ArticleRoute() {
        setFragmentClass(ArticleWebView.class);
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        // Works on a copy of args, so the caller's bundle stays unchanged when the default id is
        // added.
        ArticleWebView.Builder b = new ArticleWebView.Builder(args == null ? null : new Bundle(args));
        // The configured id is only a default; it is used when args carry neither an article id
        // nor an "article" entry.
        if (b.articleId() == null && b.getString("article") == null)
            b.articleId(articleId);
        return super.route(controller, route, b.bundle());
    }
}
