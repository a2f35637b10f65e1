/*
 * Lets the user pick a clip of at most nine seconds from a video and a square crop of its frame,
 * previews the choice, then transcodes it to a new MP4 and opens VideoEditActivity with it. The
 * time range has two parts: scrolling the thumbnail strip gives a whole-second base
 * (scrollPosition), and the seek bar thumbs, on a 0–100 scale, give startOffset and endOffset
 * inside a 9000 ms window. onVideoSizeChanged scales the video to cover a square whose side is the
 * shorter screen side, and onFrameScroll pans it by changing margins; the next button turns that
 * pan into a crop rectangle in source pixels. A Handler covers three message codes: 1002 polls
 * playback so it stops at the selection end, 1003 carries import progress, and 1004 finishes the
 * import. One-time guide overlays are tracked with SharedPreferences flags and the
 * pendingGuideStep fields.
 */
package com.duanqu.qupai.tailor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.VideoEditActivity;
import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.media.FrameExtractor10;
import com.duanqu.qupai.media.LibraryLoader;
import com.duanqu.qupai.media.MediaImporterTask;
import com.duanqu.qupai.view.HorizontalListView;
import com.duanqu.qupai.view.VideoSliceSeekBar;
import com.duanqu.qupai.view.VideoTailorFrameLayout;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;

import unnamed.Logger;
import unnamed.FileUtils2;
import unnamed.R;
import unnamed.SizeChangedNotifier;
import unnamed.VideoEditIntents;
import unnamed.VideoTailorAdapter;

/**
 *  Video Tailor
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class VideoTailorActivity extends Activity
        implements MediaPlayer.OnCompletionListener,                   /* video playback events */
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener,
        SizeChangedNotifier.SizeChangedListener,
        HorizontalListView.OnScrollCallBack,
        HorizontalListView.OnDownCallBack,
        VideoSliceSeekBar.SeekBarChangeListener,
        VideoTailorFrameLayout.OnScrollCallBack{

    //视频保存的文件夹
    public static final String QUPAI_VIDEO_DIR = Environment.getExternalStorageDirectory() +
            File.separator + "qupai_video/";
    //下载地址
    public static final String MEDIA_DOWN_DIR = Environment.getExternalStorageDirectory() +
            File.separator + "mediadown/";

    /**
     * Null until the surface is ready or after release. Many callbacks check it for null before
     * use, because the TextureView surface can be destroyed while the activity lives on.
     */
    private MediaPlayer mediaPlayer;

    private TextureView textureView;

    /**
     * Wraps the TextureView's SurfaceTexture and is set in onSurfaceTextureAvailable.
     * startPlayback gives it to each new MediaPlayer.
     */
    private Surface previewSurface;

    private HorizontalListView thumbnailList;

    private VideoTailorAdapter thumbnailAdapter;

    private VideoSliceSeekBar seekBar;

    private VideoTailorFrameLayout surfaceLayout;

    private FrameExtractor10 frameExtractor;

    /**
     * Displayed size of the TextureView in view pixels after scaling in onVideoSizeChanged, not
     * the source video size. The crop math divides by scaleFactor to get back to source pixels.
     */
    private int videoWidth, videoHeight;

    private TextView startTimeView,realTimeView,totalTimeView;

    /**
     * Selection bounds in milliseconds inside the 9000 ms seek-bar window, relative to
     * scrollPosition. Absolute positions are these plus scrollPosition * 1000.
     */
    private int startOffset, endOffset;

    private int playbackStart;

    /**
     * Left thumb position on the 0–100 seek-bar scale. updateTimeLabels reads it, and the 1002
     * tick restores it from leftThumbSaved when playback ends.
     */
    private int leftThumbPos;

    /**
     * True when the user or completion has stopped preview playback. The 1002 tick checks it to
     * decide whether to keep polling.
     */
    private boolean paused;

    private View playbackButton;

    private Button nextButton;

    private FrameLayout guideTopLayout, guideBottomLayout,firstGuideLayout;

    private ProgressDialog progressDialog;

    /**
     * Holds the transcoding task from the next-button press until completion (1004) or cancel. The
     * progress handler and the dialog cancel listener read it.
     */
    private MediaImporterTask importer;

    //size of screen
    private int screenWidth, screenHeight;

    //guide of videopreference
    private boolean pendingGuideStep0 = false;

    /**
     * Set with pendingGuideStep0 by showFirstGuide and cleared by onFrameScroll, which also hides
     * the first-guide overlay while either flag is set.
     */
    private boolean pendingGuideStep1 = false;

    /**
     * Marks the seek-bar first guide (step 2). onSeekRangeChanged clears it and hides the overlay.
     */
    private boolean pendingGuideStep2 = false;

    //初始X轴位移
    private int scrollOffsetX = 0;

    /**
     * Vertical pan of a portrait video in view pixels, kept inside the bounds computed in
     * onFrameScroll.
     */
    private int scrollOffsetY = 0;

    //当前缩放因子
    private float scaleFactor;

    //视频路径
    private String videoPath;

    //选中的视频时间长度，以秒为单位
    private float selectedSeconds;

    //选中的视频时间长度，以毫秒为单位
    private int clipDurationMs = 0;

    //选中的时间长度，以秒为单位
    private int clipSeconds;

    //视频总时长
    private int inputDuration;

    //裁剪后产生的文件路径
    private String outputPath;

    /**
     * Whole seconds that the thumbnail strip is scrolled into the video. Every seek and import
     * range multiplies it by 1000 to get milliseconds.
     */
    private long scrollPosition;

    /**
     * Left thumb position saved when the left thumb moves, so leftThumbPos can be restored after
     * playback stops.
     */
    private int leftThumbSaved;

    //thumbnail list is touched or not
    private boolean touchDown = false;

    String[] projection = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.MIME_TYPE};

    /**
     * Checks native library support, reads the video path and duration (ms) from the intent,
     * builds views and then the thumbnail strip. Playback itself starts later, once the
     * TextureView reports a surface.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_tailor_activity);

        // Returns before any view is wired up, so none of the setup below runs on unsupported
        // devices.
        if (!LibraryLoader.initCheck(this)) {
            Toast.makeText(this, getResources().getString(R.string.video_not_support), Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // The next button later builds the output name from this path, using the text between the
        // last '/' and the last '.'.
        videoPath = getIntent().getStringExtra("videoPath");


        // Falls back to 0 when absent, which in initViews gives a zero-length selection.
        inputDuration = getIntent().getIntExtra("duration", 0);
        paused = false;
        // messageHandler is set when the activity is constructed, so this always runs and drops
        // any pending playback tick.
        if(messageHandler!=null){
            messageHandler.removeMessages(1002);
        }
        // initViews must run before the adapter is built because it assigns seekBar, which the
        // adapter and setHorizontalListView below receive.
        initViews();
        initSurfaceViews();
        resetPosition();

        // Supplies frames for the thumbnail adapter; onDestroy releases it.
        frameExtractor = new FrameExtractor10();
        frameExtractor.setDataSource(videoPath);

        thumbnailList = (HorizontalListView) findViewById(R.id.video_tailor_image_list);

        thumbnailAdapter = new VideoTailorAdapter(this, inputDuration, frameExtractor, seekBar);
        thumbnailList.setAdapter(thumbnailAdapter);
        //list listener
        thumbnailList.setOnScrollCallBack(this);
        //touch listener
        thumbnailList.setOnDownCallBack(this);
        seekBar.setHorizontalListView(thumbnailList);
    }

    public void initViews() {
        guideTopLayout = (FrameLayout) findViewById(R.id.record_guide_top_layout);
        guideBottomLayout = (FrameLayout) findViewById(R.id.record_guide_bottom_layout);
        firstGuideLayout = (FrameLayout) findViewById(R.id.first_record_guide_layout);

        Button cancelBtn = (Button) findViewById(R.id.closeBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //生成视频文件
        nextButton = (Button) findViewById(R.id.nextBtn);
        // Starts the transcode of the chosen time range and crop.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a second import from starting while one runs. The button is re-enabled on
                // completion, on cancel, or when the importer fails to prepare.
                nextButton.setEnabled(false);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    paused = true;
                    playbackButton.setVisibility(View.VISIBLE);
                    mediaPlayer.pause();
                }
                // Converts milliseconds to the importer's range units by multiplying by 1000. For
                // example, scrollPosition 3 and startOffset 1800 give (1800 + 3000) * 1000 =
                // 4,800,000.
                long videoFrom = (startOffset + scrollPosition * 1000) * 1000;
                long videoTo = (endOffset + scrollPosition * 1000) * 1000;
                importer = new MediaImporterTask();
                FileUtils2.createDirectory(QUPAI_VIDEO_DIR);
                // Output goes to QUPAI_VIDEO_DIR as the source file's base name plus
                // "_tailor.mp4", so tailoring the same source twice writes the same path.
                outputPath = QUPAI_VIDEO_DIR + videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.lastIndexOf(".")) + "_tailor.mp4";
                importer.configure(videoPath, outputPath);
                // Both messages are handled by messageHandler: 1003 updates the progress dialog
                // and 1004 opens the editor.
                importer.setProgressMessage(messageHandler.obtainMessage(1003));
                importer.setCompletionMessage(messageHandler.obtainMessage(1004));
                importer.setTimestampRange(videoFrom, videoTo);
                int left,right,top,bottom;
                // Builds a square crop of side screenWidth in view pixels, offset by the
                // half-overflow and the pan, then divides by scaleFactor to get source pixels. For
                // a 1280x720 source on a 1080-wide screen, scaleFactor is 1.5 and the display is
                // 1920x1080, so videoScaleDis is 420 and with no pan the rect is left 280, right
                // 1000, top 0, bottom 720.
                if(videoWidth>=videoHeight){
                    int videoScaleDis = (videoWidth - videoHeight)/2;
                    left = (int) ((videoScaleDis + scrollOffsetX)/scaleFactor);
                    right = (int) ((screenWidth + videoScaleDis + scrollOffsetX)/scaleFactor);
                    top = (int) (scrollOffsetY/scaleFactor);
                    bottom = (int) ((screenWidth+ scrollOffsetY)/scaleFactor);
                }else{
                    int videoScaleDis = (videoHeight - videoWidth)/2;
                    left = (int) (scrollOffsetX/scaleFactor);
                    right = (int) ((screenWidth + scrollOffsetX)/scaleFactor);
                    top = (int) ((videoScaleDis + scrollOffsetY)/scaleFactor);
                    bottom =(int) ((screenWidth+ videoScaleDis + scrollOffsetY)/scaleFactor);
                }
                importer.setContentRect(left,top,right,bottom);
                // A negative prepare result means the source could not be opened. The button is
                // re-enabled so the user can try again.
                if (importer.prepare() < 0) {
                    Logger.error("VideoTailor", "failed to start importer");
                    Toast toast = Toast.makeText(VideoTailorActivity.this, "无法打开视频文件", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    nextButton.setEnabled(true);
                } else {
                    showProgressDialog();
                    importer.start();
                }
            }
        });

        seekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        seekBar.setSeekBarChangeListener(this);

        realTimeView = (TextView) findViewById(R.id.video_tailor_time_real);
        // Sets the initial selection: videos longer than 9 s start with the full 9 s window
        // selected.
        if( inputDuration > 9000){
            realTimeView.setText(String.valueOf(9.0));
            selectedSeconds = 9;
            clipSeconds = 9;
            clipDurationMs = 9000;
        }else{
            // Truncates to tenths of a second. For example, 6543 ms gives second 65, clipSeconds 6
            // and a label of 6.5, while clipDurationMs keeps the exact 6543.
            int second = inputDuration/100;
            clipSeconds = second/10;
            float realTime = (float) (second/10.0);
            realTimeView.setText(String.valueOf(realTime) );
            selectedSeconds = realTime;
            clipDurationMs = inputDuration;
        }
        startOffset = 0;
        // Uses whole seconds, so for 6543 ms endOffset is 6000 even though clipDurationMs is 6543.
        endOffset = clipSeconds * 1000;

        startTimeView = (TextView) findViewById(R.id.video_tailor_time_start);
        totalTimeView = (TextView) findViewById(R.id.video_tailor_time_total);
        // Rounds the end label to the nearest second, capped so it never rounds up past 9. For
        // 6543 ms, second2 becomes 6.5, secondInt 6 and secondSec 5, so it is bumped to 7 and
        // shows "00:07".
        float second2 = clipDurationMs/1000F;
        //保留一位小数
        second2 = (float) (Math.round(second2*10)/10.0);
        //毫秒位是否五入
        int secondInt=Math.round(second2*10)/10;
        int secondSec = (int)(second2*10%10);
        if(secondSec>=5&&secondInt<9){
           secondInt++;
        }
        startTimeView.setText("00:00");
        String secondIntTemp =( secondInt<10 ? "0"+secondInt : ""+secondInt );
        String totalTimeStr = "00:"+ secondIntTemp ;
        totalTimeView.setText(String.valueOf(totalTimeStr));
    }

    public void initSurfaceViews(){
        surfaceLayout = (VideoTailorFrameLayout) findViewById(R.id.video_surfaceLayout);
        surfaceLayout.setOnSizeChangedListener(this);
        surfaceLayout.setOnScrollCallBack(this);

        textureView = (TextureView) findViewById(R.id.video_textureview);

        playbackButton = findViewById(R.id.btn_playback);

        // Resumes an existing paused player from the selection start. Otherwise a new MediaPlayer
        // is made and fully set up by startPlayback.
        playbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    paused = false;
                    playbackStart = clipDurationMs;
                    messageHandler.sendEmptyMessage(1002);
                    playbackButton.setVisibility(View.GONE);
                    // Always restarts from the left edge of the selection, not from where playback
                    // was paused.
                    mediaPlayer.seekTo((int) (startOffset + scrollPosition * 1000));
                    mediaPlayer.start();
                } else {
                    mediaPlayer = new MediaPlayer();
                    startPlayback();
                }
            }
        });

        textureView.setSurfaceTextureListener(this);
        // Tapping the video only pauses; resuming goes through the playback button.
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    paused = true;
                    playbackButton.setVisibility(View.VISIBLE);
                    mediaPlayer.pause();
                }
            }
        });
    }

    /**
     * Puts the strip scroll and left thumb back at the start of the video.
     */
    private void resetPosition() {
        leftThumbPos = 0;
        scrollPosition = 0;
    }

    /**
     * Sets up the current mediaPlayer from scratch on previewSurface, starts it at the selection
     * start and schedules the first 1002 tick. It needs a non-null mediaPlayer and previewSurface.
     */
    private void startPlayback() {
        try {
            if (playbackButton.getVisibility() == View.VISIBLE) {
                playbackButton.setVisibility(View.GONE);
            }

            File file = new File(videoPath);

            // reset returns the player to its idle state so setDataSource is legal even if this
            // player was used before.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setSurface(previewSurface);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setLooping(false);
            // prepare is synchronous, so seekTo and start below run only once the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.seekTo((int) (startOffset + scrollPosition * 1000));
            mediaPlayer.start();
            paused = false;
            // Starting the 1002 tick here is what makes playback stop at endOffset instead of
            // running to the end of the file.
            playbackStart = clipDurationMs;
            messageHandler.sendEmptyMessage(1002);
        } catch (Exception ex) {
            ex.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            playbackButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread. It handles both import callbacks and the repeating playback tick
     * that keeps preview inside the selection.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003 : {
                    // arg2 holds the progress value from the importer.
                    int progress = msg.arg2;
                    progressDialog.setProgress(progress);
                    // A Message can be dispatched only once, so a fresh 1003 message is handed
                    // back for the next progress report.
                    importer.setProgressMessage(messageHandler.obtainMessage(1003));
                    break;
                }

                /** Import finished: open the editor with the tailored clip. */
                case 1004 : {
                    nextButton.setEnabled(true);
                    // The importer is stopped before reading its duration and released afterwards,
                    // so it must not be used again after this case.
                    importer.stop();
                    long duration = importer.getDuration() ;
                    importer.release();

                    Intent in = new Intent(VideoTailorActivity.this, VideoEditActivity.class);
                    // CLEAR_TOP removes any activities above an existing VideoEditActivity instead
                    // of stacking a second one.
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Bundle bundle = new Bundle();
                    VideoEditIntents.putKeepSource(bundle,false);

                    ArrayList<VideoBean> vb_list = new ArrayList<VideoBean>();
                    VideoBean bean = new VideoBean();
                    bean.videoFile = outputPath ;
                    bean.videoTimes = duration;
                    vb_list.add(bean);
                    VideoEditIntents.putSourceList(bundle, vb_list.toArray(new VideoBean[0]));

                    in.putExtras(bundle);
                    // Request code 500 is matched in onActivityResult to pass the editor's result
                    // back to this activity's caller.
                    startActivityForResult(in, 500);
                    progressDialog.dismiss();
                    break;
                }

                // Playback tick: while not paused it re-posts itself about every 50 ms until the
                // position reaches the selection end, then pauses and resets the seek bar.
                case 1002 : {
                    if (!paused) {
                        if (mediaPlayer != null) {
                            int playStartPoi = (int) (startOffset + scrollPosition * 1000);
                            int playStopPoi = (int) (endOffset + scrollPosition * 1000);
                            // This reduces to startOffset, the selection start relative to the
                            // strip scroll.
                            int playLenght = (int) (playStartPoi - scrollPosition * 1000);

                            int curDuration = mediaPlayer.getCurrentPosition() ;
                            int playLen =  curDuration - playStartPoi;
                            // Maps the position onto the seek bar's 0–100 scale over 9000 ms. For
                            // example, startOffset 1800 and 900 ms played give (1800 + 900) * 100
                            // / 9000 = 30.
                            int playStation = (playLenght + playLen) * 100 / 9000;

                            if (curDuration < playStopPoi) {
                                // Never waits past the selection end, so the last tick lands close
                                // to playStopPoi.
                                int delayTime = Math.min(playStopPoi - curDuration, 50);
                                messageHandler.sendEmptyMessageDelayed(1002, delayTime);
                                Logger.error("mylog"," curDuration = "+curDuration+" playStopPoi = "+playStopPoi+" playStartPoi = "+ playStartPoi+" curPosition = "+ leftThumbPos);
                                if(curDuration > playStartPoi && curDuration < playStopPoi){
                                   seekBar.setPlayProgress(playStation);

                                }
                            } else {
                                // The selection end has been reached, so no tick is re-posted and
                                // the player is paused.
                                leftThumbPos = leftThumbSaved;
                                seekBar.resetPlayProgress();
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    playbackButton.setVisibility(View.VISIBLE);
                                    mediaPlayer.pause();
                                }
                            }
                        }
                    } else {
                        // When paused, the tick resets the progress display and does not re-post
                        // itself, which ends the polling loop.
                        playbackStart = clipDurationMs;
                        seekBar.resetPlayProgress();
                        leftThumbPos = leftThumbSaved;
                    }
                    break;
                }

            }
        }
    };

    @Override
    public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Sets a fixed 480x480 buffer for the SurfaceTexture, matching the square preview.
            surface.setDefaultBufferSize(480, 480);
        }
        previewSurface = new Surface(surface);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            startPlayback();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Stops and releases the player with the surface. Returning true tells TextureView to release
     * the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Scales the video to cover a square whose side is the shorter screen side, centred, and
     * stores that scale in scaleFactor for the crop math.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        int scale_width, scale_height, video_width = 0, video_height = 0;
        // The target square side is the shorter screen dimension.
        if(screenWidth<=screenHeight){
            scale_width = screenWidth;
            scale_height = screenWidth;
        }else{
            scale_width = screenHeight;
            scale_height =  screenHeight;
        }
        if (null != mp) {
            video_width = mp.getVideoWidth();
            video_height = mp.getVideoHeight();
        }
        float scale_x = (float) scale_width / (float) video_width;
        float scale_y = (float) scale_height / (float) video_height;
        if (scale_x == 0f || scale_y == 0f) {
            return;
        }

        // Takes the larger ratio so both sides cover the square and the longer side overflows. A
        // 1280x720 video into 1080 gives ratios 0.84375 and 1.5, so 1.5 is used and the display is
        // 1920x1080.
        if (scale_x >= scale_y) {
            scaleFactor = scale_x;
            scale_y = scale_x;
        } else {
            scaleFactor = scale_y;
            scale_x = scale_y;

        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        lp.gravity= Gravity.CENTER;
        lp.width = (int) ((float) video_width * scale_x);
        lp.height = (int) ((float) video_height * scale_y);
        // Stored in view pixels for onFrameScroll's pan bounds and the crop rectangle.
        videoWidth = lp.width;
        videoHeight = lp.height;
        lp.setMargins(0,0,0,0);
        textureView.setLayoutParams(lp);
    }


    /**
     * Picks guide overlays from the scaled size: a video that already fits the square gets the
     * bottom (seek) guide; an overflowing one gets the top (pan) guide plus a one-time first guide
     * chosen by which side overflows.
     */
    private void showSizeGuide(MediaPlayer mp){
        // 引导
        if(videoWidth <= screenWidth && videoHeight <= screenWidth){
            showRecordGuide(1);
            // The step 2 first guide is shown only if the "is_guide_first" flag is set and
            // "is_video_size_fix" has not been cleared yet. The flag is cleared before showing so
            // it appears once.
            if(isFirstGuideShown()){
                SharedPreferences preferences3 = getSharedPreferences("video_size_fix", Context.MODE_PRIVATE);
                boolean isVideoSizeFix = preferences3.getBoolean("is_video_size_fix", true);
                if(isVideoSizeFix){
                    preferences3.edit().putBoolean("is_video_size_fix", false).commit();
                    showFirstGuide(2);
                }
            }
            return;
        }else{
            showRecordGuide(0);
            // Width overflow means a landscape pan (step 1 guide); otherwise height overflows
            // (step 0). Each guide is shown once per install via its own preference file, and
            // later visits get the bottom guide.
            if(videoWidth >screenWidth){
                SharedPreferences preferences1 = getSharedPreferences("video_size_width", Context.MODE_PRIVATE);
                boolean isVideoSizeWidth = preferences1.getBoolean("is_video_size_width_big", true);
                if(isVideoSizeWidth){

                    preferences1.edit().putBoolean("is_video_size_width_big", false).commit();
                    showFirstGuide(1);
                }else{
                    showRecordGuide(1);
                }
            }else{
                SharedPreferences preferences2 = getSharedPreferences("video_size_height", Context.MODE_PRIVATE);
                boolean isVideoSizeHeight = preferences2.getBoolean("is_video_size_height_big", true);
                if(isVideoSizeHeight){
                    preferences2.edit().putBoolean("is_video_size_height_big", false).commit();
                    showFirstGuide(0);
                }else{
                    showRecordGuide(1);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Clears the play marker and stops the tick loop so no 1002 message runs against a stopped
        // activity.
        seekBar.resetPlayProgress();
        if(messageHandler!=null){
            messageHandler.removeMessages(1002);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only; the player is kept so playback can resume from the button.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playbackButton.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player, the frame extractor and the tick loop. Import messages 1003 and
        // 1004 are not removed here.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (frameExtractor != null) {
            frameExtractor.release();
        }

        if(messageHandler!=null){
            messageHandler.removeMessages(1002);
        }

        super.onDestroy();
    }

    @Override
    public void onSeekRangeChanged( int leftThumb, int rightThumb , int whitchSide) {
        //当用户点击滑动条点后并且引导已经显示则隐藏引导
        if(guideBottomLayout.getVisibility() == View.VISIBLE){
            guideBottomLayout.setVisibility(View.GONE);
        }
        if(firstGuideLayout.getVisibility() == View.VISIBLE && pendingGuideStep2 == true){
            pendingGuideStep2 = false;
            firstGuideLayout.setVisibility(View.GONE);
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            paused = true;
            playbackButton.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
        }
        // Thumbs use a 0–100 scale over 9 s, so each unit is 0.09 s.
        int result = rightThumb - leftThumb;
        float setTime = result *9/100F;
        //保留一位小数
        setTime = (float) (Math.round(setTime*10)/10.0);
        // Rounds to one decimal and raises anything below 1 s, or in (1, 1.3], to exactly 1. For
        // example, thumbs 20 and 70 give 50 units, so 4.5 s; 10 and 20 give 0.9, shown as 1.
        if((setTime <1) || (setTime > 1 && setTime <= 1.3)){
            setTime = 1;
        }
        realTimeView.setText(String.valueOf(setTime));
        selectedSeconds = setTime;
        clipDurationMs = (int) (selectedSeconds*1000);
        // Thumbs 20 and 70 give startOffset 1800 ms and endOffset 6300 ms.
        startOffset = (leftThumb * 9000) / 100;
        endOffset = ( rightThumb * 9000 ) / 100;
        // The cast applies to scrollPosition before multiplying, so this is whole seconds as
        // milliseconds.
        int videoOffSet = (int) scrollPosition * 1000;
        int position;
        String leftSecPoi;
        String leftMinStr ;
        // whitchSide 0 is the left thumb and 1 the right; other values only update the length and
        // offsets.
        if (whitchSide == 0) {
            if (mediaPlayer != null ) {
                leftThumbPos = leftThumb;
                leftThumbSaved = leftThumb;
                mediaPlayer.seekTo(startOffset+videoOffSet);
                leftMinStr = "00";
                float startTime = (leftThumb / 100F) * 9;
                // Math.round returns an int and the division is integer division, so this
                // truncates to whole seconds. A left thumb at 20 (1.8 s) shows as 1.
                startTime = Math.round(startTime*10)/10;
                position = (int) (scrollPosition + startTime);
                int leftSecTime ;
                // Formats as mm:ss with zero padding. For example, scrollPosition 65 plus 1 s
                // gives 66, which shows "01:06".
                if (position >= 60) {
                    leftMinStr = String.valueOf(position / 60);
                    leftSecTime = position % 60;
                    if (Long.parseLong(leftMinStr) < 10) {
                        leftMinStr = "0" + leftMinStr;
                    }
                }else{
                    leftSecTime = position;
                }
                leftSecPoi = (leftSecTime<10? "0"+leftSecTime : ""+leftSecTime);
                startTimeView.setText(leftMinStr + ":" + leftSecPoi);
            }
        } else if(whitchSide == 1){
            if(mediaPlayer != null){
                // Seeks to the right edge so the preview frame shows where the selection ends.
                mediaPlayer.seekTo(endOffset + videoOffSet);
                leftMinStr = "00";
                float endTime = (rightThumb / 100F) * 9;
                endTime = Math.round(endTime*10)/10;
                position = (int) (scrollPosition + endTime);
                int rightSecTime ;
                int rightPoi = position ;
                if (rightPoi >= 60) {
                    leftMinStr = String.valueOf(rightPoi / 60);
                    rightSecTime = rightPoi % 60;
                    if (Long.parseLong(leftMinStr) < 10) {
                        leftMinStr = "0" + leftMinStr;
                    }
                }else{
                    rightSecTime = rightPoi;
                }
                leftSecPoi = (rightSecTime<10? "0"+rightSecTime : ""+rightSecTime);
                totalTimeView.setText(leftMinStr + ":" + leftSecPoi);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Marks playback stopped so the next 1002 tick resets the progress instead of polling.
        paused = true;
        playbackButton.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(VideoTailorActivity.this, R.style.Theme_ProgressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getText(R.string.transcode_in_progress));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Tears the importer down and drops queued 1003 and 1004 messages, so a report
                // already posted cannot open the editor or touch the nulled importer.
                importer.cancel();
                importer.stop();
                importer.release();
                importer = null;
                messageHandler.removeMessages(1004);
                messageHandler.removeMessages(1003);
                nextButton.setEnabled(true);
            }
        });

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
        progressDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful edit returns through this activity with result code 30, carrying the
        // editor's data, and closes the tailor screen.
        if (requestCode == 500) {/* video edit */
            if (resultCode == RESULT_OK) {
                setResult(30, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScrollPosition(Long position,float distanceX) {

        if(position != 0){
          if(scrollPosition != position){
              int videoOffSet = (int) (position * 1000);
              if(mediaPlayer != null){
                  mediaPlayer.seekTo(startOffset+videoOffSet);
              }
          }
        }
        scrollPosition = position;
        updateTimeLabels(position);
    }

    /**
     * Recomputes both time labels from the strip scroll, the left thumb and selectedSeconds. For
     * position 10, leftThumbPos 20 and selectedSeconds 4.5, the start is 10 + 1 = 11 ("00:11") and
     * the end is 10 + 6.3, truncated to 16 ("00:16").
     */
    private void updateTimeLabels(Long position){
        String leftMinStr ;
        String leftSecPoi;
        //左边时间轴
        int leftSecTime ;
        float startTime = (leftThumbPos / 100F) * 9;
        // Integer division again, so the start label uses whole seconds of the thumb offset.
        startTime = Math.round(startTime*10)/10;
        int leftPoi = (int) (position + startTime) ;
        leftMinStr = "00";
        if (leftPoi >= 60) {
            leftMinStr = String.valueOf(leftPoi / 60);
            leftSecTime = leftPoi % 60;
            if (Long.parseLong(leftMinStr) < 10) {
                leftMinStr = "0" + leftMinStr;
            }
        }else{
            leftSecTime = leftPoi;
        }
        leftSecPoi = (leftSecTime<10? "0"+leftSecTime : ""+leftSecTime);
        startTimeView.setText(leftMinStr + ":" + leftSecPoi);

        //右边时间轴
        float endTime = (leftThumbPos / 100F) * 9;
        // The end is the thumb offset plus the selected length, rounded to one decimal and then
        // truncated by the int cast below.
        endTime += selectedSeconds;
        endTime = (float) (Math.round(endTime*10)/10.0);
        leftMinStr = "00";
        int rightSecTime ;
        int rightPoi = (int) (position + endTime);
        if (rightPoi >=60) {
            leftMinStr = String.valueOf(rightPoi / 60);
            rightSecTime = rightPoi % 60;
            if (Long.parseLong(leftMinStr) < 10) {
                leftMinStr = "0" + leftMinStr;
            }
        }else{
            rightSecTime = rightPoi;
        }
        leftSecPoi = (rightSecTime<10? "0"+rightSecTime : ""+rightSecTime);
        totalTimeView.setText(leftMinStr + ":" + leftSecPoi);
    }

    @Override
    public void onFrameScroll(float distanceX,float distanceY) {

        //当用户滑动视频界面后，隐藏顶部引导
        if(guideTopLayout.getVisibility() == View.VISIBLE){
            guideTopLayout.setVisibility(View.GONE);
        }
        if(firstGuideLayout.getVisibility() == View.VISIBLE && (pendingGuideStep0 == true || pendingGuideStep1 == true)){
            firstGuideLayout.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        if(videoWidth >= videoHeight){
            // 横屏
            int maxScrollLeft = (videoHeight - videoWidth)/2;
            // For a 1920x1080 display the pan range is −420 to 420 pixels.
            int maxScrollRight = (videoWidth - videoHeight)/2;

            // Moves only when the drag points toward room left in that direction; the result is
            // clamped to the range.
            if((distanceX < 0 && scrollOffsetX > maxScrollLeft) || ((distanceX > 0 && scrollOffsetX < maxScrollRight))){
                scrollOffsetX = Math.max(maxScrollLeft, Math.min(maxScrollRight, scrollOffsetX + (int) distanceX));
                lp.setMargins(0,0,scrollOffsetX,0);
            }else{

                // A drag against a limit snaps the offset to the bound on the side it is already
                // on.
                if(scrollOffsetX < 0){
                    scrollOffsetX = maxScrollLeft;
                }else{
                    scrollOffsetX = maxScrollRight;
                }
            }
            // Reapplies the margin only when movement is still possible; after a snap the previous
            // margins stay.
            if((distanceX < 0 && scrollOffsetX > maxScrollLeft) || ((distanceX > 0 && scrollOffsetX < maxScrollRight))){
                lp.setMargins(0,0,scrollOffsetX,0);
            }

        }else{
            //竖屏
            int maxScrollTop = (videoWidth - videoHeight)/2;
            // For portrait video the same clamping applies vertically with a bottom margin.
            int maxScrollBottom = (videoHeight - videoWidth)/2;
            if((distanceY < 0 && scrollOffsetY > maxScrollTop) || ((distanceY > 0 && scrollOffsetY < maxScrollBottom))){
                scrollOffsetY = Math.max(maxScrollTop, Math.min(maxScrollBottom, scrollOffsetY + (int) distanceY));
                lp.setMargins(0,0,0,scrollOffsetY);
            }else{

                if(scrollOffsetY < 0){
                    scrollOffsetY = maxScrollTop;
                }else{
                    scrollOffsetY = maxScrollBottom;
                }
            }
            if((distanceY < 0 && scrollOffsetY > maxScrollTop) || ((distanceY > 0 && scrollOffsetY < maxScrollBottom))){
                lp.setMargins(0,0,0,scrollOffsetY);
            }
        }

        textureView.setLayoutParams(lp);

        //更新引导
        SharedPreferences preferences = getSharedPreferences("video_size_fix", Context.MODE_PRIVATE);
        // The first pan after a step 0 or step 1 first guide clears "is_video_size_fix", may show
        // the step 2 seek-bar guide and shows the bottom guide. If the preference was already
        // cleared, only the pending flag is cleared.
        boolean isVideoSizeFix = preferences.getBoolean("is_video_size_fix", true);
        if(pendingGuideStep0 && isVideoSizeFix){
            pendingGuideStep0 = false;
            preferences.edit().putBoolean("is_video_size_fix", false).commit();
            if(isFirstGuideShown()){
                showFirstGuide(2);
            }
            showRecordGuide(1);
        }else if(pendingGuideStep1 && isVideoSizeFix){
            pendingGuideStep1 = false;
            preferences.edit().putBoolean("is_video_size_fix", false).commit();
            if(isFirstGuideShown()){
                showFirstGuide(2);
            }
            showRecordGuide(1);
        }else{
            // True when exactly one of the two flags is set.
            if((pendingGuideStep0 && (!pendingGuideStep1)) || (!pendingGuideStep0 && pendingGuideStep1)){
                if(pendingGuideStep0){
                    pendingGuideStep0 = false;
                }else{
                    pendingGuideStep1 = false;
                }
                showRecordGuide(1);
            }
        }
    }

    @Override
    public void onTouchDown(boolean isDown) {
        //当用户点击滑动条后，隐藏引导
        if(guideBottomLayout.getVisibility() == View.VISIBLE){
            guideBottomLayout.setVisibility(View.GONE);
        }
        if(firstGuideLayout.getVisibility() == View.VISIBLE && pendingGuideStep2 == true ){
            firstGuideLayout.setVisibility(View.GONE);
        }
        touchDown = isDown;
        if (mediaPlayer != null && mediaPlayer.isPlaying() && touchDown ) {
            paused = true;
            playbackButton.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    //显示顶部或底部引导
    private void showRecordGuide(int top){
        // 0 shows the top (pan) guide and 1 the bottom (seek) guide; other values do nothing.
        // removeAllViews keeps repeated calls from stacking copies.
        if(top == 0){
            guideTopLayout.setVisibility(View.VISIBLE);
            guideTopLayout.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();
            //顶部引导
            View startView = inflater.inflate(R.layout.video_record_guide_4, null);
            guideTopLayout.addView(startView);
        }else if(top == 1){
            guideBottomLayout.setVisibility(View.VISIBLE);
            guideBottomLayout.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();
            //底部引导
            View startView = inflater.inflate(R.layout.video_record_guide_5, null);
            guideBottomLayout.addView(startView);
        }

    }

    //判断是否第一次引导
    private boolean isFirstGuideShown(){
        // Reads "is_guide_first", which defaults to false when never written.
        SharedPreferences preferences = getSharedPreferences("user_go_first_guide", Context.MODE_PRIVATE);
        boolean ischooseGuide = preferences.getBoolean("is_guide_first", false);
        if(ischooseGuide){
            return true;
        }else
            return false;
    }

    //首次引导 剪裁页面的引导
    private void showFirstGuide(int step){
        // Each step sets its pending flag, which the scroll and touch callbacks read to hide this
        // overlay and advance the sequence. Steps 0 and 1 are pan guides and step 2 is the
        // seek-bar guide.
        if(step == 0){
            pendingGuideStep0 = true;
            firstGuideLayout.setVisibility(View.VISIBLE);
            firstGuideLayout.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();
            View startView = inflater.inflate(R.layout.first_video_record_guide_3, null);
            firstGuideLayout.addView(startView);
        }else if(step == 1){
            pendingGuideStep1 = true;
            firstGuideLayout.setVisibility(View.VISIBLE);
            firstGuideLayout.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();
            View startView = inflater.inflate(R.layout.first_video_record_guide_4, null);
            firstGuideLayout.addView(startView);
        }else if(step == 2){
            pendingGuideStep2 = true;
            firstGuideLayout.setVisibility(View.VISIBLE);
            firstGuideLayout.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();
            View startView = inflater.inflate(R.layout.first_video_record_guide_5, null);
            firstGuideLayout.addView(startView);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        showSizeGuide( mp);
    }
}
