// Stand-in for the Cxense Insight SDK (an analytics service, not rebuilt): keeps a user id for
// this install and makes trackers that send nothing.
package com.cxense.insight;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class CxenseInsight {
    private static String userId;

    private CxenseInsight() {
    }

    public static synchronized void init(Context context) {
        SharedPreferences p = context.getSharedPreferences("standin-cxense", Context.MODE_PRIVATE);
        userId = p.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            p.edit().putString("userId", userId).apply();
        }
    }

    public static synchronized Tracker newTracker(String siteId) {
        if (userId == null)
            userId = UUID.randomUUID().toString();
        return new Tracker(siteId, userId);
    }
}
