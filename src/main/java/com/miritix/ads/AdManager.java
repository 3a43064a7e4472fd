package com.miritix.ads;

import android.view.View;
import android.view.ViewGroup;

import app.StringUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.miritix.app.App;
import com.miritix.ui.cms.CmsAppConfig;

import java.util.Locale;

/**
 * Banner ads in the app's ad zones. A zone that starts with "/" (or with the root zone) is a full
 * ad-unit id; any other zone is relative to the config's root zone.
 */
public class AdManager {

    public static PublisherAdView create(View container, String adZone) {
        return create(container, adZone, null);
    }

    /**
     * Loads a banner into container, replacing the one created there before. position (e.g.
     * "Bottom") is sent as the request's "pos" targeting. The container shows once the ad has loaded;
     * a failed ad is taken out again. With no zone or no ViewGroup no ad is made.
     */
    public static PublisherAdView create(View container, String adZone, String position) {
        if (!(container instanceof ViewGroup) || StringUtils.isEmpty(adZone)) {
            App.log().debug(AdManager.class, "no ad for zone %s in %s", adZone, container);
            return null;
        }
        final ViewGroup ct = (ViewGroup) container;
        for (int i = ct.getChildCount() - 1; i >= 0; i--) {
            if (ct.getChildAt(i) instanceof PublisherAdView) {
                ((PublisherAdView) ct.getChildAt(i)).destroy();
                ct.removeViewAt(i);
            }
        }
        final PublisherAdView ad = new PublisherAdView(container.getContext());
        final String unit = getAdZone(adZone);
        ad.setAdUnitId(unit);
        ad.setAdSizes(AdSize.SMART_BANNER);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                App.log().debug(AdManager.class, "ad loaded %s", unit);
                ct.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                App.log().debug(AdManager.class, "ad failed %s %s", errorCode, unit);
                ad.destroy();
                ct.removeView(ad);
            }
        });
        ct.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        if (StringUtils.isNotEmpty(position))
            request.addCustomTargeting("pos", position);
        ad.loadAd(request.build());
        return ad;
    }

    /** The full ad-unit id of a zone. */
    public static String getAdZone(String unit) {
        if (unit == null)
            unit = "";
        String root = null;
        if (App.config() instanceof CmsAppConfig && ((CmsAppConfig) App.config()).getAdConfig() != null)
            root = ((CmsAppConfig) App.config()).getAdConfig().getRootAdZone();
        if (StringUtils.isEmpty(root) || unit.startsWith("/") || unit.startsWith(root))
            return unit;
        return root.endsWith("/") ? root + unit : root + "/" + unit;
    }

    /**
     * True for the app event by which a creative says it is only a tracking pixel, named
     * "trackingPixel" (case, spaces, '-' and '_' ignored) in its name or its data.
     */
    public static boolean isTrackingPixel(String appEventName, String data) {
        return "trackingpixel".equals(norm(appEventName)) || "trackingpixel".equals(norm(data));
    }

    private static String norm(String s) {
        return s == null ? "" : s.replaceAll("[\\s_-]", "").toLowerCase(Locale.US);
    }
}
