/*
 * Keeps ETags in a HashMap keyed by id, so they last only as long as this provider object.
 */
package com.selrovel.sdk.android.spi.etag;

import com.selrovel.sdk.android.ETagProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory ETag provider.
 */
public class DefaultETagProvider implements ETagProvider {

    private Map<String, ETag<?>> map = new HashMap<String, ETag<?>>();

    @Override
    public ETag<?> load(String id) {
        return map.get(id);
    }

    @Override
    public void store(String id, ETag<?> etag) {
        // Storing under an id that is already present replaces the earlier ETag.
        map.put(id, etag);
    }

    @Override
    public void remove(String id) {
        map.remove(id);
    }
}
