/*
 * Records mono 16-bit PCM at 44100 Hz from the default audio source and pushes each chunk to an
 * output link as a timestamped sample. onSetup sizes the buffer and creates the recorder, and
 * onCreate starts recording and posts the first read. Each read reposts itself on the device's
 * looper, so reading runs until onDestroy removes pending reads. While not recording, only the
 * latest chunk is kept; onStart resets the count and emits that chunk first, at timestamp zero.
 * Timestamps and durations are in microseconds, derived from the running sample count.
 */
package com.duanqu.qupai.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;

import unnamed.aru;

public class AudioCapture extends ACaptureDevice {

    private static final String TAG = "AudioCapture";

    private final static int WHAT_READ = 0;

    /**
     * Shared by every instance; the target instance travels in msg.obj, so each posted read must
     * carry this as its object.
     */
    private static final Handler.Callback _HandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            AudioCapture self = (AudioCapture)msg.obj;

            switch (msg.what) {
            case WHAT_READ:
                self.doReadData();
                break;

            default:
                break;
            } // ~switch

            return false;
        }
    };
    
    private int _SampleRate = 44100;

    private AudioRecord _Recorder;

    private int _BufferSize;

    private int _SampleSize;

    private MediaSampleOutLink _OutLink;

    private MediaSample.Alloc _Alloc;

    private boolean _Recording = false;

    /**
     * Samples emitted since the last start or clear, counted as 16-bit mono frames; drives
     * timestamps and getDuration.
     */
    private long _SampleCount = 0;

    /**
     * Most recent chunk read while not recording; the older chunk it replaces is released.
     */
    private ByteBufferSample _LastSample;

    private final Handler _Handler;

    public AudioCapture(Looper looper, String id) {
        super(looper, id);

        _Handler = new Handler(getLooper(), _HandlerCallback);
    }
    
    public AudioCapture() {
        this(null, null);
    }

    public void setOutPortLink(MediaSampleOutLink out) {
        _OutLink = out;
    }

    public void setSampleAlloc(MediaSample.Alloc alloc) {
        _Alloc = alloc;
    }

    public int getSampleRate() {
        return _SampleRate;
    }

    public int getSampleDepth() {
        return 16;
    }

    public int getChannelCount() {
        return 1;
    }

    public int getBufferSize() {
        return _BufferSize;
    }

    @Override
    protected boolean onSetup() {
        int config = AudioFormat.CHANNEL_IN_MONO;
        int format = AudioFormat.ENCODING_PCM_16BIT;

        _BufferSize = AudioRecord.getMinBufferSize(
                _SampleRate, config, format
        );

        if (_BufferSize <= 0) {
            return false;
        }

        // Bytes per sample: one channel of 16-bit PCM.
        _SampleSize = 2;

        final int source = AudioSource.DEFAULT;

        _Recorder = AudioUtil.getRecorder(
                source, _SampleRate, config, format, _BufferSize
        );

        return _Recorder != null;
    }

    @Override
    protected boolean onCreate() {
        try {
            _Recorder.startRecording();
        } catch (Throwable tr) {
            aru.b(TAG, "startRecording failed", tr);

            _Recorder.release();
            _Recorder = null;
            
            return false;
        }

        // Starts the read loop; the allocator and output link must be set before this message is
        // handled.
        _Handler.obtainMessage(WHAT_READ, this).sendToTarget();

        return true;
    }

    public long getSampleCount() {
        return _SampleCount;
    }

    public long getDuration() {
        // Microseconds covered so far, e.g. 44100 samples gives 44100 * 1000000 / 44100 = 1000000.
        return _SampleCount * 1000000 / _SampleRate;
    }

    public void clear() {
        _SampleCount = 0;
    }

    @Override
    protected boolean onStart() {
        _Recording = true;
        _SampleCount = 0;

        writeSavedSample();

        return true;
    }

    @Override
    protected void onStop() {
        _Recording = false;
    }

    @Override
    protected void onDestroy() {
        try {
            _Recorder.stop();
        } catch (Throwable tr) {
            aru.b(TAG, "stop failed", tr);
        }
        _Recorder.release();
        _Recorder = null;

        clearSavedSample();
        clearRead();
    }

    private void writeSample(ByteBufferSample sample) {
        // The timestamp is taken before this chunk is counted, so it marks the chunk's start:
        // after 2048 samples the next chunk is stamped 2048 * 1000000 / 44100 = 46439.
        sample.setTimestamp(_SampleCount * 1000 * 1000 / _SampleRate);
        _SampleCount += sample.getPayload().limit() / _SampleSize;

        _OutLink.writeSample(sample);
    }

    private void writeSavedSample() {
        if (_LastSample != null) {
            writeSample(_LastSample);
            _LastSample = null;
        }
    }

    private void saveSample(ByteBufferSample sample) {
        if (_LastSample != null) {
            _LastSample.release();
        }

        _LastSample = sample;
    }

    private void clearSavedSample() {
        if (_LastSample != null) {
            _LastSample.release();
            _LastSample = null;
        }
    }
    
    private void doReadData() {
        ByteBufferSample sample = (ByteBufferSample) _Alloc.allocSample();
        ByteBuffer buffer = sample.getPayload();

        int rb = _Recorder.read(buffer, buffer.capacity());

        if (rb < 0) {
            aru.e(TAG, "AudioRecord read error: " + rb);
            sample.release();
        }
        else {
            // Limits the payload to the bytes actually read, so the sample count and downstream
            // consumers see only real data.
            buffer.limit(rb);
            buffer.position(0);

            if (_Recording) {
                writeSample(sample);
            } else {
                saveSample(sample);
            }

            // The read is reposted only after a successful read, so a read error ends the loop.
            _Handler.obtainMessage(WHAT_READ, this).sendToTarget();
        }
    }

    private void clearRead() {
        // Drops any read still queued so the loop does not continue after the recorder has been
        // released.
        _Handler.removeMessages(WHAT_READ);
    }

}
