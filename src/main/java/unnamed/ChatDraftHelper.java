/*
 * Saves the chat input draft, then recomputes the session row's summary text, input status, data
 * status and modify time. The panel state is stored into the user page first, then the session's
 * stored input info is read. The draft is compared against the newest chat, and the result is
 * written through SessionDbHelper.updateContent. The do/while(false) block lets each break skip
 * the write.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.im.module.input.BaseInputPanel;
import com.alibaba.android.babylon.model.ChatMessageType;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.UserPageInfo;
import com.alibaba.android.babylon.widget.SelrovelEditText;
import com.selrovel.openapi.model.MessageVO;

import java.util.HashMap;

public class ChatDraftHelper {

	public static void updateChatInputDraft(Context context,SessionModel.SessionType dataType,String conversationId,String currentUserId, final ChatInputData chatInputData,BaseInputPanel inputPanel,UserPageInfo userPageInfo) {
		if(chatInputData==null||TextUtils.isEmpty(conversationId)){
			return;
		}
		Context appContext = context.getApplicationContext();
		// Captured before saving, because saveChatInputData overwrites chatInputData.content with
		// the edit box text; the check further down compares the two.
		final String preChatInputContent = chatInputData.content;
		saveChatInputData(appContext, conversationId, inputPanel, chatInputData, userPageInfo);
		
		final HashMap<String, Object> map = SessionDbHelper.queryInputInfo(currentUserId,conversationId,dataType);

		// Runs once; break means the session row is left unchanged.
		do {
			if (map == null || map.size() <= 0) {
				break;
			}
			final String inputStatus = String.valueOf(map.get("inputStatus"));
			boolean oldHasDraft = "txtInput".equals(inputStatus);
			//公众平台为1，活动通知为2，其他为0
			String chatType = "0";
			if (SessionModel.SessionType.PublicPlatform == dataType) {
				chatType = "1";
			} else if (SessionModel.SessionType.EventNotice == dataType) {
				chatType = "2";
			}
			ChatModel newestChatModel = ChatMessageDao.queryLatestModifiedChat(UserSession.getInstance().getUid(), chatType, conversationId);
			// Zero when the conversation has no chats, so any stored session time counts as newer.
			long lastChatModify = newestChatModel == null ? 0L : newestChatModel.getLstModify();
			//session对应的会话modify时间
			final long sessiontime = Long.parseLong(String.valueOf(map.get("Lstmodify")));
			final String ContentStatus = String.valueOf(map.get("ContentStatus"));
			final String ActionContent = String.valueOf(map.get("ActionContent"));
			final String SessionContent = String.valueOf(map.get("SessionContent"));
			final String Reserve1 = String.valueOf(map.get("Reserve1"));
			//session 对应的聊天消息status
			int oldContentStatus = 0;
			// An unparseable Reserve1 leaves the old status at 0.
			try {
				oldContentStatus = Integer.parseInt(Reserve1);
			} catch (NumberFormatException e) {
			}
			
			boolean currentHasDraft = false;
			long newLstModify = sessiontime;
			String newInputStatus = null;
			String newSessionContent = null;
			int sessionContentStatus = 0;
			String newDataStatus = "normal";
			
			if(!StringUtils.isBlank(chatInputData.content)){
				currentHasDraft = true;
			}
			if (currentHasDraft) {
				boolean isShouldUpdate = true;
				// An existing draft is rewritten only when a chat is newer than the session (e.g.
				// chat 1200 against session 1000) or the text changed during the save.
				if (oldHasDraft) {
					if(lastChatModify>sessiontime){
						isShouldUpdate = true;
					}else{
						if (!chatInputData.content.equals(preChatInputContent)) {
							isShouldUpdate = true;
						} else {
							isShouldUpdate = false;
						}
					}
				}
				
				if (!isShouldUpdate) {
					break;
				}
				// A draft stamps the session with the current time and clears the summary content
				// and data status.
				newLstModify = System.currentTimeMillis();
				newSessionContent = null;
				newInputStatus = "txtInput";
				newDataStatus = null;
			} else {
				newInputStatus = "";
				if(newestChatModel == null){
					// Nothing to clear: there was no draft, the page extra is 0 and the summary is
					// empty.
					if(!oldHasDraft && userPageInfo != null && userPageInfo.getPageExtra1()==0 && TextUtils.isEmpty(SessionContent)){
						break;
					}
					newSessionContent = "";
					newLstModify = -1;
				}else {
					//如果sessionContent为空，或者聊天记录变更，或者草稿内容變更，則更新SessionContent
					boolean isSessionNeedUpdate = true;
					if(!oldHasDraft 
							&& sessiontime == newestChatModel.getLstModify() && !TextUtils.isEmpty(SessionContent)){
						isSessionNeedUpdate = false;
					}else{
						isSessionNeedUpdate = true;
					}
					if(!isSessionNeedUpdate && !"normal".equals(ContentStatus)){
						isSessionNeedUpdate = true;
					}
					
					MessageVO messageVO = null;
					boolean isAudioMessage = false;//语音消息
					if (newestChatModel.getContent() != null) {
						messageVO = (MessageVO) newestChatModel.getContent();
					}
					ChatMessageType.TypeEnum messageType = ChatMessageType.getType(messageVO);
					// A voice message with chat status 1 forces an update when the stored status
					// was also 1.
					if(newestChatModel.getChatStatus() == 1
							&& messageType == ChatMessageType.TypeEnum.FromUserVoice){
						isSessionNeedUpdate = isSessionNeedUpdate || (1==oldContentStatus);
						isAudioMessage = true;
					}
					if(newestChatModel.getChatStatus() != oldContentStatus){
						isSessionNeedUpdate = true;
					}
					if(!isSessionNeedUpdate){
						break;
					}

					if (messageVO != null) {
						newSessionContent = SessionModel.getSessionContentByMessage(ActionContent, messageVO);
						newLstModify = -1;
						try {
							// If the creation time cannot be read, the modify time stays -1.
							newLstModify = messageVO.getCreatedAt().getTime();
						} catch (Throwable e1) {
						}
						// Chat status 2 maps to sending and 3 to fail; 1 and any other value map
						// to normal. Only status 1 voice messages set the content status to 1.
						switch (newestChatModel.getChatStatus()) {
						case 2:
							newDataStatus = "sending";
							break;
						case 1:
							newDataStatus = "normal";
							if(isAudioMessage){
								sessionContentStatus = 1;
							}
							break;
						case 3:
							newDataStatus = "fail";
							break;
						default:
							newDataStatus = "normal";
							break;
						}
						
					}
				}
			}
			// Never moves the time backwards: with a session time of 5000 and a computed 4000, -1
			// is written instead.
			if(sessiontime>newLstModify){
				newLstModify=-1;
			}
			SessionDbHelper.updateContent(currentUserId, conversationId, dataType, newSessionContent, newInputStatus,
					newDataStatus, newLstModify, sessionContentStatus, true);
			
		} while (false);
		
	}

	/**
	 * 存储聊天的文本输入草稿
	 */
	private static void saveChatInputData(Context context,String conversationId,BaseInputPanel inputPanel,ChatInputData inputData,UserPageInfo userPageInfo) {
			// Without a user page nothing is stored, and chatInputData keeps its incoming content.
			if(userPageInfo==null) return;
			try{
				SelrovelEditText inputEdit = inputPanel.getMessageBoxEditText();
				String content = inputEdit == null ? "" : inputEdit.getText().toString();
				inputData.inputMode = inputPanel.getCurrentInputMode();
				inputData.content = content;
				inputData.sendMode = inputPanel.getCurrentSendMode();
				inputData.isSecret = inputPanel.isSecretSwitchOn();
				inputData.status = 1;
				userPageInfo.setPageData(inputData.toJsonString());
				ChatPageHelper.saveChatPage(conversationId, userPageInfo);
			}catch(Throwable t){
				// Any failure reading the panel or saving the page is logged and swallowed, so the
				// session update still runs.
				Logger2.debug("ContentUtils", "updateChatInputData error--->>",t);
			}
	}

}
