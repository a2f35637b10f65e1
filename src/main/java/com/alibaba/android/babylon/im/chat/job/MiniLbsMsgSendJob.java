/*
 * Sends a shared location in a conversation and, after the send, redirects the UI according to
 * where the send began. The attachment is a "location" map holding the location's name as title
 * plus its latitude and longitude. executeSend passes the LocationVO itself to the mini message
 * service for PSMS and MOMOSMS, along with the receivers, UUID and burn flag. Every other category
 * goes to the public platform service. The optional TaskFromCategory chooses the redirect type;
 * the short constructor leaves it null, and then no redirect is posted.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.TaskFromCategory;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.SendJobListener;

/**
 * 位置分享消息的发送
 */
public class MiniLbsMsgSendJob extends AbsMiniMsgSendJob {
	private static final long serialVersionUID = 1L;
	private LocationVO location = null;
	/**
	 * Left null by the first constructor.
	 */
	private TaskFromCategory from;

	public MiniLbsMsgSendJob(String conversationId, List<String> receiverIds,
							 LocationVO location, String burnAfterReading, TaskCategory categoryType) {
		super(conversationId, receiverIds, burnAfterReading, categoryType);
		this.location = location;
	}
	
	public MiniLbsMsgSendJob(String conversationId, List<String> receiverIds,
							 LocationVO location, String burnAfterReading, TaskCategory categoryType,TaskFromCategory from) {
		super(conversationId, receiverIds, burnAfterReading, categoryType);
		this.location = location;
		this.from=from;
	}

	@Override
	protected List<Map<String, Object>> getMessageAttachments() {
		List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
		// location must be non-null when attachments are built. The coordinates are carried as
		// strings.
		attachments.add(getLBSMap(location.getName(), location.getLatitude(),
				location.getLongitude()));
		return attachments;
	}

	private final static HashMap<String, Object> getLBSMap(String title,
			String latitude, String longitude) {
		HashMap<String, Object> photo = new HashMap<String, Object>();
		photo.put("type", "location");
		photo.put("title", title);
		photo.put("latitude", latitude);
		photo.put("longitude", longitude);
		return photo;
	}

	@Override
	protected final void executeSend(Context context, SendJobListener observer) {
		// PSMS and MOMOSMS go to the mini message service with receivers, UUID and flag. Every
		// other category goes to the public platform service with only the conversation and the
		// location.
		if (getCategory() == TaskCategory.PSMS
				||getCategory() == TaskCategory.MOMOSMS) {
			Selrovel.getMessageService().sendMiniLocationMessage(
					getJobConversationId(), this.mReceiverIds, getUUID(),
					this.mFlag, 
					location, getMiniSendCallback(context, observer));
		}else{
			Selrovel.getPublicPlatformService().sendLocationMessage(getJobConversationId(), location,
					getMiniSendCallback(context, observer));
		}
	}


	/**
	 * Nothing from the send result is merged into the local message.
	 */
	@Override
	protected final void processMiniSendResult(Map<String, Object> miniResult,
			ChatModel chatModel) {
	}

	@Override
	protected final String getSessionContent(Context context) {
		return "[位置]";
	}

	@Override
	protected final String getErrorTagInfo() {
		return "sendMiniLBSMessage---->>>:";
	}

	@Override
	protected void sendMessage(ChatModel chatModel) {
		// Each branch posts activity_redirect with the chat model and a type of recent, single or
		// group, chosen by from. A null or unlisted from posts nothing.
		if(TaskFromCategory.RECENT_IM==from){
			MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create()
					.put("type","recent" ).put("model", chatModel).value()));
		}else if(TaskFromCategory.SINGLE==from){
			MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create()
					.put("type","single" ).put("model", chatModel).value()));
		}else if(TaskFromCategory.GROUP==from){
			MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create()
					.put("type","group" ).put("model", chatModel).value()));
		}
	}
}
