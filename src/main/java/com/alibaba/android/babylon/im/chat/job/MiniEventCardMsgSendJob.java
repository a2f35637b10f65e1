/*
 * Sends an event card (id, name and icon) into a conversation, then redirects the UI according to
 * where the send started. The attachment is a version-2 "visitcard" map that wraps the card fields
 * under "data". executeSend makes the same sendNamecard call with card type "event" for every
 * category. The TaskFromCategory given at construction decides which redirect sendMessage posts.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.TaskFromCategory;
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

public class MiniEventCardMsgSendJob extends AbsMiniMsgSendJob {
	private static final long serialVersionUID = 1L;
	private String eventId = null;
	private String eventName = null;
	private String icon = null;
	/**
	 * Where the send was started. It decides which redirect sendMessage posts.
	 */
	private TaskFromCategory from;
	
	public MiniEventCardMsgSendJob(String conversationId, List<String> receiverIds, TaskFromCategory from,String eventId,
			String eventName,String icon,String burnAfterReading, TaskCategory categoryType){
		super(conversationId, receiverIds, burnAfterReading, categoryType);
		this.from = from;
		this.eventId = eventId;
		this.eventName = eventName;
		this.icon = icon;
	}
	
	/**
	 * Single-receiver form. The receiver id is handed to the parent constructor as a plain id
	 * rather than a list.
	 */
	public MiniEventCardMsgSendJob(String conversationId, String receiverId, TaskFromCategory from,String eventId,
			String eventName,String icon,String burnAfterReading, TaskCategory categoryType){
		super(conversationId, receiverId, burnAfterReading, categoryType);
		this.eventId = eventId;
		this.eventName = eventName;
		this.icon = icon;
		this.from=from;
	}
	
	@Override
	protected List<Map<String, Object>> getMessageAttachments() {
		List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
		attachments.add(getCardMap(eventId, eventName, icon));
		return attachments;
	}
	
	/**
	 * Builds {type: visitcard, ver: 2, data: {cardType: event, cardId, cardIcon, cardTitle}}, a
	 * nested shape unlike the flat maps of the other card jobs.
	 */
	private final static HashMap<String, Object> getCardMap(String cardId,String cardTitle,String cardIcon){
		HashMap<String, Object> cardAtt = new HashMap<String, Object>();
		cardAtt.put("type", "visitcard");
		cardAtt.put("ver", 2);
		HashMap<String, Object> card = new HashMap<String, Object>();
		card.put("cardType", "event");
		card.put("cardId", cardId);
		card.put("cardIcon", cardIcon);
		card.put("cardTitle", cardTitle);
        cardAtt.put("data",card);
        return cardAtt;
	}
	
	
	
	
	@Override
	protected final void executeSend(Context context, SendJobListener observer) {
		// Only the first receiver is used. With a null or empty list, the empty string is sent as
		// the receiver.
		String receiver="";
		if(mReceiverIds!=null&&mReceiverIds.size()>0){
			receiver=mReceiverIds.get(0);
		}
		// Uses mConversationId directly, not getJobConversationId, and makes the same call
		// whatever the category is.
		Selrovel.getMessageService().sendNamecard(getUUID(),receiver, mConversationId, "event",eventId,icon,eventName,mFlag,getMiniSendCallback(context,observer));
	
	}
	

	/**
	 * No fields from the send result are copied into the local message.
	 */
	@Override
	protected final void processMiniSendResult(Map<String, Object> miniResult, ChatModel chatModel) {
	}

	@Override
	protected final String getSessionContent(Context context) {
		return "[扎堆名片]";
	}

	@Override
	protected final String getErrorTagInfo() {
		return "MiniEventCardMsgSendJob---->>>:";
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
