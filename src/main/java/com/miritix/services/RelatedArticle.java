package com.miritix.services;

/** A link from an article to a related one. */
public class RelatedArticle {
    public String title;
    public String url;
}
