/*
 * Parses story and snip ids from strings, keeps a cover URL, and opens the story video player with
 * all three; run always returns true.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

public class StoryDetailCommand extends BaseAction {

    private String coverUrl;
    private long storyId;
    private long snipId;

    public StoryDetailCommand(String id, String snipId, String coverUrl, CommandListener listner) {
        super(id, listner);
        this.coverUrl = coverUrl;
        // Both parses share one try, so a bad story id also skips the snip id. Any id not parsed
        // stays 0, and a non-numeric value is logged instead of thrown.
        try {
            if (!TextUtils.isEmpty(id)) {
                storyId = Long.parseLong(id);
            }
            if (!TextUtils.isEmpty(snipId)) {
                this.snipId = Long.parseLong(snipId);
            }
        } catch (Exception e) {
            Logger2.error("StoryRedirectCommand", e.getMessage(), e);
        }
    }

    @Override
    public boolean run(Activity activity) {
        return true;
    }

    @Override
    public void open(Activity activity) {
        StoryVideoActivity.launchFromPush(activity, storyId, snipId, coverUrl);
    }
}
