/*
 * Base for handlers that each react to one setting-push topic: a subclass does its work in
 * handleData and reports the outcome through sendResult. sendResult broadcasts a
 * setting_push_handler_result command through LocalBroadcaster. Its payload carries the topic, a
 * success flag and the topic's new version, all taken from the TopicVersion given at construction.
 * SettingPushHandleDataCallback is a ready-made API callback that turns success into true and
 * service or network errors into false.
 */
package com.alibaba.android.babylon.push.settingpush;

import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.CommandRequest;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.LocalBroadcaster;
import unnamed.TopicVersion;

public abstract class BaseSettingPushHandler {
    /**
     * Payload keys of the result broadcast; the map built in createMsg uses exactly these names.
     */
    public static final String TYPE_KEY = "type_key";
    public static final String RESULT = "result";
    public static final String NEW_VERSION = "new_version";
    private final static String TAG = "SettingPush";
    protected TopicVersion mSettingPushModel;

    public BaseSettingPushHandler(TopicVersion model) {
        mSettingPushModel = model;
    }

    public abstract void handleData();

    /**
     * Does nothing by default; subclasses that can repeat their work override it, usually by
     * calling handleData again.
     */
    public void retryFail() {

    }

    public void sendResult(boolean result) {
        LocalBroadcaster.send(createMsg(result));
    }

    /**
     * 创建Message
     */
    private CommandRequest createMsg(boolean result) {
        // The command name identifies the message. The payload holds the topic string, the boolean
        // result and the long new version.
        CommandRequest msg = new CommandRequest("setting_push_handler_result", MapTool.create()
                .put(TYPE_KEY, getType())
                .put(RESULT, result)
                .put(NEW_VERSION, getNewVersion())
                .value());
        return msg;
    }

    protected String getType() {
        return mSettingPushModel.topic;
    }

    protected long getNewVersion() {
        return mSettingPushModel.newVersion;
    }

    /**
     * As a non-static inner class, each instance is tied to its enclosing handler, so its reports
     * carry that handler's topic and version. Subclasses override onSuccess when more work must
     * happen before reporting.
     */
    public class SettingPushHandleDataCallback<T> extends SelrovelApiCallback<T> {
        @Override
        public void onSuccess(T t) {
            sendResult(true);
        }

        @Override
        public void onServiceException(ServiceException e) {
            super.onServiceException(e);
            Logger2.error(TAG, "get setting error:" + e.getMessage(), e);
            sendResult(false);
        }

        @Override
        public void onNetworkException(NetworkException e) {
            super.onNetworkException(e);
            Logger2.error(TAG, "get setting error:" + e.getMessage(), e);
            sendResult(false);
        }
    }
}
