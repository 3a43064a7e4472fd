package com.miritix.app.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritix.app.App;

/** The application's config, read from JSON by AppConfigManager; init() runs once after loading. */
public class AppConfig {
    @JsonProperty
    protected String appName;
    @JsonProperty
    protected String supportEmail;

    public String appName() {
        return appName != null ? appName : App.appName();
    }

    public String supportEmail() {
        return supportEmail;
    }

    public String versionName() {
        return App.versionName();
    }

    public void init() {
    }
}
