package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.im.chat.job.AbsMiniMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniTextMsgSendJob;

import java.util.concurrent.atomic.AtomicInteger;

public class PingPongSender implements Command {

    private AtomicInteger counter = new AtomicInteger(0);
    AbsMiniMsgSendJob sendJob;
    private long delayMillis = 100L;

    private String targetId;

    /**
     * Holds the single instance; clearInstance nulls it, so the next getInstance builds a fresh
     * sender.
     */
    static class InstanceHolder {
        static PingPongSender instance = null;

        static void createInstance() {
            instance = new PingPongSender();
        }
    }

    public static PingPongSender getInstance() {
        if (InstanceHolder.instance == null) {
            InstanceHolder.createInstance();
        }
        return InstanceHolder.instance;
    }

    public static void clearInstance() {
        InstanceHolder.instance = null;
    }

    public static PingPongSender peekInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void execute(Context context) {
        // The target is the last conversation ID; until start runs, targetId is null and sends are
        // skipped.
        targetId = getTargetId();
        if (TextUtils.isEmpty(targetId)) {
            // After this, peekInstance returns null.
            clearInstance();
        } else {
            // Restarts the sent count at zero for this run; this job is replaced on every send.
            counter.set(0);
            sendJob = new MiniTextMsgSendJob(
                    targetId
                    , null
                    , "temp"
                    , "general"
                    , false
                    , null
                    , TaskCategory.PSMS
            );
        }
    }

    public void sendMessage(Context context, String text) {
        try {
            // Blocks the calling thread 100 ms before every send.
            Thread.sleep(delayMillis);
            sendMessageJob(context, text);
            // The count rises even when sendMessageJob skips an empty text.
            Logger2.debug("terminal", "send msg:" + counter.incrementAndGet());
        } catch (Throwable e) {
            // Any failure, including an interrupted sleep, is logged and swallowed, not rethrown.
            Logger2.error("terminal", e == null ? "send pingpong error" : e.getMessage());
        }
    }

    private void sendMessageJob(Context context, String text) {
        // Needs both a target and a text; otherwise no job is saved.
        if (!TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(text)) {
            sendJob = new MiniTextMsgSendJob(
                    targetId
                    , null
                    , text
                    , "general"
                    , false
                    , null
                    , TaskCategory.PSMS
            );
            sendJob.setReferenceId(targetId);
            SendJobService.saveJob(context, sendJob);
        }
    }

    private final String getTargetId() {
        return ConversationState.getInstance().getLastConversationId();
    }

}
