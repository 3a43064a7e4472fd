/*
 * Each time its screen resumes, creates a "Bottom" ad through AdManager in every registered
 * container, each with its own zone.
 */
package com.miritix.ui.articles;

import android.view.View;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.ads.AdManager;

import java.util.LinkedHashMap;
import java.util.Map;

/** Loads a bottom banner into each added container every time its screen resumes. */
public class AdLifecycle extends SimpleLifecycle {

    /**
     * Keyed by container, so adding the same container again replaces its zone; insertion order is
     * the order ads are created on resume.
     */
    private final Map<View, String> zones = new LinkedHashMap<>();

    public AdLifecycle addZone(View container, String adZone) {
        zones.put(container, adZone);
        return this;
    }

    @Override
    public void onResume(UiLifecycleController controller) {
        for (Map.Entry<View, String> z : zones.entrySet())
            AdManager.create(z.getKey(), z.getValue(), "Bottom");
    }
}
