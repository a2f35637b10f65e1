/*
 * Fetches configuration entry "8" from the internal service and copies the third-party share keys
 * found in its conf object into a new AppConfig. It then initialises ShareManager with that
 * AppConfig. Success is reported after initialisation. Any Throwable while reading or applying the
 * conf reports false, and so does a network or service error.
 */
package com.alibaba.android.babylon.push.settingpush;

import android.content.Context;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.AppConfig;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.ShareManager;
import unnamed.TopicVersion;

public class ShareKeyPushHandler extends BaseSettingPushHandler {
    private static final String TAG = "ShareKeyPushHandler";
    private static final String KEY_NAME = "8";

    public ShareKeyPushHandler(TopicVersion model) {
        super(model);
    }

    @Override
    public void handleData() {
        final Context context = BBLApplication.getInstance().getApplicationContext();
        Selrovel.getInternalService().getEggList(KEY_NAME, new SelrovelApiCallback<JSONObject>(context) {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // If the entry or its conf object is missing, the chained calls or
                    // conf.getString throw. The catch below handles this and reports false.
                    JSONObject conf = result.getJSONObject(KEY_NAME).getJSONObject("conf");
                    AppConfig shareConstants = new AppConfig(this.context);
                    // Each key is set only when present, so for an absent key no setter is called
                    // on the AppConfig.
                    if (conf.getString("THIRD_SINA_WEIBO") != null) {
                        shareConstants.setSinaAppKey(conf.getString("THIRD_SINA_WEIBO"));
                    }
                    if (conf.getString("THIRD_WEIXIN") != null) {
                        shareConstants.setWxAppId(conf.getString("THIRD_WEIXIN"));
                    }
                    if (conf.getString("THIRD_MEIPAI") != null) {
                        shareConstants.setMeipaiAppId(conf.getString("THIRD_MEIPAI"));
                    }
                    if (conf.getString("THIRD_QQ") != null) {
                        shareConstants.setQqAppId(conf.getString("THIRD_QQ"));
                    }
                    // ShareManager is initialised even when none of the four keys were present.
                    ShareManager.init(this.context, shareConstants);
                    sendResult(true);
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
