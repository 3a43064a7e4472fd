// Stand-in for Google Mobile Ads (an ad service, not rebuilt): hears app events from a creative.
// The stand-in's ads send none.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}
