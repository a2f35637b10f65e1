/*
 * Builds and sends a magic-face (sticker) message. The constructor copies the category id, face id
 * and the image, gif and sound URLs out of an EmoiDetailModel. The overridden AbsMiniMsgSendJob
 * hooks then turn those values into an attachment map, a session preview label, a service send
 * call and a redirect command. executeSend uses the public-platform service when the job category
 * is PUBSMS and the message service otherwise, and both calls receive getMiniSendCallback. The gif
 * and sound URLs only add optional attachment keys and choose the preview label.
 */
package com.alibaba.android.babylon.biz.im.chat.jobs;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.im.chat.job.AbsMiniMsgSendJob;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.TaskFromCategory;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.EmotionManager;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.SendJobListener;
import unnamed.StatsTracker;

/**
 * Sends a magic face (sticker) message.
 */
public class MiniMagicFaceMsgSendJob extends AbsMiniMsgSendJob {

    private static final long serialVersionUID = -3342329827406102548L;

    private String              categoryId;
    private String              faceId;
    /**
     * Static image URL from EmotionManager.getImageUrl; it is stored under the imgUrl key of the
     * attachment.
     */
    private String              url         = null;

    private String              gifUrl2     = null;

    private String              soundUrl2   = null;

    /**
     * Origin of the send; sendMessage reads it to choose which redirect command to post.
     */
    private TaskFromCategory    from;

    public MiniMagicFaceMsgSendJob(String conversationId, List<String> receiverIds, EmoiDetailModel model, TaskFromCategory mTaskFrom,
            String flag, TaskCategory category) {
        super(conversationId, receiverIds, flag, category);
        this.categoryId = model.getCid();
        this.faceId = model.getDataId();
        this.url = EmotionManager.getImageUrl(model);
        this.gifUrl2 = EmotionManager.getGifUrl(model);
        this.soundUrl2 = EmotionManager.getSoundUrl(model);
        this.from = mTaskFrom;
    }

    @Override
    protected List<Map<String, Object>> getMessageAttachments() {
        List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
        // getMagicFaceMap supplies the base map, and the gif and sound keys are added only when
        // their URLs are non-empty, so a plain sticker carries just type, categoryId, faceId and
        // imgUrl.
        HashMap<String, Object> faceMaps = getMagicFaceMap(categoryId, faceId, url);
        if (!TextUtils.isEmpty(gifUrl2)) {
            faceMaps.put("gifUrl2", gifUrl2);
            // The event is logged on every call that sees a gif URL, with the ids read back from
            // the map; for example categoryId "c1" and faceId "f9" give the argument
            // "sticker_id=c1,id=f9".
            StatsTracker.clickButtonWithArgs("gif_sticker_send", new String[] { "sticker_id=" + faceMaps.get("categoryId") + ",id=" + faceMaps.get("faceId") });
        }
        if (!TextUtils.isEmpty(soundUrl2)) {
            faceMaps.put("soundUrl2", soundUrl2);
        }
        attachments.add(faceMaps);
        return attachments;
    }

    /**
     * Public and static so other code can build the same four-key map; null arguments are stored
     * as null values.
     */
    public static final HashMap<String, Object> getMagicFaceMap(String cid, String fid, String url) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "magic_face");
        map.put("categoryId", cid);
        map.put("faceId", fid);
        map.put("imgUrl", url);
        return map;
    }

    @Override
    protected void sendMessage(ChatModel c) {
        // Each known origin posts one activity_redirect command to the main handler, carrying the
        // type recent, single or group and the created chat model; a null or other from value
        // posts nothing.
        if (TaskFromCategory.RECENT_IM == this.from) {
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("activity_redirect", MapTool.create().put("type", "recent").put("model", c).value()));
        } else if (TaskFromCategory.SINGLE == this.from) {
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("activity_redirect", MapTool.create().put("type", "single").put("model", c).value()));
        } else if (TaskFromCategory.GROUP == this.from) {
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("activity_redirect", MapTool.create().put("type", "group").put("model", c).value()));
        }
    }

    /**
     * Empty and final: nothing from the send result is copied back into the message.
     */
    @Override
    protected final void processMiniSendResult(Map<String, Object> miniResult, ChatModel createdChatModel) {

    }

    @Override
    protected void executeSend(Context context, final SendJobListener listener) {
        // The PUBSMS call passes only the conversation, category and face ids; the other call also
        // passes the receivers, the job UUID, mFlag and the live avatar from mDefaultMessageVO.
        if (getCategory() == TaskCategory.PUBSMS) {
            Selrovel.getPublicPlatformService().sendMagicFaceMessage(getJobConversationId(), categoryId, faceId,
                    getMiniSendCallback(context, listener));
        } else {
            Selrovel.getMessageService().sendMiniMagicFaceMessage(getJobConversationId(), mReceiverIds, getUUID(), categoryId, faceId,
                    mFlag, null, mDefaultMessageVO.getLiveAvatar(),getMiniSendCallback(context, listener));
        }
    }

    @Override
    protected String getErrorTagInfo() {
        return "sendMiniMagicFaceMessage---->>>:";
    }

    @Override
    protected String getSessionContent(Context context) {

        // Both booleans are true when the URL is empty, which is the opposite of what their names
        // read as.
        boolean isGifEm = TextUtils.isEmpty(gifUrl2);
        boolean isVoiceEm = TextUtils.isEmpty(soundUrl2);
        String sessionContent = null;
        // Both empty gives the sticker label, and only a gif gives the animated label; any sound
        // URL reaches the else branch, so gif and sound both set still gives the sound label.
        if (isVoiceEm && isGifEm) {
            sessionContent = "[贴纸表情]";
        } else if (isVoiceEm) {
            sessionContent = "[动画表情]";
        } else {
            sessionContent = "[声音表情]";
        }
        return sessionContent;
    }

}
