/*
 * Applies a session-modified push to local state, with no notification of its own: notify does
 * nothing and the ticker title is empty. handlerBiz first applies any title or icon change. It
 * does this by sending a title-update command to the main handler and updating the stored chat
 * session row. Then, if the push carried a message, it marks an announcement unread when the
 * message is a group announcement, stores the message in the chat, and acknowledges receipt with
 * the message service, in that order.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionSettings;
import com.alibaba.android.babylon.push.handler.PushHandler;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Map;

import unnamed.ChatMessageDao;
import unnamed.CommandRequest;
import unnamed.ConversationState;
import unnamed.ErrorKeyBuilder;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.SessionDbHelper;
import unnamed.SessionSettingsCache;
import unnamed.UserSession;

public class SessionModifiedHandler extends PushHandler {
    /**
     * Flag value compared with MessageVO.getFlag; on a match, the announcement path runs before
     * the message is stored.
     */
    private static final String GroupAnnouncementMessageFlagType = "101";

    public SessionModifiedHandler(Context context) {
        super(context);
    }

    @Override
    public String getTickerTitle() {
        return "";
    }

    @Override
    public void notify(Map<String, Object> notify) {

    }

    @Override
    public void handlerBiz(Map<String, Object> biz) {
        // The keys match those that SessionModifiedConsumer puts; the casts assume String values.
        String dataId = (String) biz.get("sourceValue");
        String title = (String) biz.get("title");
        String icon = (String) biz.get("icon");

        // Either field alone triggers the update, so an icon-only change still sends the title
        // command, possibly with an empty title.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(icon)) {
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("update_session_title_in_chat",
                            MapTool.create().put("title", title).put("conversationId", dataId).value()));
            SessionDbHelper.updateTitleAndIcon(context, getCurrentUid(), SessionModel.SessionType.Chat, dataId, title, icon);
        }
        // Runs whether or not the title or icon branch ran.
        updateSystemNotiySystemDate(dataId, (MessageVO) biz.get("resource"));
    }

    private void updateSystemNotiySystemDate(String conversationId, MessageVO msg) {

        // Without a conversation id, nothing is stored and no receipt is sent.
        if (conversationId == null || "".equals(conversationId)) {
            return;
        }

        // A message with no sender is dropped, because the announcement check reads the sender's
        // id.
        if (msg == null || msg.getSender() == null) {
            return;
        }

        if (GroupAnnouncementMessageFlagType.equals(msg.getFlag())) {
            showGroupAnnouncement(conversationId, msg.getSender().getId());
        }

        // The announcement message is still saved like any other message.
        appendDataIntoChat(conversationId, msg);

        updateConversationHasReaded(msg.getId());
    }

    private void appendDataIntoChat(String conersationId, MessageVO msg) {
        ChatModel chat = ChatModel.createModelByMessageVO(getCurrentUid(), conersationId, msg, "0");

        // True only when a last conversation id is recorded and equals this id; a null recorded id
        // gives false without calling equals.
        boolean isCurrentConversationId = isCurrentId(conersationId);
        ChatMessageDao.saveChatMessage("", chat, isCurrentConversationId);
    }

    /**
     * resourceItem must be non-null; updateSystemNotiySystemDate returns early on a null id.
     */
    private boolean isCurrentId(String resourceItem) {
        return ConversationState.getInstance().getLastConversationId() != null
                && (resourceItem.equals(ConversationState.getInstance().getLastConversationId()));
    }

    private void showGroupAnnouncement(String conversationId, String senderId) {
        String mCurrentUserId = UserSession.getInstance().getUid();
        // Announcements sent by the current user do not reset its read flag.
        if (!senderId.equals(mCurrentUserId)) {
            // Load, change, then save, so the other cached session settings are kept and only the
            // read-announcement flag becomes false.
            SessionSettings settings = SessionSettingsCache.loadSettings(mCurrentUserId, SessionModel.SessionType.Chat, conversationId);
            settings.setReadAnnouncement(false);
            SessionSettingsCache.saveSettings(mCurrentUserId, SessionModel.SessionType.Chat, conversationId, settings);
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("show_group_annoucement", MapTool.create().value()));
        }
    }

    /**
     * The call runs asynchronously. Service errors also go to the error log under a fixed key,
     * while network errors are left to the base callback.
     */
    private synchronized void updateConversationHasReaded(String messageId) {
        Selrovel.getMessageService().messageReceived(messageId, true, new SelrovelApiCallback<Callback.Void>() {

            @Override
            public void onSuccess(final Callback.Void result) {
                Logger2.debug("IMHandler", "reset success");
            }

            @Override
            public void onServiceException(ServiceException error) {
                super.onServiceException(error);

                Logger2.errorOrFile(
                        ErrorKeyBuilder.buildKey("IM", "L_HTTP-001"),
                        "messageReceived service error:" + error.getError(),
                        true);
            }

            @Override
            public void onNetworkException(NetworkException error) {
                super.onNetworkException(error);
            }
        });
    }
}
