// Stand-in for the maps vendor's search SDK class com.amap.api.services.geocoder.GeocodeQuery (the
// vendor's SDK, not served): which place name (in which city) to find the point of.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }
}
