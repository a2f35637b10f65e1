package com.selrovel.sdk.android.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds request parameter maps by chained puts: {@code MapTool.create().put(k, v).value()}.
 */
public class MapTool {

    private final Map<String, Object> map;

    private MapTool() {
        this.map = new HashMap<String, Object>();
    }

    public static MapTool create() {
        return new MapTool();
    }

    public MapTool put(String name, Object value) {
        map.put(name, value);
        return this;
    }

    /**
     * Each row is a { name, value } pair.
     */
    public MapTool putAll(Object[][] pairs) {
        if (pairs != null) {
            for (Object[] pair : pairs) {
                map.put((String) pair[0], pair[1]);
            }
        }
        return this;
    }

    public Map<String, Object> value() {
        return map;
    }

    public static Map<String, Object> createMapWith(Object[][] pairs) {
        return create().putAll(pairs).value();
    }

    public static Map<String, Object> createMapWith(String[][] pairs) {
        return create().putAll(pairs).value();
    }

    public static Map<String, Object> createMapWith(String name, Object value) {
        return create().put(name, value).value();
    }
}
