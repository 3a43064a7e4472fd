// Stand-in for Google Mobile Ads (an ad service, not rebuilt): hears how an ad request ends and when
// a full-screen ad opens and closes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
