// Stand-in for the app monitor SDK (com.alibaba.mtl.appmonitor, not served): a named measure of a
// monitor point.
package com.alibaba.mtl.appmonitor.model;

public class Measure {

    private final String name;

    public Measure(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
