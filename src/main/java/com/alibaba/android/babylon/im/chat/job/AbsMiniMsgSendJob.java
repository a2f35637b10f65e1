/*
 * Base class for jobs that send one chat message through the offline send queue and keep the local
 * chat row and session list in step with the result. Each job gets a temporary task id from a
 * timestamp; on the first attempt, onSendStart builds mDefaultMessageVO, writes a local ChatModel
 * under that id and posts a prepare command. doSend hands off to the subclass's executeSend, and
 * getMiniSendCallback supplies a single cached callback for the network result. On success that
 * callback notifies the observer, rewrites the local row with the server ids through
 * onExecuteSenddSuccess, refreshes the session cache and posts a success command; on failure it
 * marks the row and session as failed. The callbacks dereference mDefaultMessageVO, so onSendStart
 * must have run before a result arrives.
 */
package com.alibaba.android.babylon.im.chat.job;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ConversationState;
import unnamed.FriendContactDao;
import unnamed.SessionDbHelper;
import unnamed.UserPageCache;
import unnamed.ChatMessageDao;
import unnamed.ReadStatusManager;
import unnamed.Logger2;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.StringUtils;
import unnamed.Base62;
import unnamed.UserSession;
import unnamed.UserInfo;
import unnamed.SelrovelApiCallback;
import unnamed.ErrorKeyBuilder;
import unnamed.StatsTracker;
import unnamed.SendJobListener;
import unnamed.ShareListenerRegistry;

/**
 * Subclasses supply attachments, session text and the actual network call; this class owns the
 * local-storage and notification steps around it.
 */
public abstract class AbsMiniMsgSendJob extends AbsSendJob {
    protected static final long serialVersionUID = 1L;

    private static final String TAG = AbsMiniMsgSendJob.class.getSimpleName();

    /**
     * Prefix that saveSessionCache joins with the server's conversationType to form the session's
     * action content.
     */
    private static final String ActionContent = "$:_SendJob_";

    /**
     * Null until a send succeeds; onExecuteSenddSuccess fills it from the stored chat content, and
     * handleSendSuccess then adds it to the success command.
     */
    private List<Map<String, Object>> attachments = null;
    
    // current user id
    protected String mCurrentUserId = null;

    // conversation id
    protected String mConversationId;

    // a list of receiver ids
    protected List<String> mReceiverIds;

    // message flag
    protected String mFlag;

    // send callback
    protected transient GeneralCallback<Map<String, Object>> mSendCallback = null;

    // default message object
    protected MessageVO mDefaultMessageVO = null;
    
    /**
     * Used as the delay for the success and failure commands only when isForwardJobType is true;
     * other jobs pass -1.
     */
    protected static final long FOWARD_DELAY_MILLIS = 1000L;
    
    public static final int MSG_JOB_TYPE_NORMAL = 1; // 普通聊天消息
    public static final int MSG_JOB_TYPE_FORWARD = 2; // 转发消息
    public static final int SHARE_JOB_TYPE_FORWARD = 3; // 分享转发
    /**
     * Starts as a normal message; isForwardJobType counts both type 2 and type 3 as forwards.
     */
    protected int mMsgJobType = MSG_JOB_TYPE_NORMAL;
    
    /**
     * Added to the current time in getCurrentTimeMillisOrder, so jobs created in the same
     * millisecond with different orders get different timestamps and task ids.
     */
    private long batOrder = 0;
    /**
     * Base62 form of utimestamp, regenerated together with the task id.
     */
    private String uuid = null;
    private long utimestamp = 0;
    
    /**
     * Passed to ShareListenerRegistry when a send fails; this class only reads them.
     */
    protected String shareKey, shareFrom, shareTo;
    
    /**
     * The constructors compute the task id while batOrder is still 0, so a new order only takes
     * effect after reinitTaskId is called.
     */
    public void setBatSendOrder(long order) {
        this.batOrder = order;
    }
    
    protected String getUUID() {
        return this.uuid;
    }
    
    /**
     * Recomputes timestamp, uuid and task id from the current time plus batOrder; for example,
     * now=1000 and order=5 give utimestamp 1005 and task id tmp_1005.
     */
    public void reinitTaskId() {
        utimestamp = getCurrentTimeMillisOrder();
        uuid = Base62.encode(utimestamp);
        setTaskId(getTempId(utimestamp));
    }
    
    /**
     * The same temporary id also becomes the MessageVO id and is the key used to find the local
     * chat row later.
     */
    private String getTempId(long tt) {
        return String.format("tmp_%s", tt);
    }
    
    protected long getCurrentTimeMillisOrder() {
        long now = System.currentTimeMillis();
        return now + batOrder;
    }

    // 构造函数
    public AbsMiniMsgSendJob(String conversationId, String receiverId, String flag, TaskCategory category) {
        this.mConversationId = conversationId;
        this.mReceiverIds = new ArrayList<String>();
        this.mReceiverIds.add(receiverId);
        this.mFlag = flag;
        this.mCurrentUserId = UserSession.getInstance().getUid();
        utimestamp = getCurrentTimeMillisOrder();
        uuid = Base62.encode(utimestamp);
        setTaskId(getTempId(utimestamp));
        setCategory(category);
    }

    /**
     * Keeps the caller's list object rather than a copy, so later changes to that list are seen by
     * this job.
     */
    public AbsMiniMsgSendJob(String conversationId, List<String> receiverIds, String flag, TaskCategory category) {
        this.mConversationId = conversationId;
        this.mReceiverIds = receiverIds;
        this.mFlag = flag;
        this.mCurrentUserId = UserSession.getInstance().getUid();
        utimestamp = getCurrentTimeMillisOrder();
        uuid = Base62.encode(utimestamp);
        setTaskId(getTempId(utimestamp));
        setCategory(category);
    }

    /**
     * The id is the temporary task id, so the local row written in onSendStart can later be found
     * with getTaskId; the sender is the current user.
     */
    protected MessageVO createBasicMessageVO() {
        MessageVO vo = new MessageVO();
        vo.setId(getTaskId());
        vo.setCreatedAt(new Date());
        vo.setSender(getCurrentUserVO());
        vo.setFlag(mFlag);
        /**
         * SELF or Other.
         */
        vo.setCreatorType("SELF");

        return vo;
    }

    /**
     * Hook run at the start of every onSendStart call, including retries.
     */
    protected void onPreStart(Context context) {
    }

    /**
     * Final so that the local insert and prepare notification always happen in this order;
     * subclasses use onPreStart and sendMessage instead.
     */
    @Override
    public final void onSendStart(Context context) {
        onPreStart(context);
        // Only the first attempt builds the message and writes the local row; a retry with a
        // non-zero fail count skips all of this and keeps the earlier mDefaultMessageVO.
        if (getFailCount() == 0) {
            mDefaultMessageVO = createMessageVOByJob();
            if (mDefaultMessageVO != null) {
                Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM",
                        "L_BACKGROUND-001"),
                        "start send msg:" + mDefaultMessageVO.getId() + getClass().getSimpleName(), true);
                //1、写聊天消息
                String chatType = getChatDataType();
                ChatModel model = ChatModel.createModelByMessageVO(mCurrentUserId, mConversationId, mDefaultMessageVO, chatType);
                setChatType(model);
                
                // Registers the message as pending for this conversation; the callbacks clear it
                // by task id on success or failure.
                ReadStatusManager.getInstance().markPending(model.getDataId(), mConversationId);
                
                // A row is inserted only when the conversation id is known; when no row is found
                // later, the success path creates one.
                if (!StringUtils.isBlank(mConversationId)) {
                    //聊天 -> 先插入本地数值
                    model.setChatStatus(3);
                    ChatMessageDao.saveChatMessage(UserSession.getInstance().getUid(), model, false);
                }

                //更新状态
                model.setChatStatus(2);
                MessageSender.send(MainHandler.getInstance(), new CommandRequest("sendTask:onTaskSendPrepare",
                        MapTool.create().put("category", getCategory())
                                .put("model", model)
                                .put("conversationId", this.mConversationId)
                                .value()));
                // Subclass hook that receives the same model sent in the prepare command.
                sendMessage(model);
            }
        }
    }

    public void setMsgJobType(int msgJobType) {
        this.mMsgJobType = msgJobType;
    }

    protected boolean isForwardJobType() {
        return (mMsgJobType == MSG_JOB_TYPE_FORWARD) ||
               (mMsgJobType == SHARE_JOB_TYPE_FORWARD);
    }
    
    /**
     * Final pass-through so that every queue dispatch reaches the subclass's executeSend.
     */
    @Override
    public final void doSend(Context context, SendJobListener observer) {
        
        executeSend(context, observer);
    }

    /**
     * 发送消息
     */
    protected void sendMessage(ChatModel chatModel) {
    }

    public final String getJobConversationId() {
        return mConversationId;
    }
    
    /**
     * Performs the network send; getMiniSendCallback gives the callback that handles the result.
     */
    protected abstract void executeSend(Context context, SendJobListener observer);

    /**
     * Called by onExecuteSenddSuccess after status 0 and the server ids are set but before the row
     * is saved, so subclass changes are stored with it.
     */
    protected abstract void processMiniSendResult(Map<String, Object> result, ChatModel chatModel);

    /**
     * Builds the stored chat from the server result; a missing map key becomes the string "null"
     * through String.valueOf.
     */
    protected void onExecuteSenddSuccess(Context context, Map<String, Object> result, boolean forceMergeMsg) {
        String newMessageId = String.valueOf(result.get("messageId"));
        String conversationId = String.valueOf(result.get("conversationId"));
        String conversationType = String.valueOf(result.get("conversationType"));
        String conversationTitle = String.valueOf(result.get("conversationTitle"));
        // The value must be a Long or absent; when it is absent, the current time is used as the
        // creation time.
        Long createMillis = (Long) result.get("messageCreateAt");
        long createAt = (createMillis != null) ? createMillis : System.currentTimeMillis();
        
        boolean needMergeMessageChat = false;
        //正常的发送情况，这里应该去数据库里面查找原有的temp文件
        ChatModel newChat = ChatMessageDao.queryChatByDataId("", conversationId, getTaskId(), getChatDataType());
        // No temporary row under the server conversation id, for example a new one-to-one chat
        // where onSendStart inserted nothing, so one is built from mDefaultMessageVO with the
        // server timestamp and saved as new.
        if (newChat == null) {
            needMergeMessageChat = true;
            mDefaultMessageVO.setCreatedAt(new Date(createAt));
            newChat = ChatModel.createModelByMessageVO(mCurrentUserId, conversationId, mDefaultMessageVO, getChatDataType());
        }
        newChat.setDataId(newMessageId);
        newChat.setConversationId(conversationId);
        newChat.setLstModify(createAt);
        setChatType(newChat);
        //渠道发送成功
        newChat.setChatStatus(0);
        processMiniSendResult(result, newChat);
        
        boolean forceNotify = false;
        // A single-receiver send without a prior conversation id sets forceMergeMsg, and that
        // makes the DAO call notify.
        if (forceMergeMsg) {
            forceNotify = true;
        }
        if (needMergeMessageChat) {
            ChatMessageDao.saveChatMessageResult(UserSession.getInstance().getUid(), newChat, true, forceNotify);
        } else {
            ChatMessageDao.updateChatByDataId("", mConversationId, getTaskId(), getChatDataType(), newChat, forceNotify);
        }
        
        // Any failure in reading the content as a MessageVO is swallowed, and the field keeps its
        // earlier value.
        try {
            MessageVO messagetemp = (MessageVO)newChat.getContent();
            if (messagetemp != null) {
                attachments = messagetemp.getAttachments();
            }
        } catch (Throwable e) {
        }

        saveSessionCache(context, conversationType, conversationId, conversationTitle, createAt);
    }
    
    /**
     * PUBSMS gives "1"; every other category gives "0", including PSMS and MOMOSMS, which the
     * first branch handles explicitly.
     */
    protected String getChatDataType() {
        TaskCategory cat = getCategory();
        if ((cat == TaskCategory.PSMS ||
                cat == TaskCategory.MOMOSMS)) {
            return "0"; // 普通聊天消息
        }
        return (cat == TaskCategory.PUBSMS ? "1" : "0");
    }
    
    /**
     * PUBSMS sessions are public-platform sessions; all other categories are chat sessions.
     */
    private SessionModel.SessionType getSesionType() {
        TaskCategory cat = getCategory();
        return (cat == TaskCategory.PUBSMS ? SessionModel.SessionType.PublicPlatform : SessionModel.SessionType.Chat);
    }
    
    /**
     * Converts the string from getChatDataType to the int field, so "1" becomes 1.
     */
    private void setChatType(ChatModel chatModel) {
        chatModel.setDataType(Integer.valueOf(getChatDataType()).intValue());
    }
    
    /** Update cache */
    private void saveSessionCache(Context context, String conversationType, String conversationId, String conversationTitle,
            long createAt) {
        // Builds a session entry from the subclass's summary text and merges it into the session
        // store, then updates the user page's last-modified time.
        String contentStr = getSessionContent(context);
        String avatar = null;
        String otopuid = "";
        UserVO sender = (mDefaultMessageVO == null) ? null : mDefaultMessageVO.getSender();
        // For one-to-one chats the avatar comes from the first friend record of the receivers and
        // otopuid is the first receiver; other types prefix the text with the sender's name, as in
        // "name:text".
        if ("OTO".equals(conversationType)) {
            // 如果是单聊
            if (mReceiverIds != null && mReceiverIds.size() > 0) {
                List<ConnectionVO> fl = queryFriendsByUids(mReceiverIds);
                if (fl != null && fl.size() > 0) {
                    ConnectionVO connectionVO = fl.get(0);
                    avatar = connectionVO.getAvatar();
                }
                otopuid = mReceiverIds.get(0);
            } else {
                avatar = null;
            }
        } else if (sender != null) {
            contentStr = sender.getName() + ":" + contentStr;
        }
        // The session is keyed by the job's conversation id; when that gives a blank data id, the
        // server's conversation id is used instead.
        SessionModel newSession = SessionModel.createModelByContent(mCurrentUserId, mConversationId, avatar, conversationTitle,
                contentStr, createAt);
        newSession.setActionContent(ActionContent + conversationType);
        newSession.setOtouid(otopuid);
        if (StringUtils.isBlank(newSession.getDataId())) {
            newSession.setDataId(conversationId);
        }
        newSession.setDataType(getSesionType());
        SessionDbHelper.mergeSessionModel(context, mCurrentUserId, newSession, false, true);
        UserPageCache.updateLastModify(context, mCurrentUserId, createAt);
    }

    /**
     * Returns null for a null or empty list; otherwise it asks the friend DAO with a quoted list,
     * so ids a and b'c become 'a','b''c'.
     */
    public static List<ConnectionVO> queryFriendsByUids(List<String> uids) {
        List<ConnectionVO> fl = null;
        if (uids != null && uids.size() > 0) {
            // quoted, comma-separated id list; single quotes are doubled so an id cannot break out of its literal
            StringBuilder sb = new StringBuilder();
            sb.append("'" + String.valueOf(uids.get(0)).replace("'", "''") + "'");
            for (int i = 1; i < uids.size(); i++) {
                sb.append(",'" + String.valueOf(uids.get(i)).replace("'", "''") + "'");
            }
            fl = FriendContactDao.queryFriendsByUids(UserSession.getInstance().getUid(), sb.toString());
        }
        return fl;
    }

    /**
     * 获取session内容
     */
    protected abstract String getSessionContent(Context context);
    
    /**
     * Prefix for the failure log line; subclasses can override it.
     */
    protected String getErrorTagInfo() {
        return "Mini send message error:";
    }

    protected abstract List<Map<String, Object>> getMessageAttachments();

    /**
     * Hook that lets subclasses set body fields after the basic fields and attachments are filled.
     */
    protected void handleMessageVOContent(MessageVO retMessage) {
    }

    /**
     * Attachments are set only when the subclass returns a non-null list.
     */
    protected MessageVO createMessageVOByJob() {
        MessageVO retMessage = createBasicMessageVO();

        List<Map<String, Object>> attachments = getMessageAttachments();
        if (attachments != null) {
            retMessage.setAttachments(attachments);
        }

        handleMessageVOContent(retMessage);

        return retMessage;
    }

    /**
     * 当处理失败后的队列
     */
    protected void onExecuteSendFail(Context context, boolean isServerException, Exception e) {
        // With a blank conversation id no local row exists, so nothing is updated or logged.
        if (!StringUtils.isBlank(mConversationId)) { 
            ChatModel chat = ChatMessageDao.queryChatByDataId("", mConversationId, getTaskId(), getChatDataType());
            if (chat != null) {
                chat.setChatStatus(3);
                ChatMessageDao.updateChatByDataId("", mConversationId, getTaskId(), getChatDataType(), chat, false);
            }

            updateChatSessionStatus(context, mConversationId, "fail");

            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM",
                    "L_UI-000"),
                    "send msg fail:" + mConversationId, true);
        }
    }
    
    /**
     * Writes the status to the session store and posts a session-changed command, except when the
     * session is the conversation the user currently has open.
     */
    private void updateChatSessionStatus(Context context, String sessionId, String contentStatus) {
        final String currConversationId = ConversationState.getInstance().getLastConversationId();
        try {
            boolean needNotifyChatSession = false;
            if (contentStatus != null) {
                SessionDbHelper.updateDataStatus(context, mCurrentUserId, getSesionType(), sessionId, contentStatus);
                needNotifyChatSession = true;
            }
            
            // no notification for the conversation that is currently open
            if (!TextUtils.isEmpty(sessionId) && sessionId.equals(currConversationId)) {
                needNotifyChatSession = false;
             }
             
            if (needNotifyChatSession) {
                Map<String, Object> parameters = MapTool.create()
                        .put("sessionId", sessionId).value();
                // Always true here, since this branch is reached only when needNotifyChatSession
                // is true.
                parameters.put("isStatusChanged", needNotifyChatSession);
                MessageSender.send(MainHandler.getInstance(),
                        new CommandRequest("sendTask:chatSendTaskForSession", parameters));
            }
        } catch (Throwable e) {
            // Any error from the store or the post is logged and not rethrown, so the calling
            // callback goes on.
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM",
                    "L_DB-008"),
                    "update chat session status:" + sessionId,
                    true);
        }
    }

    /**
     * Created once and cached, so the context and observer from the first call are the ones the
     * callback uses; the field is transient, so after deserialization the callback is built again.
     */
    protected final GeneralCallback<Map<String, Object>> getMiniSendCallback(final Context context,
            final SendJobListener observer) {
        if (mSendCallback != null) {
            return mSendCallback;
        }

        mSendCallback = new SelrovelApiCallback<Map<String, Object>>(context) {

            @Override
            public boolean onPreExecute(ServiceTicket ticket, Map params, Map secParams) {
                return super.onPreExecute(ticket, params, secParams);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                // 开始处理会话
                handleSendSuccess(result);
            }

            /**
             * 发送成功<br>
             * 1. 更新本地会话缓存<br>
             * 1.1. 更新消息状态<br>
             * 1.2. 更新conversationId<br>
             * 1.3. 更新conversationTitle<br>
             * 2. 发送本地通知
             */
            protected void handleSendSuccess(Map<String, Object> result) {
                // The local shareKey read from the result hides the field; the failure callbacks
                // use the field instead.
                final String conversationId = String.valueOf(result.get("conversationId"));
                String shareKey = String.valueOf(result.get("shareKey"));
                String shareCount = String.valueOf(result.get("shareCount"));
                ShareListenerRegistry.dispatchResult(shareFrom, shareTo, shareKey, true, shareCount);

                boolean forceMergeMsg = false;
                // A send with no known conversation and exactly one receiver means a new
                // one-to-one chat was created, so a creation command is posted and the later DB
                // write forces a notification.
                if (TextUtils.isEmpty(mConversationId)) {
                    List<String> receiverIds = mReceiverIds;
                    
                    if (receiverIds != null && receiverIds.size() == 1) {
                        Map<String, Object> parameters = MapTool.create().put("conversationId", conversationId)
                                .put("conversationTitle", result.get("conversationTitle"))
                                .put("otopuid", receiverIds.get(0)).value();
                        forceMergeMsg = true;
                        MessageSender.send(MainHandler.getInstance(),
                                new CommandRequest("sendTask:OTOchatCreated", parameters));
                    }
                }
                Map<String, Object> parameters = MapTool.create().put("id", getTaskId())
                        .put("category", getCategory())
                        .put("newMessageId", String.valueOf(result.get("messageId")))
                        .put("conversationId", conversationId)
                        .put("conversationType", String.valueOf(result.get("conversationType")))
                        .put("conversationTitle", String.valueOf(result.get("conversationTitle")))
                        .put("messageCreateAt", (Long) result.get("messageCreateAt"))
                        .value();
                // Normal sends use -1; forward jobs delay the success command and the pending
                // clear by FOWARD_DELAY_MILLIS.
                long delay = -1L;
                if (isForwardJobType()) {
                    delay = FOWARD_DELAY_MILLIS;
                }

                // 更新本地缓存的聊天内容
                updateChatSessionStatus(context, conversationId, "normal");
                Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM",
                        "L_HTTP-004"),
                        "send msg success:" + mDefaultMessageVO.getId() + "=>" + parameters.get("newMessageId"), true);

                // onExecuteSenddSuccess must run before the next line, because it fills the
                // attachments field that the success command carries.
                observer.onJobSucceeded(context, AbsMiniMsgSendJob.this);
                AbsMiniMsgSendJob.this.onExecuteSenddSuccess(context, result, forceMergeMsg);

                parameters.put("attachments", attachments);
                MessageSender.sendDelayed(MainHandler.getInstance(),
                        new CommandRequest("sendTask:onTaskSendSuccess",
                                parameters), delay);
                // Clears the pending mark after the same delay as the success command.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReadStatusManager.getInstance().clearPending(getTaskId(), mConversationId);
                    }
                }, delay);
                StatsTracker.clickButton("msg_send_success");
            }

            // Dereferences mDefaultMessageVO, so onSendStart must have built it on an earlier
            // attempt.
            @Override
            public void onServiceException(ServiceException serviceException) {
                String errorDesc = serviceException.getError_description();
                handleSendErrorData(context);
                long delay = -1L;
                if (isForwardJobType()) {
                    delay = FOWARD_DELAY_MILLIS;
                }
                // Unlike the success path, the pending mark is cleared at once, while the failure
                // command may be delayed.
                ReadStatusManager.getInstance().clearPending(getTaskId(), mConversationId);
                MessageSender.sendDelayed(MainHandler.getInstance(), new CommandRequest("sendTask:onTaskSendFailed",
                        MapTool.create().put("id", mDefaultMessageVO.getId()).put("errorDesc", errorDesc)
                                .put("category", getCategory()).value()), delay);
                observer.onJobFailed(context, AbsMiniMsgSendJob.this, serviceException);
                AbsMiniMsgSendJob.this.onExecuteSendFail(context, true, serviceException);
                ShareListenerRegistry.dispatchResult(shareFrom, shareTo, shareKey, false, null);
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM",
                        "L_HTTP-001"),
                        getErrorTagInfo() + "[c=" + mConversationId + ":r=" + mReceiverIds + ", errorCode="
                                + serviceException.getError() + "]", true);
            }

            // Same steps as the service-error path, except there is no error description and the
            // error is logged only at debug level.
            @Override
            public void onNetworkException(NetworkException networkException) {
                handleSendErrorData(context);
                long delay = -1L;
                if (isForwardJobType()) {
                    delay = FOWARD_DELAY_MILLIS;
                }
                ShareListenerRegistry.dispatchResult(shareFrom, shareTo, shareKey, false, null);
                ReadStatusManager.getInstance().clearPending(getTaskId(), mConversationId);
                MessageSender.sendDelayed(MainHandler.getInstance(), new CommandRequest("sendTask:onTaskSendFailed",
                        MapTool.create().put("id", mDefaultMessageVO.getId()).put("category", getCategory()).value()), delay);
                observer.onJobFailed(context, AbsMiniMsgSendJob.this, networkException);
                AbsMiniMsgSendJob.this.onExecuteSendFail(context, false, networkException);
                Logger2.debug(TAG, getErrorTagInfo(), networkException);
            }
        };

        return mSendCallback;
    }

    /**
     * A blank thumbnail falls back to the picture url, so getPhotoMap(u, "") stores u as both
     * picture and thumbnail; the url is also stored as the local path.
     */
    public final static HashMap<String, Object> getPhotoMap(String url, String thumbnail) {
        HashMap<String, Object> photos = new HashMap<String, Object>();
        photos.put("type", "photo");
        photos.put("picture", url);
        photos.put("thumbnail", StringUtils.isBlank(thumbnail) ? url : thumbnail);
        photos.put("localPicPath", url);
        return photos;
    }
    
    /**
     * Copies id, name and avatar from the logged-in session into a new UserVO on each call.
     */
    protected final UserVO getCurrentUserVO() {
        UserVO sender = new UserVO();
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        sender.setId(userInfo.getId());
        sender.setName(userInfo.getName());
        sender.setAvatar(userInfo.getAvatar());
        return sender;
    }
    
    /**
     * 消息发送失败后的错误处理函数
     */
    private void handleSendErrorData(Context context) {
    }
}
