/*
 * Records a story as a list of video segments through a Recorder subclass, RecorderSession, and
 * reports each step to a StoryRecordListener. Public calls set the recording, finishing and
 * stopping flags under the StoryRecorder.class lock. When a segment stops, onStopped reads those
 * flags and either deletes everything, reports a pause, extracts a cover for one short first
 * segment, or reports the finished list. Cover extraction runs on a background pool, and its
 * results come back on the main thread through CoverReadyRunnable or VideoReadyRunnable.
 * startRecording needs an idle recorder, and stop and finish only stop a segment that has started.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.TextureView;

import com.alibaba.android.babylon.story.capture.recoder.Recorder;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.duanqu.qupai.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class StoryRecorder {
    /**
     * onProgress stops recording once completed segments plus the live one reach maxDuration. A
     * single first segment no longer than minDuration goes down the cover path.
     */
    private int maxDuration = 12000;
    private int minDuration = 500;
    private Context context;

    /**
     * Progress of the live segment only; startSegment resets it, so getTotalDuration can add it to
     * the completed segments without counting twice.
     */
    private long recordedDuration;

    /**
     * Completed segments in the order they stopped; cleared on startRecording and after a finish.
     */
    private List<VideoBean> segments;

    private boolean recording;

    /**
     * finishing makes the next onStopped delete every segment file. stopping makes it report a
     * pause and keep the segment.
     */
    private boolean finishing;
    private boolean stopping;

    private Recorder recorder;

    private StoryRecordListener listener;

    public StoryRecorder(Context context) {
        this.context = context;

        segments = new ArrayList<>();

        try {
            // If construction throws, recorder stays null; methods that use it then do nothing or
            // return false or 0.
            recorder = new RecorderSession();
        } catch (Throwable e) {
            e.printStackTrace();

            Logger2.errorOrFile("StoryRecorder", e.getMessage(), e, true);
        }
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public long getTotalDuration() {
        // For example, completed segments of 3000 and 4000 plus a live 1500 give 8500.
        long totalDuration = recordedDuration;

        if (!segments.isEmpty()) {
            for (VideoBean videoBean : segments) {
                totalDuration += videoBean.videoTimes;
            }
        }

        return totalDuration;
    }

    private void notifyRecordFinished() {
        if (listener != null) {
            // The reported duration sums completed segments only, taken from a snapshot array of
            // the list.
            VideoBean[] segmentArray = segments.toArray(new VideoBean[segments.size()]);
            long duration = 0;
            for (VideoBean segment : segmentArray) {
                duration += segment.videoTimes;
            }

            listener.onRecordFinished(duration, segmentArray);
        }
    }

    /**
     * 提取封面照片
     */
    private void saveCover(final VideoBean videoBean) {
        String cameraState = "camera=";
        if (isFrontCamera()) {
            cameraState += "front";
        } else {
            cameraState += "rear";
        }
        // Tags the tracking event with which camera was used before any cover work starts.
        StatsTracker.clickButtonWithArgs("24hours_take_photo", new String[]{"type=picture", cameraState});

        // The cover path is the video path with ".jpg" appended, for example record_1.mp4.jpg.
        final File picture = new File(videoBean.videoFile + ".jpg");

        if (listener != null) {
            listener.onCoverProcessing();
        }

        // Clips under 300 are not decoded; the listener gets the jpg path with the segment even
        // though nothing was written to it.
        if (videoBean.videoTimes < 300) {
            Logger2.debug("CameraViewPresent", "videoBean.videoTimes < 300");
            postSegmentSaved(picture, videoBean);
        } else {
            // Decoding and saving run on the async pool; each outcome is posted back to the main
            // thread instead of calling the listener from the worker.
            ThreadPools.getAsyncPool().execute(new Runnable() {
                @Override
                public void run() {
                    File videoFile = new File(videoBean.videoFile);

                    if (!videoFile.exists()) {
                        postSegmentSaved(picture, videoBean);
                    } else {
                        boolean extracted = extractCoverFrame(picture, videoBean);

                        // The video is deleted only when the cover was saved.
                        // Failure falls back to onSegmentSaved.
                        if (extracted && picture.exists()) {
                            videoFile.delete();
                            notifyCoverSaved(picture);
                        } else {
                            postSegmentSaved(picture, videoBean);
                        }
                    }
                }
            });
        }
    }

    private void notifyCoverSaved(File picture) {
        // Posts the cover to the main thread, where CoverReadyRunnable calls notifyCoverUri.
        MainThread.post(CoverReadyRunnable.create(this, picture));
    }

    void notifyCoverUri(File picture) {
        if (listener != null) {
            listener.onCoverReady(Uri.fromFile(picture));
        }
    }

    private void postSegmentSaved(final File file, final VideoBean videoBean) {
        // Posts to the main thread, where VideoReadyRunnable calls notifySegmentSaved.
        MainThread.post(VideoReadyRunnable.create(this, file, videoBean));
    }

    void notifySegmentSaved(File file, VideoBean videoBan) {
        if (listener != null) {
            listener.onSegmentSaved(file, videoBan);
        }
    }

    /**
     * Takes the frame at the segment's end time, converted to microseconds (2500 becomes
     * 2,500,000); if none is there, it falls back to the default frame. A RuntimeException gives
     * false, and the retriever is released on every path.
     */
    @SneakyThrows
    private boolean extractCoverFrame(File picture, VideoBean videoBean) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(videoBean.videoFile);
            frame = retriever.getFrameAtTime(videoBean.videoTimes * 1000L);

            if (frame == null) {
                frame = retriever.getFrameAtTime();
            }
        } catch (RuntimeException e) {
            Logger2.errorOrFile("StoryRecorder", e.getMessage(), e, true);
            return false;
        } finally {
            retriever.release();
        }

        return saveRotatedBitmap(frame, picture, videoBean);
    }

    private boolean saveRotatedBitmap(Bitmap frame, File picture, VideoBean videoBean) {
        boolean success = false;

        if (frame != null) {
            // The frame is rotated by the segment's rotation and, for camera id 1, flipped
            // vertically after rotating. A null frame gives false without writing.
            Matrix matrix = new Matrix();
            matrix.postRotate(videoBean.rotation);

            if (isFrontCamera()) {
                matrix.postScale(1f, -1f);
            }

            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);

            // The rotated copy is written under the picture's own directory and name with quality
            // 90, and the result is whatever ImageUtils reports.
            success = ImageUtils.saveBitmap(picture.getParent(), picture.getName(), frame, 90);
        }

        return success;
    }

    public void setListener(StoryRecordListener listener) {
        this.listener = listener;
    }

    public boolean isFinishing() {
        return finishing;
    }

    public boolean isStarted() {
        // These state checks return false when the recorder could not be created.
        return recorder != null && recorder.getState() == Recorder.State.STARTED;
    }

    public boolean isStopping() {
        return recorder != null && recorder.getState() == Recorder.State.STOPPING;
    }

    public boolean isIdle() {
        return recorder != null && recorder.getState() == Recorder.State.IDLE;
    }

    public boolean isRecording() {
        return recording;
    }

    // Camera Interactions

    public boolean isFrontCamera() {
        return recorder != null ? recorder.getCameraControl().getCameraId() == 1 : false;
    }

    public boolean isFlashOn() {
        return recorder == null ? false : recorder.isRecording();
    }

    public int getCameraId() {
        return recorder == null ? 0 : recorder.getRotation();
    }

    public boolean isTorchEnabled() {
        return recorder == null ? false : recorder.isOutputMirrored();
    }

    public void setCameraControl(CameraController control) {
        if (recorder != null) {
            recorder.setCameraControl(control);
        }
    }

    public void setPreviewCropListener(Recorder.PreviewCropListener cropListener) {
        if (recorder != null) {
            recorder.setCropListener(cropListener);
        }
    }

    public void setRecorderListener(Recorder.CameraSwitchListener listener) {
        if (recorder != null) {
            recorder.setSwitchListener(listener);
        }
    }

    public void setFilter(PreviewFilter filter) {
        if (recorder != null) {
            recorder.setFilter(filter);
        }
    }

    public void setPreview(TextureView textureView) {
        if (recorder != null) {
            recorder.setPreviewTexture(textureView);
        }
    }

    public void setBeautyOffset(int offset) {
        if (recorder != null) {
            recorder.getCameraControl().zoom(offset);
        }
    }

    public void setFocusRect(Rect focusRect) {
        if (recorder != null) {
            recorder.getCameraControl().focusOnRect(focusRect);
        }
    }

    public void setAutoFocusEnabled(boolean enabled) {
        if (recorder != null) {
            recorder.getCameraControl().setFlashEnabled(enabled);
        }
    }

    /**
     * Sets stopping so the next onStopped reports a pause instead of a result, stops any live
     * segment, then switches the camera (notifySwitchEnd starts the next segment).
     */
    public void releaseRecorder() {
        if (recorder != null) {
            synchronized (StoryRecorder.class) {
                stopping = true;

                if (recording) {
                    stopSegment();
                }

                recorder.switchCamera();
            }
        }
    }

    public boolean isZoomSupported() {
        return recorder == null ? false : recorder.getCameraControl().isFlashOn();
    }

    public boolean isExposureLocked() {
        return recorder == null ? false : recorder.getCameraControl().isAutoFocusSupported();
    }

    public boolean isFocusLocked() {
        return recorder == null ? false : recorder.getCameraControl().isZoomSupported();
    }

    // Recorder API

    public void pauseRecording() {
        // Recorder failures are logged and swallowed so callers never see them; resumeRecording
        // and cancelRecording follow the same pattern.
        if (recorder != null) {
            try {
                recorder.destroy();
            } catch (Throwable e) {
                Logger2.errorOrFile("Recorder", e.getMessage(), e, true);
            }
        }
    }

    public void resumeRecording() {
        if (recorder != null) {
            try {
                recorder.create();
            } catch (Throwable e) {
                Logger2.errorOrFile("Recorder", e.getMessage(), e, true);
            }
        }
    }

    public void cancelRecording() {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Throwable e) {
                Logger2.errorOrFile("Recorder", e.getMessage(), e, true);
            }
        }
    }

    public void startRecording() {
        if (recorder != null) {
            synchronized (StoryRecorder.class) {
                // Only an idle recorder can start. Starting clears the last session's segments and
                // deletes video files older than a day before the first segment begins.
                if (isIdle()) {
                    recording = true;
                    segments.clear();

                    cleanExpiredFiles();

                    startSegment();
                }
            }
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            synchronized (StoryRecorder.class) {
                // Clearing recording stops notifySwitchEnd from starting another segment. If a
                // finish is pending, the segments still listed are reported instead of stopping
                // again. Otherwise a started segment is stopped and onStopped decides what to
                // report.
                recording = false;

                if (finishing) {
                    if (segments.size() > 0) {
                        notifyRecordFinished();
                    }
                } else if (isStarted()) {
                    stopSegment();
                }
            }
        }
    }

    public void finishRecording() {
        if (recorder != null) {
            synchronized (StoryRecorder.class) {
                // With finishing set, the stop below makes onStopped delete all segment files.
                // When nothing is started there is nothing to stop, so the flag is reset at once.
                recording = false;
                finishing = true;

                if (isStarted()) {
                    stopSegment();
                } else {
                    finishing = false;
                }
            }
        }
    }

    private void startSegment() {
        // Each segment gets a fresh file, and the progress counter is reset so totals count only
        // completed segments. A failed start is logged and the recording flag stays as it was.
        recordedDuration = 0;
        recorder.setOutputFile(createVideoFile());

        try {
            recorder.startRecording();
        } catch (Throwable e) {
            Logger2.errorOrFile("Recorder", e.getMessage(), e, true);
        }
    }

    private void stopSegment() {
        try {
            recorder.stopRecording();
        } catch (Throwable e) {
            Logger2.errorOrFile("Recorder", e.getMessage(), e, true);
        }
    }

    // File Management

    private File getVideoDir() {
        return FileUtils.getDirectory(context, "video");
    }

    private void cleanExpiredFiles() {
        File dir = getVideoDir();
        // A missing directory or an I/O error makes listFiles return null, which is treated as
        // empty.
        File[] files = dir.listFiles();

        if (files == null || files.length == 0) {
            return;
        }

        final long maxInterval = 24 * 60 * 60 * 1000L; // 24 hours

        long currentTime = System.currentTimeMillis();

        for (File file : files) {
            long interval = currentTime - file.lastModified();

            // For example, a file modified 25 hours ago has an interval of 90,000,000, above
            // 86,400,000, so it is deleted.
            if (interval > maxInterval) {
                file.delete();
            }
        }
    }

    private File createVideoFile() {
        // Names look like record_<current millis>.mp4; a file already there with that name is
        // deleted first.
        String fileName = String.format("%s_%s.%s", "record", System.currentTimeMillis(), "mp4");
        File file = new File(getVideoDir(), fileName);

        if (file.exists()) {
            file.delete();
        }

        return file;
    }

    class RecorderSession extends Recorder {

        /**
         * Set by onPreviewSizeChanged; onStopped relies on it being set for a normal stop.
         */
        VideoBean currentSegment = null;

        private RecorderSession() {}

        @Override
        protected void onStarted() {
            if (StoryRecorder.this.listener != null) {
                StoryRecorder.this.listener.onRecordStart();
            }
        }

        @Override
        protected void notifySwitchStart() {
            super.notifySwitchStart();
        }

        /**
         * Kept so onPreviewSizeChanged can record the path; setOutputFile has to run before that
         * callback for a segment.
         */
        File outputFile = null;

        @Override
        public void setOutputFile(File path) {
            outputFile = path;
            super.setOutputFile(path);
        }

        @Override
        protected void notifySwitchEnd() {
            // Runs after a camera switch: it clears stopping, starts the next segment if recording
            // is still on and the recorder is idle, and otherwise ends recording.
            synchronized (StoryRecorder.class) {
                StoryRecorder.this.stopping = false;

                if (StoryRecorder.this.recording && StoryRecorder.this.isIdle()) {
                    startSegment();
                } else {
                    StoryRecorder.this.recording = false;
                }
            }

            super.notifySwitchEnd();
        }

        @Override
        protected void onPreviewSizeChanged(int width, int height) {
            currentSegment = new VideoBean();
            currentSegment.videoFile = outputFile.getAbsolutePath();
            currentSegment.videoWidth = width;
            currentSegment.videoHeight = height;
            currentSegment.rotation = getRotation();
            currentSegment.mirrored = this.isOutputMirrored();

            if (StoryRecorder.this.listener != null) {
                StoryRecorder.this.listener.onSegmentCreated(currentSegment);
            }
        }

        @Override
        protected void onProgress(long duration) {
            StoryRecorder.this.recordedDuration = duration;

            // For example, with maxDuration 12000, completed segments of 8000 and a live 4000
            // reach 12000, so recording stops here.
            long totalDuration = StoryRecorder.this.getTotalDuration();

            if (StoryRecorder.this.listener != null) {
                StoryRecorder.this.listener.onRecordProgress(totalDuration);
            }

            if (totalDuration >= StoryRecorder.this.maxDuration) {
                StoryRecorder.this.stopRecording();
            }
        }

        @Override
        protected void onError() {
            if (StoryRecorder.this.listener != null) {
                StoryRecorder.this.listener.onRecordIdle();
            }
        }

        @Override
        protected void onStopped(long duration) {
            // On a finish, every listed segment file is deleted, the list and counters reset, and
            // the listener told.
            if (StoryRecorder.this.finishing) {
                for (VideoBean segment : StoryRecorder.this.segments) {
                    File file = new File(segment.videoFile);

                    if (file.exists()) {
                        file.delete();
                    }
                }

                currentSegment = null;
                StoryRecorder.this.recordedDuration = 0;
                StoryRecorder.this.segments.clear();
                StoryRecorder.this.finishing = false;

                if (StoryRecorder.this.listener != null) {
                    StoryRecorder.this.listener.onFinishCleared();
                }
            } else {
                // A normal stop records the duration and keeps the segment.
                currentSegment.videoTimes = duration;
                StoryRecorder.this.segments.add(currentSegment);

                // Set by releaseRecorder: the segment stays in the list and notifySwitchEnd starts
                // the next one.
                if (StoryRecorder.this.stopping) {
                    if (StoryRecorder.this.listener != null) {
                        StoryRecorder.this.listener.onRecordPaused();
                    }
                } else {
                    // Only a first segment at or below minDuration takes the cover path; for
                    // example 400 with minDuration 500 does, while 600 or a second segment reports
                    // the finished list.
                    if (StoryRecorder.this.segments.size() == 1 && duration <= minDuration) {
                        StoryRecorder.this.saveCover(currentSegment);
                    } else {
                        StoryRecorder.this.notifyRecordFinished();
                    }
                }
            }
        }
    }
}
