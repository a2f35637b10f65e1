/*
 * Renders a video attachment of an event feed as a thumbnail in a BigPicView, and opens the video
 * player when it is tapped. onViewInflated must run before bindData, because bindData writes into
 * the view it stores.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.bigpic.widget.BigPicView;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.alibaba.android.babylon.biz.media.VideoPlayerActivity;
import com.selrovel.openapi.model.FeedVO;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class StoryVideoViewItem extends AbsEventViewItem {
    private BigPicView picView;

    public StoryVideoViewItem(EventViewType eventViewType) {
        super(eventViewType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ol;
    }

    @Override
    public int bindData(Activity act, FeedVO feedVO, List<Map<String, Object>> attachments, Map<String, Object> attachment, int position, boolean isFromFlow) {
        // The attachment map is untyped, so each value is cast to the type this code expects.
        String videoPicUrl = (String) (attachment.get("thumbnail"));
        int videoduration = 0;
        // Without a duration entry the model gets 0; a non-Integer value would throw
        // ClassCastException.
        if (attachment.get("duration") != null) {
            videoduration = ((Integer) attachment.get("duration")).intValue();
        }
        final String videoUrl;
        // playLink wins when it is non-empty; otherwise link is used. If both are empty, the item
        // is not bound and -1 is returned.
        if (TextUtils.isEmpty((String) attachment.get("playLink"))) {
            videoUrl = (String) attachment.get("link");
        } else {
            videoUrl = (String) attachment.get("playLink");
        }
        final String localLink = (String) attachment.get("localLink");
        if (TextUtils.isEmpty(videoUrl)) {
            // no playable link
            return -1;
        } else {
            BigPicVideoModel model = new BigPicVideoModel();
            model.setThumbnailUrl(videoPicUrl);
            model.setDuration(videoduration);
            model.setVideoPath(videoUrl);
            model.setLocalPath(localLink);
            picView.bindModel(model);
            // Replaces any listener from an earlier bind, so a recycled view always plays the
            // latest URL.
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsTracker.clickButtonWithArgs("video_play_on_story", new String[]{"obj_id=" + videoUrl});
                    Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
                    // NEW_TASK lets the player start from the view's context even when it is not
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("localLink", localLink);
                    v.getContext().startActivity(intent);
                }
            });
            return 0;
        }
    }

    @Override
    public int onViewInflated(View viewItem) {
        // The inflated root must itself be a BigPicView, or this cast fails.
        this.picView = (BigPicView) viewItem;
        return 0;
    }

    @Override
    public int recycle() {
        return 0;
    }
}
