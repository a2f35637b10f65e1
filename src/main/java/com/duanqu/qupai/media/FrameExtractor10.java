package com.duanqu.qupai.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import unnamed.Logs;

/**
 * Thumbnails of one video on demand: each newTask extracts the frame nearest before a time (in
 * microseconds) in the background, scales it into a pooled 128x128 bitmap and hands it to the
 * callback on the main thread. A cancelled task hands nothing on and returns its bitmap to the
 * pool.
 */
public class FrameExtractor10 {

    private static final String TAG = "FrameExtractor";

    public interface Callback {
        void onFrameExtracted(BitmapSample sample);
    }

    private final MediaMetadataRetriever _Impl = new MediaMetadataRetriever();
    private final BitmapPool _Pool = new BitmapPool();
    private final Rect _Rect = new Rect();
    private boolean _Released;

    public FrameExtractor10() {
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

    public AsyncTask<Void, Void, BitmapSample> newTask(final Callback callback, final long timeUs) {
        AsyncTask<Void, Void, BitmapSample> task = new AsyncTask<Void, Void, BitmapSample>() {
            @Override
            protected BitmapSample doInBackground(Void... params) {
                return extract(timeUs);
            }

            @Override
            protected void onPostExecute(BitmapSample sample) {
                callback.onFrameExtracted(sample);
            }

            @Override
            protected void onCancelled(BitmapSample sample) {
                if (sample != null) {
                    sample.release();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        return task;
    }

    private synchronized BitmapSample extract(long timeUs) {
        if (_Released) {
            return null;
        }
        Bitmap bmp;
        try {
            bmp = _Impl.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        } catch (RuntimeException e) {
            bmp = null;
        }
        if (bmp == null) {
            Logs.error(TAG, "failed to extract frame: " + timeUs);
            return null;
        }
        BitmapSample sample = _Pool.allocSample();
        sample.setTimestamp(timeUs);
        new Canvas(sample.getPayload()).drawBitmap(bmp, null, _Rect, null);
        bmp.recycle();
        return sample;
    }

    public synchronized void release() {
        _Released = true;
        try {
            _Impl.release();
        } catch (Exception e) {
            Logs.warn(TAG, "release failed", e);
        }
        _Pool.clear();
    }
}
