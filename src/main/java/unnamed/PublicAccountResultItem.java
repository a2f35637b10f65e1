/*
 * Search result row for a public account, built from a session, a connection or nothing. The base
 * class SearchResultItem resets each part of a reused row before calling these hooks. The first
 * item of its group shows a group title, and every row shows the icon, the title and content and
 * the time. The avatar is shown when a header URL exists. Item clicks and keyword clicks both
 * record the same stats event and open the public account chat list for the item's data id, and
 * the keyword is not used.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;

public class PublicAccountResultItem extends SearchResultItem {

    public PublicAccountResultItem() {
        super();
    }

    public PublicAccountResultItem(SessionModel model) {
        super(model);
    }

    public PublicAccountResultItem(ConnectionVO connectionVO) {
        super(connectionVO);
    }

    @Override
    void fillPlaceholderHolder(Activity context, PlaceholderHolder holder, int position) {
        // if it's the first item of the group, we show the title of it
        if (result.isFirstInGroup()) {

            holder.getGroupTitleView()
                    .setText(R.string.a1y);
            // Both the title and the header must be made visible, because bindHeader hid them just
            // before this call.
            holder.getGroupTitleView().setVisibility(View.VISIBLE);
            holder.getGroupHeaderView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    void fillAvatarHolder(Activity context, AvatarHolder holder, int position) {
        holder.getIconView().setVisibility(View.VISIBLE);
        String headUrl = result.getHeader();
        // With an empty URL no avatar is loaded, and bindAvatar has only set visibility, so the
        // view keeps whatever image it already had.
        if (!TextUtils.isEmpty(headUrl)) {
            holder.getAvatarView().loadAvatar(headUrl);
        }
    }

    @Override
    void fillTitleHolder(Activity context, TitleHolder holder, int position) {
        holder.getTitleView().setText(result.getTitle());
        // Null content shows as empty text; any other content object is shown through
        // String.valueOf.
        holder.getContentView().setText(result.getContent() == null ? "" : String.valueOf(result.getContent()));
        holder.getContentView().setVisibility(View.VISIBLE);
    }

    @Override
    void fillFooterHolder(Activity context, FooterHolder holder, int position) {
        // bindFooter has already set the time text; this call only makes it visible.
        holder.getTimeView().setVisibility(View.VISIBLE);
    }

    @Override
    void handleItemClick(Activity context, Object sender) {
        StatsTracker.clickButton("search_result_event_click");
        // Opens the chat list with 0 and the PublicPlatform session type; the keyword handler
        // below makes the identical call.
        PubAccountChatListActivity.openWithSession(context, getDataId(), getHeadUrl(), 0, SessionModel.SessionType.PublicPlatform);
    }

    @Override
    void handleKeywordClick(Activity context, Object sender, String keyword) {
        StatsTracker.clickButton("search_result_event_click");
        PubAccountChatListActivity.openWithSession(context, getDataId(), getHeadUrl(), 0, SessionModel.SessionType.PublicPlatform);
    }
}
