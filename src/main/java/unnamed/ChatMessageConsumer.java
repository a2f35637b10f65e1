/*
 * Binds a conversation id and a chat model so that accept can pass them to the static
 * ChatListActivity.notifyChatListener, together with its argument cast to ExitBurnListener. No
 * activity instance is needed because the call is static.
 */
package unnamed;

import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;
import com.alibaba.android.babylon.model.ChatModel;

public final class ChatMessageConsumer implements IntentConsumer {

    private final String conversationId;
    private final ChatModel model;

    private ChatMessageConsumer(String conversationId, ChatModel model) {
        this.conversationId = conversationId;
        this.model = model;
    }

    public static IntentConsumer wrap(String conversationId, ChatModel model) {
        return new ChatMessageConsumer(conversationId, model);
    }


    @Override
    public void accept(Object o) {
        ChatListActivity.notifyChatListener(conversationId, model, (ExitBurnListener) o);
    }
}
