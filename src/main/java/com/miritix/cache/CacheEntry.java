package com.miritix.cache;

/** One cached value: its JSON text and when it expires (ms since the epoch). */
public class CacheEntry {
    public String data;
    public long expires;
    Object value;

    CacheEntry(String data, long expires) {
        this.data = data;
        this.expires = expires;
    }

    boolean expired() {
        return System.currentTimeMillis() >= expires;
    }
}
