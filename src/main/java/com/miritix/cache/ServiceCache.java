/*
 * Stores service replies as JSON rows in SqlCache and reads them back into the requested type with
 * the Cms mapper, so each read gives a newly deserialized object.
 */
package com.miritix.cache;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritix.cms.Cms;

import java.io.IOException;
import java.lang.reflect.Type;

/** The service cache (rest.Cache) kept in SqlCache, as JSON written with the Cms mapper. */
public class ServiceCache implements com.miritix.rest.Cache {
    public static final ServiceCache instance = new ServiceCache();

    public <T> T get(String key, Type type) {
        return read(SqlCache.get(key), type);
    }

    /**
     * Returns the row even when its expiry time has passed.
     */
    public Object getNoExpire(String key, TypeReference<?> type) {
        return read(SqlCache.entry(key), type.getType());
    }

    /**
     * A negative expiryMillis stores Long.MAX_VALUE, so the row never expires; 60000 keeps it one
     * minute from now.
     */
    public void add(String key, Object value, int level, long expiryMillis) {
        try {
            SqlCache.putUntil(key, mapper().writeValueAsString(value),
                    expiryMillis < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + expiryMillis);
        } catch (IOException e) {
            // A value the mapper cannot write becomes an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    private static <T> T read(CacheEntry e, Type type) {
        try {
            // A missing row, or an expired one read through get, gives null.
            return e == null ? null : mapper().<T>readValue(e.data, mapper().constructType(type));
        } catch (IOException x) {
            throw new IllegalStateException(x);
        }
    }

    private static ObjectMapper mapper() {
        return Cms.instance().getJsonMapper();
    }
}
