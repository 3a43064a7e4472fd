package com.miritix.app;

import android.os.Bundle;

/** Typed accessors over a Bundle; the bundle is wrapped, not copied. */
public class BaseBuilder {
    protected Bundle bundle;

    public BaseBuilder(Bundle b) {
        bundle = b != null ? b : defaultBundle();
    }

    public Bundle defaultBundle() {
        return new Bundle();
    }

    public Bundle bundle() {
        return bundle;
    }

    public boolean has(String key) {
        return bundle.containsKey(key);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public String getString(String key, String def) {
        return bundle.getString(key, def);
    }

    /** Serializable values (enums, ...) are kept as they are, read back with getSerializable; others as JSON. */
    public BaseBuilder put(String key, Object value) {
        if (value instanceof java.io.Serializable && !(value instanceof String))
            bundle.putSerializable(key, (java.io.Serializable) value);
        else
            bundle.putString(key, App.serialize(value));
        return this;
    }

    public <T> T getObject(String key, Class<T> cls) {
        return App.deserialize(bundle.getString(key), cls);
    }
}
