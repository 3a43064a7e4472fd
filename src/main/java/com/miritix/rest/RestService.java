package com.miritix.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.miritix.cms.Cms;

import java.lang.reflect.Type;

import app.Callback;
import app.StringUtils;

/** Base of the REST clients: cache keys, the service cache and answering a call from it. */
public abstract class RestService {
    /** The CMS whose service cache and online state this client uses; null means Cms.instance(). */
    private final Cms cms;

    protected RestService() {
        this(null);
    }

    protected RestService(Cms cms) {
        this.cms = cms;
    }

    protected Cms cms() {
        return cms != null ? cms : Cms.instance();
    }

    /** The class name and the parts, joined with "." (null parts print as "null"). */
    protected String cacheKey(String... parts) {
        return getClass().getName() + "." + StringUtils.join(".", parts);
    }

    protected Cache getCache() {
        return cms().getServiceCache();
    }

    public boolean isOnline() {
        return cms().isOnline();
    }

    /**
     * With useCache and a key, answers cb from an unexpired cache entry and returns true.
     * Otherwise returns false and the caller fetches.
     */
    protected <T> boolean tryGet(String key, boolean useCache, Callback<T> cb, TypeReference<T> type) {
        return fromCache(key, useCache, cb, type.getType());
    }

    protected <T> boolean tryGet(String key, boolean useCache, Callback<T> cb, Class<T> type) {
        return fromCache(key, useCache, cb, type);
    }

    private <T> boolean fromCache(String key, boolean useCache, Callback<T> cb, Type type) {
        Cache cache = useCache && key != null ? getCache() : null;
        T value = null;
        try {
            if (cache != null) value = cache.get(key, type);
        } catch (RuntimeException e) {
            com.miritix.app.App.log().warn(this, e);
        }
        if (value == null) return false;
        cb.onResult(value);
        return true;
    }
}
