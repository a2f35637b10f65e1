package com.duanqu.qupai;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.bean.VideoFilterType;
import com.duanqu.qupai.media.LibraryLoader;
import com.duanqu.qupai.media.MediaTranscoder;
import com.duanqu.qupai.media.TranscodeTask;
import com.duanqu.qupai.media.transcode.ITranscodeProgressListener;
import com.duanqu.qupai.media.transcode.ITranscodeTask;
import com.duanqu.qupai.media.transcode.ITranscodeTaskManager;

import java.util.HashMap;

import unnamed.Logger3;

/**
 * Runs the transcode of an edited video apart from the editor, so the editor can close as soon as
 * the thumbnail is ready while the send job waits for the finished file. Clients bind it, register
 * an ITranscodeProgressListener and get a task from createTask; a session bundle with the same
 * "id" gives back the same task, so a client that binds again later finds it. While a task runs the
 * service keeps itself started, so it outlives the editor's binding.
 */
public class TranscodeService extends Service {

    private static final String TAG = "TranscodeService";

    /** Sent through onTranscodeError when the video engine library is not loaded. */
    public static final int ERROR_ENGINE_UNAVAILABLE = -1;

    private final RemoteCallbackList<ITranscodeProgressListener> listeners =
            new RemoteCallbackList<ITranscodeProgressListener>();

    /** Tasks keyed by their session id; a task leaves the map when it completes. */
    private final HashMap<String, Task> sessions = new HashMap<String, Task>();

    private int runningCount;

    private final ITranscodeTaskManager.Stub manager = new ITranscodeTaskManager.Stub() {

        @Override
        public boolean registerProgressListener(ITranscodeProgressListener listener) throws RemoteException {
            return listener != null && listeners.register(listener);
        }

        @Override
        public boolean unregisterProgressListener(ITranscodeProgressListener listener) throws RemoteException {
            return listener != null && listeners.unregister(listener);
        }

        @Override
        public ITranscodeTask createTask(Bundle params) throws RemoteException {
            String id = params != null ? params.getString("id") : null;
            synchronized (sessions) {
                Task task = id != null ? sessions.get(id) : null;
                if (task == null) {
                    task = new Task(params);
                    if (id != null) {
                        sessions.put(id, task);
                    }
                }
                return task;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return manager;
    }

    @Override
    public void onDestroy() {
        listeners.kill();
        super.onDestroy();
    }

    private void onTaskStarted() {
        if (runningCount++ == 0) {
            startService(new Intent(this, TranscodeService.class));
        }
    }

    private void onTaskEnded(Task task, boolean completed) {
        if (completed) {
            synchronized (sessions) {
                sessions.values().remove(task);
            }
        }
        if (--runningCount == 0) {
            stopSelf();
        }
    }

    /**
     * Callbacks of the transcoder come on the main looper, so broadcasts never overlap.
     */
    private void notifyListeners(int what, Bundle session, String thumbnail, String video, int value) {
        int n = listeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            ITranscodeProgressListener l = listeners.getBroadcastItem(i);
            try {
                switch (what) {
                    case 0: l.onTranscodeStart(session, thumbnail, value); break;
                    case 1: l.onTranscodeProgress(session, thumbnail, value); break;
                    case 2: l.onTranscodeError(session, value); break;
                    default: l.onTranscodeComplete(session, thumbnail, video, value); break;
                }
            } catch (RemoteException e) {
                Logger3.error(TAG, "listener gone: " + e);
            }
        }
        listeners.finishBroadcast();
    }

    /**
     * One remote task: holds the settings until startTranscode hands them to a TranscodeTask.
     * Transcoder events go to every registered listener: the thumbnail as the start (duration in
     * ms), progress in percent, completion with the output duration in whole seconds.
     */
    private class Task extends ITranscodeTask.Stub implements MediaTranscoder.Listener {
        private final Bundle session;
        private VideoFilterType effect;
        private boolean primaryTrackMute;
        private String audioPath;
        private VideoBean[] clips;
        private String outputPath;
        private TranscodeTask transcode;

        Task(Bundle session) {
            this.session = session;
        }

        /** An index of -1 means no filter. */
        @Override
        public void setEffect(int index) {
            effect = index < 0 ? null : VideoFilterType.values()[index];
        }

        @Override
        public void setPrimaryTrackMute(boolean mute) {
            primaryTrackMute = mute;
        }

        @Override
        public void setAudio(String path) {
            audioPath = path;
        }

        @Override
        public void setVideoBeans(VideoBean[] list) {
            clips = list;
        }

        @Override
        public void setOutputPath(String path) {
            outputPath = path;
        }

        /** A task already running is left as it is. */
        @Override
        public synchronized void startTranscode() {
            if (transcode != null) {
                Logger3.error(TAG, "transcode already started");
                return;
            }
            if (!LibraryLoader.initCheck(TranscodeService.this)) {
                notifyListeners(2, session, null, null, ERROR_ENGINE_UNAVAILABLE);
                return;
            }
            onTaskStarted();
            transcode = new TranscodeTask(Looper.getMainLooper(), TranscodeService.this);
            transcode.setEffect(effect);
            transcode.setPrimaryTrackMute(primaryTrackMute);
            transcode.setCompletionListener(this);
            transcode.start(clips, audioPath, outputPath);
        }

        /** Drops the output; the task can be started again. */
        @Override
        public synchronized void cancelTranscode() {
            if (transcode != null) {
                transcode.cancel();
                transcode = null;
                onTaskEnded(this, false);
            }
        }

        @Override
        public void onThumbnail(MediaTranscoder mt, String path, int duration) {
            notifyListeners(0, session, path, null, duration);
        }

        @Override
        public void onProgress(MediaTranscoder mt, int progress) {
            notifyListeners(1, session, mt.getThumbnailFile(), null, progress);
        }

        @Override
        public void onCompletion(MediaTranscoder mt) {
            synchronized (this) {
                transcode = null;
            }
            notifyListeners(3, session, mt.getThumbnailFile(), mt.getOutputFile(),
                    Math.round(mt.getOutputDuration() / 1e6f));
            onTaskEnded(this, true);
        }
    }
}
