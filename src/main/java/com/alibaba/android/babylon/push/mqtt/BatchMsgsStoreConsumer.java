/*
 * Stores a batch of messages, delivered as a JSON array, on the database write pool. Each item
 * needs a non-blank "sid" and a "msg" that parses to a message; it is written as a chat message of
 * type "0" through the AbsSessionHandler helpers. If the item's session does not exist yet, it is
 * created first from the sender's avatar and nick, or name. Each stored message then triggers a
 * store-status UI command and an acknowledgement of sid and msgId pairs to the message service.
 * With the one-argument constructor mJson stays null, and handler does nothing.
 */
package com.alibaba.android.babylon.push.mqtt;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import unnamed.CommandRequest;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.SessionDbHelper;
import unnamed.StringUtils;
import unnamed.ThreadPools;
import unnamed.UserSession;

/**
 * 批量的消息存储的接受者
 * 
 */
public class BatchMsgsStoreConsumer extends AbstractConsumer {

	private static final String TAG = "BatchSaveMsgsConsumer";

	private static final String SID_KEY = "sid";

	private static final String MSGID_KEY = "msgId";

	private static final String MSG_KEY = "msg";

	private String mJson;

	/**
	 * jsonObject is the raw JSON array text, not a parsed object.
	 */
	public BatchMsgsStoreConsumer(Context context, String jsonObject) {
		super(context);
		mJson = jsonObject;
	}

	public BatchMsgsStoreConsumer(Context context) {
		super(context);
	}

	@Override
	public void handler() {
		ThreadPools.getDbWritePool().execute(new Runnable() {

			@Override
			public void run() {
				// The blank check runs on the pool thread, so an empty payload still costs one
				// task submission.
				if (StringUtils.isBlank(mJson)) {
					return;
				}
				Log.e(TAG, String.format("receive store msgs: %s ", mJson));

				JSONArray arrayJson = null;
				try {
					// A parse error is logged and leaves arrayJson null, which ends the task at
					// the check below just as an empty array does.
					arrayJson = JSON.parseArray(mJson);
				} catch (JSONException e) {
					Logger2.errorOrFile(TAG, "parse Json error" + e.getMessage(), true);
				}

				if (arrayJson == null || arrayJson.size() <= 0) {
					return;
				}

				JSONArray batchAckArray = new JSONArray();
				String uid = UserSession.getInstance().getUid();
				String sid = null;
				MessageVO messageVO = null;

				for (int index = 0; index < arrayJson.size(); index++) {
					JSONObject itemJson = arrayJson.getJSONObject(index);
					if (null == itemJson) {
						continue;
					}
					// sid and messageVO live outside the loop, so both are reset to null after an
					// item is stored or skipped for lacking a message; this keeps one item's
					// values from reaching the next.
					if (itemJson.containsKey(SID_KEY)) {
						sid = itemJson.getString(SID_KEY);
					}

					// sid为空的话，直接跳过
					if (StringUtils.isBlank(sid)) {
						continue;
					}
					if (itemJson.containsKey(MSG_KEY)) {
						String messageJson = itemJson.getString(MSG_KEY);
						messageVO = JSON.parseObject(messageJson, MessageVO.class);
					}
					
					if (messageVO == null) {
						sid = null;
						continue;
					}

					SessionModel sessionModel = SessionDbHelper.querySessionById(sid);
					// 如果不存在这个sessionModel， 则create一个
					if (null == sessionModel) {
						String head = null;
						String sessionName = null;
						if (messageVO.getSender() != null) {
							head = messageVO.getSender().getAvatar();
							sessionName = messageVO.getSender().getNick();
							if (StringUtils.isBlank(sessionName)) {
								sessionName = messageVO.getSender().getName();
							}
						}
						String content = "";
						long lst = messageVO.getValidTime();
						// A new session starts with empty content and takes its time from the
						// message's valid time.
						sessionModel = SessionModel.createModelByContent(uid, sid, head, sessionName, content, lst);
						SessionDbHelper.mergeSessionModel(context, uid, sessionModel, true, true);
					}

					// 根据storeStatus设置message的flagStatus
					if (StringUtils.isBlank(messageVO.getStoreStatus())) {
						// A message with no storeStatus is flagged read, and any other status
						// flags it sent.
						messageVO.setFlagStatus("read");
					} else {
						messageVO.setFlagStatus("sent");
					}

					// 是否是现在聊天的界面
					boolean isCurrenConversation = AbsSessionHandler.isCurrentConversationId(sid);

					// Whether this is the open conversation decides if insertOrUpdateChatMessage
					// tells the main handler about the message immediately.
					AbsSessionHandler.insertOrUpdateChatMessage(isCurrenConversation, uid, "0",
							sid, messageVO);
					updateChatDetailUI(sid, messageVO);

					JSONObject json = new JSONObject();
					json.put(SID_KEY, sid);
					json.put(MSGID_KEY, messageVO.getId());
					batchAckArray.add(json);

					// Sent once per stored item, carrying batchAckArray serialized as built up to
					// this point.
					sendMessageStoreAck(batchAckArray.toJSONString());

					messageVO = null;
					sid = null;
				}
			}
		});

	}

	/**
	 * Tells the main handler that the message's store status changed, keyed by conversation id and
	 * message id.
	 */
	private void updateChatDetailUI(String cid, MessageVO messageVO) {
		MessageSender.send(MainHandler.getInstance(),
				new CommandRequest("chat:messageStoreStatusChanged", MapTool.create()
						.put("conversationId", cid).put("dataId", messageVO.getId())
						.put("storeStatus", messageVO.getStoreStatus()).value()));
	}

	/**
	 * sids is a JSON array string of objects holding "sid" and "msgId". Failures are only logged
	 * after the base callback has handled them, and nothing is retried here.
	 */
	private void sendMessageStoreAck(String sids) {
		Log.e("BatchSaveMsgsConsumer", "sendMessageStoreAck: " + sids);
		// 通知服务端消息已被保存
		Selrovel.getMessageService().ackMessageStoreChange(sids, new SelrovelApiCallback<Callback.Void>() {
			@Override
			public void onSuccess(Callback.Void result) {
				Log.e("BatchSaveMsgsConsumer", "sendMessageStoreAck onSuccess");
			}

			@Override
			public void onServiceException(ServiceException e) {
				super.onServiceException(e);
				Logger2.errorOrFile(TAG, "sendMessageStoreAck onServiceException error:" + e.getError(), true);
			}

			@Override
			public void onNetworkException(NetworkException e) {
				super.onNetworkException(e);
				Logger2.infoOrFile(TAG, "sendMessageStoreAck onNetworkException error", true);
			}
		});
	}
}
