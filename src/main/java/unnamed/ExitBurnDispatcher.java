/*
 * Handles conversation events for burn-after-reading chats and acts only on the "OTO" type.
 * Opening a conversation queues its deletions, and closing it calls BurnReadSync.onBurnExited.
 * Each shown burned message reports its read time at once and pushes a read-receipt job. A
 * 3-second debounce on the main thread then sends only the newest job.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.babylon.im.chat.service.ExitBurnMsgReadSendJob;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

import java.util.Stack;

public class ExitBurnDispatcher implements ExitBurnListener {

    private Stack<ExitBurnMsgReadSendJob> pendingJobs = new Stack<ExitBurnMsgReadSendJob>();
    private Context context;
    private Handler handler;

    public ExitBurnDispatcher(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context.getApplicationContext();
    }

    @Override
    public void onConversationOpened(String conversationType, String conversationId) {
        if (!("OTO".equals(conversationType))) {
            return;
        }
        BurnQueueWorker.getInstance().enqueueConversation(conversationId);
    }

    @Override
    public void onMessageShown(String conversationType, ChatModel showedModel) {
        if (!("OTO".equals(conversationType))) {
            return;
        }
        String conversationId = showedModel.getConversationId();
        MessageVO messageVO = (MessageVO) showedModel.getContent();
        // Qualifies only messages flagged "exit_burned" whose isto() is false and whose chat
        // status is not 4. Each one restarts the 3-second wait, so messages shown less than 3
        // seconds apart lead to a single flush.
        if (("exit_burned".equals(messageVO.getFlag())) && !(showedModel.isto()) && showedModel.getChatStatus() != 4) {
            scheduleReadReceipt(conversationId, messageVO);

            pendingJobs.push(new ExitBurnMsgReadSendJob(conversationId, messageVO));
            handler.removeCallbacks(flushRunnable);
            handler.postDelayed(flushRunnable, 3 * 1000);
        }
    }

    private void scheduleReadReceipt(final String conversationId, final MessageVO messageVO) {
        // Uses the message's creation time as the read time, with modifyLocalDb false, so the
        // local session is left untouched.
        long readTime = messageVO.getCreatedAt().getTime();
        BurnReadSync.reportReadTime(conversationId, readTime, false);
    }

    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends the newest job and discards the older ones. Any offline task with the same
            // reference id is deleted first, so the job is not queued twice.
            ExitBurnMsgReadSendJob job = pendingJobs.pop();
            pendingJobs.clear();
            OfflineTaskManager.deleteTaskByRefId(context, UserSession.getInstance().getUid(), job.getCategory().name(), job.getReferenceId());
            OfflineTaskHelper.addSendJob(context, job);
        }
    };

    @Override
    public void onConversationClosed(String conversationType, String conversationId) {
        if (!("OTO".equals(conversationType))) {
            return;
        }
        BurnReadSync.onBurnExited(conversationId);
    }
}
