// Stand-in for the Cxense Insight SDK (an analytics service, not rebuilt): a site's tracker
// with the install's user id; the app tracks no events through it and it sends nothing.
package com.cxense.insight;

public final class Tracker {
    private final String siteId;
    private final String userId;

    Tracker(String siteId, String userId) {
        this.siteId = siteId;
        this.userId = userId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getUserId() {
        return userId;
    }
}
