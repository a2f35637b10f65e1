/*
 * Handles pushed one-to-one chat messages. handlerBiz stores each message and updates its session
 * on the database write pool, tells the server the message was received, and may then call
 * handleNotify to post a status-bar notification. The notification payload arrives separately
 * through notify, which parks it in notifyMaps, and handleNotify consumes it once, so notifyMaps
 * must be set before the background task reaches handleNotify. Alerts are throttled by static
 * timestamps shared by all instances. The avatar is loaded asynchronously before the notification
 * is posted, and the notification is posted without an image if loading fails or is cancelled.
 */
package com.alibaba.android.babylon.push.mqtt;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;
import com.alibaba.android.babylon.common.image.NonImageView;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.tools.FailReason;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.ConversationState;
import unnamed.ErrorKeyBuilder;
import unnamed.ImageLoaderManager;
import unnamed.ImageLoadingListener;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageHelper;
import unnamed.MessageSender;
import unnamed.PingPongSender;
import unnamed.PreferenceUtils;
import unnamed.RomDetector;
import unnamed.SessionDbHelper;
import unnamed.ThreadPools;
import unnamed.UserPreferences;
import unnamed.FileSaver;

/**
 * 单聊信息处理器
 * 
 */
public class IMHandler extends AbsSessionHandler {

    /**
     * Static, so one writer is shared by all IMHandler instances; it is created on the first
     * message with audio and reused afterwards.
     */
    private static FileSaver mFileWriter;
    /**
     * Session of the payload handled by the last handleNotify call; it is replaced on each call
     * and only read inside that call.
     */
    private SessionModel currentSessionModel;
    /**
     * Pending notification payload from notify, or null when there is nothing to show. It is
     * written on the caller's thread and read on the database write pool thread inside
     * handleNotify.
     */
    private Map<String, Object> notifyMaps;

    public IMHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public String getTickerTitle() {
        return tickerTitle;
    }

    /**
     * Time of the last alert allowed by isNonBotherNotification; -1 until the first call.
     */
    private static long sLastStatusbarTimestamp = -1;
    /**
     * Time of the last alert allowed by isNonNother, kept apart from the status-bar timestamp.
     */
    private static long sLastNotifyTimestamp = -1;
    /**
     * Minimum spacing in milliseconds between alerts allowed by isNonNother.
     */
    private static final long BOTHER_TIME_GAP = 5000;
    /**
     * Minimum spacing in milliseconds between alerts allowed by isNonBotherNotification.
     */
    private final static long NOTIFICATION_TIME_GAP = 6000L;
    /**
     * Icons equal to one of these three default avatars get no image download; the notification is
     * posted straight away without a bitmap.
     */
    private static final List<String> defaultAvatarList = new ArrayList<String>(3);
    static {
        defaultAvatarList.add("http://img.example/image/avatar35x35.gif");
        defaultAvatarList.add("http://img.example/image/avatar50x50.gif");
        defaultAvatarList.add("http://img.example/111/image/avatar50x50.gif");
    }

    /**
     * Keeps the payload for the next handleNotify. On MIUI the payload is dropped, so no chat
     * notification is produced there.
     */
    @Override
    public void notify(Map<String, Object> notify) {
        // 暂时 miui 拉取消息先去除
        if (!RomDetector.isMiui()) {
            notifyMaps = notify;
        }
    }

    /**
     * Posts at most one notification per stored payload. Nothing is shown for calls, or for a
     * message in the open conversation while the app is not paused. A session whose notify value
     * is 1 gets nothing, not even the chat-tab badge update.
     */
    private void handleNotify(boolean dataIdFlag, boolean isVideoCall) {
        if (notifyMaps != null) {

            // Both early returns leave notifyMaps set, so the payload can still be used by a later
            // message's handleNotify.
            if (isVideoCall) {
                return;
            }

            if (dataIdFlag && !isPause()) {
                return;
            }

            // Copying to a local and clearing the field before any further work means a second
            // handleNotify cannot show the same payload twice.
            Map<String, Object> notify = notifyMaps;
            // 重要提示， 立即置空
            notifyMaps = null;

            String resourceItem = (String) notify.get("resourceItem");
            // If no session row matches this id, the payload is consumed and nothing is shown.
            currentSessionModel = SessionDbHelper.querySessionById(resourceItem);
            if (currentSessionModel != null) {
                String userName = (String) notify.get("userName");
                tickerTitle = userName + "发来一条消息";
                boolean isRemind = currentSessionModel
                        .getMessageNotifyValue() != 1;
                if (isRemind) {
                    // Inside the 6-second window the notification is still posted, but with the
                    // remind flag false; for example alerts at 0 s and 4 s give true then false.
                    isRemind = isNonBotherNotification();
                    final boolean finalIsRemind = isRemind;
                    // The chat tab is flagged and the main handler asked to refresh it before the
                    // notification is built, for both reminding and non-reminding alerts.
                    PreferenceUtils.getInstance().put(
                            "main_tab_chat_remind",
                            true);
                    MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                            "chat_remind_update", null));
                    final int unreadMsgCount = currentSessionModel.getUnreadCount();
                    final String title = (String) notify.get("userTitle");
                    // The unread prefix appears only when the count is positive; for example 3
                    // unread and title "hi" give "[3条]hi", while 0 unread gives "hi".
                    final String subTitle = (unreadMsgCount > 0 ? "[" + unreadMsgCount + "条]" : "")
                            + notify.get("title");
                    final String headline = (String) notify.get("headline");
                    Intent[] pendingIntents = buildPendingIntents(currentSessionModel);
                    // The id is derived from the resource item. Values of up to 9 characters are
                    // parsed whole. Longer ones keep their last 9 characters, e.g.
                    // "1234567890" becomes "234567890". Integer.valueOf throws on non-digits.
                    int lenth = resourceItem.length();
                    if (lenth > 9) {
                        resourceItem =
                                resourceItem.substring(lenth - 9);
                    }
                    final int nid = Integer.valueOf(resourceItem);
                    // nid serves as the request code, so with FLAG_UPDATE_CURRENT a newer message
                    // from the same session updates the existing PendingIntent's extras instead of
                    // creating a second one.
                    final PendingIntent intent =
                            PendingIntent.getActivities(context, nid, pendingIntents,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                    // icon must not be null here. An icon starting with "[", or one of the default
                    // avatars, skips image loading.
                    String icon = (String) notify.get("icon");
                    if (icon.startsWith("[")) {
                        notify(intent, nid, TextUtils.isEmpty(headline) ? title : headline,
                                subTitle, finalIsRemind, "", null,
                                NotificationType.SESSION_NOTIFICATION_ID);
                    } else {
                        if (defaultAvatarList.contains(icon)) {
                            notify(intent, nid, TextUtils.isEmpty(headline) ? title : headline,
                                    subTitle, finalIsRemind, "", null,
                                    NotificationType.SESSION_NOTIFICATION_ID);
                        } else {
                            // Loads a 120x120 avatar into an off-screen view. The notification is
                            // posted from whichever terminal callback runs: with the bitmap on
                            // completion, without it on failure or cancel.
                            ImageLoaderManager.getImageLoader().displayImage(ImageUtils.a(icon, 120, 120),
                                    new NonImageView(BBLApplication.getInstance(), null),
                                    ImageLoaderManager.getImageOptions().iconOptions,
                                    new ImageLoadingListener() {

                                        @Override
                                        public void onProgressUpdate(String s, int i) {

                                        }

                                        @Override
                                        public void onLoadingStarted(String s, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String uri, View view,
                                                FailReason failReason) {
                                            IMHandler.this.notify(intent, nid,
                                                    TextUtils.isEmpty(headline) ? title : headline,
                                                    subTitle, finalIsRemind, "", null,
                                                    NotificationType.SESSION_NOTIFICATION_ID);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {
                                            IMHandler.this.notify(intent, nid,
                                                    TextUtils.isEmpty(headline) ? title : headline,
                                                    subTitle, finalIsRemind, "", null,
                                                    NotificationType.SESSION_NOTIFICATION_ID);
                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view,
                                                Bitmap bitmap) {
                                            IMHandler.this.notify(intent, nid,
                                                    TextUtils.isEmpty(headline) ? title : headline,
                                                    subTitle, finalIsRemind, "", bitmap,
                                                    NotificationType.SESSION_NOTIFICATION_ID);
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * 创建具体要传递的Activity的Intent
     * <li>首先传递主界面</li>
     * <li>其次传递对应的聊天界面</li>
     */
    private Intent[] buildPendingIntents(SessionModel notifySession) {
        // getActivities starts both intents as a back stack: the main screen on tab 0 with the
        // chat screen on top, so pressing back from the chat lands on the main screen.
        Intent[] intents = new Intent[2];
        intents[0] = new Intent(context, MainActionBarActivity.class);
        intents[0].putExtra("tab_index", 0);
        intents[0].putExtra("fromNotification", true);

        intents[1] = new Intent(context, ChatListActivity.class);
        // These extras tell the chat screen which conversation to open; unreadCount is the value
        // at the time the notification is built.
        intents[1].putExtra("conversationId", notifySession.getDataId());
        intents[1].putExtra("conversationTitle", notifySession.getSessionTitle());
        intents[1].putExtra("sessionTypeName", notifySession.getDataType().typeName);
        intents[1].putExtra("fromNotification", true);
        intents[1].putExtra("unreadCount", notifySession.getUnreadCount());
        return intents;
    }

    /**
     * Audio detection and the file save run on the caller's thread, while the database work runs
     * on the write pool, so the file write is not ordered against the message row.
     */
    @Override
    public void handlerBiz(Map<String, Object> biz) {
        final String resourceItem = (String) biz.get("resourceItem");
        final String data = (String) biz.get("data");
        final MessageVO messageVO = (MessageVO) biz.get("message");
        final boolean isTestPushHandler = biz.containsKey("isTestPushHandler");

        byte[] attachment = (byte[]) biz.get("attachment");

        Object[] audios = null;
        // Audio info is looked up only when bytes are attached, and isSessionUnread is true only
        // when that lookup yields at least one entry.
        if (attachment != null && attachment.length > 0) {
            audios = MessageHelper.getAudioInfo(messageVO);
        }
        final boolean isSessionUnread = audios != null && audios.length > 0;

        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                String userId = getCurrentUid();
                SessionModel session = SessionModel.createModelByNotificationJsonData(userId, data);
                // True when the message belongs to the conversation that is open on screen.
                boolean dataIdFlag = isCurrentConversationId(resourceItem);

                String dataSenderId = null;
                if (messageVO.getSender() != null) {
                    dataSenderId = messageVO.getSender().getId();
                }
                boolean inCurrentContext = false;
                // A chat not matched by id still counts as current when the open one-to-one
                // conversation's user is both the session's other party and the sender; this case
                // is logged at the end of the task.
                if (!dataIdFlag && SessionModel.SessionType.Chat == session.getDataType()) {
                    String otoUserId =
                            ConversationState.getInstance().getUserId();
                    if (otoUserId != null && otoUserId.equals(session.getOtouid())
                            && otoUserId.equals(dataSenderId)) {
                        inCurrentContext = true;
                        dataIdFlag = true;
                    }
                }
                boolean videoConnetced = false;
                boolean bVoipCall = MessageHelper.isVoipCall(messageVO);
                // Call connection state is checked only outside the open conversation; otherwise
                // videoConnetced stays false.
                if (!dataIdFlag && bVoipCall == true) {
                    videoConnetced = MessageHelper.isVideoCallConnected(messageVO);
                }

                // The number of rows written is passed on to updateSession.
                int updateRows = insertOrUpdateChatMessage(
                        dataIdFlag, userId, "0",
                        resourceItem, messageVO);

                // updateSession's result decides whether handleNotify runs; whether the message
                // was created by SYSTEM is passed as the last argument.
                boolean canNotify = updateSession(dataIdFlag, videoConnetced, context, userId,
                        dataSenderId,
                        session, resourceItem, isSessionUnread, updateRows,
                        "SYSTEM".equalsIgnoreCase(messageVO
                                .getCreatorType()));

                // Test pushes are not reported back to the server as received.
                if (isTestPushHandler == false) {
                    updateConversationHasReaded(messageVO.getId());
                }

                // Runs after the session update on the same thread, so handleNotify reads the
                // session as left by this message.
                if (canNotify) {
                    handleNotify(dataIdFlag, bVoipCall);
                }
                // Runs for every message, whether or not a notification was shown.
                doPingpongTask(messageVO);

                if (inCurrentContext) {
                    Logger2.infoOrFile(
                            ErrorKeyBuilder.buildKey("IM", "L_LWP-000"),
                            "Special used context dataSenderId:"
                                    + dataSenderId, true);
                }
            }
        });

        if (audios != null && audios.length > 0) {
            // The writer is created on first use; audios[0] is passed to save as the key for the
            // raw attachment bytes.
            if (mFileWriter == null) {
                mFileWriter = newFileWriterInstance(context);
            }
            mFileWriter.save((String) audios[0], attachment);
        }
    }

    /**
     * Forwards non-empty message text to the current PingPongSender, if one exists. Any throwable,
     * including from getContent, leads to PingPongSender.clearInstance and is not rethrown, so the
     * database task goes on.
     */
    private void doPingpongTask(MessageVO messageVO) {
        try {
            String text = messageVO.getContent();
            if (!TextUtils.isEmpty(text)) {
                PingPongSender task = PingPongSender.peekInstance();
                if (task != null) {
                    task.sendMessage(context, text);
                }
            }
        } catch (Throwable throwable) {
            PingPongSender.clearInstance();
        }
    }

    /**
     * Reads the chat notice switch stored for this conversation under the current user.
     */
    private int getRemindValue(String coversationId) {
        int remind = SessionDbHelper.queryNoticeSwitch(context, getCurrentUid(),
                SessionModel.SessionType.Chat, coversationId);
        return remind;
    }

    /**
     * Reports the message as received, passing true. Results are only logged, and nothing is
     * retried on failure.
     */
    private static final void updateConversationHasReaded(String messageId) {
        Selrovel.getMessageService().messageReceived(messageId, true, new SelrovelApiCallback<Callback.Void>() {
            @Override
            public void onSuccess(Callback.Void aVoid) {
                Logger2.debug("IMHandler", "reset success");

            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                Logger2.errorOrFile(
                        ErrorKeyBuilder.buildKey("IM", "L_HTTP-001"),
                        "messageReceived service error:"
                                + e.getError(), true);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                Logger2.errorOrFile(
                        ErrorKeyBuilder.buildKey("IM", "L_HTTP-002"),
                        "messageReceived network error",
                        true);
            }
        });
    }

    /**
     * Returns true on the first call and whenever more than 6000 ms have passed since the last
     * true result, which also restarts the window; calls inside the window return false and leave
     * the timestamp unchanged. For example: true at 0 ms, false at 5000 ms, true at 6500 ms.
     */
    public static boolean isNonBotherNotification() {
        boolean isValid = true;
        if (sLastStatusbarTimestamp <= 0) {
            sLastStatusbarTimestamp = System.currentTimeMillis();
        } else {
            long curMillis = System.currentTimeMillis();
            if (curMillis - sLastStatusbarTimestamp > NOTIFICATION_TIME_GAP) {
                sLastStatusbarTimestamp = curMillis;
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Same rule as isNonBotherNotification, with a 5000 ms window and its own timestamp.
     */
    public static boolean isNonNother() {
        boolean isValid = true;
        if (sLastNotifyTimestamp <= 0) {
            sLastNotifyTimestamp = System.currentTimeMillis();
        } else {
            long curMillis = System.currentTimeMillis();
            if (curMillis - sLastNotifyTimestamp > BOTHER_TIME_GAP) {
                sLastNotifyTimestamp = curMillis;
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Chat alerts are on only when the base switch and the im_message preference are both true;
     * the preference defaults to true.
     */
    @Override
    public boolean checkSwtich() {
        if (!super.checkSwtich()) {
            return false;
        }
        return UserPreferences.getBoolean("im_message", true);
    }

}
