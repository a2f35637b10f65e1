// Stand-in for the maps vendor's SDK class com.amap.api.maps.CameraUpdateFactory (the vendor's SDK,
// not served): camera moves to a point and zoom, or to the centre of a box.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, 0, bounds);
    }
}
