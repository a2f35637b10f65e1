/*
 * Fixed session row for new-post notices. The avatar and title come from resources instead of the
 * model, and the row shows only its unread count. A click opens the new-post route with
 * NewPostAction and then logs a stats event. The one context menu entry deletes the session and
 * broadcasts a list update.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SessionModel;

/**
 * 新帖子提醒会话
 */
public class SystemSessionItem extends BaseSessionItem {

    public SystemSessionItem(SessionModel sessionModel) {
        super(sessionModel);
    }

    @Override
    protected void bindAvatar(Context context, SessionItemView view) {
        view.showAvatarRes(R.drawable.a34);
    }

    @Override
    protected void bindTitle(Context context, SessionItemView view) {
        view.setTitle(context.getString(R.string.a2e));
    }

    @Override
    protected void bindIndicators(Context context, SessionItemView view) {
        view.setUnreadCount(sessionModel.getUnreadCount());
        // The top marker is always hidden for this row.
        view.setTopVisible(false);
    }

    @Override
    public void onClick(Activity activity, View v, Object obj) {
        UriRouter.openPathWithAction(activity, R.string.x1, NewPostAction.getInstance());
        StatsTracker.clickButton("chatlist_event_newpost");
    }

    /**
     * Pushes a type-2 history entry with no path or value; the Intent is not read.
     */
    static void pushNewPostHistory(Intent intent) {
        TaskInfo entry = new TaskInfo();
        entry.type = 2;
        ActivityTracker.history.push(entry);
    }

    @Override
    public void buildContextMenu(Context context, ContextMenu menu) {
        menu.setHeaderTitle(getSessionTitle());
        // Same item id 2 and order as the public-account menu, so onMenuItemSelected treats any id
        // as delete.
        menu.add(0, 2, 1, context.getString(R.string.a15));
    }

    @Override
    public boolean onMenuItemSelected(Context context, int menuItemId) {
        deleteSession(context);
        return true;
    }

    public void deleteSession(Context context) {
        // Public sessions are registered first, then deletion runs with the user id captured when
        // this item was built.
        SessionHelper.registerPublicSessions();
        SessionHelper.deleteSession(context,
                getSessionId(),
                currentUserId,
                sessionModel.getDataType());
        // After deletion, a list update for this id is posted, then the deletion is logged with
        // the third argument set to true.
        updateSessionList(getSessionId());
        Logger2.infoOrFile("IM", "[Session]user delete session id:" + getSessionId(), true);
    }
}
