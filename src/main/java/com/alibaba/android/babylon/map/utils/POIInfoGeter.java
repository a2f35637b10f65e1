/*
 * Gets the device's position once and turns it into a place text and a coordinate for a
 * ResultCallback. start() arms a 15-second timeout on a Timer, registers a LocationUpdater for
 * fixes, and sets up a GeocodeSearch whose listener chains two lookups. The first fix starts a
 * reverse geocode, and the resulting "city · street" text is stored in address. A forward geocode
 * of that text then yields the point passed to onLocated. The locating flag is shared between the
 * fix callback and the timeout task so that only one of them reports, while the static
 * reverseGeocode runs a standalone reverse lookup for any LatLng.
 */
package com.alibaba.android.babylon.map.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.security.InvalidParameterException;
import java.util.Timer;
import java.util.TimerTask;

public class POIInfoGeter {
    /**
     * start() should run once per instance, because this timer is cancelled after its task runs
     * (or at once without a location manager), and scheduling on a cancelled Timer throws
     * IllegalStateException.
     */
    Timer timeoutTimer = new Timer();
    /**
     * Delay before the timeout task reports an error if no fix has arrived: 15 * 1000 = 15000 ms.
     */
    private int timeoutMillis = 15 * 1000;
    // 是否正在定位
    boolean locating = true;

    int updateIntervalMs = 300 * 1000;

    /**
     * Created in start() and reused by both chained lookups: the reverse query from
     * LocationUpdater and the forward query issued from the reverse-geocode result.
     */
    private GeocodeSearch geocodeSearch;

    // 监听器
    ResultCallback callback;

    // 高德地图封装后的位置管理器
    LocationManagerProxy locationManager = null;

    Context context;

    LocationUpdater locationListener;
    /**
     * Coordinate of the latest fix, set by LocationUpdater just before the reverse lookup; reset
     * to null when a null fix is reported.
     */
    public LatLonPoint location;
    /**
     * Place text built in onRegeocodeSearched and later handed to onLocated together with the
     * forward-geocoded point.
     */
    String address;

    /**
     * The location manager is obtained before the callback is checked; a null callback throws
     * IllegalArgumentException.
     */
    public POIInfoGeter(Context context, ResultCallback getter) {
        this.context = context;

        locationManager = LocationManagerProxy.getInstance(context);
        if (getter == null) {
            throw new IllegalArgumentException("监听器不能为空");
        }
        this.callback = getter;
    }

    /**
     * Without a location manager the callback gets onError with a null message and the timer is
     * cancelled, so no lookup starts.
     */
    public void start() {
        if (locationManager == null) {
            callback.onError(null);
            locating = false;
            timeoutTimer.cancel();
        } else {
            // 定位
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The first fix callback clears locating, so a later timer run only releases the timer.
                    // This runs on the Timer's own thread, not on the thread that called start().
                    if (locating) {
                        // Reports the timeout and unregisters the listener so that a fix arriving
                        // after the error cannot start a lookup.
                        if (callback != null) {
                            callback.onError("超时");
                        }
                        if (locationManager != null) {
                            locationManager.removeUpdates(locationListener);
                        }
                    }
                    // Cancelling also ends the Timer's background thread, whether or not an error
                    // was reported.
                    timeoutTimer.cancel();
                }
            }, timeoutMillis);
            // minTime milliseconds
            // minDistance meters
            locationListener = new LocationUpdater(callback);
            // The first non-null AMapLocation unregisters this listener again, so only one fix is
            // turned into a lookup.
            locationManager.requestLocationUpdates("lbs", 2000, 500f, locationListener);
            //初始化geocodeSearch对象
            geocodeSearch = new GeocodeSearch(context);
            // Both lookups report to this listener: a reverse result leads to a forward query, and
            // the forward result ends the chain with onLocated or onError.
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // Any code other than 0 becomes an error: 27 and 32 get the fixed texts shown,
                    // and any other code is appended to a generic message.
                    if (rCode == 0) {
                        if (result != null && result.getRegeocodeAddress() != null) {
                            RegeocodeAddress address = result.getRegeocodeAddress();
                            StringBuffer sb = new StringBuffer();
                            // Falls back to the province when the city is empty. For example, city
                            // "", province "P" and street "S" give "P · S"; with no street the
                            // district is used, giving "P · D".
                            String city = TextUtils.isEmpty(address.getCity()) ? address.getProvince() : address.getCity();
                            sb.append(city);
                            if (address.getStreetNumber() != null && !TextUtils.isEmpty(address.getStreetNumber().getStreet())) {
                                sb.append(" · ").append(address.getStreetNumber().getStreet());
                            } else {
                                sb.append(" · ").append(address.getDistrict());
                            }
                            POIInfoGeter.this.address = sb.toString();
                            // The separator is removed for the forward query, so "P · S" is
                            // searched as "PS" within the reverse result's city; the reported
                            // point therefore comes from this search, not from the raw fix.
                            GeocodeQuery query = new GeocodeQuery(sb.toString().replace(" · ", ""), address.getCity());
                            geocodeSearch.getFromLocationNameAsyn(query);
                        } else {
                            // 没有获取到任何地址
                            callback.onError("没有结果");
                        }
                    } else if (rCode == 27) {
                        callback.onError("网络异常");
                    } else if (rCode == 32) {
                        callback.onError("key验证无效！");
                    } else {
                        callback.onError("error code：" + rCode);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult result, int arg1) {
                    // Only the first match is used, paired with the address stored by the reverse
                    // step; the result code is not checked, only whether any match exists.
                    if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                        callback.onLocated(address, result.getGeocodeAddressList().get(0).getLatLonPoint());
                    } else {
                        callback.onError("当前点的经纬度获取失败");
                    }
                }
            });
        }
    }

    /**
     * 反向查询地址
     */
    public static void reverseGeocode(LatLng point, Context context, final OnFirstLocationCallBack callback) {
        // A null callback throws before any lookup; the search object is local, so each call runs
        // an independent lookup.
        if (callback == null) {
            throw new InvalidParameterException("监听器不能为空");
        }
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Success passes the whole RegeocodeResult to onSuccess; failures pass a text plus
                // an EorrCode value, e.g. code 27 reports NetEroor with value 2.
                if (rCode == 0) {
                    if (result != null && result.getRegeocodeAddress() != null) {
                        RegeocodeAddress address = result.getRegeocodeAddress();
                        StringBuilder sb = new StringBuilder();
                        sb.append(address.getProvince() + address.getCity());
                        if (address.getStreetNumber() != null && !TextUtils.isEmpty(address.getStreetNumber().getStreet())) {
                            sb.append(address.getStreetNumber().getStreet());
                        } else {
                            sb.append(address.getDistrict());
                        }
                        callback.onSuccess(result);
                    } else {
                        // 没有获取到任何地址
                        callback.onFailure("没有结果", OnFirstLocationCallBack.EorrCode.RegeocodeNoResult.getValue());
                    }
                } else if (rCode == 27) {
                    callback.onFailure("网络异常", OnFirstLocationCallBack.EorrCode.NetEroor.getValue());
                } else if (rCode == 32) {
                    callback.onFailure("key验证无效！", OnFirstLocationCallBack.EorrCode.KeyError.getValue());
                } else {
                    callback.onFailure("error code：" + rCode, OnFirstLocationCallBack.EorrCode.OtherError.getValue());
                }
            }
        });
        // Queries with radius 200 and the "autonavi" coordinate type, the same as the fix-based
        // lookup in LocationUpdater.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(point.latitude, point.longitude), 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Callback for reverseGeocode: onSuccess receives the raw result, and onFailure receives a
     * message and one of the EorrCode values 0 to 3.
     */
    public static interface OnFirstLocationCallBack {
        void onSuccess(RegeocodeResult result);

        void onFailure(String errorText, int errorCode);

        /**
         * Numeric codes passed to onFailure: no result 0, key error 1, network 2, anything else 3.
         */
        enum EorrCode {
            RegeocodeNoResult(0),
            KeyError(1),
            NetEroor(2),
            OtherError(3);

            int value;

            EorrCode(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    /**
     * Callback for start(): onLocated gets the place text and the forward-geocoded point; onError
     * gets a message, which is null when no location manager was available.
     */
    public static interface ResultCallback {
        void onLocated(String poiInfo, LatLonPoint point);

        void onError(String message);
    }

    /**
     * 定位信息变化监听器
     */
    class LocationUpdater implements AMapLocationListener {
        /**
         * Used for errors and as a guard on the fix path; a successful result flows through
         * geocodeSearch to the outer callback instead.
         */
        private ResultCallback listener;

        public LocationUpdater(ResultCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onLocationChanged(AMapLocation point) {
            // Cleared for every fix, null or not, so once this runs the timeout task no longer
            // reports an error.
            locating = false;
            // A null fix reports an error but leaves the listener registered, so a later fix can
            // still start a lookup.
            if (point == null) {
                if (listener != null) {
                    listener.onError("定位失败");
                    location = null;
                }
            } else {
                // 去掉监听
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                }

                if (listener != null) {
                    // The answer arrives in the onRegeocodeSearched listener installed by start().
                    location = new LatLonPoint(point.getLatitude(), point.getLongitude());
                    RegeocodeQuery query = new RegeocodeQuery(location, 200, "autonavi");
                    geocodeSearch.getFromLocationAsyn(query);
                }
            }
        }
    }
}
