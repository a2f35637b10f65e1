/*
 * Opens a routed screen and passes a callback that writes the story id and a toStorySquare flag
 * into the Intent; run always returns true.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;

public class StoryCaptureCommand extends BaseAction {

    private long storyId;

    public StoryCaptureCommand(String id, CommandListener listner) {
        super(id, listner);
        // An empty or non-numeric id is logged rather than thrown, leaving storyId at 0, so the
        // Intent then carries 0.
        try {
            if (!TextUtils.isEmpty(id)) {
                storyId = Long.parseLong(id);
            }
        } catch (Exception e) {
            Logger2.errorOrFile("StoryRedirectCommand", e.getMessage(), e, true);
        }
    }

    @Override
    public boolean run(Activity activity) {
        return true;
    }

    @Override
    public void open(Activity activity) {
        UriRouter.route(activity, R.string.x8).navigate(StoryCaptureCallback.create(this));
    }

    void fillIntent(Intent intent) {
        intent.putExtra("storyId", storyId);
        intent.putExtra("toStorySquare", true);
    }
}
