package com.miritix.cms;

/** The kind of an article, from Cms.getArticleType. */
public enum CmsType {
    NEWS, COMPETITION, GALLERY, LIVEUPDATE, META, VIDEO, VOTE, RECIPE, RESTURANT, SOUNDSLIDE
}
