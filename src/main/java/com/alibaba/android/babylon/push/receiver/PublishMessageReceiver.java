/*
 * Turns app-internal broadcasts about friends, tab notices and session counts into flat key/value
 * maps and passes each map to one registered listener. The action string decides which keys the
 * map gets, and actions not listed are ignored. setmMessageReceiverListener must be called before
 * any matching broadcast arrives, because onReceive calls the listener directly.
 */
package com.alibaba.android.babylon.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrovel.sdk.android.common.MapTool;

/**
 * 广播发布板块在界面上的消息提示
 */
public class PublishMessageReceiver extends BroadcastReceiver {

    /**
     * The single consumer of every map built here; a later setter call replaces it.
     */
    private MessageReceiverListener mMessageReceiverListener;

    public void setmMessageReceiverListener(MessageReceiverListener messageReceiverListener) {
        this.mMessageReceiverListener = messageReceiverListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.selrovel.android.new.friends".equals(intent.getAction())) {
            String uid = intent.getStringExtra("uid");
            // friends_count falls back to 0 when the extra is absent, and uid may be null.
            Integer friendsCount = intent.getIntExtra("friends_count", 0);
            MapTool mapTool = MapTool.create();
            mapTool.put("uid", uid);
            mapTool.put("friends_count", friendsCount);
            mMessageReceiverListener.handler(mapTool.value());
        } else if ("com.selrovel.android.hide.tab.notice".equals(intent.getAction())) {
            // The hide actions carry no extras. The map only holds one flag set to true, and its
            // key names the affected tab.
            mMessageReceiverListener.handler(MapTool.create().put("hide_tab_notice", true).value());
        } else if ("com.selrovel.android.hide.tab.friends".equals(intent.getAction())) {
            mMessageReceiverListener.handler(MapTool.create().put("hide_tab_friend", true).value());
        } else if ("com.selrovel.android.session.count".equals(intent.getAction())) {
            Integer sessionCount = intent.getIntExtra("reset_session_tab_count", 0);
            // The action string is put in as both key and value so the listener can recognise this
            // case. The count falls back to 0 when the extra is absent.
            mMessageReceiverListener.handler(MapTool.create().put("com.selrovel.android.session.count", "com.selrovel.android.session.count").put("reset_session_tab_count", sessionCount).value());
        } else if ("com.selrovel.android.friends.confim".equals(intent.getAction())) {
            String uid = intent.getStringExtra("uid");
            String object = intent.getStringExtra("object");
            MapTool mapTool = MapTool.create();
            // friends_confim set to Y marks a confirmation. uid and object are passed as they come
            // and may be null.
            mapTool.put("friends_confim", "Y");
            mapTool.put("uid", uid);
            mapTool.put("object", object);
            mMessageReceiverListener.handler(mapTool.value());
        } else if ("com.selrovel.android.push.friends".equals(intent.getAction())) {
            MapTool mapTool = MapTool.create();
            // push_radar_data is forwarded as the raw string extra and is not parsed here.
            mapTool.put("push_friends", "Y");
            mapTool.put("push_radar_data", intent.getStringExtra("push_radar_data"));
            mMessageReceiverListener.handler(mapTool.value());
        }
    }
}
