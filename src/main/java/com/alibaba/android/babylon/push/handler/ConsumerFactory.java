/*
 * Turns a raw push payload string into an IConsumer, using one shared context for every consumer
 * it builds. getConsumer parses the JSON, reads "pushType" and compares it with
 * PushMessageTypeEnum values to choose a consumer class. Session, upgrade and operate payloads
 * have their own methods, and each accepts only its own types. The batch sync, batch store and
 * delete methods pass the raw string on without parsing it. The parsing methods return null when
 * the type is not recognised or when JSON parsing fails, and they log the failure instead of
 * throwing.
 */
package com.alibaba.android.babylon.push.handler;

import android.content.Context;

import com.alibaba.android.babylon.push.cmns.CmdInfoConsumer;
import com.alibaba.android.babylon.push.cmns.ContentUpdateConsumer;
import com.alibaba.android.babylon.push.cmns.DeleteMessageConsumer;
import com.alibaba.android.babylon.push.cmns.DesMessageConsumer;
import com.alibaba.android.babylon.push.cmns.FriendConfirmConsumer;
import com.alibaba.android.babylon.push.cmns.FriendsDeleteConsumer;
import com.alibaba.android.babylon.push.cmns.FriendsGlueAlertConsumer;
import com.alibaba.android.babylon.push.cmns.FriendsGroupMappingConsumer;
import com.alibaba.android.babylon.push.cmns.FriendsUpdateConsumer;
import com.alibaba.android.babylon.push.cmns.MessageAlreadyReadConsumer;
import com.alibaba.android.babylon.push.cmns.NoticeConsumer;
import com.alibaba.android.babylon.push.cmns.OperateConsumer;
import com.alibaba.android.babylon.push.cmns.SessionModifiedConsumer;
import com.alibaba.android.babylon.push.cmns.UpgradeConsumer;
import com.alibaba.android.babylon.push.common.PushMessageTypeEnum;
import com.alibaba.android.babylon.push.mqtt.BatchMsgsStoreConsumer;
import com.alibaba.android.babylon.push.mqtt.SessionIMConsumer;
import com.alibaba.android.babylon.push.receiver.SynchDataConsumer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorKeyBuilder;
import unnamed.Logger2;

public class ConsumerFactory {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * instance.
     */
    private static volatile ConsumerFactory instance;

    private static final String TAG = "ConsumerFactory";

    private static final String PUSH_TYPE = "pushType";

    /**
     * Set only while the singleton is first created; the context passed to later getInstance calls
     * is ignored.
     */
    private static Context mContext;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the context
     * argument matters only on that first creation.
     */
    public static ConsumerFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (ConsumerFactory.class) {
                // Checks again under the lock, because another thread may have created the
                // instance while this one waited.
                if (instance != null) {
                    return instance;
                }

                // Prefers the application context so the singleton does not keep a caller's
                // short-lived context; a null argument leaves mContext null, and every consumer is
                // then built with null.
                if (context != null) {
                    mContext = context.getApplicationContext();
                }

                // Falls back to the context that was passed in if getApplicationContext returned
                // null.
                if (mContext == null) {
                    mContext = context;
                }

                instance = new ConsumerFactory();
            }
        }

        return instance;
    }

    public IConsumer getConsumer(String data) {
        AbstractConsumer mConsumer = null;
        try {
            JSONObject jsonObject = new JSONObject(data);

            // getString throws JSONException when the key is missing, so a payload without
            // "pushType" ends in the catch and the method returns null.
            String pushType = jsonObject.getString(PUSH_TYPE);

            if (pushType != null) {
                // The branches are checked in order, and the first enum value equal to pushType
                // picks the consumer; a type matching none of them leaves mConsumer null.
                if (PushMessageTypeEnum.NOTICE.getValue().equals(pushType)) {
                    mConsumer = new NoticeConsumer(mContext, jsonObject);
                } else if (PushMessageTypeEnum.SESSION_MODIFIED.getValue().equals(pushType)) {
                    mConsumer = new SessionModifiedConsumer(mContext, jsonObject);
                } else if (PushMessageTypeEnum.FRIEND_CONFIRM.getValue().equals(pushType)) {
                    // For the friend-related types the whole raw payload is written to the debug
                    // log before the consumer is built.
                    Logger2.debug(TAG, "[PUSH][FRIEND_CONFIRM]" + data);
                    mConsumer = new FriendConfirmConsumer(mContext, jsonObject);
                } else if (PushMessageTypeEnum.FRIEND_UPDATE.getValue().equals(pushType)) {
                    Logger2.debug(TAG, "[PUSH][FRIEND_UPDATE]" + data);
                    mConsumer = new FriendsUpdateConsumer(mContext, jsonObject);
                } else if (PushMessageTypeEnum.FRIEND_GLUE_ALERT.getValue().equals(pushType)) {
                    Logger2.debug(TAG, "[PUSH][FRIEND_GLUE_ALERT]" + data);
                    mConsumer = new FriendsGlueAlertConsumer(mContext, jsonObject);
                } else if (PushMessageTypeEnum.FRIEND_DELETE.getValue().equals(pushType)) {
                    Logger2.debug(TAG, "[PUSH][FRIEND_DELETE]" + data);
                    mConsumer = new FriendsDeleteConsumer(mContext, jsonObject);
                } else if (PushMessageTypeEnum.FRIEND_GROUP_MAPPING.getValue().equals(pushType)) {
                    Logger2.debug(TAG, "[PUSH][FRIEND_GROUP_MAPPING]" + data);
                    mConsumer = new FriendsGroupMappingConsumer(mContext, jsonObject);
                } else if (PushMessageTypeEnum.DS_MESSAGE.getValue().equals(pushType)) {
                    mConsumer = new DesMessageConsumer(mContext, jsonObject);
                } else if (PushMessageTypeEnum.MSG_READ.getValue().equals(pushType)) {
                    mConsumer = new MessageAlreadyReadConsumer(mContext, jsonObject);
                } else if (PushMessageTypeEnum.CONFIG.getValue().equals(pushType)) {
                    mConsumer = new CmdInfoConsumer(mContext, jsonObject);
                } else if (PushMessageTypeEnum.CONTENT_UPDATE.getValue().equals(pushType)) {
                    mConsumer = new ContentUpdateConsumer(mContext, jsonObject);
                }
            }
        } catch (JSONException e) {
            // Parse errors are logged under the IM error key and not rethrown, so the caller sees
            // only a null result.
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_PUSH-002"), "ConsumerFactory.getConsumer parse data"
                            + "error",
                    e, true);
        }

        // Callers must null-check the result, because unknown types and malformed JSON both give
        // null.
        return mConsumer;
    }

    /**
     * Builds a consumer only for the SESSION type, and hands it the parsed object, the raw string,
     * the attachment bytes and the isSaveTopic flag unchanged.
     */
    public IConsumer getConsumer(String data, byte[] attachment, boolean isSaveTopic) {
        AbstractConsumer mConsumer = null;
        try {
            JSONObject jsonObject = new JSONObject(data);

            String pushType = jsonObject.getString(PUSH_TYPE);

            if (pushType != null && PushMessageTypeEnum.SESSION.getValue().equals(pushType)) {
                mConsumer = new SessionIMConsumer(mContext, jsonObject, data, attachment, isSaveTopic);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_PUSH-002"), "ConsumerFactory.getConsumer session parse"
                            + " data" +
                    "error",
                    e, true);
        }

        return mConsumer;
    }

    /**
     * Never returns null: the raw data is passed to the consumer without any parsing or type check
     * here.
     */
    public IConsumer getBacthMsgConsumer(String data) {
        return new SynchDataConsumer(mContext, data);
    }

    public IConsumer getBatchSaveMsgConsume(String data) {
        return new BatchMsgsStoreConsumer(mContext, data);
    }

    public IConsumer getDeleteMsgConsumer(String data) {
        return new DeleteMessageConsumer(mContext, data);
    }

    /**
     * 获取升级推送Consumer
     */
    public IConsumer getUpgradeConsumer(String data) {
        AbstractConsumer mConsumer = null;
        try {
            JSONObject jsonObject = new JSONObject(data);

            String pushType = jsonObject.getString(PUSH_TYPE);

            // Only the UPGRADE type gives a consumer; any other pushType returns null.
            if (pushType != null && PushMessageTypeEnum.UPGRADE.getValue().equals(pushType)) {
                mConsumer = new UpgradeConsumer(mContext, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_PUSH-002"), "ConsumerFactory.getUpgradeConsumer "
                    + "parse data" +
                    "error", e, true);
        }

        return mConsumer;
    }

    /**
     * 获取OperateConsumer
     */
    public IConsumer getOperateConsumer(String data) {
        AbstractConsumer mConsumer = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Reads the key "type", not "pushType"; the three accepted values "operate", "refresh"
            // and "open_url" all map to the same OperateConsumer.
            String type = jsonObject.getString("type");
            if ("operate".equals(type) || "refresh".equals(type)
                    || "open_url".equals(type)) {
                mConsumer = new OperateConsumer(mContext, jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_PUSH-002"), "ConsumerFactory.getOperateConsumer "
                    + "parse error", e, true);
        }

        return mConsumer;
    }
}
