/*
 * Sends an image that already has server URLs as a mini message, so the job carries only a picture
 * URL and a thumbnail URL. It fills in the hooks of AbsMiniMsgSendJob: the attachment list, the
 * SDK share call, the session preview text and the error log tag. The send result needs no extra
 * handling here. After sending, sendMessage posts an "activity_redirect" command to the main
 * handler, and its type depends on the screen recorded in from.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.TaskFromCategory;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.SendJobListener;

public class MiniRepeatImageMsgSendJob extends AbsMiniMsgSendJob {

    private static final long serialVersionUID = 1L;

    /**
     * picUrl goes both into the attachment map and into the share call; thumbUrl is used only in
     * the attachment map.
     */
    protected String picUrl = null;
    protected String thumbUrl = null;
    /**
     * Records which screen started the job; sendMessage reads it to pick the redirect type.
     */
    private TaskFromCategory from;

    public MiniRepeatImageMsgSendJob(String conversationId,
                               List<String> receivers, String picUrl, String thumbUrl,
                               String burnFlag, TaskFromCategory from, TaskCategory categoryType) {
        super(conversationId, receivers, burnFlag, categoryType);
        this.picUrl = picUrl;
        this.from = from;
        this.thumbUrl = thumbUrl;
    }

    @Override
    protected List<Map<String, Object>> getMessageAttachments() {
        // Always a one-element list, built by getPhotoMap from the two URLs.
        List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
        attachments.add(getPhotoMap(picUrl, this.thumbUrl));
        return attachments;
    }

    @Override
    protected void executeSend(Context activity, SendJobListener observer) {
        // Only picUrl is sent to shareMiniImageMessage, together with receivers, UUID and burn
        // flag; the callback from the base class reports back to observer.
        Selrovel.getMessageService().shareMiniImageMessage(getJobConversationId(), mReceiverIds,
                getUUID(), picUrl, mFlag, getMiniSendCallback(activity, observer));
    }

    @Override
    protected final void processMiniSendResult(Map<String, Object> miniResult, ChatModel chatModel) {

    }

    @Override
    protected String getSessionContent(Context activity) {
        // Fixed preview "[图片]" ("[Image]") stands in for the URL as session content.
        return "[图片]";
    }

    @Override
    protected String getErrorTagInfo() {
        return "sendMiniImageMessage---->>>:";
    }

    @Override
    protected void sendMessage(ChatModel chatModel) {
        // Enum constants are compared by reference. A from value other than RECENT_IM, SINGLE or
        // GROUP, null included, posts no command; for example, from == GROUP posts type "group"
        // with chatModel as model.
        if(TaskFromCategory.RECENT_IM == this.from) {
            MessageSender.send(
                MainHandler.getInstance(),
                new CommandRequest(
                    "activity_redirect",
                    MapTool.create().put("type", "recent").put("model", chatModel).value()
                )
            );
        } else if(TaskFromCategory.SINGLE == this.from) {
            MessageSender.send(
                MainHandler.getInstance(),
                new CommandRequest(
                    "activity_redirect",
                    MapTool.create().put("type", "single").put("model", chatModel).value()
                )
            );
        } else if(TaskFromCategory.GROUP == this.from) {
            MessageSender.send(
                MainHandler.getInstance(),
                new CommandRequest(
                    "activity_redirect",
                    MapTool.create().put("type", "group").put("model", chatModel).value()
                )
            );
        }
    }

}
