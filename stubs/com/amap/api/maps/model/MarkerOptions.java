// Stand-in for the maps vendor's SDK class com.amap.api.maps.model.MarkerOptions (the vendor's
// SDK, not served): how a marker to add looks and where it stands.
package com.amap.api.maps.model;

public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    boolean perspective;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    /** Whether the marker is drawn with the map's tilt (near ones bigger). */
    public MarkerOptions perspective(boolean perspective) {
        this.perspective = perspective;
        return this;
    }
}
