/*
 * Adapts BurnQueueWorker.deleteChat to an IntentConsumer: it binds a worker and a conversation id,
 * then casts each item to ChatModel and forwards it, so a non-ChatModel item throws
 * ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.model.ChatModel;

final class DeleteCallback implements IntentConsumer {
    private final BurnQueueWorker owner;
    private final String conversationId;

    private DeleteCallback(BurnQueueWorker worker, String conversationId) {
        this.owner = worker;
        this.conversationId = conversationId;
    }

    public static IntentConsumer create(BurnQueueWorker worker, String conversationId) {
        return new DeleteCallback(worker, conversationId);
    }

    @Override
    public void accept(Object o) {
        owner.deleteChat(conversationId, (ChatModel) o);
    }
}
