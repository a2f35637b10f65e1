/*
 * Opens the chat list of a public account and clears that account's unread count. run does all of
 * this synchronously and returns true, while open is empty. After zeroing the account's unread
 * count in the local session store, it re-reads the user's total unread count and broadcasts it to
 * reset the session tab count. It then posts a command carrying the account ID to the main
 * handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.sdk.android.common.MapTool;

/**
 * Pull a chat window.
 */
public class PubAccountChatAction extends BaseAction {

    private String pubName;

    /**
     * @param itemId  Public account ID.
     * @param pubName Public account name.
     */
    public PubAccountChatAction(final String itemId, final String pubName, final CommandListener listener) {
        super(itemId, listener);
        this.pubName = pubName;
    }

    @Override
    public boolean run(final Activity context) {
        PubAccountChatListActivity.open(context, itemId, pubName);
        final String loginId = UserSession.getInstance().getUid();
        SessionDbHelper.updateUnreadCount(context, loginId, SessionModel.SessionType.PublicPlatform, itemId, 0, false);
        // The total is queried after the update, so the broadcast count already excludes this
        // account's messages.
        final int sessionUnreadCount = SessionDbHelper.queryUnreadCount(context, loginId);
        Intent broadCastIntent = new Intent("com.selrovel.android.session.count");
        broadCastIntent.putExtra("reset_session_tab_count", sessionUnreadCount);
        context.sendBroadcast(broadCastIntent);
        MessageSender.send(
                MainHandler.getInstance(),
                new CommandRequest(
                        "Launch_From_notify",
                        MapTool.create().put("pubId", itemId).value()
                ));

        return true;
    }

    @Override
    public void open(Activity context) {
    }
}
