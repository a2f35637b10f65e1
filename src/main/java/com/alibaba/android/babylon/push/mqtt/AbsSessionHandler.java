/*
 * Shared static steps for push handlers that store incoming conversation messages.
 * insertOrUpdateChatMessage writes the chat row and, for the open conversation, tells the main
 * handler. updateSession then merges the session row, with an unread count that depends on whether
 * the user is looking at that conversation. Both read the conversation state through
 * isCurrentConversationId and isPause, and other consumers call these helpers directly.
 * newFileWriterInstance builds a file saver for message attachments.
 */
package com.alibaba.android.babylon.push.mqtt;

import android.content.Context;

import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.push.handler.PushHandler;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.common.MapTool;

import java.util.Map;

import unnamed.ChatMessageDao;
import unnamed.CommandRequest;
import unnamed.ConversationState;
import unnamed.FileSaver;
import unnamed.FileUtils;
import unnamed.FileWriterConfig;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.PubSessionHelper;
import unnamed.SessionDbHelper;
import unnamed.UrlFileNamer;

/**
 * 抽象公共支持方法。
 */
public abstract class AbsSessionHandler extends PushHandler {

	public AbsSessionHandler(Context context) {
		super(context);
	}

	/**
	 * Builds a FileSaver with 6 threads, 3 retries and a 5,000,000 size limit. Files go to the app
	 * cache directory and are named by UrlFileNamer.
	 */
	protected static final FileSaver newFileWriterInstance(Context context) {
		// 初始化下载的配置信息
		FileWriterConfig config = new FileWriterConfig.Builder(context)
				// 线程大小
				.setThreadCount(6)
				// 重复下载次数
				.setRetryCount(3)
				// 限制大小
				.setMaxSize(5000000)
				// 存放位置
				.setDirectory(FileUtils.getCacheDir(context))
				// 文件名保存
				.setFileNameGenerator(new UrlFileNamer()).build();

		// 文件下载
		return new FileSaver(config);
	}

	/**
	 * Only event or public sessions update the aggregate pub-list session. Its content becomes the
	 * session title, a colon and the pub-list content, and it gets one unread unless the message
	 * is a system message or its conversation is open.
	 */
	protected static void handlerPubEventList(Context context, String currentUserId, SessionModel session,
			String conversationId, boolean isSystemMessage) {
		if (PubSessionHelper.isEventOrPublic(session)) {
			SessionModel pubList = PubSessionHelper.createPubSessionModel(context, (String) session.getContent());
			pubList.setContent(session.getSessionTitle() + ":" + pubList.getContent());
			if (!(isSystemMessage || isCurrentConversationId(conversationId))) {
				pubList.setUnreadCount(1);
			} else {
				pubList.setUnreadCount(0);
			}
			SessionDbHelper.mergeSessionModel(context, currentUserId, pubList, true, false);
		}
	}

	protected static final boolean updateSession(boolean isCurrentConversationId, Context context, String currentUserId,
			String dataSenderId, String data, String resourceItem, boolean isSessionUnread, int insertCount,
			boolean isSystemMessage) {
		// Parses the notification JSON into a SessionModel and delegates with
		// isVideoConnectedSession set to false.
		SessionModel session = SessionModel.createModelByNotificationJsonData(currentUserId, data);
		return updateSession(isCurrentConversationId, false, context, currentUserId, dataSenderId, session, resourceItem,
				isSessionUnread, insertCount, isSystemMessage);
	}

	protected static final boolean updateSession(boolean isCurrentConversationId, boolean isVideoConnectedSession,Context context,
			String currentUserId, String dataSenderId, SessionModel session, String resourceItem,
			boolean isSessionUnread, int insertCount, boolean isSystemMessage) {
		boolean isUpdateDb = false;
		// A message counts toward unread only when all three hold: the conversation is not on
		// screen (not current, or current but paused), the sender is not the current user (a null
		// uid counts as a different sender), and the session is not video-connected. For example,
		// a current conversation that is not paused always gives unread 0.
		if ((!isCurrentConversationId || isPause()) && ((currentUserId == null || !currentUserId.equals(dataSenderId)) && !isVideoConnectedSession)) {
			// Unread is 1 only when the chat insert reported a stored row (insertCount 1) and the
			// message is not a system message.
			if (insertCount < 1 || isSystemMessage) {
				session.setUnreadCount(0);
			} else {
				session.setUnreadCount(1);
			}

			if (isSessionUnread) {
				session.sessionContentStatus = 1;
			} else {
				session.sessionContentStatus = 0;
			}
			// Only this branch asks mergeSessionModel, through its last argument, to update the
			// database row.
			isUpdateDb = true;
		} else {
			session.setUnreadCount(0);
		}
		handlerPubEventList(context, currentUserId, session, resourceItem, isSystemMessage);
		SessionDbHelper.mergeSessionModel(context, currentUserId, session, true, isUpdateDb);
		// Always returns true, so callers cannot detect a failed merge from the result.
		return true;
	}

	protected static final int insertOrUpdateChatMessage(boolean isCurrentConversationId, String currentUserId,
			String chatType, String coversationId, MessageVO messageVO) {
		ChatModel chat = ChatModel.createModelByMessageVO(currentUserId, coversationId, messageVO, chatType);
		// The main handler is told about the open conversation at once. The sender id is added as
		// pushotouserid only when the message has a sender.
		if (isCurrentConversationId) {

			String id = messageVO.getSender() != null ? messageVO.getSender().getId() : null;
			Map<String, Object> parameters = MapTool.create().put("messageId", messageVO.getId())
					.put("lstModify", String.valueOf(chat.getLstModify()))
					.put("conversationId", coversationId).value();

			if (id != null)
				parameters.put("pushotouserid", id);

			MessageSender.send(MainHandler.getInstance(), new CommandRequest("receveMessage", parameters));
		}
		// Collapses the merge result to 0 or 1, for example 3 becomes 1 and -1 becomes 0;
		// updateSession reads this value as insertCount.
		int result = ChatMessageDao.mergeChatMessage(chat.getUserId(), chat, false, isCurrentConversationId);
		if (result < 1)
			result = 0;
		else
			result = 1;
		return result;
	}

	/**
	 * Returns false when no conversation has been recorded as last opened.
	 */
	protected static final boolean isCurrentConversationId(String resourceItem) {
		String currentConversationId = ConversationState.getInstance().getLastConversationId();
		return currentConversationId != null && resourceItem.equals(currentConversationId);
	}

	protected static final boolean isPause() {
		return ConversationState.getInstance().isPaused();
	}
}
