/*
 * Binds a share unit and a tag to a dialog button. On click it hands both, together with the
 * dialog and the clicked button index, to the activity's onConfirmShare. Each instance carries its
 * own data, so the factory makes a new one for every dialog rather than sharing one.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.android.babylon.story.activity.PickupStoryActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	
	private final PickupStoryActivity activity;
	private final ShareUnit dialogInfo;
	private final String tag;
	
	private DialogClickListener(PickupStoryActivity act, ShareUnit info, String tag) {
		this.activity = act;
		this.dialogInfo = info;
		this.tag = tag;
	}
	
	public static DialogInterface.OnClickListener of(PickupStoryActivity act, ShareUnit info, String tag) {
		return new DialogClickListener(act, info, tag);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onConfirmShare(dialogInfo, tag, dialog, which);
	}
}
