/*
 * Posts a system notification that opens the pushed URL through CommonRedirectActivity and then
 * sets a preference flag recording that the praise count changed. Any failure is logged to the
 * error log under a fixed key. handlerBiz does nothing.
 */
package com.alibaba.android.babylon.push.cmns;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.babylon.biz.web.CommonRedirectActivity;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.push.handler.PushHandler;

import java.util.Map;

import unnamed.ErrorKeyBuilder;
import unnamed.Logger2;
import unnamed.PreferenceUtils;

public class StoryPraiseHandler extends PushHandler {

    public StoryPraiseHandler(Context context) {
        super(context);
    }

    @Override
    public void notify(Map<String, Object> notify) {
        try {
            String title = (String) notify.get("title");
            String subTitle = (String) notify.get("subTitle");
            // Stored before the notification is posted, so getTickerTitle returns the subtitle.
            tickerTitle = subTitle;
            String url = (String) notify.get("url");

            Intent i = new Intent(context, CommonRedirectActivity.class);
            // The URL becomes the intent data; StoryPraiseConsumer only calls this method with a
            // non-empty URL.
            i.setData(Uri.parse(url));
            PendingIntent intent = PendingIntent.getActivity(
                    context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // Uses the same SYSTEM_NOTIFICATION_ID as UpgradePushHandler.
            notify(intent, NotificationType.SYSTEM_NOTIFICATION_ID, title, subTitle, null, null);
            // Reached only if posting did not throw, so a failed notification leaves the flag
            // unset.
            PreferenceUtils.getInstance().putBoolean2(
                    "praise_count_update_key", true);
        } catch (Throwable e) {
            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_PUSH-003"), "open url push notify for operate consumer error", e, true);
        }
    }

    @Override
    public void handlerBiz(Map<String, Object> biz) {

    }

    @Override
    public String getTickerTitle() {
        return tickerTitle;
    }
}
