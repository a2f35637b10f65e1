/*
 * Adapts an IntentConsumer callback to ChatListActivity.notifyIdListener. wrap binds an activity
 * and a conversation id; accept casts its argument to ExitBurnListener and forwards both, so a
 * non-null argument of another type throws ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;

public final class ChatListSecondaryConsumer implements IntentConsumer {

    private final String conversationId;
    private final ChatListActivity activity;

    private ChatListSecondaryConsumer(ChatListActivity activity, String conversationId) {
        this.activity = activity;
        this.conversationId = conversationId;
    }

    public static IntentConsumer wrap(ChatListActivity activity, String conversationId) {
        return new ChatListSecondaryConsumer(activity, conversationId);
    }

    @Override
    public void accept(Object o) {
        activity.notifyIdListener(conversationId, (ExitBurnListener) o);
    }
}
