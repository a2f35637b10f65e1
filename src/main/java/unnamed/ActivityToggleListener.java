/*
 * Forwards selection changes from a story group adapter to the activity, which enables or disables
 * its right-side control with the same flag; instances come only from the of factory.
 */
package unnamed;

import com.alibaba.android.babylon.story.activity.PickupStoryActivity;

public final class ActivityToggleListener implements StoryGroupAdapter.SelectChangeListener {
	
	private final PickupStoryActivity activity;
	
	private ActivityToggleListener(PickupStoryActivity activity) {
		this.activity = activity;
	}
	
	public static StoryGroupAdapter.SelectChangeListener of(PickupStoryActivity activity) {
		return new ActivityToggleListener(activity);
	}
	
	@Override
	public void onSelectChanged(boolean en) {
		activity.setRightEnabled(en);
	}
}
