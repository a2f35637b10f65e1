// Stand-in for the maps vendor's SDK class com.amap.api.maps.model.BitmapDescriptorFactory (the
// vendor's SDK, not served): makes marker pictures from a bitmap or a drawable resource.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }
}
