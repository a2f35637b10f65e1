// Stand-in for the maps vendor's search SDK class com.amap.api.services.geocoder.RegeocodeAddress
// (the vendor's SDK, not served): the address of a point, from the platform's Geocoder.
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.ServiceThread;

public class RegeocodeAddress {

    private final Address address;

    RegeocodeAddress(Address address) {
        this.address = address;
    }

    public String getProvince() {
        return address.getAdminArea();
    }

    public String getCity() {
        return address.getLocality();
    }

    public String getDistrict() {
        return address.getSubLocality();
    }

    public String getFormatAddress() {
        return ServiceThread.addressLine(address);
    }

    public StreetNumber getStreetNumber() {
        return new StreetNumber(address.getThoroughfare(), address.getSubThoroughfare());
    }
}
