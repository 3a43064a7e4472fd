package com.miritix.services;

/** One item of a gallery or video article, as the article template shows it. */
public class GalleryItem {
    public String title;
    public String caption;
    public String url;
}
