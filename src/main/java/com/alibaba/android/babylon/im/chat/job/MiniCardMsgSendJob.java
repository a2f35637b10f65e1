/*
 * Sends a contact name card for a user, described by uid, name, avatar and account type. The
 * attachment map has type "namecard" and holds those four values. executeSend uses the message
 * service for the PSMS and MOMOSMS categories and the public platform service for all others, and
 * both calls pass only the uid from the card fields. The send result is not merged into the local
 * message. Instead, sendMessage posts an activity_redirect command carrying the conversation id to
 * the main handler.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.ChatModel;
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

public class MiniCardMsgSendJob extends AbsMiniMsgSendJob {
	private static final long serialVersionUID = 1L;
	private String uid = null;
	private String name = null;
	private String avatar = null;
	private String accountType = null;
	
	public MiniCardMsgSendJob(String conversationId, List<String> receiverIds, String uid,
			String name,String avatar,String burnAfterReading,String accountType, TaskCategory categoryType){
		super(conversationId, receiverIds, burnAfterReading, categoryType);
		this.uid = uid;
		this.name = name;
		this.avatar = avatar;
		this.accountType = accountType;
	}
	
	@Override
	protected List<Map<String, Object>> getMessageAttachments() {
		List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
		// There is always exactly one attachment, the card map built below.
		attachments.add(getCardMap(uid, name,avatar,accountType));
		return attachments;
	}
	
	private final static HashMap<String, Object> getCardMap(String uid,String name,String avatar,String accountType){
		HashMap<String, Object> photo = new HashMap<String, Object>();
		photo.put("type", "namecard");
		photo.put("uid", uid);
		photo.put("name", name);
		photo.put("avatar", avatar);
		photo.put("accountType", accountType);
		return photo;
	}

	@Override
	protected final void executeSend(Context context, SendJobListener observer) {
		// PSMS and MOMOSMS go through the mini message service together with the receivers, the
		// job's UUID and the burn flag. Every other category goes to the public platform service,
		// which takes only the conversation and the uid.
		if(getCategory() == TaskCategory.PSMS||getCategory() == TaskCategory.MOMOSMS){
			Selrovel.getMessageService().sendMiniNamecardMessage(getJobConversationId(), this.mReceiverIds, getUUID(),
					uid,this.mFlag, getMiniSendCallback(context, observer));
		}else{	
            Selrovel.getPublicPlatformService().sendNamecardMessage(getJobConversationId(), uid, getMiniSendCallback(context,observer));
		}	
	}
	

	/**
	 * Nothing from the send result needs to be copied into the local message, so this is empty.
	 */
	@Override
	protected final void processMiniSendResult(Map<String, Object> miniResult, ChatModel chatModel) {
	}

	@Override
	protected final String getSessionContent(Context context) {
		return "[名片]";
	}

	@Override
	protected final String getErrorTagInfo() {
		return "sendMiniCardMessage---->>>:";
	}

	@Override
	protected void sendMessage(ChatModel chatModel) {
		// Rather than delivering a chat message, this posts a redirect command keyed by this
		// conversation id to the main handler.
		MessageSender.send(MainHandler.getInstance(), new CommandRequest("activity_redirect", MapTool.create()
				.put("sessionId",getJobConversationId() ).value()));
		
	}
}
