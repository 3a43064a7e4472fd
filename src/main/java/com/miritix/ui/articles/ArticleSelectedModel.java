package com.miritix.ui.articles;

import android.app.Activity;

import com.miritix.services.Article;

/** The payload of ArticleViewPager.ARTICLE_SELECTED: the article now shown and its activity. */
public class ArticleSelectedModel {
    public final Article article;
    public final Activity activity;

    public ArticleSelectedModel(Article article, Activity activity) {
        this.article = article;
        this.activity = activity;
    }
}
