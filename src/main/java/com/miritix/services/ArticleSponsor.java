/*
 * Carries a sponsor's title, text, image and link for display with an article, as public fields
 * with read-only getters.
 */
package com.miritix.services;

/** The sponsor shown with an article. */
public class ArticleSponsor {
    public String title;
    public String sponsorText;
    public String imageUrl;
    public String sponsorUrl;

    public String getTitle() { return title; }
    public String getSponsorText() { return sponsorText; }
    public String getImageUrl() { return imageUrl; }
    public String getSponsorUrl() { return sponsorUrl; }
}
