/*
 * Process-wide singleton that binds to a remote transcode service and relays its progress and
 * completion to the main thread. It then restarts the send jobs waiting on the finished videos.
 * Binder callbacks post messages to a handler on the main looper, which calls a per-task listener
 * and the global listener. bindTranscodeService increments a reference count and releaseService
 * decrements it, unbinding once it reaches zero. Send jobs and finished videos are kept in two
 * maps keyed by thumbnail path, so a video finishing before its job is registered is parked for
 * later lookup.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.biz.media.QupaiVideoProgressReceiver;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.model.OfflineTaskModel;
import com.duanqu.qupai.TranscodeService;
import com.duanqu.qupai.VideoRecordActivity;
import com.duanqu.qupai.media.transcode.ITranscodeProgressListener;
import com.duanqu.qupai.media.transcode.ITranscodeTask;
import com.duanqu.qupai.media.transcode.ITranscodeTaskManager;

import java.io.File;
import java.util.HashMap;
import java.util.NoSuchElementException;

public class TranscodeServiceManager {

    /**
     * onComplete's return value decides whether onTranscodeComplete2 releases the service.
     */
    public static interface TranscodeListener {
        public void onProgress(String thumbnail, int progress);
        public boolean onComplete(String thumbnail, String video, int duration);
    }


    /**
     * Created lazily on the first getInstance call.
     */
    private static TranscodeServiceManager instance;
    /**
     * Send jobs waiting for a transcoded video, keyed by thumbnail path.
     */
    private HashMap<String, AbsSendJob> pendingJobs = new HashMap<String, AbsSendJob>();
    /**
     * Finished video paths whose send job was missing or not ready, keyed by thumbnail path.
     */
    private HashMap<String, String> pendingVideos = new HashMap<String, String>();

    public static TranscodeServiceManager getInstance() {
        if (instance == null) {
            instance = new TranscodeServiceManager();
        }
        return instance;
    }

    /**
     * The handler runs on the main looper, so every listener call happens on the main thread;
     * without a looper, service callbacks post nothing.
     */
    private TranscodeServiceManager() {
        Looper looper = Looper.getMainLooper();
        if (looper != null) {
            handler = new TranscodeHandler(looper);
        } else {
            handler = null;
        }
    }


    private static final String TAG = TranscodeServiceManager.class.getSimpleName();

    private TranscodeListener listener;
    private Bundle taskBundle;

    private ITranscodeTaskManager taskManager;
    private ITranscodeTask task;
    private IBinder binder;
    /**
     * Number of outstanding binds; releaseService tears down only when it drops to zero or below.
     */
    private int taskRefCount;

    private BroadcastReceiver progressReceiver = new QupaiVideoProgressReceiver();
    private boolean receiverRegistered = false;
    /**
     * Per-task listeners keyed by the task id bundle; cleared on the final release.
     */
    private HashMap<Bundle, TranscodeListener> taskListeners = new HashMap<Bundle, TranscodeListener>();
    /**
     * When set, progress is scaled to 95%, leaving 100 for completion; for example, 80 becomes 76.
     */
    private boolean scaleProgress = true;
    private Context appContext = BBLApplication.getInstance().getApplicationContext();

    /**
     * Runs on binder threads and only packs each event into a message for the main-thread handler.
     * A task start is reported as progress 0, and an error carries no data.
     */
    private ITranscodeProgressListener progressListener = new ITranscodeProgressListener.Stub() {

        @Override
        public void onTranscodeStart(Bundle taskID, String thumbnail, int duration)
                throws RemoteException {
            if (handler != null) {
                Message m = Message.obtain();
                m.what = TRANSCODE_PROGRESS;
                m.arg1 = 0;

                Bundle data = new Bundle();
                data.putBundle(KEY_TASK_ID, taskID);
                data.putString(KEY_THUMBNAIL, thumbnail);
                m.setData(data);

                handler.sendMessage(m);
            }
        }

        @Override
        public void onTranscodeProgress(Bundle taskID, String thumbnail, int progress)
                throws RemoteException {
            if (handler != null) {
                Message m = Message.obtain();
                m.what = TRANSCODE_PROGRESS;
                m.arg1 = progress;

                Bundle data = new Bundle();
                data.putBundle(KEY_TASK_ID, taskID);
                data.putString(KEY_THUMBNAIL, thumbnail);
                m.setData(data);

                handler.sendMessage(m);
            }
        }

        @Override
        public void onTranscodeError(Bundle taskID, int err) throws RemoteException {
            if (handler != null) {
                handler.sendEmptyMessage(TRANSCODE_ERROR);
            }
        }

        @Override
        public void onTranscodeComplete(Bundle taskID, String thumbnail, String videoPath,
                int duration) throws RemoteException {
            // For example, a duration of 12 becomes 9, and 5 stays 5.
            int clampedDuration = clampDuration(duration);
            if (handler != null) {
                Message m = Message.obtain();
                m.what = TRANSCODE_COMPLETE;
                m.arg1 = clampedDuration;

                Bundle data = new Bundle();
                data.putBundle(KEY_TASK_ID, taskID);
                data.putString(KEY_THUMBNAIL, thumbnail);
                data.putString(KEY_VIDEO, videoPath);
                m.setData(data);

                handler.sendMessage(m);
            }
        }

    };

    private boolean serviceBound = false;
    /**
     * On connect, links a death watcher, gets the task manager, registers the progress listener
     * and creates a task for taskBundle. That bundle is whatever the latest bindTranscodeService
     * call stored.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.warn(TAG, "onServiceConnected");
            if (service != null) {

                serviceBound = true;
                binder = service;

                try {
                    binder.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                taskManager = ITranscodeTaskManager.Stub.asInterface(service);

                try {
                    taskManager.registerProgressListener(progressListener);
                    task = taskManager.createTask(taskBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Drops the manager and its listener registration but leaves the bind count untouched.
            serviceBound = false;
            if (taskManager != null) {
                try {
                    taskManager.unregisterProgressListener(progressListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                taskManager = null;
            }
            Logger2.error(TAG, "onServiceDisconnected...");
        }
    };

    /**
     * Service death tears the bind down and posts a failure message to the main thread.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            releaseService(appContext);
            Logger2.error(TAG, "Qupaid Transcode Service binderDied...");
            handler.sendEmptyMessage(TRANSCODE_FAILED);
        }
    };

    private static final String KEY_TASK_ID = "taskid";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_VIDEO = "video";

    /**
     * Message codes for TranscodeHandler, sent by the progress stub and the death watcher.
     */
    private static final int TRANSCODE_PROGRESS = 500;
    private static final int TRANSCODE_COMPLETE = 501;
    private static final int TRANSCODE_ERROR = 502;
    private static final int TRANSCODE_FAILED = 503;

    class TranscodeHandler extends Handler {

        public TranscodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRANSCODE_PROGRESS: {
                    Bundle data = msg.getData();
                    Bundle taskID = data.getBundle("taskid");
                    String thumbnail = data.getString(KEY_THUMBNAIL);
                    int progress = msg.arg1;
                    // progress is scaled in place. When both a per-task listener and the global
                    // listener exist, the global one gets the value scaled twice; for example, 80
                    // becomes 76 and then 72.
                    if (taskListeners != null) {
                        TranscodeListener listener = taskListeners.get(taskID);
                        if (listener != null) {
                            if (scaleProgress) {
                                progress = (int)(progress * 0.95f);
                            }
                            listener.onProgress(thumbnail, progress);
                        }
                    }

                    if (TranscodeServiceManager.this.listener != null) {
                        if (scaleProgress) {
                            progress = (int)(progress * 0.95f);
                        }
                        TranscodeServiceManager.this.listener.onProgress(thumbnail, progress);
                    }
                    break;
                }
                // Both the per-task and global listeners get an unscaled 100 before onComplete.
                // The job waiting on this thumbnail is then restarted or its video parked, and the
                // bind is released.
                case TRANSCODE_COMPLETE: {
                    Bundle data = msg.getData();
                    Bundle taskID = data.getBundle("taskid");
                    String thumbnail = data.getString(KEY_THUMBNAIL);
                    String video = data.getString(KEY_VIDEO);
                    int duration = msg.arg1;
                    if (taskListeners != null) {
                        TranscodeListener listener = taskListeners.get(taskID);
                        if (listener != null) {
                            listener.onProgress(thumbnail, 100);
                            listener.onComplete(thumbnail, video, duration);
                        }
                        taskListeners.remove(taskID);
                    }

                    // The inner listener variable is out of scope here, so this refers to the
                    // manager's global listener field.
                    if (listener != null) {
                        listener.onProgress(thumbnail, 100);
                        listener.onComplete(thumbnail, video, duration);
                    }

                    AbsSendJob job = removeSendJob(thumbnail);
                    restartSendJob(appContext, job, thumbnail, video);

                    releaseService(appContext);
                    break;
                }
                // Errors are received but trigger nothing.
                case TRANSCODE_ERROR: {
                    break;
                }
                case TRANSCODE_FAILED: {
                    onTranscodeFailed();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    private TranscodeHandler handler;

    /**
     * A null id is ignored. When the service is already connected, the task is created at once;
     * otherwise onServiceConnected creates it from taskBundle.
     */
    private void bindTranscodeService(Context context, Bundle id) {
        if (id == null) {
            return;
        }

        taskBundle = id;

        if (taskManager != null) {
            try {
                task = taskManager.createTask(taskBundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // A negative count is reset first, so the first bind leaves the count at 1.
        if (taskRefCount <= 0) {
            taskRefCount = 0;
        }
        taskRefCount++;

        Intent service = new Intent(context, TranscodeService.class);
        // Binds on every call, even when a bind is already held, and records whether it succeeded.
        serviceBound = appContext.bindService(service, serviceConnection, android.content.Context.BIND_AUTO_CREATE);
    }

    /**
     * Opens the video recorder for a result. A new task session is bound to the transcode service
     * first, so that the recorder's editor hands its clips to the transcoder under that session;
     * the recorder returns the session with its result. isDynamic marks a recording for a feed
     * post, type is the recorder's mode (1 single chat, 2 group chat).
     */
    public void startRecording(Activity activity, int requestCode, boolean isDynamic, int type) {
        Bundle session = new Bundle();
        // The current time in milliseconds serves as the session id.
        session.putString("id", String.valueOf(System.currentTimeMillis()));
        bindTranscodeService(activity, session);

        // Falls back to the internal cache when external storage is unavailable.
        File base = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        intent.putExtra("isDynamic", isDynamic);
        intent.putExtra("type", type);
        intent.putExtra("tasksessionid", session);
        intent.putExtra("output_dir", new File(base, "qupai_record").getAbsolutePath());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Rebinds under a session id saved in preferences, then removes the key whether or not one was
     * found, so a saved session resumes at most once.
     */
    public void resumeSession(Context context) {
        SharedPreferences sp = appContext.getSharedPreferences("task_session_preferences", Context.MODE_PRIVATE);
        String sessionID = sp.getString("tasksessionid", null);
        if (sessionID != null) {
            Bundle id = new Bundle();
            id.putString("id", sessionID);
            bindTranscodeService(context, id);
        }

        sp.edit().remove("tasksessionid").commit();
    }

    /**
     * Two binds leave the count at 2. The first release drops it to 1 and keeps the service; the
     * second drops it to 0 and unlinks, unbinds, clears listeners and resets state. Teardown also
     * needs a connected binder.
     */
    public void releaseService(Context context) {
        taskRefCount--;
        if (binder != null && taskRefCount <= 0) {
            try {
                binder.unlinkToDeath(deathRecipient, 0);
            }catch (NoSuchElementException e){
                e.printStackTrace();
            }
            if (serviceBound) {
                appContext.unbindService(serviceConnection);
            }
            if(taskListeners!=null)taskListeners.clear();
            unregisterProgressReceiver(appContext);
            taskRefCount = 0;
            binder = null;
            taskManager = null;
        }
        Logger2.warn(TAG, "unbindQupaiService");
    }

    /**
     * The IllegalArgumentException for a receiver that is not registered is swallowed, and the
     * flag is cleared either way.
     */
    public void unregisterProgressReceiver(Context context) {
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(progressReceiver);
            } catch (IllegalArgumentException e) {
                
            }
            
            
            receiverRegistered = false;
        }
    }

    /**
     * Notifies only the global listener, applying the 95% scaling when enabled.
     */
    public void notifyProgress(String thumbnail, int progress) {
        if (listener != null) {
            if (scaleProgress) {
                progress = (int)(progress * 0.95f);
            }
            listener.onProgress(thumbnail, progress);
        }
    }
    
    
    /**
     * Reports completion reported outside the service callbacks. With scaling on, the final
     * progress reaches the listener as 95. The service is released unless the listener's
     * onComplete returns false, and with no listener it is always released.
     */
    public void onTranscodeComplete2(Context context, String thumbnail, String video, int duration) {
        notifyProgress(thumbnail, 100);
        int clampedDuration = clampDuration(duration);
        boolean isFinish = true;
        if (listener != null) {
            isFinish = listener.onComplete(thumbnail, video, clampedDuration);
        }

        AbsSendJob job = removeSendJob(thumbnail);
        restartSendJob(context, job, thumbnail, video);
        if (isFinish) {
            releaseService(context);
        }
    }

    /**
     * With no job, the video is parked under the key. An empty video path counts as a failure. An
     * uploadable job whose picture is not yet uploaded also parks the video and stops. Otherwise
     * the stored job gets the local video link, is deleted from the send service, and the task is
     * resent by category and id. Other job types are resent directly.
     */
    public void restartSendJob(Context context, AbsSendJob job, String key, String video) {
        if (job == null) {
            pendingVideos.put(key, video);
            Logger2.warn(TAG, "restartSendJob: job is null. key=" + key + "value=" + video);
        } else {
            Logger2.info(TAG, "restartSendJob: startJob_memeryCacheJob:" + job.getTaskId() + " createdAt:" + job.getCreateAt());
            if (TextUtils.isEmpty(video)) {
                onTranscodeFailed();
            } else {
                if (job instanceof UploadableMessage) {
                    UploadableMessage videoJob = (UploadableMessage) job;
                    if (!videoJob.isPicUploaded()) {
                        pendingVideos.put(key, video);
                        Logger2.info(TAG, "restartSendJob: startJob_pid_not_uploaded");
                        return;
                    }

                    String userId = UserSession.getInstance().getUid();
                    // The persisted task must exist and hold an AbsSendJob, otherwise the method
                    // returns without resending.
                    OfflineTaskModel model = OfflineTaskManager.getTask(context, userId, job.getCategory().name(), job.getTaskId());
                    if(model==null){
                        return;
                    }
                    Object obj = model.getContent();
                    if(obj==null || !(obj instanceof AbsSendJob)){
                        return;
                    }
                    AbsSendJob realJob = (AbsSendJob)obj;

                    ((UploadableMessage) realJob).setLocalLink(video);
                    SendJobService.deleteJob(context, realJob);
                    Logger2.info(TAG, "startJob_discCacheJob:" + ((UploadableMessage) realJob).getMessageVO().getAttachments());
                }

                SendJobService.resendTask(context, job.getCategory().name(), job.getTaskId());
            }
        }
    }

    public void onTranscodeFailed() {
        Logger2.error(TAG, "sorry! tanscode failed.");
    }


    /**
     * Stores only when both arguments are non-null and returns the job previously stored for that
     * thumbnail, or null.
     */
    public AbsSendJob putSendJob(String thumbnail, AbsSendJob job) {
        return (thumbnail != null && job != null) ? pendingJobs.put(thumbnail, job) : null;
    }

    public AbsSendJob removeSendJob(String thumbnail) {
        return thumbnail == null ? null : pendingJobs.remove(thumbnail);
    }

    public String getPendingVideo(String thumbnail) {
        return pendingVideos.get(thumbnail);
    }

    public String removePendingVideo(String thumbnail) {
        return thumbnail == null ? null : pendingVideos.remove(thumbnail);
    }
    
    
    public void setScaleProgress(boolean f) {
        this.scaleProgress = f;
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    /**
     * Caps the duration at 9 and leaves smaller values, including negatives, unchanged; for
     * example, 15 becomes 9.
     */
    public int clampDuration(int duration) {
        return duration > 9 ? 9 : duration;
    }

}
