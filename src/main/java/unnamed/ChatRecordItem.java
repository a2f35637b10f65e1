/*
 * Search result row for chat records; SessionItemFactory uses it for both the single and the group
 * chat record keys. It only writes the group header, with its own header string, when the result
 * is first in its group. The avatar, title and footer hooks write nothing, and taps on the row or
 * a keyword do nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;

public class ChatRecordItem extends SearchResultItem {

    public ChatRecordItem() {
        super();
    }

    public ChatRecordItem(SessionModel session) {
        super(session);
    }

    public ChatRecordItem(ConnectionVO connection) {
        super(connection);
    }

    @Override
    void fillPlaceholderHolder(Activity context, PlaceholderHolder holder, int position) {
        // Rows after the first in the group leave the header views untouched.
        if (result.isFirstInGroup()) {
            holder.getGroupTitleView().setText(R.string.a1v);
            holder.getGroupTitleView().setVisibility(View.VISIBLE);
            holder.getGroupHeaderView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    void fillAvatarHolder(Activity context, AvatarHolder holder, int position) {

    }

    @Override
    void fillTitleHolder(Activity context, TitleHolder holder, int position) {

    }

    @Override
    void fillFooterHolder(Activity context, FooterHolder holder, int position) {

    }

    @Override
    void handleItemClick(Activity context, Object sender) {

    }

    @Override
    void handleKeywordClick(Activity context, Object sender, String keyword) {

    }

}
