/*
 * Feed stream row for link posts that hands the link card to a LinkViewItem. initContentViews
 * creates the item and gives it the inflated sub-view. bindFeedExtras passes the feed's attachment
 * list and its first attachment as the card data.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.selrovel.openapi.model.FeedVO;

public class LinkStreamItem extends FeedStreamItem {
    public LinkStreamItem(Activity activity) {
        super(activity);
    }

    // 链接
    private LinkViewItem linkViewItem;
    private View linkView;

    @Override
    protected void initContentViews(View mContentView) {
        super.initContentViews(mContentView);

        linkViewItem = new LinkViewItem(AbsEventViewItem.EventViewType.LINK);
        linkView = mContentView.findViewById(R.id.a6k);
        // Must run before bindFeedExtras, because bindData writes to the views LinkViewItem looks
        // up here.
        linkViewItem.onViewInflated(linkView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.j2;
    }

    @Override
    protected int getViewType() {
        return AbsEventViewItem.EventViewType.LINK.ordinal();
    }

    @Override
    public void bindFeedExtras(int position, View mContentView, FeedVO feed) {
        super.bindFeedExtras(position, mContentView, feed);

        // Needs at least one attachment, since get(0) on an empty list throws.
        linkViewItem.bindData(activity, feed, feed.getAttachments(), feed.getAttachments().get(0),
                position, isFromEventFlow());
    }
}
