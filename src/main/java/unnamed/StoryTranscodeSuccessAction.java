/*
 * An Rx callback for a finished transcode. Each emitted value is cast to a transcode result and
 * handed, together with the provider and share callback fixed at creation, to the activity's
 * static onShareSucceeded. The provider is passed itself, not its value, so onShareSucceeded can
 * call get when the result arrives.
 */
package unnamed;

import com.alibaba.android.babylon.story.activity.PickupStoryActivity;
import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;
import com.alibaba.android.babylon.story.widget.ShareStoryDialog;

import rx.functions.Action1;

public final class StoryTranscodeSuccessAction implements Action1 {
	
	private final Provider source;
	private final ShareStoryDialog.ShareCallback listener;
	
	private StoryTranscodeSuccessAction(Provider src, ShareStoryDialog.ShareCallback listener) {
		this.source = src;
		this.listener = listener;
	}
	
	public static Action1 of(Provider src, ShareStoryDialog.ShareCallback listener) {
		return new StoryTranscodeSuccessAction(src, listener);
	}
	
	@Override
	public void call(Object param) {
		// Any value of another type throws ClassCastException here, before onShareSucceeded runs.
		PickupStoryActivity.onShareSucceeded(source, listener, (GenerateTranscodeResult) param);
	}
}
