package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ChatMessageDao;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.SessionDbHelper;
import unnamed.UserSession;

/**
 * Parses public-account conversations from a JSON body, stores their unread messages and sessions,
 * and then reports the message ids as received.
 */
public class PubMsgsConsumer {

	private static final String TAG = "PubMsgsConsumer";

	private List<ConversationVO> mConversationVOs;
	public Context mContext;

	public PubMsgsConsumer(Context context, String body) {
		this.mContext = context;
		mConversationVOs = JSON.parseArray(body, ConversationVO.class);
	}

	public void handler(){
		try {
			//收到消息后就应该回调laiwang-sdk通知后台
			//解析消息列表，保存入库
			String msgIds = handlePubSession();
			//通知sdk
			Selrovel.getPublicPlatformService().messageReceived(null,msgIds,new SelrovelApiCallback<Callback.Void>() {
				@Override
				public void onSuccess(Callback.Void result) {
					Logger2.debug(TAG, "success");
				}
			});

		} catch (Exception e) {
			Logger2.errorOrFile(TAG, "receiver pub msgs error:" + e.getMessage(), e, true);
		}

	}

	private String handlePubSession() {

		// Ids are joined with a trailing comma, for example "11,12,".
		StringBuilder sb = new StringBuilder();
		List<SessionModel> sessions = new ArrayList<SessionModel>();

		//处理ConversationVO数据
		if (mConversationVOs != null && mConversationVOs.size() > 0) {
			for (ConversationVO conversationVO : mConversationVOs) {

				/**
				 * 1.create SessionModel
				 * 2.SessionContent
				 * 3.list message
				 *  4.save message
				 */
				SessionModel sessionModel = SessionModel.createPubModelByConversationVO(this.getCurrentUserId(), conversationVO);
				Object sessionContent = sessionModel.getContent();


				//获取未读消息列表
				List<MessageVO> unReadMessages = conversationVO.getUnreadMessageList();
				if (unReadMessages != null && unReadMessages.size() > 0) {
					int messageListSize = unReadMessages.size();
					for (int i = 0; i < messageListSize; i++) {
						MessageVO messageVO = unReadMessages.get(i);
						//擦看msgId,
						sb.append(messageVO.getId()).append(",");
						if (messageVO != null) {
							/*
							  * session没有content时需要从消息生成 content
							  */
							if (sessionContent == null) {
								//从message中获取sessionContent
								List<Map<String, Object>> messageContents = messageVO.getAttachments();
								if (messageContents != null && messageContents.size() > 0) {
									Map<String, Object> msgContent = messageContents.get(0);
									if (msgContent.containsKey("title")) {
										// Only the first attachment's "title" is used, and it is
										// written onto the session model.
										sessionContent = msgContent.get("title");
										sessionModel.setContent(sessionContent);
									}
								}
							}
							if (sessionContent == null) {
								sessionContent = SessionModel.getSessionContentByMessage(sessionModel.getActionContent(), messageVO);
							}

							ChatModel model = ChatModel.createModelByMessageVO(this.getCurrentUserId(), conversationVO.getId(), messageVO, "1");
							// Every stored message gets chat status 1.
							model.setChatStatus(1);
							ChatMessageDao.saveChatMessage("", model, false);

						}
					}

				}


				//create SessionModel存储
				sessions.add(sessionModel);
			}

			//execute save sessionList
			SessionDbHelper.bulkMergeSessions(this.getDatabaseQueryContext(),
					this.getCurrentUserId(), sessions, true, true);


		}

		return sb.toString();
	}


	public String getCurrentUserId() {
		return UserSession.getInstance().getLoginId();
	}


	public Context getDatabaseQueryContext() {
		return BBLApplication.getInstance();
	}

}
