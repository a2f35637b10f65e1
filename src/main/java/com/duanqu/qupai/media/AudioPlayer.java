/*
 * Plays mono 16-bit PCM at 44100 Hz through a streaming AudioTrack fed by a sample scheduler.
 * prepare hands the playback runnable to the scheduler, and start starts both the scheduler and
 * the track. stop halts the track and detaches the runnable, and release frees the track. Each run
 * of the runnable takes one sample and writes all of its bytes to the track.
 */
package com.duanqu.qupai.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

import unnamed.aru;

public class AudioPlayer implements MediaElement {
    private static final String TAG = "AudioPlayer";
    private AudioTrack mTrack;
    /**
     * Source of samples; its input link and timeline are set through setInLink and setTimeline.
     */
    private final MediaSampleScheduler mQueue = new MediaSampleScheduler();
    private int mID;
    private MediaTimeline mTimeline;
    private MediaSession mSession;

    public AudioPlayer() {
        int buf_size = AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The track is built with the minimum buffer size for this fixed format, so construction
        // alone allocates it.
        mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, buf_size, AudioTrack.MODE_STREAM);
    }

    public void setTimeline(MediaTimeline s) {
        mTimeline = s;
        mQueue.setTimeline(s);
    }

    @Override
    public int prepare(MediaSession s) {
        mSession = s;
        mQueue.attach(mPlaybackRunnable);

        return 0;
    }

    @Override
    public boolean start(MediaSession s, boolean isSeek) {
        mQueue.start();
        mTrack.play();

        return true;
    }

    @Override
    public void flush(MediaSession s) {
        mQueue.flush();
    }

    @Override
    public void stop(MediaSession s) {
        mTrack.stop();
        mQueue.detach();
    }

    @Override
    public void release() {
        mTrack.release();
    }

    @Override
    public void setID(int id) {
        mID = id;
    }

    @Override
    public int getID() {
        return mID;
    }

    @Override
    public void onMessage(int type, int number) {
        // This element accepts no messages; any call throws.
        throw new UnsupportedOperationException();
    }

    public void setInLink(MediaSampleInLink queue) {
        mQueue.setInLink(queue);
    }

    private final Runnable mPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            MediaSample sample = mQueue.dequeueSample(true);

            // An empty queue skips this run without writing anything.
            if (sample == null) {
                aru.e(TAG, "audio buffer underflow");

                return;
            }

            ByteBuffer buf = (ByteBuffer) sample.getPayload();

            while (buf.hasRemaining()) {
                // Writes from the backing array, so payloads must be heap buffers; a partial write
                // advances the position and the loop writes the rest.
                int bytes_written = mTrack.write(buf.array(), buf.position(), buf.remaining());
                // A zero or negative result ends the loop; the sample is still released below.
                if (bytes_written <= 0) {
                    break;
                }
                buf.position(buf.position() + bytes_written);
            }

            // Returns the sample to its pool once all of it has been written or writing failed.
            sample.release();
        }
    };
}
