package com.miritix.ui.articles;

import android.os.Bundle;

/**
 * The article reader under the name its callers use: ArticleTemplateView with
 * ArticleViewManager.Builder's arguments.
 */
public class ArticleWebView extends ArticleTemplateView {

    public static class Builder extends ArticleViewManager.Builder {
        public Builder() {
        }

        public Builder(Bundle b) {
            super(b);
        }

        /** The reader that ArticleViewManager creates for these arguments. */
        @Override
        public ArticleTemplateView build() {
            return (ArticleTemplateView) ArticleViewManager.createArticleView(this);
        }
    }
}
