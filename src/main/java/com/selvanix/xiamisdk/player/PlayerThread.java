/*
 * Plays one audio source on a worker thread: a NativeDecoder opens the path and yields PCM bytes
 * that are written to a streaming AudioTrack. run() loops on playerState: NONE waits for
 * setInputPath to move it to INIT, INIT opens the decoder and track and moves to PLAY, PLAY moves
 * one buffer per pass, and CLOSE releases both and ends the loop. Other threads steer it through
 * atomics: mediaPlay, mediaPause and mediaStop set audioTrackState, which the loop applies to the
 * track, while mediaRelease or a native crash sets CLOSE. Progress and failures reach the Handler
 * as MEDIA_* messages, with MEDIA_ERROR_* codes in arg1 of MEDIA_ERROR; on exit the handler is
 * cleared, the state becomes EXIT and the release callback runs if one is set.
 */
package com.selvanix.xiamisdk.player;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvanix.xiamisdk.exception.InitPlayerThreadException;

import fm.xiami.ffmpegdecoder.NativeDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerThread implements Runnable,
		NativeDecoder.OnAudioBufferingUpdateListener,
		NativeDecoder.OnNativeCrashedListener,
		NativeDecoder.OnAutoDownloadCompleteListener {

	private static final String TAG = "PlayerThread";

	public static final int MEDIA_NOP = 0;
	public static final int MEDIA_PREPARED = 1;
	public static final int MEDIA_PLAYBACK_COMPLETE = 2;
	public static final int MEDIA_BUFFERING_UPDATE = 3;
	public static final int MEDIA_SEEK_COMPLETE = 4;
	public static final int MEDIA_SET_VIDEO_SIZE = 5;
	public static final int MEDIA_AUTO_DOWNLOAD_COMPLETE = 6;
	public static final int MEDIA_TIMED_TEXT = 99;
	public static final int MEDIA_ERROR = 100;
	public static final int MEDIA_INFO = 200;

	public static final int MEDIA_ERROR_UNKNOW = 1;
	public static final int MEDIA_ERROR_NATIVE_INIT_FAILED = 2;
	public static final int MEDIA_ERROR_NATIVE_OPENINPUT_FAILED = 3;
	public static final int MEDIA_ERROR_AUDIOTRACK_INIT_FAILED = 4;
	public static final int MEDIA_ERROR_NATIVE_CRASHED = 5;

	/**
	 * Requested track states; callers write them, and openInput and readBuffer apply them to the
	 * AudioTrack on the player thread.
	 */
	public static final int AUDIOTRACK_PLAY = 0xA1;
	public static final int AUDIOTRACK_PAUSE = 0xA2;
	public static final int AUDIOTRACK_STOP = 0xA3;

	/**
	 * Player loop states; STATE_EXIT is set only after run() has left its loop.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_INIT = 2;
	public static final int STATE_PLAY = 3;
	public static final int STATE_CLOSE = 4;
	public static final int STATE_EXIT = 5;

	private String path;
	private boolean autoDownload = false;

	private NativeDecoder mDecoder;
	private AtomicInteger playerState = new AtomicInteger(STATE_NONE);
	/**
	 * Keeps run() looping; it is cleared only in the CLOSE branch.
	 */
	private AtomicBoolean threadFlag = new AtomicBoolean(true);
	private AudioTrack mAudioTrack;
	private int samplerate;
	private int channel;
	private int audioformat;
	private int mAudioMinBufSize;
	private int mAudioBufSize;
	private Handler eventHandler;
	private int streamType;
	private AtomicInteger audioTrackState = new AtomicInteger(AUDIOTRACK_STOP);
	/**
	 * Set only once the INIT to PLAY switch succeeds; mediaRelease reads it to decide whether to
	 * write CLOSE.
	 */
	private AtomicBoolean isInitialed = new AtomicBoolean(false);
	/**
	 * Set by mediaRelease; at exit it decides whether a pending completion or error message is
	 * dropped.
	 */
	private AtomicBoolean isReleased = new AtomicBoolean(false);
	/**
	 * Per instance, so each PlayerThread reads decoded PCM into its own 1 MiB array; each
	 * read asks for at most mAudioBufSize bytes.
	 */
	private byte[] buffer = new byte[1024 * 1024];
	private OnReleaseCallBackListener mReleaseCallBackListener;

	/**
	 * Without a path the thread idles in STATE_NONE until setInputPath is called.
	 */
	public PlayerThread(int streamType, Handler handler, boolean isAutoDownload) {
		eventHandler = handler;
		this.streamType = streamType;
		autoDownload = isAutoDownload;
		playerState.set(STATE_NONE);
	}

	public PlayerThread(String path, int streamType, Handler handler,
			boolean isAutoDownload) {
		this(streamType, handler, isAutoDownload);
		setInputPath(path);
	}

	private void initialDecoder() {
		isInitialed.set(false);
		// A new decoder is built for each init, with this object as its buffering, crash and
		// auto-download listener.
		mDecoder = new NativeDecoder();
		mDecoder.setOnAudioBufferingUpdateListener(this);
		mDecoder.setOnNativeCrashedListener(this);
		mDecoder.setOnAutoDownloadCompleteListener(this);
		// A failed native init posts an error but does not stop here; openInput still runs and
		// reports its own failure.
		if (mDecoder.initAudioPlayer() < 0) {
			if (eventHandler != null) {
				Log.d(TAG, "initialDecoder");
				Message msg = eventHandler.obtainMessage(MEDIA_ERROR,
						MEDIA_ERROR_NATIVE_INIT_FAILED, 0);
				eventHandler.sendMessage(msg);
			}
		}
		// Resets the request to STOP, so a mediaPlay made before this point is overwritten.
		audioTrackState.set(AUDIOTRACK_STOP);
	}

	public void setInputPath(String path) {
		if (path != null) {
			try {
				// http URLs are kept as given; other paths are percent-decoded, e.g.
				// "/sdcard/a%20b.mp3" becomes "/sdcard/a b.mp3", and URLDecoder also turns '+'
				// into a space.
				if (path.startsWith("http")) {
					this.path = path;
				} else {
					this.path = URLDecoder.decode(path, "UTF-8");
				}
				Log.d(TAG, "path: " + this.path);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// A malformed escape makes decode throw; the fallback replaces only "%20", so
				// "a%20b%zz" becomes "a b%zz".
				this.path = path.replaceAll("%20", " ");
				Log.d(TAG, "path: " + this.path);
			}
			// The first path moves NONE to INIT; a later call finds another state and sets CLOSE,
			// so a second path ends the thread rather than switching source.
			if (!playerState.compareAndSet(STATE_NONE, STATE_INIT)) {
				playerState.set(STATE_CLOSE);
			}
		}
	}

	public int getPlayerState() {
		return playerState.get();
	}

	public void mediaPlay() {
		audioTrackState.set(AUDIOTRACK_PLAY);
	}

	public void mediaPause() {
		// Pause only takes effect from PLAY; while stopped, the state stays STOP.
		audioTrackState.compareAndSet(AUDIOTRACK_PLAY, AUDIOTRACK_PAUSE);
	}

	public void mediaStop() {
		audioTrackState.set(AUDIOTRACK_STOP);
	}

	public void mediaRelease() {
		isReleased.set(true);
		if (mDecoder != null) {
			// Stops the native decoder at once, before the loop gets to CLOSE.
			mDecoder.stopImmediately();
		}
		// If the loop is inside initPlayer, CLOSE written here makes the later compareAndSet(INIT,
		// PLAY) fail, so the loop closes instead of playing.
		if (isInitialed.get() || playerState.get() == STATE_INIT || playerState.get() == STATE_NONE) {	
			playerState.set(STATE_CLOSE);
			Log.d(TAG, "set close" + threadFlag.get());
		} else {
			Log.d(TAG, "wait until initial finished");
		}
	}

	public void setReleaseCallBackListener(OnReleaseCallBackListener listener) {
		mReleaseCallBackListener = listener;
	}

	public boolean isPlaying() {
		return (mAudioTrack != null
				&& mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && playerState
					.get() == STATE_PLAY);
	}

	public long getDuration() {
		if (playerState.get() == STATE_PLAY && mDecoder != null) {
			// Returns the decoder value divided by 1000, or -1 outside STATE_PLAY.
			return mDecoder.getDuration() / 1000;
		}
		return -1;
	}

	public long getCurrentPosition() {
		if (playerState.get() == STATE_PLAY && mDecoder != null) {
			// Scales the decoder position by 1000, e.g. 12.5 gives 12500; -1 outside STATE_PLAY.
			return (long) (mDecoder.getCurrentPosition() * 1000.0);
		}
		return -1;
	}

	public int getCachePercent() {
		if (playerState.get() == STATE_PLAY && mDecoder != null) {
			return mDecoder.getCachePercent();
		}
		return -1;
	}

	public int isDownloadOver() {
		if (playerState.get() == STATE_PLAY && mDecoder != null) {
			return mDecoder.isDownloadOver();
		}
		// Returns 0 here, not -1 as the other getters do.
		return 0;
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (mAudioTrack != null
				&& mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			mAudioTrack.setStereoVolume(leftVolume, rightVolume);
		}
	}

	public void seekTo(long msec) throws InitPlayerThreadException {
		if (playerState.get() != STATE_PLAY || mDecoder == null) {
			// Seeking is allowed only in STATE_PLAY with a decoder present.
			throw new InitPlayerThreadException("InitPlayerThreadException");
		}

		// The caller's msec is multiplied by 1000 for the decoder, e.g. 1500 becomes 1500000.
		mDecoder.seekTo(msec * 1000L);

		if (eventHandler != null) {
			// Seek complete is posted as soon as the native seekTo returns.
			eventHandler.sendEmptyMessage(MEDIA_SEEK_COMPLETE);
		}
	}

	private boolean initPlayer() {
		// A false result makes run() set CLOSE, so a missing handler or path ends the thread.
		if (eventHandler == null || path == null) {
			Log.e(TAG, "param is null");
			return false;
		}

		initialDecoder();

		return openInput();
	}

	private boolean openInput() {
		if (mDecoder.openInput(path, autoDownload) < 0) {
			if (eventHandler != null) {
				Message msg = eventHandler.obtainMessage(MEDIA_ERROR,
						MEDIA_ERROR_NATIVE_OPENINPUT_FAILED, 0);
				eventHandler.sendMessage(msg);
			}
			return false;
		}

		samplerate = mDecoder.getSamplerate();
		channel = mDecoder.getChannel();
		audioformat = mDecoder.getAudioFormat();

		try {
			// Channel 1 maps to mono and any other count to stereo; audioformat 16 maps to 2
			// (ENCODING_PCM_16BIT), 8 to 3 (ENCODING_PCM_8BIT), and any other value to 16-bit.
			mAudioMinBufSize = AudioTrack.getMinBufferSize(
					samplerate,
					channel == 1 ? AudioFormat.CHANNEL_OUT_MONO
							: AudioFormat.CHANNEL_OUT_STEREO,
					audioformat == 16 ? 2
							: (audioformat == 8 ? 3
									: AudioFormat.ENCODING_PCM_16BIT));
			// The track buffer is three times the minimum, and the same size caps each decoder
			// read, e.g. a minimum of 8192 gives 24576 bytes, well inside the 1 MiB array.
			mAudioBufSize = mAudioMinBufSize * 3;
			Log.d("AudioPlayer", "mAudioMinBufSize = " + mAudioMinBufSize);
			mAudioTrack = new AudioTrack(
					streamType,
					samplerate,
					channel == 1 ? AudioFormat.CHANNEL_OUT_MONO
							: AudioFormat.CHANNEL_OUT_STEREO,
					audioformat == 16 ? 2
							: (audioformat == 8 ? 3
									: AudioFormat.ENCODING_PCM_16BIT),
					mAudioBufSize, AudioTrack.MODE_STREAM);

			// Applies whatever request arrived after initialDecoder reset it to STOP.
			switch (audioTrackState.get()) {
			case AUDIOTRACK_PLAY:
				if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.play();
				}
				break;
			case AUDIOTRACK_PAUSE:
				if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.pause();
				}
				break;
			case AUDIOTRACK_STOP:
				if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.stop();
				}
				break;
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "AudioTrack initial failed ");
			if (eventHandler != null) {
				Log.d(TAG, "openInput12");
				Message msg = eventHandler.obtainMessage(MEDIA_ERROR,
						MEDIA_ERROR_AUDIOTRACK_INIT_FAILED, 0);
				eventHandler.sendMessage(msg);
			}
			e.printStackTrace();
			return false;
		}

		// PREPARED is posted only once both the decoder and the track are set up.
		if (eventHandler != null) {
			eventHandler.sendEmptyMessage(MEDIA_PREPARED);
		}

		return true;
	}

	/**
	 * One pass of the PLAY state: true keeps playing, false makes run() close the player.
	 */
	private boolean readBuffer() {
		if (eventHandler == null || path == null) {
			Log.d(TAG, "param is null");
			return false;
		}

		if (mAudioTrack == null) {
			return true;
		}

		if (audioTrackState.get() == AUDIOTRACK_PLAY) {
			if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				// play() is called on every pass, so a track paused or stopped earlier resumes as
				// soon as PLAY is requested.
				mAudioTrack.play();
			}

			if (mDecoder == null) {
				if (eventHandler != null) {
					Log.d(TAG, "readBuffer");
					Message msg = eventHandler.obtainMessage(MEDIA_ERROR,
							MEDIA_ERROR_UNKNOW, 0);
					eventHandler.sendMessage(msg);
				}
				return false;
			}

			// Fills buffer with up to mAudioBufSize bytes and returns the count; in MODE_STREAM
			// the write that follows blocks, pacing this loop to playback.
			int bufSize = mDecoder.getAudioBuf(buffer, mAudioBufSize);
			// A read of zero or fewer bytes counts as end of stream. The track
			// stops, completion is posted, and the false return makes run() close the player.
			if (bufSize <= 0) {
				Log.d(TAG, "buf end, get last bufSize is " + bufSize);
				
				if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.stop();
				}

				if (eventHandler != null) {
					eventHandler.sendEmptyMessage(MEDIA_PLAYBACK_COMPLETE);
				}

				return false;
			}
			mAudioTrack.write(buffer, 0, bufSize);
		} else {
			if (audioTrackState.get() == AUDIOTRACK_PAUSE) {
				// Pause and stop are reapplied on each idle pass; a new request or a CLOSE is
				// noticed within about one second.
				if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.pause();
				}
			} else if (audioTrackState.get() == AUDIOTRACK_STOP) {
				if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.stop();
				}
			}

			// idle while not playing
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private void closePlayer() {
		if (mAudioTrack != null) {
			// The track is released before the decoder.
			mAudioTrack.release();
		}
		if (mDecoder != null) {
			mDecoder.release();
		}
	}

	@Override
	public void run() {
		while (threadFlag.get()) {
			if (playerState.get() == STATE_NONE) {
				try {
					// Polls every 100 ms until a path arrives.
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (playerState.get() == STATE_INIT) {
				Log.d(TAG, "STATE_INIT");
				if (initPlayer()) {
					// compareAndSet keeps a CLOSE set during init by mediaRelease or
					// onNativeCrashed from being overwritten with PLAY.
					boolean isSuccess = playerState.compareAndSet(STATE_INIT,
							STATE_PLAY);
					if (isSuccess) {
						isInitialed.set(true);
					}
				} else {
					playerState.set(STATE_CLOSE);
				}
			} else if (playerState.get() == STATE_PLAY) {
				if (!readBuffer()) {
					playerState.set(STATE_CLOSE);
				}
			} else if (playerState.get() == STATE_CLOSE) {
				Log.d(TAG, "STATE_CLOSE");
				closePlayer();
				isInitialed.set(false);
				// Ends the loop only after both resources have been released.
				threadFlag.set(false);
			}
		}

		Log.d(TAG, "exit");

		// Drops queued events and clears the handler, so no further events are posted once the
		// thread has exited. A completion or error is dropped only for a released player; one
		// that ended or failed by itself still reports it.
		if (eventHandler != null) {
			eventHandler.removeMessages(MEDIA_BUFFERING_UPDATE);
			eventHandler.removeMessages(MEDIA_AUTO_DOWNLOAD_COMPLETE);
			if (isReleased.get()) {
				eventHandler.removeMessages(MEDIA_PLAYBACK_COMPLETE);
				eventHandler.removeMessages(MEDIA_ERROR);
			}
			eventHandler.removeMessages(MEDIA_SEEK_COMPLETE);
			eventHandler = null;
		}

		// EXIT is set after the handler is cleared, and the release callback runs last.
		playerState.set(STATE_EXIT);

		if (mReleaseCallBackListener != null) {
			Log.d(TAG, "release callback");
			mReleaseCallBackListener.onReleaseCallBack();
			mReleaseCallBackListener = null;
		}
	}

	@Override
	public void onAudioBufferingUpdate(int percent) {
		if (eventHandler != null) {
			Message msg = eventHandler.obtainMessage(MEDIA_BUFFERING_UPDATE,
					percent, 0);
			eventHandler.sendMessage(msg);
		}
	}

	@Override
	public void onNativeCrashed(int signal) {
		Log.e(TAG, "onNativeCrashed");
		// The signal is ignored; the loop releases everything on its next pass through CLOSE.
		playerState.set(STATE_CLOSE);
	}

	@Override
	public void onAutoDownloadComplete(String url) {
		if (eventHandler != null) {
			Message msg = eventHandler.obtainMessage(
					MEDIA_AUTO_DOWNLOAD_COMPLETE, 0, 0);
			Bundle bundle = new Bundle();
			// The downloaded URL travels in the message Bundle under the key "path".
			bundle.putString("path", url);
			msg.setData(bundle);
			eventHandler.sendMessage(msg);
		}
	}

	/**
	 * Called on the player thread after run() has finished, when the state is already STATE_EXIT.
	 */
	public static interface OnReleaseCallBackListener {
		public void onReleaseCallBack();
	}
}
