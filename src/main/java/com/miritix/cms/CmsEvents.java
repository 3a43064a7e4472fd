package com.miritix.cms;

/** Event names of the CMS screens. */
public class CmsEvents {
    public static class Article {
        public static final String Click = "cms.article.click";
        public static final String View = "cms.article.view";
    }
}
