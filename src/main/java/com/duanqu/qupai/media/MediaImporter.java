/*
 * Wraps a native media importer that acts as an element of a MediaSession, keeping only the
 * element id, the span length and the callback on the Java side. Configuration calls for the
 * files, the time range and the content rectangle go straight to native code, and the session
 * drives prepare, start, stop and release. Native events come back through onMessage, which turns
 * end of stream into onCompletion and progress values into a fraction for onProgress.
 */
package com.duanqu.qupai.media;

import com.duanqu.jni.ANativeObject;

public class MediaImporter
        extends ANativeObject
        implements MediaElement {

    public static interface Callback {
        void onProgress(MediaImporter importer, float progress);

        void onCompletion(MediaImporter importer);
    }

    public MediaImporter() {
        _initialize();
    }

    /**
     * <p>Sets the {@code Callback} to receive notifications from the
     * importer.
     *
     * @see MediaImporter.Callback
     */
    public void setCallback(Callback callback) {
        _Callback = callback;
    }

    public void setTimestampRange(long from, long to) {
        // The span is divided by 1000 and cast to int, and progress values from native code are
        // later divided by this number, so they must use the same unit. For example, from 0 to
        // 5000000 stores 5000.
        _Duration = (int) ((to - from) / 1000);

        // A reversed, empty or too short range (under 1000 apart) throws before the native call,
        // so the native range is left unchanged, though _Duration has already been overwritten.
        if (_Duration <= 0) {
            throw new IllegalArgumentException("from " + from + " to " + to + " is invalid");
        }

        _setTimestampRange(from, to);
    }

    @Override
    public void onMessage(int what, int arg1) {
        switch (what) {
            // completion
            case MediaEvent.END_OF_STREAM:
                _Callback.onCompletion(this);
                break;

            // progress
            case MediaEvent.JNI_PROGRESS:
                // With _Duration at 5000, an arg1 of 2500 is reported as 0.5.
                _Callback.onProgress(this, arg1 / (float) _Duration);
                break;
        }
    }

    @Override
    public int prepare(MediaSession session) {
        // Passes the id stored by setID, so setID must be called before prepare for native code to
        // get the assigned id.
        return _prepare(session, _ID);
    }

    @Override
    public boolean start(MediaSession session, boolean isPlaying) {
        return _start() >= 0;
    }

    @Override
    public void flush(MediaSession session) {
    }

    @Override
    public void stop(MediaSession session) {
        _stop();
    }

    @Override
    public void release() {
        _release();
    }

    @Override
    public void setID(int id) {
        _ID = id;
    }

    @Override
    public int getID() {
        return _ID;
    }

    public void configure(String inputFile, String outputFile) {
        _configure(inputFile, outputFile);
    }

    public void setContentRect(int left, int top, int right, int bottom) {
        _setContentRect(left, top, right, bottom);
    }

    public long getDuration() {
        // Returns the span computed in setTimestampRange, or 0 if it was never called.
        return _Duration;
    }

    public void cancel() {
        _cancel();
    }

    private native void _initialize();

    private native int _prepare(MediaSession ses, int id);

    private native void _configure(String inputFile, String outputFile);

    private native void _setTimestampRange(long from, long to);

    private native void _setContentRect(int left, int top, int right, int bottom);

    private native int _start();

    private native void _stop();

    private native void _release();

    private native void _cancel();

    private int _ID;
    private int _Duration;
    private Callback _Callback;
}
