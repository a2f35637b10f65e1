/*
 * Fetches the remote settings for topic "6" through getEggList and reports the outcome with
 * sendResult, true once the settings are applied and false on any missing piece or error. The
 * response must contain a "6" object with a "conf" child. Inside conf, a float-window switch and a
 * background image URL are each optional, and each one found is written to PreferenceUtils. When
 * an image URL is present it is also loaded through ImageLoader, and the blurred bitmap is cached
 * in memory. The image load does not affect the reported result, because its failure callback does
 * nothing.
 */
package com.alibaba.android.babylon.push.settingpush;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.tools.FailReason;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.AvatarBlurLoader;
import unnamed.ImageLoader;
import unnamed.ImageLoadingListener;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.PreferenceUtils;
import unnamed.TopicVersion;

public class StorySettingPushHandler extends BaseSettingPushHandler {
    private static final String TAG = "StorySettingPushHandler";
    private static final String KEY = "6";
    private static final String WINDOW_SWITCH_KEY = "hiddenFloatWindow";
    private static final String BOTTOM_LAYOUT_KEY = "bottomLayerImg";

    public StorySettingPushHandler(TopicVersion model) {
        super(model);
    }

    @Override
    public void handleData() {
        final Context context = BBLApplication.getInstance().getApplicationContext();
        // The application context is used rather than any activity, so the callback and the image
        // listener below hold no screen-level context.
        Selrovel.getInternalService().getEggList(KEY, new SelrovelApiCallback(context) {
            @Override
            public void onSuccess(Object o) {
                handleResult((JSONObject) o);
            }

            public void handleResult(JSONObject result) {
                if (result == null) {
                    sendResult(false);
                    return;
                }
                if (!result.containsKey(KEY)) {
                    sendResult(false);
                    return;
                }
                // Only a missing "conf" is checked here; the "6" key's value is read without its
                // own null test.
                JSONObject story = result.getJSONObject(KEY);
                JSONObject confObject = story.getJSONObject("conf");
                if (confObject == null) {
                    sendResult(false);
                    return;
                }
                // Any exception in this block is logged, and then sendResult(false) is sent for
                // this push.
                try {
                    if (confObject.containsKey(WINDOW_SWITCH_KEY)) {
                        // getInteger returns a boxed value, so a key present with a null value
                        // fails on unboxing and ends in the catch below, which reports false.
                        int floatWindow = confObject.getInteger(WINDOW_SWITCH_KEY);
                        PreferenceUtils.getInstance().put("story_global_switch", Integer.valueOf(floatWindow));
                    }
                    if (confObject.containsKey(BOTTOM_LAYOUT_KEY)) {
                        final String bottomLayerImg = confObject.getString(BOTTOM_LAYOUT_KEY);
                        // The cast to Object selects the generic put overload. The URL is written
                        // before the null check, so a null value is passed to the preference store
                        // as well.
                        PreferenceUtils.getInstance().put("story_bg_key", (Object) bottomLayerImg);
                        if (bottomLayerImg != null) {
                            ImageLoader.getInstance(context).displayImage(bottomLayerImg, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onProgressUpdate(String imageUri, int progress) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The blur runs on the downloaded bitmap. The result is stored
                                    // under the same URL key, so a later memory lookup for that
                                    // URL gets the blurred background rather than the raw image.
                                    AvatarBlurLoader imageLoader = new AvatarBlurLoader(context);
                                    Bitmap bgBitmap = imageLoader.applyBlur(loadedImage);
                                    if (bgBitmap != null) {
                                        ImageLoader.getInstance(context).putBitmapToMemory(bottomLayerImg, bgBitmap);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        }
                    }
                    // Reached as soon as both optional keys are handled, and does not wait on any
                    // image callback.
                    sendResult(true);
                } catch (Exception e) {
                    Logger2.error("StorySettingPUshHandler", e.getMessage(), e);
                    sendResult(false);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                // The super call keeps the callback's default exception handling. Each transport
                // or server failure then also reports false, so the push is marked as failed.
                super.onNetworkException(exception);
                sendResult(false);
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                sendResult(false);
            }
        });
    }
}
