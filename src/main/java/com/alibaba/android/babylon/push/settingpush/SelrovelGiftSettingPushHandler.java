/*
 * Reads the gift switch through getlwGift and caches showBalloon under isShowSelrovelGift. A reply
 * lacking a result object or showBalloon reports false and leaves the cache untouched. Network and
 * service errors also report false, and retryFail repeats the whole request.
 */
package com.alibaba.android.babylon.push.settingpush;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.TopicVersion;

/**
 * 处理礼物的开关
 */
public class SelrovelGiftSettingPushHandler extends BaseSettingPushHandler {
    public SelrovelGiftSettingPushHandler(TopicVersion model) {
        super(model);
    }

    @Override
    public void handleData() {
        Selrovel.getInternalService().getlwGift(new SelrovelApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleResult(jsonObject);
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

            // Example: {"result":{"showBalloon":true}} saves true and reports success.
            // {"result":{}} saves nothing and reports failure.
            public void handleResult(JSONObject jsonObject) {
                JSONObject result = jsonObject.getJSONObject("result");
                if (result != null && result.containsKey("showBalloon")) {
                    boolean isInTime = result.getBoolean("showBalloon");
                    SelrovelCacheHelper.getInstance().saveShowSelrovelGiftFlag(isInTime, "isShowSelrovelGift");
                    sendResult(true);
                } else {
                    sendResult(false);
                }
            }
        });
    }

    @Override
    public void retryFail() {

        this.handleData();
    }
}
