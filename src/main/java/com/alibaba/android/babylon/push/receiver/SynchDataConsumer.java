/*
 * Processes a pushed sync payload of conversations on the database write pool. The payload is a
 * JSON object whose values array holds conversation objects. For each conversation, its unread
 * messages are merged into the chat store and its session row is updated, while counters are
 * gathered across the whole batch. After the loop, those counters decide whether session listeners
 * are notified, whether a summary notification is posted, whether the public/event session is
 * refreshed, and whether the handled conversations are reset on the server. handler() only
 * schedules this work, so the caller returns before any of it runs.
 */
package com.alibaba.android.babylon.push.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;

import unnamed.SessionDbHelper;
import unnamed.ChatMessageDao;
import unnamed.PubSessionHelper;
import unnamed.Logger2;
import unnamed.ThreadPools;
import unnamed.StringUtils;
import unnamed.UserPreferences;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import unnamed.ErrorKeyBuilder;

public class SynchDataConsumer extends AbstractConsumer {

    /**
     * Raw payload given at construction; it is read only inside the background task.
     */
    private String mJson;
    private static final String KEY_VALUES = "values";

    private static final String KEY_ICON = "icon";

    private static final Intent IMIntent = new Intent("com.alibaba.android.selrovel.newmaintab");

    static {
        // These extras are set once when the class loads. Every notification built by handleNotify
        // reuses this same intent, so a tap opens tab index 0.
        IMIntent.putExtra("tab_index", 0);
        IMIntent.putExtra("fromNotification", true);
    }

    public SynchDataConsumer(Context context, String json) {
        super(context);
        this.mJson = json;
    }

    @Override
    public void handler() {
        // All parsing and database writes run on the shared DB write pool, off the caller's
        // thread. Problems are logged or end the task early, and nothing is reported back to the
        // caller.
        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                // The task ends before anything is written if the payload is null or empty, fails
                // to parse, has a missing or empty values array, or no user is logged in.
                if (mJson == null || TextUtils.isEmpty(mJson)) {
                    return;
                }
                JSONObject jsonRet = null;
                try {
                    jsonRet = JSON.parseObject(mJson);
                } catch (JSONException je) {
                    Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_PUSH-001") , "parseObject error", je, true);
                }
                if (jsonRet == null) {
                    return;
                }

                JSONArray array = null;
                if (jsonRet.containsKey(KEY_VALUES)) {
                    try {
                        array = jsonRet.getJSONArray(KEY_VALUES);
                    } catch (JSONException je) {
                        Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_PUSH-001") , "parseObject error", je, true);
                    }
                }

                if (array == null || array.size() <= 0) {
                    return;
                }

                final String uid = UserSession.getInstance().getUid();
                if (TextUtils.isEmpty(uid)) {
                    Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_PUSH-001") , "current userid is NULL or Empty", true);
                    return;
                }

                final int size = array.size();
                // resetSB collects one {"sid","msgId"} entry for each non-event conversation that
                // has unread messages, using its first non-null one. totalChatResetCount counts
                // those entries and also decides when a separating comma is needed.
                StringBuilder resetSB = new StringBuilder();
                int totalChatResetCount = 0;
                SessionModel session = null;
                int momoUnreadCount = 0;
                int insertDataCount = 0;
                // Holds the last non-event message seen in the batch. It is kept only when exactly
                // one chat was inserted in total, so that handleNotify can check that
                // conversation's notice switch.
                MessageVO onlyOneMsgReceived = null;
                String onlyOneMsgReceivedSessionId = null;
                boolean isNotifySession = false;
                boolean hasPubEventSession = false;

                JSONObject jo;
                ConversationVO vo_;
                StringBuilder contentBuilder = null;
                // One reusable type token lets fastjson bind every entry to ConversationVO.
                TypeReference<ConversationVO> typecvoid = new TypeReference<ConversationVO>(){};
                for (int i = 0; i < size; i++) {
                    jo = array.getJSONObject(i);
                    if (jo == null) {
                        continue;
                    }

                    vo_ = null;
                    try {
                        // Each entry is re-serialized and bound to ConversationVO. An entry that
                        // fails to parse is skipped instead of aborting the batch.
                        vo_ = JSON.parseObject(jo.toJSONString(), typecvoid);
                    } catch (JSONException jsone) {
                    }
                    if (vo_ == null) {
                        continue;
                    }

                    session = SessionModel.createModelByConversationVO(uid, vo_);
                    session.setSessionAtMe(jo.getString("at"));
                    if (session == null) {
                        continue;
                    }

                    boolean isEvent, isMomo;
                    isEvent = isMomo = false;

                    // contentBuilder is rebuilt for each conversation, so after the loop it holds
                    // "title:content" of the last conversation that reached this point, e.g.
                    // "Alice:hi". That text becomes the public session's preview.
                    contentBuilder = new StringBuilder();
                    contentBuilder.append(session.getSessionTitle() + ":");
                    contentBuilder.append(String.valueOf(session.getContent()));

                    SessionModel.SessionType sessionType = session.getDataType();
                    // An event notice without an icon is skipped entirely. hasPubEventSession is
                    // already set by then, so the public session is still refreshed after the
                    // loop.
                    if (SessionModel.SessionType.EventNotice == sessionType) {
                        isEvent = true;
                        hasPubEventSession = true;
                        if (!jo.containsKey(KEY_ICON)) {
                            continue;
                        }
                        session.setHeaderUrl(jo.getString(KEY_ICON));
                    }

                    List<MessageVO> unreadMessageList = vo_.getUnreadMessageList();
                    // A conversation with no unread messages writes nothing and adds nothing to
                    // the reset list.
                    if (unreadMessageList == null || unreadMessageList.size() <= 0) {
                        continue;
                    }
                    final int unread = unreadMessageList.size();
                    List<ChatModel> chats = new ArrayList<ChatModel>();
                    int nonnpeindex = 0;
                    MessageVO messageVO;
                    for (int n = 0; n < unread; n++) {
                        messageVO = unreadMessageList.get(n);
                        if (messageVO == null) {
                            continue;
                        }

                        // For non-event conversations each message overwrites these two values, so
                        // they end up as the last such message of the batch and its conversation
                        // id.
                        if (!isMomo) {
                            if (!isEvent) {
                                onlyOneMsgReceived = messageVO;
                                onlyOneMsgReceivedSessionId = vo_.getId();
                            }
                        }

                        if (!isEvent) {
                            // Only a conversation's first non-null unread message goes into the
                            // reset list. For example, two chats become
                            // {"sid":"a","msgId":"1"},{"sid":"b","msgId":"5"}, and reset later
                            // wraps them in brackets.
                            if (nonnpeindex == 0) {
                                if (totalChatResetCount > 0) {
                                    resetSB.append(",");
                                }
                                resetSB.append("{\"sid\":\"" + vo_.getId() + "\",\"msgId\":\"" + messageVO.getId() + "\"}");
                                totalChatResetCount++;
                            }
                        }

                        nonnpeindex++;

                        // chatType is 0 for ordinary chats, 2 for event notices and 1 for public
                        // platform messages. The latter two also flag the public session for a
                        // refresh.
                        String chatType = "0";
                        if (SessionModel.SessionType.EventNotice == sessionType) {
                            hasPubEventSession = true;
                            chatType = "2";
                        } else if (SessionModel.SessionType.PublicPlatform == sessionType) {
                            hasPubEventSession = true;
                            chatType = "1";
                        }

                        ChatModel chat = ChatModel.createModelByMessageVO(uid, vo_.getId(), messageVO, chatType);
                        chat.setChatStatus(1);
                        chats.add(chat);
                    }

                    // bulkMergeChats returns how many chats it stored. Only when that number is
                    // above zero is the session merged, with that number as its unread count, and
                    // the batch marked for a listener notification.
                    int chatCount = ChatMessageDao.bulkMergeChats(uid, chats, false, false);
                    insertDataCount += chatCount;
                    if (chatCount > 0) {
                        // update session
                        session.setUnreadCount(chatCount);
                        SessionDbHelper.mergeSessionModel(context, uid, session, true, false);
                        isNotifySession = true;
                    }
                }

                // notify session update
                if (isNotifySession) {
                    // Observers are notified once for the whole batch, not once per conversation.
                    SessionDbHelper.notifyChanged(context, true);
                }

                // A notification is posted only when chats were inserted and at least one
                // conversation entered the reset list. When more than one chat was inserted, the
                // single-message info is cleared, so handleNotify skips the per-conversation
                // notice check. E.g. one inserted chat in a conversation with switch 1 gives no
                // notification, while three inserted chats give a summary notification.
                if (insertDataCount > 0) {
                    if ((insertDataCount - momoUnreadCount) > 0) {
                        if (totalChatResetCount > 0 ) {
                            if (((insertDataCount - momoUnreadCount) > 1)) {
                                onlyOneMsgReceived = null;
                                onlyOneMsgReceivedSessionId = null;
                            }
                            handleNotify(uid, onlyOneMsgReceived, onlyOneMsgReceivedSessionId);
                        }
                    }
                }

                if (hasPubEventSession) {
                    // The public/event session is merged with the preview text built in the loop.
                    SessionModel model = PubSessionHelper.createPubSessionModel(context, contentBuilder.toString());
                    model.setUnreadCount(momoUnreadCount);
                    SessionDbHelper.mergeSessionModel(context, uid, model, true, true);
                }

                // The server reset runs last, after the local writes and the notification.
                if (totalChatResetCount > 0) {
                    if (resetSB != null) {
                        reset(resetSB.toString());
                    }
                }
            }
        });
    }

    /**
     * Wraps the comma-joined entries in brackets to form a JSON array and sends it to
     * resetConversations. Success is ignored. Service and network errors are logged after the
     * parent callback's default handling runs.
     */
    private void reset(String json) {
        StringBuilder resetBuilder = new StringBuilder();
        resetBuilder.append("[");
        resetBuilder.append(json);
        resetBuilder.append("]");

        Selrovel.getMessageService().resetConversations(resetBuilder.toString(), new SelrovelApiCallback(){
            @Override
            public void onSuccess(Object o) {
                ignoreResetResult((Callback.Void) o);
            }

            public void ignoreResetResult(Callback.Void aVoid) {
                //do nothing
            }

            @Override
            public void onServiceException(ServiceException serviceE) {
                super.onServiceException(serviceE);
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-001") , "batch resetConversations service error:" + serviceE.getError(), true);
            }

            @Override
            public void onNetworkException(NetworkException networkE) {
                super.onNetworkException(networkE);
                Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_HTTP-002") , "batch resetConversations network error", true);
            }
        });
    }

    private int getRemindValue(String coversationId, String uid) {
        // Reads the stored notice switch of a chat session; handleNotify treats the value 1 as "do
        // not remind".
        return SessionDbHelper.queryNoticeSwitch(context, uid, SessionModel.SessionType.Chat, coversationId);
    }

    /**
     * Posts one summary notification using totals read back from the database rather than this
     * batch's counts. It returns early when the user preference is off, or when the unread message
     * count or the unread session count is zero or less. It also returns early when the single
     * received message belongs to a conversation whose switch is 1.
     */
    private void handleNotify(String uid, MessageVO onlyOneMsgReceived, String conversationId) {
        if (!checkSwtich()) {
            return;
        }

        int unreadMsg = SessionDbHelper.queryUnreadCount(context, uid);
        int unreadSession = SessionDbHelper.queryUnreadCountNoNotice(context, uid);

        if (unreadSession <= 0 || unreadMsg <= 0) {
            return;
        }

        if (onlyOneMsgReceived != null) {
            int remind = getRemindValue(conversationId, uid);
            if (1 == remind) {
                return;
            }
        }

        // The title is formatted from the a51 template with the unread message total, and the
        // subtitle from a52 with the unread session count.
        String title = String.format(context.getString(R.string.a51), unreadMsg > 0 ? unreadMsg : 1);
        String subTitle = String.format(context.getString(R.string.a52), unreadSession);
        // The request code is the session notification id, and FLAG_UPDATE_CURRENT reuses that
        // pending intent across batches.
        PendingIntent intent = PendingIntent.getActivity(context, NotificationType.SESSION_NOTIFICATION_ID, IMIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_PUSH-003") , "batch receiver msg remind msg:" + unreadMsg + " session:" + unreadSession, true);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.selrovel_icon_v2);
        notify(intent, NotificationType.SESSION_NOTIFICATION_ID, title, title, subTitle, true, "", largeIcon);
        largeIcon.recycle();
    }

    /**
     * 提醒开关的查询
     *
     * @return true 正常提醒 false 不提醒
     */
    public boolean checkSwtich() {
        // Defaults to true, so reminders stay on until the system_notify_remind preference is set
        // to false.
        return UserPreferences.getBoolean("system_notify_remind", true);
    }

    /**
     * With a non-blank tag, the notification is cancelled and reposted under tag plus id;
     * otherwise it uses the id alone. handleNotify passes an empty tag, so it takes the id-only
     * path and replaces the previous session notification.
     */
    protected void notify(PendingIntent intent, int notificationId, String tickerTitle, String title, String subTitle, boolean isRemind, String tag, Bitmap largeIcon) {
        Notification notification = NotificationManage.generalNotification(context, intent, notificationId,
                R.drawable.selrovel_icon_v2, largeIcon, tickerTitle, title, subTitle, isRemind);
        if (!StringUtils.isBlank(tag)) {
            NotificationManage.getInstance(context).cancel(tag, notificationId);
            NotificationManage.getInstance(context).notify(tag, notificationId, notification);

        } else {
            NotificationManage.getInstance(context).cancel(notificationId);
            NotificationManage.getInstance(context).notify(notificationId, notification);
        }
    }

}
