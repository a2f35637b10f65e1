/*
 * Runs a press-and-hold camera recording screen. It builds a StoryRecorder around a camera
 * controller and a face filter, and records while the capture button is held. It routes preview
 * taps, pinches and double taps through a PagingGestureDetector, and draws filtered frames into an
 * image view through a handler loop. Finished clips and captured pictures go to the CaptureView2
 * container. The cameraOpen flag gates frame drawing, and a non-null mCameraSoundPlayer blocks a
 * second capture. onViewCreated must run before any recording, camera or lifecycle method, because
 * it creates the views, the recorder and the filter that those methods use.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.alibaba.android.babylon.story.capture.recoder.Recorder;
import com.alibaba.android.babylon.story.capture.ui.PreviewLayout;
import com.alibaba.android.babylon.story.widget.AutoFocusView;
import com.alibaba.android.babylon.story.widget.CaptureView;
import com.alibaba.android.babylon.story.widget.FixSizeImageView;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.duanqu.qupai.bean.VideoBean;

import java.io.File;

import rx.functions.Func0;

public class StoryRecordingFragment extends FragmentDelegate implements Handler.Callback {

    static final String TAG = StoryRecordingFragment.class.getSimpleName();

    /**
     * Built in setupOrientationListener during onViewCreated, enabled in onStart and disabled in
     * onResume; each reading it receives is pushed into the filter as a rotation bucket.
     */
    private OrientationEventListener orientationListener;

    /**
     * Set in onRecordStart from recorder.isExposureLocked(); while false, taps on the preview
     * never move the focus area.
     */
    boolean focusSupported;

    /**
     * Set in onRecordStart from recorder.isFocusLocked(); while false, pinch offsets from the
     * gesture detector are ignored.
     */
    boolean zoomSupported;
    /**
     * In this class these are read only by updatePreviewMatrix, which treats the smaller one as
     * width and the larger as height, whichever order they come in.
     */
    public int previewWidth = 640;
    public int previewHeight = 480;
    /**
     * Kept in step with the flashlight button by toggleFlashlight; startRecord reads it when
     * deciding whether to enable auto focus.
     */
    private boolean flashOn = false;
    /**
     * While false, handleMessage skips drawing frames and hides the loading view; a camera switch
     * clears it for the duration of the switch.
     */
    private boolean cameraOpen = false;
    /**
     * Hides the hint with a one-second fade, only if it is still visible; showHint posts it three
     * seconds after each new text.
     */
    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            if (hintView.getVisibility() == View.VISIBLE) {
                hintView.setVisibility(View.GONE);
                Animation hide = new AlphaAnimation(1, 0);
                hide.setDuration(1000);
                hintView.startAnimation(hide);
            }
        }
    };
    /**
     * Clears the focus marker by passing an empty rectangle; does nothing when there is no
     * activity or it is finishing.
     */
    private Runnable hideFocusRunnable = new Runnable() {

        @Override
        public void run() {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                autoFocusView.updateFocus(false, new Rect(0, 0, 0, 0));
                autoFocusView.invalidate();
            }
        }
    };
    /**
     * Non-null while a capture sound plays; both capture callbacks skip a new picture while it is
     * set, and the completion and error handlers clear it.
     */
    MediaPlayer mCameraSoundPlayer;
    StoryRecorder recorder;
    private ImageView flashlightButton;
    private View recordingPanel;

    /**
     * Resource type id of the last hint shown, so message 103 shows a label only when the id
     * differs from the previous one.
     */
    private int lastHintId;
    private FaceBeautyFilter captureState;
    FixSizeImageView fixSizeImageView;
    private Handler handler;
    private View closeButton;
    private TextView hintView;
    private PreviewLayout previewLayout;
    private AutoFocusView autoFocusView;
    final CaptureView2 container;
    private TextureView textureView;
    private BackgroundMusicPlayer overlay;
    private View loadingView;
    private CaptureView captureView;
    private View fadeView;

    /**
     * Only stores the container and creates the handler and music overlay; Handler(this) binds to
     * the constructing thread's Looper, so this must run on a Looper thread. Views, recorder and
     * filter stay null until onViewCreated.
     */
    public StoryRecordingFragment(CaptureView2 container) {
        this.container = container;
        this.handler = new Handler(this);
        this.overlay = new BackgroundMusicPlayer();
    }

    /**
     * Builds the camera controller, face filter and recorder, then wires them together. It reads
     * textureView and handler, and its crop callback reads fixSizeImageView, so it must run after
     * onViewCreated has found those views and set the screen size.
     */
    private void setupRecorder() {
        final CameraController cameraController = new CameraController();
        cameraController.setContext(getContext());
        cameraController.setCameraId(1);
        cameraController.setPreviewSize(480);
        cameraController.setFrameRate(15);

        captureState = new FaceBeautyFilter(getContext(), handler);
        captureState.setSlimIntensity(0.18f);
        captureState.setBuffingIntensity(10);
        captureState.setFullImageWhitenIntensity(25);
        captureState.setEnlargeEyeIntensity(0.01f);
        captureState.setFaceReddenIntensity(25);
        captureState.setFaceReddenColor(134, 255, 168, 217);

        recorder = new StoryRecorder(getActivity());
        recorder.setMaxDuration(12000);
        recorder.setMinDuration(500);
        recorder.setCameraControl(cameraController);
        recorder.setPreviewCropListener(new Recorder.PreviewCropListener() {
            @Override
            public void onCropCalculated(Rect previewCrop, int previewWidth, int previewHeight) {
                // Example: a 640x480 preview gives w 480, h 640; on a 1080x1920 screen the target
                // ratio is 0.5625 and the camera ratio is 0.75. targetWidth is then
                // (int)(640*0.5625) = 360 and targetHeight 640, so the crop is left 60, top 0,
                // right 420, bottom 640.
                int w = Math.min(previewWidth, previewHeight);
                int h = Math.max(previewWidth, previewHeight);
                int sw = fixSizeImageView.getScreenWidth();
                int sh = fixSizeImageView.getScreenHeight();

                float target_ratio = 1.f * sw / sh;
                float camera_ratio = 1.f * w / h;

                int targetWidth, targetHeight;
                // Exact float equality; any other ratio keeps the full height and narrows the
                // width to the screen ratio.
                if (camera_ratio == target_ratio) {
                    targetWidth = w;
                    targetHeight = h;
                } else {
                    targetWidth = (int) (h * target_ratio);
                    targetHeight = h;
                }
                int left = (w - targetWidth) / 2;
                int top = (h - targetHeight) / 2;
                int right = left + targetWidth;
                int bottom = top + targetHeight;
                previewCrop.set(left, top, right, bottom);
            }
        });
        recorder.setListener(recordCallback);
        recorder.setPreview(textureView);
        recorder.setFilter(captureState);
        // During a switch, cameraOpen is forced false so frames stop being drawn, and the image is
        // blanked. The earlier value is restored at the end, so a switch begun while the camera is
        // closed leaves it closed.
        recorder.setRecorderListener(new Recorder.CameraSwitchListener() {
            boolean wasOpen;

            @Override
            public void onSwitchStart() {
                wasOpen = cameraOpen;
                if (cameraOpen) {
                    cameraOpen = false;
                    fixSizeImageView.setImageResource(R.color.az);
                }
            }

            @Override
            public void onSwitchEnd() {
                cameraOpen = wasOpen;
            }
        });
    }

    /**
     * Hands the resource to the filter first, then clears the loading view and hint for null, or
     * hides the hint when the resource has no interaction text. In every case the background music
     * is stopped afterwards.
     */
    public void setResource(DynamicFaceStep resource) {
        captureState.setResource(resource);
        if (resource == null) {
            hideLoadingView();
            hintView.setVisibility(View.GONE);
            hintView.clearAnimation();
            hintView.removeCallbacks(hideHintRunnable);
        } else {
            if (TextUtils.isEmpty(resource.interactionText)) {
                hideHint();
            }
        }
        overlay.play(false, null);
    }

    private void hideHint() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
            hintView.clearAnimation();
            hintView.removeCallbacks(hideHintRunnable);
        }
    }

    /**
     * The pending hide is cancelled and reposted, so the hint stays three seconds after the latest
     * text rather than the first.
     */
    private void showHint(String text) {
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(text);
            hintView.clearAnimation();
            hintView.removeCallbacks(hideHintRunnable);
            hintView.postDelayed(hideHintRunnable, 3000);
        }
    }

    /**
     * Asks the filter for the next frame; handleMessage calls this after each 101 message, and
     * onRecordStart calls it too.
     */
    final void refreshPreview() {
        captureState.requestCapture();
    }

    /**
     * Affects only the capture button, not the flash, close or switch controls.
     */
    public void setControlsVisibility(int visibility) {
        captureView.setVisibility(visibility);
    }

    /**
     * Falls back to the container's activity when the fragment has none, so helpers here get an
     * activity as long as the container has one.
     */
    @Override
    protected FragmentActivity getActivity() {
        FragmentActivity activity = super.getActivity();
        if (activity == null) {
            activity = container.getActivity();
        }
        return activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewLayout = (PreviewLayout) view.findViewById(R.id.j0);
        autoFocusView = (AutoFocusView) view.findViewById(R.id.a1_);
        fixSizeImageView = (FixSizeImageView) view.findViewById(R.id.anp);
        textureView = (TextureView) view.findViewById(R.id.nh);
        int screenWidth;
        int screenHeight;
        // On KITKAT and later the size comes from DisplayUtils.getScreenSize, on older versions
        // from display metrics; it is stored before setupRecorder so the crop and matrix code can
        // read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int[] size = DisplayUtils.getScreenSize(getActivity());
            screenWidth = size[0];
            screenHeight = size[1];
        } else {
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        fixSizeImageView.setScreenSize(screenWidth, screenHeight);
        captureView = (CaptureView) view.findViewById(R.id.ant);
        // Down starts recording, up inside stops and keeps it, and cancel or up outside discards
        // it. Returning true for every event keeps the event stream coming, so up and cancel
        // arrive here.
        captureView.setOnTouchListener(new View.OnTouchListener() {

            Rect touchArea;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The button's bounds are captured once, on the first press, in parent
                        // coordinates, so later layout changes to the button are not reflected.
                        if (touchArea == null) {
                            touchArea = new Rect();
                            touchArea.left = v.getLeft();
                            touchArea.right = v.getRight();
                            touchArea.top = v.getTop();
                            touchArea.bottom = v.getBottom();
                        }
                        captureView.startAnimation();
                        startRecord();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        resetRecord();
                        captureView.stopAnimation(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        // releasing outside the button discards the recording
                        if (touchArea != null) {
                            // Event coordinates are relative to the view, so the view's left and
                            // top are added to compare with the parent-coordinate rectangle; for
                            // example, left 400 and x 50 test point 450.
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            if (!touchArea.contains(v.getLeft() + x, v.getTop() + y)) {
                                captureView.stopAnimation(true);
                                resetRecord();
                                break;
                            }
                        }
                        captureView.stopAnimation(false);
                        stopRecord();
                        break;
                }
                return true;
            }
        });
        PagingGestureDetector detector = new PagingGestureDetector(getContext(), new PagingGestureDetector.GestureListener() {
            Rect tapArea;

            @Override
            public void onJumpTap(int x, int y) {
                // Every tap resets the container first, whether or not focusing follows.
                if (container != null) {
                    container.reset();
                }
                if (!recorder.isFinishing() && recorder.isFlashOn() && focusSupported) {
                    // Bounds of the recording panel are cached on the first qualifying tap; taps
                    // inside them do not move the focus.
                    if (tapArea == null) {
                        tapArea = new Rect();
                        tapArea.left = recordingPanel.getLeft();
                        tapArea.right = recordingPanel.getRight();
                        tapArea.top = recordingPanel.getTop();
                        tapArea.bottom = recordingPanel.getBottom();
                    }
                    if (!tapArea.contains(x, y)) {
                        // Shifts the tap by half the size difference between image and layout; a
                        // 1080-wide layout under a 1440-wide image adds 180 to x.
                        int w = previewLayout.getWidth();
                        int h = previewLayout.getHeight();
                        int vw = fixSizeImageView.getWidth();
                        int vh = fixSizeImageView.getHeight();
                        int offsetX = (vw - w) / 2;
                        int offsetY = (vh - h) / 2;
                        focusAt(x + offsetX, y + offsetY);
                    }
                }
            }

            @Override
            public void onZoom(int offset) {
                // The pinch offset reaches recorder.setBeautyOffset only when the recorder is not
                // finishing, isFlashOn is true and zoomSupported was set.
                if (!recorder.isFinishing() && recorder.isFlashOn() && zoomSupported) {
                    recorder.setBeautyOffset(offset);
                }
            }

            @Override
            public void onDoubleTap() {
                StatsTracker.clickButton("LWStoryRecordingViewController_Switch_Doubleclick");
                switchCamera();
            }
        });
        // All three functions share one detector. Dispatch always goes straight to the detector,
        // while intercept and touch go through the fragment's gate.
        previewLayout.setOnDispatchTouch(DispatchTouchFunc.create(detector));
        previewLayout.setOnInterceptTouch(InterceptTouchFunc.create(this, detector));
        previewLayout.setOnTouch(HandleTouchFunc.create(this, detector));

        flashlightButton = (ImageView) view.findViewById(R.id.a1c);
        flashlightButton.setOnClickListener(FlashClickListener.create(this));
        closeButton = view.findViewById(R.id.ans);
        closeButton.setOnClickListener(CloseClickListener.create(this));
        recordingPanel = view.findViewById(R.id.ne);
        recordingPanel.setOnClickListener(SwitchClickListener.create(this));
        fadeView = view.findViewById(R.id.a1a);
        hintView = (TextView) view.findViewById(R.id.anq);
        loadingView = view.findViewById(R.id.anr);

        // Must follow the view lookups above; the orientation listener uses captureState, which
        // setupRecorder creates, so it comes last.
        setupRecorder();

        setupOrientationListener();
    }

    /**
     * Returns null instead of true or false while the recorder is finishing or isFlashOn is false,
     * and the detector does not track pointers then.
     */
    Boolean interceptTouch(PagingGestureDetector detector, MotionEvent event) {
        if (!recorder.isFinishing() && recorder.isFlashOn()) {
            return detector.trackPointers(event);
        }
        return null;
    }

    /**
     * Same gate as interceptTouch; taps are detected only while the recorder is not finishing and
     * isFlashOn is true, else null.
     */
    Boolean handleTouch(PagingGestureDetector detector, MotionEvent event) {
        if (!recorder.isFinishing() && recorder.isFlashOn()) {
            return detector.detectTaps(event);
        }
        return null;
    }

    void onFlashClick(View v) {
        toggleFlashlight();
    }

    void onCloseClick(View v) {
        closeActivity();
    }

    void onSwitchClick(View v) {
        switchCamera();
    }

    /**
     * Uses the container's activity directly rather than the getActivity fallback.
     */
    private void closeActivity() {
        StatsTracker.clickButton("LWStoryRecordingViewController_Camera_close_click");
        container.getActivity().finish();
    }

    /**
     * Only builds the listener; onStart enables it.
     */
    private void setupOrientationListener() {
        orientationListener = new OrientationEventListener(getContext()) {

            @Override
            public void onOrientationChanged(int orientation) {
                // The angle is bucketed to a quarter turn, with -1 (unknown) treated as 0; for
                // example, 100 gives 90 and 200 gives 180. Every reading is pushed to the filter,
                // even when the bucket is unchanged.
                int rotation = 0;
                if (orientation == -1 || (orientation >= 0 && orientation <= 57) || (orientation >= 306 && orientation <= 360)) {
                    rotation = 0;
                } else if (orientation >= 125 && orientation <= 236) {
                    rotation = 180;
                } else if (orientation >= 58 && orientation <= 124) {
                    rotation = 90;
                } else if (orientation >= 237 && orientation <= 305) {
                    rotation = 270;
                }
                captureState.setRotation(rotation);
            }
        };
    }

    /**
     * cameraOpen is cleared first so no more frames are drawn. Then any pending delayed close is
     * cancelled, an ongoing recording is discarded, the recorder is paused and the preview is
     * blanked.
     */
    public void closeCamera() {
        Logger2.debug(TAG, "closeCamera");
        cameraOpen = false;
        handler.removeMessages(2);
        resetRecord();
        recorder.pauseRecording();
        fixSizeImageView.setImageResource(R.color.az);
        hideHint();
    }

    /**
     * Cancelling message 2 means regaining focus within five seconds keeps the camera open; the
     * recorder is skipped when null.
     */
    public void openCamera() {
        Logger2.debug(TAG, "openCamera");
        cameraOpen = true;
        handler.removeMessages(2);
        if (recorder != null) recorder.resumeRecording();
    }

    /**
     * The camera is reopened only if the container reports recording; the orientation listener and
     * capture button are reset either way.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (container.isRecording()) {
            openCamera();
        }
        orientationListener.enable();
        captureView.reset();
    }

    @Override
    public void onResume() {
        closeCamera();
        super.onResume();
        // Clearing the reference lets the next capture callback play a sound and deliver a picture
        // again.
        mCameraSoundPlayer = null;
        orientationListener.disable();
        overlay.play(false, null);
    }

    @Override
    public void onPause() {
        // Drops every pending message, including a delayed close and queued frames, before
        // cancelling the recording.
        handler.removeCallbacksAndMessages(null);
        recorder.cancelRecording();
        super.onPause();
    }

    /**
     * Created when the fragment is constructed, before setupRecorder hands it to the recorder; its
     * callbacks refresh the UI and pass results to the container.
     */
    private final StoryRecordListener recordCallback = new RecordingCallback() {

        @Override
        public void onRecordStart() {
            Logger2.debug(TAG, "onCameraSetup");
            // If either query throws, both flags keep their earlier values and setup still
            // continues.
            try {
                focusSupported = recorder.isExposureLocked();
                zoomSupported = recorder.isFocusLocked();
            } catch (Exception e) {
                e.printStackTrace();
            }
            updatePreviewMatrix();
            refreshControlsVisibility();
            refreshPreview();
        }

        @Override
        public void onSegmentCreated(VideoBean bean) {
            Logger2.debug(TAG, "onRecordStarted");
        }

        @Override
        public void onRecordPaused() {

        }

        @Override
        public void onRecordProgress(long duration) {
            if (container != null)
                container.setDuration(duration);
        }

        @Override
        public void onRecordFinished(long duration, VideoBean[] results) {
            Logger2.debug(TAG, "onRecordCompletion");
            // One checksum model per result, in the same order, and an empty result array yields
            // an empty array. Auto focus is turned off and the UI reset before the clips reach the
            // container.
            VideoChecksumModel[] array = new VideoChecksumModel[results.length];
            for (int i = 0; i < array.length; i++) {
                array[i] = VideoChecksumModel.create(results[i]);
            }
            disableRecorder();
            resetUi();
            deliverVideos(array);
        }

        // Used after finish, idle and cleared callbacks to turn auto focus off.
        private void disableRecorder() {
            recorder.setAutoFocusEnabled(false);
        }

        @Override
        public void onRecordIdle() {
            Logger2.debug(TAG, "onRecordError");
            disableRecorder();
        }

        @Override
        public void onFinishCleared() {
            Logger2.debug(TAG, "onRecordReset");
            disableRecorder();
        }

        @Override
        public void onCoverProcessing() {
            Logger2.debug(TAG, "onPreCapturePicture");
        }

        @Override
        public void onCoverReady(Uri uri) {
            Logger2.debug(TAG, "onCaturePictureSuccess");
            resetUi();
            // A sound still playing marks a capture in progress, so the cover is ignored.
            // Otherwise the sound plays, running the supplier before it and the URI function after
            // it.
            if (mCameraSoundPlayer == null) {
                Context context = StoryRecordingFragment.this.getActivity().getApplicationContext();
                playCameraSound(context, TargetSupplier.create(StoryRecordingFragment.this),
                        UriCallFunc.create(this, uri));
            }
        }

        // Hands the URI to the container through deliverPicture and returns true.
        Boolean onPictureUriRetrieved(Uri uri) {
            return deliverPicture(uri);
        }

        // Builds a still picture from the frame currently shown when a segment is saved, then
        // plays the capture sound before it is delivered; nothing happens while a sound is already
        // playing.
        @Override
        public void onSegmentSaved(File output, VideoBean bean) {
            Logger2.debug(TAG, "onCaturePictureFail");
            resetUi();
            if (mCameraSoundPlayer == null) {
                // fall back to saving the last preview frame as the picture
                Drawable drawable = fixSizeImageView.getDrawable();
                // Only a bitmap-backed drawable can be saved; any other drawable is skipped
                // without a picture.
                if (drawable instanceof BitmapDrawable) {
                    try {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        int bw = bitmap.getWidth();
                        int bh = bitmap.getHeight();
                        int vw = bean.videoWidth;
                        int vh = bean.videoHeight;
                        Matrix matrix = new Matrix();
                        // Unless the bean reports the video as mirrored, the frame is flipped:
                        // scaling x by -1 maps it to -bw..0, and translating by bw brings it back
                        // to 0..bw.
                        if (!bean.mirrored) {
                            matrix.postScale(-1, 1);
                            matrix.postTranslate(bw, 0);
                        }
                        float px = bw / 2f;
                        float py = bh / 2f;
                        matrix.postRotate(bean.rotation, px, py);
                        // Centres a videoWidth by videoHeight window; a 1440x1920 bitmap with a
                        // 1080x1920 video gives x 180, y 0. If the window does not fit,
                        // createBitmap throws and the catch logs it.
                        int x = (bw - vw) / 2;
                        int y = (bh - vh) / 2;
                        bitmap = Bitmap.createBitmap(bitmap, x, y, vw, vh, matrix, true);
                        boolean result = ImageUtils.saveBitmap(output.getParent(), output.getName(), bitmap, 90);
                        bitmap.recycle();
                        // The URI and the sound are produced only when the save reports success.
                        if (result) {
                            Uri uri = Uri.fromFile(output);
                            Context context = StoryRecordingFragment.this.getActivity().getApplicationContext();
                            playCameraSound(context, TargetSecondSupplier.create(StoryRecordingFragment.this),
                                    UriLoadFunc.create(this, uri));
                        }
                    } catch (Throwable throwable) {
                        Logger2.errorOrFile(TAG, "cature bitmap error" + throwable.getMessage(), throwable, true);
                    }
                }
            }
        }

        Boolean onPictureUriRequested(Uri uri) {
            return deliverPicture(uri);
        }
    };

    /**
     * The focus square is twice the dimension wide around the tap. For example, with a 100-pixel
     * dimension and a tap at 540,960, the square runs from 440,860 to 640,1060 before conversion.
     */
    private void focusAt(int x, int y) {
        int width = autoFocusView.getWidth();
        int height = autoFocusView.getHeight();
        int size = getActivity().getResources().getDimensionPixelSize(R.dimen.fm);
        Rect touchRect = new Rect(x - size, y - size, x + size, y + size);
        Rect rect = computeFocusRect(touchRect, width, height);
        recorder.setFocusRect(rect);
        showFocusArea(touchRect);
    }

    // maps view coordinates to the camera focus area range of -1000..1000
    private Rect computeFocusRect(Rect touchRect, int width, int height) {
        // With a 1080x1920 view, the square above maps to -186, -105, 185, 104; integer division
        // truncates toward zero.
        Rect targetFocusRect = new Rect(
                touchRect.left * 2000 / width - 1000,
                touchRect.top * 2000 / height - 1000,
                touchRect.right * 2000 / width - 1000,
                touchRect.bottom * 2000 / height - 1000);
        return targetFocusRect;
    }

    /**
     * Cancelling the pending hide first keeps the marker up a full second after the latest tap.
     */
    private void showFocusArea(Rect touchRect) {
        if (autoFocusView != null) {
            autoFocusView.removeCallbacks(hideFocusRunnable);
            autoFocusView.updateFocus(true, touchRect);
            autoFocusView.invalidate();
            autoFocusView.postDelayed(hideFocusRunnable, 1000);
        }
    }

    /**
     * Fades the fade view from opaque to clear over 200 ms and always returns true.
     */
    final boolean playFadeAnimation() {
        fadeView.setBackgroundResource(R.color.az);
        ObjectAnimator.ofFloat(fadeView, "alpha", 1, 0).setDuration(200).start();
        return true;
    }

    /**
     * Plays the click sound only when the notification stream volume is not zero. If the sound is
     * muted or the player cannot be created, after runs at once and before never runs. Otherwise
     * before runs immediately and after runs when playback completes or fails. mCameraSoundPlayer
     * stays set until then.
     */
    private void playCameraSound(Context context, final Func0<Boolean> before, final Func0<Boolean> after) {
        final AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (volume != 0) {
            // If MediaPlayer.create returns null, control falls through to the direct call of
            // after below.
            Uri shootMooUri = Uri.parse("file://" + "/system/media/audio/ui/camera_click.ogg");
            mCameraSoundPlayer = MediaPlayer.create(context, shootMooUri);
            if (mCameraSoundPlayer != null) {
                before.call();
                // Completion and error each release the player and run after; because the error
                // handler returns true, MediaPlayer does not also call the completion listener, so
                // after runs once.
                mCameraSoundPlayer.setOnCompletionListener(MediaCompletionListener.create(this, after));
                mCameraSoundPlayer.setOnErrorListener(MediaErrorListener.create(this, after));
                mCameraSoundPlayer.start();
                return;
            }
        }
        after.call();
    }

    /**
     * The reference is cleared before the callback, so the callback sees no sound playing.
     */
    void onCameraSoundCompletion(Func0 callback, MediaPlayer mp) {
        Logger2.debug(TAG, "mCameraSoundPlayer completion");
        mCameraSoundPlayer = null;
        mp.release();
        callback.call();
    }

    /**
     * Returning true marks the error handled, so onCompletion is not called and the callback is
     * not run a second time.
     */
    boolean onCameraSoundError(Func0 callback, MediaPlayer mp, int what, int extra) {
        Logger2.debug(TAG, "mCameraSoundPlayer error");
        mCameraSoundPlayer = null;
        mp.release();
        callback.call();
        return true;
    }

    /**
     * Shows the flash button only when the recorder is not recording, is idle or stopping, and
     * isZoomSupported is true; any exception hides it.
     */
    final void refreshControlsVisibility() {
        boolean visible;
        try {
            visible = !recorder.isRecording() && (recorder.isIdle() || recorder.isStopping()) && recorder.isZoomSupported();
        } catch (Exception e) {
            visible = false;
            e.printStackTrace();
        }
        if (visible)
            showFlashButton();
        else
            hideFlashButton();
    }

    private void hideFlashButton() {
        if (flashlightButton != null) {
            flashlightButton.setVisibility(View.GONE);
        }
    }

    private void showFlashButton() {
        if (flashlightButton != null) {
            flashlightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Level 2 counts as on, and any other level, including the starting one, switches to 2. Only
     * the flag and icon change here, so the new state takes effect at the next startRecord.
     */
    public void toggleFlashlight() {
        Drawable drawable = flashlightButton.getDrawable();
        boolean isOn = drawable.getLevel() == 2;
        drawable.setLevel(isOn ? 1 : 2);
        flashOn = !isOn;
        StatsTracker.clickButton("LWStoryRecordingViewController_flashlight_click");
    }

    /**
     * The recorder is released only when isFlashOn is true; the click is logged either way.
     */
    public void switchCamera() {
        if (recorder.isFlashOn()) {
            recorder.releaseRecorder();
        }
        StatsTracker.clickButton("LWStoryRecordingViewController_switch_click");
    }

    /**
     * Does nothing unless the recorder is idle, not finishing and isFlashOn is true. Auto focus is
     * enabled only when flashOn is set and the camera is not the front one.
     */
    public void startRecord() {
        Logger2.debug(TAG, "startRecord");
        if (recorder.isIdle() && !recorder.isFinishing() && recorder.isFlashOn()) {
            recorder.setAutoFocusEnabled(flashOn && !recorder.isFrontCamera());
            recorder.startRecording();
            refreshControlsVisibility();
            if (container != null) {
                container.startRecording();
            }
            StoryShareHelper.resetTransaction();
        }
    }

    /**
     * Stops without checking recorder state, unlike startRecord and resetRecord.
     */
    public void stopRecord() {
        Logger2.debug(TAG, "stopRecord");
        recorder.stopRecording();
        resetUi();
    }

    /**
     * finishRecording is skipped when the recorder is already finishing, so a second cancel does
     * not finish twice; the UI is reset either way.
     */
    public void resetRecord() {
        Logger2.debug(TAG, "resetRecord");
        if (!recorder.isFinishing()) {
            recorder.finishRecording();
        }
        resetUi();
    }

    /**
     * Recomputes the flash button, shows the recording panel again and tells the container that
     * recording stopped.
     */
    final void resetUi() {
        refreshControlsVisibility();
        recordingPanel.setVisibility(View.VISIBLE);
        if (container != null) {
            container.stopRecording();
        }
    }


    /**
     * Example: with the default 640x480 preview and a screen height of 1920, tw is 480, th 640,
     * width 1440 and scale 3. cropX is (1440-1920)/2 = -240, cropY is (1920-1440)/2 = 240, and the
     * pivot is 720,960.
     */
    final void updatePreviewMatrix() {
        int tw = Math.min(previewWidth, previewHeight);
        int th = Math.max(previewWidth, previewHeight);
        fixSizeImageView.getScreenWidth();
        int sh = fixSizeImageView.getScreenHeight();
        int width = sh * tw / th;
        int height = sh;
        fixSizeImageView.setTargetSize(tw, th);
        float scale = 1.f * width / tw;
        int px = width / 2;
        int py = height / 2;
        int degrees = recorder.getCameraId();
        Matrix matrix = new Matrix();
        // Unless torch is reported enabled, the preview is flipped horizontally, then shifted
        // right by previewWidth to bring it back into view.
        if (!recorder.isTorchEnabled()) {
            matrix.postScale(-1, 1);
            matrix.postTranslate(previewWidth, 0);
        }
        matrix.postScale(scale, scale);
        int cropX = (width - (int) (previewWidth * scale)) / 2;
        int cropY = (height - (int) (previewHeight * scale)) / 2;
        matrix.postTranslate(cropX, cropY);
        // The value from recorder.getCameraId() is used as the rotation in degrees around the
        // centre of the scaled area.
        matrix.postRotate(degrees, px, py);
        fixSizeImageView.setImageMatrix(matrix);
    }

    /**
     * Gaining focus reopens the camera at once. Losing it stops the music and queues a camera
     * close five seconds later.
     */
    public void onFocusChanged(boolean focus) {
        if (focus) {
            openCamera();
        } else {
            // Only one delayed close is queued, so repeated focus losses do not push it back;
            // openCamera and closeCamera cancel it.
            if (!handler.hasMessages(2)) {
                handler.sendEmptyMessageDelayed(2, 5000);
            }
            overlay.play(false, null);
            mCameraSoundPlayer = null;
        }
    }

    // 101: new preview frame, 102: resource loading state, 103: resource hint, 2: delayed camera close
    @Override
    public boolean handleMessage(Message msg) {
        // Removing queued 101 messages collapses a burst into one redraw; each handled frame
        // requests the next, keeping the loop going.
        if (msg.what == 101) {
            handler.removeMessages(101);
            if (cameraOpen) {
                fixSizeImageView.setImageBitmap(captureState.displayBitmap);
            }
            // Music plays only while the camera is open, sound is detected and the container is
            // recording; if open and sound is detected but not recording, the overlay is left as
            // it is.
            if (cameraOpen && captureState.isSoundDetected()) {
                if (container.isRecording()) {
                    overlay.play(captureState.isResourceFlagSet(), captureState.getResourceName());
                }
            } else {
                overlay.play(false, null);
            }
            refreshPreview();
        } else if (msg.what == 102) {
            if (cameraOpen) {
                if (captureState.hasResource()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else if (msg.what == 103) {
            if (cameraOpen) {
                loadingView.setVisibility(View.GONE);
                int id = captureState.getResourceType();
                // Type 0 never shows a hint; lastHintId is updated even when the label is null, so
                // that type is not retried.
                if (id != 0 && id != lastHintId) {
                    String text = captureState.getResourceLabel();
                    if (text != null) {
                        showHint(text);
                    }
                    lastHintId = id;
                }
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else if (msg.what == 2) {
            Logger2.debug(TAG, "delay record pause");
            closeCamera();
        }
        return true;
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void deliverVideos(VideoChecksumModel[] array) {
        if (container != null) {
            container.setClips(array);
        }
    }

    /**
     * Returns true even when there is no container to receive the URI.
     */
    private boolean deliverPicture(Uri uri) {
        if (container != null) {
            container.setVideo(uri);
        }
        return true;
    }

}
