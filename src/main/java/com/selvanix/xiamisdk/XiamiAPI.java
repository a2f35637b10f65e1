/*
 * Singleton facade that lets a host app register API keys, drive a background PlayService and look
 * up song details. registerApi must come first: it stores an application context and a weak
 * context, creates the OAuth object, registers a broadcast receiver and starts the service.
 * bindXiami then binds to the service, and the connection callback fills mPlayService, which each
 * playback method checks before acting. Service broadcasts update mState and are passed to
 * per-song listeners kept in a map that playSong fills. Network lookups run as AsyncTasks tracked
 * in mTaskList, and a main-looper handler polls progress on whole-second boundaries until destroy
 * tears everything down.
 */
package com.selvanix.xiamisdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.selvanix.xiamisdk.asynctasks.AuthipGetStatusTask;
import com.selvanix.xiamisdk.asynctasks.GetSongDetailAsyncTask;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.data.SongInfo;
import com.selvanix.xiamisdk.exception.ExternalStorageException;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.service.DownloadService;
import com.selvanix.xiamisdk.service.PlayService;
import com.selvanix.xiamisdk.source.SimpleListSource;
import com.selvanix.xiamisdk.ui.SelroVelPlayerActivity;
import com.selvanix.xiamisdk.ui.XiamiSearchActivity;
import com.selvanix.xiamisdk.util.FileCacheStore;
import com.selvanix.xiamisdk.util.FileUtil;
import com.selvanix.xiamisdk.util.NetworkUtil;
import com.selvanix.xiamisdk.util.Preferences;
import com.selvanix.xiamisdk.util.TimeUtil;
import com.selvanix.xiamisdk.util.UIUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 第三方接口SDK
 */
public class XiamiAPI {

	/**
	 * com.selvanix.xiamisdk.permission.broadcast
	 */
	public static final String BOARDCAST_PERMISSION = "com.selvanix.xiamisdk.permission.broadcast";

	/**
	 * 虾米搜索Activity request
	 */
	public static final int XIAMI_SEARCH_ACTIVITY_REQUEST = 0x3eb;
	/**
	 * 虾米播放Activity request
	 */
	public static final int XIAMI_PLAYER_ACTIVITY_REQUEST = 0x3e9;

	/**
	 * 虾米推荐列表Activity request
	 */
	public static final int XIAMI_RECOMMEND_ACTIVITY_REQUEST = 0x3ea;
	public static final String XIAMI_SELECTED_SONG = "xiami_selected_song";
	/**
	 * 初始化播放例如播放点击那一首歌 必须单曲id不能为集合因此确定状态和传值
	 */
	public static final int XIAMI_SONG_INITIAL = 1;
	/**
	 * 开始播放歌曲
	 */
	public static final int XIAMI_SONG_PLAY = 2;
	/**
	 * 准备播放歌曲
	 */
	public static final int XIAMI_SONG_PREPARE = 3;
	/**
	 * 歌曲暂停
	 */
	public static final int XIAMI_SONG_PAUSE = 4;
	/**
	 * 歌曲播放完成
	 */
	public static final int XIAMI_SONG_COMPLETE = 5;

	/**
	 * Created lazily by getInstatce and set to null by destroy, so the next getInstatce call
	 * yields a fresh instance with no keys registered.
	 */
	private static XiamiAPI sXiamiAPI;
	private XiamiOAuth mXiamiOAuth;
	private WeakReference<Context> mWeakReferenceContext;
	private Context mApplicationContext;
	private PlayService mPlayService;
	/**
	 * Last known playback state: -1 before any playback and after a release broadcast or destroy,
	 * otherwise one of the XIAMI_SONG_ constants.
	 */
	private int mState = -1;
	/**
	 * Holds tasks started through addToTaskListAndRun; cancelTasks cancels and empties it, and the
	 * song-detail callback removes its own task.
	 */
	private List<AsyncTask> mTaskList = new ArrayList<AsyncTask>();
	/**
	 * Keyed by song id: playSong adds or replaces the entry, a release broadcast removes it, and
	 * destroy clears the whole map.
	 */
	private HashMap<Long, IPlayeStateListener> mIPlayeStateListenerMap = new HashMap<Long, IPlayeStateListener>();
	/**
	 * Bound to the main looper, so progress callbacks arrive on the UI thread whichever thread set
	 * the listener.
	 */
	private PlayHandler mHandler = new PlayHandler(this, Looper.getMainLooper());
	private IGetCurrentProgressListener mIGetCurrentProgressListener;

	private static final int MSG_CHECKTIME = 6;

	/**
	 * The returned object holds no keys until registerApi runs.
	 */
	public static XiamiAPI getInstatce() {
		if (sXiamiAPI == null)
			sXiamiAPI = new XiamiAPI();
		return sXiamiAPI;
	}

	/**
	 * 注册API keys,必须首先调用
	 * 
	 * @param context
	 * @param xiamiApiKey
	 *            xiamiApiKey
	 * @param xiamiApiSecrect
	 *            xiamiApiSecrect
	 * @return
	 */
	public boolean registerApi(Context context, String xiamiApiKey,
			String xiamiApiSecrect) {
		if (context == null)
			return false;
		// Kept for the preference reads in playSong and resumeSong, which outlive any single
		// Activity.
		mApplicationContext = context.getApplicationContext();
		// The OAuth object and stored keys are set only once; later calls with other keys keep the
		// first ones until destroy clears mXiamiOAuth.
		if (mXiamiOAuth == null) {
			mXiamiOAuth = XiamiOAuth.getInstance(context, xiamiApiKey,
					xiamiApiSecrect);
			Preferences.setString(context, "xiami_key", xiamiApiKey);
			Preferences.setString(context, "xiami_secrect", xiamiApiSecrect);
		}

		// Held weakly so the SDK does not keep the caller's Activity alive; starting, stopping and
		// toasts skip their work once it is collected.
		mWeakReferenceContext = new WeakReference<Context>(context);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("fm.xiami.bc.play_state_changed_lw");
		intentFilter.addAction("fm.xiami.bc.player_complete_lw");
		intentFilter.addAction("fm.xiami.bc.player_prepared_lw");
		// Registered again on each call; destroy unregisters it from the context passed to
		// destroy.
		context.registerReceiver(mReceiver, intentFilter);

		AuthipGetStatusTask task = new AuthipGetStatusTask(context,
				mXiamiOAuth, "AuthIp.getStatus", null);
		addToTaskListAndRun(task);
		// The weak context was just set, so this is true unless that context is already collected.
		return startService();
	}

	/**
	 * Starts PlayService without binding it; mPlayService stays null until bindXiami connects.
	 */
	private boolean startService() {
		if (mWeakReferenceContext != null) {
			Context context = mWeakReferenceContext.get();
			if (context != null) {
				Intent intent = new Intent(context, PlayService.class);
				context.startService(intent);

				AuthipGetStatusTask task = new AuthipGetStatusTask(context,
						mXiamiOAuth, "AuthIp.getStatus", null);
				addToTaskListAndRun(task);
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts an auto_complete run of DownloadService when no run time is stored (value 0) or the
	 * stored one is old enough, and only when the connect state equals 1.
	 */
	private void isStartDownLoadService(Context context) {
		long time = Preferences.getLong(context,
				"auto_complete_time", 0);
		long nowTime = System.currentTimeMillis();

		boolean isComplete = true;
		if (time != 0) {
			// 距上次自动补全已满30天
			isComplete = ((nowTime - time) / 1000) >= 2592000L;
		}

		if (isComplete
				&& NetworkUtil.getConnectState(context) == 1) {
			Intent intentDown = new Intent(context, DownloadService.class);
			intentDown.setAction("auto_complete");
			context.startService(intentDown);
		}
	}

	/**
	 * Does nothing once the weak context is collected, leaving the service running.
	 */
	private void stopService() {

		if (mWeakReferenceContext != null) {
			Context context = mWeakReferenceContext.get();
			if (context != null) {
				Intent intent = new Intent(context, PlayService.class);
				context.stopService(intent);
			}
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
	 * mPlayServiceConnection.
	 */
	private void bindService(Context context) {
		Intent intent = new Intent(context, PlayService.class);
		context.bindService(intent, mPlayServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * A disconnect leaves the old mPlayService reference in place; only a connect changes it.
	 */
	ServiceConnection mPlayServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mPlayService = ((PlayService.PlayBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	};

	/**
	 * 解析歌曲地址
	 */
	public long decodeUrl(String webUrl) {
		long id = -1;
		// Text that is null, empty or lacks the song path yields -1.
		if (!TextUtils.isEmpty(webUrl)
				&& webUrl.contains("www.selvanix.com/song")) {
			// Text containing showcollect is rejected with -1 even when it has the song path.
			if (webUrl.contains("showcollect"))
				return id;
			// Takes the first run of digits anywhere in the text; if the first digits are 12345,
			// the id is 12345.
			Pattern pt = Pattern.compile("\\d+");
			Matcher mc = pt.matcher(webUrl);
			try {
				if (mc.find()) {
					id = Integer.valueOf(mc.group());
				}
			} catch (NumberFormatException ef) {
				// A run beyond int range, such as ten nines, makes Integer.valueOf throw, so id
				// stays -1.
				ef.printStackTrace();
			}
			return id;
		}
		return id;
	}

	/**
	 * 打开虾米播放器Activity
	 */
	public void openPlayerActivity(Activity context) {
		// The result returns to the caller's onActivityResult under XIAMI_PLAYER_ACTIVITY_REQUEST.
		Intent intent = new Intent(context, SelroVelPlayerActivity.class);
		context.startActivityForResult(intent, XIAMI_PLAYER_ACTIVITY_REQUEST);

	}

	/**
	 * 在Activity的onResume()方法中调用
	 */
	public void bindXiami(Context context) {
		// Binding completes asynchronously, so playback calls made right after this still see a
		// null mPlayService and do nothing.
		bindService(context);
	}

	/**
	 * 在Activity的onStop()方法中调用
	 */
	public void unBindXiami(Context context) {
		try {
			// unbindService throws when the connection is not bound, for example on a second call;
			// that exception is swallowed.
			context.unbindService(mPlayServiceConnection);
		} catch (Exception e) {

		}
		// Stops the progress polling loop; setProgressListener starts it again.
		mHandler.removeMessages(MSG_CHECKTIME);
	}

	public void playSong(long id, IPlayeStateListener listener) {
		// invalidate_ip defaults to true, so playback is allowed until false is stored.
		boolean canPlay = Preferences.getPreferences(mApplicationContext)
				.getBoolean("invalidate_ip", true);
		if (mPlayService != null && canPlay) {
			mState = XIAMI_SONG_INITIAL;
			// Stored before playback starts so the broadcasts for this id find the listener; a
			// second call with the same id replaces the earlier listener.
			mIPlayeStateListenerMap.put(id, listener);
			if (listener != null) {
				// The caller gets XIAMI_SONG_INITIAL synchronously, before any service broadcast.
				listener.onState(mState, id);
			}
			Song song = new Song();
			song.setSongId(id);
			ArrayList<Song> songs = new ArrayList<Song>();
			songs.add(song);
			// The service plays a one-song source built from the id alone.
			SimpleListSource source = new SimpleListSource(mXiamiOAuth, songs);
			mPlayService.playSource(source);
		}

	}

	/*
	 * 是否播放音乐中
	 */
	public boolean isPlaying() {
		if (mPlayService != null) {

			return mPlayService.isPlaying();
		}
		return false;
	}

	/**
	 * Uses the same service and preference checks as playSong but issues no listener callback.
	 */
	public void resumeSong() {
		boolean canPlay = Preferences.getPreferences(mApplicationContext)
				.getBoolean("invalidate_ip", true);
		if (mPlayService != null && canPlay) {
			mPlayService.resume();
		}

	}

	public void pauseSong() {
		if (mPlayService != null) {
			mPlayService.pauseNow();
		}

	}

	public void stopSong() {
		if (mPlayService != null) {
			mPlayService.stop();
		}

	}

	/**
	 * 
	 * @return 返回歌曲的总时间 格式00:00
	 */
	public String getSongTotalTime() {
		// Returns null when unbound or not initialized; times.first is the total length in
		// milliseconds.
		String formatTime = null;
		if (mPlayService != null && mPlayService.isInitialized()) {
			Pair<Long, Long> times = mPlayService.getMillistimes();
			long total = times.first.longValue();
			formatTime = TimeUtil.formatToPlayTime(total);
		}
		return formatTime;
	}

	/**
	 * Reflects the last broadcast or call, not a live query of the service.
	 */
	public int getState() {
		return mState;
	}

	/**
	 * play_state_changed carries the song id in the intent, while complete and prepared take the
	 * id from the service's current song.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("fm.xiami.bc.play_state_changed_lw".equals(action)) {
				String state = intent.getStringExtra("state");
				long songId = intent.getLongExtra("id", -1);
				// A stop for the song still playing is not reported: with song 7 current and
				// playing, a stop for 7 sets mState but calls nobody, while a stop for song 5 is
				// reported.
				if ("stop".equals(state)) {
					mState = XIAMI_SONG_PAUSE;
					if (mIPlayeStateListenerMap != null) {
						IPlayeStateListener listener = mIPlayeStateListenerMap
								.get(songId);
						if (listener != null) {
							if (isPlaying()) {
								if (mPlayService != null) {
									long tempId = mPlayService
											.getCurrentSongId();
									if (tempId != songId) {
										listener.onState(mState, songId);
									}
								}
							} else {
								listener.onState(mState, songId);
							}
						}
					}
				} else if ("playing".equals(state)) {
					mState = XIAMI_SONG_PLAY;
					if (mIPlayeStateListenerMap != null) {
						IPlayeStateListener listener = mIPlayeStateListenerMap
								.get(songId);
						if (listener != null) {
							listener.onState(mState, songId);
						}
					}
				} else if ("release".equals(state)) {
					// Under the same rule as stop, the listener is removed before its call, so it
					// gets no further callbacks.
					mState = -1;
					if (mIPlayeStateListenerMap != null) {
						IPlayeStateListener listener = mIPlayeStateListenerMap
								.get(songId);
						if (listener != null) {
							if (isPlaying()) {
								if (mPlayService != null) {
									long tempId = mPlayService
											.getCurrentSongId();
									if (tempId != songId) {
										mIPlayeStateListenerMap.remove(songId);
										listener.onState(mState, songId);
									}
								}
							} else {
								mIPlayeStateListenerMap.remove(songId);
								listener.onState(mState, songId);
							}
						}
					}
				}

			} else if ("fm.xiami.bc.player_complete_lw".equals(action)) {
				// With no bound service, mState still changes but no listener is called.
				mState = XIAMI_SONG_COMPLETE;
				if (mPlayService != null) {
					long songId = mPlayService.getCurrentSongId();
					if (mIPlayeStateListenerMap != null) {
						IPlayeStateListener listener = mIPlayeStateListenerMap
								.get(songId);
						if (listener != null) {
							listener.onState(mState, songId);
						}
					}
				}
			} else if ("fm.xiami.bc.player_prepared_lw".equals(action)) {
				mState = XIAMI_SONG_PREPARE;
				if (mPlayService != null) {
					long songId = mPlayService.getCurrentSongId();
					if (mIPlayeStateListenerMap != null) {
						IPlayeStateListener listener = mIPlayeStateListenerMap
								.get(songId);
						if (listener != null) {
							listener.onState(mState, songId);
						}
					}
				}
			}
		}
	};

	/**
	 * 获取正在播放歌曲详情
	 */
	public SongInfo getCurrentSongInfo() {
		// When the service has no current song, a toast is shown and constructSongInfo returns
		// null.
		if (mPlayService != null) {
			Song song = mPlayService.getCurrentSong();
			if (song == null) {
				if (mWeakReferenceContext == null) {
					return null;
				}
				Context context = mWeakReferenceContext.get();
				if (context != null) {
					// The message is found by name at runtime, so the app needs a string resource
					// called xiami_can_not_get_song.
					int id = context.getResources().getIdentifier(
							"xiami_can_not_get_song", "string",
							context.getPackageName());
					UIUtil.toast(context, context.getString(id));
				}
			}
			return constructSongInfo(song);
		}
		return null;
	}

	/**
	 * 获取歌曲详情
	 */
	public void getSongInfoWithId(long songId, final IGetSongInfoListener listener) {
		// Non-positive ids or a missing registration report null at once, on the calling thread.
		if (songId <= 0 || mXiamiOAuth == null) {
			if (listener != null)
				listener.onResponse(null);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", songId);
		final GetSongDetailAsyncTask task = new GetSongDetailAsyncTask(mXiamiOAuth,
				params);
		// The task is configured and started only while the weak context reference exists.
		if (mWeakReferenceContext != null) {
			Context context = mWeakReferenceContext.get();
			if (context != null) {
				File httpcahe;
				// If the cache directory cannot be obtained, the task still runs, only without a
				// cache.
				try {
					httpcahe = FileUtil.getHttpCacheDir(context);
					// 缓存一天
					task.enableCache(new FileCacheStore(httpcahe,
							86400000L),
							true);
				} catch (ExternalStorageException e) {
					e.printStackTrace();
				}
			}

			task.setGetSongListener(new GetSongDetailAsyncTask.IGetSongListener() {

				@Override
				public void onGet(Song song) {
					// Removing itself on completion keeps finished lookups from piling up in
					// mTaskList.
					mTaskList.remove(task);
					// A null song shows the same toast as getCurrentSongInfo; the listener is
					// called only with a non-null result.
					if (song == null) {
						if (mWeakReferenceContext == null) {
							return;
						}
						Context context = mWeakReferenceContext.get();
						if (context != null) {
							int id = context.getResources().getIdentifier(
									"xiami_can_not_get_song", "string",
									context.getPackageName());
							UIUtil.toast(context, context.getString(id));
						}
					} else if (listener != null) {
						listener.onResponse(constructSongInfo(song));
					}
				}
			});
			addToTaskListAndRun(task);
		}
	}

	/**
	 * Song->SongInfo
	 */
	public static SongInfo constructSongInfo(Song song) {
		// Copies only non-null fields, so unset ones keep SongInfo's defaults; the listen file
		// becomes songUrl.
		if (song == null) {
			return null;
		}
		SongInfo info = new SongInfo();
		if (song.getArtistName() != null)
			info.setArtistName(song.getArtistName());
		if (song.getSongName() != null)
			info.setSongName(song.getSongName());
		if (song.getSongId() != null)
			info.setSongId(song.getSongId());
		if (song.getImageUrl() != null)
			info.setImageUrl(song.getImageUrl());
		if (song.getListenFile() != null)
			info.setSongUrl(song.getListenFile());
		return info;
	}

	public void cancelTasks() {
		for (AsyncTask task : mTaskList) {
			if (task == null) {
				continue;
			}
			if ((!task.isCancelled())
					|| (task.getStatus() != AsyncTask.Status.FINISHED)) {
				// cancel(true) also interrupts a task already running in the background.
				task.cancel(true);
			}
		}
		// The list is emptied whatever state each task was in.
		mTaskList.clear();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addToTaskListAndRun(AsyncTask<Void, ?, ?> task) {
		if (task == null) {
			return;
		}
		// Added before starting so cancelTasks can reach it even while it runs.
		mTaskList.add(task);
		// From Honeycomb on, the thread-pool executor lets tasks run in parallel instead of on the
		// serial default executor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 清楚所有缓存
	 */
	public void clearCache(Context context) {
		try {
			// All four directories are resolved before any deletion, so an
			// ExternalStorageException from one leaves every cache untouched.
			File imageDir = FileUtil.getImageDir(context);
			File httpDir = FileUtil.getHttpCacheDir(context);
			File musicDir = FileUtil.getAudioDir(context);
			File lrcDir = FileUtil.getLrcDir(context);
			FileUtil.deleteDirectory(imageDir.getAbsolutePath());
			FileUtil.deleteDirectory(httpDir.getAbsolutePath());
			FileUtil.deleteDirectory(musicDir.getAbsolutePath());
			FileUtil.deleteDirectory(lrcDir.getAbsolutePath());

		} catch (ExternalStorageException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 打开虾米搜索界面
	 */
	public static void launchXiamiSearchActivity(Activity context) {
		// Static, so it works without registerApi; the result returns under
		// XIAMI_SEARCH_ACTIVITY_REQUEST.
		Intent intent = new Intent(context, XiamiSearchActivity.class);
		context.startActivityForResult(intent, XIAMI_SEARCH_ACTIVITY_REQUEST);
	}

	/**
	 * 在Activity的onDestroy方法中调用
	 */
	public void destroy(Context context) {
		mState = -1;
		try {
			// unregisterReceiver throws when the receiver is not registered on this context; that
			// is ignored.
			context.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		mIPlayeStateListenerMap.clear();
		// The next getInstatce builds a new object that needs registerApi again.
		sXiamiAPI = null;
		mXiamiOAuth = null;
		mIGetCurrentProgressListener = null;
		// Stopping uses the weak context kept from registerApi, not the context passed here.
		stopService();
		mPlayServiceConnection = null;
		mPlayService = null;
		cancelTasks();
	}

	/**
	 * 设置播放进度监听器
	 * 
	 * @param listener
	 *            传null表示取消监听
	 */
	public void setProgressListener(IGetCurrentProgressListener listener) {
		mIGetCurrentProgressListener = listener;

		// Removing first keeps a single polling chain alive even when the listener is set
		// repeatedly.
		mHandler.removeMessages(MSG_CHECKTIME);
		if (mIGetCurrentProgressListener != null) {
			mHandler.sendEmptyMessage(MSG_CHECKTIME);
		}
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep XiamiAPI alive;
	 * once it is collected, messages are dropped.
	 */
	static class PlayHandler extends Handler {
		WeakReference<XiamiAPI> mXiamiAPIWeakReference;

		public PlayHandler(XiamiAPI xiamiAPI, Looper looper) {
			super(looper);
			mXiamiAPIWeakReference = new WeakReference<XiamiAPI>(xiamiAPI);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			XiamiAPI xiamiAPI = mXiamiAPIWeakReference.get();
			if (xiamiAPI == null) {
				return;
			}
			switch (msg.what) {
			case MSG_CHECKTIME:
				xiamiAPI.updateTime();
				break;
			}
		}

	}

	private void updateTime() {
		long next = 0;
		// Times come from the service in milliseconds: second is elapsed, first is total.
		if (mPlayService != null && mPlayService.isInitialized()) {
			Pair<Long, Long> times = mPlayService.getMillistimes();
			next = times.second.longValue();
			long total = times.first.longValue();
			int currentProgress = 0;
			// Totals of 0 or -1 report 0 rather than dividing by them; elapsed 45000 of total
			// 180000 reports 25.
			if (total != 0 && total != -1) {
				currentProgress = (int) ((next) * 100 / total);
			}

			if (mIGetCurrentProgressListener != null) {
				mIGetCurrentProgressListener.onResponse(currentProgress);
			}
		}

		// 对齐到下一个整秒
		mHandler.sendEmptyMessageDelayed(MSG_CHECKTIME, 1000 - (next % 1000));
	}

}
