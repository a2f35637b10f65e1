/*
 * Maps type strings to new PushHandler instances by comparing them with NotifyTypeEnum values, and
 * builds each handler with the statically stored context. Each getter call creates a new handler,
 * and nothing is cached. The getters that take a type string return null when it matches none of
 * their values, including a null string. The getters without arguments always return a new
 * handler. getInstance replaces the shared context on every call, so a handler is built with
 * whichever context was passed to getInstance most recently.
 */
package com.alibaba.android.babylon.push.handler;

import android.content.Context;

import com.alibaba.android.babylon.push.cmns.ClearEventWebViewHandler;
import com.alibaba.android.babylon.push.cmns.ClearUpgradeFlagHandler;
import com.alibaba.android.babylon.push.cmns.CmdInfoHandler;
import com.alibaba.android.babylon.push.cmns.ContactFriendsHandler;
import com.alibaba.android.babylon.push.cmns.ContentUpdateHandler;
import com.alibaba.android.babylon.push.cmns.DesMessageHandler;
import com.alibaba.android.babylon.push.cmns.FriendsConfimHandler;
import com.alibaba.android.babylon.push.cmns.FriendsDeleteHandler;
import com.alibaba.android.babylon.push.cmns.FriendsGlueAlertHandler;
import com.alibaba.android.babylon.push.cmns.FriendsGroupMappingHandler;
import com.alibaba.android.babylon.push.cmns.FriendsUpdateHandler;
import com.alibaba.android.babylon.push.cmns.MessageAlreadyReadHandler;
import com.alibaba.android.babylon.push.cmns.NewFriendsHandler;
import com.alibaba.android.babylon.push.cmns.NotifationHandler;
import com.alibaba.android.babylon.push.cmns.OperateHandler;
import com.alibaba.android.babylon.push.cmns.PushFriendsHandler;
import com.alibaba.android.babylon.push.cmns.RemindHandler;
import com.alibaba.android.babylon.push.cmns.SessionModifiedHandler;
import com.alibaba.android.babylon.push.cmns.TerminalInstructionHandler;
import com.alibaba.android.babylon.push.cmns.UpgradeHandler;
import com.alibaba.android.babylon.push.cmns.UpgradePushHandler;
import com.alibaba.android.babylon.push.common.NotifyTypeEnum;
import com.alibaba.android.babylon.push.mqtt.EventNoticeHandler;
import com.alibaba.android.babylon.push.mqtt.IMHandler;
import com.alibaba.android.babylon.push.mqtt.PubIMHandler;

public class HandlerFactory {
    private static HandlerFactory instance;
    /**
     * Shared by every handler the factory builds, and overwritten on each getInstance call.
     */
    private static Context mContext;

    /**
     * Creates the instance when none exists, then stores the given context on every call, even a
     * null one.
     */
    public static HandlerFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (HandlerFactory.class) {
                instance = new HandlerFactory();
            }
        }

        // Handlers created after this point get this context; handlers created earlier keep the
        // context they were built with.
        mContext = context;

        return instance;
    }

    /**
     * The constructor is private, so instances come only through getInstance.
     */
    private HandlerFactory() {
    }

    /**
     * Supports four notify types: notification, friend, contacts friend and remind.
     */
    public PushHandler getNotifaction(String notifyType) {
        PushHandler mPushNotifaction = null;
        if (NotifyTypeEnum.NOTIFICATION.getValue().equals(notifyType)) {
            mPushNotifaction = new NotifationHandler(mContext);
        } else if (NotifyTypeEnum.FRIEND.getValue().equals(notifyType)) {
            mPushNotifaction = new NewFriendsHandler(mContext);
        } else if (NotifyTypeEnum.CONTACTS_FRIEND.getValue().equals(notifyType)) {
            // 通过通讯录加好友信息
            mPushNotifaction = new ContactFriendsHandler(mContext);
        } else if (NotifyTypeEnum.REMIND.getValue().equals(notifyType)) {
            mPushNotifaction = new RemindHandler(mContext);
        }

        return mPushNotifaction;
    }

    public PushHandler getSessionIM(String resourceType) {
        PushHandler mPushNotifaction = null;
        // MESSAGE and MOMO both map to IMHandler; PUBMESSAGE and EVENTNOTICE each have their own
        // handler.
        if (NotifyTypeEnum.MESSAGE.getValue().equals(resourceType)) {
            mPushNotifaction = new IMHandler(mContext);
        } else if (NotifyTypeEnum.PUBMESSAGE.getValue().equals(resourceType)) {
            mPushNotifaction = new PubIMHandler(mContext);
        } else if (NotifyTypeEnum.MOMO.getValue().equals(resourceType)) {
            // 陌陌消息
            mPushNotifaction = new IMHandler(mContext);
        } else if (NotifyTypeEnum.EVENTNOTICE.getValue().equals(resourceType)) {

            mPushNotifaction = new EventNoticeHandler(mContext);
        }

        return mPushNotifaction;
    }

    public PushHandler getSessionModified(String resourceType) {
        PushHandler mPushNotifaction = null;
        // Only MESSAGE gives a handler; every other resource type returns null.
        if (NotifyTypeEnum.MESSAGE.getValue().equals(resourceType)) {
            mPushNotifaction = new SessionModifiedHandler(mContext);
        }

        return mPushNotifaction;
    }

    public PushHandler getFriendConfim() {
        PushHandler mPushNotifaction = new FriendsConfimHandler(mContext);

        return mPushNotifaction;
    }

    public PushHandler getFriendUpdate() {
        return new FriendsUpdateHandler(mContext);
    }

    public PushHandler getFriendDelete() {
        return new FriendsDeleteHandler(mContext);
    }

    public PushHandler getFriendGlueAlert() {
        return new FriendsGlueAlertHandler(mContext);
    }

    public PushHandler getFriendGroupMapping() {
        return new FriendsGroupMappingHandler(mContext);
    }

    public PushHandler getPushFriend() {
        PushHandler mPushNotifaction = new PushFriendsHandler(mContext);

        return mPushNotifaction;
    }

    public PushHandler getCmdInfoHandler() {
        PushHandler mPushNotifaction = new CmdInfoHandler(mContext);

        return mPushNotifaction;
    }

    public PushHandler desMessage() {
        PushHandler desMessage = new DesMessageHandler(mContext);

        return desMessage;
    }

    public PushHandler messageAlreadyRead() {
        PushHandler readMsg = new MessageAlreadyReadHandler(mContext);

        return readMsg;
    }

    /**
     * 终端指令处理
     */
    public PushHandler terminalInstruction() {
        return new TerminalInstructionHandler(mContext);
    }

    public PushHandler getContentUpdateHandler(String type) {
        PushHandler mPushNotifaction = null;
        // The event post update and dynamic post update types share ContentUpdateHandler.
        if (NotifyTypeEnum.EVENT_POST_UPDATE.getValue().equals(type) || NotifyTypeEnum.DYNAMIC_POST_UPDATE.getValue()
                .equals
                        (type)) {
            mPushNotifaction = new ContentUpdateHandler(mContext);
        }

        return mPushNotifaction;
    }

    /**
     * 获取升级、升级推送、清理升级标志的Handler
     */
    public PushHandler getUpgradeHandler(String type) {
        PushHandler mPushNotifaction = null;

        // Chooses among a normal upgrade handler, a handler that clears the upgrade flag, and an
        // upgrade push handler.
        if (NotifyTypeEnum.UPGRADE_NORMAL.getValue().equals(type)) {
            mPushNotifaction = new UpgradeHandler(mContext);
        } else if (NotifyTypeEnum.CLEAR_UPGRADE_FLAG.getValue().equals(type)) {
            mPushNotifaction = new ClearUpgradeFlagHandler(mContext);
        } else if (NotifyTypeEnum.UPGRADE_PUSH.getValue().equals(type)) {
            mPushNotifaction = new UpgradePushHandler(mContext);
        }

        return mPushNotifaction;
    }

    /**
     * 获取OperateHandler
     */
    public PushHandler getOperateHandler(String type) {
        PushHandler mPushNotifaction = null;
        if (NotifyTypeEnum.OPERATE.getValue().equals(type)) {
            mPushNotifaction = new OperateHandler(mContext);
        } else if (NotifyTypeEnum.CLEARE_EVENT_WEBVIEW_CACHE.getValue().equals(type)) {
            mPushNotifaction = new ClearEventWebViewHandler(mContext);
        } else if (NotifyTypeEnum.OPEN_URL.getValue().equals(type)) {
            // The OPEN_URL type maps to OpenUrlHandler in this package.
            mPushNotifaction = new OpenUrlHandler(mContext);
        }

        return mPushNotifaction;
    }

}
