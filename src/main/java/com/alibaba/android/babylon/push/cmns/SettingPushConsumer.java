/*
 * Compares the topic versions in a setting push with the cached TopicVersion records and starts a
 * per-topic handler for each topic that is newer or not yet cached. A local broadcast receiver is
 * registered before any handler starts. Each reported result decrements the shared changeCount and
 * saves a record: success stores the new version, and failure sets version to 0 but keeps
 * newVersion. The receiver is unregistered when the count reaches zero, or at once if no handler
 * started. getFailSettings later finds records whose version lags newVersion, and dealFailSetting
 * asks their handlers to retry.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.settingpush.BaseSettingPushHandler;
import com.alibaba.android.babylon.push.settingpush.SettingPushHandlerFactory;
import com.alibaba.android.babylon.push.settingpush.common.SettingPushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import unnamed.CommandHandlerBase;
import unnamed.LocalBroadcaster;
import unnamed.Logger2;
import unnamed.SettingPushCache;
import unnamed.TopicVersion;

public class SettingPushConsumer extends AbstractConsumer{


    /**
     * Number of handler results still expected by this consumer; it is incremented before each
     * handleData call, so a result that arrives immediately cannot drop it below the number of
     * topics already started.
     */
    private AtomicInteger changeCount = new AtomicInteger();
    private static final String TAG = "SettingPush";

    public SettingPushConsumer(Context context) {
        super(context);
    }

    public SettingPushConsumer(Context context, JSONObject jsonObject) {
        super(context,jsonObject);
    }
    @Override
    public void handler(){
        if(jsonObject!=null){
            List<TopicVersion> models = SettingPushCache.loadAll();
            // Cached records indexed by topic; if a topic appears twice, the later record wins.
            Map<String,TopicVersion> map = new HashMap<String, TopicVersion>();
            for(TopicVersion data : models){
                Logger2.debug(TAG, "data:"+data.toString());
                map.put(data.topic,data);
            }
            try {
                // Each started handler reports its result once; unregister after the last one
                LocalBroadcaster.getInstance().register(TAG,"setting_push_handler_result",
                        new CommandHandlerBase(TAG) {
                            @Override
                            public void execute(Map<String, Object> parameter, Bundle bundle) {
                                Logger2.debug(TAG, "count:" + changeCount.get());
                                // Decrements before the result is read, so the receiver is
                                // released even if a later cast throws.
                                if (changeCount.decrementAndGet() == 0) {
                                    LocalBroadcaster.getInstance().unregister(TAG);
                                }
                                String topicKey = (String) parameter.get("type_key");
                                Boolean result = (Boolean) parameter.get("result");
                                Long newVersion = (Long) parameter.get("new_version");
                                TopicVersion model = new TopicVersion();
                                model.topic = topicKey;
                                // A null or missing result counts as failure.
                                if (Boolean.TRUE.equals(result)) {
                                    model.version = newVersion;
                                    model.newVersion = newVersion;
                                } else {
                                    model.newVersion = newVersion;
                                    // Version 0 marks the topic as failed: with newVersion 5, 0 <
                                    // 5 holds, so getFailSettings returns it if its type needs
                                    // retry.
                                    model.version = 0l;
                                }
                                Logger2.debug(TAG, "model:" + model.toString());
                                // Saves a new record that carries only the topic and the two
                                // versions.
                                SettingPushCache.save(model);
                            }
                        });
                Iterator<String> keyIterator = jsonObject.keys();
                while(keyIterator.hasNext()){
                    String key = keyIterator.next();
                    // Keys of an invalid type are ignored; a non-numeric value makes getLong
                    // throw, which ends the loop through the catch below.
                    if(SettingPushType.getType(key)!=SettingPushType.invalid) {
                        long value = jsonObject.getLong(key);
                        if (map.containsKey(key)) {
                            TopicVersion model = map.get(key);
                            // Only a strictly newer version starts work: with 3 cached, a push of
                            // 5 runs the handler, while a push of 3 does not.
                            if (model.version < value) {
                                changeCount.incrementAndGet();
                                model.newVersion = value;
                                handleData(model);
                            }
                        } else {
                            TopicVersion model = new TopicVersion();
                            model.topic = key;
                            model.newVersion = value;
                            changeCount.incrementAndGet();
                            handleData(model);
                        }
                    }
                }
                // No handler was started, so no result will decrement the count to zero.
                if(changeCount.get()<=0){
                    LocalBroadcaster.getInstance().unregister(TAG);
                }
            } catch (Exception e) {
                Logger2.error(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Static, so it uses the application instance as the context.
     */
    public static void dealFailSetting(){
        List<TopicVersion> models = getFailSettings();
        for(TopicVersion model:models){
            BaseSettingPushHandler handler = SettingPushHandlerFactory.getInstance(BBLApplication.getInstance()).getHandler(model);
            if(handler!=null){
                handler.retryFail();
            }
        }
    }
    /**
     * Selects records whose version lags newVersion and whose type asks for retry on failure, for
     * example version 0 with newVersion 7.
     */
    public static List<TopicVersion> getFailSettings(){
        List<TopicVersion> models = SettingPushCache.loadAll();
        Map<String,TopicVersion> map = new HashMap<String, TopicVersion>();
        List<TopicVersion> list = new ArrayList<TopicVersion>();
        for(TopicVersion data : models){
            SettingPushType type = SettingPushType.getType(data.topic);
            Logger2.debug(TAG, "fail data:" + data.toString());
            if((data.version < data.newVersion)&&type.getFailNeedRetry()){
                list.add(data);
            }
        }
        return list;
    }
    /**
     * Topics without a handler are skipped silently.
     */
    private void handleData(TopicVersion model){
        BaseSettingPushHandler handler = SettingPushHandlerFactory.getInstance(context).getHandler(model);
        if(handler!=null){
            handler.handleData();
        }
    }
}
