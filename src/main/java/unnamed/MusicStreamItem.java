/*
 * Feed stream row for music posts that hands the song card to a MusicViewItem. initContentViews
 * creates the item and inflates it. bindFeedExtras binds it with the first attachment. onRecycle
 * forwards to its recycle.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.selrovel.openapi.model.FeedVO;

public class MusicStreamItem extends FeedStreamItem {
    public MusicStreamItem(Activity activity) {
        super(activity);
    }

    private MusicViewItem musicViewItem;
    private View musicView;


    @Override
    protected void initContentViews(View mContentView) {
        super.initContentViews(mContentView);

        musicViewItem = new MusicViewItem(AbsEventViewItem.EventViewType.MUSIC);
        musicView = mContentView.findViewById(R.id.a8e);
        // Must run before bindFeedExtras and onRecycle, which both use the views looked up here.
        musicViewItem.onViewInflated(musicView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.kv;
    }

    @Override
    protected int getViewType() {
        return AbsEventViewItem.EventViewType.MUSIC.ordinal();
    }

    @Override
    public void bindFeedExtras(int position, View mContentView, FeedVO feed) {
        super.bindFeedExtras(position, mContentView, feed);

        // Needs at least one attachment, since get(0) on an empty list throws.
        musicViewItem.bindData(activity, feed, feed.getAttachments(), feed.getAttachments().get(0),
                position, isFromEventFlow());
    }

    @Override
    public void onRecycle() {
        // recycle refreshes the play status and the time display from XiamiPlayManager rather than
        // releasing anything.
        musicViewItem.recycle();
    }
}
