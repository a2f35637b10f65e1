package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * A long-running service that wakes itself up again: once created it sets an alarm of kind
 * getStartKind() that starts it with getStartAction() after getFirstStartTime() seconds, and each
 * such start sets the next one, getStartCount() starts in all. It asks to be restarted when the
 * system stops it.
 */
public abstract class BaseService extends Service {

    private int starts;

    public abstract byte getStartCount();

    public abstract int getStartKind();

    public abstract String getStartAction();

    /**
     * Seconds from creation to the first start.
     */
    public abstract char getFirstStartTime();

    @Override
    public void onCreate() {
        super.onCreate();
        starts = 0;
        scheduleStart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && getStartAction() != null && getStartAction().equals(intent.getAction())) {
            starts++;
            if (starts < getStartCount()) {
                scheduleStart();
            }
        }
        return START_STICKY;
    }

    private void scheduleStart() {
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarm == null || getStartCount() <= 0) {
            return;
        }
        Intent intent = new Intent(this, getClass());
        intent.setAction(getStartAction());
        PendingIntent operation = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int kind = getStartKind();
        long delay = getFirstStartTime() * 1000L;
        long base = kind == AlarmManager.ELAPSED_REALTIME || kind == AlarmManager.ELAPSED_REALTIME_WAKEUP
                ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
        alarm.set(kind, base + delay, operation);
    }
}
