/*
 * Turns one pushed JSON session event into calls on a session push handler chosen by resourceType.
 * Optional fields are read as null when absent, and the resource field is parsed into a message;
 * an event whose message fails to parse is dropped silently. In save-topic mode the message goes
 * only to the store acknowledgement. Otherwise the handler receives two maps, one for the
 * notification and one for storage, together with the attachment bytes given to the constructor.
 */
package com.alibaba.android.babylon.push.mqtt;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.alibaba.android.babylon.push.handler.PushHandler;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;
import unnamed.UserSession;

/**
 * <li>IM会话推送处理
 * 
 */
public class SessionIMConsumer extends AbstractConsumer {

    /**
     * Log tag for JSON errors caught in handler.
     */
    private static final String TAG = "SessionConsumer";
    /** 资源类型 */
    private static final String RESOURCE_TYPE = "resourceType";

    private static final String RESOURCE_ITEM = "resourceItem";
    /** 未读session总数 */
    private static final String UN_READ_SESSION = "unreadSession";
    /** session下未读msg */
    private static final String UN_READ_MSG = "unreadMsg";
    /** 通知内容 */
    private static final String ALERT = "alert";
    /**
     * <li>消息缺失时的内容</li> <li>可能为空</li>
     */
    private static final String CONTENT = "content";

    private static final String RESOURCE = "resource";

    private static final String title = "title";

    private static final String ICON = "icon";

    private static final String STORE_STATUS = "store_status";

    /**
     * When true, handler sends the store acknowledgement instead of forwarding to the push
     * handler.
     */
    private boolean isSaveTopic = false;

    /**
     * Bytes forwarded as the attachment; null when a constructor without attachment is used.
     */
    private byte[] attachment;

    public SessionIMConsumer(Context context) {
        super(context);
    }

    public SessionIMConsumer(Context context, JSONObject jsonObject, String action,
            byte[] attachment) {
        super(context, jsonObject, action);
        this.attachment = attachment;
    }

    public SessionIMConsumer(Context context, JSONObject jsonObject, String action,
            byte[] attachment, boolean isSaveTopic) {
        super(context, jsonObject, action);
        this.attachment = attachment;
        this.isSaveTopic = isSaveTopic;
    }

    /**
     * Delegates with a null attachment and save-topic mode off.
     */
    public SessionIMConsumer(Context context, JSONObject jsonObject, String action) {
        this(context, jsonObject, action, null);
    }

    @Override
    public void handler() {
        String resourceType;
        try {
            // isNull is checked before each getString, so absent or JSON-null keys become null
            // instead of throwing.
            resourceType = null;
            if (!jsonObject.isNull(RESOURCE_TYPE)) {
                resourceType = jsonObject.getString(RESOURCE_TYPE);
            }
            // When no handler exists for the type, the event is ignored.
            PushHandler handler = HandlerFactory.getInstance(context).getSessionIM(resourceType);
            if (handler != null) {
                String resourceItem = null;
                if (!jsonObject.isNull(RESOURCE_ITEM)) {
                    resourceItem = jsonObject.getString(RESOURCE_ITEM);
                }
                String unreadSession = null;
                if (!jsonObject.isNull(UN_READ_SESSION)) {
                    unreadSession = jsonObject.getString(UN_READ_SESSION);
                }
                String unreadMsg = null;
                if (!jsonObject.isNull(UN_READ_MSG)) {
                    unreadMsg = jsonObject.getString(UN_READ_MSG);
                }
                String content = null;
                if (!jsonObject.isNull(CONTENT)) {
                    content = jsonObject.getString(CONTENT);
                }
                String alert = null;
                if (!jsonObject.isNull(ALERT)) {
                    alert = jsonObject.getString(ALERT);
                }

                String resource = null;
                if (!jsonObject.isNull(RESOURCE)) {
                    resource = jsonObject.getString(RESOURCE);
                }

                MessageVO messageVO = null;
                String userTitle = null;
                if (!jsonObject.isNull(title)) {
                    userTitle = jsonObject.getString(title);
                }

                String icon = null;
                if (!jsonObject.isNull(ICON)) {
                    icon = jsonObject.getString(ICON);
                }


                try {
                    // If parsing throws, messageVO stays null and the event is dropped by the
                    // check below.
                    messageVO = ChatModel.createMessageVOByJson(resource);
                } catch (Throwable e) {
                    // 解析失败时忽略该消息
                }

                if (messageVO != null) {

                    UserVO userVO = messageVO.getSender();
                    // A message with no sender yields an empty user name.
                    String userName = userVO == null ? "" : userVO.getName();

                    String status = messageVO.getStoreStatus();
                    boolean canChoice = false;
                    // canChoice is true only for the status opp_stored, in any letter case.
                    if ("opp_stored".equalsIgnoreCase(status)
                            || "opp_stored".equalsIgnoreCase(status)) {
                        canChoice = true;
                    }

                    // In save-topic mode a stored message is marked sent before the
                    // acknowledgement.
                    if (isSaveTopic && canChoice) {
                        messageVO.setFlagStatus("sent");
                    }

                    if (isSaveTopic) {
                        sendMessageStoreAck(messageVO.getId(), canChoice);
                    } else {

                        // When the push carried no content, it is derived from the message itself.
                        if (TextUtils.isEmpty(content) && null != messageVO) {
                            content = SessionModel.getSessionContentByMessage(null, messageVO);
                        }

                        // The first map carries the fields a notification needs; title holds the
                        // alert text and userTitle the title field, and no headline is given, so
                        // the chat handler falls back to userTitle. The second map carries what
                        // handlerBiz reads: data, the parsed message, resourceItem and the
                        // attachment.
                        handler.handler(
                                MapTool.create()
                                        .put("title", alert)
                                        .put("unreadSession", unreadSession)
                                        .put("unreadMsg", unreadMsg)
                                        .put("content", content)
                                        .put("resourceItem", resourceItem)
                                        .put("icon", icon)
                                        .put("userName", userName)
                                        .put("isSaveTopic", isSaveTopic)
                                        .put("userTitle", userTitle)
                                        .value(),
                                MapTool.create()
                                        .put("data", data)
                                        .put("message", messageVO)
                                        .put("resourceItem", resourceItem)
                                        .put("attachment", attachment)
                                        .value());
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSONException ends processing of the event and is only logged.
            Logger2.info(TAG, e.getMessage(), e);
        }

    }

    private void sendMessageStoreAck(String id, boolean canChoice) {

    }

    /**
     * Uid of the signed-in user, taken from the shared user session.
     */
    public String getCurrentUid() {
        return UserSession.getInstance().getUid();
    }
}
