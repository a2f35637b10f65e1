// Stand-in for the maps vendor's location SDK interface com.amap.api.location.AMapLocationListener
// (the vendor's SDK, not served): a platform LocationListener that is also told of AMapLocation
// fixes (null when no fix can be had).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
