/*
 * Runs a camera screen that records a video as a series of clips, then hands the clips to an
 * editing screen and passes its result back to the caller. The recorder adapter reports events to
 * the shared record session, which forwards them to this activity's RecordListener callbacks;
 * these update guides, the timeline and the next and delete buttons. Setup in onCreate must finish
 * before the lifecycle and click handlers run, because they use the views and helpers created
 * there. SharedPreferences flags make the start guide and the delete guide appear only on first
 * use, and a Handler hides the delete guide after a delay.
 */
package com.duanqu.qupai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.media.LibraryLoader;
import com.duanqu.qupai.media.Recorder9Adapter;
import com.duanqu.qupai.recorder.RecorderViewMediator;
import com.duanqu.qupai.tailor.SortVideoActivity;

import java.io.File;
import java.util.List;

import unnamed.RecordListener;
import unnamed.RecorderSettings;
import unnamed.CameraControl;
import unnamed.PreviewViewBinder;
import unnamed.VideoEditIntents;
import unnamed.VideoFileManager;
import unnamed.RecordSession;
import unnamed.CurtainAnimator;
import unnamed.R2;
import unnamed.TimelineClipView;
import unnamed.CrashHandler2;
import unnamed.Logger3;

public class VideoRecordActivity extends Activity implements RecordListener
		{
			
			
	/**
	 * Fallback output directory, used when the caller passes no "output_dir" extra; computed once
	 * when the class loads.
	 */
	public static final String defaultOutputDir = Environment.getExternalStorageDirectory()
			+ File.separator + "selrovel_video";

	private FrameLayout recordGuideLayout;
	
	private FrameLayout firstRecordGuideLayout;
	
	private ImageView firstDeleteGuide;
	
	/**
	 * Opened in onResume and reset in onPause.
	 */
	private CurtainAnimator		rootViewHelper;
	   
    private Recorder9Adapter recorderAdapter;
    
    private PreviewViewBinder	    previewHelper;
    

    /**
     * Deletes temporary recording files when the user confirms quitting; also shared with the view
     * mediator.
     */
    private VideoFileManager		exitHelper;
    private RecorderViewMediator	viewMediator;
    
    private CheckBox				deleteClipCheckBox;
    private View  nextButton, closeButton;
    
    private SurfaceView				cameraSurface;
    
    private TimelineClipView		timelineView;
    
    /**
     * Shared by the adapter, which reports to it, and the timeline and mediator, which read its
     * segments; it forwards events to this activity.
     */
    private RecordSession recordSession = new RecordSession();
    
    private boolean isFirstFrame = false;
    
    private boolean isGuideShown = false;
    
    private int recordType;
    
    /**
     * Bundle from the "tasksessionid" extra, handed to RecorderSettings as recorder options.
     */
    private Bundle taskSessionId;
    
    /**
     * Screen width in pixels, used to place the first delete guide along the timeline.
     */
    private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		
				
		// When the native check fails, none of the fields below are set and the activity closes
		// after a toast.
		if (LibraryLoader.initCheck(this)) {

			if (null != getIntent()) {
				boolean isDynamic = getIntent().getBooleanExtra("isDynamic", false);
				// Stored in the RecorderSettings singleton, so every later reader of the settings
				// sees this flag.
				RecorderSettings.getInstance().setDynamic(isDynamic);
			}

			WindowManager wm = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();

			// Only builds and shows a dialog here; the guide layout it later fills is found below,
			// before the user can tap it.
			showFirstGuideIfNeeded();
			
			CrashHandler2.getInstance().init(getApplicationContext());

			// Must happen before the adapter takes this CameraControl below.
			cameraControl.setContext(this);
			setContentView(unnamed.R2.Layout2.back_filter_activity_new);

			String outPutPath = getIntent().getStringExtra("output_dir");
			ensureOutputDir(outPutPath);

			recordType = getIntent().getIntExtra("type", 0);
			
			taskSessionId = getIntent().getBundleExtra("tasksessionid");
			
			RecorderSettings.getInstance().setOptions(taskSessionId);
			
			exitHelper = new VideoFileManager(this);
			
			View root = findViewById(unnamed.R2.Ids.recorder_root);
			
			closeButton = findViewById(unnamed.R2.Ids.closeBtn);
			closeButton.setOnClickListener(backClickListener);
			
			nextButton = findViewById(unnamed.R2.Ids.nextBtn);
			nextButton.setOnClickListener(nextClickListener);
			nextButton.setEnabled(false);
			
			deleteClipCheckBox = (CheckBox) findViewById(unnamed.R2.Ids.btn_delete_last_clip);
			deleteClipCheckBox.setOnClickListener(deleteClickListener);
			
			rootViewHelper = new CurtainAnimator(root);
			
			recordGuideLayout = (FrameLayout) findViewById(unnamed.R2.Ids.record_guide_layout);
			
			showRecordGuideStep(0);

			firstRecordGuideLayout = (FrameLayout) findViewById(unnamed.R2.Ids.first_record_guide_layout);

			firstRecordGuideLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					firstRecordGuideLayout.setVisibility(View.GONE);

				}
			});
			
			
			firstDeleteGuide = (ImageView) findViewById(unnamed.R2.Ids.first_delete_guide);

			firstDeleteGuide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					firstDeleteGuide.setVisibility(View.GONE);
				}
			});
						

			cameraSurface = (SurfaceView) findViewById(unnamed.R2.Ids.camera_surface);
			
			recorderAdapter = new Recorder9Adapter();
						
			recorderAdapter.setCameraControl(cameraControl);
						
			recorderAdapter.setSurfaceHolder(cameraSurface.getHolder());
			
			// Events flow adapter to session to this activity, so the session gets its delegate
			// before recording can start.
			recorderAdapter.setOnRecordListener(recordSession);
			recordSession.setDelegate(this);
			// 9000 matches the divisor that maps recorded milliseconds to screen pixels in the
			// delete guide.
			recordSession.setDuration(9000);
			recordSession.setMaxDuration(1000);

			timelineView = new TimelineClipView(findViewById(unnamed.R2.Ids.record_timeline), recordSession);

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			requestAudioFocus();
			
			viewMediator = new RecorderViewMediator(root, exitHelper, recorderAdapter, recordSession);
			viewMediator.setGalleryClickListener(sortClickListener);
			viewMediator.setRecordListener(timelineView);
			
			previewHelper = new PreviewViewBinder(root, recorderAdapter.getImpl());
			previewHelper.setContentSize(480, 480);
			// Touches on the preview go to the mediator's capture handling; onRecordToMaxTimes
			// disables the surface to stop new clips.
			cameraSurface.setOnTouchListener(viewMediator.getCaptureTouchListener());

		} else {

			Toast.makeText(this, getResources().getString(unnamed.R2.Strings2.video_not_support), Toast.LENGTH_LONG).show();

			finish();
		}
		

	}
	
	AudioManager audioManager;
	
	/**
	 * Creates the given directory, or the default one when the path is null or empty; mkdir makes
	 * only the last path level and returns false if its parent is missing.
	 */
	private void ensureOutputDir(String path) 
	{
		
		if (!TextUtils.isEmpty(path)) {
			File outPutFile = new File(path);
			if (!outPutFile.exists() || !outPutFile.isDirectory()) {
				outPutFile.mkdir();
			}
		} else {
			File outPutFile = new File(defaultOutputDir);
			if (!outPutFile.exists() || !outPutFile.isDirectory()) {
				outPutFile.mkdir();
			}
		}

	}
	
	
	/**
	 * Set when the user accepts the start guide; cleared in onRecordPaused once the guide overlay
	 * has been hidden.
	 */
	private boolean isGuideStarted = false;
	
	/**
	 * True until the first recording start after accepting the guide, so guide step 1 shows only
	 * once.
	 */
	private boolean isGuideStepPending = false;

	/**
	 * The "is_first_in" flag is written before the dialog shows, so closing the dialog still
	 * counts as the first visit.
	 */
	private void showFirstGuideIfNeeded() {
		
		boolean isFirstIn = getSharedPreferences("first_pref", 
				Context.MODE_PRIVATE).getBoolean("is_first_in", true);

		if (isFirstIn) {
			
			getSharedPreferences("first_pref", 
					Context.MODE_PRIVATE).edit().putBoolean("is_first_in", false).commit();
			
			final Dialog dialog = new Dialog(VideoRecordActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar);

			dialog.setContentView(unnamed.R2.Layout2.first_video_record_guide_start);
			dialog.show();

			TextView firstGuideIn = (TextView) dialog.findViewById(unnamed.R2.Ids.go_first_guide_step);

			firstGuideIn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					isGuideStarted = true;
					isGuideStepPending = true;
					
					SharedPreferences preferences = getSharedPreferences(
							"user_go_first_guide", Context.MODE_PRIVATE);
					// Persisted so the delete listener later knows the user chose the guide and
					// may show the first delete hint.
					preferences.edit().putBoolean("is_guide_first", true)
							.commit();

					dialog.dismiss();
					

					showFirstGuideStep(0);

				}
			});

			TextView closeFirstGuide = (TextView) dialog.findViewById(unnamed.R2.Ids.close_first_guide_step);
			closeFirstGuide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();

				}
			});
		}

	}
	
	
	 /**
	  * Step 0 shows the pre-recording hint and step 1 the hint shown once recording starts; any
	  * other value changes nothing.
	  */
	 private void showFirstGuideStep(int step) {

			
			if (step == 0) {
				firstRecordGuideLayout.setVisibility(View.VISIBLE);

				firstRecordGuideLayout.removeAllViews();

				LayoutInflater inflater = getLayoutInflater();
				View startView = inflater.inflate(unnamed.R2.Layout2.first_video_record_guide_1, null);
				firstRecordGuideLayout.addView(startView);

			} else if (step == 1) {

				firstRecordGuideLayout.setVisibility(View.VISIBLE);

				firstRecordGuideLayout.removeAllViews();

				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(unnamed.R2.Layout2.first_video_record_guide_2, null);
				firstRecordGuideLayout.addView(view);
			}

	}
	
	
	/**
	 * Step 0 is the hint for an empty timeline, 1 is shown when recording starts, and any other
	 * value, such as 2 after a pause, shows the third layout.
	 */
	private void showRecordGuideStep(int step) {

		if (step == 0) {

			recordGuideLayout.removeAllViews();

			LayoutInflater inflater = getLayoutInflater();
			View startView = inflater.inflate(unnamed.R2.Layout2.video_record_guide_1, null);
			recordGuideLayout.addView(startView);

		} else if (step == 1) {

			recordGuideLayout.removeAllViews();

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(unnamed.R2.Layout2.video_record_guide_2, null);
			recordGuideLayout.addView(view);

		} else {

			recordGuideLayout.removeAllViews();

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(unnamed.R2.Layout2.video_record_guide_3, null);
			recordGuideLayout.addView(view);
		}

	}
	
	/**
	 * Broadcasts a named log event; goToNextStep uses it to tag which kind of recording led to the
	 * edit step.
	 */
	private void sendLogBroadcast(String name) {
		Intent intent = new Intent("com.qupai.action.LOG");
		intent.putExtra("log_name", name);
		this.sendBroadcast(intent);
	}
	

	@Override
	protected void onResume() {
		
		super.onResume();
		
		sendLogBroadcast("VideoRecordActivity");
		
		rootViewHelper.open();
		
		recorderAdapter.onResume(this);
		
		// Refreshes the mediator with the current segments, so clips kept from before the pause
		// show again.
		viewMediator.onVideosChanged(recordSession.getSegments());
		
	}
	
	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();
		// The handler's default branch ignores this message; it is removed again on detach.
		uiHandler.sendEmptyMessage(UIHANDLER_EMPTY);
	}

	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		uiHandler.removeMessages(UIHANDLER_EMPTY);
	}

	@Override
	protected void onPause() {
		
		// The recorder is released before super.onPause and the curtain is reset so onResume can
		// open it again.
		recorderAdapter.onPause();
		
		rootViewHelper.reset();
		
		super.onPause();
		
	}

	@Override
	protected void onDestroy() 
	{		
		
		if(recorderAdapter!=null)
		recorderAdapter.onDestroy();
		
		abandonAudioFocus();
		
		super.onDestroy();
		
	}
	
	private final OnClickListener backClickListener=new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			onBackPressed();			
		}
	};

	private final OnClickListener nextClickListener=new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			// Advances only when the session's threshold is reached and the adapter reports
			// completion; otherwise it just logs.
			if(recordSession.isMaxReached()&&recorderAdapter.isCompleted())
				goToNextStep();
			else {
				Logger3.error("RecordActivity", "next button clickable when record min duration is not reached");
			}			
		}
	};
	
    /**
     * The CheckBox toggles before this runs, so the first tap arms deletion (checked) and a second
     * tap (unchecked) undoes a clip.
     */
    private final OnClickListener deleteClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == unnamed.R2.Ids.btn_delete_last_clip) {
				
				if(firstDeleteGuide.getVisibility() == View.VISIBLE) {
					
					firstDeleteGuide.setVisibility(View.GONE);
				}
				
				if (!deleteClipCheckBox.isChecked()) {

					deleteClipCheckBox.setChecked(false);

					undoLastClip();

				} else {
					
					deleteClipCheckBox.setChecked(true);
										
					// The first delete hint appears only for users who accepted the start guide
					// and only once, on the first arming tap.
					boolean ischooseGuide = getSharedPreferences("user_go_first_guide",
							Context.MODE_PRIVATE).getBoolean("is_guide_first", false);
					
					if(ischooseGuide) {

						SharedPreferences preferences1 = getSharedPreferences("video_delete_first",
								Context.MODE_PRIVATE);

						boolean isDeleteGuideFirst = preferences1.getBoolean(
								"is_video_delete_first", true);

						if (isDeleteGuideFirst) {

							preferences1.edit()
									.putBoolean("is_video_delete_first", false)
									.commit();

							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);

							long lastPartTimeStart = computeRecordedDuration();

							// Maps recorded time onto the screen width over 9000 ms; with width
							// 1080 and 3000 ms recorded, margin 360 is under 720, so the hint sits
							// on the left at 360.
							int maginLeft = (int) (lastPartTimeStart * screenWidth / 9000L);

							// Past two thirds the hint flips to the right side; with width 1080
							// and 7000 ms, margin 840 is between 720 and 972, so rightMargin is
							// 1080 - 840 - 90 = 150.
							if (maginLeft > screenWidth * 2 / 3) {

								// Beyond 90 percent of the width, such as 1056 px for 8800 ms on a
								// 1080 px screen, the hint is pinned to the right edge with no
								// margin.
								if (maginLeft > screenWidth * 90 / 100) {

									firstDeleteGuide
											.setImageResource(unnamed.R2.Drawable2.video_first_delete_guide_right);

									lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;

									lp.rightMargin = 0;
								} else {

									firstDeleteGuide
											.setImageResource(unnamed.R2.Drawable2.video_first_delete_guide_right);

									lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;

									lp.rightMargin = screenWidth - maginLeft - 90;
								}

							} else {

								firstDeleteGuide
										.setImageResource(unnamed.R2.Drawable2.video_first_delete_guide);

								lp.gravity = Gravity.BOTTOM | Gravity.LEFT;

								lp.leftMargin = maginLeft;

							}

							firstDeleteGuide.setLayoutParams(lp);

							firstDeleteGuide.setVisibility(View.VISIBLE);

							// The handler hides the hint after five seconds unless a tap or a new
							// recording hides it first.
							uiHandler.sendEmptyMessageDelayed(UIHANDLER_HIDE_DELETE_GUIDE,
									5000);

						}
					}
				}
			}
		
		}
	};

	/**
	 * Sums every segment except the last, so the result is the time at which the last clip starts;
	 * an empty or one-item list gives 0.
	 */
	private long computeRecordedDuration() {

		long videoTime = 0;

		List<VideoBean> videosList = recordSession.getSegments();

		for (int i = 0, size = videosList.size() - 1; i < size; i++) {

			videoTime += videosList.get(i).videoTimes;

		}

		return videoTime;
	}	

	/**
	 * Focus is requested so other audio pauses while recording; every focus change is ignored.
	 */
	private final OnAudioFocusChangeListener audioFocusListener=new OnAudioFocusChangeListener()
	{

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch(focusChange){
			case AudioManager.AUDIOFOCUS_GAIN:
				break;
			default:
				break;
			}			
		}
		
	};
	
	/**
	 * Opens the sorting screen with request code 100, carrying the same "isDynamic" flag the
	 * activity was started with.
	 */
	private final OnClickListener sortClickListener=new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(
					VideoRecordActivity.this,
					SortVideoActivity.class);
			
			Bundle b = new Bundle();
			
			if(null!=getIntent()) {
				boolean	isDynamic = getIntent().getBooleanExtra("isDynamic", false);
				b.putBoolean("isDynamic", isDynamic);
			}
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
            intent.putExtras(b);
            
			startActivityForResult(intent, 100);
			
		}
		
	};
	
	/**
	 * Used by the quit dialog (id 1): confirming deletes the temporary files, returns
	 * RESULT_CANCELED and closes; cancelling only dismisses.
	 */
	private final DialogInterface.OnClickListener quitDialogListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (exitHelper != null) {
					exitHelper.deleteTempFiles();}

				setResult(RESULT_CANCELED);
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			default:
			}				
		}
	};

	/**
	 * Used by dialog id 0: quit closes with RESULT_CANCELED without deleting files, neutral clears
	 * all clips, negative only dismisses.
	 */
	private final DialogInterface.OnClickListener abandonDialogListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				resetRecording();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				break;
			default:
			}				
		}
	};	

	/**
	 * Used by the camera failure dialog (id 2); its one button closes the activity.
	 */
	private final DialogInterface.OnClickListener confirmDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};
	
	private final static int UIHANDLER_EMPTY = 0xFF01;

	private final static int UIHANDLER_HIDE_DELETE_GUIDE = 0x44;

	private final Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case UIHANDLER_HIDE_DELETE_GUIDE:
				
				if(firstDeleteGuide.getVisibility() == View.VISIBLE) {
					
					firstDeleteGuide.setVisibility(View.GONE);
				}
				
				break;

			default:
				break;
			}
		}
	};	
	
	private final CameraControl cameraControl=new CameraControl();	
	
	/**
	 * recordType values 1 to 4 each send their own log event, any other value sends none; the
	 * editor is then started with request code 304.
	 */
	private void goToNextStep(){
		if(recordType == 1) {
			sendLogBroadcast("chat_video_rec_nextstep");
		}else if(recordType == 2) {
			sendLogBroadcast("chat_group_video_rec_nextstep");
		} else if (recordType == 3) {
			sendLogBroadcast("event_video_rec_nexstep");
		}else if (recordType == 4) {
			sendLogBroadcast("story_video_rec_nexstep");
		}
		VideoEditIntents.startVideoEdit(this, 304, false,
				recordSession.getSegmentArray());
	}
	
	private boolean isStarted = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A successful result from either the editor (304) or the sorter (100) is passed on
		// unchanged and this screen closes.
		if (RESULT_OK == resultCode) {
				switch (requestCode) {
				case 304:	
				case 100:

					setResult(RESULT_OK, data);
					finish();
					break;
				}
		}
		
	}	

	@Override
	public void onBackPressed() {
		// Back always asks through the quit dialog (id 1) instead of closing at once.
		showDialog(1);
	}	
	
	private void requestAudioFocus()
	{
		if(audioManager!=null)
			audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	private void abandonAudioFocus()
	{
		if(audioManager!=null)
			audioManager.abandonAudioFocus(audioFocusListener);
	}

	private void undoLastClip() {
		// Passes null instead of a particular segment bean; the surface is re-enabled since the
		// maximum may no longer be reached.
		recordSession.removeSegment(null);
		viewMediator.refresh();
		cameraSurface.setEnabled(true);
		updateNextButton();

		// With nothing recorded left, the empty-timeline hint returns.
		if (recordSession.getRecordedTime() <= 0) {

			showRecordGuideStep(0);
		}
	}

	/**
	 * Called after every change to the clips; when no recording time remains it starts the edit
	 * step at once, without a tap on next.
	 */
	private void updateNextButton()
	{
		nextButton.setEnabled(recordSession.isMaxReached());
		
		viewMediator.refresh();
		
		if(recordSession.getRemainingTime()<=0)
			goToNextStep();
	}	

	/**
	 * Dialog ids are 0 abandon, 1 quit and 2 camera failure; any other id yields null, so no
	 * dialog is built.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog dlg;
		switch(id){
		case 1:
			dlg=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)			
				.setMessage(unnamed.R2.Strings2.dlg_record_quit_message)
				.setPositiveButton(unnamed.R2.Strings2.dlg_record_quit_confirm, quitDialogListener)
				.setNegativeButton(unnamed.R2.Strings2.dlg_record_quit_cancel, quitDialogListener)
				.create();
			break;
		case 0:
			dlg=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setMessage(unnamed.R2.Strings2.dlg_record_abandon_message)
				.setPositiveButton(unnamed.R2.Strings2.dlg_record_abandon_quit, abandonDialogListener)
				.setNegativeButton(unnamed.R2.Strings2.dlg_button_cancel, abandonDialogListener)
				.setNeutralButton(unnamed.R2.Strings2.dlg_record_abandon_reset, abandonDialogListener)
				.create();
			break;
		case 2:
			dlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(unnamed.R2.Strings2.dlg_title_prompt)
					.setMessage(unnamed.R2.Strings2.err_camera_acquisition_failure).setPositiveButton(unnamed.R2.Strings2.btn_confirm, confirmDialogListener)
					.create();
			break;
		default: dlg = null;
		}
		return dlg;
	}
	
	/**
	 * Clears every clip, then re-enables the surface and updates the next button as undoLastClip
	 * does.
	 */
	private void resetRecording()
	{
		cameraSurface.setEnabled(true);
		recordSession.clearSegments();		
		updateNextButton();

		if (recordSession.getRecordedTime() <= 0) {

			showRecordGuideStep(0);
		}
	}
	
	/**
	 * Shows guide step 1 only on the first start after the guide was accepted, and otherwise hides
	 * the guide overlay.
	 */
	@Override
	public void onRecordStarted(long beginTime,VideoBean videoBean) 
	{	
		
		if(isGuideStarted 
		   && isGuideStepPending) {
				
			showFirstGuideStep(1);
			
			isGuideStepPending = false;
			
		} else {
			firstRecordGuideLayout.setVisibility(View.GONE);
		}
		
		showRecordGuideStep(1);

		if (firstDeleteGuide.getVisibility() == View.VISIBLE) {

			firstDeleteGuide.setVisibility(View.GONE);
		}
		
		// A new recording unchecks delete, so the next delete tap starts arming again.
		viewMediator.uncheckDeleteLast();
		Logger3.error("FrontFilterActivity","onRecordStarted beginTime="+beginTime);
	}

	@Override
	public void onRecordPaused(long partTimes,VideoBean videoBean){
		
		// The guide overlay is hidden only after the recording that showed step 1, which ends the
		// guided sequence.
		if(isGuideStarted && firstRecordGuideLayout.getVisibility() == View.VISIBLE) {
			
			firstRecordGuideLayout.setVisibility(View.GONE);
			isGuideStarted = false;
		}
		
		showRecordGuideStep(2);
		viewMediator.onRecordStopped();
		Logger3.info("onRecordPaused", " partTimes = " + partTimes);
		
		// A clip with zero recorded time is removed with a notice; a clip with length makes delete
		// usable.
		if(videoBean.videoTimes == 0)
		{
		    Toast.makeText(VideoRecordActivity.this, unnamed.R2.Strings2.record_time_too_short, Toast.LENGTH_SHORT).show();
			recordSession.removeSegment(videoBean);
		}
		else 
		{
			deleteClipCheckBox.setEnabled(true);
		}
		// May start the edit step right away when no recording time remains.
		updateNextButton();
	}
	
	/**
	 * The surface is disabled so touches cannot start another clip; undo or reset enables it
	 * again.
	 */
	@Override
	public void onRecordToMaxTimes() {

		cameraSurface.setEnabled(false);
		viewMediator.resetCapture();
	}

	/**
	 * Enables next as soon as the session's threshold is crossed during recording, before the
	 * pause callback runs.
	 */
	public void onRecordFrame(long partTimes){
		if(recordSession.isMaxReached())
			nextButton.setEnabled(true);
		viewMediator.onClipDurationChanged(partTimes);
	}

}
