/*
 * Search result row for a group chat session. It shows the group header when the result is first
 * in its group. It shows a grid of member avatars when the header holds a list, or a fixed group
 * image otherwise, then the title with its count and the time view. Row and keyword taps both log
 * the contacts click event and open the chat list for the item's data id with type "MTM".
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.fastjson.JSONArray;
import com.selrovel.openapi.model.ConnectionVO;

import java.util.ArrayList;
import java.util.List;

public class GroupChatItem extends SearchResultItem {

    /**
     * Rebuilt on every avatar bind from the header JSON and handed to the grid adapter.
     */
    private List<String> avatarUrls;

    public GroupChatItem() {
        super();
    }

    public GroupChatItem(SessionModel session) {
        super(session);
    }

    public GroupChatItem(ConnectionVO connection) {
        super(connection);
    }

    @Override
    void fillPlaceholderHolder(Activity context, PlaceholderHolder holder, int position) {
        if (result.isFirstInGroup()) {
            holder.getGroupTitleView().setText(R.string.a1x);
            holder.getGroupTitleView().setVisibility(View.VISIBLE);
            holder.getGroupHeaderView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    void fillAvatarHolder(Activity context, AvatarHolder holder, int position) {
        String headPhotoUrl = result.getHeader();
        // A header with a comma is read as a JSON array of URLs, so ["u1","u2"] gives two grid
        // cells. A header without a comma, even a single URL, shows the fixed drawable l5 instead.
        if (!TextUtils.isEmpty(headPhotoUrl) && headPhotoUrl.contains(",")) {
            JSONArray avatarArray = JSONArray.parseArray(headPhotoUrl);
            avatarUrls = new ArrayList<String>();
            for (int i = 0; i < avatarArray.size(); i++) {
                avatarUrls.add(avatarArray.getString(i));
            }

            holder.getGridList().setVisibility(View.VISIBLE);
            holder.getAvatarView().setVisibility(View.GONE);
            // A new adapter is made on each bind, so the grid holds only the URLs of the item
            // being bound.
            AvatarGridAdapter mResultSmallAvatarAdapter = new AvatarGridAdapter(context);
            mResultSmallAvatarAdapter.setItems(avatarUrls);
            holder.getGridList().setAdapter(mResultSmallAvatarAdapter);
            mResultSmallAvatarAdapter.refresh();
        } else {
            holder.getAvatarView().setImageResource(R.drawable.l5);
        }
    }

    @Override
    void fillTitleHolder(Activity context, TitleHolder holder, int position) {
        holder.getTitleView().setText(result.getTitle());
        // A null count shows an empty string rather than the text null.
        holder.getCountView().setText(
                result.getCount() == null ? "" : String.valueOf(result.getCount()));
        holder.getCountView().setVisibility(View.VISIBLE);
    }

    @Override
    void fillFooterHolder(Activity context, FooterHolder holder, int position) {
        holder.getTimeView().setVisibility(View.VISIBLE);
    }

    @Override
    void handleItemClick(Activity context, Object sender) {
        StatsTracker.clickButton("search_result_contacts_click");
        ChatListLauncher.openChatList(context, getDataId(), "MTM",
                getHeadUrl(), 0, 1);
    }

    @Override
    void handleKeywordClick(Activity context, Object sender, String keyword) {
        StatsTracker.clickButton("search_result_contacts_click");
        ChatListLauncher.openChatList(context, getDataId(), "MTM",
                getHeadUrl(), 0, 1);
    }

}
