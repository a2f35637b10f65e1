/*
 * Fetches configuration entry "10" from the internal service and stores its conf.data string with
 * its version v through NewMsgAnimIconHelper. It then broadcasts the outcome via sendResult. On a
 * network or service error the callback's default handling runs and false is broadcast. Since
 * retryFail is not overridden, a retry does nothing.
 */
package com.alibaba.android.babylon.push.settingpush;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.tools.NewMsgAnimIconHelper;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.SelrovelApiCallback;
import unnamed.TopicVersion;

/**
 * 获得所有新消息动态image
 */
public class AnimIconPushHandler extends BaseSettingPushHandler {
    private static final String TAG = "AnimIconPushHandler";
    private static final String KEY_NAME = "10";

    public AnimIconPushHandler(TopicVersion model) {
        super(model);
    }

    @Override
    public void handleData() {
        // The application context goes into the callback, and the success path reads it back as
        // this.context to reach the helper.
        final Context context = BBLApplication.getInstance().getApplicationContext();
        Selrovel.getInternalService().getEggList(KEY_NAME, new SelrovelApiCallback<JSONObject>(context) {
            @Override
            public void onSuccess(JSONObject result) {
                Log.v(TAG, "onSuccess result = " + result);
                // Both conf and v are read from the same keyed object, and the data is saved only
                // when a conf object is present.
                if (result != null && result.containsKey(KEY_NAME)) {
                    JSONObject confObject = result.getJSONObject(KEY_NAME).getJSONObject("conf");
                    // fastjson's getString yields null when v is absent, and that null is passed
                    // on as the version.
                    String version = result.getJSONObject(KEY_NAME).getString("v");
                    if (confObject != null) {
                        NewMsgAnimIconHelper.getInstance(this.context).saveData(confObject.getString("data"), version);
                        sendResult(true);
                    }
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                Log.v(TAG, "onSuccess onNetworkException = " + e);
                sendResult(false);
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                Log.v(TAG, "onSuccess onServiceException = " + e);
                sendResult(false);
            }
        });
    }
}
