/*
 * Application base that owns process-wide state behind static accessors: the instance, a logger, a
 * global event bus, a JSON mapper, the parsed config, preferences, registered services and the
 * latest activity. onCreate assigns the instance first, so hooks and plug-ins can use the static
 * accessors, and builds the config before services are registered. Services are looked up by
 * class, and managed subscriptions tie a global-bus listener to its owner's destroy.
 */
package com.miritix.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.AppConfigManager;

import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import app.EventBus;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

/**
 * The application base. onCreate sets up the log, preferences and global bus, then runs the start
 * hooks in this order: registerPlugins(), the config mapper (each plug-in's
 * onCreateConfigJsonMapper), loadConfig(mapper) and config.init(), init(config),
 * registerServices(), and last each plug-in's appLifecycle().onCreate(this).
 */
public class App extends Application implements UiLifecycleController {
    private static App instance;
    private static final Logger logger = new Logger();
    /**
     * Replaced in onCreate; code that kept the earlier bus keeps talking to that one.
     */
    private static EventBus events = new EventBus();
    /**
     * Shared mapper for serialize and deserialize; unknown JSON properties are ignored instead of
     * failing.
     */
    private static final ObjectMapper json = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Type the config JSON is read into; the no-argument constructor uses AppConfig itself.
     */
    private final Class<? extends AppConfig> configClass;
    private AppConfig config;
    private Prefs prefs;
    private android.app.Activity currentActivity;
    /**
     * Keyed by each service's runtime class.
     */
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final List<SimplePlugin> plugins = new ArrayList<>();
    private final List<UiLifecycle> lifecycleListeners = new CopyOnWriteArrayList<>();

    public App(Class<? extends AppConfig> configClass) {
        this.configClass = configClass;
    }

    public App() {
        this(AppConfig.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the static accessors work inside the hooks and plug-ins that follow.
        instance = this;
        events = new EventBus(); // a fresh global bus for each application instance
        prefs = new Prefs(PreferenceManager.getDefaultSharedPreferences(this));
        // currentActivity follows the latest created or resumed activity and is cleared only when
        // that same activity is destroyed, so a destroyed background activity does not clear a
        // newer one.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(android.app.Activity a, Bundle b) { currentActivity = a; }
            public void onActivityStarted(android.app.Activity a) {}
            public void onActivityResumed(android.app.Activity a) { currentActivity = a; }
            public void onActivityPaused(android.app.Activity a) {}
            public void onActivityStopped(android.app.Activity a) {}
            public void onActivitySaveInstanceState(android.app.Activity a, Bundle b) {}
            public void onActivityDestroyed(android.app.Activity a) { if (currentActivity == a) currentActivity = null; }
        });
        registerPlugins();
        ObjectMapper mapper = createConfigMapper();
        // Plug-ins register their JSON types before the config is parsed, since parsing happens in
        // the next step.
        for (SimplePlugin p : plugins) p.onCreateConfigJsonMapper(mapper);
        config = loadConfig(mapper);
        config.init();
        init(config);
        registerServices();
        for (SimplePlugin p : plugins) {
            UiLifecycle l = p.appLifecycle();
            // Plug-ins without an application lifecycle return null and are skipped.
            if (l != null) l.onCreate(this);
        }
    }

    // ---- start hooks ----

    /** Hook: add the program's plug-ins with addPlugin, before the config is read. */
    protected void registerPlugins() {
    }

    protected void addPlugin(SimplePlugin plugin) {
        plugins.add(plugin);
    }

    public List<SimplePlugin> getPlugins() {
        return plugins;
    }

    /** The mapper that reads the config; plug-ins then register their JSON types on it. */
    protected ObjectMapper createConfigMapper() {
        // A separate mapper from the static one, so plug-in registrations affect only config
        // parsing.
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    protected AppConfig loadConfig(ObjectMapper mapper) {
        return AppConfigManager.load(this, configClass, mapper);
    }

    public Class<? extends AppConfig> getConfigClass() {
        return configClass;
    }

    /** Hook: runs right after config.init(), before registerServices(). */
    protected void init(AppConfig config) {
    }

    /** Hook: register the program's services with registerService. */
    protected void registerServices() {
    }

    public void registerService(Object service) {
        // A second service of the same runtime class replaces the first.
        services.put(service.getClass(), service);
    }

    public <T> T service(Class<T> cls) {
        Object s = services.get(cls);
        // An exact class match wins; otherwise any registered instance of cls, such as an
        // implementation of an interface, is returned, and which one is unspecified when several
        // match, since a HashMap has no order. With no match the result is null.
        if (s == null) for (Object o : services.values()) if (cls.isInstance(o)) return cls.cast(o);
        return cls.cast(s);
    }

    // ---- UiLifecycleController: the application's own lifecycle (plug-ins) ----

    public void addLifecycleListener(UiLifecycle l) {
        lifecycleListeners.add(l);
    }

    public void removeLifecycleListener(UiLifecycle l) {
        lifecycleListeners.remove(l);
    }

    // ---- static accessors ----

    public static App instance() {
        return instance;
    }

    public static AppConfig config() {
        // The config exists only once onCreate has run loadConfig.
        return instance.config;
    }

    public static Logger log() {
        return logger;
    }

    public static EventBus events() {
        return events;
    }

    public static Prefs prefs() {
        return instance.prefs;
    }

    /** Subscribes to the global bus until the owner is destroyed. */
    public static void managedEvent(UiLifecycleController owner, final String event, final EventBus.Listener listener) {
        // Captures the current bus, so unsubscribing reaches the same bus even if onCreate later
        // replaces the static one.
        final EventBus bus = events;
        bus.on(event, listener);
        owner.addLifecycleListener(new SimpleLifecycle() {
            @Override
            public void onDestroy(UiLifecycleController c) {
                bus.un(event, listener);
                // Also unregisters this helper from the owner, so it runs once per subscription.
                c.removeLifecycleListener(this);
            }
        });
    }

    public static String serialize(Object o) {
        try {
            // Failures are rethrown unchecked, so callers need no try block.
            return json.writeValueAsString(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T deserialize(String s, Class<T> cls) {
        try {
            // Null or empty input gives null instead of a parse error.
            return s == null || s.isEmpty() ? null : json.readValue(s, cls);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T deserialize(String s, TypeReference<T> type) {
        try {
            return s == null || s.isEmpty() ? null : json.<T>readValue(s, type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The type of an ArrayList of cls, for Jackson. */
    public static <T> TypeReference<ArrayList<T>> listof(final Class<T> cls) {
        // Generic type arguments are erased at runtime, so the ArrayList-of-cls type is built by
        // hand and returned from getType, which Jackson reads to choose the element class.
        final Type t = new ParameterizedType() {
            public Type[] getActualTypeArguments() { return new Type[]{cls}; }
            public Type getRawType() { return ArrayList.class; }
            public Type getOwnerType() { return null; }
        };
        return new TypeReference<ArrayList<T>>() {
            @Override
            public Type getType() {
                return t;
            }
        };
    }

    public static Resources res() {
        return instance.getResources();
    }

    public static String string(int resId) {
        return res().getString(resId);
    }

    public static Drawable drawable(int resId) {
        return ContextCompat.getDrawable(instance, resId);
    }

    public static int color(int resId) {
        return ContextCompat.getColor(instance, resId);
    }

    public static String raw(int resId) {
        try (InputStream in = res().openRawResource(resId); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so the first token is the whole
            // stream; an empty resource has no token and yields an empty string.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int resByName(String type, String name) {
        // Returns 0 when no resource of that type and name exists in the app's package.
        return res().getIdentifier(name, type, packageName());
    }

    public static String packageName() {
        return instance.getPackageName();
    }

    public static String appName() {
        return String.valueOf(instance.getApplicationInfo().loadLabel(instance.getPackageManager()));
    }

    public static String versionName() {
        try {
            return instance.getPackageManager().getPackageInfo(packageName(), 0).versionName;
        } catch (Exception e) {
            // A lookup failure yields an empty name instead of an exception.
            return "";
        }
    }

    public static int orientation() {
        return res().getConfiguration().orientation;
    }

    public static boolean isTablet() {
        // Masks out the size bits of screenLayout; LARGE and XLARGE both count as a tablet.
        return (res().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** After an OutOfMemoryError: let go of what can be rebuilt. */
    public static void freeMemory() {
        System.gc();
    }

    public static android.app.Activity currentActivity() {
        // Null before any activity is created and after the current one is destroyed.
        return instance.currentActivity;
    }

    /** Log that never throws: the message is a format only when arguments are given. */
    public static class Logger {
        public void debug(Object src, Object msg, Object... args) {
            log(Log.DEBUG, src, null, msg, args);
        }

        public void info(Object src, Object msg, Object... args) {
            log(Log.INFO, src, null, msg, args);
        }

        public void warn(Object src, Throwable t) {
            log(Log.WARN, src, t, null);
        }

        public void warn(Object src, Object msg, Object... args) {
            log(Log.WARN, src, null, msg, args);
        }

        public void error(Object src, Throwable t) {
            log(Log.ERROR, src, t, null);
        }

        public void error(Object src, Object msg, Object... args) {
            log(Log.ERROR, src, null, msg, args);
        }

        public void error(Object src, Throwable t, String msg, Object... args) {
            log(Log.ERROR, src, t, msg, args);
        }

        private void log(int level, Object src, Throwable t, Object msg, Object... args) {
            try {
                // The tag is the simple name of a class, the string itself, the simple name of any
                // other object's class, or "App" for null.
                String tag = src == null ? "App" : src instanceof Class ? ((Class<?>) src).getSimpleName()
                        : src instanceof String ? (String) src : src.getClass().getSimpleName();
                // Keeps the last 23 characters, so a 30-character name loses its first 7.
                if (tag.length() > 23) tag = tag.substring(tag.length() - 23);
                String text = msg == null ? "" : String.valueOf(msg);
                if (args != null && args.length > 0) {
                    try {
                        // Formatting happens only with arguments; if it fails, say a %d given
                        // text, the raw message is kept and the arguments are appended as a list.
                        text = String.format(text, args);
                    } catch (RuntimeException e) {
                        text = text + " " + java.util.Arrays.toString(args);
                    }
                }
                if (t != null) text = text + "\n" + Log.getStackTraceString(t);
                Log.println(level, tag, text);
                // Errors are also written to the file error log.
                if (level == Log.ERROR) com.miritix.logging.FileErrorLogger.logger.write(tag + " " + text);
            } catch (Throwable ignored) {
                // logging must never break the caller
            }
        }
    }

    /** Typed access to the default shared preferences. */
    public static class Prefs {
        private final SharedPreferences sp;

        /**
         * Built by App.onCreate from the default shared preferences.
         */
        Prefs(SharedPreferences sp) {
            this.sp = sp;
        }

        public boolean has(String key) {
            return sp.contains(key);
        }

        public boolean get(String key, boolean def) {
            return sp.getBoolean(key, def);
        }

        public String get(String key, String def) {
            return sp.getString(key, def);
        }

        public void set(String key, boolean value) {
            // apply updates the in-memory values at once and writes to disk in the background.
            sp.edit().putBoolean(key, value).apply();
        }

        public void set(String key, String value) {
            sp.edit().putString(key, value).apply();
        }
    }
}
