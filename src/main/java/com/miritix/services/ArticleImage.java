package com.miritix.services;

/** An image of an article and its position in the article. */
public class ArticleImage {
    public String url;
    public int position;

    public String getUrl() { return url; }
    public int getPosition() { return position; }
}
