/*
 * Queues an offline send job. On a single-thread pool, it notifies the job, starts the send-job
 * service, saves the job as an OfflineTaskModel under the current user, and then starts the
 * service again with an intent carrying the task's category and id. The service class is looked up
 * by name through reflection on each call. A failure while saving or starting is logged with an
 * error key and not rethrown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.model.OfflineTaskModel;

/**
 * Container for offline working status processing
 */
public class OfflineTaskHelper {

    /**
     * This loads the class by its fully qualified name. If the class cannot be loaded, the error
     * is printed and null is returned.
     */
    private static final Class<?> getSendJobServiceClass() {
        Class<?> mClazz = null;
        try {
            mClazz = Class.forName("com.alibaba.android.babylon.biz.offline.SendJobService");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return mClazz;
    }

    /**
     * Add offline job
     *
     * @param context {@link Context}
     * @param job     {@link AbsSendJob}
     */
    public static void addSendJob(final Context context, final AbsSendJob job) {
        // The log line reads job.getCategory().name(), so the job must have a non-null category.
        Logger2.debug("SendJobService", "SendJobService.addSendJob--taskId=" + job.getTaskId() + ",taskType=" + job.getCategory().name());
        /**
         * Executive job
         */
        ThreadPools
                .getSinglePool()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // This runs on the pool thread, so the caller is not blocked by
                                // onSendStart, saving, or the service start.
                                job.onSendStart(context);
                                // This first start carries no action or extras.
                                Intent intent = new Intent(context, OfflineTaskHelper.getSendJobServiceClass());
                                context.startService(intent);
                                try {
                                    // Any Exception here is logged under the database error key,
                                    // and the job is not retried by this method.
                                    persistAndStart(context, job);
                                    Logger2.infoOrFile(ErrorKeyBuilder.buildKey("IM", "L_BACKGROUND-000"), "add offline job:" + job.getTaskId(), true);
                                } catch (Exception e) {
                                    Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_DB_012"), "add offline job error job:" + job.getTaskId(), true);
                                }
                            }
                        });
    }

    /**
     * Start offline virtual job
     *
     * @param context   {@link Context}
     * @param type      job type
     * @param id        job id
     */
    public static void startSendJobById(Context context, String type, String id) {
        // The action string plus the taskType and taskId extras tell this start apart from the
        // plain start in addSendJob.
        Intent intent = new Intent(context, OfflineTaskHelper.getSendJobServiceClass());
        intent.setAction("action.start.to.sendjob.byid");
        intent.putExtra("taskType", type);
        intent.putExtra("taskId", id);
        context.startService(intent);
    }

    /**
     * The task is saved before the service is asked to start it by id.
     */
    private static void persistAndStart(Context context, AbsSendJob job) {
        saveOfflineTask(context, job);
        startSendJobById(context, job.getCategory().name(), job.getTaskId());
    }

    /**
     * Save offline jobs
     *
     * @param context {@link Context}
     * @param job     {@link AbsSendJob}
     */
    public static void saveOfflineTask(Context context, AbsSendJob job) {
        // The record is stored under the current session user's uid, stamped with the current time
        // in milliseconds, and holds the job itself as content.
        String currentUserId = UserSession.getInstance().getUid();
        OfflineTaskModel taskModel = new OfflineTaskModel(job.getTaskId());
        taskModel.setTaskType(job.getCategory().name());
        taskModel.setLstModify(System.currentTimeMillis());
        taskModel.setReferenceId(job.getReferenceId());
        taskModel.setContent(job);
        
        OfflineTaskManager.saveTask(context, currentUserId, taskModel, false);
    }

}
