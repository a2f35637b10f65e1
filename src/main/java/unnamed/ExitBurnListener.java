/*
 * Callbacks for a conversation being opened, for a message in it being shown, and for the
 * conversation being closed, each with the conversation's type.
 */
package unnamed;

import com.alibaba.android.babylon.model.ChatModel;

public interface ExitBurnListener {
    void onConversationOpened(String conversationType, String conversationId);

    void onMessageShown(String conversationType, ChatModel showedModel);

    void onConversationClosed(final String conversationType, final String conversationId);
}
