/*
 * Loads one image from an http, file or content URI on an io thread, shows it in a filter layout,
 * and lets the user rotate it, add stickers, doodle and type text before flattening everything
 * into a JPEG. Loading starts in loadArguments, and notifyLoaded posts message 0 so the handler
 * installs the bitmap on the main thread or cancels the activity. The host drives editing through
 * performTask keys, and each mode method enables one overlay layer and disables the others. Saving
 * composes filter, graffiti, sticker and text layers in that order and writes a file.
 * finishWithResult then returns it to a chat, forwards it through the launching intent, or opens a
 * story picker whose result queues a picture snip send job. Layout offset and scale live in the
 * shared ImageLayoutState singleton, which loading and rotation both update.
 */
package com.alibaba.android.babylon.story.capture.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.imageedit.chartlet.view.ChartletLayout;
import com.alibaba.android.babylon.imageedit.home.activity.ImageEditActivity;
import com.alibaba.android.babylon.model.ImageEditResultModel;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.alibaba.android.babylon.story.capture.service.PictureSnipSendJob;
import com.alibaba.android.babylon.story.capture.ui.filter.FilterMainLayout;
import com.alibaba.android.babylon.story.capture.ui.graffiti.GraffitiLayout;
import com.alibaba.android.babylon.tools.ImageUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.FileUtils;
import unnamed.ChartletPanel;
import unnamed.EmoiDetailItem;
import unnamed.EmoiItem;
import unnamed.ImageLayoutState;
import unnamed.ImageLoaderManager;
import unnamed.BitmapThumbnailer;
import unnamed.Logger2;
import unnamed.NetworkUtils3;
import unnamed.SceneStorySnipCache;
import unnamed.SnipRangeSource;
import unnamed.ThreadPools;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.UiUtils;
import unnamed.ImageEditRotateListener;
import unnamed.StatsTracker;
import unnamed.OfflineTaskHelper;
import unnamed.UriRouter;

public class ImageEditFragment extends BaseEditFragment {

    /**
     * Source image from the "bitmapUrl" argument; its scheme picks the loader, and deleteTempImage
     * removes the file afterwards when it lies in the temp directory.
     */
    private Uri imageUri;
    /**
     * When non-null, finishWithResult reuses this intent to forward the result instead of opening
     * the story picker.
     */
    private Intent originalIntent;
    private boolean fromStoryPreview;
    private boolean watermarkEnabled;
    private boolean fromChat;
    /**
     * Starts from the "is_burn_image" argument; operation 5 may overwrite it from its data bundle
     * before saving.
     */
    private boolean burnImage;
    private boolean previewMode;

    private Subscription loadSubscription;
    /**
     * Written on the io thread by the loader, read on the main thread by the handler, and replaced
     * by every quarter turn in applyRotation.
     */
    private Bitmap currentBitmap;

    private FilterMainLayout filterLayout;
    private GraffitiLayout graffitiLayout;
    private ChartletLayout chartletLayout;
    private ImageEditTextInputLayout textInputLayout;

    private ChartletPanel chartletPopup;
    private View chartletPanel;

    /**
     * Composite built by saveEditedImage; saveBitmapToFile recycles it and sets it to null, so
     * every save composes it again.
     */
    private Bitmap resultBitmap;

    private final int defaultRotation = 0;

    /**
     * Both qualities are 40, so Wi-Fi and other connections save at the same JPEG quality.
     */
    private final int jpegQuality = 40;

    private final int fallbackJpegQuality = 40;

    private final int maxQuality = 100;

    /**
     * Scratch value for the sticker layout's rotate callback; it is reset to defaultRotation after
     * each use.
     */
    private int rotationDegree = defaultRotation;

    /**
     * Set by finishWithResult once a file is written; fillResultIntent and onActivityResult read
     * it after the story picker returns.
     */
    private Uri resultUri;

    private Handler messageHandler = new Handler() {
        @Override
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            // The message can arrive after the user has left, so it is dropped once the activity
            // is gone or finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                switch (msg.what) {
                case 0:
                    // Null means decoding failed or the URI scheme matched no loader, so the
                    // screen is closed with RESULT_CANCELED.
                    if (currentBitmap == null) {
                        Toast.makeText(getActivity(), getString(R.string.y8), Toast.LENGTH_SHORT).show();
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    } else {
                        filterLayout.setBitmap(currentBitmap);
                        // Caches the offset and scale that fit the bitmap into the filter view;
                        // applyRotation reads these values before and after each turn.
                        ImageLayoutState.getInstance().computeLayout(currentBitmap, filterLayout.getWidth(), filterLayout.getHeight());
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.k4;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadArguments();
        // The load result comes back through the main-thread message queue, so initViews has
        // already bound filterLayout before the handler uses it.
        initViews(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the pending message and the subscription keeps a late load from touching views
        // after destruction.
        messageHandler.removeMessages(0);

        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        filterLayout.clearPendingMessages();

        if (chartletPopup != null) {
            chartletPopup.unregisterEventListeners();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the one passed to UriRouter.openPathForFragment in
        // finishWithResult.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            long[] storyIds = data.getLongArrayExtra("storyIds");
            // A null resultUri means no edited file was written, so nothing is sent.
            if (storyIds != null && resultUri != null) {
                sendToStories(storyIds);
            }
        }
    }

    private void sendToStories(long[] storyIds) {
        Double latitude = null;
        Double longitude = null;
        // Location is attached only when the host activity implements SnipRangeSource; otherwise
        // both values stay null.
        if (getActivity() instanceof SnipRangeSource) {
            latitude = ((SnipRangeSource)getActivity()).getFirstValue();
            longitude = ((SnipRangeSource)getActivity()).getSecondValue();
        }
        sendPictureSnip(getActivity(), storyIds, resultUri, latitude, longitude);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void performTask(int opsKey, Bundle data) {
        switch (opsKey) {
        case 0:
            cancelEditing();
            break;
        case 1:
            StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_rotate");
            applyRotation(90, true);
            break;
        case 2:
            StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_sticker");
            showStickerPanel();
            break;
        case 3:
            StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_scrawl");
            enterDoodleMode();
            break;
        case 4:
            StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_text");
            enterTextMode();
            break;
        case 5:
            if (data != null) {
                // A bundle without the key sets the flag to true; a null bundle keeps the value
                // from the arguments.
                burnImage = data.getBoolean("key_image_edit_time_burn", true);
            }
            saveEditedImage(true, false);
            break;
        case 6:
            StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_download_click");
            downloadImage();
            break;
        default:
            break;
        }
    }

    private void loadArguments() {
        // Assumes arguments were set; reading from a null bundle would throw here.
        Bundle args = getArguments();
        imageUri = (Uri) args.getParcelable("bitmapUrl");
        fromStoryPreview = args.getBoolean("from_story_preview", false);
        watermarkEnabled = args.getBoolean("writeWatermark", false);
        fromChat = args.getBoolean("isFromChat", false);
        burnImage = args.getBoolean("is_burn_image", false);
        previewMode = args.getBoolean("isPreview", false);
        originalIntent = args.getParcelable("from");

        // Loading runs on the io scheduler and delivers on the main thread; on error the exception
        // is only logged and no message is posted, so the handler never runs.
        loadSubscription = createLoadObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyLoaded,
                        ImageEditFragment::logError);
    }

    public void notifyLoaded(Boolean success) {
        // Message 0 is posted for success and failure alike; the handler checks currentBitmap.
        messageHandler.sendMessage(messageHandler.obtainMessage(0));
    }

    public static void logError(Throwable throwable) {
        Logger2.debug("ImageEditFragment", throwable.getMessage(), throwable);
    }

    private Observable<Boolean> createLoadObservable() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                DisplayMetrics dm = UiUtils.getDisplayMetrics2(hostActivity);
                // startSize is the shorter screen side, raised to at least 640: a 720x1280 screen
                // gives 720, a 480x800 screen gives 480 and then 640.
                int startSize;
                if(dm.widthPixels < dm.heightPixels) {
                    startSize = dm.widthPixels;
                } else {
                    startSize = dm.heightPixels;
                }

                if(startSize <= 640) {
                    startSize = 640;
                }

                // Width over height, e.g. 720/1280 = 0.5625, is passed to the thumbnailer together
                // with startSize.
                float aspectRatio = (float)dm.widthPixels / (float)dm.heightPixels;
                String schema = imageUri.getScheme();
                if("http".equals(schema)) {
                    currentBitmap = loadHttpBitmap(imageUri);
                } else if("file".equals(schema) || "content".equals(schema)) {
                    currentBitmap = BitmapThumbnailer.loadThumbnail(getActivity(), imageUri, startSize, aspectRatio);
                }

                // Emits whether a bitmap exists, then completes.
                subscriber.onNext(currentBitmap != null);
                subscriber.onCompleted();
            }
        });
    }

    private Bitmap loadHttpBitmap(Uri imgUrl) {
        // The key is rebuilt from host and path only, so port, query and fragment of the URI are
        // dropped; the in-memory cache is tried before decoding.
        String urlString = "http://" + imgUrl.getHost() + imgUrl.getPath();
        Bitmap bitmap = ImageLoaderManager.getImageLoader().getBitmapFromMemory(urlString);
        if(bitmap == null) {
            bitmap = ImageLoaderManager.getImageLoader().decodeBitmap(urlString, null, -1, -1);
        }
        return bitmap;
    }

    private void initViews(View parent) {
        bindFilterLayout(parent);
        bindGraffitiLayout(parent);
        bindChartletLayout(parent);
        bindTextInputLayout(parent);
    }

    private void bindFilterLayout(View parent) {
        filterLayout = (FilterMainLayout) parent.findViewById(R.id.iu);
    }

    private void bindGraffitiLayout(View parent) {
        graffitiLayout = (GraffitiLayout) parent.findViewById(R.id.iv);
        // Doodling starts disabled; only enterDoodleMode turns it on.
        graffitiLayout.setDisabled(true);
        graffitiLayout.setGraffitiViewTouchListener(this::setToolbarVisibility);
    }

    /**
     * Forwards graffiti touch events to the host as progress key 1 with the listener's argument.
     */
    public void setToolbarVisibility(int canceled) {
        if(progressListener != null) {
            progressListener.onProgress(1, canceled);
        }
    }

    private void bindChartletLayout(View parent) {
        chartletPanel = parent.findViewById(R.id.a9m);
        chartletLayout = (ChartletLayout) parent.findViewById(R.id.iw);
        chartletLayout.setChartletFunctionDisabled(true);
        chartletLayout.setImageEditRotateListener(new ImageEditRotateListener() {

            @Override
            public void onRotate(int circleRotation) {
                rotationDegree = circleRotation;
                // Normalizes to 0..360, then snaps to a quarter turn: -100 becomes 260 and then
                // 270, 370 becomes 10 and then 0, and 360 falls through to the last branch as 0.
                while(rotationDegree < 0) {
                    rotationDegree = rotationDegree + 360;
                }

                while(rotationDegree > 360) {
                    rotationDegree = rotationDegree - 360;
                }

                // Snap the free rotation to the nearest quarter turn
                if(rotationDegree < 45) {
                    rotationDegree = 0;
                } else if(rotationDegree < 135) {
                    rotationDegree = 90;
                } else if(rotationDegree < 225) {
                    rotationDegree = 180;
                } else if(rotationDegree < 315) {
                    rotationDegree = 270;
                } else {
                    rotationDegree = 0;
                }

                StatsTracker.clickButtonWithArgs("pic_edit_switch", new String[]{"type=uncircle", "degree=" + rotationDegree});
                // applyRotation turns in 90-degree steps, so a snapped 270 runs three quarter
                // turns and 0 does nothing.
                applyRotation(rotationDegree, true);
                rotationDegree = defaultRotation;
            }
        });
    }

    private void bindTextInputLayout(View parent) {
        textInputLayout = (ImageEditTextInputLayout) parent.findViewById(R.id.a9l);
        textInputLayout.setInputDisabled(true);
        // The shared resultListener receives code 4 when a tap ends text editing.
        textInputLayout.setExitModeListener(resultListener);
    }

    private void applyRotation(int degreesRotated, boolean showProgress) {
        // Every overlay is disabled and text editing closed before turning, so no layer is edited
        // while graffiti coordinates are rewritten.
        graffitiLayout.setDisabled(true);
        chartletLayout.setChartletFunctionDisabled(true);
        textInputLayout.setInputDisabled(true);
        textInputLayout.exitIfEditing();

        if(chartletPanel.getVisibility() == View.VISIBLE) {
            chartletPanel.setVisibility(View.GONE);
        }

        if(progressListener != null) {
            progressListener.onProgress(0, 0);
        }

        // A value of 0 leaves the bitmap and graffiti untouched. Larger angles are applied as
        // successive quarter turns, the graffiti following each one.
        for(int turned = 90; turned <= degreesRotated; turned += 90) {
            // The old offset and scale must be read before processBitmap and computeLayout replace
            // them.
            float offsetX = ImageLayoutState.getInstance().getOffsetX();
            float offsetY = ImageLayoutState.getInstance().getOffsetY();
            float scale = ImageLayoutState.getInstance().getScale();
            // If processBitmap returns null, currentBitmap becomes null and the graffiti is not
            // moved for that step.
            currentBitmap = filterLayout.processBitmap(90);
            if(currentBitmap != null) {
                ImageLayoutState.getInstance().computeLayout(currentBitmap, filterLayout.getWidth(), filterLayout.getHeight());
                float bitmapWidth = currentBitmap.getWidth();
                float newOffsetX = ImageLayoutState.getInstance().getOffsetX();
                float newOffsetY = ImageLayoutState.getInstance().getOffsetY();
                float newScale = ImageLayoutState.getInstance().getScale();
                float newGraffitiWidth = bitmapWidth * newScale;
                // Graffiti is rescaled by the ratio of scales and moved from the old offset to the
                // new one; an old scale of 0.5 and a new one of 0.8 give a ratio of 1.6.
                float transRatio = newScale / scale;
                graffitiLayout.transformGraffiti(newGraffitiWidth, transRatio, offsetX, offsetY, newOffsetX, newOffsetY);
            }
        }
    }

    /**
     * Returns to the neutral state: panel hidden, host told progress key 0, and all overlay layers
     * disabled.
     */
    private void cancelEditing() {
        if(chartletPanel.getVisibility() == View.VISIBLE) {
            chartletPanel.setVisibility(View.GONE);
        }

        if(progressListener != null) {
            progressListener.onProgress(0, 0);
        }

        graffitiLayout.setDisabled(true);
        chartletLayout.setChartletFunctionDisabled(true);
        textInputLayout.setInputDisabled(true);
        textInputLayout.exitIfEditing();
    }

    private void enterDoodleMode() {
        if(chartletPanel.getVisibility() == View.VISIBLE) {
            chartletPanel.setVisibility(View.GONE);
        }

        if(progressListener != null) {
            // Key 3 tells the host that doodle mode started.
            progressListener.onProgress(3, 0);
        }

        graffitiLayout.setDisabled(false);
        chartletLayout.setChartletFunctionDisabled(true);
        textInputLayout.setInputDisabled(true);
        textInputLayout.exitIfEditing();
    }

    private void enterTextMode() {
        if(chartletPanel.getVisibility() == View.VISIBLE) {
            chartletPanel.setVisibility(View.GONE);
        }

        textInputLayout.setInputDisabled(false);
        // Toggling means a second text command closes the keyboard; unlike the other modes, the
        // host gets no progress call here.
        textInputLayout.toggleInput();
        chartletLayout.setChartletFunctionDisabled(true);
        graffitiLayout.setDisabled(true);
    }

    private String saveEditedImage(boolean finish, boolean writeDDCWatermark) {
        String filePath = null;
        // Layers are merged in the order filter, graffiti, stickers, text, each step taking the
        // previous result; if the filter yields null, nothing is saved and finishWithResult is not
        // called even when finish is true.
        resultBitmap = filterLayout.applyFilter(null, true);
        if(resultBitmap != null) {
            resultBitmap = graffitiLayout.combineWithGraffiti(resultBitmap, false);
            resultBitmap = chartletLayout.exportImage(resultBitmap, false);
            resultBitmap = textInputLayout.composeTextOnto(resultBitmap, false);
            if(writeDDCWatermark) {
                Bitmap resultBitmapCopy = resultBitmap;
                Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.r0);
                resultBitmap = ImageUtils.addWatermark(resultBitmapCopy, watermark, 80, 40, null);
            }

            // Returns the written path or null; download calls pass finish as false and only use
            // the path.
            filePath = saveBitmapToFile();
            if(finish) {
                finishWithResult(filePath);
            }
        }

        return filePath;
    }

    private String saveBitmapToFile() {
        String fullPath = null;
        if(resultBitmap == null) {
            fullPath = null;
        } else {
            // Name is millis_width_height.jpg, e.g. <millis>_1080_1920.jpg for a 1080x1920 result.
            String fileName = System.currentTimeMillis() + "_" + resultBitmap.getWidth() + "_" + resultBitmap.getHeight() + ".jpg";
            boolean result = false;
            try {
                if(NetworkUtils3.isWifiConnected(getContext())) {
                    result = ImageUtils.saveBitmap(FileUtils.getPictureDir(getContext()).toString(), fileName, resultBitmap, jpegQuality);
                } else {
                    result = ImageUtils.saveBitmap(FileUtils.getPictureDir(getContext()).toString(), fileName, resultBitmap, fallbackJpegQuality);
                }

                // The path is set before checking result; a false result or an exception clears it
                // again below.
                fullPath = FileUtils.getPictureDir(getContext()) + "/" + fileName;
            } catch (Exception e) {
                result = false;
            }

            if(resultBitmap != null) {
                // The composite is recycled whether or not the write succeeded.
                resultBitmap.recycle();
                resultBitmap = null;
            }

            if(!result) {
                fullPath = null;
            }
        }

        return fullPath;
    }

    private void showStickerPanel() {
        // Only the sticker layer is enabled; the panel is shown and its popup is built on first
        // use.
        chartletLayout.setChartletFunctionDisabled(false);
        graffitiLayout.setDisabled(true);
        textInputLayout.setInputDisabled(true);
        textInputLayout.exitIfEditing();
        chartletPanel.setVisibility(View.VISIBLE);
        showChartletPanel(chartletPanel);
    }

    private void showChartletPanel(View v) {
        // The popup is built once and reused, so its blur background stays the bitmap current at
        // that first call, even after later rotations.
        if (chartletPopup == null) {
            chartletPopup = new ChartletPanel(hostActivity, ImageEditActivity.supportDynamicChartlet, v);
            chartletPopup.setChartletClick(new ChartletPanel.ChartletClickListener() {
                @Override
                public void onChartletClick(EmoiItem model) {
                    // Only EmoiDetailItem picks are added; after a pick the panel closes and the
                    // host gets progress key 2.
                    if (model instanceof EmoiDetailItem) {
                        chartletLayout.addChartlet(hostActivity, (EmoiDetailItem) model);
                        chartletLayout.invalidate();
                        if (v.getVisibility() == View.VISIBLE) {
                            v.setVisibility(View.GONE);
                            if(progressListener != null) {
                                progressListener.onProgress(2, 0);
                            }
                        }
                    }
                }
            });

            chartletPopup.setBlurBitmap(currentBitmap);
        }
    }

    private void downloadImage() {
        if(fromStoryPreview) {
            StatsTracker.clickButtonWithArgs("VideoEditor_download_click", new String[]{"type=photo", "sources=preview"});
        }
        // Saves without finishing and adds the watermark only when the "writeWatermark" argument
        // was set.
        String tempFilePath = saveEditedImage(false, watermarkEnabled);
        if(TextUtils.isEmpty(tempFilePath)) {
            ToastUtils.showLongToast(getActivity(), R.string.bn);
        } else {
            File tempImageFile = new File(tempFilePath);
            if(!tempImageFile.exists()) {
                ToastUtils.showLongToast(getActivity(), R.string.bn);
            } else {
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                String fname = "";
                int pos = 0;
                File targetFile;
                // Prefix a counter until the name is free in the download folder
                do {
                    if(pos > 0) {
                        fname = pos + "_";
                    }

                    ++pos;
                    targetFile = new File(downloadDir, fname + tempImageFile.getName());
                } while(targetFile.exists());

                // renameTo moves the file out of the picture directory; if the move fails, the
                // error toast is shown and the file stays where it was.
                if(tempImageFile.renameTo(targetFile)) {
                    String savePath = targetFile.getAbsolutePath();
                    ToastUtils.showLongToast((Context) getActivity(), (CharSequence) getString(R.string.bp, savePath));
                    // Scanning registers the moved file with the media store so galleries can list
                    // it.
                    ImageUtils.scanMediaFile(getActivity(), targetFile, "image/jpg");
                } else {
                    ToastUtils.showLongToast(getActivity(), R.string.bn);
                }
            }
        }
    }

    private void finishWithResult(String filePath) {
        final Activity activity = getActivity();
        // When the activity is already gone, only the temp source is deleted; no result is set.
        if (activity == null || activity.isFinishing()) {
            deleteTempImage();
            return;
        }

        if(filePath == null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            deleteTempImage();
            activity.finish();
        } else {
            // The sticker layout's result model is sent along with the edited file as its
            // background image.
            ImageEditResultModel resultModel = chartletLayout.getImageEditResultModel();
            File tempImageFile = new File(filePath);
            resultModel.mBgImageFile = tempImageFile;
            Intent intent = new Intent();
            Bundle resultData = new Bundle();
            Uri localUri = Uri.fromFile(tempImageFile);
            resultUri = localUri;
            // Chat callers get the file, burn flag, result model and file URI back through
            // setResult.
            if (fromChat) {
                intent.putExtra("isProcessPic", true);
                intent.putExtra("file", tempImageFile);
                intent.putExtra("is_burn_image", burnImage);
                resultData.putSerializable("imageEditResult", resultModel);
                intent.putExtras(resultData);
                intent.setData(localUri);
                activity.setResult(Activity.RESULT_OK, intent);
            } else {
                if (originalIntent == null) {
                    // The story picker is opened with request code 100 and this method returns
                    // without deleting the source or finishing; onActivityResult finishes once
                    // stories are chosen.
                    UriRouter.openPathForFragment(this, R.string.wu,
                            100,
                            this::fillResultIntent);
                    return;
                } else {
                    // The launching intent is reused and extended, then started as the next
                    // screen.
                    intent = originalIntent;
                    intent.putExtra("fromFilter", true);
                    intent.putExtra("filePath", tempImageFile.getAbsolutePath());
                    intent.putExtra("is_burn_image", burnImage);
                    resultData.putSerializable("imageEditResult", resultModel);
                    intent.putExtras(resultData);
                    if (previewMode) {
                        intent.putExtra("isPreview", true);
                    }
                    startActivity(intent);
                }
            }

            deleteTempImage();
            activity.finish();
        }
    }

    public void fillResultIntent(Intent contentIntent) {
        // Fills the story picker intent with the saved image URI and a type of "image".
        contentIntent.putExtra("image", resultUri);
        contentIntent.putExtra("type", "image");
    }

    private void deleteTempImage() {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a source inside the app temp directory is deleted, compared by path
                    // prefix; any exception is ignored because this runs on a pool thread.
                    String imagePath = imageUri.getPath();
                    File cacheDir = FileUtils.getTempDir(hostActivity);
                    if(cacheDir != null) {
                        String cacheDirPath = cacheDir.getAbsolutePath();
                        if(imagePath.startsWith(cacheDirPath)) {
                            File tempImageFile = new File(imagePath);
                            if(tempImageFile.exists()) {
                                tempImageFile.delete();
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }


    public void sendPictureSnip(Context context, long[] storyIds, Uri pictureUri, Double latitude, Double longitude) {
        // The snip is cached before the job is queued so the job can find it by snip id.
        SceneStorySnipModel model = buildSnipModel(pictureUri, latitude, longitude);
        SceneStorySnipCache.saveSnip(model);
        AbsSendJob job = new PictureSnipSendJob(storyIds, model.getSnipId());
        OfflineTaskHelper.addSendJob(context, job);
    }

    private SceneStorySnipModel buildSnipModel(Uri pictureUri, Double latitude, Double longitude) {
        SceneStorySnipModel result = new SceneStorySnipModel();
        // The snip id is the negated current time in milliseconds.
        long snipId = - System.currentTimeMillis();
        result.setSnipId(snipId);
        result.setPicture(pictureUri.getPath());
        // The checksum is computed from the saved file's path at build time.
        result.setPictureCrc(VideoChecksumModel.calculate(pictureUri.getPath()));
        result.setSenderId(UserSession.getInstance().getUid());
        result.setType("picture");
        result.setLatitude(latitude);
        result.setLongitude(longitude);
        long currentTimeMillis = System.currentTimeMillis();
        result.setGmtCreate(currentTimeMillis);
        // Send status starts at -1 before the send job is queued.
        result.setSendStatus(-1);
        return result;
    }

}
