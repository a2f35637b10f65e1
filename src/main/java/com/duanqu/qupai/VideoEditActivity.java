/*
 * Shows the recorded clips in a preview where the user picks a filter and a background track, and
 * either hands the edit to a bound transcode service or saves it locally. onCreate builds the clip
 * list, views and task session; onStart binds the service, whose connection registers a progress
 * listener and creates the remote task. Grid taps change filterType, audioPath and
 * primaryTrackMuted, then restart playback with them; the same three values feed both transcodes.
 * When the service reports the transcode start, the Handler returns thumbnail, duration and
 * session to the caller and finishes. Dialog 0 waits on the remote task and dialog 1 shows local
 * save progress.
 */
package com.duanqu.qupai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.bean.VideoFilterType;
import com.duanqu.qupai.media.MediaPlayer;
import com.duanqu.qupai.media.MediaTranscoder;
import com.duanqu.qupai.media.TranscodeTask;
import com.duanqu.qupai.media.transcode.ITranscodeProgressListener;
import com.duanqu.qupai.media.transcode.ITranscodeTask;
import com.duanqu.qupai.media.transcode.ITranscodeTaskManager;
import com.duanqu.util.SystemUtil;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.VideoEditAdapter;
import unnamed.RecorderSettings;
import unnamed.VideoEditIntents;
import unnamed.ClipList;
import unnamed.R2;
import unnamed.FileUtils2;
import unnamed.Logger3;

public class VideoEditActivity extends Activity
{
	/**
	 * Output folder for local saves made by startLocalTranscode through
	 * buildOutputPath("selrovel").
	 */
	public static final String selrovelDir  = Environment
			.getExternalStorageDirectory() + File.separator + "selrovel_video";
	public static final String qupaiVideoDir = Environment.getExternalStorageDirectory()
			+ File.separator + "qupai_video";
	/**
	 * Target of the background asset copy in onCreate; every chosen audio path is this folder plus
	 * the item's file name.
	 */
	public static final String qupaiMp3Dir = Environment.getExternalStorageDirectory()
			+ File.separator + "qupai_video/mp3";
	

	/**
	 * Holds filterGrid; the stub is needed to look the grid up because both grids share one child
	 * id.
	 */
	private View filterViewStub; // 特效列表的外层
	private View musicViewStub; // 音频列表的外层
	private View playbackButton;
	private Button nextButton;
	private GridView filterGrid; // 特效
	private GridView musicGrid; // 背景音乐
	private LinearLayout filterLayout; // 特效布局
	private LinearLayout musicLayout; // 背景音乐布局
	private TextView lvBtnText; // 特效字符
	private TextView musicBtnText; // 背景音乐字符
	private ImageView lvBtnImage; // 特效图片
	private ImageView musicBtnImage; // 背景音乐图片
	private ImageView firstSaveGuide; // 提示保存小视频
	private ArrayList<VideoEditBean> filterList;
	private ArrayList<VideoEditBean> musicList;
	private VideoEditAdapter filterAdapter;
	private VideoEditAdapter musicAdapter;

	private SurfaceView surfaceView;
	private MediaPlayer player;
	private ProgressDialog progressDialog;

	/**
	 * Starts at 0, the id of the item that toggles the original sound, so such a tap is always
	 * treated as a change.
	 */
	private int selectedMusicId;
	private int selectedFilterId;
	private boolean filterChosen = false;
	/**
	 * Rebuilt on every filter tap and before each transcode, so it names a fresh timestamped file
	 * each time.
	 */
	private String outputPath;//输出文件路径

	/**
	 * Non-null only while a local save runs; startLocalTranscode refuses to start while it is set,
	 * and completion, cancel or destroy clear it.
	 */
	private TranscodeTask localTranscodeTask;
	/**
	 * Set when the service connects and cleared when it disconnects; the next button does nothing
	 * while it is null.
	 */
	private ITranscodeTask transcodeTaskRemote;

	private Animation viewUpAnimation;
	private Animation viewDownAnimation;
	/**
	 * Grid positions of the last filter and audio taps, sent to the log broadcast as the chosen
	 * types when next is pressed.
	 */
	private int filterPosition;
	private int musicPosition;

	/**
	 * Inverted meaning: true while the player is stopped and ready to start; startPlayback sets it
	 * false and stopPlayback sets it back to true.
	 */
	private boolean playing = true; // 播放,点击状态
	boolean resumed;

	private ClipList editController;
	private VideoFilterType filterType;

	/*
	 * 因为以动画写Y坐标,所以Y坐标无法真正的改变该view的属性, 定义boolean变量标识,当它不为1或0时,不显示动画
	 */
	private boolean musicAnimating = true;// 音频动画是否正在播放
	/**
	 * Each flag stays true while its own grid is hidden or sliding out, so a tab touch acts only
	 * when the other grid is fully shown; music starts true because the filter grid is shown
	 * first.
	 */
	private boolean filterAnimating = false;// 特效动画是否正在播放
	private String audioPath = null;
	/**
	 * Toggled by the audio item with id 0 and passed to both the player and the remote transcode.
	 */
	private boolean primaryTrackMuted = false;

	private ITranscodeTaskManager taskManager;
	private Bundle taskSession;


	// 开启服务
	private boolean bindTranscodeService()
	{
		// Called from onStart; the task is created later, in onServiceConnected, not here.
		Intent intent = new Intent(this, TranscodeService.class);
		boolean success = bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);

		return success;
	}

	// 停止
	private void unbindTranscodeService()
	{
		// Unregisters before unbinding so the service stops calling back into an activity that is
		// going away.
		if (taskManager != null) {
			try {
				taskManager.unregisterProgressListener(progressListener);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}

		unbindService(serviceConnection);
	}

	/**
	 * Stub methods run on a binder thread, so the start event is posted to the Handler rather than
	 * touching views here.
	 */
	private ITranscodeProgressListener progressListener = new ITranscodeProgressListener.Stub() {

		@Override
		public void onTranscodeStart(Bundle taskId, String path, int duration)
				throws RemoteException {
			Logger3.info("VideoEditor", "onTranscodeStart");
			// Message 34 carries the duration in milliseconds as arg1 and the thumbnail path as
			// obj.
			Message msg = Message.obtain();
			msg.what = 34;
			msg.arg1 = duration; // 传递消息参数1
			msg.obj = path; // 传递消息 缩略图路径
			handler.sendMessage(msg);
		}

		@Override
		public void onTranscodeProgress(Bundle taskId, String path,
				int progress) throws RemoteException {
		}

		@Override
		public void onTranscodeError(Bundle taskId, int errCode)
				throws RemoteException {
		}

		@Override
		public void onTranscodeComplete(Bundle taskId, String path,
				String videoPath, int duration) throws RemoteException {
		}

	};

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger3.warn("VideoEditor", "onServiceDisconnected");
			// The service may already be gone, so a failing unregister only prints its stack trace
			// before both references are cleared.
			if (taskManager != null) {
				try {
					taskManager
							.unregisterProgressListener(progressListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			taskManager = null;
			transcodeTaskRemote = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger3.warn("VideoEditor", "onServiceConnected: " + taskSession);
			// taskSession was set at the end of onCreate, before onStart binds, so createTask gets
			// the recorder options.
			taskManager = ITranscodeTaskManager.Stub.asInterface(service);
			try {
				taskManager
						.registerProgressListener(progressListener);
				transcodeTaskRemote = taskManager.createTask(taskSession);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created on the main thread as an activity field, so messages are handled on the UI thread.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 34:
				// Closes the wait dialog opened by the next button, then builds the result; for
				// example 12600 ms becomes 12.6 s and is rounded to 13.
				dismissDialog(0);
				int duration = msg.arg1;
				float duration_sec = duration / 1000f;
				String thumb = (String) msg.obj;
				boolean isVideoGuide = consumeSendGuide();
				Intent result = new Intent();
				result.putExtra("thumb", thumb);
				result.putExtra("duration", Math.round(duration_sec));
				result.putExtra("isVideoGuide", isVideoGuide);
				// The session bundle goes back to the caller so it can match the result to the
				// transcode task still running in the service.
				result.putExtra("tasksessionid", taskSession);

				Logger3.info("onThumbnail", " duration = " + duration_sec);
				setResult(Activity.RESULT_OK, result);
				VideoEditActivity.this.finish();
				break;
			// Sent 5000 ms after the save guide appears, to hide it if the user has not tapped it
			// away.
			case 17:
				if (firstSaveGuide.getVisibility() == View.VISIBLE)
				{
					firstSaveGuide.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R2.Layout2.midea_video_mp3_view_2);
		// Built before any view setup because initPreview hands its clips to the player.
		editController = new ClipList(VideoEditIntents.getSourceList(getIntent()
				.getExtras()));

		Logger3.debug("VideoEditor", "oncreate view");

		// Argument 2 is the only value doInBackgroundWork acts on; it copies the bundled mp3
		// assets to qupaiMp3Dir off the UI thread.
		createMp3DirTask().execute(2);

		initAnimations();
		// Must run before showFirstSaveGuide, which uses the guide view found here.
		initPreview();
		initLists();
		showFirstSaveGuide();

		View rotate_button = findViewById(R2.Ids.btn_rotate);
		rotate_button.setOnClickListener(rotateClickListener);

		taskSession = RecorderSettings.getInstance().getOptions();
	}

	private void initAnimations() {
		viewUpAnimation = AnimationUtils.loadAnimation(this,
				R2.Animations.view_up);
		viewUpAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// After a grid slides in, clears the flag of whichever grid is now visible, unlocking
			// the other tab.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (filterGrid.getVisibility() == View.VISIBLE) {
					filterAnimating = false;
				} else if (musicGrid.getVisibility() == View.VISIBLE) {
					musicAnimating = false;
				}
			}
		});

		viewDownAnimation = AnimationUtils.loadAnimation(this,
				R2.Animations.view_down);
		viewDownAnimation.setAnimationListener(new AnimationListener() {

			// Marks the outgoing grid as animating so its tab cannot start a second switch while
			// it slides out.
			@Override
			public void onAnimationStart(Animation animation) {
				if (filterGrid.getVisibility() == View.VISIBLE) {
					filterAnimating = true;
				} else if (musicGrid.getVisibility() == View.VISIBLE) {
					musicAnimating = true;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// When the outgoing grid has slid down it is hidden, the other grid is shown and slid
			// up.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (filterGrid.getVisibility() == View.VISIBLE) {
					filterGrid.setVisibility(View.GONE);
					musicGrid.setVisibility(View.VISIBLE);
					musicGrid.startAnimation(viewUpAnimation);
				} else if (musicGrid.getVisibility() == View.VISIBLE) {
					musicGrid.setVisibility(View.GONE);
					filterGrid.setVisibility(View.VISIBLE);
					filterGrid.startAnimation(viewUpAnimation);
				}
			}
		});
	}

	private void showFirstSaveGuide()
	{
		// The save guide appears only once the user has passed the first guide and has never seen
		// it before; the flag is written false at once so it never shows again.
		boolean isFirstGuide = getSharedPreferences("user_go_first_guide",
				MODE_PRIVATE).getBoolean("is_guide_first", false);
		if (isFirstGuide)
		{
			boolean isFirstSave = getSharedPreferences("video_first_save",
					MODE_PRIVATE).getBoolean("is_video_first_save", true);
			if (isFirstSave)
			{
				getSharedPreferences("video_first_save", MODE_PRIVATE).edit()
						.putBoolean("is_video_first_save", false).commit();
				firstSaveGuide.setVisibility(View.VISIBLE);
				// 引导过期时间长
				handler.sendEmptyMessageDelayed(17, 5000);
			}
		}
	}

	void initPreview()
	{
		// 第一次进入视频播放页面,保存视频的提示框
		firstSaveGuide = (ImageView) findViewById(R2.Ids.first_tailor_save_guide);
		firstSaveGuide.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				firstSaveGuide.setVisibility(View.GONE);
			}
		});
		nextButton = (Button) findViewById(R2.Ids.nextBtn);

		// Only the button label differs by source; both branches log the intent extra.
		if (RecorderSettings.getInstance().isDynamic())
		{
			nextButton.setText(R2.Strings2.videorecord_next);
			Logger3.info("VideoRecordActivity",
					"来源是否为动态?=="
							+ getIntent().getBooleanExtra(
									"isDynamic", false));


		}
		else
		{
			nextButton.setText(R2.Strings2.video_edit_send);

			Logger3.info("VideoRecordActivity",
					"来源是否为动态?=="
							+ getIntent().getBooleanExtra(
									"isDynamic", false));
		}

		nextButton.setTextColor(getResources().getColor(R2.Colors.yellow));
		nextButton.setVisibility(View.VISIBLE);
		surfaceView = (SurfaceView) findViewById(R2.Ids.surfaceview);
		playbackButton = findViewById(R2.Ids.btn_playback);

		surfaceView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A tap on the video stops playback only while the player is running.
				if (!playing) {
					stopPlayback();
				}
			}
		});

		// The player first gets the clips with no background audio; startPlayback later sets the
		// filter, track and mute state.
		player = new MediaPlayer(surfaceView.getHolder());
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				stopPlayback();
			}
		});

		player.setVideoList(editController.getClips(), null);
	}

	private void initLists() {
		filterLayout = (LinearLayout) findViewById(R2.Ids.lv_layout);
		musicLayout = (LinearLayout) findViewById(R2.Ids.music_layout);
		lvBtnImage = (ImageView) findViewById(R2.Ids.lv_btn_image);
		musicBtnImage = (ImageView) findViewById(R2.Ids.music_btn_image);
		lvBtnText = (TextView) findViewById(R2.Ids.lv_btn_txt);
		musicBtnText = (TextView) findViewById(R2.Ids.music_btn_txt);
		// 根据计算的机型,设置特效布局是否暂时不可点
		if (!SystemUtil.hasCpuFeature()) {
			filterAnimating = true;
			filterLayout.setVisibility(View.GONE);
			musicBtnImage.setImageResource(R2.Drawable2.music_select_btn);
			musicBtnText.setTextColor(getResources().getColor(R2.Colors.yellow));
		} else {
			musicBtnImage.setImageResource(R2.Drawable2.music_btn);
			musicBtnText.setTextColor(getResources().getColor(
					R2.Colors.settings_gray_item));
		}

		filterLayout.setClickable(false);
		musicLayout.setClickable(true);
		lvBtnImage.setImageResource(R2.Drawable2.lv_select_btn);
		lvBtnText.setTextColor(getResources().getColor(R2.Colors.yellow));
		filterViewStub = findViewById(R2.Ids.filterViewStub);
		// Both grids share the id filtersLayout, so each is found inside its own stub.
		filterGrid = (GridView) filterViewStub.findViewById(R2.Ids.filtersLayout);
		musicViewStub = findViewById(R2.Ids.musicViewStub);
		musicGrid = (GridView) musicViewStub.findViewById(R2.Ids.filtersLayout);
		if (SystemUtil.hasCpuFeature()) {
			showFilterList();
		} else {
			showMusicList();
		}
		// 点击特效图标,显示特效栏
		filterLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Fires on every touch event and acts only when the music grid is fully shown;
				// lists and adapters are built on first use and kept.
				if (!musicAnimating) {
					lvBtnImage.setImageResource(R2.Drawable2.lv_select_btn);
					lvBtnText.setTextColor(getResources().getColor(
							R2.Colors.yellow));
					musicBtnImage.setImageResource(R2.Drawable2.music_btn);
					musicBtnText.setTextColor(getResources().getColor(
							R2.Colors.settings_gray_item));
					if (filterList == null)
						filterList = VideoEditBean.getVideoFilter();
					if (filterAdapter == null) {
						filterAdapter = new VideoEditAdapter(v.getContext(),
								filterList,
								VideoEditBean.VIDEO_FILTER_TYPE);
					}

					bindGrid(filterGrid, filterAdapter);
					// Sliding the music grid down hands off to viewDownAnimation's end callback,
					// which brings the filter grid up.
					musicGrid.startAnimation(viewDownAnimation);
				}
				return true;
			}
		});
		// 点击音频,显示音频列表
		musicLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!filterAnimating) {
					musicBtnImage
							.setImageResource(R2.Drawable2.music_select_btn);
					musicBtnText.setTextColor(getResources().getColor(
							R2.Colors.yellow));
					lvBtnImage.setImageResource(R2.Drawable2.lv_btn);
					lvBtnText.setTextColor(getResources().getColor(
							R2.Colors.settings_gray_item));

					if (musicList == null)
						musicList = VideoEditBean.getVideoAudio();
					if (musicAdapter == null) {
						musicAdapter = new VideoEditAdapter(v.getContext(),
								musicList,
								VideoEditBean.VIDEO_AUDIO_TYPE);
					}

					bindGrid(musicGrid, musicAdapter);

					// The filter grid slides out while the music grid stays hidden; the animation
					// end then shows and slides up the music grid.
					filterGrid.startAnimation(viewDownAnimation);
					musicGrid.setVisibility(View.GONE);
				}
				return true;
			}
		});
	}

	/**
	 * Lazily builds the filter list and adapter once, then lays them into the grid.
	 */
	private void showFilterList() {
		if (filterList == null) {
			filterList = VideoEditBean.getVideoFilter();
		}
		if (filterAdapter == null) {
			filterAdapter = new VideoEditAdapter(
					this,
					filterList,
					VideoEditBean.VIDEO_FILTER_TYPE);
		}

		bindGrid(filterGrid, filterAdapter);
	}

	private void showMusicList() {
		if (musicList == null) {
			musicList = VideoEditBean.getVideoAudio();
		}
		if (musicAdapter == null) {
			musicAdapter = new VideoEditAdapter(
					this,
					musicList,
					VideoEditBean.VIDEO_AUDIO_TYPE);
		}

		bindGrid(musicGrid, musicAdapter);

	}

	/**
	 * Lays all items out in one row: width is item count times grid_normal, e.g. 6 items at 80 px
	 * give 480 px and 6 columns. A null grid does nothing.
	 */
	private void bindGrid(GridView grid, final VideoEditAdapter adapter)
	{
		if (grid != null)
		{
			grid.setAdapter(adapter);
			final int size = adapter.getCount();
			int width = getResources().getDimensionPixelSize(
					R2.Dimens.grid_normal);
			int count = size * width;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grid
					.getLayoutParams();
			if (params != null) {
				params.width = count;
				params.gravity = Gravity.CENTER;
			}
			grid.setNumColumns(size);
			grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			grid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View v,
						int position, long id)
				{
					final VideoEditBean vb = (VideoEditBean) parent
							.getAdapter().getItem(position);
					// Id 0 is not marked as selected in the adapter; for audio it acts as a mute
					// toggle instead.
					if (vb.videoId != 0) {
						adapter.setSelectedId(vb.videoId);
					}
					if (vb.type == VideoEditBean.VIDEO_FILTER_TYPE) {
						// A filter tap stores the filter and restarts playback so the preview
						// shows it.
						if ((!filterChosen)
								|| vb.videoId != selectedFilterId) {
							filterPosition = position;
							selectedFilterId = vb.videoId;
							outputPath = buildOutputPath("lv");
							filterType = vb.videoFilter;

							stopPlayback();
							startPlayback(false);
						}
					} else {
						if (vb.type == VideoEditBean.VIDEO_AUDIO_TYPE) {
							// The id 0 item passes every time so that each tap flips the mute
							// state; other items act only when they differ from the current track.
							if (vb.videoId != selectedMusicId
									|| vb.videoId == 0) {
								musicPosition = position;
								if (vb.videoId == 0) {
									if (primaryTrackMuted) {
										primaryTrackMuted = false;
									} else {
										primaryTrackMuted = true;
									}
									adapter.setMuted(primaryTrackMuted);
								}

								selectedMusicId = vb.videoId;
									stopPlayback();

								Logger3.info(
										"setOnItemClickListener",
										" audio_path = "
												+ VideoEditActivity.qupaiMp3Dir
												+ File.separator
												+ vb.videoEditSource);
								// An empty source clears the background track for real items, but
								// the id 0 item keeps the current track and only toggles mute.
								if (vb.videoEditSource.equals("")) {
									Logger3.info(
											"setOnItemClickListener",
											" vb.videoEditSource = "
													+ vb.videoEditSource);
									if (vb.videoId != 0) {
										audioPath = null;
									}
								} else {
									audioPath = VideoEditActivity.qupaiMp3Dir
											+ File.separator
											+ vb.videoEditSource;
								}

								 startPlayback(false);
							}
						}
					}
				}
			});
		}
	}

	protected void onStart() {
		// Bound on every start and unbound in onStop, so the remote task is created anew after
		// each return to the foreground.
		bindTranscodeService();
		super.onStart();
	}

	/**
	 * Starts only from the stopped state and pushes the current filter, clips, track and mute
	 * state first. With the argument true the playback button stays visible, otherwise it is
	 * hidden.
	 */
	private void startPlayback(boolean _bResumed_)
	{
		if(playing)
		{
			player.setVideofilter(filterType);
	    	VideoBean[] video_list = editController.getClips();
			player.setVideoList(video_list, audioPath);
			player.setPrimaryTrackMute(primaryTrackMuted);
			player.start(_bResumed_);
			playing = false;
		}
		playbackButton.setVisibility(_bResumed_ ? View.VISIBLE : View.GONE);
	}

	/**
	 * Stops only a running player; the playback button is shown in both cases.
	 */
	private void stopPlayback()
	{
		if (!playing)
		{
			player.stop();
			playing = true;
		}

		playbackButton.setVisibility(View.VISIBLE);
	}

	protected void onStop() {
		unbindTranscodeService();
		super.onStop();
	}

	protected void onResume() {
		Logger3.warn("VideoEditor", "onResume");
		super.onResume();
		logEvent("VideoEditActivity", null);
		// If any source clip file has gone missing the editor closes instead of playing.
		if (!editController.allFilesExist())
		{
			finish();
		}
		else
		{
			// The first resume passes false and later ones pass true, because the flag is set only
			// after this call.
			startPlayback(resumed);

			resumed = true;
		}
	}

	/*
	 * AsyncTask 拷贝 mp3 资源到音频目录
	 */
	private AsyncTask<Integer, Integer, Integer> createMp3DirTask() {
		return new AsyncTask<Integer, Integer, Integer>() {

			@SuppressLint("SdCardPath")
			protected Integer doInBackground(Integer... params) {
				return doInBackgroundWork(params);
			}

			protected void onProgressUpdate(Integer... values) {
				updateProgress(values);
			}

			@SuppressLint("SdCardPath")
			protected Integer doInBackgroundWork(Integer... params) {
				Integer type = params[0];
				if (type == 2) {
					File fl = new File(qupaiMp3Dir);
					FileUtils2.copyAssetDir(
							VideoEditActivity.this,
							"mp3", qupaiMp3Dir
							+ File.separator);
				}
				return null;
			}

			protected void updateProgress(Integer... values) {
				super.onProgressUpdate(values);
			}

		};
	}

	protected void onPause()
	{
		stopPlayback();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Releases the player and drops any unfinished local save before the activity goes away.
		if (player != null) player.onDestroy();

		if (localTranscodeTask != null)
		{
			localTranscodeTask.cancel();
			localTranscodeTask.release();
			localTranscodeTask = null;
		}

		super.onDestroy();
	}

	public boolean onKeyDown(int i, KeyEvent keyevent)
	{
		// Stops playback when the power key is pressed and still passes the key on.
		if (i == KeyEvent.KEYCODE_POWER) stopPlayback();
		return super.onKeyDown(i, keyevent);
	}

	/**
	 * Time stamp to the millisecond, giving e.g. qupai_video/video_<MMdd_HH-mm-ss-SSS>lv.mp4.
	 * "selrovel" goes to selrovel_video with an "import" suffix instead of the source name. The
	 * directory is created before the path is returned.
	 */
	@SuppressLint("SdCardPath")
	private String buildOutputPath(String source)
	{
		// Create an output file name
		SimpleDateFormat sdf = new SimpleDateFormat("MMdd_HH-mm-ss-SSS");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		String outputFilePath;
		if (source.equals("selrovel"))
		{
			FileUtils2.createDirectory(selrovelDir);
			outputFilePath = selrovelDir + File.separator + "video_" + date + "import.mp4";
		}
		else
		{
			FileUtils2.createDirectory(qupaiVideoDir);
			outputFilePath = qupaiVideoDir + File.separator + "video_" + date + source + ".mp4";
		}
		return outputFilePath;
	}

	/**
	 * Cancel, release and clear, so a later save can start a new task; called when the save dialog
	 * is cancelled.
	 */
	private void cancelLocalTranscode()
	{
		if (localTranscodeTask != null)
		{
			localTranscodeTask.cancel();
			localTranscodeTask.release();
			localTranscodeTask = null;
		}
	}

	public void onClickBottom(View view)
	{
		// Resumes the started player if it is running, otherwise starts playback from the stopped
		// state.
		if (view.getId() == R2.Ids.btn_playback)
		{
			if (!playing)
			{
				playbackButton.setVisibility(View.GONE);
				player.resume();
			}
			else
			{
				startPlayback(false);
			}
		}
	}
	
	
	private final View.OnClickListener rotateClickListener = new  View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The clips are rotated by 90 degrees between a stop and a fresh start so the preview
			// picks up the new orientation.
			stopPlayback();
			editController.rotate(90);
			startPlayback(false);
		}
	};
	
	public void onClickForTitleBtn(View view)
	{
		if(view.getId() == R2.Ids.closeBtn)
		{
			finish();
		}
		else if (view.getId() == R2.Ids.nextBtn)
		{
			// The task exists only while the service is connected, so presses before connection
			// are ignored.
			if (transcodeTaskRemote == null) return;
			showDialog(0);
			// Disabled to block a second transcode; re-enabled only when the wait dialog is
			// cancelled, since success finishes the activity.
			nextButton.setEnabled(false);
			stopPlayback();
			startRemoteTranscode();
			// 记录选择的特效mType和音频mType
			int filterType = filterPosition;
			int musicType = musicPosition;
			logEvent("video_select_filter", "type=" + filterType);
			logEvent("video_select_music", "type=" + musicType);

		}
		else if(view.getId() == R2.Ids.saveBtn)
		{
			saveVideo();
		}
	}


	private void saveVideo() {
		stopPlayback();
		// Falls back to a centered failure toast when storage space is short, without starting the
		// transcode.
		if (FileUtils2.hasFreeSpace()) {
			startSaveTranscode();
		} else {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R2.Layout2.save_failed_toast,
					(ViewGroup) findViewById(R2.Ids.toast_layout_failed_root));
			Toast toast = new Toast(getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.show();
		}
	}


	private void startSaveTranscode()
	{
		// The progress dialog is shown before the transcode starts, so saveListener always finds
		// progressDialog created.
		showDialog(1);
		startLocalTranscode(saveListener);
	}

	private void cancelRemoteTranscode() {
		if (transcodeTaskRemote != null) {
			try {
				transcodeTaskRemote.cancelTranscode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends every edit setting to the service before starting; a missing filter is sent as index
	 * -1. A RemoteException only prints its stack trace.
	 */
	private void startRemoteTranscode() {
		if (transcodeTaskRemote != null) {
			outputPath = buildOutputPath("lv");
			try {
				int effectIndex = filterType != null ? filterType.ordinal()
						: -1;
				transcodeTaskRemote.setEffect(effectIndex);
				transcodeTaskRemote.setPrimaryTrackMute(primaryTrackMuted);
				transcodeTaskRemote.setAudio(audioPath);
				transcodeTaskRemote.setVideoBeans(editController.getClips());
				transcodeTaskRemote.setOutputPath(outputPath);
				transcodeTaskRemote.startTranscode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Writes to selrovelDir and keeps the source clips; the listener decides what happens on
	 * progress and completion.
	 */
	private void startLocalTranscode(MediaTranscoder.Listener listener)
	{
		if (localTranscodeTask != null)
		{
			Logger3.error("VideoEditor", "transcoder already started");
		}
		else
		{
			outputPath = buildOutputPath("selrovel");

			localTranscodeTask = new TranscodeTask(Looper.getMainLooper(), this);

			localTranscodeTask.setKeepSource(true);
			localTranscodeTask.setEffect(filterType);
			localTranscodeTask.setCompletionListener(listener);
			localTranscodeTask.start(editController.getClips(), audioPath, outputPath);
		}
	}

	// 压缩监听
	private final MediaTranscoder.Listener thumbnailListener = new MediaTranscoder.Listener()
	{
		public void onThumbnail(MediaTranscoder transcoder, String path, int duration)
		{
			// Converts milliseconds to whole seconds by rounding, e.g. 4400 ms gives 4.
			float duration_sec = duration / (float)1000;
			boolean isVideoGuide = consumeSendGuide();
			Intent result = new Intent();

			result.putExtra("thumb", path);
			result.putExtra("duration", Math.round(duration_sec));
			result.putExtra("isVideoGuide", isVideoGuide);

			Logger3.info("onThumbnail", " duration = " + duration_sec);
			setResult(RESULT_OK, result);
			localTranscodeTask = null;
			finish();
			dismissDialog(0);
		}

		public void onProgress(MediaTranscoder transcoder, int percentage)
		{
		}

		public void onCompletion(MediaTranscoder transcoder)
		{
		}
	};

	private final MediaTranscoder.Listener saveListener = new MediaTranscoder.Listener() {
		@Override
		public void onThumbnail(MediaTranscoder transcoder, String path, int duration) {
		}

		@Override
		public void onProgress(MediaTranscoder transcoder, int percentage) {
			// Percentages fill the 0 to 100 range set in onPrepareDialog.
			progressDialog.setProgress(percentage);
		}

		@Override
		public void onCompletion(MediaTranscoder transcoder) {
			// Cleared first so another save can be started after this one.
			localTranscodeTask = null;
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R2.Layout2.save_video_toast,
					(ViewGroup) findViewById(R2.Ids.toast_layout_root));
			Toast toast = new Toast(getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.show();
			dismissDialog(1);
			// Broadcasts a media scan so the saved file appears in the device gallery.
			File tmpFile = new File(outputPath);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(tmpFile)));
		}
	};

	// 引导只显示一次
	private boolean consumeSendGuide() {
		// Returns true at most once, and only after the first guide was passed; the preference is
		// written false as it is read.
		boolean showGuide = false;

		boolean ischooseGuide = getSharedPreferences("user_go_first_guide",
				MODE_PRIVATE).getBoolean("is_guide_first", false);
		if (ischooseGuide) {
			SharedPreferences preferences = getSharedPreferences(
					"user_send_video_guide", MODE_PRIVATE);
			boolean isSendGuide = preferences.getBoolean("is_send_first", true);
			if (isSendGuide) {
				preferences.edit().putBoolean("is_send_first", false).commit();
				showGuide = true;
			}
		}
		return showGuide;
	}


	/**
	 * Sends the event as a broadcast; the value extra is left out when action is null.
	 */
	private void logEvent(String key, String action)
	{
		Intent intent = new Intent("com.qupai.action.LOG");
		intent.putExtra("log_name", key);
		if (null != action)
		{
			intent.putExtra("log_value", action);
		}
		sendBroadcast(intent);
	}

	@SuppressLint("NewApi")
	private ProgressDialog createSaveProgressDialog()
	{
		// Stored in the field because saveListener and onPrepareDialog update it; cancelling it
		// cancels the local save.
		progressDialog = new ProgressDialog(this, R2.Style.Theme_ProgressDialog);

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getResources().getText(R2.Strings2.transcode_in_progress));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog) {
				cancelLocalTranscode();
			}
		});
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
		return progressDialog;
	}

	private ProgressDialog createWaitDialog()
	{
		// Cancelling this dialog cancels the remote transcode and gives the next button back.
		ProgressDialog dlg = new ProgressDialog(this);

		dlg.setCanceledOnTouchOutside(false);
		dlg.setMessage("请稍等 ...");
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelRemoteTranscode();
				nextButton.setEnabled(true);
			}
		});


		return dlg;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Managed dialogs are reused, so the save dialog is reset to zero out of 100 each time it
		// is shown.
		switch (id)
		{
			case 1:
				progressDialog.setMax(0);
				progressDialog.setMax(100);
				progressDialog.setProgress(0);
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialog dialog;

		// Id 0 is the remote wait dialog and id 1 the local save progress; any other id gets no
		// dialog.
		switch (id)
		{
			case 0:
				dialog = createWaitDialog();
				break;

			case 1:
				dialog = createSaveProgressDialog();
				break;

			default:
				dialog = null;
		}

		return dialog;
	}
}
