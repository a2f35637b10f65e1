/*
 * Stores event notice messages pushed for a conversation without posting a notification:
 * checkSwtich returns false, so handler never calls notify, which is empty anyway. handlerBiz
 * writes the message as chat type "2" and updates its session on the database write pool. Any
 * audio attachment is saved locally.
 */
package com.alibaba.android.babylon.push.mqtt;

import android.content.Context;

import com.selrovel.openapi.model.MessageVO;

import java.util.Map;

import unnamed.FileSaver;
import unnamed.MessageHelper;
import unnamed.ThreadPools;

public class EventNoticeHandler extends AbsSessionHandler {

	private static final String EVENT_NOTICE_TITLE = "";
	/**
	 * Created on the first audio attachment and reused afterwards.
	 */
	private FileSaver mFileWriter;

	public EventNoticeHandler(Context context) {
		super(context);
	}

	@Override
	public void notify(Map<String, Object> content) {
	}

	@Override
	public void handlerBiz(final Map<String, Object> content) {
		final String resourceItem = (String) content.get("resourceItem");
		final String data = (String) content.get("data");
		final MessageVO messageVO = (MessageVO) content.get("message");
		final byte[] attachment = (byte[]) content.get("attachment");

		Object[] info = null;
		// Audio info is looked up only for a non-empty attachment, and the session is marked as
		// having unread content only when that lookup returns entries.
		if (attachment != null && attachment.length > 0) {
			info = MessageHelper.getAudioInfo(messageVO);
		}

		final boolean isSessionUnread = (info != null && info.length > 0);

		final Runnable run = new Runnable() {
			@Override
			public void run() {

				String currentUserId = getCurrentUid();
				boolean isCurrentConversationId = isCurrentConversationId(resourceItem);

				String dataSenderId = null;
				if (messageVO.getSender() != null) {
					dataSenderId = messageVO.getSender().getId();
				}

				int insertCount = insertOrUpdateChatMessage(isCurrentConversationId, currentUserId, "2",
						resourceItem, messageVO);
				// A system message is one whose creator type equals "SYSTEM" in any letter case,
				// and it never adds to the unread count.
				updateSession(isCurrentConversationId, context, currentUserId, dataSenderId, data, resourceItem,
						isSessionUnread, insertCount, "SYSTEM".equalsIgnoreCase(messageVO.getCreatorType()));
			}
		};
		ThreadPools.getDbWritePool().execute(run);

		// The save runs on the calling thread under the name in info[0], while the database task
		// may still be pending, so the file and the rows are written in no fixed order.
		if (info != null && info.length > 0) {
			if (mFileWriter == null) {
				mFileWriter = newFileWriterInstance(context);
			}
			// 保存音频文件
			mFileWriter.save((String) info[0], attachment);
		}
	}

	@Override
	public String getTickerTitle() {
		return EVENT_NOTICE_TITLE;
	}
	
	@Override
	public boolean checkSwtich() {
		return false;
	}

}
