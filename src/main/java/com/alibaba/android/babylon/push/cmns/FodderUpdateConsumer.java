/*
 * Refreshes the sticker material list when a pushed timestamp differs from the stored one. When
 * the fetch reports an update, it records the new timestamp, sets two new-item remind flags and
 * sends a local broadcast.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FodderRepository;
import unnamed.PreferenceUtils;

public class FodderUpdateConsumer extends AbstractConsumer {
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see it.
     */
    public static final String ACTION_BROADCAST_FODDER_UPDATE = "com.alibaba.android.babylon.ACTION_BROADCAST_FODDER_UPDATE";
    public FodderUpdateConsumer(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public void handler() {
        try {
            final long updateTimeStamp = this.jsonObject.getLong("fodder");
            long last = PreferenceUtils.getInstance().getLong("fodder_timestamp", 0L);
            //列表需要更新
            if (last == 0L || updateTimeStamp != last) {
                FodderRepository manager = new FodderRepository(context);
                manager.setListener(new FodderRepository.FodderDataListener() {
                    @Override
                    public void onListUpdated(FodderRepository manager) {
                        //记录新的时间戳，并标记新道具提醒
                        PreferenceUtils.getInstance().put("fodder_timestamp", updateTimeStamp);
                        PreferenceUtils.getInstance().putBoolean2("camera_new_remind_on_main_tab", true);
                        PreferenceUtils.getInstance().putBoolean2("fodder_new_remind", true);
                        Log.d("FODDER", "has new remind");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_BROADCAST_FODDER_UPDATE));

                    }
                });
                // The listener is attached before the fetch starts, so an update that completes
                // immediately is still delivered.
                manager.fetchFodderList();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
