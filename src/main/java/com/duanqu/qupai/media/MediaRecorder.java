/*
 * Wraps a native recorder that encodes incoming audio and video into an output file, taking part
 * in a MediaSession as one element. Callers set the output path, video geometry, encoder preset
 * and input links, then the session drives prepare, start, stop and release. The native side
 * reports back through onMessage on the session's event thread. Completion and progress reach the
 * app through one-shot android.os.Message objects that are cleared once sent and again on stop.
 */
package com.duanqu.qupai.media;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;

import com.duanqu.jni.ANativeObject;

public class MediaRecorder extends ANativeObject implements MediaElement {

    protected static final int AUDIO_ENCODER_ID = 0;
    protected static final int VIDEO_ENCODER_ID = 1;

    /**
     * Creates the native peer at once, so every other native call below relies on this object
     * having been constructed; release() frees it.
     */
    public MediaRecorder() {
        _initialize();
    }

    /**
     * A null or empty path returns false and leaves the native output unset; otherwise the path is
     * handed over and true is returned.
     */
    public boolean setOutput(String filename) {
        if(TextUtils.isEmpty(filename)) {
            return false;
        }
        _setOutput(filename);
        return true;
    }

    /**
     * Zero width or height is rejected. Without a crop the whole frame is used, e.g. 640x480 gives
     * crop 0,0 to 640,480. With a crop Rect(80, 0, 560, 480), its left, top, right and bottom are
     * passed as they are, and a crop of zero width or height throws.
     */
    public void configureVideo(int input_width, int input_height, Rect crop, int format) {
        if(input_width == 0 || input_height == 0) {
            throw new IllegalArgumentException("invalid video size: "
                    + input_width + "x" + input_height);
        }
        int crop_x = 0;
        int crop_y = 0;
        int crop_right = input_width;
        int crop_bottom = input_height;

        if(crop != null) {
            if(crop.width() == 0 || crop.height() == 0) {
                throw new IllegalArgumentException("invalid crop: " + crop);
            }
            crop_x = crop.left;
            crop_y = crop.top;
            crop_right = crop.right;
            crop_bottom = crop.bottom;
        }

        _configureVideo(input_width, input_height, crop_x, crop_y, crop_right, crop_bottom, format);
    }

    public void setVideoEncoderPreset(String name) {
        _setVideoEncoderPreset(name);
    }

    public void setAudioInLink(NativeAudioLink sink) {

    }

    public void setAudioInLink(ByteBufferToFramePortLink sink) {
        _setAudioInLink(sink);
    }

    public void setVideoInLink(BitmapToFramePortLink sink) {
        _setVideoInLink(sink);
    }

    public void setVideoInLink(ByteBufferToFramePortLink sink) {
        _setVideoInLink(sink);
    }

    /**
     * Registers the native recorder with the session under the ID the session assigned in
     * addElement; a negative result makes MediaSession.prepare stop and return it.
     */
    @Override
    public int prepare(MediaSession s) {
        return _prepare(s, _ID);
    }

    @Override
    public boolean start(MediaSession s, boolean delayed) {
        _start();
        return true;
    }

    @Override
    public void flush(MediaSession s) {
    }

    /**
     * Dropping both messages after the native stop means a later end-of-stream or progress event
     * from this run sends nothing.
     */
    @Override
    public void stop(MediaSession s) {
        _stop();
        _CompletionMessage = null;
        _ProgressMessage = null;
    }

    @Override
    public void release() {
        _release();
    }

    public void abort() {
        _abort();
    }

    @Override
    public void setID(int id) {
        _ID = id;
    }

    @Override
    public int getID() {
        return _ID;
    }

    /**
     * The message is sent at most once, so set a new one before each recording whose completion
     * should be reported.
     */
    public void setCompletionMessage(Message message) {
        _CompletionMessage = message;
    }

    public synchronized void setProgressMessage(Message message) {
        _ProgressMessage = message;
    }

    /**
     * Called on the session thread for events addressed to this element's ID. Either end-of-stream
     * event sends the completion message once. A progress event copies arg1 into the message's
     * arg2, sends it and clears it, so the caller must set a fresh progress message to receive the
     * next report. Any other event throws.
     */
    @Override
    public void onMessage(int what, int arg1) {
        switch(what) {
        case MediaEvent.END_OF_STREAM:
        case MediaEvent.JNI_END_OF_STREAM:
            if(_CompletionMessage != null) {
                Message message = _CompletionMessage;
                _CompletionMessage = null;
                message.sendToTarget();
            }
            break;
        case MediaEvent.JNI_PROGRESS:
            // progress report, arg1 is passed on as arg2
            synchronized(this) {
                if(_ProgressMessage != null) {
                    _ProgressMessage.arg2 = arg1;
                    _ProgressMessage.sendToTarget();
                    _ProgressMessage = null;
                }
            }
            break;
        default:
            throw new UnsupportedOperationException();
        }
    }

    private int _ID;
    private Message _CompletionMessage;
    private Message _ProgressMessage;
    private native void _initialize();
    private native void _release();
    private native void _abort();
    private native void _setAudioInLink(ByteBufferToFramePortLink queue);
    private native void _configureVideo(int input_width,
            int input_height,
            int crop_x,
            int crop_y,
            int crop_right,
            int crop_bottom,
            int format);
    private native void _setOutput(String path);
    private native void _setVideoEncoderPreset(String name);
    private native void _setVideoInLink(ANativeObject queue);
    private native int _prepare(MediaSession session, int id);
    private native int _start();
    /** Stop recording */
    private native void _stop();
    /**
     * use to write frame segmentedly
     */
    private native void _writeImageData(byte[] imgBytes, int width, int height, int rotate, int flipH);
    private native int _writeBitmap(Bitmap b, int format);

    private native void _writeVideoEOS();
}
