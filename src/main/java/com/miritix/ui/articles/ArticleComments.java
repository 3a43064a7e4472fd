/*
 * Shows an article's comments by opening its web page at the comments anchor.
 */
package com.miritix.ui.articles;

import android.os.Bundle;

import com.miritix.services.Article;
import com.miritix.ui.WebBrowser;

/** An article's comments: its web page, opened at the comments. */
public class ArticleComments extends WebBrowser {

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    public static class Builder extends WebBrowser.Builder {
        public Builder() {
        }

        public Builder(Bundle args) {
            super(args);
        }

        public Builder setArticle(Article article) {
            // For example, an article URL ".../story" becomes ".../story#comments".
            url(article.getArticleURL() + "#comments");
            return this;
        }
    }
}
