// Stand-in for the monitoring SDK's com.alibaba.mtl.appmonitor.model.DimensionValueSet (the maker's
// SDK, not fetched): the dimension values of one committed sample.
package com.alibaba.mtl.appmonitor.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class DimensionValueSet {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public static DimensionValueSet create() {
        return new DimensionValueSet();
    }

    public DimensionValueSet setValue(String name, String value) {
        values.put(name, value);
        return this;
    }

    public Map<String, String> getMap() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
