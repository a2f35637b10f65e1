/*
 * Schedules BaseTask objects on one AlarmManager alarm, treating endTime as a task's next due time
 * and startTime as its repeat interval, where zero or less means run once. Scheduling runs on a
 * private looper thread: requestSchedule posts a tick for doSchedule to sort the list and arm the
 * alarm, and the alarm broadcast posts a message for dispatchDueTasks to hand due tasks to
 * taskExecutor. Each run posts back so onTaskFinished retires the task or sets its next endTime.
 * refCount holds a task's state: 0 idle, 1 submitted, 3 done or stopped. Paused tasks wait until
 * NetworkChangeReceiver reports a connection.
 */
package android.taobao.taskmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.common.SDKConfig;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BaseTask;
import unnamed.Logger4;
import unnamed.PriorityTaskQueue;

public class TaskManager extends BroadcastReceiver implements Comparator {
    private static String taskAction;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private List<BaseTask> taskList;
    private Handler workerHandler;
    private Thread workerThread;
    private Handler callbackHandler;
    private final int MSG_TIME_TICK = 100;
    private final int MSG_ALARM = 101;
    private Context context = SDKConfig.getInstance().getGlobalContext();
    private long nextTriggerTime;
    /**
     * Set when requestSchedule runs before workerHandler exists; the worker thread replays the
     * request once its handler is ready.
     */
    private AtomicBoolean scheduleRequested;
    private static final int MSG_TASK_START = 103;
    private static final int MSG_TASK_PAUSE = 104;
    private static final int MSG_TASK_STOP = 105;
    private static final int MSG_TASK_FINISH = 107;
    private static final int MSG_THREAD_EXIT = 106;
    private PriorityTaskQueue taskExecutor;
    private NetworkChangeReceiver networkReceiver;

    private TaskManager() {
        // The same action name feeds the receiver filter and the alarm intent; it carries the app
        // key, or a random int when no key is set.
        if (TextUtils.isEmpty(SDKConfig.getInstance().getGlobalAppkey())) {
            Random r = new Random();
            taskAction = "action_start_task_msg:" + r.nextInt();
        } else {
            taskAction = "action_start_task_msg:" + SDKConfig.getInstance().getGlobalAppkey();
        }
        IntentFilter filter = new IntentFilter(taskAction);
        context.registerReceiver(this, filter);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(taskAction);
        // alarmIntent is the one handle that doSchedule and removeTask pass to set and cancel, so
        // a new set replaces the pending alarm.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        taskList = new Vector<BaseTask>();
        scheduleRequested = new AtomicBoolean(false);
        workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                workerHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == MSG_TIME_TICK) {
                            doSchedule();
                        } else if (msg.what == MSG_ALARM) {
                            dispatchDueTasks();
                        } else if (msg.what == MSG_THREAD_EXIT) {
                            Looper.myLooper().quit();
                        } else if (msg.what == MSG_TASK_FINISH) {
                            if (msg.obj == null || !(msg.obj instanceof BaseTask)) {
                                return;
                            }
                            BaseTask task = (BaseTask) msg.obj;
                            onTaskFinished(task, msg.arg1 > 0);
                        }
                    };
                };
                // Holds the monitor that requestSchedule also takes, so a request made while
                // workerHandler was null is seen here through scheduleRequested, and one made
                // after this block finds the handler set.
                synchronized (TaskManager.this) {
                    if (scheduleRequested.get()) {
                        requestSchedule();
                        scheduleRequested.set(false);
                    }
                }
                Looper.loop();
            }
        }, "task_manager_thread");
        workerThread.setPriority(Thread.MIN_PRIORITY);
        workerThread.setDaemon(true);
        workerThread.start();
        /**
         * send callback to main thread via callback handler
         */
        callbackHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TASK_START) {
                    if (msg.obj == null || !(msg.obj instanceof BaseTask)) {
                        return;
                    }
                    BaseTask task = (BaseTask) msg.obj;
                    task.onStart();
                } else if (msg.what == MSG_TASK_PAUSE) {
                    if (msg.obj == null || !(msg.obj instanceof BaseTask)) {
                        return;
                    }
                    BaseTask task = (BaseTask) msg.obj;
                    task.onPause();
                } else if (msg.what == MSG_TASK_STOP) {
                    if (msg.obj == null || !(msg.obj instanceof BaseTask)) {
                        return;
                    }
                    BaseTask task = (BaseTask) msg.obj;
                    task.onStop();
                }
            }
        };

        networkReceiver = new NetworkChangeReceiver();
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver,
                networkFilter);

        taskExecutor = new PriorityTaskQueue(1);
        taskExecutor.setMaxConcurrent(4);
    }

    /**
     * Matches by identity and returns 0 when removed, -1 for null and -3 when absent. Removing by
     * index inside the for-each works only because the method returns at once, before the iterator
     * moves again. The stop callback is posted to the main thread.
     */
    private int removeTask(BaseTask task) {
        if (task == null) {
            return -1;
        }
        int index = 0;
        for (BaseTask t : taskList) {
            if (t == task) {
                taskList.remove(index);
                task.refCount.set(3);
                sendTaskMessage(task, MSG_TASK_STOP);
                if (taskList.size() == 0) {
                    alarmManager.cancel(alarmIntent);
                }
                return 0;
            }
            index++;
        }
        return -3;
    }

    void sendTaskMessage(BaseTask task, int what) {
        if (callbackHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = task;
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Without a worker handler the request is only recorded in scheduleRequested.
     */
    private synchronized void requestSchedule() {
        if (workerHandler != null) {
            Logger4.debug("TaskManager", "send schedule");
            workerHandler.sendEmptyMessage(MSG_TIME_TICK);
        } else {
            scheduleRequested.set(true);
        }
    }

    /**
     * Sorts by endTime and walks only tasks that are idle, not a spent one-shot, and not paused
     * while offline. An overdue first candidate sets the alarm 100 ms ahead. Otherwise the first
     * candidate's endTime is used, unless that task is not finished, in which case the first
     * finished task due within a minute after it takes its place. For example, endTimes now+10 s
     * (not finished) and now+40 s (finished) give an alarm at now+40 s, and dispatchDueTasks'
     * one-minute window still picks up the earlier task.
     */
    private void doSchedule() {
        Logger4.debug("TaskManager", "doSchedule");
        Collections.sort(taskList, this);
        long next = 0;
        long now = System.currentTimeMillis();
        for (BaseTask task : taskList) {
            if (task == null) {
                continue;
            }
            if (task.refCount.get() != 0) {
                continue;
            }
            // A one-shot task with at least one run on its counter is never scheduled again.
            if (task.startTime <= 0 && task.counter.get() >= 1) {
                continue;
            }
            if (task.isPaused() && !networkReceiver.connected) {
                continue;
            }
            if (task.endTime <= now) {
                Logger4.debug("TaskManager", "expire:" + task.endTime);
                next = now + 100;
                break;
            }
            if (next == 0) {
                next = task.endTime;
                if (task.isFinished()) {
                    break;
                }
                continue;
            }
            if (task.endTime >= next + 60 * 1000) {
                break;
            }
            if (!task.isFinished()) {
                continue;
            }
            next = task.endTime;
            break;
        }
        // Re-arms only when the time changed; onReceive clears nextTriggerTime so the first pass
        // after an alarm always re-arms. RTC alarms do not wake a sleeping device.
        if (next != 0 && nextTriggerTime != next) {
            Date date = new Date();
            date.setTime(next);
            Logger4.debug("TaskManager", "next time:" + date.toLocaleString());
            nextTriggerTime = next;
            alarmManager.cancel(alarmIntent);
            alarmManager.set(AlarmManager.RTC, nextTriggerTime, alarmIntent);
        }
    }

    /**
     * Hands a task to taskExecutor when it is idle, due within one minute and, if finished,
     * already due; paused tasks also wait for a connection. refCount 1 is set before submission so
     * later passes skip the task while it runs.
     */
    private void dispatchDueTasks() {
        for (final BaseTask task : taskList) {
            long now = System.currentTimeMillis();
            if (task == null) {
                continue;
            }
            if (task.refCount.get() != 0) {
                continue;
            }
            if (task.endTime - now > 60 * 1000) {
                continue;
            }
            if (task.isFinished() && task.endTime > now) {
                continue;
            }
            if (task.isPaused() && !networkReceiver.connected) {
                continue;
            }
            task.refCount.set(1);
            taskExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    // One-shot tasks always count as finished; the result goes back in arg1 so
                    // onTaskFinished runs on the worker thread, not the executor's.
                    boolean canFinish = task.canRun();
                    if (task.startTime <= 0) {
                        canFinish = true;
                    }
                    task.counter.getAndIncrement();
                    if (workerHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = MSG_TASK_FINISH;
                        msg.obj = task;
                        msg.arg1 = canFinish ? 1 : 0;
                        workerHandler.sendMessage(msg);
                    }
                }
            }, 1);
        }
        requestSchedule();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Runs on the main thread and hands the alarm to the worker thread; before that thread's
        // handler exists the alarm is dropped.
        if (taskAction.equals(action)) {
            Logger4.debug("TaskManager", "onReceive " + taskAction);
            if (workerHandler != null) {
                nextTriggerTime = 0;
                workerHandler.sendEmptyMessage(MSG_ALARM);
            }
        }
    }

    /**
     * A finished task is retired with refCount 3 and removed only if canceled. Otherwise a
     * one-shot task is retired with endTime 0, and a repeating one goes idle with endTime
     * startTime ms ahead, e.g. startTime 300000 at time T gives T+300000, then a new schedule
     * pass.
     */
    private void onTaskFinished(BaseTask task, boolean finished) {
        if (finished) {
            task.refCount.set(3);
            if (task.isCanceled()) {
                removeTask(task);
            }
        } else {
            task.refCount.set(0);
            if (task.startTime <= 0) {
                task.refCount.set(3);
                task.endTime = 0;
            } else {
                task.endTime = System.currentTimeMillis() + task.startTime;
                task.refCount.set(0);
                requestSchedule();
            }
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByTime((BaseTask) o1, (BaseTask) o2);
    }

    /**
     * Compares instead of subtracting, so distant endTimes cannot overflow the int result.
     */
    public int compareByTime(BaseTask t1, BaseTask t2) {
        return t1.endTime < t2.endTime ? -1 : (t1.endTime == t2.endTime ? 0 : 1);
    }

    /**
     * Tracks whether Wi-Fi or mobile data is CONNECTED; paused tasks are held back while connected
     * is false, which is its value before the first broadcast.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        boolean connected = false;

        private NetworkChangeReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra("reason");
            Logger4.debug("TaskManager", "NetworkChangeListener action:" + action + "---" + reason);
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                boolean networkEnabled = false;
                NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    NetworkInfo.DetailedState dstate = networkInfo.getDetailedState();
                    if (NetworkInfo.DetailedState.CONNECTED == dstate) {
                        networkEnabled = true;
                    }
                }
                networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null) {
                    NetworkInfo.DetailedState dstate = networkInfo.getDetailedState();
                    if (NetworkInfo.DetailedState.CONNECTED == dstate) {
                        networkEnabled = true;
                    }
                }
                // A connection triggers a schedule pass for paused tasks; a loss only updates the
                // flag.
                if (networkEnabled) {
                    TaskManager.this.requestSchedule();
                }
                connected = networkEnabled;
            }
        }
    }
}
