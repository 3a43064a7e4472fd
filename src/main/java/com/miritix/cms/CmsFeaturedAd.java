package com.miritix.cms;

/** A category's featured ad: its text and link. */
public class CmsFeaturedAd {
    public String text;
    public String url;
}
