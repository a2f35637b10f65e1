// Stand-in for the maps vendor's search SDK class com.amap.api.services.geocoder.GeocodeAddress
// (the vendor's SDK, not served): a place found for a name, with its point.
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceThread;

public class GeocodeAddress {

    private final Address address;

    GeocodeAddress(Address address) {
        this.address = address;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(address.getLatitude(), address.getLongitude());
    }

    public String getFormatAddress() {
        return ServiceThread.addressLine(address);
    }
}
