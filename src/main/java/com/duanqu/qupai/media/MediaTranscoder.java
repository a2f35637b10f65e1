/*
 * Builds a transcoding pipeline in a MediaSession and reports its events back on a Handler. Video
 * flows from the decoder through a bitmap link, a ThumbnailGrabber and a frame link into the
 * recorder, and audio takes the same route through byte-buffer links and a plain PassThrough.
 * start gives the grabber and recorder Messages for the thumbnail, progress and completion events.
 * These come back through the static _Callback on the looper's thread and are turned into Listener
 * calls. A listener must be set before start, and abort and stop clear it so no later events reach
 * it.
 */
package com.duanqu.qupai.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.bean.VideoFilterType;

import unnamed.Logger3;

public class MediaTranscoder {
    /**
     * Minimum rise, in percentage points, between two onProgress reports; smaller gains are held
     * back.
     */
    public static final int PROGRESS_STEP = 5;
    public static final int IMAGE_FORMAT_RGBA = 0;

    private static final String TAG = "MediaTrans";

    /**
     * Message codes routed by _Callback; each message carries its transcoder in obj.
     */
    private static final int WHAT_DECODE_COMPLETE = 0;
    private static final int WHAT_ENCODE_COMPLETE = 1;
    private static final int WHAT_THUMBNAIL = 2;
    private static final int WHAT_PROGRESS = 3;

    public interface ImageTransform {
        void transform(Bitmap image, VideoBean mediaDesc);
    }

    public interface Listener {
        void onCompletion(MediaTranscoder mt);

        /**
         * @param progress between 0 and 100
         */
        void onProgress(MediaTranscoder mt, int progress);

        void onThumbnail(MediaTranscoder mt, String output, int duration);
    }

    private ImageTransform _Transform;
    private Listener _Listener;
    private String _OutputFile;
    private long _OutputDuration;
    /**
     * Sum of videoTimes over the input list, in the same units as the timestamps given to
     * onProgress; it is the divisor for percentages.
     */
    private int _Duration;
    /**
     * Last percentage reported to the listener, reset to 0 by start.
     */
    private int _Progress;
    private boolean _Started;

    private VideoBean[] _List;
    private boolean _PrimaryTrackMute;

    private final MediaSession _Session = new MediaSession();
    private final MediaDecoder _Decoder = new MediaDecoder();
    private final MediaRecorder _Recorder = new MediaRecorder();
    private final FrameToBitmapPortLink _VideoDecoderLink = new FrameToBitmapPortLink();
    private final BitmapToFramePortLink _VideoEncoderLink = new BitmapToFramePortLink();
    private final FrameToByteBufferPortLink _AudioDecoderLink = new FrameToByteBufferPortLink();
    private final ByteBufferToFramePortLink _AudioEncoderLink = new ByteBufferToFramePortLink();
    private ThumbnailGrabber _VideoPassThrough;
    private final PassThrough _AudioPassThrough = new PassThrough("Audio");

    /**
     * Shared by all instances, so the target transcoder travels in msg.obj and WHAT_PROGRESS
     * carries its timestamp in arg2; returning true means the Handler does no further handling.
     */
    private static final Handler.Callback _Callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MediaTranscoder tr = (MediaTranscoder) msg.obj;
            switch (msg.what) {
                case WHAT_DECODE_COMPLETE:
                    tr.onDecodeComplete();
                    break;

                case WHAT_ENCODE_COMPLETE:
                    tr.onEncodeComplete();
                    break;

                case WHAT_PROGRESS:
                    tr.onProgress(msg.arg2);
                    break;

                case WHAT_THUMBNAIL:
                    tr.onThumbnail();
                    break;
            }
            return true;
        }
    };

    private final Handler _Handler;

    /**
     * Adds eight elements to the session, then wires decoder to decoder links, to pass-throughs,
     * to encoder links, to recorder, for both video and audio. A supplied grabber replaces the
     * default video pass-through; a null looper falls back to the calling thread's looper, which
     * then receives every callback.
     */
    public MediaTranscoder(Looper looper, ThumbnailGrabber vpt) {

        _VideoPassThrough = (vpt != null) ? vpt : new ThumbnailGrabber("Video");

        _Session.addElement(_VideoPassThrough);
        _Session.addElement(_AudioPassThrough);
        _Session.addElement(_VideoEncoderLink);
        _Session.addElement(_VideoDecoderLink);
        _Session.addElement(_AudioDecoderLink);
        _Session.addElement(_AudioEncoderLink);
        _Session.addElement(_Decoder);
        _Session.addElement(_Recorder);

        _VideoPassThrough.setInLink(_VideoDecoderLink);
        _VideoPassThrough.setOutLink(_VideoEncoderLink);

        _AudioPassThrough.setInLink(_AudioDecoderLink);
        _AudioPassThrough.setOutLink(_AudioEncoderLink);

        _Recorder.setVideoInLink(_VideoEncoderLink);
        _Recorder.setAudioInLink(_AudioEncoderLink);

        _Decoder.setVideoOutLink(_VideoDecoderLink);
        _Decoder.setAudioOutLink(_AudioDecoderLink);

        if (looper == null) {
            looper = Looper.myLooper();
        }
        _Handler = new Handler(looper, _Callback);
    }

    public MediaTranscoder(Looper looper) {
        this(looper, null);
    }

    public void setImageTransform(ImageTransform tf) {
        _Transform = tf;
    }

    public void setListener(Listener listener) {
        _Listener = listener;
    }

    /**
     * Ignored with a log if already running, and throws when no listener is set. Each call gives
     * the grabber and recorder fresh messages, since a sent Message cannot be reused. A negative
     * result from session preparation is only logged: nothing starts and the listener hears
     * nothing, yet _Started stays true, so a new start is refused until stop.
     */
    public void start(VideoBean[] list, String audio, String output, String thumb_output) {
        if (_Started) {
            Logger3.error(TAG, "already started");
            return;
        }

        if (_Listener == null) {
            throw new NullPointerException("completion listener must not be null");
        }

        _Progress = 0;
        _Duration = 0;

        _VideoPassThrough.setThumbnailOutput(thumb_output);
        _VideoPassThrough.setOutputMessage(_Handler.obtainMessage(WHAT_THUMBNAIL, this));

        _AudioDecoderLink.configureAudio(40960, true);
        _AudioEncoderLink.configureAudio(44100, 1);

        configure(_Recorder, _Decoder, _VideoDecoderLink, _VideoEncoderLink, list);

        _Recorder.setOutput(output);
        _Recorder.setCompletionMessage(_Handler.obtainMessage(WHAT_ENCODE_COMPLETE, this));

        _OutputFile = output;

        // Total used to scale progress, e.g. clips of 3000 and 5000 give 8000.
        for (int i = 0; i < list.length; i++) {
            VideoBean vb = list[i];
            _Duration += vb.videoTimes;
        }

        _Started = true;
        _List = list;

        _Decoder.setTrackList(list, audio);
        _Decoder.setPrimaryTrackMute(_PrimaryTrackMute);

        if (_Listener != null) {
            attachProgressMessage();
        }

        int rv = _Session.prepare();

        if (rv < 0) {
            Logger3.error(TAG, "decoder session preparation failed: " + rv);
        } else {
            _Session.start(false);
        }
    }

    /**
     * Sizes come from the first clip only. Everything is first set square on the shorter side; a
     * non-square source then keeps its own size on the decoder link while the encoder link and
     * recorder switch to portrait. Example: 640x480 gives dim0 480, a 480x480 decoder, a 640x480
     * decoder link, and 480x640 for the encoder link and recorder.
     */
    protected void configure(MediaRecorder recorder, MediaDecoder decoder,
                             FrameToBitmapPortLink videoDecoderLink,
                             BitmapToFramePortLink videoEncoderLink,
                             VideoBean[] list) {
        final int srcWidth = list[0].videoWidth;
        final int srcHeight = list[0].videoHeight;
        final int dim0 = Math.min(srcWidth, srcHeight);

        videoDecoderLink.configure(dim0, dim0);
        videoEncoderLink.configure(dim0, dim0);
        decoder.configureVideo(dim0, dim0);
        recorder.configureVideo(dim0, dim0, null, 0);

        if (srcWidth != srcHeight) {
            final int width = Math.min(srcWidth, srcHeight);
            final int height = Math.max(srcWidth, srcHeight);

            recorder.configureVideo(width, height, null, 0);

            videoDecoderLink.configure(srcWidth, srcHeight);
            videoEncoderLink.configure(width, height);

        }
    }

    /**
     * Returns false if not started or if the listener is already gone through completion, abort or
     * stop. Otherwise it stops the recorder and drops the listener so no further events reach it;
     * _Started stays true, so stop is still needed before a new start.
     */
    public boolean abort() {
        if (!_Started) {
            Logger3.error(TAG, "not started, cannot abort");
            return false;
        }

        if (_Listener == null) {
            Logger3.error(TAG, "already completed, cannot abort");
            return false;
        }

        _Recorder.abort();
        _Listener = null;

        return true;
    }

    public void stop() {
        if (!_Started) {
            Logger3.error(TAG, "not started, cannot stop");
            return;
        }

        _Listener = null; // cancel on-going callbacks

        // Queued progress, thumbnail and completion messages are dropped only after the session
        // has been stopped.
        _Session.stop();
        _Handler.removeCallbacksAndMessages(null);

        _Started = false;
    }

    private void onDecodeComplete() {

    }

    /**
     * Reports completion at most once, since the listener is cleared after the call, and an
     * aborted or stopped run has no listener to call. The output duration is read from the audio
     * encoder link.
     */
    private void onEncodeComplete() {
        _OutputDuration = _AudioEncoderLink.getDuration();

        if (_Listener != null) {
            _Listener.onCompletion(this);
            _Listener = null;
        }
    }

    /**
     * Example: with _Duration 8000, timestamp 2000 gives 25; if _Progress is 20, the gain of 5
     * meets PROGRESS_STEP and is reported, while 23 would not be.
     */
    private void onProgress(int timestamp_ms) {
        if (timestamp_ms > _Duration) {
            Logger3.error(TAG, "progress exceeds duration: " + timestamp_ms + " > " + _Duration);
            timestamp_ms = _Duration; // clamp value to prevent problems
        }
        int progress = timestamp_ms * 100 / _Duration;

        if (progress - _Progress >= PROGRESS_STEP) {
            _Progress = progress;
            if (_Listener != null) {
                _Listener.onProgress(this, _Progress);
            }
        }

        // A fresh progress message is attached after every report, even a withheld one, so the
        // recorder can keep sending updates.
        attachProgressMessage();
    }

    /**
     * The duration passed is the summed input duration, not the encoded output length.
     */
    private void onThumbnail() {
        if (_Listener != null) {
            _Listener.onThumbnail(this, _VideoPassThrough.getThumbnailOutput(), _Duration);
        }
    }

    private void attachProgressMessage() {
        Message msg = _Handler.obtainMessage(WHAT_PROGRESS, this);
        _Recorder.setProgressMessage(msg);
    }

    public void release() {
        _Session.release();
    }

    public long getOutputDuration() {
        return _OutputDuration;
    }

    public String getOutputFile() {
        return _OutputFile;
    }

    public String getThumbnailFile() {
        return _VideoPassThrough.getThumbnailOutput();
    }

    public void setEffect(VideoFilterType type) {
        _Decoder.setVideoFilter(type);
    }

    public void setPrimaryTrackMute(boolean value) {
        _PrimaryTrackMute = value;
    }

}
