package com.miritix.ads;

import android.app.Activity;

import com.miritix.app.App;
import com.miritix.services.Article;

/**
 * Full-screen ads between articles. They come from the ad service, which is not rebuilt here (see
 * the README's stand-ins): show() only logs the request.
 */
public class InterstitialAds {

    private final Activity activity;

    private InterstitialAds(Activity activity) {
        this.activity = activity;
    }

    public static InterstitialAds from(Activity activity) {
        return new InterstitialAds(activity);
    }

    public void show(Article article) {
        App.log().debug(this, "interstitial after article %s in %s", article != null ? article.getArticleId() : null,
                activity != null ? activity.getClass().getSimpleName() : null);
    }
}
