// Stand-in for the maps vendor's SDK class com.amap.api.maps.model.Polyline (the vendor's SDK, not
// served): a line on an AMap.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final Runnable remover;

    public Polyline(PolylineOptions options, Runnable remover) {
        this.points = new ArrayList<LatLng>(options.points);
        this.remover = remover;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        remover.run();
    }
}
