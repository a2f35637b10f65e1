package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.terminal.tasks.NotifyTaskActivity;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;

public class NotificationLauncher implements Command {

    private String title;
    private String content;

    public NotificationLauncher(String title, String content) {
        this.content = content;
        this.title = title;
    }

    @Override
    public void execute(Context context) {
        showNotification(context);
    }

    private void showNotification(Context context) {
        // One ID serves as cancel, PendingIntent request code and notify ID, so each launch
        // replaces the previous notification.
        NotificationManage.getInstance(context).cancel(NotificationType.SYSTEM_NOTIFICATION_ID);
        Intent notifyIntent = NotifyTaskActivity.newIntent(context, title, content);

        // FLAG_UPDATE_CURRENT refreshes the extras of the matching PendingIntent, so a tap shows
        // this title and content.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, NotificationType.SYSTEM_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification =
                NotificationManage.initNotification(context, pendingIntent,
                        NotificationType.SYSTEM_NOTIFICATION_ID, R.drawable.selrovel_icon_v2, title, title, content, true);
        NotificationManage.getInstance(context).notify(NotificationType.SYSTEM_NOTIFICATION_ID, notification);
    }


}
