/*
 * Implements Cache while keeping nothing: both reads return null and add drops the value, so a
 * caller using it always fetches.
 */
package com.miritix.rest;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;

/** A cache that keeps nothing. */
public class CacheNoOp implements Cache {
    public static final CacheNoOp instance = new CacheNoOp();

    public <T> T get(String key, Type type) {
        return null;
    }

    public Object getNoExpire(String key, TypeReference<?> type) {
        return null;
    }

    public void add(String key, Object value, int level, long expiryMillis) {
    }
}
