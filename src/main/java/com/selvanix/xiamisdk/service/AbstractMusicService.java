/*
 * Base Android service that owns one MusicPlayer and one AudioSource and keeps them paired:
 * setSource releases the old pair and builds a new player around the new source on a shared
 * single-thread executor. Each start path (playCurrent, play, resume, next, previous) first asks
 * AudioManager for music focus and acts only when it is granted. It then marks playback through
 * setPlaying, so the service flag and the source flag stay in step. Calls, focus loss, headset
 * unplug, storage and network broadcasts feed pause and resume hooks, with delayed work posted
 * through one Handler. Subclasses supply the no-source, network and storage reactions.
 */
package com.selvanix.xiamisdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.ViewConfiguration;

import com.selvanix.xiamisdk.player.MusicPlayer;
import com.selvanix.xiamisdk.source.AudioSource;
import com.selvanix.xiamisdk.util.FileUtil;
import com.selvanix.xiamisdk.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractMusicService extends Service {
	/**
	 * Returned by playNextByUser and playPrevious whether or not the skip actually happened.
	 */
	public static final int INTERCEPT_PLAY_FINISHED_STATE = 4;
	/**
	 * 当前的歌曲正常响应
	 */
	public static final int NORMAL_STATE = 1;

	/**
	 * 在移动网络下面不允许下载
	 */
	public static final int WIFI_ONLY_MODE_STATE = 2;

	/**
	 * 在移动网络中低质量在线播放
	 */
	public static final int PLAY_ON_MOBILE_STATE = 3;

	/**
	 * 当前的播放源为空 跳转到用户界面
	 */
	public static final int SOURCE_EMPTY_STATE = 5;

	private static final int LONG_PRESS_TIMEOUT = ViewConfiguration
			.getLongPressTimeout() + 100;
	private static final int PLAY_CHANGE_DELAY_TIME = 300;
	public static final String SELROVEL_XIAMI_NOTIFY = "xiami.selrovel.audiofocus.notify";
	/**
	 * Replaced by each setSource and nulled only in onDestroy. Most methods check it for null, but
	 * getVolume and setVolume call it directly, so a source must have been set first.
	 */
	private MusicPlayer mPlayer;

	private AudioSource mSource;

	/**
	 * Stays null below API 8 (FROYO). In that case every focus request is skipped and treated as
	 * granted.
	 */
	AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
	private AudioManager mAudioManager;

	public static final String AUDIO_SOURCE_CHANGED = "fm.xiami.bc.audio_source_changed_lw";

	public static final String ACTION_SERVICE_STATE = "android.intent.action.SERVICE_STATE";

	/**
	 * Set by the first ACTION_HEADSET_PLUG delivery after registering, which replays the current
	 * sticky state, so that delivery is never taken as an unplug.
	 */
	private boolean headsetPlugReceiverdAfterRegister = false;

	private static final int MSG_NETWORK_CHANGED = 1;

	private static final int MSG_PLAYER_HEADSETHOOK_ONECLICK = 2;
	private static final int MSG_PLAYER_HEADSETHOOK_DOUBLEECLICK = 3;
	private static final int MSG_CALL_IDLE_RESUME_MUSIC = 4;
	/**
	 * 长按事件 下一首
	 */
	private static final int MSG_PLAY_NEXT = 5;
	/**
	 * 上一首
	 */
	private static final int MSG_PLAY_PREV = 6;

	/**
	 * 对应用程序的一些事件进行处理。在下面的处理中，还是不停调用对应的onXxxxx方法
	 */
	private Handler mHandler = new Handler() {
		// Runs deferred actions posted to this handler. Network changes arrive debounced by 1 s,
		// and the call-idle resume arrives 500 ms after the call ends.
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_NETWORK_CHANGED:
				onNetworkStateChanged();
				break;
			case MSG_PLAYER_HEADSETHOOK_ONECLICK:
				// 单击暂停/启动
				if (isPlaying()) {
					pause();
				} else {
					resume();
				}
				break;
			// A double click only skips while something is playing; otherwise it is ignored.
			case MSG_PLAYER_HEADSETHOOK_DOUBLEECLICK:
				if (isPlaying()) {
					playNextByUser();
				}
				break;
			case MSG_CALL_IDLE_RESUME_MUSIC:
				onCallEnded();
				break;
			case MSG_PLAY_NEXT:
				playNextByUser();
				break;
			case MSG_PLAY_PREV:
				playPrevious();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 请求音频焦点失败后重试的次数
	 */
	private int mTryCount = 0;
	/**
	 * True until setPlaying(true) first runs, and nothing shown sets it back, so it tells whether
	 * playback has ever been started.
	 */
	private boolean mWaitForStartPlay = true;
	/**
	 * The service's own playing flag, returned by isPlaying. It reflects what was last requested,
	 * not the MusicPlayer's real state.
	 */
	private boolean mOverridePlaying = false;
	/**
	 * Set only when a call pauses active playback, so the end of a call resumes only music that
	 * the call interrupted. Headset unplug clears it.
	 */
	private boolean mPausedByIncomingCall = false;
	/**
	 * Set only when focus loss pauses active playback, so regaining focus never starts music the
	 * user had paused.
	 */
	private boolean mPausedByFocusChanged = false;

	/**
	 * 电话状态变化监听器
	 */
	private PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(final int state,
				final String incomingNumber) {
			// Ringing and off-hook both count as a call, and onCallIncoming pauses only if
			// something is playing.
			if (state != TelephonyManager.CALL_STATE_IDLE) {
				onCallIncoming();
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				// 电话挂断后延迟500ms再恢复播放
				mHandler.sendEmptyMessageDelayed(MSG_CALL_IDLE_RESUME_MUSIC,
						500);
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * 广播接受者，实现音乐广播接受
	 *
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// One flag per network action, so the first broadcast of each after registration is
		// skipped instead of triggering onNetworkStateChanged.
		boolean actionServiceStateFirst = true;
		boolean connectivityFirst = true;
		boolean wifiStateFirst = true;

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				if (!headsetPlugReceiverdAfterRegister) {
					headsetPlugReceiverdAfterRegister = true;
				} else {
					// State 0 means unplugged. A missing extra defaults to 1, so that intent is
					// treated as plugged in.
					if (intent.getIntExtra("state", 1) == 0 && isPlaying()) {
						onHeadsetPlugout();
					}
				}
			}
			/**
			 * 我们需要对sd卡的一些状态的改变做处理
			 */
			else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
					|| Intent.ACTION_MEDIA_EJECT.equals(action)
					|| Intent.ACTION_MEDIA_REMOVED.equals(action)
					|| Intent.ACTION_MEDIA_SHARED.equals(action)
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				Log.v(">>>>>>sdcard:" + action);
				onExternalStorageStateChanged(FileUtil.isExternalStorageMounted());
			}
			/**
			 * 这里基本是对网络状态的一些改变
			 */
			else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
					|| WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
					|| ACTION_SERVICE_STATE.equals(action)) {
				// 注册后每种网络广播第一次收到时都忽略，之后的变化延迟1秒处理
				if (actionServiceStateFirst
						&& ACTION_SERVICE_STATE.equals(action)) {
					actionServiceStateFirst = false;
				} else if (connectivityFirst
						&& ConnectivityManager.CONNECTIVITY_ACTION
								.equals(action)) {
					connectivityFirst = false;
				} else if (wifiStateFirst
						&& WifiManager.NETWORK_STATE_CHANGED_ACTION
								.equals(action)) {
					wifiStateFirst = false;
				} else {
					// Removing the pending message first collapses a burst: three broadcasts
					// within 1 s yield a single onNetworkStateChanged call 1 s after the last one.
					mHandler.removeMessages(MSG_NETWORK_CHANGED);
					mHandler.sendEmptyMessageDelayed(MSG_NETWORK_CHANGED, 1000);
				}
			} else if ("fm.xiami.bc.player_complete_lw".equals(action)) {
				// A completion broadcast only clears the playing flags; the player itself is not
				// touched.
				setPlaying(false);
			}
		}

	};

	private int sdk = Build.VERSION.SDK_INT;

	/**
	 * Passed to every sendBroadcast here, so only receivers holding this permission get the
	 * notifications.
	 */
	protected String mBroadcastPermission = "com.selvanix.xiamisdk.permission.broadcast";

	/**
	 * 用来维护线程的一个管理器
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

	/**
	 * The single place where the playing flag changes. It mirrors the flag to the current source,
	 * and true also ends the wait-for-first-play state.
	 */
	private void setPlaying(boolean isPlaying) {
		if (isPlaying) {
			mWaitForStartPlay = false;
		}
		mOverridePlaying = isPlaying;
		if (mSource != null) {
			mSource.setPlaying(isPlaying);
		}
	}

	public boolean isPlaying() {
		return mOverridePlaying;
	}

	public boolean isWaitForStartPlay() {
		return mWaitForStartPlay;
	}

	/**
	 * A missing source also counts as waiting.
	 */
	public boolean isSourceWaiting() {
		return mSource == null || mSource.isWaiting();
	}

	public boolean isInitialized() {
		return mPlayer != null && mPlayer.isInitialized();
	}

	public void loadAudioData() {
		if (mPlayer != null) {
			mPlayer.loadCurrent();
		}
	}

	public float getVolume() {
		return mPlayer.getOverrideVolume();
	}

	/**
	 * The pair is (duration, position) as the player reports them, or (0, 0) without a player.
	 */
	public Pair<Long, Long> getMillistimes() {
		if (mPlayer != null) {
			return new Pair<Long, Long>(mPlayer.duration(), mPlayer.position());
		}
		return new Pair<Long, Long>(0L, 0L);
	}

	public long getCache() {
		long cachePersent = 0;
		if (mPlayer != null) {
			cachePersent = mPlayer.cachePosition();
		}
		return cachePersent;
	}

	protected AudioSource getSource() {
		return mSource;
	}

	/**
	 * Registers the phone listener, the broadcast receiver and, from API 8, the focus listener;
	 * onDestroy unregisters or abandons each of them.
	 */
	@Override
	public void onCreate() {
		// 监听电话事件
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// 注册广播 包括耳机插拔、存储卡、网络变化等
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction("com.selvanix.meta_changed_lw");
		filter.addAction("fm.xiami.bc.play_state_changed_lw");

		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(AbstractMusicService.ACTION_SERVICE_STATE);
		filter.addAction("fm.xiami.bc.player_complete_lw");

		registerReceiver(mReceiver, filter);

		// 加焦点监听

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(final int focusChange) {
					Log.e("tag", "onAudioFocusChange" + focusChange);
					/**
					 * 失去焦点（长期或暂时）时如果正在播放则暂停，
					 * 重新获得焦点时恢复因焦点变化而暂停的播放
					 */
					if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
						if (mPausedByFocusChanged) {
							mPausedByFocusChanged = false;
							resume();
						}
					} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
						if (isPlaying()) {
							mPausedByFocusChanged = true;
							pauseNow();
						}
					} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
						// Transient loss is handled exactly like permanent loss.
						// AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK matches no branch and leaves playback
						// unchanged.
						if (isPlaying()) {
							mPausedByFocusChanged = true;
							pauseNow();
						}
					}
				}
			};
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Play time is updated before the player is released and dropped.
		if (mPlayer != null) {
			mPlayer.updatePlayTime();
			mPlayer.release();
			mPlayer = null;
		}
		if (mSource != null)
			mSource.release();

		// 音频焦点释放
		if (mAudioManager != null) {
			int result = mAudioManager
					.abandonAudioFocus(mOnAudioFocusChangeListener);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
				Log.e("onDestroy abandonAudioFocus failed");
			}
		}

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(mReceiver);
		stopForeground(true);
		if (mExecutorService != null) {
			mExecutorService.shutdownNow();
			mExecutorService = null;
		}
		super.onDestroy();
	}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service after it is killed; the intent itself
    // is ignored.
    return START_STICKY;
  }

  /**
   * Fades out only when the player is initialized, otherwise pauses at once. The flag is cleared
   * first, so isPlaying already reads false during the fade.
   */
  public void pause() {
		setPlaying(false);
		if (mPlayer != null) {
			if (mPlayer.isInitialized()) {
				mPlayer.fadeoutPause();
			} else {
				mPlayer.pause();
			}
		}
	}

	public void pauseNow() {
		setPlaying(false);
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	/**
	 * Unlike stop, this keeps the MusicPlayer object, only releasing it. It broadcasts
	 * AUDIO_SOURCE_CHANGED only when a source was actually dropped.
	 */
	public synchronized void clearSource() {
		if (isPlaying()) {
			pauseNow();
		}
		if (mSource != null) {
			Log.d("clear some source");
			mSource.release();
			mSource = null;
			sendBroadcast(new Intent(AUDIO_SOURCE_CHANGED),
					mBroadcastPermission);
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

	/**
	 * 播放
	 */
	public void playCurrent() {
		int result = ((mOnAudioFocusChangeListener != null) ? mAudioManager
				.requestAudioFocus(mOnAudioFocusChangeListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN) : AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			if (mSource == null) {
				onNoSource();
			} else {
				if (mPlayer != null) {
					// An empty source is asked to load with true here, as next-track does, while
					// play and resume pass false. Nothing at all happens without a player.
					if (mSource.isEmpty()) {
						mSource.loadMore(true);
					}
					setPlaying(true);
					mPlayer.startPlayCurrent();
				}
			}
		}
	}

	/**
	 * The source is released and dropped only inside the player check, so with no player the
	 * source is kept.
	 */
	public void stop() {
		pauseNow();
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
			if (mSource != null) {
				mSource.release();
			}
			mSource = null;
		}
		if (mAudioManager != null) {
			Log.e("stop abandonAudioFocus");
			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		}
	}

	/**
	 * 恢复音乐的播放
	 */
	public void play() {
		int result = ((mOnAudioFocusChangeListener != null) ? mAudioManager
				.requestAudioFocus(mOnAudioFocusChangeListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN) : AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Log.e("AbstractMusicService mSource" + (mSource == null));
			if (mSource == null) {
				onNoSource();
			} else {
				if (mSource.isEmpty()) {
					mSource.loadMore(false);
				}
				if (mPlayer != null) {
					setPlaying(true);
					// A player that is not playing restarts the current track through
					// startPlayCurrent; one already playing just gets start again.
					if (!mPlayer.isPlaying()) {
						mPlayer.startPlayCurrent();
					} else {
						mPlayer.start();
					}
				}
			}
		}
	}

	/**
	 * 某首歌是否缓存完毕
	 */
	public int isDownloadOver() {
		return mPlayer != null ? mPlayer.isDownloadOver() : 0;
	}

	/**
	 * 下一首
	 * 
	 */
	public int playNextByUser() {
		int result = ((mOnAudioFocusChangeListener != null) ? mAudioManager
				.requestAudioFocus(mOnAudioFocusChangeListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN) : AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		// Needs focus, a player and a source. An empty source loads more before the cross-fade,
		// and the flag is set after it.
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
				&& mPlayer != null && mSource != null) {
			if (mSource.isEmpty()) {
				mSource.loadMore(true);
			}
			mPlayer.crossFadePlayNext();
			setPlaying(true);
		}
		return INTERCEPT_PLAY_FINISHED_STATE;
	}

	/**
	 * 上一首
	 * 
	 */
	public int playPrevious() {
		int result = ((mOnAudioFocusChangeListener != null) ? mAudioManager
				.requestAudioFocus(mOnAudioFocusChangeListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN) : AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		// Unlike next, this needs no source and never asks it to load more.
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
				&& mPlayer != null) {
			mPlayer.crossFadePlayPrevious();
			setPlaying(true);
		}
		return INTERCEPT_PLAY_FINISHED_STATE;
	}

	/**
	 * Does nothing without a source, even if a player exists; setSource releases that case itself.
	 */
	public void resetPlayer() {
		if (mSource != null) {
			pauseNow();
			if (mPlayer != null) {
				mPlayer.release();
			}
		}
	}

	/**
	 * 恢复播放的函数
	 */
	public void resume() {
		int result = ((mOnAudioFocusChangeListener != null) ? mAudioManager
				.requestAudioFocus(mOnAudioFocusChangeListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN) : AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			if (mSource == null) {
				onNoSource();
			} else {
				Log.v("resume");
				if (mSource.isEmpty()) {
					mSource.loadMore(false);
				}
				if (mPlayer != null) {
					setPlaying(true);
					mPlayer.start();
				}
				mTryCount = 0;
			}
		} else if (mTryCount < 3 && result == 0) {
			// Retries only when the result is 0 (AUDIOFOCUS_REQUEST_FAILED), recursing
			// immediately. Four failures in a row leave mTryCount at 3, and only a granted resume
			// resets it to 0.
			mTryCount++;
			resume();
		}
	}

	/**
	 * 进度条 滑动
	 */
	public synchronized void seekTo(int seekPercent) {
		// Example: seekPercent 25 with a duration of 200000 seeks to round(0.25 × 200000) = 50000.
		// Values outside 0–100 are passed on unclamped.
		if (mSource != null && mPlayer != null) {
			// 将移动的百分数转成时间
			mPlayer.seek(Math.round(seekPercent / 100f * mPlayer.duration()));
		}
	}

	public void setVolume(final float vol) {
		mPlayer.setOverrideVolume(vol);
	}

	/**
	 * 释放播放器和音源
	 */
	public void release() {
		// Unlike stop, this keeps mPlayer referenced, leaves the playing flag unchanged and does
		// not abandon audio focus.
		if (mPlayer != null) {
			mPlayer.updatePlayTime();
			mPlayer.release();
		}
		if (mSource != null) {
			mSource.release();
			mSource = null;
		}
	}

	protected abstract void onExternalStorageStateChanged(boolean mounted);

	protected abstract void onNetworkStateChanged();

	protected abstract void onNoSource();

	/**
	 * The default ignores the given state and always reports NORMAL_STATE.
	 */
	public int interceptNetwork(final int state) {
		return NORMAL_STATE;
	}

	protected void onCallEnded() {
		if (mPausedByIncomingCall) {
			mPausedByIncomingCall = false;
			resume();
		}
	}

	protected void onCallIncoming() {
		if (isPlaying()) {
			mPausedByIncomingCall = true;
			pauseNow();
		}
	}

	protected void onHeadsetPlugout() {
		if (isPlaying()) {
			pauseNow();
		}
		// Clearing this means a call that ends after the unplug will not resume playback.
		mPausedByIncomingCall = false;
	}

	/**
	 * resetPlayer already releases the player when a source existed, and the else branch covers a
	 * player with no source. Each new player shares mExecutorService, so background work of
	 * successive players runs one task at a time.
	 */
	protected void setSource(final AudioSource source) {
		resetPlayer();
		if (mSource != null) {
			mSource.release();
		} else if (mPlayer != null) {
			mPlayer.release();
		}
		mSource = source;
		mPlayer = new MusicPlayer(this, source, mExecutorService);
		sendBroadcast(new Intent(AUDIO_SOURCE_CHANGED), mBroadcastPermission);
	}

}
