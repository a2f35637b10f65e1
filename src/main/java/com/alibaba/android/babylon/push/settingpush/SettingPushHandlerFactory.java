/*
 * Maps a pushed TopicVersion to the handler for its topic. SettingPushType.getType converts the
 * topic string, and the switch picks one of seven dedicated handlers. Any other type falls back to
 * DefaultSettingPushHandler, so getHandler never returns null. Each call builds a new handler;
 * only the factory itself is a singleton.
 */
package com.alibaba.android.babylon.push.settingpush;

import android.content.Context;

import com.alibaba.android.babylon.push.settingpush.common.SettingPushType;

import unnamed.TopicVersion;

public class SettingPushHandlerFactory {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built factory.
     */
    private volatile static SettingPushHandlerFactory instance;
    private Context mContext;

    private SettingPushHandlerFactory(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is kept for the life of the singleton, and contexts passed
     * in later calls are ignored.
     */
    public static SettingPushHandlerFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingPushHandlerFactory.class) {
                if (instance == null) {
                    instance = new SettingPushHandlerFactory(context);
                }
            }
        }
        return instance;
    }

    public BaseSettingPushHandler getHandler(TopicVersion data) {
        BaseSettingPushHandler handler = null;
        SettingPushType type = SettingPushType.getType(data.topic);
        switch (type) {
            case red:
                handler = new AlipayGiftSettingPushHandler(data);
                break;
            case chat:
                handler = new ChatSettingPushHandler(data);
                break;
            case egg:
                handler = new EggSettingPushHandler(data);
                break;
            case lwGif:
                handler = new SelrovelGiftSettingPushHandler(data);
                break;
            case story:
                handler = new StorySettingPushHandler(data);
                break;
            case animicon:
                handler = new AnimIconPushHandler(data);
                break;
            case shareKey:
                handler = new ShareKeyPushHandler(data);
                break;
            default:
                handler = new DefaultSettingPushHandler(data);
                break;
        }

        return handler;
    }
}
