/*
 * A Provider that reports, on each get call, whether the bound share dialog is showing on the
 * activity. It returns the boxed result of isDialogShowing, and the check runs at call time, not
 * at construction.
 */
package unnamed;

import com.alibaba.android.babylon.story.activity.PickupStoryActivity;
import com.alibaba.android.babylon.story.widget.ShareStoryDialog;

public final class StoryShareAction implements Provider {
	
	private final PickupStoryActivity activity;
	private final ShareStoryDialog dialog;
	
	private StoryShareAction(PickupStoryActivity act, ShareStoryDialog dlg) {
		this.activity = act;
		this.dialog = dlg;
	}
	
	public static Provider of(PickupStoryActivity act, ShareStoryDialog dlg) {
		return new StoryShareAction(act, dlg);
	}
	
	@Override
	public Object get() {
		return activity.isDialogShowing(dialog);
	}
}
