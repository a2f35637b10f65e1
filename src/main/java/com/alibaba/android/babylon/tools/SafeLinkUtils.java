/*
 * Process-wide singleton caching a level string per URL domain in an access-ordered map capped at
 * 100 entries. putLevel and getLevel both reduce the URL to its domain with UrlUtil2.getDomain and
 * are synchronized on the instance.
 */
package com.alibaba.android.babylon.tools;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.UrlUtil2;

@SuppressWarnings({"serial", "unused", "unchecked"})
public class SafeLinkUtils {

    private LRULinkedHashMap cache = new LRULinkedHashMap<>(100);

    private static SafeLinkUtils instance;

    public static synchronized SafeLinkUtils getInstance() {
        if (instance == null) {
            instance = new SafeLinkUtils();
        }
        return instance;
    }

    private SafeLinkUtils() {
    }

    public synchronized void putLevel(String url, String level) {
        String domain = UrlUtil2.getDomain(url);
        cache.put(domain, level);
    }

    public synchronized String getLevel(String url) {
        String domain = UrlUtil2.getDomain(url);
        String level = null;
        try {
            if (cache.containsKey(domain)) {
                // A stored null value makes toString throw NullPointerException, which is caught,
                // so it reads the same as an absent domain.
                level = cache.get(domain).toString();
            }
        } catch (NullPointerException e) {
            level = null;
        }
        return level;
    }

    class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {
        private int capacity;
        private static final long serialVersionUID = 1L;

        LRULinkedHashMap(int capacity) {
            // accessOrder true makes get move an entry to the end, so the eldest entry is the
            // least recently used.
            super(100, 0.75f, true);
            this.capacity = capacity;
        }

        @Override
        public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            System.out.println(eldest.getKey() + "=" + eldest.getValue());
            // Runs after each put and prints the eldest entry each time; it is removed only once
            // size passes capacity, so the 101st domain evicts the least recently used one.
            return size() > capacity;
        }
    }
}
