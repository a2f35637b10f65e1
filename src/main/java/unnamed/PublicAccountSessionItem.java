/*
 * Session row for a public account. Its avatar depends on the account's data id. A click logs a
 * stats event and opens a route, handing over DeleteSessionAction, which fills the Intent through
 * fillIntent. The context menu adds one delete entry, and deleting runs the parent's deletion and
 * then an internal deletion typed as PublicPlatform.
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
 * 公众号会话
 */
public class PublicAccountSessionItem extends OneToOneSessionItem {

    public PublicAccountSessionItem(SessionModel sessionModel) {
        super(sessionModel);
    }

    @Override
    protected void bindAvatar(Context context, SessionItemView view) {
        // The id "1783101" always uses the bundled drawable. The id "53903565" uses it only when
        // the header url is null. All other ids load the header url as it is.
        if ("1783101".equals(sessionModel.getDataId())) {
            view.showAvatarRes(R.drawable.a7v);
        }else if ("53903565".equals(sessionModel.getDataId())) {
            if(sessionModel.getHeaderUrl() == null) {
                view.showAvatarRes(R.drawable.a7v);
            } else{
                view.showAvatarUrl(sessionModel.getHeaderUrl());
            }
        } else {
            view.showAvatarUrl(sessionModel.getHeaderUrl());
        }
    }

    @Override
    public void onClick(Activity activity, View v, Object obj) {
        StatsTracker.clickButtonWithArgs("pub_account_enter_id",
                new String[] {"pub_id=" + sessionModel.getDataId()});
        UriRouter.openPathWithAction(activity, R.string.x0, DeleteSessionAction.create(this));
    }

    void fillIntent(Intent intent) {
        intent.putExtra("conversationId", getSessionId());
        intent.putExtra("conversationTitle", getSessionTitle());
        intent.putExtra("sessionType", SessionModel.SessionType.PublicPlatform);
        // The unread count is always sent as 0 for public accounts.
        intent.putExtra("unreadCount", 0);

        // Each time an Intent is filled, a history entry of type 2 is pushed, with the session id
        // as path and the title as value.
        TaskInfo entry = new TaskInfo();
        entry.type = 2;
        entry.path = getSessionId();
        entry.value = getSessionTitle();
        ActivityTracker.history.push(entry);
    }

    @Override
    public void buildContextMenu(Context context, ContextMenu menu) {
        super.buildContextMenu(context, menu);
        // Item id 2, order 1, added after whatever the parent menu adds.
        menu.add(0, 2, 1, context.getString(R.string.ib));
    }

    @Override
    public boolean onMenuItemSelected(Context context, int menuItemId) {
        // Any menu item id leads to deletion, and true is returned every time.
        deleteSession(context);
        return true;
    }

    @Override
    public void deleteSession(Context context) {
        // The parent's deletion runs before the internal deletion with the PublicPlatform type
        // name.
        super.deleteSession(context);
        SessionHelper.deleteInternalSession(context, getSessionId(),
                SessionModel.SessionType.PublicPlatform.typeName());
    }
}
