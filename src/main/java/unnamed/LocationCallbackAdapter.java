/*
 * Adapts the location helper's callback to the activity: each reported latitude and longitude pair
 * goes unchanged to onLocationUpdated. The boxed Double values are not unboxed, so null
 * coordinates reach the activity as they came.
 */
package unnamed;

import com.alibaba.android.babylon.story.activity.PickupStoryActivity;
import com.alibaba.android.babylon.story.helper.LocationHelper;

public final class LocationCallbackAdapter implements LocationHelper.LocationCallback {
	
	private final PickupStoryActivity activity;
	
	private LocationCallbackAdapter(PickupStoryActivity activity) {
		this.activity = activity;
	}
	
	public static LocationHelper.LocationCallback of(PickupStoryActivity activity) {
		return new LocationCallbackAdapter(activity);
	}
	
	@Override
	public void onLocation(Double latitude, Double longitude) {
		activity.onLocationUpdated(latitude, longitude);
	}
}
