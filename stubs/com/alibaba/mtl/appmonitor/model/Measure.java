// Stand-in for the monitoring SDK's com.alibaba.mtl.appmonitor.model.Measure (the maker's SDK, not
// fetched): the name of one measured value of a monitor point.
package com.alibaba.mtl.appmonitor.model;

public class Measure {

    private final String name;

    public Measure(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
