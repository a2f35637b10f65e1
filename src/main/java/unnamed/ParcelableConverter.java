/*
 * A singleton converter that casts each incoming object to Parcelable and turns it into a video
 * model through the activity's static toVideoModel.
 */
package unnamed;

import android.os.Parcelable;

import com.alibaba.android.babylon.story.activity.PickupStoryActivity;

public final class ParcelableConverter implements Converter2 {
	
	private final static ParcelableConverter INSTANCE = new ParcelableConverter();
	
	private ParcelableConverter() {
	}
	
	public static Converter2 instance() {
		return INSTANCE;
	}
	
	@Override
	public Object convert(Object origin) {
		// A value that is not Parcelable fails here with ClassCastException; null passes the cast
		// unchanged.
		return PickupStoryActivity.toVideoModel((Parcelable) origin);
	}
}
