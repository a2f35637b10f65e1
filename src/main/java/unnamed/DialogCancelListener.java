/*
 * A stateless dialog click handler that passes every click, with its dialog and button index, to
 * the activity's static dismissDialog, so one shared instance serves any dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.android.babylon.story.activity.PickupStoryActivity;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
	
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private final static DialogCancelListener INSTANCE = new DialogCancelListener();
	
	private DialogCancelListener() {
	}
	
	public static DialogInterface.OnClickListener instance() {
		return INSTANCE;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PickupStoryActivity.dismissDialog(dialog, which);
	}
}
