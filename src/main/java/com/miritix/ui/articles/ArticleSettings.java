package com.miritix.ui.articles;

/** Defaults for the article reader's options, set by the app at start. */
public class ArticleSettings {
    public static boolean relatedEnabled = true;
    public static boolean featuredAdEnabled = false;
    public static boolean commentsEnabled = true;
    public static boolean shareEnabled = true;
    public static boolean showKeywords = true;
    public static boolean dateStampEnabled = true;
    public static boolean favouritesEnabled = true;
}
