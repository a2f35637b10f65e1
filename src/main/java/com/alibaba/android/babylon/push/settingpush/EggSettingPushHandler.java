/*
 * Fetches egg-list entries "0,1" from the internal service and hands the JSON to EggManager to
 * parse, save and reload. On success the broadcast result is the save outcome. Any throwable
 * during that processing broadcasts false, and so does a network or service error.
 */
package com.alibaba.android.babylon.push.settingpush;

import android.content.Context;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.EggManager;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.TopicVersion;

/**
 * 处理彩蛋逻辑
 */
public class EggSettingPushHandler extends BaseSettingPushHandler {
    private static final String TAG = "EggSettingPushHandler";

    public EggSettingPushHandler(TopicVersion model) {
        super(model);
    }

    @Override
    public void handleData() {
        final Context context = BBLApplication.getInstance().getApplicationContext();
        Selrovel.getInternalService().getEggList("0,1", new SelrovelApiCallback<JSONObject>(context) {

            @Override
            public void onSuccess(JSONObject result) {
                // reload runs whether or not saving succeeded. Any Throwable from the three steps
                // is logged and reported as false instead of escaping the callback.
                try {
                    EggManager.getInstance().parseEggData(result);
                    boolean saved = EggManager.getInstance().saveEggData();
                    EggManager.getInstance().reload();
                    sendResult(saved);
                } catch (Throwable e) {
                    Logger2.debug(TAG, e.getMessage());
                    sendResult(false);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                sendResult(false);
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                sendResult(false);
            }
        });
    }
}
