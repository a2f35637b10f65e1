/*
 * Shows download progress and then completion in one status-bar notification under a fixed id. A
 * single Notification object is built lazily and updated in place by showProgress and
 * showFinished. cancel removes the notification and drops the object, so the next call builds a
 * new one.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.push.common.NotificationType;

/**
 * For notifying update progress.
 *
 */
public class UpdateNotification {
    private Context context;
    private NotificationManager notificationManager;
    private Notification notification;

    public UpdateNotification(Context context){
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Each call posts under the same id, so the status bar shows a single entry whose content
     * changes.
     */
    public void showProgress(Context context, String title, String content, int progress, PendingIntent contentIntent){
        buildNotification(context, title, content, progress, contentIntent, false);
        notificationManager.notify(NotificationType.CHECK_UPDATE_NOTIFICATION_ID, notification);
    }

    public void showFinished(Context context, String title, String content, PendingIntent contentIntent){
        buildNotification(context, title, content, 0, contentIntent, true);
        notificationManager.notify(NotificationType.CHECK_UPDATE_NOTIFICATION_ID, notification);
    }

    public void cancel(){
        notificationManager.cancel(NotificationType.CHECK_UPDATE_NOTIFICATION_ID);
        notification = null;
    }

    /**
     * An in-progress notification is ongoing and shows a 0 to 100 bar. The finished state hides
     * the bar, clears itself when tapped and alerts once with lights. The context argument is used
     * only when the object is first created.
     */
    private Notification buildNotification(Context context, String title, String content, int progress, PendingIntent contentIntent, boolean finished){
        if(notification == null){
            notification = new Notification(R.drawable.selrovel_icon_v2, title, System.currentTimeMillis());
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.e0);
        }

        notification.tickerText = title;
        if(finished){
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;
        }else{
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        notification.contentIntent = contentIntent;
        notification.contentView.setTextViewText(R.id.ra, title);
        if(finished){
            notification.contentView.setViewVisibility(R.id.k_, View.GONE);
        }else{
            notification.contentView.setProgressBar(R.id.k_, 100, progress, false);
        }
        notification.contentView.setTextViewText(R.id.rb, content);

        return notification;
    }
}
