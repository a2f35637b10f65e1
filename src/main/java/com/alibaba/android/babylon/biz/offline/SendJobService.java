/*
 * Runs a service that resends the current user's queued offline tasks, with each dispatch running
 * on the pool from ThreadPools.getSinglePool. Three OfflineSendManager subclasses share the
 * OfflineJobLoader base. The long-lived jobLoader sends every stored task when the task store
 * notifies sendAllReceiver. TaskTypeJobLoader sends fixed categories when the service is started
 * with ACTION_START_SENDJOB, and SingleTaskJobLoader resends one task by type and id. All of them
 * share one SentJobTracker, which records task ids in flight per category so shouldSkipJob can
 * report them. onCreate fills in userId and the tracker, and it stops the service when no user is
 * logged in.
 */
package com.alibaba.android.babylon.biz.offline;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.OfflineTaskModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppStateTracker;
import unnamed.ErrorKeyBuilder;
import unnamed.Logger2;
import unnamed.OfflineTaskHelper;
import unnamed.OfflineSendManager;
import unnamed.OfflineTaskManager;
import unnamed.ThreadPools;
import unnamed.UserSession;

public class SendJobService extends Service {

    private static final String TAG = SendJobService.class.getSimpleName();

    /**
     * Set by startSendService; makes onStart send the POST, VIP, BURN, SESSION_DELETE and
     * EVENT_SETTING categories.
     */
    private static final String ACTION_START_SENDJOB = "action.start.to.sendjob";
    /**
     * Public so callers can build the intent for a single task; onStart then needs non-empty
     * taskType and taskId extras.
     */
    public static final String ACTION_START_SENDJOB_BYID = "action.start.to.sendjob.byid";

    private Context appContext;
    /**
     * Refreshed on each onStart; every isJobAllowed that checks network permission reads it.
     */
    private AppStateTracker connectionState;

    /**
     * Stays null until onCreate reads the logged-in uid; an empty uid makes the service stop
     * itself.
     */
    private String userId = null;

    private Handler handler = new Handler();

    /**
     * One tracker for every loader the service creates, so in-flight marks are shared across the
     * all-tasks, by-type and by-id paths.
     */
    private SentJobTracker jobTracker;

    /**
     * Registered with OfflineTaskManager in onCreate; each notification queues a full dispatch on
     * the pool instead of sending on the receiving thread.
     */
    private BroadcastReceiver sendAllReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            ThreadPools.getSinglePool().execute(new Runnable() {
                @Override
                public void run() {
                    sendAllOfflineTasks();
                }
            });
        }
    };
    
    /**
     * Built during field initialisation, while userId and jobTracker are still null, so onCreate
     * writes both into it afterwards.
     */
    private OfflineSendManager jobLoader = new OfflineJobLoader(userId, jobTracker) {
        @Override
        protected List<OfflineTaskModel> loadTaskModels(Context context) {
            List<OfflineTaskModel> models = OfflineTaskManager.getTasks(SendJobService.this.getApplicationContext(), userId, getMaxFailCount());

            return models;
        }

        @Override
        protected boolean isJobAllowed(AbsSendJob job) {
            // A job passes when network updates are allowed, or when it has failed fewer than
            // three times: fail count 2 passes either way, while fail count 3 passes only if
            // updateNetworkAllowed returns true.
            return connectionState.updateNetworkAllowed() || job.getFailCount() < 3;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.jobTracker = new SentJobTracker();
        this.appContext = getApplicationContext();
        // Falls back to the service itself if the application context is null.
        if (appContext == null) {
            appContext = this;
        }

        this.connectionState = AppStateTracker.getInstance(appContext);
        
        // From here on, notifications from the task store reach sendAllReceiver and trigger
        // sendAllOfflineTasks.
        OfflineTaskManager.registerObserver(appContext, OfflineTaskManager.class, sendAllReceiver);

        // Needed because jobLoader was constructed before these values existed; without this it
        // would query with a null user and, with a null tracker, never mark or skip jobs.
        this.userId = UserSession.getInstance().getUid();
        ((OfflineJobLoader) jobLoader).userId = userId;
        ((OfflineJobLoader) jobLoader).tracker = jobTracker;
        // With no logged-in user the service stops itself; the observer registered above is
        // removed again in onDestroy.
        if (TextUtils.isEmpty(userId)) {
            stopSelf();
        } else {
            Logger2.debug(TAG, TAG + ".onCreate--");
        }
    }

    @Override
    public void onDestroy() {
        // Uses the same application context that the dispatch methods pass to the loaders.
        Context context = getContext();
        
        if (jobLoader != null) {
            jobLoader.stop(context);
        }
        
        // Failures while unregistering are swallowed so super.onDestroy still runs.
        try {
            OfflineTaskManager.unregisterObserver(appContext, sendAllReceiver);
        } catch (Exception e) {
            //ignore
        }
        
        super.onDestroy();
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);

        // A null intent carries no action, so the call only logs it.
        if (intent == null) {
            Logger2.debug(TAG, TAG + ".onStart intent is null--" + startId);
            return;
        }

        if (this.appContext == null) {
            this.appContext = this;
        }
        // Re-read on every start so the allow rule sees the tracker for the current context.
        this.connectionState = AppStateTracker.getInstance(appContext);

        Logger2.debug(TAG, TAG + ".onStart--" + intent.getAction() + ",isOnline:" + connectionState.isOnline());

        String action = intent.getAction();
        //处理发送请求
        if (ACTION_START_SENDJOB.equals(action)) {
            ThreadPools.getSinglePool().execute(new Runnable() {
                @Override
                public void run() {
                    sendTasksByType(TaskCategory.POST.name(), TaskCategory.VIP.name(), 
                            TaskCategory.BURN.name(), TaskCategory.SESSION_DELETE.name(), TaskCategory.EVENT_SETTING.name());
                }
            });
        } else if (ACTION_START_SENDJOB_BYID.equals(action)) {
            String taskType = intent.getStringExtra("taskType");
            final String taskId = intent.getStringExtra("taskId");
            // If either extra is missing or empty, the request is dropped without logging.
            if (!TextUtils.isEmpty(taskType) && !TextUtils.isEmpty(taskId)) {
                ThreadPools.getSinglePool().execute(new Runnable() {
                    @Override
                    public void run() {
                        sendTaskById(taskType, taskId);
                    }
                });
            }
        }
    }

    /**
     * Creates a fresh loader per call that loads only the given categories and shares jobTracker;
     * errors are logged instead of propagating out of the pool task.
     */
    private void sendTasksByType(String... taskType) {
        TaskTypeJobLoader runner = new TaskTypeJobLoader(this, userId, jobTracker, taskType);

        Context context = getContext();
        if (context != null) {
            try {
                runner.dispatchPendingJobs(context);
            } catch (Throwable tr) {
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_BACKGROUND-000"), "startSendTaskByType error", tr, true);
            }
        }
    }
    
    /**
     * @see OfflineTaskHelper#addSendJob(android.content.Context, AbsSendJob)
     */
    @Deprecated
    public static void saveJob(Context context, AbsSendJob job) {
        OfflineTaskHelper.addSendJob(context, job);
    }
    
    public static void resendTask(Context context, String taskType, String taskId) {
        OfflineTaskHelper.startSendJobById(context, taskType, taskId);
    }

    /**
     * Stores the job through OfflineTaskHelper.saveOfflineTask; onSendFailed calls it to write the
     * failed job back.
     */
    public static void deleteJob(Context context, AbsSendJob job) {
        OfflineTaskHelper.saveOfflineTask(context, job);
    }

    /**
     * @see #stopSendService(Context)
     */
    public static synchronized void startSendService(Context context) {
        // Uses an explicit intent carrying ACTION_START_SENDJOB; if the service is already
        // running, only onStart runs again, so the setup in onCreate happens once per service
        // instance.
        Intent serviceIntent = new Intent(context, SendJobService.class);
        serviceIntent.setAction(ACTION_START_SENDJOB);
        context.startService(serviceIntent);
    }
    
    /**
     * @see #startSendService(Context)
     */
    public static synchronized void stopSendService(Context context) {
        context.stopService(new Intent(context, SendJobService.class));
    }
    
    private void sendAllOfflineTasks() {
        Context context = getContext();
        // Does nothing when the application context is unavailable.
        if (jobLoader != null && context != null) {
            try {
                jobLoader.dispatchPendingJobs(context);
            } catch (Throwable tr) {
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_BACKGROUND-000"), "startSendAllOfflineTask error", tr, true);
            }
        }
    }

    private void sendTaskById(String taskType, String taskId) {
        Context context = getContext();
        if (context != null) {
            try {
                // Uses a new loader per request, sharing jobTracker with the other loaders.
                SingleTaskJobLoader sendJob = new SingleTaskJobLoader(userId, jobTracker, taskType, taskId);
                sendJob.dispatchPendingJobs(context);
            } catch (Throwable tr) {
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_BACKGROUND-000"), "startSendTaskByTypeAndId error", tr, true);
            }
        }
    }

    private Context getContext() {
        return BBLApplication.getInstance().getApplicationContext();
    }

    /**
     * Shared base for the three loaders: it maps the tracker onto OfflineSendManager's hooks and
     * turns stored task models into AbsSendJob instances, while subclasses decide which models to
     * load and when a job may send.
     */
    abstract static class OfflineJobLoader extends OfflineSendManager {

        protected String userId;
        protected SentJobTracker tracker;

        public OfflineJobLoader(String userId, SentJobTracker queuer) {
            this.userId = userId;
            this.tracker = queuer;
        }

        @Override
        public boolean shouldSkipJob(AbsSendJob job) {
            // With no tracker, nothing is ever skipped.
            return tracker != null ? tracker.isJobSent(job) : false;
        }

        @Override
        public void prepareJob(AbsSendJob job) {
            // Marks the job as in flight in the shared tracker.
            if (tracker != null)
                tracker.markJobSent(job);
        }
        
        @Override
        public void updateJobRecord(AbsSendJob job) {
            // Clears the in-flight mark so a later dispatch can pick the job up again.
            if (tracker != null)
                tracker.unmarkJobSent(job);
        }

        @Override
        public void onJobSent(Context context, TaskCategory category, String jobId) {
            // A sent task is removed from the store by user, category name and id.
            OfflineTaskManager.deleteTask(context, userId, category.name(), jobId);
        }

        @Override
        public void onSendFailed(Context context, final AbsSendJob job, Exception exception) {
            // Writes the job back, stores its fail count as the send count, then re-evaluates
            // canDoSend with the subclass rule. A job at three failures is held back unless
            // network updates are allowed, or unless it came from SingleTaskJobLoader, which
            // always allows it.
            SendJobService.deleteJob(context, job);
            OfflineTaskManager.updateSendCount(context, userId, job.getCategory().name(), job.getTaskId(), job.getFailCount());

            if (isJobAllowed(job)) {
                job.setCanDoSend(true);
            } else {
                job.setCanDoSend(false);
            }
        }

        @Override
        public List<AbsSendJob> loadPendingJobs(Context context) {
            List<OfflineTaskModel> models = loadTaskModels(context);
            List<AbsSendJob> jobs = new ArrayList<AbsSendJob>();
            // A null or empty model list gives an empty job list; models whose content is null or
            // not an AbsSendJob are dropped.
            if (models != null && models.size() > 0) {
                for (int i = 0; i < models.size(); i++) {
                    Object obj = models.get(i).getContent();
                    if (obj != null && obj instanceof AbsSendJob) {
                        AbsSendJob job = (AbsSendJob) obj;
                        // Restores the persisted send count into the job so isJobAllowed sees how
                        // often it has already failed.
                        job.setFailCount(models.get(i).getSdcount());
                        if (isJobAllowed(job)) {
                            job.setCanDoSend(true);
                        } else {
                            job.setCanDoSend(false);
                        }

                        jobs.add(job);
                    }
                }
            }
            return jobs;
        }

        protected abstract List<OfflineTaskModel> loadTaskModels(Context context);

        protected abstract boolean isJobAllowed(AbsSendJob job);
    }

    /**
     * 跟踪记录发送任务队列，避免相同的任务同时执行多次
     */
    static final class SentJobTracker {
        /**
         * Guards only the outer category map, so each category's id map is created at most once
         * even under concurrent calls.
         */
        private final Object lock = new Object();
        /**
         * 按任务分类来分类实时队列
         */
        private final HashMap<TaskCategory, HashMap<String, Boolean>> jobsByCategory = new HashMap<TaskCategory, HashMap<String, Boolean>>();

        public SentJobTracker() {
        }

        /**
         * With isForceCreated false, a missing category yields null instead of adding an empty
         * map.
         */
        private HashMap<String, Boolean> getJobMap(TaskCategory category, boolean isForceCreated) {
            synchronized (lock) {
                HashMap<String, Boolean> map = jobsByCategory.get(category);
                if (map == null && isForceCreated) {
                    map = new HashMap<String, Boolean>();
                    jobsByCategory.put(category, map);
                }

                return map;
            }
        }

        public boolean isJobSent(AbsSendJob job) {
            boolean result = false;
            if (job != null) {
                HashMap<String, Boolean> map = getJobMap(job.getCategory(), false);
                if (map != null) {
                    // A null job or an unknown category counts as not sent; only the presence of
                    // the id matters, and the stored Boolean is never read.
                    result = map.containsKey(job.getTaskId());
                }
            }

            return result;
        }

        public void markJobSent(AbsSendJob job) {
            HashMap<String, Boolean> map = getJobMap(job.getCategory(), true);
            if (map != null) {
                map.put(job.getTaskId(), Boolean.TRUE);
            }
        }

        public void unmarkJobSent(AbsSendJob job) {
            HashMap<String, Boolean> map = getJobMap(job.getCategory(), true);
            if (map != null) {
                // Removing an absent id leaves the map unchanged, so unmarking twice has no
                // further effect.
                map.remove(job.getTaskId());
            }
        }
    }

    /**
     * Loads only the categories passed in; its allow rule matches jobLoader but reads the
     * service's connectionState, which must already be set by onCreate.
     */
    static class TaskTypeJobLoader extends OfflineJobLoader {

        private SendJobService service;
        private String[] taskTypes;

        public TaskTypeJobLoader(SendJobService service, String userId, SentJobTracker queuer, String... taskTypes) {
            super(userId, queuer);
            this.service = service;
            this.taskTypes = taskTypes;
        }

        @Override
        protected List<OfflineTaskModel> loadTaskModels(Context context) {
            List<OfflineTaskModel> models = OfflineTaskManager.getTasksByTypes(context, userId, getMaxFailCount(), taskTypes);

            return models;
        }

        @Override
        protected boolean isJobAllowed(AbsSendJob job) {
            return service.connectionState.updateNetworkAllowed() || job.getFailCount() < 3;
        }
    }

    /**
     * Resends one task chosen by type and id; isJobAllowed returns true, so the fail-count limit
     * never holds it back.
     */
    static class SingleTaskJobLoader extends OfflineJobLoader {

        private String taskType;
        private String taskId;

        public SingleTaskJobLoader(String userId, SentJobTracker queuer, String taskType, String taskId) {
            super(userId, queuer);
            this.taskType = taskType;
            this.taskId = taskId;
        }

        @Override
        protected List<OfflineTaskModel> loadTaskModels(Context context) {
            OfflineTaskModel model = OfflineTaskManager.getTask(context, userId, taskType, taskId);
            ArrayList<OfflineTaskModel> list = null;
            // When the task is not found, null is returned and loadPendingJobs yields no jobs.
            if (model != null) {
                Object obj = model.getContent();
                if (obj != null && obj instanceof AbsSendJob) {
                    // Clears any in-flight mark for this id before dispatch, so shouldSkipJob does
                    // not skip an explicit resend.
                    updateJobRecord((AbsSendJob) obj);
                }
                list = new ArrayList<OfflineTaskModel>();
                list.add(model);
            }

            return list;
        }

        @Override
        protected boolean isJobAllowed(AbsSendJob job) {
            return true;
        }
    }
}
