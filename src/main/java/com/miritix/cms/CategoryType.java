package com.miritix.cms;

/** How a category's articles are found: by category URL, by keyword, or as multimedia. */
public enum CategoryType {
    Article, KeywordSearch, Multimedia
}
