/*
 * Base for monitors that post status-bar notifications through the system NotificationManager.
 * Subclasses call notify with an id, title, summary and detail lines, and they can later call
 * cancelNotify with the same id to remove that notification.
 */
package com.alibaba.doraemon.impl.health.monitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public abstract class Notifiable {

    protected Context mContext;

    public Notifiable(Context context) {
        // Holding the application context rather than the caller's context means a long-lived
        // monitor does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    protected void notify(int notifyid, String title, String content, String[] detail) {
        generateNotify(notifyid, title, content, detail);
    }
    
    protected void cancelNotify(int notifyid) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyid);
    }

    @SuppressWarnings("deprecation")
    private void generateNotify(int notifyid, String title, String content, String[] detail) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Honeycomb and older, the legacy Notification shows the app name, title and content as
        // ticker, title and body, and the detail lines are not used. Newer platforms show the
        // detail lines as an inbox-style expanded view, one line per array element.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            Notification myNoti = new Notification();
            myNoti.icon = android.R.drawable.ic_dialog_alert;
            myNoti.tickerText = getApplicationName(mContext) + " " + title + " " + content;
            myNoti.defaults = Notification.DEFAULT_SOUND;
            // Auto-cancel removes the notification when it is tapped. Neither branch sets a
            // content intent, so tapping opens nothing.
            myNoti.flags = Notification.FLAG_AUTO_CANCEL;
            myNoti.setLatestEventInfo(mContext, myNoti.tickerText, myNoti.tickerText, null);
            nm.notify(notifyid, myNoti);
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(getApplicationName(mContext) + " " + title + " details");

            for (String aDetail : detail) {
                inboxStyle.addLine(aDetail);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
            mBuilder.setContentTitle(getApplicationName(mContext) + " " + title).setContentText(content).setSmallIcon(android.R.drawable.ic_dialog_alert).setContentIntent(null).setAutoCancel(
                     true).setStyle(inboxStyle);
            nm.notify(notifyid, mBuilder.build());
        }

    }

    private String getApplicationName(Context context) {
        int lableRes = context.getApplicationInfo().labelRes;
        // A labelRes of 0 means the label is not a string resource, so the package name is used
        // instead.
        return lableRes == 0 ? context.getPackageName() : context.getResources().getString(lableRes);
    }
}
