package com.miritix.cache;

import com.fasterxml.jackson.core.type.TypeReference;
import com.miritix.app.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of objects with their JSON, each kept for its own time. A read by class hands
 * back the stored object when it is of that class; a read by type reference reads a fresh copy
 * from the JSON.
 */
public class Cache {
    private static final Map<String, CacheEntry> entries = new ConcurrentHashMap<>();

    public static void add(String key, Object value, String json, long ttlMillis) {
        CacheEntry e = new CacheEntry(json, System.currentTimeMillis() + ttlMillis);
        e.value = value;
        entries.put(key, e);
    }

    public static <T> T get(String key, Class<T> cls) {
        CacheEntry e = live(key);
        if (e == null) return null;
        return cls.isInstance(e.value) ? cls.cast(e.value) : App.deserialize(e.data, cls);
    }

    public static <T> T get(String key, TypeReference<T> type) {
        CacheEntry e = live(key);
        return e == null ? null : App.deserialize(e.data, type);
    }

    private static CacheEntry live(String key) {
        CacheEntry e = key == null ? null : entries.get(key);
        if (e != null && e.expired()) {
            entries.remove(key, e);
            return null;
        }
        return e;
    }
}
