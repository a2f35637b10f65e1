/*
 * Extracts thumbnail frames from a media file at one-second steps on a background HandlerThread
 * and delivers them on the main thread. setFrameRange resets the progress and queues one
 * extraction step. Each step grabs the frame at the previous sync point, scales it into a 128x128
 * pooled bitmap and queues the next step, until progress reaches the end and a completion message
 * is posted. The main-thread dispatcher passes on only frames inside the current range and
 * releases the rest, so frames queued before a range change are dropped. Callers set the data
 * source and callback before setFrameRange and finish with release.
 */
package com.duanqu.qupai.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import lombok.SneakyThrows;
import unnamed.Logs;
import unnamed.ThreadUtils;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class KeyFrameExtractor10 {

    private static final String TAG = "FrameExtractor";

    private static final int WHAT_CURRENT_KEYFRAME = 1;
    private static final int WHAT_FRAME_OUTPUT = 2;
    /**
     * Shares its value with WHAT_CURRENT_KEYFRAME but is sent only to _OutputDispatcher, so the
     * two codes never meet in one handler.
     */
    private static final int WHAT_COMPLETION = 1;

    public interface Callback {
        void onFrameExtracted(KeyFrameExtractor10 extractor, BitmapSample sample);
        void onCompletion(KeyFrameExtractor10 extractor);
    }


    private final HandlerThread _Thread = new HandlerThread("MetadataRetriever");
    private final MediaMetadataRetriever _Impl = new MediaMetadataRetriever();
    private final BitmapPool _Pool = new BitmapPool();
    private Callback _Callback;
    private long _From;
    private long _To;
    private long _Progress;

    private final Handler _OutputDispatcher = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case WHAT_COMPLETION: {
                    // An empty range (from >= to) produces no onCompletion callback.
                    if (_From < _To) {
                        _Callback.onCompletion(KeyFrameExtractor10.this);
                    }
                    break;
                }

                case WHAT_FRAME_OUTPUT: {
                    BitmapSample sample = (BitmapSample) msg.obj;
                    long ts = sample.getTimestamp();
                    // The range is half-open. Samples outside it are released here, and samples
                    // inside it pass to the callback, which then holds them.
                    if (ts >= _From && ts < _To) {
                        _Callback.onFrameExtracted(KeyFrameExtractor10.this, sample);
                    } else {
                        sample.release();
                    }
                    break;
                }
            }
        }
    };

    private final Canvas _Canvas = new Canvas();
    private final Rect _Rect = new Rect();


    public KeyFrameExtractor10() {
        _Thread.start();

        // getLooper needs the thread to be running. The static callback recovers the extractor
        // from msg.obj.
        _Handler = new Handler(_Thread.getLooper(), HANDLER_CALLBACK);

        // Every output bitmap is 128x128, and _Rect is the destination, so drawBitmap scales the
        // whole source frame into it.
        final int w = 128, h = 128;
        _Pool.initialize(w, h);
        _Rect.set(0, 0, w, h);
    }

    public boolean setDataSource(String path) {
        try {
            _Impl.setDataSource(path);
        } catch (IllegalArgumentException e) {
            Logs.warn(TAG, "failure", e);
            return false;
        }

        return true;
    }

    public void setCallback(Callback callback) {
        _Callback = callback;
    }

    /**
     * Runs under the same lock as the step bookkeeping. Removing queued steps and any pending
     * completion restarts extraction from the new start point.
     */
    public synchronized void setFrameRange(long from, long to) {
        _From = from;
        _To = to;
        _Progress = from;

        _Handler.removeMessages(WHAT_CURRENT_KEYFRAME);
        _OutputDispatcher.removeMessages(WHAT_COMPLETION);

        _Handler.obtainMessage(WHAT_CURRENT_KEYFRAME, this).sendToTarget();
    }

    private static final Handler.Callback HANDLER_CALLBACK = new Handler.Callback() {
        public boolean handleMessage(Message message) {
            KeyFrameExtractor10 self = (KeyFrameExtractor10)message.obj;

            switch (message.what) {

                case WHAT_CURRENT_KEYFRAME: {
                    self.doExtractCurrent();
                    break;
                }
            }

            // Returning false lets Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    };

    private final Handler _Handler;

    private void doExtractCurrent() {
        final long time;;
        synchronized(this) {
            // Times are in microseconds, as getFrameAtTime expects. With from=0 and to=2500000,
            // frames at 0, 1000000 and 2000000 are taken, then progress reaches 3000000 and
            // completion is posted.
            if (_Progress >= _To) {
                _OutputDispatcher.obtainMessage(WHAT_COMPLETION, this).sendToTarget();
                return;
            }

            time = _Progress;
            _Progress += 1000*1000L;    // 一次改变1s

            // The next step is queued before the slow retrieval, so a setFrameRange during
            // retrieval can still remove it.
            _Handler.obtainMessage(WHAT_CURRENT_KEYFRAME, this).sendToTarget();
        }

        // This sometimes fail
        Bitmap bmp = _Impl.getFrameAtTime(time, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        // A failed grab is only skipped; the next step is already queued, so extraction goes on.
        if (bmp == null) {
            Logs.error(TAG, "failed to extract frame: " + time);
            return;
        }

        BitmapSample sample = _Pool.allocSample();
        sample.setTimestamp(time);

        // _Canvas and _Rect are used only on the background thread. Only the pooled sample leaves
        // it, and the retrieved bitmap is recycled right after the copy.
        _Canvas.setBitmap(sample.getPayload());
        _Canvas.drawBitmap(bmp, null, _Rect, null);
        bmp.recycle();

        _OutputDispatcher.obtainMessage(WHAT_FRAME_OUTPUT, sample).sendToTarget();
    }

    @SneakyThrows
    public void release() {
        // The thread is quit and joined before the retriever is released, so no getFrameAtTime
        // call can run on a released retriever.
        _Thread.quit();
        ThreadUtils.joinUninterruptibly(_Thread);
        _Impl.release();
        _Pool.clear();
    }
}
