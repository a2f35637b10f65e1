/*
 * Search result row for an event notice session. When the result is first in its group it shows
 * the group header. It shows the icon view, the avatar from the result's header URL, the title
 * with its count, and the time view. A row tap and a keyword tap both log the same click event and
 * open PubAccountChatListActivity for the item's data id as an EventNotice session; the keyword
 * itself is not used.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;

public class EventNoticeItem extends SearchResultItem {

    public EventNoticeItem() {
        super();
    }

    public EventNoticeItem(SessionModel session) {
        super(session);
    }

    public EventNoticeItem(ConnectionVO connection) {
        super(connection);
    }

    @Override
    void fillPlaceholderHolder(Activity context, PlaceholderHolder holder, int position) {
        if (result.isFirstInGroup()) {
            holder.getGroupTitleView().setText(R.string.a1y);
            holder.getGroupTitleView().setVisibility(View.VISIBLE);
            holder.getGroupHeaderView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    void fillAvatarHolder(Activity context, AvatarHolder holder, int position) {
        // The icon view is made visible on every bind, whether or not an avatar URL is present.
        holder.getIconView().setVisibility(View.VISIBLE);

        String headPhotoUrl = result.getHeader();
        // An empty or null header URL skips loading, so the avatar view is left as it was.
        if (!TextUtils.isEmpty(headPhotoUrl)) {
            holder.getAvatarView().loadAvatar(headPhotoUrl);
        }
    }

    @Override
    void fillTitleHolder(Activity context, TitleHolder holder, int position) {
        holder.getTitleView().setText(result.getTitle());
        holder.getCountView().setText(String.valueOf(result.getCount()));
        holder.getCountView().setVisibility(View.VISIBLE);
    }

    @Override
    void fillFooterHolder(Activity context, FooterHolder holder, int position) {
        // This method sets no text on the time view, only its visibility.
        holder.getTimeView().setVisibility(View.VISIBLE);
    }

    @Override
    void handleItemClick(Activity context, Object sender) {
        StatsTracker.clickButton("search_result_event_click");
        PubAccountChatListActivity.openWithSession(context, getDataId(), getHeadUrl(),
                0, SessionModel.SessionType.EventNotice);
    }

    @Override
    void handleKeywordClick(Activity context, Object sender, String keyword) {
        StatsTracker.clickButton("search_result_event_click");
        PubAccountChatListActivity.openWithSession(context, getDataId(), getHeadUrl(),
                0, SessionModel.SessionType.EventNotice);
    }

}
