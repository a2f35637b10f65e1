// Stand-in for the maps vendor's location SDK class com.amap.api.location.AMapLocation (the
// vendor's SDK, not served): a platform Location with the place it lies in (province, city,
// district, address), as LocationManagerProxy found it through the platform's Geocoder.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String adCode;
    private String address;
    private String floor;
    private String poiId;

    public AMapLocation(Location location) {
        super(location);
    }

    void setPlace(String province, String city, String cityCode, String district, String adCode, String address) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.adCode = adCode;
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    /** The floor inside a building; the platform gives none. */
    public String getFloor() {
        return floor;
    }

    /** The id of the place the fix is in; the platform gives none. */
    public String getPoiId() {
        return poiId;
    }
}
