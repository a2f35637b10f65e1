/*
 * Keeps one shared device position for the process. requestLocation asks LocationHelper3 for a fix
 * only when none is held or a refresh is forced, keeps the result in memory and in DataCache under
 * "localtion", and reports longitude and latitude to an optional callback. getLatitude and
 * getLongitude read the in-memory Location and fall back to the DataCache copy while it is not
 * expired. On success, failure and timeout alike, the locator notifies the callback and then is
 * stopped and released.
 */
package com.alibaba.android.babylon.story.helper;

import android.content.Context;

import com.amap.api.location.AMapLocation;

import java.io.Serializable;

import unnamed.DataCache;
import unnamed.LocationHelper3;

public class LocationHelper {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile LocationHelper instance = null;
    private Context context;
    private LocationHelper3 locator = new LocationHelper3();
    private Location location;

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton does not hold the
                    // Activity that first asked for it.
                    instance = new LocationHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestLocation(){
        requestLocation(false,null);
    }

    public void requestLocation(boolean refresh,final LocationCallback callback) {
        // With refresh false and a location already held, no fix is requested and the callback
        // fires at once with the held values.
        if (refresh || location == null) {
            locator.requestLocation(context, new LocationHelper3.LocationCallback() {
                @Override
                public void onTimeout() {
                    // Timeout and failure leave location unchanged. The callback then gets the
                    // previous or cached coordinates, or null for both when there are none.
                    notifyCallback(callback);
                    stopLocating();
                }

                @Override
                public void onLocationSuccess(AMapLocation locationResult) {
                    location = new Location(locationResult);
                    DataCache.put(context, "localtion", location);
                    notifyCallback(callback);
                    stopLocating();
                }

                @Override
                public void onLocationFailed() {
                    notifyCallback(callback);
                    stopLocating();
                }
            });
        }else{
            notifyCallback(callback);
        }
    }

    private void notifyCallback(LocationCallback callback) {
        if (callback != null) {
            // Longitude goes first and latitude second, matching onLocation(lgt, lat).
            callback.onLocation(getLongitude(), getLatitude());
        }
    }

    public Double getLatitude() {
        // The cached Location is loaded only when nothing is held in memory and the entry is
        // within the 7200000 limit passed to isExpired. Once it has expired, both getters return
        // null until a new fix succeeds.
        if (location == null && !DataCache.isExpired(context, "localtion", 7200000L)) {
            location = (Location) DataCache.get(context, "localtion");
        }
        return location != null ? Double.valueOf(location.latitude) : null;
    }

    public Double getLongitude() {
        if (location == null && !DataCache.isExpired(context, "localtion", 7200000L)) {
            location = (Location) DataCache.get(context, "localtion");
        }
        return location != null ? Double.valueOf(location.longitude) : null;
    }

    public void stopLocating() {
        locator.stopLocation();
        locator.release();
    }

    public interface LocationCallback {
        void onLocation(Double lgt, Double lat);
    }

    /**
     * Serializable so DataCache can store it. It copies the position and address fields out of
     * AMapLocation.
     */
    static class Location implements Serializable{
        public double latitude;
        public double longitude;
        public String city;
        public String cityCode;
        public String address;
        public String adCode;
        public String district;
        public String floor;
        public String poidId;

        public Location(){}

        public Location(AMapLocation locationResult){
            this.latitude = locationResult.getLatitude();
            this.longitude = locationResult.getLongitude();
            this.city = locationResult.getCity();
            this.cityCode = locationResult.getCityCode();
            this.address = locationResult.getAddress();
            this.adCode = locationResult.getAdCode();
            this.district = locationResult.getDistrict();
            this.floor = locationResult.getFloor();
            this.poidId = locationResult.getPoiId();
        }
    }
}
