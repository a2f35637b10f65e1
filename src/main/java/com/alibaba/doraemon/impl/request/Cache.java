package com.alibaba.doraemon.impl.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of cached responses (etag, dates, lifetimes, headers) by cache key.
 */
public interface Cache {

    public Entry get(String key);

    public void put(String key, Entry entry);

    public void remove(String key);

    public void clear();

    public void setCacheDir(String cacheDir);

    /**
     * What is known of one cached response. ttl and softTtl are absolute times in milliseconds.
     */
    public static class Entry {
        public String etag;

        public long serverDate;

        public long ttl;

        public long softTtl;

        public String type;

        public Map<String, String> responseHeaders = new HashMap<String, String>();

        /** True when the entry may no longer be used. */
        public boolean isExpired() {
            return this.ttl < System.currentTimeMillis();
        }

        /** True when the entry may be used but should be fetched again. */
        public boolean refreshNeeded() {
            return this.softTtl < System.currentTimeMillis();
        }
    }
}
