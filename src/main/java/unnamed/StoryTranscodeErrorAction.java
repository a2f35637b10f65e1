/*
 * An Rx callback for a failed transcode. It casts the emitted value to Throwable and passes it,
 * with the provider and share callback fixed at creation, to the activity's static onShareFailed.
 * It holds the same two fields as the success action.
 */
package unnamed;

import com.alibaba.android.babylon.story.activity.PickupStoryActivity;
import com.alibaba.android.babylon.story.widget.ShareStoryDialog;

import rx.functions.Action1;

public final class StoryTranscodeErrorAction implements Action1 {
	
	private final Provider source;
	private final ShareStoryDialog.ShareCallback listener;
	
	private StoryTranscodeErrorAction(Provider src, ShareStoryDialog.ShareCallback listener) {
		this.source = src;
		this.listener = listener;
	}
	
	public static Action1 of(Provider src, ShareStoryDialog.ShareCallback listener) {
		return new StoryTranscodeErrorAction(src, listener);
	}
	
	@Override
	public void call(Object param) {
		// A value that is not a Throwable throws ClassCastException here, before the activity is
		// reached.
		PickupStoryActivity.onShareFailed(source, listener, (Throwable) param);
	}
}
