// Stand-in for Google Mobile Ads (an ad service, not rebuilt): hears how an ad request ends.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
