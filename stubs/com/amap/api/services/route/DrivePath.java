// Stand-in for the maps vendor's search SDK class com.amap.api.services.route.DrivePath (the
// vendor's SDK, not served): one driving route, as its legs.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {

    private final List<DriveStep> steps;

    DrivePath(List<DriveStep> steps) {
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }
}
