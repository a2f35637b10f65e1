/*
 * Helpers for burn-after-read chat messages: reading and setting their read state, deleting them,
 * queuing a read receipt, and posting a delayed "chat:burnMessageBurned" command. The static
 * getters read that command's parameter map back, so they must use exactly the keys
 * postBurnedEvent writes. markBurnRead writes chat status 4 to the database, which is the same
 * value isBurned treats as burned.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.im.chat.job.BurnMsgReadSendJob;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.common.MapTool;

import java.util.Map;

public class BurnMessageHelper {

    /**
     * 判断消息是否已经被销毁
     * @param chatModel
     */
    public static boolean isBurned(ChatModel chatModel){
    	boolean isHasBurned = false;
    	// Precondition: the model's content is a MessageVO, otherwise the cast throws
    	// ClassCastException.
    	MessageVO m = (MessageVO)chatModel.getContent();
        isHasBurned = "read".equals(m.getFlagStatus());
        if (!isHasBurned){
        	// 状态为 4 时同样视为已销毁
        	isHasBurned = chatModel.getChatStatus() == 4;
        }
        return isHasBurned;
    }
    
    /**
     * 是否已被阅读
     * @param vo
     */
    public static boolean isRead(MessageVO vo){
    	return "read".equals(vo.getFlagStatus());
    }
    
    /**
     * 是否为阅后即焚消息
     */
    public static boolean isBurnable(MessageVO vo){
		// Delegates to MessageHelper.isReadBurned; the conditional only passes its result through.
		return (MessageHelper.isReadBurned(vo)) ? true : false;
    }
    

    /**
     * mark msg as "read"
     */
    public static void markBurnRead(Context appContext, ChatModel model, boolean notifyServer) {
    	MessageVO content = (MessageVO)model.getContent();
    	// The in-memory content is marked read first, so isRead and isBurned on this object return
    	// true right away.
    	content.setRead(true);
    	content.setFlagStatus("read");
    	String convId = model.getConversationId();
    	boolean isTo = model.isto();
    	// A receipt is queued only when one is requested and isto() is false, which the log line
    	// below reports as a read by the receiver.
    	if (notifyServer && !isTo) {
        	// especially for burn after read, just send a marked read
    		sendBurnReadReceipt(appContext, content.getId());
    	}
    	// Stores status 4 for this message's data id within its conversation, the value isBurned
    	// checks for.
    	ChatMessageDao.updateChatStatusByDataId("", convId, model.getDataId(), "0", 4, false);
        Logger2.infoOrFile("BURN_MESSAGE", String.format("set msg %s is read by %s ", model.getDataId(), isTo ? "sender" : "receiver"), true);
    }
    
	/**
	 * 阅后即焚消息删除详细操作
	 * @param appContext
	 * @param model
	 */
	public static void deleteBurnMessage(Context appContext, ChatModel model){
		BurnFileCleaner.getInstance().cleanUpChatModel(appContext, model);
		// Deletes the message row for the current session user, after the cleaner above has
		// handled the model.
		ChatMessageDao.deleteChatByChatId(UserSession.getInstance().getUid(), model.getConversationId(), model.getDataId(), "0", TaskCategory.PSMS.name(), false);
		Logger2.infoOrFile("BURN_MESSAGE", String.format("delete msg %s", model.getDataId()), true);
	}
	
	/**
	 * 发送消息已读的确认
	 * @param appContext
	 * @param uuid
	 */
	public static void sendBurnReadReceipt(Context appContext, String uuid) {
		 BurnMsgReadSendJob burnJob = new BurnMsgReadSendJob(uuid);
		 // Sending goes through the offline job queue, so this call only enqueues the job.
		 OfflineTaskHelper.addSendJob(appContext, burnJob);
	}
    
    /**
     * @param convId
     * @param uuid
     */
    public static void postBurnedEvent(String convId, String uuid, ChatMessageType.TypeEnum chatType, boolean isTo, int delay) {
    	// Defaults deleteFromDb to true.
    	postBurnedEvent(convId, uuid, chatType, isTo, true, delay);
    }
    
    /**
     * @param convId
     * @param uuid
     */
    public static void postBurnedEvent(String convId, String uuid, ChatMessageType.TypeEnum chatType, boolean isTo, boolean deleteFromDb, int delay) {
    	// The delay is passed to MessageSender.sendDelayed on the main handler. The keys written
    	// here, including "isDeleteFormDb" and "ChatType", are the ones the getters below read.
    	MessageSender.sendDelayed(MainHandler.getInstance(),
    			new CommandRequest("chat:burnMessageBurned", MapTool.create()
    					.put("conversationId", convId)
    					.put("isToMessage", Boolean.valueOf(isTo))
    					.put("ChatType", chatType)
    					.put("isDeleteFormDb", Boolean.valueOf(deleteFromDb))
    					.put("dataId", uuid).value()), delay);
    }
    
    public static String getConversationId(Map<String, Object> parameters) {
    	// String concatenation turns a missing key into the text "null"; only a null map returns
    	// null.
    	return parameters == null ? null : parameters.get("conversationId") + "";
    }
    
    public static boolean isToMessage(Map<String, Object> parameters) {
		// The key must hold a Boolean, because a missing value cannot be unboxed.
		return parameters == null ? false : (Boolean)parameters.get("isToMessage");
    }
    
    public static String getDataId(Map<String, Object> parameters) {
    	return parameters == null ? null : parameters.get("dataId") + "";
    }
    
    public static ChatMessageType.TypeEnum getChatType(Map<String, Object> parameters){
    	return parameters == null ? null : (ChatMessageType.TypeEnum) parameters.get("ChatType") ;
    }
    
    public static Boolean isDeleteFromDb(Map<String, Object> parameters){
    	return parameters == null ? Boolean.valueOf(false) : (Boolean) parameters.get("isDeleteFormDb") ;
    }
    
	public static void cancelCountDown(String convastionId, String dataId) {
    	// Does nothing unless both ids are non-empty. Otherwise it starts the countdown found for
    	// dataId, if one exists and is not already running. The conversation id is only checked
    	// and is not used in the lookup.
    	if (!TextUtils.isEmpty(convastionId) && !TextUtils.isEmpty(dataId)) {
    		CountdownManager.Countdown countDownTimer = CountdownManager.getTimer(dataId);
            if (countDownTimer != null && !countDownTimer.isRunning()) {
            	countDownTimer.start();
            }
    	}
    }
}
