// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a full-screen ad that, when loaded
// with an ad unit, reports the load to its listener on the main looper (without a unit, a failed
// (invalid) request); once loaded, show() reports it opened and then closed, as a placeholder the
// user has dismissed. It shows once per load.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        final boolean valid = adUnitId != null && adUnitId.length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = valid;
                if (adListener == null)
                    return;
                if (valid)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null)
                    return;
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
