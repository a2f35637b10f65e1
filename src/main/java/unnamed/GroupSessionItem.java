/*
 * Session row for a group chat. It builds a list of avatar urls from the model's header url and
 * shows them as a group avatar, with a fallback resource when the list is empty. A click opens a
 * route for a result and hands an ItemClickAction back, which later fills the Intent through
 * fillGroupIntent with the unread count taken at click time.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊会话
 */
public class GroupSessionItem extends OneToOneSessionItem {

    /**
     * 从headerUrl中的JSON数组解析出的头像地址
     */
    private List<String> avatarUrls = new ArrayList<String>(4);

    public GroupSessionItem(SessionModel sessionModel) {
        super(sessionModel);

        String avatars = sessionModel.getHeaderUrl();
        // Parsing runs only when the text contains a comma. A single-entry array such as ["a"] has
        // none, so it leaves the list empty and the default avatar is shown.
        if (!TextUtils.isEmpty(avatars) && avatars.contains(",")) {
            JSONArray avatarArray = JSONArray.parseArray(avatars);
            for (int i = 0; i < avatarArray.size(); i++) {
                avatarUrls.add(avatarArray.getString(i));
            }
        }
    }

    @Override
    protected void bindAvatar(Context context, SessionItemView view) {
        if (avatarUrls.size() > 0) {
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException.
            final Activity activity = (Activity) context;
            // The listener is set on the whole row view and calls onClick with null view and
            // param.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupSessionItem.this.onClick(activity, null, null);
                }
            });
            view.showGroupAvatars(avatarUrls);
            view.setBackgroundYellow(sessionModel.isSecretGroup());
        } else {
            view.showAvatarRes(R.drawable.ab1);
        }
    }

    @Override
    public void onClick(Activity activity, View v, Object obj) {
        // The unread count is captured now, so the Intent carries the count as it was at click
        // time.
        int unreadCount = sessionModel.getUnreadCount();
        // Request code 1; the Intent is filled later through ItemClickAction.
        UriRouter.openPathForResult(activity, R.string.ut, 1, ItemClickAction.create(this, unreadCount));
    }

    void fillGroupIntent(int unreadCount, Intent intent) {
        intent.putExtra("conversationId", getSessionId());
        intent.putExtra("conversationTitle", getSessionTitle());
        intent.putExtra("unreadCount", unreadCount);
        // "MTM" is a fixed type value for every group session.
        intent.putExtra("conversationType", "MTM");
        intent.putExtra("sessionTypeName", sessionModel.getDataType().typeName);
    }
}
