// Stand-in for the maps vendor's location SDK class com.amap.api.location.LocationManagerProxy (the
// vendor's SDK, not served): hands location requests on to the platform's LocationManager. Each
// platform fix is given the place it lies in by the platform's Geocoder (on a worker thread) and
// then handed to the listener on the main thread as an AMapLocation. When no provider may be used,
// the listener gets null.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationManagerProxy {

    /** The vendor's name for its own mixed provider; it is served by the platform's network provider. */
    public static final String LBS = "lbs";

    private static final ExecutorService GEOCODING = Executors.newSingleThreadExecutor();

    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> registered =
            new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The proxy for the context, or null when the platform has no location service. */
    public static LocationManagerProxy getInstance(Context context) {
        LocationManagerProxy proxy = new LocationManagerProxy(context);
        return proxy.manager == null ? null : proxy;
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        if (listener == null) {
            return;
        }
        removeUpdates(listener);
        String platformProvider = platformProvider(provider);
        if (platformProvider == null) {
            deliver(listener, null);
            return;
        }
        LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
                locate(listener, location);
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
                listener.onStatusChanged(name, status, extras);
            }

            @Override
            public void onProviderEnabled(String name) {
                listener.onProviderEnabled(name);
            }

            @Override
            public void onProviderDisabled(String name) {
                listener.onProviderDisabled(name);
            }
        };
        try {
            manager.requestLocationUpdates(platformProvider, minTime, minDistance, relay, Looper.getMainLooper());
            synchronized (registered) {
                registered.put(listener, relay);
            }
        } catch (SecurityException e) {
            deliver(listener, null);
        } catch (IllegalArgumentException e) {
            deliver(listener, null);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener relay;
        synchronized (registered) {
            relay = registered.remove(listener);
        }
        if (relay != null) {
            manager.removeUpdates(relay);
        }
    }

    /** The platform provider for the asked one: "lbs" is the network provider, else GPS. */
    private String platformProvider(String provider) {
        String[] candidates = LBS.equals(provider)
                ? new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                : new String[] {provider};
        for (String candidate : candidates) {
            try {
                if (manager.isProviderEnabled(candidate)) {
                    return candidate;
                }
            } catch (RuntimeException e) {
                // an unknown provider is skipped
            }
        }
        return null;
    }

    private void locate(final AMapLocationListener listener, final Location location) {
        GEOCODING.execute(new Runnable() {
            @Override
            public void run() {
                AMapLocation result = new AMapLocation(location);
                Address address = lookUp(location);
                if (address != null) {
                    result.setPlace(address.getAdminArea(), address.getLocality(), null, address.getSubLocality(),
                            address.getPostalCode(), address.getMaxAddressLineIndex() >= 0
                                    ? address.getAddressLine(0) : null);
                }
                deliver(listener, result);
            }
        });
    }

    private Address lookUp(Location location) {
        try {
            List<Address> addresses = com.amap.api.services.core.ServiceThread.geocoder(context)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    private void deliver(final AMapLocationListener listener, final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        });
    }
}
