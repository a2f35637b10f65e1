/*
 * Feed stream row for text-only posts: it supplies only its layout, the TEXT view type and an
 * expand bottom margin of 12, and leaves all binding to FeedStreamItem.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;

public class TextStreamItem extends FeedStreamItem {
    public TextStreamItem(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.gd;
    }

    @Override
    protected int getExpandBottomMargin() {
        return 12;
    }

    @Override
    protected int getViewType() {
        return AbsEventViewItem.EventViewType.TEXT.ordinal();
    }

}
