/*
 * Application subclass for CMS apps. onCreate sets the shared image loader before the base
 * start-up, registerPlugins adds the CMS module, and the config mapper matches enums by their
 * toString. After the base init has handled the config, init installs AppCms as the Cms instance.
 * AppCms answers the Cms from the config (service address, credentials, version, site name), the
 * device's connectivity and the service cache.
 */
package com.miritix.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miritix.app.App;
import com.miritix.app.config.AppConfig;
import com.miritix.cache.ServiceCache;
import com.miritix.cms.CmsModule;
import com.miritix.cms.TestCmsImpl;
import com.miritix.rest.Cache;
import com.miritix.cms.Cms;
import com.miritix.ui.cms.CmsAppConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;

/**
 * A CMS app: reads its config class with the CMS plug-in's types, sets the Cms instance for the
 * config's service address and credentials, and holds the image loader.
 */
public class CmsApp extends App {

    /**
     * Set in onCreate; null before the application is created.
     */
    public static Picasso picasso;

    public CmsApp(Class<? extends CmsAppConfig> configClass) {
        super(configClass);
    }

    public static CmsApp instance() {
        return (CmsApp) App.instance();
    }

    public static CmsAppConfig config() {
        return (CmsAppConfig) App.config();
    }

    /**
     * Unlike the picasso field, this asks the library for a loader for the given context on each
     * call.
     */
    public static Picasso imageLoader(Context context) {
        return Picasso.with(context);
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so the field is already set while the base class starts
        // up.
        picasso = Picasso.with(this);
        super.onCreate();
    }

    @Override
    protected void registerPlugins() {
        super.registerPlugins();
        addPlugin(new CmsModule());
    }

    @Override
    protected ObjectMapper createConfigMapper() {
        // With READ_ENUMS_USING_TO_STRING, enum values in config JSON are matched against each
        // constant's toString() rather than its name().
        return super.createConfigMapper().configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
    }

    /** The config is loaded and initialised: the Cms instance now talks to its service. */
    @Override
    protected void init(AppConfig config) {
        super.init(config);
        // Runs after super.init has finished. The cast relies on the app being built with a
        // CmsAppConfig class, which the constructor's type bound requires.
        Cms.setInstance(new AppCms((CmsAppConfig) config));
    }

    /** Opens the page in the app's own browser screen. */
    public void openBrowser(String url, Context ctx) {
        // A null ctx falls back to the app's current activity.
        new FragmentViewActivity.Builder().setFragmentClass(WebBrowser.class)
                .setArgs(new WebBrowser.Builder().url(url).bundle())
                .start(ctx != null ? ctx : App.currentActivity());
    }

    /** The Cms of this app: its service, credentials and the device cache. */
    static class AppCms extends TestCmsImpl {
        private final CmsAppConfig config;

        AppCms(CmsAppConfig config) {
            this.config = config;
        }

        @Override
        public String getSvcUrl() {
            return config.svcUrl();
        }

        @Override
        public String getServiceUsername() {
            return config.serviceUsername();
        }

        @Override
        public String getServicePassword() {
            return config.servicePassword();
        }

        @Override
        public String getAppVersionName() {
            return config.versionName();
        }

        @Override
        public String getSiteName() {
            return config.appName();
        }

        @Override
        public boolean isOnline() {
            // Reads the system service on each call; a missing service and no active network both
            // count as offline.
            ConnectivityManager cm = (ConnectivityManager) App.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo n = cm == null ? null : cm.getActiveNetworkInfo();
            return n != null && n.isConnected();
        }

        @Override
        public Cache getServiceCache() {
            return ServiceCache.instance;
        }

        @Override
        public boolean isDebug() {
            return false;
        }
    }
}
