package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ContextMenu;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionModel.SessionType;

import java.util.ArrayList;
import java.util.List;

/**
 * The event notice sessions of an account (one per event the user follows), as rows of the event
 * account list. A row opens the event's notice chat and offers delete on a long press.
 */
public class EventSessionHelper {

    /**
     * The account's event notice sessions, pinned first and newest first; empty for no account.
     */
    public static List<BaseSessionItem> loadSessionList(String accountId) {
        List<BaseSessionItem> items = new ArrayList<BaseSessionItem>();
        if (accountId == null || accountId.length() == 0) {
            return items;
        }
        List<SessionModel> models = SessionDbHelper.querySessionsByType(accountId, SessionType.EventNotice, 0);
        if (models != null) {
            for (SessionModel model : models) {
                if (model != null) {
                    items.add(new EventNoticeSessionItem(model));
                }
            }
        }
        return items;
    }

    /**
     * The row of one event session of the account, or null when it is not stored.
     */
    public static BaseSessionItem loadSession(String accountId, String sessionId) {
        if (sessionId == null) {
            return null;
        }
        SessionModel model = SessionDbHelper.queryBySessionId(accountId, SessionType.EventNotice, sessionId);
        return model == null ? null : new EventNoticeSessionItem(model);
    }

    /**
     * An event notice session: opens the event's notice chat with its unread count; the menu only
     * deletes.
     */
    public static class EventNoticeSessionItem extends OneToOneSessionItem {

        public EventNoticeSessionItem(SessionModel sessionModel) {
            super(sessionModel);
        }

        @Override
        public void onClick(Activity activity, View v, Object obj) {
            StatsTracker.clickButtonWithArgs("event_account_enter_id",
                    new String[]{"event_id=" + sessionModel.getDataId()});
            PubAccountChatListActivity.openWithSession(activity, getSessionId(), getSessionTitle(),
                    sessionModel.getUnreadCount(), SessionType.EventNotice);
        }

        @Override
        public void buildContextMenu(Context context, ContextMenu menu) {
            menu.add(0, 2, 1, context.getString(R.string.ib));
        }

        @Override
        public boolean onMenuItemSelected(Context context, int menuItemId) {
            if (menuItemId == 2) {
                deleteSession(context);
            }
            return true;
        }

        @Override
        public void deleteSession(Context context) {
            super.deleteSession(context);
            SessionHelper.deleteInternalSession(context, getSessionId(), SessionType.EventNotice.typeName());
        }
    }
}
