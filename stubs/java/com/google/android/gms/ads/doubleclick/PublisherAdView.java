// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a plain view that, when loaded with
// an ad unit and a size, shows a placeholder of that size naming the unit and reports the load to
// its listener on the main looper; without them it reports a failed (invalid) request.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;
    private AppEventListener appEventListener;
    private boolean destroyed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public AdSize getAdSize() {
        return adSizes != null && adSizes.length > 0 ? adSizes[0] : null;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The listener is kept but never called here; the real view passes on app events that the
     * creative sends.
     */
    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public void loadAd(PublisherAdRequest request) {
        // A missing unit or size gives a failed load here; the real view throws
        // IllegalStateException from loadAd instead.
        final boolean valid = adUnitId != null && adUnitId.length() > 0 && getAdSize() != null;
        if (valid)
            show(getAdSize());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null)
                    return;
                if (valid)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    /**
     * This shows a grey placeholder naming the unit, not a creative fetched from the ad service as
     * the real view does.
     */
    private void show(AdSize size) {
        removeAllViews();
        float d = getResources().getDisplayMetrics().density;
        TextView t = new TextView(getContext());
        t.setText("Ad: " + adUnitId);
        t.setTextColor(Color.DKGRAY);
        t.setGravity(Gravity.CENTER);
        t.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        int w = size.getWidth() > 0 ? (int) (size.getWidth() * d) : LayoutParams.MATCH_PARENT;
        int h = size.getHeight() > 0 ? (int) (size.getHeight() * d) : (int) (50 * d);
        addView(t, new LayoutParams(w, h, Gravity.CENTER));
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
