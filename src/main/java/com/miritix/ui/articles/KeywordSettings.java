package com.miritix.ui.articles;

import android.os.Bundle;

import com.miritix.cms.CategoryType;
import com.miritix.cms.CmsCategory;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;

/** What a tapped article keyword opens: the article list of a keyword search. */
public class KeywordSettings {

    private static final KeywordSettings instance = new KeywordSettings();

    public static KeywordSettings instance() {
        return instance;
    }

    public Class<?> listingViewClass() {
        return ArticleList.class;
    }

    /** Registers the keyword as a keyword-search category and returns the list's args for it. */
    public Bundle listingViewArgs(String group, String keyword, Article article) {
        String id = "keyword/" + group + "/" + keyword;
        if (CmsApp.config().category(id) == null) {
            CmsCategory c = new CmsCategory();
            c.setId(id);
            c.setName(keyword);
            c.setType(CategoryType.KeywordSearch);
            c.setUrl(keyword);
            CmsApp.config().addCategory(c);
        }
        return new ArticleGrid.Builder().setCategory(id).bundle();
    }
}
