/*
 * Asks the internal service whether the gift-sending switch is on and caches the answer under
 * isShowSendGift. It then reports the outcome through the base class's broadcast: true once the
 * flag is saved, false on a network or service error.
 */
package com.alibaba.android.babylon.push.settingpush;

import com.selrovel.openapi.model.ResultValue;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.TopicVersion;

//支付宝送礼是否开启
public class AlipayGiftSettingPushHandler extends BaseSettingPushHandler {
    public AlipayGiftSettingPushHandler(TopicVersion model) {
        super(model);
    }

    @Override
    public void handleData() {
        // On each error path the callback's own handling runs first and false is broadcast after
        // it. The cached flag is not touched when the request fails.
        Selrovel.getInternalService().isShowAlipayGift(new SelrovelApiCallback<ResultValue<Boolean>>() {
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

            @Override
            public void onSuccess(ResultValue<Boolean> result) {
                // A null value from the server counts as switched off, so false is saved instead
                // of unboxing null.
                boolean isAlipayGiftOpen = false;
                if (result.getValue() != null) {
                    isAlipayGiftOpen = result.getValue();
                }
                SelrovelCacheHelper.getInstance().saveShowSendGiftFlag(isAlipayGiftOpen, "isShowSendGift");
                sendResult(true);
            }
        });
    }

    /**
     * A retry repeats the whole request; nothing from the failed attempt is kept.
     */
    @Override
    public void retryFail() {

        this.handleData();
    }
}
