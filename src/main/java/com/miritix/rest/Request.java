package com.miritix.rest;

import com.miritix.cms.Cms;

import app.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hands a Retrofit reply to an app.Callback (Retrofit calls back on the main thread). With a key
 * and a cache, a result is stored for cacheTime ms first. A network failure while the device is
 * offline reaches the callback as an OfflineError.
 */
public class Request<T> implements retrofit.Callback<T> {
    private final Callback<T> cb;
    private final String cacheKey;
    private final long cacheTime;
    private final Cache cache;

    public Request(Callback<T> cb) {
        this(cb, null, 0, null);
    }

    public Request(Callback<T> cb, String cacheKey, long cacheTime, Cache cache) {
        this.cb = cb;
        this.cacheKey = cacheKey;
        this.cacheTime = cacheTime;
        this.cache = cache;
    }

    @Override
    public void success(T result, Response response) {
        if (cacheKey != null && cache != null && result != null) {
            try {
                cache.add(cacheKey, result, 0, cacheTime);
            } catch (RuntimeException e) {
                com.miritix.app.App.log().warn(this, e);
            }
        }
        cb.onResult(result);
    }

    @Override
    public void failure(RetrofitError error) {
        Cms cms = Cms.instance();
        boolean offline = error.getKind() == RetrofitError.Kind.NETWORK && cms != null && !cms.isOnline();
        cb.onError(offline ? new OfflineError(error) : error);
    }
}
