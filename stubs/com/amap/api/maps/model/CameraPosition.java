// Stand-in for the maps vendor's SDK class com.amap.api.maps.model.CameraPosition (the vendor's
// SDK, not served): where the map looks (its centre) and how near (its zoom level).
package com.amap.api.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
