/*
 * Schedules burn-after-reading database work on the database write pool, so every method returns
 * to its caller at once. Reporting a read time deletes older burned chats in "OTO" sessions.
 * Exiting a conversation marks its burned chats and queues them on BurnQueueWorker. A third method
 * clears a conversation's unread state.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.model.SessionModel;

public class BurnReadSync {

    /**
     * Skips sessions that are missing or not of subtype "OTO". With modifyLocalDb, work runs only
     * when the stored receiver read time is older: a stored 1000 and a lastReadTime of 1500
     * deletes and saves 1500, while a stored 1500 does nothing. Without it, the delete always runs
     * and the session is left unchanged.
     */
    public static void reportReadTime(final String conversationId, final long lastReadTime, final boolean modifyLocalDb) {
        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                SessionModel sessionModel = SessionDbHelper.querySessionById(conversationId);
                if (sessionModel == null || !("OTO".equals(sessionModel.getSessionSubType()))) {
                    return;
                }
                boolean shouldReport = modifyLocalDb ? (sessionModel.getReceiverReadTime() < lastReadTime) : true;
                if (shouldReport) {
                    ChatMessageDao.deleteChatsBeforeTime(conversationId, lastReadTime, "exit_burned", modifyLocalDb, "0");
                    if (modifyLocalDb) {
                        SessionDbHelper.updateReceiverReadTime(UserSession.getInstance().getUid(), SessionModel.SessionType.Chat, conversationId, lastReadTime);
                    }
                    String logMessage = String.format("set I had read out burn message on: %s after: %d ", conversationId, lastReadTime);
                    Logger2.infoOrFile("BURN_MESSAGE", logMessage, true);
                }
            }
        });
    }


    public static void onBurnExited(final String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                // Marking happens before the enqueue, so the worker's query runs after the marks
                // are written.
                ChatMessageDao.markChatsNeedDelete(conversationId, "exit_burned", "0");
                BurnQueueWorker.getInstance().enqueueConversation(conversationId);
                ChatMessageDao.deleteSystemChats(conversationId, "0");
            }
        });
    }

    public static void clearUnreadState(final String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                ChatMessageDao.clearUnread("", conversationId, "0", false);
            }
        });
    }
}
