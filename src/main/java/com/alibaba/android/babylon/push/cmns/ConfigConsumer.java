/*
 * Applies a pushed configuration on a background pool. The shared tracker config is loaded once,
 * if needed, from the store for the session user. The payload is then merged into it, the result
 * is saved back to the config file, and push tracking is restarted.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;

import org.json.JSONObject;

import unnamed.ConfigFetcher;
import unnamed.ConfigStore;
import unnamed.Logger2;
import unnamed.ThreadPools;
import unnamed.UserSession;
import unnamed.UtTracker;

public class ConfigConsumer extends AbstractConsumer{
    private static final String TAG = "ConfigConsumer";
    public ConfigConsumer(Context context) {
        super(context);
    }

    public ConfigConsumer(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public void handler() {
        try {
            handlerConfig(this.context, this.jsonObject);
        } catch (Exception e) {
            Logger2.info(TAG, e.getMessage(), e);
        }
    }
    
    private static void handlerConfig(final Context context, final JSONObject jsonObject) {
       ThreadPools.getAsyncPool().execute(new Runnable() {
           @Override
           public void run() {
              try {
               if(jsonObject!=null){
                   // UtTracker.config is static and shared, so it is loaded only on the first push
                   // after it becomes null. Later pushes merge into the same object in memory.
                   if(UtTracker.config==null){    
                       UtTracker.config = ConfigStore.loadConfig(context, UserSession.getInstance().getUid());
                   }
                   if(jsonObject!=null){
                       ConfigFetcher.applyConfig(UtTracker.config,jsonObject );
                       SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                       // The file is saved under the "uid" from default shared preferences, which
                       // is null when the key is absent. That is a different source from the
                       // session uid used for loading above.
                       String uid = defaultSharedPreferences.getString("uid", null);
                       ConfigStore.saveConfigFile(context, uid, UtTracker.config);
                   }
                   // Tracking restarts only for a non-null payload. Any Throwable in this task is
                   // logged.
                   UtTracker.startTrackingPush(true, context);
               }
              }catch(Throwable tt){
                  Logger2.error(TAG, "Failed to apply push config", tt);
              }
           }
       });
        
    }
}
