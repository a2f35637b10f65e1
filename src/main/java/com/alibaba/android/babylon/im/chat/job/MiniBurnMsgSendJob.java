/*
 * Wraps another mini message send job so that it goes out as a burn-after-reading message. The
 * constructor takes the wrapped job's conversation, receivers and category and sets both jobs'
 * flag to "read_burned". Task id, batch order, message building, attachments, sending and result
 * handling are all forwarded to the wrapped job. This job copies the wrapped job's task id and
 * default MessageVO so the two stay in step.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;

import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

import java.util.List;
import java.util.Map;

import unnamed.SendJobListener;

/**
 * 即阅即焚消息的发送
 */
public class MiniBurnMsgSendJob extends AbsMiniMsgSendJob {
	private static final long serialVersionUID = -1587715472693216177L;
	private String SESSION_TITLE_BURN ="[消息]";
	
	/**
	 * The job that does the real work. Its flag is overwritten in the constructor, so its own burn
	 * setting no longer applies.
	 */
	private AbsMiniMsgSendJob iniSendJob;
	
	public MiniBurnMsgSendJob(AbsMiniMsgSendJob sendJob){
		super(sendJob.mConversationId, sendJob.mReceiverIds,"read_burned", sendJob.getCategory());
		iniSendJob = sendJob;
		iniSendJob.mFlag = "read_burned";
		// Shares the wrapped job's task id, so progress and results from either job refer to the
		// same task.
		this.setTaskId(iniSendJob.getTaskId());
	}


	@Override
	public void reinitTaskId() {
		iniSendJob.reinitTaskId();
		this.setTaskId(iniSendJob.getTaskId());
	}
	
	@Override
	public void setBatSendOrder(long batSendOrder) {
		super.setBatSendOrder(batSendOrder);
		iniSendJob.setBatSendOrder(batSendOrder);
	}


	@Override
	protected MessageVO createMessageVOByJob() {
		iniSendJob.mDefaultMessageVO = iniSendJob.createMessageVOByJob();
		this.mDefaultMessageVO = iniSendJob.mDefaultMessageVO;
		return iniSendJob.mDefaultMessageVO;
	}


	@Override
	protected List<Map<String, Object>> getMessageAttachments() {
		return iniSendJob.getMessageAttachments();
	}


	@Override
	protected void executeSend(Context context, SendJobListener observer) {
		// The wrapped job sends with a callback built by this wrapper, so the send result is
		// handled through the wrapper and not through the wrapped job's own callback.
		iniSendJob.mSendCallback = getMiniSendCallback(context, observer);
		iniSendJob.executeSend(context, observer);
		// Takes the MessageVO the wrapped job built while sending, but only when none was stored
		// earlier by createMessageVOByJob.
		if(mDefaultMessageVO == null){
			mDefaultMessageVO = iniSendJob.mDefaultMessageVO;
		}
	}


	@Override
	protected void processMiniSendResult(Map<String, Object> miniResult,
			ChatModel chatModel) {
		iniSendJob.processMiniSendResult(miniResult, chatModel);
	}


	@Override
	protected String getSessionContent(Context context) {
		// When the flag is "read_burned", the session list shows the generic title instead of the
		// wrapped job's own content summary.
		return mFlag.equals("read_burned")?
				SESSION_TITLE_BURN:iniSendJob.getSessionContent(context);
	}


}
