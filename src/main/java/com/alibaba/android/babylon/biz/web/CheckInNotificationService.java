/*
 * Posts a check-in reminder when the user is logged in and the preferences say a check-in is due.
 * Tapping the notification opens WhiteLinkLoadActivity on a check-in page, with the session's
 * access token appended as a query parameter. The pending intent is built through a
 * TaskStackBuilder, and the notification uses a fixed id, so a repeat start replaces the earlier
 * notification instead of adding another. The service never binds, and it returns START_NOT_STICKY
 * after each start.
 */
package com.alibaba.android.babylon.biz.web;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.support.v4.app.TaskStackBuilder;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;

import unnamed.UserPreferences;
import unnamed.UserSession;

/**
 * 签到通知
 */
public class CheckInNotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven only by start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (UserSession.getInstance().isLoggedIn() && UserPreferences.needCheckIn()) {
            // WhiteLinkLoadActivity needs both the url extra and a non-empty token, or it finishes
            // at once. isShowBar=false turns its bottom bar off.
            Intent resultIntent = new Intent(BBLApplication.getInstance(), WhiteLinkLoadActivity.class);
            resultIntent.putExtra("url", "https://www.app.example/registration/index.htm?token="
                    .concat(UserSession.getInstance().getAccessToken()));
            resultIntent.putExtra("isShowBar", false);
            resultIntent.putExtra("isMore", false);
            //新生成的Activity，从TASK启动
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(CheckInNotificationService.this);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on later
            // starts and refreshes its extras, so the newest token URL is the one delivered.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            // The cast assumes the resource is a BitmapDrawable; any other drawable type would
            // throw ClassCastException here.
            Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.ju)).getBitmap();
            Notification notification = NotificationManage.generalNotification(BBLApplication.getInstance(), resultPendingIntent, NotificationType.CHECK_IN_NOTIFICATION_ID, R.drawable.ju, b, "点点虫提醒您签到啦！", "点点虫", "点点虫提醒您签到啦！", false);
            NotificationManager manger = (NotificationManager) CheckInNotificationService.this.getSystemService(Context.NOTIFICATION_SERVICE);
            manger.notify(NotificationType.CHECK_IN_NOTIFICATION_ID, notification);
        }
        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return Service.START_NOT_STICKY;
    }

}
