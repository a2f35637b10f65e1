/*
 * Base for one row of the session list, wrapping a SessionModel. Getters and setters read through
 * to the model. bindHolder fills a SessionItemView by calling the subclass's avatar, title and
 * indicator binders in that order. The static helpers post command requests to MainHandler so that
 * the session list refreshes or chat data is cleared.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;

import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.sdk.android.common.MapTool;

public abstract class BaseSessionItem {

    protected SessionModel sessionModel;
    protected String currentUserId;

    public BaseSessionItem(SessionModel sessionModel) {
        this.sessionModel = sessionModel;
        // The user id is read once, when the item is built, and stays fixed even if the session's
        // user changes later.
        this.currentUserId = UserSession.getInstance().getUid();
    }

    public String getSessionId() {
        return sessionModel.getDataId();
    }

    public void setContent(String msg) {
        sessionModel.setContent(msg);
    }

    public int getUnreadCount() {
        return sessionModel.getUnreadCount();
    }

    public String getSessionTitle() {
        return sessionModel.getSessionTitle();
    }

    public void setUnreadCount(int count) {
        sessionModel.setUnreadCount(count);
    }

    public SessionModel.SessionType getSessionType() {
        return sessionModel.getDataType();
    }

    public boolean hasMentionMe() {
        // True when the model's at-me string is non-empty; both null and "" count as no mention.
        return !TextUtils.isEmpty(sessionModel.getSessionAtMe());
    }

    public abstract void onClick(Activity activity, View v, Object param);

    public void bindHolder(Context mContext, SessionItemView view) {
        bindAvatar(mContext, view);
        bindTitle(mContext, view);
        bindIndicators(mContext, view);
    }

    protected abstract void bindAvatar(Context context, SessionItemView view);

    protected abstract void bindTitle(Context mContext, SessionItemView view);

    protected abstract void bindIndicators(Context mContext, SessionItemView view);

    public abstract void buildContextMenu(Context context, ContextMenu menu);

    public abstract boolean onMenuItemSelected(Context context, int menuItemId);

    /**
     * 通知更新会话列表
     */
    public static void updateSessionList(String sessionId) {
        // The payload is a one-entry map under "sessionId"; a null id is put into the map as it
        // is.
        final CommandRequest request = new CommandRequest("update_session_list",
                MapTool.create().put("sessionId", sessionId).value());
        MessageSender.send(MainHandler.getInstance(), request);
    }

    public static void clearChatData() {
        // This command carries no payload, only its name.
        final CommandRequest request = new CommandRequest("clear_chat_data", null);

        MessageSender.send(MainHandler.getInstance(), request);
    }
}
