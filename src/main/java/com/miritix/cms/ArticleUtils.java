package com.miritix.cms;

import com.miritix.ui.CmsApp;

public class ArticleUtils {
    /** The configured category whose id is the article's category breadcrumb, or null. */
    public static CmsCategory getCategory(String categoryBreadCrumb) {
        return CmsApp.config().category(categoryBreadCrumb);
    }
}
