/*
 * Builds and clears status-bar notifications for push messages. getInstance caches the system
 * NotificationManager and, on its first call, creates the push channel on Android O and later.
 * generalNotification ties its notifications to that channel id, so getInstance has to run before
 * one is posted there. initNotification and generalNotification both build auto-cancelling,
 * alert-once notifications with a green light, and add sound and vibration from user preferences
 * when isRemind is true. They differ in builder class, icon handling and the defaults they assume
 * for missing preferences.
 */
package com.alibaba.android.babylon.push.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;

import unnamed.DisplayUtils;
import unnamed.PreferenceUtils;
import unnamed.UserPreferences;

public class NotificationManage {

    /**
     * Shared by the channel created in initNotificationChannel and by generalNotification's
     * builder on O and later, so the two must stay identical.
     */
    private static final String PUSH_NOTIFICATION_CHANNEL_ID = "push_notification_id";

    private static NotificationManager mNotificationManager;

    /**
     * Read from the application's string resources when the class is initialised, so
     * BBLApplication.getInstance() must already return the app before this class is first touched.
     */
    private static final CharSequence PUSH_NOTIFICATION_CHANNEL_NAME = BBLApplication.getInstance().getString(R.string.bk);

    /**
     * Caches the manager obtained from the first context passed in, and later calls ignore their
     * context. The channel is created only on this first call.
     */
    public static NotificationManager getInstance(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            initNotificationChannel();
        }
        return mNotificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void initNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, this channel's importance, red light, vibration and default
            // notification sound govern every notification posted to it. The system keeps a
            // channel's settings once it exists, so editing them here may not reach devices where
            // the channel was already created.
            NotificationChannel pushChannel = new NotificationChannel(PUSH_NOTIFICATION_CHANNEL_ID, PUSH_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            pushChannel.enableLights(true);
            pushChannel.setLightColor(Color.RED);
            pushChannel.enableVibration(true);
            pushChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            mNotificationManager.createNotificationChannel(pushChannel);
        }
    }

    /**
     * Asks the system service directly rather than using the cached manager and cancels all of
     * this app's notifications. A null context does nothing, and any Throwable from the call is
     * swallowed.
     */
    public static void clearAllLWNotification(Context context) {
        if (context != null) {
            try {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Sets sound and defaults on the Notification after it is built. Here vibration stays off when
     * the vibrate preference is missing.
     */
    public static Notification initNotification(Context context,
                                                PendingIntent intent, int notificationId, int notifyIconId,
                                                String tickerText, String title, String text, boolean isRemind) {
        Notification notification = new NotificationCompat.Builder(context)
                // 设置小图片
                .setSmallIcon(notifyIconId)
                        // 设置提示消息
                .setTicker(tickerText)
                        // 设置通知时间
                .setWhen(System.currentTimeMillis())
                        // 设置通知的标题
                .setContentTitle(title)
                        // 设置通知的内容
                .setContentText(text)
                        // 设置启动的Intent
                .setContentIntent(intent)
                        // 设置自动删除通知
                .setAutoCancel(true)
                        // 只提醒一次
                .setOnlyAlertOnce(true)
                        // 绿色指示灯，亮5秒灭5秒
                .setLights(0xff00ff00, 5000, 5000)
                .build();
        if (isRemind) {
            // 设置声音提示
            String ringtoneUri = UserPreferences.getString("ringtone", null);
            // A stored ringtone URI takes priority. Otherwise the system default sound is added
            // unless the ringtone_silence preference is true.
            if (ringtoneUri != null) {
                notification.sound = Uri.parse(ringtoneUri);
            } else {
                boolean isSilenceMode = PreferenceUtils.getInstance().getBoolean("ringtone_silence", false);
                if (!isSilenceMode) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            }
            // 设置震动提醒
            boolean vibrate = UserPreferences.getBoolean("vibrate", false);
            if (vibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        return notification;
    }

    /**
     * 创建通知
     *
     * @param notficationId 用户区分不同的通知，以便于消除和移除
     * @param tickerText    通知到来时文本，在状态栏滚动展示使用
     * @param title         设置通知的标题
     * @param text          设置通知的内容
     */
    @SuppressLint("NewApi")
    public static Notification generalNotification(Context context, PendingIntent intent,
                                              int notficationId, int notifyIconId, Bitmap largeIcon, String tickerText,
                                              String title, String text, boolean isRemind) {

        // isIcon marks that the large icon came from the notifyIconId resource, or from
        // selrovel_icon_v2 if that resource is null. Such an icon keeps its own size, and only a
        // bitmap passed in by the caller is scaled.
        boolean isIcon = false;
        // 没有大图时使用通知图标
        if (largeIcon == null) {
            isIcon = true;
            BitmapDrawable bitmap = (BitmapDrawable) BBLApplication.getInstance().getResources()
                    .getDrawable(notifyIconId);
            if (bitmap != null) {
                largeIcon = bitmap.getBitmap();
            } else {
                BitmapDrawable bitmap1 = (BitmapDrawable) BBLApplication.getInstance().getResources()
                        .getDrawable(R.drawable.selrovel_icon_v2);
                largeIcon = bitmap1.getBitmap();
            }
        }

        Notification.Builder builder ;
        // The constructor that takes a channel id exists only from API 26, which is why the
        // version check and the NewApi suppression are needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context,PUSH_NOTIFICATION_CHANNEL_ID);
        }else{
            builder = new Notification.Builder(context);
        }

        // A caller's bitmap is scaled with filtering to a square whose side is the pixel size
        // DisplayUtils.dipToPx gives for 60dp. The small icon is always R.drawable.ju, whatever
        // notifyIconId is.
        builder.setLargeIcon(isIcon ? largeIcon : Bitmap.createScaledBitmap(largeIcon,
                        DisplayUtils.dipToPx(BBLApplication.getInstance(),60.0F), DisplayUtils.dipToPx(BBLApplication.getInstance(),60.0F), true))
                .setSmallIcon(R.drawable.ju)
                .setContentTitle(title)
                .setContentText(text);

        builder.setTicker(tickerText);

        builder.setContentIntent(intent);

        builder.setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setLights(0xff00ff00, 5000, 5000);

        // 设置声音和震动提醒
        int defaults = 0;

        // When isRemind is false, neither sound nor vibration is set and defaults stays 0.
        if (isRemind) {
            // 设置声音提示
            String ringtoneUri = Uri.parse("android.resource://"
                    + context.getPackageName() + "/2131165202").toString();
            // Sound requires both the notify_sound_remind preference (true when missing) and the
            // ringer in normal mode. Silent and vibrate ringer modes drop the sound but still
            // allow vibration.
            boolean soundNotify = UserPreferences.getBoolean("notify_sound_remind", true);
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && soundNotify) {
                if (ringtoneUri != null) {
                    builder.setSound(Uri.parse(ringtoneUri));
                } else {
                    boolean isSilenceMode = UserPreferences.getBoolean("ringtone_silence", false);
                    if (!isSilenceMode) {
                        defaults |= Notification.DEFAULT_SOUND;
                    }
                }
            }

            // Unlike initNotification, vibration is on when the vibrate preference is missing.
            boolean vibrate = UserPreferences.getBoolean("vibrate", true);
            if (vibrate) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        // setDefaults is called only if a flag was added. For example, a custom sound plus
        // vibration leaves just DEFAULT_VIBRATE, because the sound went through setSound.
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        return builder.build();
    }

}
