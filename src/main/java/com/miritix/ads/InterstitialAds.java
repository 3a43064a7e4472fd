package com.miritix.ads;

import android.app.Activity;

import app.StringUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.miritix.app.App;
import com.miritix.services.Article;

/**
 * Full-screen ads between articles, from the ad service (see the README's stand-ins). The ad unit
 * is built from the ad zone as AdManager builds the banners'; the ad shows once it has loaded. With
 * no zone no ad is requested.
 */
public class InterstitialAds {

    private final Activity activity;

    private InterstitialAds(Activity activity) {
        this.activity = activity;
    }

    public static InterstitialAds from(Activity activity) {
        return new InterstitialAds(activity);
    }

    public void show(Article article, String adZone) {
        App.log().debug(this, "interstitial after article %s in %s", article != null ? article.getArticleId() : null,
                activity != null ? activity.getClass().getSimpleName() : null);
        if (StringUtils.isEmpty(adZone))
            return;
        final PublisherInterstitialAd ad = new PublisherInterstitialAd(activity);
        final String unit = AdManager.getAdZone(adZone);
        ad.setAdUnitId(unit);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (ad.isLoaded())
                    ad.show();
            }

            @Override
            public void onAdClosed() {
                App.log().debug(InterstitialAds.class, "interstitial closed %s", unit);
            }
        });
        ad.loadAd(new PublisherAdRequest.Builder().build());
    }
}
