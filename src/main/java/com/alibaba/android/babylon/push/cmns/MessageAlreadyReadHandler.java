/*
 * Handles a read receipt for a message. handlerBiz logs it, and updateChat sets the local chat
 * row's status and reacts to the flag. The SDK message service is then told the read ack arrived.
 * A "vip" flag posts a vip-read command to the main handler. A "read_burned" flag deletes the
 * burn-after-reading message locally and through the message service.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.push.handler.PushHandler;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Map;

import unnamed.BurnMessageHelper;
import unnamed.ChatMessageDao;
import unnamed.Logger2;
import unnamed.SelrovelApiCallback;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;

public class MessageAlreadyReadHandler extends PushHandler {

	public MessageAlreadyReadHandler(Context context) {
		super(context);
	}
	
	@Override
	public void notify(Map<String, Object> notify) {
	}

	@Override
	public void handlerBiz(final Map<String, Object> biz) {
		String conversationId = (String)biz.get("conversationId");
		final String messageId = (String)biz.get("messageId");
		String flag = (String)biz.get("flag");

		Logger2.infoOrFile("BURN_MESSAGE", String.format("receive read push for msg %s at session %s", messageId, conversationId), true);
		
		updateReadAckReceived(conversationId, messageId, flag);
	}

	@Override
	public String getTickerTitle() {
		return "";
	}
	
    /**
     * Synchronized on the handler instance, so concurrent receipts update rows one at a time.
     * Flags other than vip and read_burned get only the status update.
     */
    private synchronized void updateChat(String conversationId, String messageId, String flag){
    	//更新本地库
    	ChatMessageDao.updateChatStatusByDataId("", conversationId, messageId, "0", 4, false);
        // VIP消息状态
        if("vip".equals(flag))
            sendVipMsg(conversationId, messageId);

        if ("read_burned".equals(flag)) {
        	// The row is queried after the status update. A null result, when no local row
        	// matches, skips the delete.
        	ChatModel c = ChatMessageDao.queryChatByDataId("", conversationId, messageId, "0");
        	if (c != null) {
        		ChatMessageType.TypeEnum type = ChatMessageType.getBurnType((MessageVO)c.getContent(), true);
        		//如果是阅后即焚，待接收端确认阅读后再删除
        		deleteBurnMsg(conversationId, messageId, type, c);
        	}
        }
    }

	/**
	 * Posts the burned event first, then deletes the local copy, then asks the message service to
	 * remove the message. The callback ignores the result.
	 */
	private void deleteBurnMsg(String conversationId, String messageId,
			ChatMessageType.TypeEnum type, ChatModel chat) {
		BurnMessageHelper.postBurnedEvent(conversationId, messageId, type, true, 0);
		BurnMessageHelper.deleteBurnMessage(context, chat);
		Selrovel.getMessageService().removeMessage(conversationId, messageId, false, new SelrovelApiCallback<Callback.Void>(context) {

			@Override
			public void onSuccess(Callback.Void result) {
			}
			
		});
	}
    
    private void sendVipMsg(String coversationId, String messageId){
    	MessageSender.send(MainHandler.getInstance(), 
        		new CommandRequest("chat:vipMessageHadRead", 
        		MapTool.create()
        		.put("vipMessage", true)
        		.put("conversationId", coversationId)
        		.put("isToMessage", true)
        		.put("id", messageId)
        		.value()));
    }
	
	/**
	 * 更新消息收到readack的判断
	 * @param coversationId
	 * @param messageId
	 */
	private synchronized void updateReadAckReceived(final String coversationId, final String messageId, final String flag){
		// The local update runs before the SDK ack call, and both run inside this lock. The ack
		// callback only logs on success.
		updateChat(coversationId, messageId, flag);
    	Selrovel.getMessageService().messageReadAckReceived(messageId, new SelrovelApiCallback<Callback.Void>(){
    		@Override
            public void onSuccess(Callback.Void result) {
    			Logger2.debug("messageReadAck", "reset success");
    		}
    	});
	}
}
