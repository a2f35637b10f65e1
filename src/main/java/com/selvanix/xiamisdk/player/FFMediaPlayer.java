package com.selvanix.xiamisdk.player;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selvanix.xiamisdk.exception.InitPlayerThreadException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class FFMediaPlayer implements PlayerThread.OnReleaseCallBackListener {

	public static final String TAG = "FFMediaPlayer";

	private PlayerThread player;
	private ExecutorService mExecutorService;
	private EventHandler eventHandler;
	private int streamtype = AudioManager.STREAM_MUSIC;
	private boolean autoDownload = false;
	private ArrayList<String> pathQueue = new ArrayList<String>();

	/**
	 * Must differ from every other what value handled in EventHandler: 0, 1, 2, 3, 4, 6 and 100.
	 */
	private static final int MSG_INIT = 16;

	/**
	 * Events are handled on the calling thread's looper if it has one, otherwise on the main
	 * looper. All listener callbacks run on that thread.
	 */
	public FFMediaPlayer(ExecutorService executor) {
		mExecutorService = executor;
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else {
			eventHandler = null;
		}
	}

	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException {
		// 设置播放源
		pathQueue.add(path);
		playNext();
	}

	/**
	 * With a live player whose state is not 5, only release is requested here. The release
	 * callback then posts MSG_INIT, so a new player is built only after the old one has let go.
	 * Otherwise MSG_INIT is posted at once.
	 */
	private synchronized void playNext() {
		// 如果player线程存在且状态不是5，释放当前线程
		// 否则，发送一个初始化player的信息
		if (player != null && player.getPlayerState() != 5) {
			Log.d(TAG, "player release");
			player.mediaRelease();
		} else {
			eventHandler.sendEmptyMessage(MSG_INIT);
		}
	}

	/**
	 * player线程释放的回调
	 */
	@Override
	public synchronized void onReleaseCallBack() {
		// The listener is cleared first so the old thread cannot call back into this player again.
		// A new player is started only if paths are still waiting.
		if (player != null) {
			// 将回调和player引用置空
			player.setReleaseCallBackListener(null);
			synchronized (player) {
				player = null;
			}
		}
		// 还有未播放的source则再新建一个player线程用于播放
		if (!pathQueue.isEmpty()) {
			eventHandler.sendEmptyMessage(MSG_INIT);
		}
	}

	/**
	 * 初始化player线程
	 */
	private synchronized void initPlayer() {
		player = new PlayerThread(streamtype, eventHandler, autoDownload);
		player.setReleaseCallBackListener(this);
		// player线程submit到线程池中运行
		if (mExecutorService != null) {
			// The shutdown check and submit happen under the executor's lock. If the pool is
			// already shut down, the new player is dropped and no input is set.
			synchronized (mExecutorService) {
				if (mExecutorService.isShutdown()) {
					if (player != null) {
						// 将回调和player引用置空
						player.setReleaseCallBackListener(null);
						synchronized (player) {
							player = null;
						}
					}
					return;
				}
				mExecutorService.submit(player);
			}
			openInput();
		}
		// 没有线程池时player线程直接释放
		else if (player != null) {
			// 将回调和player引用置空
			player.setReleaseCallBackListener(null);
			synchronized (player) {
				player = null;
			}
		}
	}

	/**
	 * 获取播放源，给player设置播放源
	 */
	private synchronized void openInput() {
		// 如果没有播放源了，发送错误消息
		if (pathQueue.isEmpty()) {
			// An empty queue is reported as message 100 with arg1 = 1 and arg2 = 0. That goes to
			// the error listener, and to the completion listener if the error is not handled.
			Message msg = eventHandler.obtainMessage(100, 1, 0);
			eventHandler.sendMessage(msg);
		}
		// 有播放源，则将播放源赋给player，播放源队列清空（只保存最后一个播放源即可，其他的都废弃掉）
		else {
			// Only the newest path is kept and the rest are dropped. For example, if "a", "b" and
			// "c" are queued before the player opens input, only "c" is set and the queue ends
			// empty.
			String path = pathQueue.get(pathQueue.size() - 1);
			pathQueue.clear();
			player.setInputPath(path);
		}
	}

	static class EventHandler extends Handler {
		/**
		 * The handler holds the player only weakly. Messages that arrive after it has been
		 * collected are ignored.
		 */
		private final WeakReference<FFMediaPlayer> mMediaPlayer;

		public EventHandler(FFMediaPlayer mp, Looper looper) {
			super(looper);
			mMediaPlayer = new WeakReference<FFMediaPlayer>(mp);
		}

		@Override
		public void handleMessage(Message msg) {
			// 获取FFMediaPlayer弱引用
			FFMediaPlayer mp = mMediaPlayer.get();
			if (mp == null)
				return;
			// 播放源队列
			ArrayList<String> pathQueue = mp.pathQueue;
			// player线程
			PlayerThread playerThread = mp.player;
			switch (msg.what) {
			// Several MSG_INIT messages can be queued, from playNext and from the release
			// callback. Checking again here means only a message that finds no player, or one in
			// state 5, builds a new one.
			case MSG_INIT:
				// player线程不存在或状态为5时才初始化播放器
				if (playerThread == null
						|| playerThread.getPlayerState() == 5) {
					mp.initPlayer(); // 初始化播放器
				}
				break;

			// If more sources were queued while this one was opening, onPrepared is skipped and
			// the newest source is started instead.
			case 1:
				// 没有待播放的播放源
				if (pathQueue.isEmpty()) {
					if (mp.mOnPreparedListener != null) {
						// 调用准备完毕监听器
						mp.mOnPreparedListener.onPrepared(mp);
					}
				}
				// 还有播放源
				else {
					mp.playNext(); // 开始播放下一个播放源
				}
				break;

			case 2:
				// 调用播放完毕监听器
				if (mp.mOnCompletionListener != null)
					mp.mOnCompletionListener.onCompletion(mp);
				break;

			case 3:
				// 调用缓冲进度更新监听
				if (mp.mOnBufferingUpdateListener != null) {
					mp.mOnBufferingUpdateListener.onBufferingUpdate(mp,
							msg.arg1);
				}
				break;

			case 4:
				// 调用seek完毕监听
				if (mp.mOnSeekCompleteListener != null) {
					mp.mOnSeekCompleteListener.onSeekComplete(mp);
				}
				break;

			case 100:
				Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
				boolean error_was_handled = false;
				if (mp.mOnErrorListener != null) {
					error_was_handled = mp.mOnErrorListener.onError(mp,
							msg.arg1, msg.arg2);
				}
				// Completion also fires when there is no error listener at all.
				if (mp.mOnCompletionListener != null && !error_was_handled) {
					mp.mOnCompletionListener.onCompletion(mp);
				}
				break;
			case 6:
				// 调用自动下载完毕监听器
				if (mp.mOnAutoDownloadCompleteListener != null) {
					String path = msg.getData().getString("path");
					mp.mOnAutoDownloadCompleteListener
							.onAutoDownloadComplete(path);
				}
				break;
			case 0:
				break;

			default:
				Log.d(TAG, "Unknown message type " + msg.what);
			}
		}
	}

	public static interface OnPreparedListener {
		/**
		 * Called when the media file is ready for playback.
		 * 
		 * @param mp
		 *            the FFMediaPlayer that is ready for playback
		 */
		public void onPrepared(FFMediaPlayer mp);
	}

	public static interface OnCompletionListener {
		/**
		 * Called when the end of a media source has been reached during
		 * playback.
		 * 
		 * @param mp
		 *            the FFMediaPlayer that reached the end of the file
		 */
		public void onCompletion(FFMediaPlayer mp);

	}

	public static interface OnBufferingUpdateListener {
		/**
		 * Called to update status in buffering a media stream received through
		 * progressive HTTP download. The received buffering percentage
		 * indicates how much of the content has been buffered or played. For
		 * example a buffering update of 80 percent when half the content has
		 * already been played indicates that the next 30 percent of the content
		 * to play has been buffered.
		 * 
		 * @param mp
		 *            the FFMediaPlayer the update pertains to
		 * @param percent
		 *            the percentage (0-100) of the content that has been
		 *            buffered or played thus far
		 */
		public void onBufferingUpdate(FFMediaPlayer mp, int percent);
	}

	public static interface OnSeekCompleteListener {
		/**
		 * Called to indicate the completion of a seek operation.
		 * 
		 * @param mp
		 *            the FFMediaPlayer that issued the seek operation
		 */
		public void onSeekComplete(FFMediaPlayer mp);
	}

	public static interface OnErrorListener {
		/**
		 * Called to indicate an error.
		 * 
		 * @param mp
		 *            the FFMediaPlayer the error pertains to
		 * @param what
		 *            the type of error that has occurred
		 * @param extra
		 *            an extra code, specific to the error. Typically
		 *            implementation dependant.
		 * @return True if the method handled the error, false if it didn't.
		 *         Returning false, or not having an OnErrorListener at all,
		 *         will cause the OnCompletionListener to be called.
		 */
		public boolean onError(FFMediaPlayer mp, int what, int extra);
	}

	public static interface OnAutoDownloadCompleteListener {
		public void onAutoDownloadComplete(String path);
	}

	/**
	 * Returns -1 while no player exists.
	 */
	public long getDuration() {
		PlayerThread p = player;
		return p != null ? p.getDuration() : -1;
	}

	public long getCurrentPosition() {
		PlayerThread p = player;
		return p != null ? p.getCurrentPosition() : -1;
	}

	public int getCachePercent() {
		PlayerThread p = player;
		return p != null ? p.getCachePercent() : -1;
	}

	/**
	 * Returns 0 while no player exists.
	 */
	public int isDownloadOver() {
		PlayerThread p = player;
		return p != null ? p.isDownloadOver() : 0;
	}

	public boolean isPlaying() {
		PlayerThread p = player;
		return p != null ? p.isPlaying() : false;
	}

	/**
	 * 开始播放
	 * 
	 * @throws InitPlayerThreadException
	 */
	public void start() throws InitPlayerThreadException {
		// Unlike pause, start and stop throw instead of logging when no player exists.
		PlayerThread p = player;
		if (p == null) {
			throw new InitPlayerThreadException("start failed, player = null");
		}
		p.mediaPlay();
	}

	/**
	 * 停止播放
	 * 
	 * @throws InitPlayerThreadException
	 */
	public void stop() throws InitPlayerThreadException {
		PlayerThread p = player;
		if (p == null) {
			throw new InitPlayerThreadException("stop failed, player = null");
		}
		p.mediaStop();
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		PlayerThread p = player;
		if (p != null) {
			p.mediaPause();
		} else {
			Log.w(TAG, "pause failed, player = null");
		}
	}

	/**
	 * 结束播放
	 */
	public void reset() {
		PlayerThread p = player;
		if (p != null) {
			p.mediaRelease();
		}
	}

	/**
	 * 彻底释放播放器
	 */
	public synchronized void release() {
		eventHandler.removeMessages(MSG_INIT);
		eventHandler = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnPreparedListener = null;
		mOnSeekCompleteListener = null;
		if (player != null) {
			player.mediaRelease();
			player.setReleaseCallBackListener(null);
		}
		// The queue is emptied so that any release callback arriving after this posts no MSG_INIT.
		if (pathQueue != null) {
			pathQueue.clear();
		}
	}

	public void setVolume(float leftVolume, float rightVolume) {
		PlayerThread p = player;
		if (p != null) {
			p.setVolume(leftVolume, rightVolume);
		}
	}

	public synchronized void seekTo(long msec) throws InitPlayerThreadException {
		if (player != null) {
			player.seekTo(msec);
		}
	}

	public void setAudioStreamType(int streamtype) {
		this.streamtype = streamtype;
	}

	public void setAutoDownload(boolean autoDownload) {
		this.autoDownload = autoDownload;
	}

	private OnPreparedListener mOnPreparedListener;

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	private OnCompletionListener mOnCompletionListener;

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	private OnBufferingUpdateListener mOnBufferingUpdateListener;

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	private OnSeekCompleteListener mOnSeekCompleteListener;

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	private OnErrorListener mOnErrorListener;

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	private OnAutoDownloadCompleteListener mOnAutoDownloadCompleteListener;

	public void setOnAutoDownloadCompleteListener(
			OnAutoDownloadCompleteListener listener) {
		mOnAutoDownloadCompleteListener = listener;
	}

}
