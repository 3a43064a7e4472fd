package com.miritix.cms;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.services.Component;

import app.Callback;

/** CMS components by id; replies are cached for Cms.ARTICLE_CACHE_TIME. */
public class ComponentService extends RestService {
    public ComponentService(Cms cms) {
        super(cms);
    }

    public void getComponent(String componentId, Callback<Component> cb) {
        getComponent(componentId, cb, false, true);
    }

    /** preview asks for the unpublished version; useCache answers from the cache when it can. */
    public void getComponent(String componentId, Callback<Component> cb, boolean preview, boolean useCache) {
        String key = cacheKey("component", componentId, String.valueOf(preview));
        if (!tryGet(key, useCache, cb, Component.class)) {
            cms().svc(CmsApi.PATH, CmsApi.class).GetComponent(componentId, preview ? Boolean.TRUE : null,
                    new Request<>(cb, key, Cms.ARTICLE_CACHE_TIME, getCache()));
        }
    }
}
