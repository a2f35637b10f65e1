/*
 * Shows a system notification for an open-url push. It reads alert, headline, context.url and icon
 * from the "object" JSON in the notify map. It builds a PendingIntent that opens
 * CommonRedirectActivity with the URL as its data, then loads the icon asynchronously. The
 * notification is posted from the image loader's callbacks, with the bitmap on success and without
 * it on failure or cancel. Nothing happens on MIUI or EMUI ROMs or when the icon is absent, and
 * any error is caught and logged.
 */
package com.alibaba.android.babylon.push.handler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.biz.web.CommonRedirectActivity;
import com.alibaba.android.babylon.common.image.NonImageView;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.tools.FailReason;
import com.alibaba.android.babylon.tools.ImageUtils;

import java.util.Map;

import org.json.JSONObject;

import unnamed.ErrorKeyBuilder;
import unnamed.ImageLoaderManager;
import unnamed.ImageLoadingListener;
import unnamed.Logger2;
import unnamed.RomDetector;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class OpenUrlHandler extends PushHandler {

    public OpenUrlHandler(Context context) {
        super(context);
    }

    @Override
    public void notify(Map<String, Object> notify) {
        try {
            if (!RomDetector.isMiui() && !RomDetector.isEmui()) {
                JSONObject jo = (JSONObject) notify.get("object");
                // Stored in the inherited tickerTitle field so the loader callbacks and
                // getTickerTitle can read it later; a missing "alert" key throws and lands in the
                // catch.
                tickerTitle = (String) jo.get("alert");

                // Uses the fixed default title when "headline" is absent or JSON null.
                String title = jo.isNull("headline") ? "点点虫" : (String) jo.get("headline");
                String url = (String) jo.getJSONObject("context").get("url");
                // Without an icon the method returns without any notification or stats event.
                if (url != null && !jo.isNull("icon")) {
                    String sIcon = jo.getString("icon");
                    Intent intent = new Intent(context, CommonRedirectActivity.class);
                    intent.setData(Uri.parse(url));
                    // Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching
                    // PendingIntent instead of creating a second one.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // Copied into a final local so the anonymous listener can capture it.
                    final String headline = title;
                    // Loading runs asynchronously, so the notification is posted from the listener
                    // callbacks and not in this method.
                    ImageLoaderManager.getImageLoader().displayImage(ImageUtils.c(sIcon, 100, 100), new NonImageView(BBLApplication
                                    .getInstance(), null),
                            ImageLoaderManager.getImageOptions().iconDisplayOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    // All three posting callbacks use SYSTEM_NOTIFICATION_ID and
                                    // an empty content string; this one and the cancel path post
                                    // without an image.
                                    OpenUrlHandler.this.notify(pendingIntent, NotificationType.SYSTEM_NOTIFICATION_ID,
                                            headline, tickerTitle, "", null);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    OpenUrlHandler.this.notify(pendingIntent, NotificationType.SYSTEM_NOTIFICATION_ID,
                                            headline, tickerTitle, "", loadedImage);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    OpenUrlHandler.this.notify(pendingIntent, NotificationType.SYSTEM_NOTIFICATION_ID,
                                            headline, tickerTitle, "", null);
                                }

                                @Override
                                public void onProgressUpdate(String s, int i) {
                                }

                            }
                    );
                    // Recorded as soon as loading starts, before any notification is shown, and
                    // whether or not the load later succeeds.
                    StatsTracker.commitEvent(62002, UserSession.getInstance().getUid(),
                            "receiver_open_url_msg_notify");
                }
            }
        } catch (Throwable tr) {
            // Catches Throwable, so malformed JSON, wrong value types and loader errors are all
            // logged here and never propagate to the caller.
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_PUSH-003"), "open url push notify for operate "
                    + "consumer error", tr, true);
        }
    }

    @Override
    public void handlerBiz(Map<String, Object> biz) {

    }

    @Override
    public String getTickerTitle() {
        // Returns the alert text stored by the most recent notify call on this instance.
        return tickerTitle;
    }
}
