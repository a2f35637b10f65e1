/*
 * Builds the rows of a conversation list from three sources through static factories, since the
 * constructor is private: a push-notification JSON string, a server ConversationVO (for chat,
 * event-notice and public-account sessions), or plain values. Each factory fills the title,
 * preview text, avatar, sort time and, for most of them, an actionContent JSON string.
 * getSessionContentByMessage turns a session's last message into the preview text. The type
 * written into actionContent is read back later by the "MTM" group checks, getSessionSubType and
 * getPuidFromActionContent, so the factories must set it before those are used.
 */
package com.alibaba.android.babylon.model;

import android.text.TextUtils;

import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.UserVO;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MessageHelper;

public class SessionModel implements Serializable {
	public static final String INPUTSTATUS_TEXT_INPUT = "txtInput";
	/**
	 * Values for sessionContentStatus, which is a plain public int, so the field itself does not
	 * enforce this range.
	 */
	public static final int CONTENT_READ_STATUS_NORMAL = 0; //消息已读
	public static final int CONTENT_READ_STATUS_UNREAD = 1; //消息未读
	public static final String DATAID_SELROVEL_TEAM = "1176505";
	public static final String DATAID_SELROVEL_HELPER = "1783101";
	public static final String DATAID_GROUP_HELPER = "53903565"; // 群助手
	public static final String DATAID_HONGBAO_HELPER = "54548173";//红包助手
    public static final int DEFAULT_PRIORITY_VALUE = 0;
	@Deprecated
    public static final int OLd_TOP_PRIORITY_VALUE = 999;
    public static final int TOP_PRIORITY_VALUE = 1;
    /**
     * Values for contentStatus; the notification and both ConversationVO factories set normal,
     * while createModelByContent and createEmptyModel leave it null.
     */
    public static final String CONTENT_STATUS_NORMAL = "normal";//消息ok 正常状态
    public static final String CONTENT_STATUS_FAIL = "fail";
    public static final String CONTENT_STATUS_SENDING = "sending";

	/**
	 * Each constant carries the text name used in server data, which getSessionTypeByName matches
	 * against.
	 */
	public static enum SessionType {
		Chat("message"), Event("event"), PublicPlatform("pubmessage"), EventNotice("eventnotice"), List("list"), EventList("eventList"), Widget("widget");

		public String typeName;

		SessionType(String name) {
			typeName = name;
		}

		public String typeName() {
			return typeName;
		}
	}

	/**
	 * Compares the name with each constant's typeName in turn; an unknown name or null returns
	 * null rather than throwing. For example, "pubmessage" gives PublicPlatform, while "MESSAGE"
	 * gives null because the match is case-sensitive.
	 */
	public static SessionType getSessionTypeByName(String typeName) {
		return SessionType.Chat.typeName.equals(typeName) ? SessionType.Chat : SessionType.PublicPlatform.typeName.equals(typeName) ? SessionType.PublicPlatform : SessionType.EventNotice.typeName.equals(typeName) ? SessionType.EventNotice : SessionType.Widget.typeName.equals(typeName) ? SessionType.Widget : SessionType.List.typeName.equals(typeName) ? SessionType.List : SessionType.EventList.typeName.equals(typeName) ? SessionType.EventList : SessionType.Event.typeName.equals(typeName) ? SessionType.Event : null;
	}

	private static final long serialVersionUID = 789944038465390334L;
	/**
	 * Private, so instances come only from the static factories below, which set the fields the
	 * list needs.
	 */
	private SessionModel() {
	}
	/** sqlite id */
	private long _id;
	private String dataId;
	private int messageNotifyValue = 0; // 消息push提示 1:不提醒 默认0:提醒
	private int orderPriority = DEFAULT_PRIORITY_VALUE;// 消息head顺序优先级 默认0:按照时间顺序
	/**
	 * Set only for one-to-one chats, either to the other participant's id or to the puid found in
	 * a notification's actionContent.
	 */
	private String otouid = null;// 是否是单聊，如果是单聊，uid等于otouid
	private Boolean hasDraft = false;
	private String sessionSubtype = null;
	private String draftContent = null;
	/** 会话消息列表cell布局方式 */
	public int sessionContentStatus = CONTENT_READ_STATUS_NORMAL;

	private SessionType dataType;
	/**
	 * For "MTM" group chats this holds a JSON array text of member avatar URLs rather than a
	 * single URL.
	 */
	private String headerUrl;
	private String sessionTitle;
	/**
	 * Declared as Object, but every factory here stores a String or null.
	 */
	private Object content;// 消息内容
	private String contentStatus;
	private int unreadCount;// 展示消息数
	private String actionType;// 跳转动作类型
	/**
	 * JSON text naming the session type, such as {"type":"OTO"}; isMTM and getSessionSubType
	 * search it for "MTM".
	 */
	private String actionContent;// 跳转动作内容
	private long lstModify; // 聊天会话列表排序时间
	private String sessionAtMe;//会话@我
	// 单用户/MTM 是否是密聊群
	private boolean isSecretGroup;
	// 记录最后一个未读消息的时间戳
	private long lastUnreadCursor = 0L;
	// 对方user在此会话中的已读时间
	private long receiverReadTime = 0L;

	public long getReceiverReadTime(){
		return receiverReadTime;
	}

	public void setReceiverReadTime(long time){
		receiverReadTime = time;
	}

	public boolean isSecretGroup(){
		return isSecretGroup;
	}

	public void setIsSecretGroup(boolean bol){
		isSecretGroup = bol;
	}

	public long getLastUnreadCursor(){
		return lastUnreadCursor;
	}

	public void setLastUnreadCursor(long cursor){
		lastUnreadCursor = cursor;
	}

	public long get_id(){
		return _id;
	}

	public void set_id(long mid){
		_id = mid;
	}

	public String getDataId(){
		return dataId;
	}

	public void setDataId(String dataId){
		this.dataId = dataId;
	}

	public long getLstModify(){
		return lstModify;
	}

	public void setLstModify(long lstModify){
		this.lstModify = lstModify;
	}

	public String getSessionAtMe(){
		return sessionAtMe;
	}

	public void setSessionAtMe(String sessionAtMe){
		this.sessionAtMe = sessionAtMe;
	}

    public String getContentStatus() {
        return contentStatus;
    }

	public Boolean getHasDraft(){
		return hasDraft;
	}

	public void setHasDraft(Boolean hasDraft) {
		this.hasDraft = hasDraft;
	}

	public void setContentStatus(String status) {
		this.contentStatus = status;
	}

	public int getOrderPriority(){
		return orderPriority;
	}

	public void setOrderPriority(int priority){
		this.orderPriority = priority;
	}

	public String getOtouid(){
		return otouid;
	}

	public void setOtouid(String uid){
		this.otouid = uid;
	}

	public SessionType getDataType(){
		return dataType;
	}

	/**
	 * An unknown or null name leaves dataType null; see getSessionTypeByName.
	 */
	public void setDataType(String dataType){
		this.dataType = getSessionTypeByName(dataType);
	}

	public void setDataType(SessionType dataType){
		this.dataType = dataType;
	}

	public Object getContent(){
		return content;
	}

	public void setContent(Object content){
		this.content = content;
	}

	public String getHeaderUrl(){
		return headerUrl;
	}

	public void setHeaderUrl(String header){
		this.headerUrl = header;
	}

	public int getUnreadCount(){
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount){
		this.unreadCount = unreadCount;
	}

	public String getSessionTitle(){
		return sessionTitle;
	}

	public void setSessionTitle(String sessionTitle){
		this.sessionTitle = sessionTitle;
	}

	public int getMessageNotifyValue(){
		return messageNotifyValue;
	}

	public void setMessageNotifyValue(int value){
		this.messageNotifyValue = value;
	}

	public String getActionType(){
		return actionType;
	}

	public void setActionType(String actionType){
		this.actionType = actionType;
	}

	public String getActionContent(){
		return actionContent;
	}

	public void setActionContent(String actionContent){
		this.actionContent = actionContent;
	}

	public void setSessionSubType(String value){
		sessionSubtype = value;
	}

	public String getSessionSubType(){
		return sessionSubtype;
	}

	public String getDraftContent(){
		return draftContent;
	}

	public void setDraftContent(String draft){
		this.draftContent = draft;
	}

	/**
	 * content, title, resourceItem, resourceType and gmtSort are required. A missing one, or an
	 * actionContent that is not itself JSON, makes the whole result null.
	 */
	public static SessionModel createModelByNotificationJsonData(String userId, String notification) {
		SessionModel model = null;
		try {
			JSONObject jsonObject = new JSONObject(notification);
			model = new SessionModel();
			model.setContent(jsonObject.getString("content"));
			model.setSessionTitle(jsonObject.getString("title"));
			if (!jsonObject.isNull("icon")) {
				model.setHeaderUrl(jsonObject.getString("icon"));
			}
			if (!jsonObject.isNull("actionContent")) {
				model.setActionContent(jsonObject.getString("actionContent"));
				// actionContent holds nested JSON text, so it is parsed a second time to read
				// subType; only "secret" marks a secret group.
				JSONObject actionContentJsonObject = new JSONObject(model.getActionContent());
				if (!actionContentJsonObject.isNull("subType")) {
					boolean isSecretGroup = "secret".equals(actionContentJsonObject.getString("subType"));
					model.setIsSecretGroup(isSecretGroup);
				}
			}
			if (!jsonObject.isNull("at")) {
				model.setSessionAtMe(jsonObject.getString("at"));// [有人@我]
			}
			// Runs even without actionContent; getPuidFromActionContent then gets null and returns
			// null, leaving otouid null.
			model.setOtouid(getPuidFromActionContent(model.getActionContent()));
			model.setDataId(jsonObject.getString("resourceItem"));
			String resourceType = jsonObject.getString("resourceType");
			model.setDataType(getSessionTypeByName(resourceType));
			// gmtSort arrives as a string and is converted to the long sort time used for list
			// ordering.
			model.setLstModify(Long.valueOf(jsonObject.getString("gmtSort")));
			model.setContentStatus(CONTENT_STATUS_NORMAL);
		} catch (JSONException e) {
			//when json format is not correct,return model as null
			model = null;
		}
		return model;
	}

	/**
	 * 从ActionContent中解析出 Puid
	 */
	public static String getPuidFromActionContent(String actionContentStr) {
		// Any failure is swallowed and yields null, whether the input is null, is not JSON or has
		// no puid key. For example, {"puid":"42","type":"OTO"} gives "42".
		String puidStr = null;
		try {
			JSONObject actionContentJsonObject = new JSONObject(actionContentStr);
			puidStr = actionContentJsonObject.getString("puid");
		} catch (Throwable t) {
		}
		return puidStr;
	}

	/**
	 * Always creates a Chat session keyed by userId; an empty headerUrl leaves the avatar null
	 * instead of storing "".
	 */
	public static SessionModel createModelByContent(String loginUserId, String userId, String headerUrl, String sessionTitle, String sessionContent, long sessionTime) {
		SessionModel sessionModel = new SessionModel();
		sessionModel.setDataId(userId);
		sessionModel.setDataType(SessionType.Chat);
		sessionModel.setSessionTitle(sessionTitle);
		if (!TextUtils.isEmpty(headerUrl)) {
			sessionModel.setHeaderUrl(headerUrl);
		}
		sessionModel.setContent(sessionContent);
		sessionModel.setLstModify(sessionTime);
		return sessionModel;
	}

	/**
	 * Most message types map to a fixed bracketed label. System messages get the sender's name
	 * prepended, SystemNg uses the raw content, and news messages use the first non-empty
	 * attachment title. Types without their own case fall back to the message's own content.
	 */
	public static final String getSessionContentByMessage(String actionContentStr, MessageVO messageVO) {
		String content = "";
		ChatMessageType.TypeEnum type = ChatMessageType.getType(messageVO);
		switch (type) {
		case FromVipUserText:
		case FromVipUserVoice:
		case ToVipUserText:
		case ToVipUserVoice:
			content = "[重要消息]";
			break;
		case FromUserBurn:
		case ToUserBurn:
		case FromTextBurn:
		case ToTextBurn:
		case ToVoiceBurn:
		case FromVoiceBurn:
			content = "[消息]";
			break;
		case FromUserMagic:
		case ToUserMagic:
			content = MessageHelper.getMagicFaceText(messageVO);
			break;
		case FromUserVoice:
		case ToUserVoice:
			content = "[语音]";
			break;
		case FromUserImageText:
		case ToUserImageText:
			content = "[图片]";
			break;
		case FromLBSInfo:
		case ToUserLbsInfo:
			content = "[位置]";
			break;
		case FromCardInfo:
		case ToCardInfo:
			content = "[名片]";
			break;
		case FromEventCard:
		case ToEventCard:
			content = "[扎堆名片]";
			break;
		case FromPublicNews:
		case ToPublicNews:
			content = "[链接]";
			break;
		case FromLaiCard:
		case ToLaiCard:
			content = "[贺卡]";
			break;

		case System:
			UserVO sender = messageVO.getSender();
			content = ((sender == null ? "" : sender.getName()) + messageVO.getContent());
			break;
		case SystemNg:
			content = messageVO.getContent();
			break;
		case FromShareSdk:
		case ToShareSdk:
			content = "[分享]";
			break;
		case FromShareSdkMusic:
		case ToShareSdkMusic:
			content = "[音乐]";
			break;
		case FromShareSdkVideo:
		case ToShareSdkVideo:
			content = "[视频]";
			break;
		case FromImageBurn:
		case ToImageBurn:
			content = "[消息]";
			break;
		case FromVideoCall:
		case ToVideoCall:
			content = "[视频通话]";
			break;
		case FromVoiceCall:
		case ToVoiceCall:
			content = "[语音通话]";
			break;
		case FromDynamicImage:
		case ToDynamicImage:
			content = "[图片]";
			break;
		// There is no break here: after the attachment scan, control falls into default, so when
		// no attachment has a title the message content is used instead.
		case ShowSinglePublicNews:
		case ShowMutiPublicNews:
			// news attachment
			List<Map<String, Object>> attachmentObject = messageVO.getAttachments();
			if (attachmentObject != null) {
				for (Map<String, Object> newsMap : attachmentObject) {
					if (newsMap != null) {
						content = newsMap.get("title") == null ? "" : String.valueOf(newsMap.get("title"));
						if (!TextUtils.isEmpty(content)) {
							// 取第一个作为显示
							break;
						}
					}
				}
			}
		default:
			// Reached by unlisted types and by the news cases above; content is still empty here
			// unless a news title was found.
			if (TextUtils.isEmpty(content)) {
				// 说明要兜底，直接展示后端返回的content
				content = messageVO.getContent();
			}
			break;
		}
		// added for group chat
		if (!(type == ChatMessageType.TypeEnum.System || type == ChatMessageType.TypeEnum.SystemNg) && !TextUtils.isEmpty(actionContentStr) && actionContentStr.contains("MTM") && messageVO.getSender() != null) {// 群聊
			UserVO user = messageVO.getSender();
			if (user != null && user.getName() != null) {
				content = user.getName() + ":" + content;
			}
		}
		return content;
	}

	public static SessionModel createModelByConversationVO(String localLoginUserId, ConversationVO session) {
		// Defaults to the current time and is replaced by the message's creation time when a
		// message is found below.
		long lstModify = System.currentTimeMillis();
		MessageVO lastMessageVO = session.getLastMessage();
		if (lastMessageVO == null) {
			// With no last message, the first unread message stands in for it.
			if (session.getUnreadMessageList() != null && session.getUnreadMessageList().size() > 0) {
				lastMessageVO = session.getUnreadMessageList().get(0);
			}
		}
		SessionModel pom = new SessionModel();
		pom.setDataId(session.getId());
		pom.setSessionTitle(session.getTitle());
		pom.setContentStatus(CONTENT_STATUS_NORMAL);
		// Only the event-notice biz type becomes EventNotice; every other bizType, including
		// "momo", is treated as a Chat session.
		if (SessionType.EventNotice.typeName.equals(session.getBizType())) { // 活动消息通知
			pom.setDataType(SessionType.EventNotice);
			StringBuilder actionContent = new StringBuilder();
			actionContent.append("\"type\":\"").append(session.getType()).append("\"");

			pom.setActionContent(actionContent.toString());
		} else {// BIZTYPE_Message
			pom.setDataType(SessionType.Chat);
			StringBuilder tempString = new StringBuilder();
			StringBuilder tempHeaderString = new StringBuilder();
			tempString.append("{");
			if (session.getParticipants() != null && session.getParticipants().size() > 0) {
				// For one-to-one chats the first participant is the peer, unless it is the
				// logged-in user. In that case the second participant is used, or none if there is
				// only one, so localLoginUserId must be non-null.
				if ("OTO".equals(session.getType())) {
					UserVO userVO = session.getParticipants().get(0);
					String tempUidString = userVO.getId();
					if (localLoginUserId.equals(tempUidString)) {
						if (session.getParticipants().size() >= 2) {
							userVO = session.getParticipants().get(1);
						} else {
							userVO = null;
						}
					}
					if (userVO != null) {
						pom.setOtouid(userVO.getId());
						pom.setHeaderUrl(userVO.getAvatar());
					}
					// Only for this bizType is the peer id written into actionContent as puid,
					// where getPuidFromActionContent can later read it.
					if ("momo".equals(session.getBizType()) && userVO != null) { //陌陌
						tempString.append("\"puid\":\"" + userVO.getId() + "\",");
					}
				} else if ("MTM".equals(session.getType())) {
					tempString.append("\"avatars\":[");
					tempHeaderString.append("[");
					int tnumberOfUsers = session.getParticipants().size();
					for (int i = 0; i < tnumberOfUsers; ++i) {
						UserVO curUser = session.getParticipants().get(i);
						if (curUser != null) {
							// Both builders start with "[", so a length above 1 means an avatar
							// was already written and a comma is needed; null participants are
							// skipped without leaving empty slots. For avatars "a" and "b" this
							// gives headerUrl ["a","b"] and actionContent
							// {"avatars":["a","b"],"type":"MTM"}.
							if (tempHeaderString.length() > 1) {
								tempString.append(",");
								tempHeaderString.append(",");
							}
							tempString.append("\"").append(curUser.getAvatar()).append("\"");
							tempHeaderString.append("\"").append(curUser.getAvatar()).append("\"");
						}
					}
					tempString.append("],");
					tempHeaderString.append("]");
					pom.setHeaderUrl(tempHeaderString.toString());
				}
			}

			// The type is always written last, so even with no participants actionContent still
			// names the type that later "MTM" checks read.
			tempString.append("\"type\":\"").append(session.getType()).append("\"");

			tempString.append("}");
			pom.setActionContent(tempString.toString());
		}

		String content = null;
		if (lastMessageVO != null) {
			// actionContent was set in both branches above, so the group-prefix check in
			// getSessionContentByMessage sees the type; getCreatedAt must be non-null here.
			content = SessionModel.getSessionContentByMessage(String.valueOf(pom.getActionContent()), lastMessageVO);
			lstModify = lastMessageVO.getCreatedAt().getTime();
		}

		pom.setLstModify(lstModify);
		pom.setContent(content);
		// Secret status comes from the conversation's subType, whatever the bizType.
		pom.setIsSecretGroup("secret".equals(session.getSubType()));
		return pom;
	}

	/**
	 * Avatar, preview and time come only from the first unread message, whose sender must be
	 * non-null. With no unread messages, headerUrl and content stay null and lstModify stays 0.
	 */
	public static SessionModel createPubModelByConversationVO(String localLoginUserId, ConversationVO session) {
		SessionModel pom = new SessionModel();
		pom.setDataId(session.getId());
		pom.setDataType(SessionType.PublicPlatform);
		pom.setSessionTitle(session.getTitle());
		if (session.getUnreadMessageList() != null && session.getUnreadMessageList().size() > 0) {
			MessageVO tlastMessageVO = session.getUnreadMessageList().get(0);
			pom.setHeaderUrl(tlastMessageVO.getSender().getAvatar());
			String content = tlastMessageVO.getContent();
			if (TextUtils.isEmpty(content)) {
				String actionContent = "";
				// Passes an empty actionContent so the preview never gets a group-chat name
				// prefix.
				content = SessionModel.getSessionContentByMessage(actionContent, tlastMessageVO);
			}
			pom.setContent(content);

			Date receiveDate = tlastMessageVO.getCreatedAt();
			if (receiveDate != null) {
				pom.setLstModify(receiveDate.getTime());
			} else {
				pom.setLstModify(System.currentTimeMillis());
			}
		}

		// The server sends the count as text; a missing count is none.
		String unread = session.getUnreadCount();
		pom.setUnreadCount(TextUtils.isEmpty(unread) ? 0 : Integer.parseInt(unread));
		pom.setContentStatus(CONTENT_STATUS_NORMAL);

		return pom;
	}

	/**
	 * Every field is left at its declared default, for callers that fill the model through
	 * setters.
	 */
	public static SessionModel createEmptyModel() {
		return new SessionModel();
	}

	/**
	 * Event gives "EVENT", PublicPlatform gives "PUBACCOUNT" and EventNotice gives "EVENTNOTICE".
	 * Chat gives "MTM" when actionContent contains it and "OTO" otherwise, including when
	 * actionContent is null. Any other type, or null, gives "".
	 */
	public static final String getSessionSubType(SessionType dateType, String actionContent) {
		String subTypeString = "";
		if (dateType == SessionType.Event) {
			subTypeString = "EVENT";
		} else if (dateType == SessionType.Chat) {
			if (actionContent != null && actionContent.contains("MTM")) {
				subTypeString = "MTM";
			} else {
				subTypeString = "OTO";
			}
		} else if (dateType == SessionType.PublicPlatform) {
			subTypeString = "PUBACCOUNT";
		} else if (dateType == SessionType.EventNotice) {
			subTypeString = "EVENTNOTICE";
		}
		return subTypeString;
	}

	/**
	 * True when either actionContent contains "MTM" or the stored subtype is exactly "MTM", so a
	 * model with only one of them set still counts as a group.
	 */
	public boolean isMTM() {
		return (!TextUtils.isEmpty(getActionContent()) && getActionContent().contains("MTM")) || "MTM".equals(getSessionSubType());
	}

	@Override
	public String toString() {
		return "SessionModel [_id=" + _id + ", dataId=" + dataId + ", dataType=" + dataType + ", headerUrl=" + headerUrl + ", sessionTitle=" + sessionTitle + ", content=" + content + ", unreadCount=" + unreadCount + ", actionType=" + actionType + ", actionContent=" + actionContent + ", messageNotifyValue=" + messageNotifyValue + ", orderPriority=" + orderPriority + ", otouid=" + otouid + ", contentStatus=" + contentStatus + ", hasDraft=" + hasDraft + ", lstModify=" + lstModify + "]";
	}

}
