package com.miritix.ui.config;

import com.miritix.cms.CategoryType;
import com.miritix.cms.CmsCategory;
import com.miritix.ui.CmsApp;

/**
 * The article list of a keyword search ("article.search" in config JSON, with "query").
 */
public class ArticleSearchRoute extends CmsCategoryRoute {

    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /** Registers the search as a keyword-search category under the route's name. */
    @Override
    public void init() {
        super.init();
        CmsCategory c = new CmsCategory();
        c.setId(getRoute());
        c.setName(getText());
        c.setType(CategoryType.KeywordSearch);
        c.setUrl(query);
        CmsApp.config().addCategory(c);
        setCategory(getRoute());
    }
}
