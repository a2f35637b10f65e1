/*
 * Static forwarder that passes a location and its encoding arguments unchanged to
 * LocationEncoder.encode.
 */
package unnamed;

import android.location.Location;

/**
 * 定位处理帮助类
 */
public final class LocationHelper4 {

    protected static com.aps.aa encodeLocation(Location location, LocationParams aaParams, int timestamp, byte suuid, long uuid) {
        return LocationEncoder.encode(location, aaParams, timestamp, suuid, uuid);
    }
}
