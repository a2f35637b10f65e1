// Stand-in for the maps vendor's SDK class com.amap.api.maps.CameraUpdate (the vendor's SDK, not
// served): a move of the map's camera, made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** Where the camera is after this move from the given position. */
    CameraPosition applyTo(CameraPosition from) {
        if (bounds != null) {
            return new CameraPosition(bounds.getCenter(), from.zoom);
        }
        return new CameraPosition(target, zoom);
    }
}
