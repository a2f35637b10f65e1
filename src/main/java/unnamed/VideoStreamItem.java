/*
 * Feed stream row for video posts that hands the video card to a StoryVideoViewItem.
 * initContentViews creates the item and gives it the inflated sub-view. bindFeedExtras binds it
 * with the attachment list and the first attachment.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.selrovel.openapi.model.FeedVO;

public class VideoStreamItem extends FeedStreamItem {
    public VideoStreamItem(Activity activity) {
        super(activity);
    }

    private View videoView;
    private StoryVideoViewItem videoViewItem;

    @Override
    protected void initContentViews(View mContentView) {
        super.initContentViews(mContentView);

        videoViewItem = new StoryVideoViewItem(AbsEventViewItem.EventViewType.VIDEO);
        videoView = mContentView.findViewById(R.id.l_);
        // Must run before bindFeedExtras, because bindData writes to the views found here.
        videoViewItem.onViewInflated(videoView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.o3;
    }

    @Override
    public void bindFeedExtras(int position, View mContentView, FeedVO feed) {
        super.bindFeedExtras(position, mContentView, feed);

        // Needs at least one attachment, since get(0) on an empty list throws.
        videoViewItem.bindData(activity, feed, feed.getAttachments(), feed.getAttachments().get(0),
                position, isFromEventFlow());
    }

    @Override
    protected int getViewType() {
        return AbsEventViewItem.EventViewType.VIDEO.ordinal();
    }
}
