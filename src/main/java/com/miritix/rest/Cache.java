package com.miritix.rest;

import java.lang.reflect.Type;

/** The service cache: JSON values by key, each with an expiry. */
public interface Cache {
    /** The value stored under key read as type, or null when absent or expired. */
    <T> T get(String key, Type type);

    /** The value stored under key read as type, expired or not; null when absent. */
    Object getNoExpire(String key, com.fasterxml.jackson.core.type.TypeReference<?> type);

    /** Stores value under key for expiryMillis (-1: never expires); every level is kept alike. */
    void add(String key, Object value, int level, long expiryMillis);
}
