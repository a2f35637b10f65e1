// Stand-in for the monitoring SDK's com.alibaba.mtl.appmonitor.model.MeasureValueSet (the maker's
// SDK, not fetched): the measured values of one committed sample.
package com.alibaba.mtl.appmonitor.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class MeasureValueSet {

    private final Map<String, Double> values = new LinkedHashMap<String, Double>();

    public static MeasureValueSet create() {
        return new MeasureValueSet();
    }

    public MeasureValueSet setValue(String name, double value) {
        values.put(name, value);
        return this;
    }

    public Map<String, Double> getMap() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
