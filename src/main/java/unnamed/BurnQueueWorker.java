/*
 * Runs a background queue that purges burned chats of whole conversations. Callers add a
 * conversation id with a secret flag and submit this runnable to the shared single pool. Each run
 * drains the queue and loads one batch of chats per entry. For every chat it removes the local
 * files through BurnFileCleaner, then deletes the row through ChatMessageDao. init must be called
 * first, so that the context used for file cleanup is set.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.ChatModel;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BurnQueueWorker implements Runnable {

    class ConversationHolder {
        String conversationId;
        boolean secret;

        private ConversationHolder() {
        }
    }

    /**
     * A concurrent queue, so callers on any thread can enqueue while a pool thread polls.
     */
    private Queue<ConversationHolder> holders = new ConcurrentLinkedQueue<ConversationHolder>();
    private Context appContext;

    private BurnQueueWorker() {
    }

    public static BurnQueueWorker getInstance() {
        return WorkerHolder.instance;
    }

    /**
     * Only queues the entry; nothing is processed until startWorker or enqueueAndRun submits a
     * run.
     */
    public void enqueue(String conversationId, boolean secret) {
        holders.offer(createHolder(conversationId, secret));
    }

    public void enqueueConversation(String conversationId) {
        enqueueAndRun(conversationId, false);
    }

    public void enqueueAndRun(String conversationId, boolean secret) {
        enqueue(conversationId, secret);
        startWorker();
    }

    /**
     * Every call submits another run of the same instance; a run that finds the queue already
     * drained ends at once.
     */
    public void startWorker() {
        ThreadPools.getSinglePool().execute(this);
    }

    @Override
    public void run() {
        while (!holders.isEmpty()) {
            ConversationHolder poll = holders.poll();
            String conversationId = poll.conversationId;
            // Entries with an empty id are dropped without a query.
            if (!TextUtils.isEmpty(conversationId)) {
                List<ChatModel> chatModels = queryChatModels(poll);
                if (chatModels != null && !chatModels.isEmpty()) {
                    long ts = System.currentTimeMillis();
                    Log.d("Exit_Burn", "start delete:" + ts + " @" + conversationId);
                    FluentList.forEachItem(chatModels, DeleteCallback.create(this, conversationId));
                    Log.d("Exit_Burn", "end " + chatModels.size() + " cos:" + (System.currentTimeMillis() - ts) + " @" + conversationId);
                }
            }
        }
    }

    void deleteChat(String conversationId, ChatModel chat) {
        BurnFileCleaner.getInstance().cleanUpChatModel(appContext, chat);
        ChatMessageDao.deleteChatByChatId(null, conversationId, chat.getDataId(), "0", TaskCategory.PSMS.name(), false);
    }

    /**
     * Secret conversations take up to 100 chats from queryPendingChats, others up to 300 from
     * queryNeedDeleteChats. Only one query runs per queued entry, so chats beyond the limit wait
     * until the conversation is queued again.
     */
    private List<ChatModel> queryChatModels(ConversationHolder conversationHolder) {
        List<ChatModel> chatModels = conversationHolder.secret
                ? ChatMessageDao.queryPendingChats(conversationHolder.conversationId, "0", 100)
                : ChatMessageDao.queryNeedDeleteChats(conversationHolder.conversationId, "0", 300);
        return chatModels;
    }

    private ConversationHolder createHolder(String conversationId, boolean secret) {
        ConversationHolder holder = new ConversationHolder();
        holder.conversationId = conversationId;
        holder.secret = secret;
        return holder;
    }

    /**
     * Keeps the application context rather than the given one, so the singleton holds no Activity.
     * Must run before any run that deletes chats.
     */
    public void init(Context context) {
        this.appContext = context.getApplicationContext();
    }

    static class WorkerHolder {
        static BurnQueueWorker instance = new BurnQueueWorker();
    }
}
