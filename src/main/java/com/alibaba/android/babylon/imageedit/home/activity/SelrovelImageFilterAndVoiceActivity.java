/*
 * A full-screen Android editor that shows one image with OpenGL colour filters, lets the user
 * rotate it in quarter turns, and lets them attach a voice clip of up to 120 seconds. The editor
 * opens through launchWithOptions, and only when OpenGL ES 2 is available. onCreate shows a
 * thumbnail at once and then reloads the image on a background pool. The confirm path,
 * saveAndFinish, takes the filtered bitmap, writes it as a JPEG to the cache directory, and hands
 * the file back. It returns the file with rotation, audio and burn flags, either as the activity
 * result or by starting a forwarded intent. Recording runs through VoiceRecordDialog callbacks,
 * and these drive a small three-state UI machine in updateRecordState.
 */
package com.alibaba.android.babylon.imageedit.home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.tools.BabylonToast;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.laiwang.tide.imageeditor.filter.view.FilterLayout;
import com.alibaba.laiwang.tide.imageeditor.filter.view.FooterMenuFilterPanelView;
import com.selrovel.sdk.android.common.FileUtil;

import java.io.File;

import unnamed.BitmapThumbnailer;
import unnamed.DisplayUtils;
import unnamed.ThreadPools;
import unnamed.NetworkUtils3;
import unnamed.UiUtils;
import unnamed.GlUtils;
import unnamed.AudioFocusHelper;
import unnamed.VoiceRecordDialog;
import unnamed.ImageLoaderManager;

@SuppressLint("NewApi")
public class SelrovelImageFilterAndVoiceActivity extends Activity {
    private static final String TAG = SelrovelImageFilterAndVoiceActivity.class.getSimpleName();
    /**
     * JPEG compression quality (0–100) used for every save in saveAndFinish.
     */
    private final int jpegQuality = 40;
    private final int previewQuality = 40;

    /**
     * Optional intent passed in as the "from" extra; when present, saveAndFinish adds its results
     * to it and starts it instead of setting a result.
     */
    private Intent fromIntent;

    private Uri imageUri;
    private Handler handler = new Handler();

    private FilterLayout filterLayout;
    private LinearLayout filterPanelContainer;
    private FooterMenuFilterPanelView filterPanel;
    private int filterIndex = 0;
    /**
     * Net number of clockwise quarter turns applied so far. It is counted modulo 4 when applied,
     * so 5 means one 90° turn.
     */
    private int rotateCount = 0;
    private Bitmap bitmap;
    /**
     * Filtered output taken from filterLayout on confirm; it is recycled right after saving and
     * also in onDestroy.
     */
    private Bitmap processedBitmap;

    private View conversationHeader;
    private String conversationType;
    private View topBarLeft;
    private View topBarRight;
    private LinearLayout leftToolPanel;
    private ImageButton cancelButton;
    private ImageButton confirmButton;

    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;

    /**
     * Burn flag, seeded from the "isFromBurning" extra, toggled by switchBurn and returned as
     * "is_burn_image".
     */
    private boolean isBurn = false;
    private ImageView burnIcon;
    private TextView burnText;

    private VoiceRecordDialog recordPopup;
    private View voiceContainer;
    private SeekBar voiceSeekBar;
    private ImageButton recordButton;
    private VoicePlayView voicePlayView;
    private int recordSeconds;         // unit:sec
    private ImageView recordIcon;
    private TextView timerText;
    private LinearLayout voiceToolPanel;

    /**
     * Current voice clip, set by playAudio and cleared by discardAudio; a non-null value is what
     * marks the editor as having audio.
     */
    private File audioFile;

    /**
     * Shorthand launch with defaults: no filter, no audio, no rotation, bottom bar and recorder
     * shown, not from chat, not preview, no burn.
     */
    public static boolean launch(final Activity activity, Uri bitmapUri, int requestCode) {
        return launchWithOptions(activity, bitmapUri, 0, null, 0, requestCode, 0, false, true, false, true, null, false);
    }

    /**
     * Returns whether the editor was actually started. When GLES2 is missing nothing is launched
     * and false comes back, so callers must fall back on their own. Each argument becomes an
     * intent extra read back in onCreate or saveAndFinish; duration is in milliseconds.
     */
    public static boolean launchWithOptions(final Activity activity, Uri bitmapUri, int filterIndex, File voice, int duration, int requestCode, int rotateCount, boolean isFromChat, boolean shouldShowBottomBar, boolean isPreview, boolean isShowRecorder, String conversationType, boolean isFromBurning) {
        boolean result = false;
        //check opengl supported
        boolean isOpenGlSupported = false;
        if (GlUtils.supportsGlEs2(activity)) {
            isOpenGlSupported = true;
            result = true;
        } else {
            isOpenGlSupported = false;
            result = false;
        }
        if (isOpenGlSupported) {
            Intent it = new Intent(activity, SelrovelImageFilterAndVoiceActivity.class);
            it.putExtra("bitmapUrl", bitmapUri);
            it.putExtra("filterIndex", filterIndex);
            it.putExtra("audioFile", voice);
            it.putExtra("duration", duration);
            it.putExtra("rotateCount", rotateCount);
            it.putExtra("isFromChat", isFromChat);
            it.putExtra("isShowBottomBar", shouldShowBottomBar);
            it.putExtra("isPreview", isPreview);
            it.putExtra("isShowRecorder", isShowRecorder);
            it.putExtra("conversationType", conversationType);
            it.putExtra("isFromBurning", isFromBurning);
            activity.startActivityForResult(it, requestCode);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ic);

        // Without an image URI the editor cannot work, so it reports failure, cancels and returns
        // before any view is touched.
        Parcelable p = getIntent().getParcelableExtra("bitmapUrl");
        if (p == null) {
            Toast.makeText(this, getString(R.string.y8), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        final Uri bitmapUri = imageUri = (Uri) p;
        final Display currentDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currentDisplay.getMetrics(dm);
        // Thumbnail edge is the shorter screen side but at least 640 px. For example, a 720×1280
        // screen gives 720 and a 480×800 screen gives 640.
        int scaleSize = 0;
        if (dm.widthPixels < dm.heightPixels) {
            scaleSize = dm.widthPixels;
        } else {
            scaleSize = dm.heightPixels;
        }
        int smallSize = 640;
        scaleSize = scaleSize > smallSize ? scaleSize : smallSize;
        // This synchronous load shows something immediately; a background reload below may replace
        // it.
        bitmap = BitmapThumbnailer.loadThumbnail(this, bitmapUri, scaleSize);

        if (null == bitmap) {
            Toast.makeText(this, getString(R.string.y8), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // filterIndex is read only from this extra. Panel selections go straight to filterLayout,
        // so saveAndFinish returns this launch value.
        filterIndex = getIntent().getIntExtra("filterIndex", 0);

        conversationType = getIntent().getStringExtra("conversationType");
        isBurn = getIntent().getBooleanExtra("isFromBurning", false);

        timerText = (TextView) findViewById(R.id.a59);
        recordIcon = (ImageView) findViewById(R.id.a58);

        topBarLeft = findViewById(R.id.in);
        topBarRight = findViewById(R.id.is);
        conversationHeader = findViewById(R.id.a4y);
        burnIcon = (ImageView) findViewById(R.id.a50);
        burnText = (TextView) findViewById(R.id.a4z);

        rotateLeftButton = (ImageView) findViewById(R.id.ay);
        rotateRightButton = (ImageView) findViewById(R.id.az);

        leftToolPanel = (LinearLayout) findViewById(R.id.a51);
        voiceToolPanel = (LinearLayout) findViewById(R.id.il);

        cancelButton = (ImageButton) findViewById(R.id.im);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel();
            }
        });
        confirmButton = (ImageButton) findViewById(R.id.it);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block double taps during the save; saveAndFinish re-enables it only
                // when no filtered bitmap is available.
                confirmButton.setEnabled(false);
                saveAndFinish();
            }
        });

        fromIntent = getIntent().getParcelableExtra("from");

        rotateRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rotate first, then count, so rotateCount always matches the turns already
                // applied to bitmap.
                rotateBitmap(90, true);
                rotateCount++;
            }
        });

        // Must run before setupBottomBar and setupRecorderVisibility, because both use
        // voiceContainer, which is assigned here.
        initVoiceViews();

        setupBottomBar();
        // Runs after setupBottomBar, so the recorder extra has the final say on voiceContainer
        // visibility.
        setupRecorderVisibility();
        setupConversationHeader();

        rotateCount = getIntent().getIntExtra("rotateCount", 0);
        // Applies the saved rotation, e.g. rotateCount 6 gives 6 % 4 * 90 = 180°. filterLayout is
        // still null here, so rotateBitmap only swaps the bitmap.
        if (rotateCount > 0) {
            rotateBitmap(rotateCount % 4 * 90, false);
        }

        filterLayout = (FilterLayout) findViewById(R.id.iu);
        // Reloads the image off the main thread: http URIs go through the image loader cache, and
        // file and content URIs through the thumbnailer. Any other scheme leaves loaded null, and
        // the earlier thumbnail is kept.
        ThreadPools.getAsyncPool().execute(new Runnable() {

            @Override
            public void run() {
                final android.util.DisplayMetrics dm = UiUtils.getDisplayMetrics2(SelrovelImageFilterAndVoiceActivity.this);
                int scaleSize = 0;
                if (dm.widthPixels < dm.heightPixels) {
                    scaleSize = dm.widthPixels;
                } else {
                    scaleSize = dm.heightPixels;
                }
                int smallSize = 640;
                scaleSize = scaleSize > smallSize ? scaleSize : smallSize;

                String scheme = imageUri.getScheme();
                Bitmap loaded = null;
                if ("http".equals(scheme)) {
                    loaded = loadBitmap(imageUri);
                } else if ("file".equals(scheme) || "content".equals(scheme)) {
                    loaded = BitmapThumbnailer.loadThumbnail(SelrovelImageFilterAndVoiceActivity.this, bitmapUri, scaleSize);
                }
                final Bitmap reloaded = loaded;
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != reloaded) {
                            bitmap = reloaded;
                            // The fresh bitmap is unrotated, so the whole rotateCount is
                            // re-applied, including any taps made before the reload finished.
                            rotateBitmap(rotateCount % 4 * 90, false);
                        }
                        // Runs even when the reload failed, so the filter view always receives the
                        // synchronously loaded bitmap.
                        filterLayout.setBitmap(bitmap);
                    }
                });
            }
        });

        filterPanelContainer = (LinearLayout) findViewById(R.id.a53);
        LinearLayout.LayoutParams filterPanelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The panel is built once and re-attached; selecting an entry only changes the filter
        // index on filterLayout.
        if(null == filterPanel) {
            filterPanel = new FooterMenuFilterPanelView(this);
            filterPanel.setFilterClick(new FooterMenuFilterPanelView.FilterPanelListener() {
                @Override
                public void onIndexSelected(int index) {
                    filterLayout.setFilterIndex(index);
                }

                @Override
                public void onPanelToggled(boolean isDisplay) {

                }
            });
        }
        filterPanelContainer.removeAllViews();
        filterPanelContainer.addView(filterPanel,filterPanelLp);
    }

    /**
     * Rebuilds the cache key from scheme "http", host and path only, so a port or query string in
     * the URI is not part of the key. It tries the memory cache first and decodes only on a miss.
     */
    private Bitmap loadBitmap(Uri uri) {
        String key = "http://" + uri.getHost() + uri.getPath();
        Bitmap ret = ImageLoaderManager.getImageLoader().getBitmapFromMemory(key);
        if(null == ret) {
            ret = ImageLoaderManager.getImageLoader().decodeBitmap(key, null, -1, -1);
        }
        return ret;
    }

    /**
     * With the bottom bar, left rotate turns 270° clockwise, which is one turn counter-clockwise,
     * and adds 3 to rotateCount. Without it, that button becomes a close button that drops any
     * audio and cancels, and the voice area shows only when audio was passed in.
     */
    private void setupBottomBar() {
        if (getIntent().getBooleanExtra("isShowBottomBar", false)) {
            topBarLeft.setVisibility(View.VISIBLE);
            topBarRight.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            voiceContainer.setVisibility(View.VISIBLE);
            leftToolPanel.setVisibility(View.VISIBLE);

            rotateLeftButton.setBackgroundResource(R.drawable.e7);
            rotateLeftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rotateBitmap(270, true);
                    rotateCount = rotateCount + 3;
                }
            });
        } else {
            topBarLeft.setVisibility(View.GONE);
            topBarRight.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            leftToolPanel.setVisibility(View.GONE);

            rotateLeftButton.setBackgroundResource(R.drawable.e6);
            rotateLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != audioFile) {
                        discardAudio();
                        VoicePlayView.stopAll();
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            if (audioFile != null) {
                voiceContainer.setVisibility(View.VISIBLE);
                voiceToolPanel.setVisibility(View.VISIBLE);
            } else {
                voiceContainer.setVisibility(View.GONE);
                voiceToolPanel.setVisibility(View.GONE);
            }
        }
    }

    private void setupRecorderVisibility() {
        if (getIntent().getBooleanExtra("isShowRecorder", false)) {
            voiceContainer.setVisibility(View.VISIBLE);
        } else {
            voiceContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any non-empty conversation type hides the conversation header; null or an empty string
     * leaves it as laid out.
     */
    private void setupConversationHeader() {
        if (null != conversationType && !"".equals(conversationType)) {
            conversationHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the burn flag. On open, the icon changes at once and the label animates in. On
     * close, the label is hidden right away while its close animation plays, and the icon switches
     * back only when that animation ends.
     */
    public void switchBurn(View view) {
        if (isBurn == false) {
            burnIcon.setImageResource(R.drawable.mn);
            Animation openAnim = AnimationUtils.loadAnimation(this, R.anim.t);
            burnText.startAnimation(openAnim);
            burnText.setVisibility(View.VISIBLE);
            isBurn = true;
        } else {
            Animation closeAnim = AnimationUtils.loadAnimation(this, R.anim.u);
            closeAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    burnIcon.setImageResource(R.drawable.mo);
                }
            });
            burnText.startAnimation(closeAnim);
            burnText.setVisibility(View.INVISIBLE);
            isBurn = false;
        }
    }

    /**
     * Rotation 0 is a no-op. Otherwise a rotated copy is made and the old bitmap is recycled, so
     * no other reference to the previous bitmap may be used after this call. filterLayout is
     * refreshed only once it exists.
     */
    private void rotateBitmap(int rotate, boolean isRefrash) {
        if (rotate == 0) {
            return;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        bitmap.recycle();
        bitmap = rotateBitmap;
        // the filter view is not looked up yet when the initial rotation is applied
        if (filterLayout != null) {
            filterLayout.setBitmap(bitmap);
        }
    }

    /**
     * With the bottom bar, cancel removes an attached clip first and keeps the editor open. Only
     * when there is no clip does it close, deleting a cached source image. The chat path skips
     * setResult, which leaves Android's default RESULT_CANCELED. Without the bottom bar, cancel
     * saves instead.
     */
    private void handleCancel() {
        if (getIntent().getBooleanExtra("isShowBottomBar", false)) {
            if (null != audioFile) {
                discardAudio();
                VoicePlayView.stopAll();
                updateRecordState(SelrovelImageFilterAndVoiceActivity.Idle);
            } else if (getIntent().getBooleanExtra("isFromChat", false)) {
                deleteCachedFile();
                finish();
            } else {
                setResult(RESULT_CANCELED);
                deleteCachedFile();
                finish();
            }
        } else {
            saveAndFinish();
        }
    }

    private void initVoiceViews() {
        voiceContainer = findViewById(R.id.a54);

        recordButton = (ImageButton) findViewById(R.id.a55);
        recordButton.setOnClickListener(recordClickListener);

        voiceSeekBar = (SeekBar) findViewById(R.id.a52);

        voicePlayView = (VoicePlayView) findViewById(R.id.a56);
        voicePlayView.setSeekBar(voiceSeekBar);

        // A passed-in clip starts in the paused-playback state; otherwise the recorder starts
        // idle.
        if (null != getIntent().getSerializableExtra("audioFile")) {
            restoreAudio();
            updateRecordState(PlaybackPause);
        } else {
            updateRecordState(Idle);
        }
    }

    private void restoreAudio() {
        // The duration extra is in milliseconds and becomes whole seconds, e.g. 4500 gives 4. A
        // result of 0 makes updateRecordState fall back to Idle.
        playAudio((File) getIntent().getSerializableExtra("audioFile"), getIntent().getIntExtra("duration", 0) / 1000);
    }

    /**
     * UI states for the recorder area, passed to updateRecordState.
     */
    private static final int Idle = 1;
    private static final int Recording = 2;
    private static final int PlaybackPause = 3;

    /**
     * Any state is forced to Idle while recordSeconds is 0 or less. Because of this, onStart's
     * Recording request shows the idle layout until the first tick arrives.
     */
    private void updateRecordState(int state) {
        int s = recordSeconds <= 0 ? Idle : state;
        switch (s) {
            case Idle:
                //重置时间
                setRecordSeconds(0);
                cancelButton.setImageResource(R.drawable.mz);
                cancelButton.setVisibility(View.VISIBLE);
                //显示确认
                confirmButton.setVisibility(View.VISIBLE);
                //显示录音按钮
                recordButton.setImageResource(R.drawable.hm);
                //隐藏Seek
                voicePlayView.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                //隐藏录音时间
                timerText.setVisibility(View.GONE);
                recordIcon.setVisibility(View.VISIBLE);
                topBarLeft.setVisibility(View.VISIBLE);
                topBarRight.setVisibility(View.VISIBLE);
                break;
            case Recording:
                cancelButton.setImageResource(R.drawable.mz);
                cancelButton.setVisibility(View.INVISIBLE);
                //隐藏确认
                confirmButton.setVisibility(View.INVISIBLE);
                //显示录音时间
                timerText.setVisibility(View.VISIBLE);
                // The timer shows one second less than the tick count, e.g. recordSeconds 5 shows
                // "004''/120''".
                timerText.setText(formatTime(recordSeconds - 1));
                //隐藏录音图标
                recordIcon.setVisibility(View.GONE);
                //隐藏底部按钮
                topBarLeft.setVisibility(View.INVISIBLE);
                topBarRight.setVisibility(View.INVISIBLE);
                //闪烁
                if (recordSeconds % 2 == 0) {
                    recordButton.setImageResource(R.drawable.hn);
                } else {
                    recordButton.setImageResource(R.drawable.ho);
                }
                //隐藏Seek
                voicePlayView.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                // Hard limit: the 120th tick stops the recording, which matches the "/120" shown
                // in the timer.
                if (recordSeconds == 120) {
                    stopRecord();
                }
                break;
            case PlaybackPause:
                cancelButton.setImageResource(R.drawable.my);
                cancelButton.setVisibility(View.VISIBLE);
                //显示确认
                confirmButton.setVisibility(View.VISIBLE);
                //显示时间文本
                timerText.setVisibility(View.VISIBLE);
                //隐藏录音图标
                recordIcon.setVisibility(View.GONE);
                //显示底部按钮
                topBarLeft.setVisibility(View.VISIBLE);
                topBarRight.setVisibility(View.VISIBLE);
                //显示时间
                timerText.setText(recordSeconds + "''");
                recordButton.setImageResource(R.drawable.ue);
                voicePlayView.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Zero-pads to three digits, e.g. 7 gives "007''/120''".
     */
    private String formatTime(int pastTime) {
        String timeTxt = "";
        timeTxt = String.format("%1$03d", pastTime) + "''/120''";
        return timeTxt;
    }

    /**
     * The button stays disabled until the dialog is shown. If audio focus or showing fails,
     * stopRecord runs and the button stays disabled.
     */
    private void startRecord() {
        recordButton.setEnabled(false);

        recordPopup = new VoiceRecordDialog(this, 0);
        // Places the record dialog 55 dp above its anchor, the record button.
        recordPopup.setOffset(0, -DisplayUtils.dipToPx(this, 55.0F));
        recordPopup.setShowAnchor(recordButton);
        recordPopup.setListener(recordCallback);
        try {
            AudioFocusHelper.requestAudioFocus(this);
            recordPopup.show();
            recordButton.setEnabled(true);
        } catch (Throwable t) {
            stopRecord();
        }
    }

    /**
     * Releases audio focus, disables the button and stops the dialog; every exception is
     * swallowed. The button is enabled again by the recordCallback handlers, not here.
     */
    private void stopRecord() {
        try {
            AudioFocusHelper.abandonAudioFocus(this);
            recordButton.setEnabled(false);
            if (null != recordPopup) {
                recordPopup.stop();
            }
            recordPopup = null;
        } catch (Throwable t) {
        }
    }

    /**
     * Request code for the RECORD_AUDIO runtime permission prompt.
     */
    private static final int REQUEST_CODE_RECORD_AUDIO = 10;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission again instead of reading grantResults. Recording starts only for
        // code 10 with the permission granted, and every other case shows the toast.
        if (REQUEST_CODE_RECORD_AUDIO == requestCode
                && PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(SelrovelImageFilterAndVoiceActivity.this, Manifest.permission.RECORD_AUDIO)) {
            // 已经获取到权限，开始录音
            startRecord();
        } else {
            // 没有获取到权限，做特殊处理
            Toast.makeText(SelrovelImageFilterAndVoiceActivity.this, R.string.a0o, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives recorder events. A cancelled take deletes its file. A take shorter than 1 second
     * shows a toast and returns to Idle. A full take is loaded for playback and shown paused.
     */
    private VoiceRecordDialog.RecordListener recordCallback = new VoiceRecordDialog.RecordListener() {
        @Override
        public void onStart() {
            VoicePlayView.stopAll();
            setRecordSeconds(0);
            updateRecordState(Recording);
        }

        @Override
        public void onRecordFinished(boolean isCancel, int duration, File audio) {
            if (isCancel) {
                if (null != audio) {
                    audio.delete();
                }
                setRecordSeconds(0);
                updateRecordState(Idle);
                recordButton.setEnabled(true);
            } else if (duration < 1) {
                showTooShortToast();
                updateRecordState(Idle);
                recordButton.setEnabled(true);
            } else {
                AudioFocusHelper.abandonAudioFocus(SelrovelImageFilterAndVoiceActivity.this);
                playAudio(audio, duration);
                updateRecordState(PlaybackPause);

                recordButton.setEnabled(true);
            }
        }

        @Override
        public void onTick(int timeUsage) {
            setRecordSeconds(timeUsage);
            updateRecordState(Recording);
        }

        @Override
        public void onClosed(boolean afterClosed) {
            // The dialog is gone, so recordPopup is cleared to make the next record tap start a
            // new take rather than stop one.
            recordPopup = null;
            if (afterClosed) {
                updateRecordState(Idle);
            }
        }
    };

    private void setRecordSeconds(int seconds) {
        this.recordSeconds = seconds;
    }

    private void playAudio(File audio, int duration) {
        this.audioFile = audio;
        setRecordSeconds(duration);
        voiceSeekBar.setVisibility(View.VISIBLE);
        voicePlayView.setSeekBar(voiceSeekBar);
        voiceSeekBar.setProgress(0);
        voicePlayView.setupVoice("1", R.drawable.fp, R.anim.bg, 1);
        voicePlayView.setVoice("file://" + audio.toString(), duration, false);
        setRecordEnabled(false);
    }

    /**
     * Deletes the clip from storage, not just the reference, then restores the record button.
     */
    private void discardAudio() {
        if (audioFile != null) {
            audioFile.delete();
            audioFile = null;
        }
        voiceSeekBar.setVisibility(View.GONE);
        setRecordEnabled(true);
    }

    /**
     * Keeps the recorder disabled for as long as the "too short" toast is visible.
     */
    private void showTooShortToast() {
        BabylonToast.ToastListener toastListener = new BabylonToast.ToastListener() {
            @Override
            public void onDismiss(Context context) {
                setRecordEnabled(true);
            }

            @Override
            public void onShow(Context context) {
                setRecordEnabled(false);
            }
        };

        BabylonToast toast = BabylonToast.makeText(this, R.string.zh, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER);
        toast.setListener(toastListener);
        toast.show(true);
    }

    private void setRecordEnabled(boolean enabled) {
        if (enabled) {
            voiceContainer.setClickable(true);
            voiceContainer.setEnabled(true);
            recordButton.setVisibility(View.VISIBLE);
        } else {
            voiceContainer.setClickable(false);
            voiceContainer.setEnabled(false);
            recordButton.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping during a take stops it. Otherwise recording starts directly, or only after
            // the permission callback when RECORD_AUDIO is not yet granted.
            if (v.getId() == R.id.a55) {
                if (null != recordPopup) {
                    stopRecord();
                } else {
                    if (ActivityCompat.checkSelfPermission(SelrovelImageFilterAndVoiceActivity.this, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SelrovelImageFilterAndVoiceActivity.this, new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);

                    } else {
                        startRecord();
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every VoicePlayView playback so audio does not continue once the editor is no
        // longer in the foreground.
        VoicePlayView.stopAll();
    }

    @Override
    protected void onDestroy() {
        // Stops any take in progress so the dialog and audio focus are released before the bitmaps
        // are freed.
        if (null != recordPopup) {
            stopRecord();
        }
        if (processedBitmap != null) {
            processedBitmap.recycle();
        }
        // Skips a second recycle when bitmap and processedBitmap are the same object.
        if (bitmap != processedBitmap) {
            bitmap.recycle();
        }
        bitmap = null;
        processedBitmap = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the record dialog is showing, so a take cannot be abandoned by
        // accident.
        if (recordPopup == null || !recordPopup.isShowing()) {
            handleCancel();
        }
    }

    /**
     * Deletes the source image on the async pool, but only when its path lies under
     * FileUtil.getBasePath(), so images outside the app's own storage are left alone. Every
     * failure is silently ignored.
     */
    private void deleteCachedFile() {
        ThreadPools.getAsyncPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String path = imageUri.getPath();
                    File cacheDir = FileUtil.getBasePath();
                    if (cacheDir == null) {
                        return;
                    }
                    if (!path.startsWith(cacheDir.getAbsolutePath())) {
                        return;
                    }
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {}
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so it has no effect in this editor.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Saves the filtered image as a millisecond-timestamp .jpg in the cache directory and reports
     * it. With no cache directory it cancels. With no filtered bitmap it re-enables confirm and
     * returns so the user can try again.
     */
    private void saveAndFinish() {
        processedBitmap = filterLayout.getProcessedBitmap();
        String fileName = System.currentTimeMillis() + ".jpg";
        File path = FileUtil.getCacheDir(this);

        if (null == path) {
            Toast.makeText(this, getString(R.string.y8), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (null == processedBitmap) {
            confirmButton.setEnabled(true);
            return;
        }

        // Both network branches write with the same jpegQuality.
        if (null != processedBitmap) {
            if (NetworkUtils3.isWifiConnected(this)) {
                ImageUtils.saveBitmap(path.toString(), fileName, processedBitmap, jpegQuality);
            } else {
                ImageUtils.saveBitmap(path.toString(), fileName, processedBitmap, jpegQuality);
            }
        }

        // Recycled right after writing; only the file is used from here on.
        if (processedBitmap != null) {
            processedBitmap.recycle();
            processedBitmap = null;
        }

        File file = new File(FileUtil.getCacheDir(SelrovelImageFilterAndVoiceActivity.this), fileName);

        // The chat caller receives the file both as a URI in the data and as a File extra, with
        // isProcessPic false.
        if (getIntent().getBooleanExtra("isFromChat", false)) {
            Uri result = Uri.fromFile(file);
            Intent data = new Intent();
            data.putExtra("isProcessPic", false);
            data.putExtra("file", file);
            data.putExtra("is_burn_image", isBurn);
            data.setData(result);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Intent intent = new Intent();
            // With a forwarding intent, results are added to it and it is started rather than
            // returned; fromFilter marks where it came from.
            if (null != fromIntent) {
                intent = fromIntent;
                intent.putExtra("fromFilter", true);
            }
            intent.putExtra("filePath", file.getAbsolutePath());
            intent.putExtra("filterIndex", filterIndex);
            intent.putExtra("rotateCount", rotateCount);
            intent.putExtra("is_burn_image", isBurn);
            if (audioFile != null) {
                intent.putExtra("audioFile", audioFile);
                // Duration goes back in milliseconds, e.g. recordSeconds 4 gives 4000, matching
                // what restoreAudio divides by 1000.
                intent.putExtra("duration", recordSeconds * 1000);
            }

            boolean isPreview = getIntent().getBooleanExtra("isPreview", false);
            if(isPreview) {
                intent.putExtra("isPreview", true);
            }
            if (null == fromIntent) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                startActivity(intent);
            }
        }
        // The cached source image is removed on every successful path, so callers must use the new
        // file rather than the original URI.
        deleteCachedFile();
        finish();
    }
}
