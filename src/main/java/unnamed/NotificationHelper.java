/*
 * Builds a status-bar notification from a title, content text, ticker and tap intent, and posts it
 * through the system notification manager. A nested builder collects the values with chained
 * setters, then build turns them into a NotificationCompat notification wrapped in a helper that
 * holds the application context; show then posts it under a caller-chosen id. The small icon is
 * looked up by resource name in the app's own package, and the large icon comes from a named
 * drawable loaded through ResourceUtil.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    private Context context;
    private Notification notification;

    private NotificationHelper(Context ctx, Notification notification){
        // The application context outlives any activity passed in, so a stored helper does not
        // keep that activity reachable.
        this.context = ctx.getApplicationContext();
        this.notification = notification;
    }

    public void show(int notificationId){
        if (notification!=null) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces the earlier notification rather than adding
            // a second one.
            mNotificationManager.notify(notificationId, notification);
        }
    }

    public static class Builder {

        private String ticker;
        private String title;
        private String content;
        private PendingIntent contentIntent;
        private Uri sound;
        private long[] vibratePattern;

        public static Builder create(){
            return new Builder();
        }

        public Builder setTicker(String tickerText) {
            ticker = tickerText;
            return this;
        }

        public Builder setTitle(String notificationTitle){
            title = notificationTitle;
            return this;
        }

        public Builder setContent(String notificationContent){
            content = notificationContent;
            return this;
        }

        public Builder setContentIntent(PendingIntent notificationPendingIntent){
            contentIntent = notificationPendingIntent;
            return this;
        }

        public NotificationHelper build(Context ctx) {

            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(ctx);
            // Auto-cancel removes the notification once the user taps it.
            mNotificationBuilder.setAutoCancel(true);
            mNotificationBuilder.setContentIntent(contentIntent);
            mNotificationBuilder.setTicker(ticker);
            mNotificationBuilder.setSmallIcon(getSmallIconId(ctx));
            mNotificationBuilder.setWhen(System.currentTimeMillis());

            if (sound!=null) {
                mNotificationBuilder.setSound(sound);
            }

            if (vibratePattern!=null) {
                mNotificationBuilder.setVibrate(vibratePattern);
            }

            Drawable mDrawable = ResourceUtil.getDrawable(ctx, "weibosdk_notification_icon.png");
            // The loaded drawable must be a BitmapDrawable, or this cast throws and build fails.
            Bitmap bText = ((BitmapDrawable) mDrawable).getBitmap();
            mNotificationBuilder.setLargeIcon(bText);
            mNotificationBuilder.setContentTitle(title);
            mNotificationBuilder.setContentText(content);

            Notification notification = mNotificationBuilder.build();
            return  new NotificationHelper(ctx, notification);
        }

        private static int getSmallIconId(Context ctx) {
            int resId = getResourceId(ctx, "com_sina_weibo_sdk_weibo_logo", "drawable");
            // A result of 0 means the name was not found or the package lookup failed, so the
            // platform's info icon is used instead.
            return resId > 0 ? resId : android.R.drawable.ic_dialog_info;
        }

        private static int getResourceId(Context ctx, String name, String type) {
            String packageName = ctx.getApplicationContext().getPackageName();
            Resources res = null;
            PackageManager pm = ctx.getPackageManager();
            int resId = 0;
            try {
                // Resources are fetched for the app's own package name through the package
                // manager; if that lookup throws, resId stays 0.
                res = pm.getResourcesForApplication(packageName);
                resId = res.getIdentifier(name, type, packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return resId;
        }
    }


}
