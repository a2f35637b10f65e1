/*
 * Stores a burn-after-reading message pushed for a conversation. It parses the message from
 * "resource", saves it as a chat row for the current user, and merges a session model built from
 * the whole payload. It then tells the message service that the message was synced. It shows no
 * ticker text and posts no notification.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.push.handler.PushHandler;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatMessageDao;
import unnamed.ConversationState;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.SessionDbHelper;

/**
 * 阅后即焚消息
 */
public class DesMessageHandler extends PushHandler {


	public DesMessageHandler(Context context) {
		super(context);

	}

	@Override
	public String getTickerTitle() {

		return "";
	}

	@Override
	public void notify(Map<String, Object> map) {

	}

	@Override
	public void handlerBiz(Map<String, Object> map) {
		// "resourceItem" carries the conversation id, and "resource" carries the message JSON.
		JSONObject jsonObject = (JSONObject) map.get("object");
		try {
			String conversationId = jsonObject.getString("resourceItem");
			String jsondata = jsonObject.getString("resource");
			MessageVO messageVO = ChatModel.createMessageVOByJson(jsondata);
			// The order is chat row, then session, then synced report. A JSONException stops the
			// remaining steps and is only logged at debug, while other exceptions propagate to the
			// caller.
			updateChat(conversationId, messageVO);
			updateSession(jsonObject.toString());
            updateConversationHasReaded(messageVO.getId());
		} catch (JSONException e) {
			Logger2.debug("DesMessageHandler", "handlerBiz error", e);
		}

	}

	private synchronized void updateSession(String content) {
		String userId = getCurrentUid();
		SessionModel sessionModel = SessionModel
				.createModelByNotificationJsonData(userId, content);
		SessionDbHelper.mergeSessionModel(context, userId, sessionModel, true, true);
	}
	
	/**
	 * False when no conversation has been opened, because the last id is null.
	 */
	private boolean isCurrentId(String resourceItem) {
        return ConversationState.getInstance().getLastConversationId() != null
                && resourceItem.equals(ConversationState.getInstance().getLastConversationId());
    }

	private synchronized void updateChat(String coversationId, MessageVO messageVO) {
		ChatModel chatModel = ChatModel.createModelByMessageVO(getCurrentUid(),
				coversationId, messageVO,
				"0");
        // Passing whether the conversation is the one last opened lets the save treat a message in
        // the open chat differently.
        boolean isCurrentConversationId = isCurrentId(coversationId);
		ChatMessageDao.saveChatMessage("", chatModel, isCurrentConversationId);
	}

    private synchronized void updateConversationHasReaded(String messageId) {
        // Only success is logged. Failures are left to the default callback behaviour.
        Selrovel.getMessageService().messageSynced(messageId,
                new SelrovelApiCallback<Callback.Void>() {
                    @Override
                    public void onSuccess(Callback.Void result) {
                        Logger2.debug("IMHandler", "reset success");
                    }
                });
    }
}
