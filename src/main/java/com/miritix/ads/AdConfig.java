package com.miritix.ads;

/**
 * The app's ad settings from its config JSON. rootAdZone is the ad-unit path that relative zones
 * are appended to; it ends with "/".
 */
public class AdConfig {

    String rootAdZone = "";

    public String getRootAdZone() {
        return rootAdZone;
    }

    public void setRootAdZone(String rootAdZone) {
        this.rootAdZone = rootAdZone;
    }
}
