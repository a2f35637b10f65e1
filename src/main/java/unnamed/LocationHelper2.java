/*
 * Runs a location lookup through POIInfoGeter and passes its result on to a LocationCallback,
 * splitting the LatLonPoint into separate latitude and longitude values. If the callback is null,
 * every result and error is dropped.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.map.utils.POIInfoGeter;
import com.amap.api.services.core.LatLonPoint;

public class LocationHelper2 {

	public static void locate(final Context context, final LocationCallback callback) {
		POIInfoGeter poiInfoGeter = new POIInfoGeter(context, new POIInfoGeter.ResultCallback() {
			@Override
			public void onError(String info) {
				if (callback != null) {
					callback.onError(info);
				}
			}

			@Override
			public void onLocated(String address, LatLonPoint point) {
				if (callback != null) {
					// An empty address is reported as an error.
					if (!TextUtils.isEmpty(address)) {
						// If the point is null, the address is still reported, with latitude and
						// longitude both 0.
						double latitude = 0, longitude = 0;
						if (point != null) {
							latitude = point.getLatitude();
							longitude = point.getLongitude();
						}

						callback.onLocated(address, latitude, longitude);
					} else {
						// The failure text comes from app resources, so context must still be
						// usable when the lookup answers.
						callback.onError(context.getResources().getString(R.string.get_location_failed));
					}
				}
			}
		});

		if (poiInfoGeter != null) {
			poiInfoGeter.start();
		}
	}
}
