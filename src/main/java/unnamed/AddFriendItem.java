/*
 * Search result row that leads to friend search. When the result is first in its group it shows a
 * group header; it always shows a fixed icon, and shows the title with a count or content beside
 * it. Tapping the row opens SearchActivity. Tapping a keyword opens it prefilled with that
 * keyword. Both taps log the same click event first.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.SearchActivity;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;

public class AddFriendItem extends SearchResultItem {

    public AddFriendItem() {
        super();
    }

    public AddFriendItem(SessionModel session) {
        super(session);
    }

    public AddFriendItem(ConnectionVO connection) {
        super(connection);
    }

    @Override
    void fillPlaceholderHolder(Activity context, PlaceholderHolder holder, int position) {

        // Only the first row of its group writes the header; other rows leave these views
        // untouched.
        if (result.isFirstInGroup()) {
            holder.getGroupTitleView().setText(R.string.a1w);
            holder.getGroupTitleView().setVisibility(View.VISIBLE);
            holder.getGroupHeaderView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    void fillAvatarHolder(Activity context, AvatarHolder holder, int position) {
        // set add friend icon
        holder.getAvatarView().setImageResource(R.drawable.a5n);
    }

    @Override
    void fillTitleHolder(Activity context, TitleHolder holder, int position) {
        // Below, a non-null count wins: count 3 shows "3"; a null count with content "abc" shows
        // "abc"; both null shows an empty string.
        holder.getTitleView().setText(result.getTitle());
        // Beside the title: the line the search list writes for it (setTitle: look for the keyword
        // among new friends); its count where there is one.
        holder.getCountView().setText(result.getCount() != null ? String.valueOf(result.getCount())
                : result.getContent() == null ? "" : String.valueOf(result.getContent()));
        // The count view is made visible even when the text chosen above is empty.
        holder.getCountView().setVisibility(View.VISIBLE);
    }

    @Override
    void fillFooterHolder(Activity context, FooterHolder holder, int position) {
        // Add friend has no footer content
    }

    @Override
    void handleItemClick(Activity context, Object sender) {
        StatsTracker.clickButton("search_result_morefriends_click");
        SearchActivity.launch(context);
    }

    @Override
    void handleKeywordClick(Activity context, Object sender, String keyword) {
        StatsTracker.clickButton("search_result_morefriends_click");
        SearchActivity.launchWithText(context, keyword);
    }

}
