/*
 * Sends a shared link, music or video card into a conversation. The constructor stores the share
 * metadata, and onPreStart then replaces mFlag based on the stored session. getMessageAttachments
 * builds the local attachment map, while executeSend builds an LWAPIFactory message and hands it
 * to ShareFactory. The "TURN2FRIENDS" share type selects a forwarding path that carries the UUID
 * and original message ids. processMiniSendResult patches the created message with values the send
 * returned, and sendMessage posts redirect commands depending on origin, shareFrom and client id.
 */
package com.alibaba.android.babylon.biz.im.chat.jobs;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.im.chat.job.AbsMiniMsgSendJob;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.TaskFromCategory;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.message.IILWMessage;
import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.message.LWMessageMedia;
import com.selrovel.sdk.openapi.LWAPI;
import com.selrovel.sdk.openapi.LWAPIFactory;
import com.selrovel.sdk.service.LWAPIService;
import com.selrovel.sdk.utils.LWAPINotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.LinkShare;
import unnamed.MainHandler;
import unnamed.MediaShare;
import unnamed.MessageSender;
import unnamed.SendJobListener;
import unnamed.SessionDbHelper;
import unnamed.ShareFactory;
import unnamed.StatsTracker;

/**
 * 分享Message发送
 */
public class MiniShareMsgSendJob extends AbsMiniMsgSendJob {

    private static final long   serialVersionUID    = -2525825310525861022L;

    private String              title               = "";

    private String              content             = "";

    private String              contentUrl          = "";

    private String              picUrl              = "";

    private String              source              = "";

    private String              clientId            = "";

    private String              clientSecret        = "";

    private String              icon;

    private String              appURL;

    /**
     * 3: music, 4: video, 0 or 6: link
     */
    private int                 reqeustTYPE;

    /**
     * Compared against "TURN2FRIENDS" in executeSend and processMiniSendResult to choose the
     * forwarding path and the forwarding stats.
     */
    private String              shareType;

    /**
     * Duration of a shared music or video.
     */
    private double              duration            = 0.0;

    /**
     * mMesssageId, mUuid and mMsgownId are read only by the forwarding branch of executeSend.
     */
    private String              mMesssageId;

    private String              mUuid;

    private String              mMsgownId;

    private TaskFromCategory    from;

    private static final String SHARE_CONTENT_MUSIC     = "[音乐]";

    private static final String SHARE_CONTENT_VIDEO     = "[视频]";

    private static final String SHARE_CONTENT_LAICARD   = "[贺卡]";

    private static final String SHARE_CONTENT           = "[分享]";

    public MiniShareMsgSendJob(String conversationId, List<String> receiverIds, String title, String contentUrl, String content,
            String picUrl, String source, double duration, String clientId, String clientSecret, String flag, TaskFromCategory from,
            TaskCategory category, int requestCategory, String uuid, String msgId, String msgownId, String shareType, String shareTo,
            String shareFrom, String shareKey) {

        // The flag given to super is replaced in onPreStart before executeSend reads mFlag.
        super(conversationId, receiverIds, flag, category);

        this.from = from;
        this.title = title;
        this.content = content;
        this.picUrl = picUrl;
        this.contentUrl = contentUrl;
        this.source = source;
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        this.reqeustTYPE = requestCategory;
        this.shareType = shareType;
        this.mMesssageId = msgId;
        this.mMsgownId = msgownId;
        this.mUuid = uuid;
        this.shareTo = shareTo;
        this.shareFrom = shareFrom;
        this.shareKey = shareKey;
        this.duration = duration;
    }

    @Override
    protected void onPreStart(Context context) {
        super.onPreStart(context);

        SessionModel model = null;
        // A missing conversation id or a session not found in the database both fall back to
        // "exit_burned"; otherwise only the "OTO" subtype gives "exit_burned" and every other
        // subtype gives "general".
        if (!TextUtils.isEmpty(mConversationId)) {
            model = SessionDbHelper.querySessionById(mConversationId);
        }
        if (model == null) {
            mFlag = "exit_burned";
        } else {
            boolean isExitBurn = ("OTO".equals(model.getSessionSubType()));
            mFlag = isExitBurn ? "exit_burned" : "general";
        }
    }

    /**
     * icon and appURL are set only through these setters; if they are not called before sending,
     * the attachment and the built message carry null values.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppURL(String url) {
        this.appURL = url;
    }

    @Override
    protected List<Map<String, Object>> getMessageAttachments() {
        List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();

        Map<String, Object> attach = new HashMap<String, Object>();
        // Request type 3 maps to music and 4 to video; every other value, including 0 and 6, is
        // stored as a link.
        if (reqeustTYPE == 3) {
            attach.put("type", "music");
        } else if (reqeustTYPE == 4) {
            attach.put("type", "video");
            // Duration is put into the map only for video; the music type leaves it out.
            attach.put("duration", duration);
        } else {
            attach.put("type", "link");
        }

        attach.put("title", title);
        attach.put("picture", picUrl);
        attach.put("description", content);
        attach.put("link", contentUrl);
        attach.put("source", source);
        attach.put("clientId", clientId);
        attach.put("icon", icon);
        attach.put("appURL", appURL);
        attachments.add(attach);
        return attachments;
    }

    @Override
    protected void executeSend(Context context, final SendJobListener listener) {

        final IILWMessage message;
        // On the forwarding path a toast is shown first, then the message is sent with the share
        // UUID and original message ids instead of mFlag.
        if ("TURN2FRIENDS".equals(shareType)) {
            LWAPINotification.showToast("转发给好友", LWAPI.getApplication());
            if (reqeustTYPE == 3 || reqeustTYPE == 4) {
                // Types 3 and 4 build a media message, so the cast to LWMessageMedia is needed to
                // set the app URL; content, picUrl and contentUrl are each passed in two argument
                // positions.
                message = LWAPIFactory.createMediaMessage(title, content, null, reqeustTYPE, picUrl, content, picUrl, null, contentUrl,
                        contentUrl, source, duration, mFlag, shareType);
                message.setAppkey(clientId);
                message.setSecret(clientSecret);
                ((LWMessageMedia) message).setAppUrl(appURL);
                ShareFactory.createConversationShareWithUuid(MediaShare.class, this.shareFrom, this.shareKey, message, getJobConversationId(),
                        mReceiverIds, mUuid, mMesssageId, mMsgownId, getMiniSendCallback(context, listener));
            } else {
                // On the forwarding path any type other than 3 or 4 goes out as a link message.
                message = LWAPIFactory.createComMessage(title, content, null, contentUrl, null, picUrl, picUrl, source, shareType);
                message.setAppkey(clientId);
                message.setSecret(clientSecret);
                ((LWMessage) message).setAppUrl(appURL);
                ShareFactory.createConversationShareWithUuid(LinkShare.class, this.shareFrom, this.shareKey, message, getJobConversationId(),
                        mReceiverIds, mUuid, mMesssageId, mMsgownId, getMiniSendCallback(context, listener));
            }
        } else {
            if (reqeustTYPE == 3 || reqeustTYPE == 4) {
                message = LWAPIFactory.createMediaMessage(title, content, null, reqeustTYPE, picUrl, content, picUrl, null, contentUrl,
                        contentUrl, source, duration, mFlag, shareType);
                message.setAppkey(clientId);
                message.setSecret(clientSecret);
                ((LWMessageMedia) message).setAppUrl(appURL);
                ShareFactory.createConversationShare(MediaShare.class, this.shareFrom, this.shareKey, message, getJobConversationId(),
                        mReceiverIds, mFlag, getMiniSendCallback(context, listener));
            } else if (reqeustTYPE == 0 || reqeustTYPE == 6) {
                // On the normal path only types 0 and 6 build a link message; any other value
                // starts no share.
                message = LWAPIFactory.createComMessage(title, content, null, contentUrl, null, picUrl, picUrl, source, shareType);
                message.setAppkey(clientId);
                message.setSecret(clientSecret);
                ((LWMessage) message).setAppUrl(appURL);
                ShareFactory.createConversationShare(LinkShare.class, this.shareFrom, this.shareKey, message, getJobConversationId(),
                        mReceiverIds, mFlag, getMiniSendCallback(context, listener));
            }
        }
    }

    @Override
    protected void processMiniSendResult(Map<String, Object> miniResult, ChatModel createdChatModel) {

        // The created chat model's content is cast to MessageVO, and its attachments are patched
        // only when that list is non-empty.
        if (createdChatModel != null && createdChatModel.getContent() != null) {
            // update the message vo;
            MessageVO messageVO = (MessageVO) createdChatModel.getContent();
            if (messageVO.getAttachments() != null && !messageVO.getAttachments().isEmpty()) {
                String icon = (String) miniResult.get("icon");
                List<Map<String, Object>> attachments = messageVO.getAttachments();
                // Only the first attachment is updated, and each value from miniResult overwrites
                // it only when non-empty, so an empty icon keeps the locally built one.
                Map<String, Object> attachment = attachments.get(0);
                if (!TextUtils.isEmpty(icon)) {
                    attachment.put("icon", icon);
                }
                String appURL = (String) miniResult.get("appURL");
                if (!TextUtils.isEmpty(appURL)) {
                    attachment.put("appURL", appURL);
                }
                String sourceName = (String) miniResult.get("source");
                if (!TextUtils.isEmpty(sourceName)) {
                    attachment.put("source", sourceName);
                }
                messageVO.setAttachments(attachments);
            }
        }

        if ("TURN2FRIENDS".equals(shareType)) {
            // The music check runs first, so request type 4 with the music token as client id
            // still records the music event; neither event is recorded outside forwarding.
            if (reqeustTYPE == 3 || LWAPIService.sXiamiAppToken.equals(clientId)) {
                StatsTracker.clickButtonWithArgs("music_transmit_chat_to_chat", new String[] { "obj_id=" + contentUrl });
            } else if (reqeustTYPE == 4 || LWAPIService.sQupai.equals(clientId)) {
                StatsTracker.clickButtonWithArgs("video_transmit_chat_to_chat", new String[] { "obj_id=" + contentUrl });
            }
        }
    }

    @Override
    protected String getSessionContent(Context context) {
        // A recognised client id decides the label first; request type matters only when clientId
        // is empty. For example, an empty id with type 3 gives the music label, "laicard" gives
        // the card label, and any other non-empty id keeps the default share label even for type
        // 3.
        String sessionContent = "[分享]";
        if (LWAPIService.sXiamiAppToken.equals(clientId)) {
            sessionContent = SHARE_CONTENT_MUSIC;
        } else if (LWAPIService.sQupai.equals(clientId)) {
            sessionContent = SHARE_CONTENT_VIDEO;
        } else {
            if (TextUtils.isEmpty(clientId)) {
                if (reqeustTYPE == 3) {
                    sessionContent = SHARE_CONTENT_MUSIC;
                } else if (reqeustTYPE == 4) {
                    sessionContent = SHARE_CONTENT_VIDEO;
                }
            } else if ("laicard".equals(clientId)) {
                sessionContent = SHARE_CONTENT_LAICARD;
            }
        }
        return sessionContent;
    }

    @Override
    protected void sendMessage(ChatModel c) {
        // The origin redirect and the two news redirects below are independent checks, so one call
        // can post up to three commands. For example, from GROUP with a matching shareFrom and the
        // matching token posts group, news and news.
        if (TaskFromCategory.RECENT_IM == from) {
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("activity_redirect", MapTool.create().put("type", "recent").put("model", c).value()));
        } else if (TaskFromCategory.SINGLE == from) {
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("activity_redirect", MapTool.create().put("type", "single").put("model", c).value()));
        } else if (TaskFromCategory.GROUP == from) {
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("activity_redirect", MapTool.create().put("type", "group").put("model", c).value()));
        }
        // A shareFrom equal to "Alipay_gift_share" adds a news redirect on top of any origin
        // redirect.
        if ("Alipay_gift_share".equals(shareFrom)) {          
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("activity_redirect", MapTool.create().put("type", "news").put("model", c).value()));
        }
        // The client id is compared against the token constant here, and a match adds a further
        // news redirect even after the shareFrom check has already posted one.
        if (LWAPIService.sSelrovelToken.equals(clientId)) {      
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("activity_redirect", MapTool.create().put("type", "news").put("model", c).value()));
        }
    }
}
