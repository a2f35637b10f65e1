/*
 * Runs a full-screen photo editor that loads one image from an http, file or content URI and lets
 * the user layer a GL filter, graffiti strokes, a location watermark and stickers over it.
 * onCreate wires the views and footer panel callbacks, then decodes the image on a pool thread and
 * hands it to the main thread through a Handler message, which feeds the filter view and the
 * shared ImageLayoutState singleton. That singleton's offset and scale form the common coordinate
 * system: rotation, graffiti correction, watermark placement and sticker compositing all read it
 * to map view positions onto bitmap pixels. Export runs filter, graffiti, watermark and sticker
 * passes in order, each replacing and recycling editedBitmap. It then saves a JPEG and either sets
 * the activity result or starts a forwarding intent.
 */
package com.alibaba.android.babylon.imageedit.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.imageedit.chartlet.view.ChartletLayout;
import com.alibaba.android.babylon.imageedit.home.fragment.ImageEditFooterFragment;
import com.alibaba.android.babylon.imageedit.home.fragment.ImageEditFooterMenuCategory;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.ImageEditResultModel;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.laiwang.tide.imageeditor.filter.view.FilterLayout;
import com.alibaba.laiwang.tide.imageeditor.filter.view.FooterMenuFilterPanelView;
import com.alibaba.selrovel.tide.imageeditor.graffiti.GraffitiView;
import com.alibaba.selrovel.tide.imageeditor.watermark.view.WatermarkLayout;
import com.amap.api.location.AMapLocation;

import java.io.File;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

import unnamed.FileUtils;
import unnamed.UserSession;
import unnamed.ChartletPanelView;
import unnamed.ChartletView;
import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.BitmapThumbnailer;
import unnamed.EmoiDetailItem;
import unnamed.EmoiItem;
import unnamed.GlUtils;
import unnamed.ImageEditRotateListener;
import unnamed.ImageLoaderManager;
import unnamed.ImageLayoutState;
import unnamed.LocationHelper3;
import unnamed.NetworkUtils3;
import unnamed.StatsTracker;
import unnamed.ThreadPools;
import unnamed.ToastUtils;
import unnamed.UiUtils;
import unnamed.WatermarkPanel;

public class ImageEditActivity extends BaseActionbarActivity {

    /**
     * Static, so every instance shares it; onCreate overwrites it from the
     * isSupportDynamicChartlet extra, defaulting to false when that extra is absent.
     */
    public static boolean supportDynamicChartlet = true;

    private static final String TAG = ImageEditActivity.class.getSimpleName();

    /**
     * 最小边不小于 640
     */
    private static final int MIN_SIDE = 640;

    /**
     * Both values are JPEG quality arguments handed to ImageUtils.saveBitmap by saveToFile:
     * defaultQuality when Wi-Fi is connected, defaultSize otherwise.
     */
    private final int defaultQuality = 40;
    private final int defaultSize = 40;
    /**
     * Source image URI taken from the bitmapUrl extra; its scheme picks the loading path in
     * onCreate, and its path decides whether deleteSourceFile removes it.
     */
    private Uri imageUri;

    // 编辑后的图片
    private Bitmap editedBitmap;

    // 原图片
    private Bitmap sourceBitmap;
    /**
     * Main-thread handler built by createHandler; the background loader posts message 1 here once
     * sourceBitmap has been loaded or has failed to load.
     */
    private Handler handler;

    // 贴纸列表
    private ChartletLayout chartletLayout;

    // 滤镜列表
    private FilterLayout filterLayout;

    // 涂鸦
    private GraffitiView graffitiView;

    /**
     * Footer fragment holding the filter, sticker, watermark and graffiti panels; setupFooter
     * routes its callbacks to the layouts held in the fields above.
     */
    private ImageEditFooterFragment footerFragment;
    private FragmentManager fragmentManager2;
    private WatermarkLayout watermarkLayout;
    private Activity activity = null;

    /**
     * CommandCenter singleton and the key the hide_location handler is registered under; onDestroy
     * passes the same key to clearCategory.
     */
    private CommandCenter listenerManager;

    private String listenerKey;

    private ImageView rotateButton;
    private ImageView optionButton;
    // 印后即焚
    private ImageView burnSwitchView;
    /**
     * burnEnabled is the switch position and burnImage starts from the is_burn_image extra. The
     * result reports burn only when both are true, so with the switch hidden burnEnabled stays
     * true and burnImage alone decides.
     */
    private boolean burnEnabled = true;
    private boolean burnImage = false;

    // 旋转图片角度
    private int rotationDegree = 0;

    /**
     * Launcher for a non-chat, non-preview edit with the burn switch hidden; it forwards to
     * startWithOptions and returns its answer.
     */
    public static boolean start(final Activity activity, final Uri bitmapUrl, final int requestCode, final boolean isSupportDynamicChartlet, final boolean isGraffitiMode) {
        return startWithOptions(activity, bitmapUrl, requestCode, false, false, false, isSupportDynamicChartlet, isGraffitiMode, false);
    }

    public static boolean startFromChat(final Activity activity, final Uri bitmapUrl, final int requestCode,
                                        final boolean from, String targetId, final boolean isSupportDynamicChartlet) {
        return startWithOptions(activity, bitmapUrl, requestCode, from, false, false, isSupportDynamicChartlet, false, false);
    }

    /**
     * Launcher that also controls burning: isFromBurning becomes the initial is_burn_image value
     * and isShowBurnImageSwitch decides whether setupBurnSwitch runs.
     */
    public static boolean startWithBurn(final Activity activity, final Uri bitmapUrl, final int requestCode,
                                        final boolean from, final boolean isShowBurnImageSwitch, final boolean isFromBurning, final boolean isSupportDynamicChartlet) {
        return startWithOptions(activity, bitmapUrl, requestCode, from, false, isFromBurning, isSupportDynamicChartlet, false, isShowBurnImageSwitch);
    }

    /**
     * @param bitmapUrl 待编辑的图片
     */
    public static boolean startWithOptions(final Activity activity, final Uri bitmapUrl, final int requestCode,
                                           final boolean isFromChat, final boolean isPreview, final boolean isFromBurning, final boolean isSupportDynamicChartlet,
                                           final boolean isGraffitiMode, final boolean isShowBurnImageSwitch) {
        // When GlUtils reports no OpenGL ES 2 support the launch is refused, and the caller sees
        // false with no activity started.
        if (!GlUtils.supportsGlEs2(activity)) {
            return false;
        }

        // The extra keys written here must match those read back in onCreate, setupFooter and
        // finishWithResult.
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.putExtra("bitmapUrl", bitmapUrl);
        intent.putExtra("filterIndex", 0);
        intent.putExtra("isFromChat", isFromChat);
        intent.putExtra("isPreview", isPreview);
        intent.putExtra("is_burn_image", isFromBurning);
        intent.putExtra("is_show_burn_switch", isShowBurnImageSwitch);
        intent.putExtra("isSupportDynamicChartlet", isSupportDynamicChartlet);
        intent.putExtra("isGraffitiMode", isGraffitiMode);

        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Order matters here: the fragment manager must be captured before setupFooter, and
     * createHandler must run before the loader is submitted, because that task posts to handler as
     * soon as decoding ends.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager2 = getSupportFragmentManager();
        ImageLayoutState.getInstance().setUserName(UserSession.getInstance().getName());
        setContentView(R.layout.b0);

        this.activity = this;

        Intent intent = getIntent();
        Parcelable bitmapUrlExtra = intent.getParcelableExtra("bitmapUrl");
        // Without an image URI there is nothing to edit, so the activity cancels immediately
        // before any editing views are wired.
        if (bitmapUrlExtra == null) {
            // 图片获取失败
            Toast.makeText(this, getString(R.string.y8), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Uri imageUrl = (Uri) bitmapUrlExtra;


        imageUri = imageUrl;
        burnImage = intent.getBooleanExtra("is_burn_image", false);
        final boolean isShowBurnImageSwitch = intent.getBooleanExtra("is_show_burn_switch", false);

        if (isShowBurnImageSwitch) {
            setupBurnSwitch();
        }

        supportDynamicChartlet = getIntent().getBooleanExtra("isSupportDynamicChartlet", false);
        // When the launching intent carries a from intent, finishWithResult starts it with the
        // edited file instead of returning a result.
        fromIntent = getIntent().getParcelableExtra("from");
        findViewById(R.id.im).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditor();
            }
        });
        // The save button disables itself to block repeated exports and is re-enabled only when
        // exportImage returns null, meaning the filter view produced no bitmap or the save failed.
        findViewById(R.id.it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                if (exportImage(true, false) == null) {
                    v.setEnabled(true);
                }
            }
        });

        rotateButton = (ImageView) findViewById(R.id.iy);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed quarter turn; rotateImage with 90 turns the base bitmap exactly once.
                StatsTracker.clickButtonWithArgs("pic_edit_switch", new String[]{"type=circle", "degree=90"});
                rotateImage(90, true);
            }
        });

        optionButton = (ImageView) findViewById(R.id.io);

        filterLayout = (FilterLayout) findViewById(R.id.iu);
        graffitiView = (GraffitiView) findViewById(R.id.iv);

        setupWatermark();
        setupRotateListener();
        setupFooter();
        createHandler();
        setupDownloadButton();

        // Decoding runs off the main thread. The target size is the screen's shorter side, raised
        // to MIN_SIDE when smaller: 720x1280 gives 720, and 480x800 gives 640.
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = UiUtils.getDisplayMetrics2(activity);
                int targetSize = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
                if (targetSize <= MIN_SIDE) {
                    targetSize = MIN_SIDE;
                }
                // http URIs go through the shared image loader, and file or content URIs are
                // decoded as a thumbnail bounded by targetSize. Any other scheme leaves
                // sourceBitmap null, which the handler treats as a load failure.
                String scheme = imageUri.getScheme();
                if ("http".equals(scheme)) {
                    sourceBitmap = loadBitmap(imageUri);
                } else if ("file".equals(scheme) || "content".equals(scheme)) {
                    sourceBitmap = BitmapThumbnailer.loadThumbnail(ImageEditActivity.this, imageUrl, targetSize);
                }
                // The message is posted on both outcomes, so the handler is the single place that
                // either shows the image or cancels the editor.
                handler.sendMessage(handler.obtainMessage(1));
            }
        });
    }

    /**
     * Shows the burn toggle and syncs its icon and burnEnabled with the initial burnImage. Each
     * click flips burnEnabled and sets burnImage to match, so after the first click the two fields
     * stay equal.
     */
    private void setupBurnSwitch() {
        burnSwitchView = (ImageView) findViewById(R.id.ip);
        burnSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                burnEnabled = !burnEnabled;
                if (burnEnabled) {
                    burnSwitchView.setImageResource(R.drawable.a7e);
                    burnImage = true;
                } else {
                    burnSwitchView.setImageResource(R.drawable.a7f);
                    burnImage = false;
                }
            }
        });
        burnSwitchView.setVisibility(View.VISIBLE);
        if (burnImage) {
            burnSwitchView.setImageResource(R.drawable.a7e);
            burnEnabled = true;
        } else {
            burnSwitchView.setImageResource(R.drawable.a7f);
            burnEnabled = false;
        }
    }

    /**
     * Message 1 arrives after the background load. A null sourceBitmap cancels with a toast;
     * otherwise the bitmap goes into filterLayout, and ImageLayoutState computes offsets and scale
     * for the filter view's current size. Every later coordinate mapping relies on that layout.
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (sourceBitmap == null) {
                            Toast.makeText(ImageEditActivity.this, getString(R.string.y8), Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            filterLayout.setBitmap(sourceBitmap);
                            ImageLayoutState.getInstance().computeLayout(sourceBitmap, filterLayout.getWidth(), filterLayout.getHeight());
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private Bitmap loadBitmap(final Uri uri) {
        String bitmapKey = "http://" + uri.getHost() + uri.getPath();
        Bitmap bitmap = ImageLoaderManager.getImageLoader().getBitmapFromMemory(bitmapKey);
        if (bitmap == null) {
            bitmap = ImageLoaderManager.getImageLoader().decodeBitmap(bitmapKey, null, -1, -1);
        }
        return bitmap;
    }

    private void setupRotateListener() {
        chartletLayout = (ChartletLayout) findViewById(R.id.iw);
        chartletLayout.setImageEditRotateListener(new ImageEditRotateListener() {

            @Override
            public void onRotate(int offsetAngle) {
                // 修正旋转角度
                rotationDegree = offsetAngle;
                // Normalizes into the 0..360 range first: -100 becomes 260, which then snaps to
                // 270. Exactly 360 is not reduced but falls in the last band and snaps to 0.
                while (rotationDegree < 0) {
                    rotationDegree += 360;
                }
                while (rotationDegree > 360) {
                    rotationDegree -= 360;
                }
                // The bands reach 45 degrees either side of each quarter turn, so 44 snaps to 0
                // and 45 snaps to 90.
                if (rotationDegree < 45) {
                    rotationDegree = 0;
                } else if (rotationDegree < 135) {
                    rotationDegree = 90;
                } else if (rotationDegree < 225) {
                    rotationDegree = 180;
                } else if (rotationDegree < 315) {
                    rotationDegree = 270;
                } else {
                    rotationDegree = 0;
                }
                StatsTracker.clickButtonWithArgs("pic_edit_switch", new String[]{"type=uncircle", "degree=" + rotationDegree});
                rotateImage(rotationDegree, true);
                // Reset so the next gesture starts from zero; snapped angles are not accumulated
                // across gestures.
                rotationDegree = 0;
            }
        });
    }

    private void setupWatermark() {
        watermarkLayout = (WatermarkLayout) findViewById(R.id.ix);
        watermarkLayout.setLocationClick(new WatermarkLayout.LocationClickListener() {
            @Override
            public void onLocationClick() {
                Intent intent = new Intent("com.selrovel.get.nearby.pois.name.fromwatermark");
                // Request code 10031 must match the case in onActivityResult, which copies the
                // returned LocationName into the watermark.
                startActivityForResult(intent, 10031);
            }
        });

        // The time suffix keeps this instance's handler key apart from keys registered by other
        // instances of the same class.
        listenerKey = getClass().getName() + System.currentTimeMillis();
        listenerManager = CommandCenter.getInstance();
        // When the hide_location command arrives through CommandCenter, the watermark shows its
        // location and hides its model.
        listenerManager.registerHandler("hide_location", new CommandHandlerBase(listenerKey) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extra) {
                watermarkLayout.showLocation();
                watermarkLayout.setModelVisible(false);
            }
        });
        final LocationHelper3 locationUtils = new LocationHelper3();

        // Every outcome, whether timeout, success or failure, stops location updates, so the
        // request ends after its first result.
        locationUtils.requestLocation(this, new LocationHelper3.LocationCallback() {
            @Override
            public void onTimeout() {
                locationUtils.stopLocation();
            }

            @Override
            public void onLocationSuccess(AMapLocation aMapLocation) {
                // Only a non-empty city is applied. The province is kept when it contains 市,
                // otherwise the city name is used, and the chosen string goes to both
                // ImageLayoutState and the watermark.
                if (!TextUtils.isEmpty(aMapLocation.getCity())) {
                    String locationStr = aMapLocation.getProvince() == null ? "" : aMapLocation.getProvince();
                    if (!locationStr.contains("市")) {
                        locationStr = aMapLocation.getCity();
                    }
                    ImageLayoutState.getInstance().setLocation(locationStr);
                    watermarkLayout.setLocation(locationStr);
                }
                locationUtils.stopLocation();
            }

            @Override
            public void onLocationFailed() {
                locationUtils.stopLocation();
            }
        });
    }

    private void setupFooter() {
        footerFragment = (ImageEditFooterFragment) fragmentManager2.findFragmentById(R.id.iz);
        // Filter selection sets the filter index, and the rotate button is visible only while the
        // filter panel is shown.
        footerFragment.setFilterCallback(new FooterMenuFilterPanelView.FilterPanelListener() {
            @Override
            public void onIndexSelected(int filterSelectedPosition) {
                filterLayout.setFilterIndex(filterSelectedPosition);
            }

            @Override
            public void onPanelToggled(boolean isDisplay) {
                if (isDisplay) {
                    rotateButton.setVisibility(View.VISIBLE);
                } else {
                    rotateButton.setVisibility(View.GONE);
                }
            }
        });
        footerFragment.setChartletCallback(new ChartletPanelView.ChartletClickListener() {
            @Override
            public void onChartletSelected(EmoiItem model) {
                // Only detail items carry the data addChartlet needs; other EmoiItem types are
                // ignored.
                if (model instanceof EmoiDetailItem) {
                    chartletLayout.addChartlet(activity, (EmoiDetailItem) model);
                    chartletLayout.invalidate();
                }
            }

            @Override
            public void onDisableChartletFunctionChanged(boolean isDisableChartletFunction) {
                chartletLayout.setChartletFunctionDisabled(isDisableChartletFunction);
            }
        });
        footerFragment.setWatermarkCallback(new WatermarkPanel.WatermarkClickListener() {
            @Override
            public void onWatermarkSelected(String id, int index) {
                // 水印尚未定位时使用底图的偏移
                if (watermarkLayout.getOffsetX() == -1 && watermarkLayout.getOffsetY() == -1) {
                    watermarkLayout.setOffset(ImageLayoutState.getInstance().getOffsetX(), ImageLayoutState.getInstance().getOffsetY());
                }
                // The panel index is zero-based and showWatermark receives it shifted by one, so
                // the first entry is passed as 1.
                watermarkLayout.showWatermark(id, index + 1);
            }

            @Override
            public void onWatermarkReset() {
                // A reset hides every watermark element and returns the current id and index to
                // "0" and 0.
                watermarkLayout.hideAll();
                watermarkLayout.setCurrentMid("0");
                watermarkLayout.setCurrentIndex(0);
            }

            @Override
            public void onSelectionChanged() {
                watermarkLayout.resetState();
            }

            @Override
            public void onLocationVisibilityChanged(boolean isDisableWatermarkFunction) {
                watermarkLayout.setWatermarkEnabled(isDisableWatermarkFunction);
            }
        });
        // The footer draws into the same GraffitiView that composeGraffiti later captures. The
        // starting panel is graffiti when isGraffitiMode is set, otherwise filter.
        footerFragment.setGraffitiView(graffitiView);
        if (getIntent().getBooleanExtra("isGraffitiMode", false)) {
            footerFragment.showPanel(ImageEditFooterMenuCategory.GRAFFITI);
        } else {
            footerFragment.showPanel(ImageEditFooterMenuCategory.FILTER);
        }
    }

    private Intent fromIntent;
    private ImageEditResultModel resultModel;

    /**
     * The button is shown only with the showDownload extra. A click exports without finishing,
     * optionally stamping the resource watermark, then moves the saved file into the public
     * Downloads directory.
     */
    private void setupDownloadButton() {
        final View downloadBtn = findViewById(R.id.bj);
        boolean show = getIntent().getBooleanExtra("showDownload", false);
        downloadBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean from_story_preview = getIntent().getBooleanExtra("from_story_preview", false);
                if (from_story_preview)
                    StatsTracker.clickButtonWithArgs("VideoEditor_download_click", new String[]{"type=photo", "sources=preview"});
                boolean writeDDCWatermark = getIntent().getBooleanExtra("writeWatermark", false);
                String path = exportImage(false, writeDDCWatermark);
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showLongToast(getActivityContext(), R.string.bn);
                } else {
                    File ori = new File(path);
                    if (!ori.exists()) {
                        ToastUtils.showLongToast(getActivityContext(), R.string.bn);
                    } else {
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File target;
                        String p_str = "";
                        int count = 0;
                        // Finds the first free name, trying the plain file name first and then
                        // 1_name, 2_name and so on; if a.jpg and 1_a.jpg both exist, the loop
                        // stops at 2_a.jpg.
                        do {
                            if (count > 0) {
                                p_str = "" + count + "_";
                            }
                            count = count + 1;
                            target = new File(dir, p_str + ori.getName());
                        } while (target.exists());

                        // renameTo moves rather than copies, so the exported file leaves app
                        // storage. A failed move, such as one across file systems, gets the same
                        // error toast as a failed export.
                        boolean renamed = ori.renameTo(target);
                        if (renamed) {
                            ToastUtils.showLongToast(getActivityContext(), getString(R.string.bp, target.getAbsolutePath()));
                            // The gallery is notified only after a successful move, so it receives
                            // the final path.
                            ImageUtils.notifyGallery(getActivityContext(), target, "image/jpg");
                        } else {
                            ToastUtils.showLongToast(getActivityContext(), R.string.bn);
                        }
                    }
                }
            }
        });
    }

    /**
     * 旋转图片
     *
     * @param rotateAngle 旋转角度
     */
    private void rotateImage(int rotateAngle, boolean isNeedRefresh) {
        // The base image turns by 90 degrees per step. Larger angles are applied as successive
        // quarter turns, so the button's 90 and a snapped 180 or 270 turn by that angle.
        if (rotateAngle == 0) {
            // Zero is the base case of the recursion, and it also makes a gesture that snapped to
            // 0 a no-op.
            return;
        }
        if (rotateAngle > 90) {
            rotateImage(rotateAngle - 90, isNeedRefresh);
        }
        // 取旋转之前的数值
        float origOffsetX = ImageLayoutState.getInstance().getOffsetX();
        // Offsets and scale are read before rotating because computeLayout below replaces them,
        // and the graffiti correction needs both the old and the new values.
        float origOffsetY = ImageLayoutState.getInstance().getOffsetY();
        float origScale = ImageLayoutState.getInstance().getScale();

        // 旋转底图,并重新计算布局
        sourceBitmap = filterLayout.rotateBitmap(90);
        // rotateBitmap returns the turned base image; when it yields null, the layout and graffiti
        // are left as they were.
        if (sourceBitmap != null) {
            // 重新计算图片宽高, 缩放等
            ImageLayoutState.getInstance().computeLayout(sourceBitmap, filterLayout.getWidth(), filterLayout.getHeight());
            // 修正涂鸦:取旋转后的值
            float rotatedWidth = sourceBitmap.getWidth();
            float rotatedOffsetX = ImageLayoutState.getInstance().getOffsetX();
            float rotatedOffsetY = ImageLayoutState.getInstance().getOffsetY();
            float rotatedScale = ImageLayoutState.getInstance().getScale();

            // Strokes are remapped using the new displayed width (bitmap width times new scale),
            // the ratio of new to old scale, and both offset pairs. An old scale of 0.5 and a new
            // one of 0.75 give a ratio of 1.5.
            graffitiView.transformPaths(rotatedWidth * rotatedScale, rotatedScale / origScale, origOffsetX, origOffsetY, rotatedOffsetX, rotatedOffsetY);
        }

    }

    /**
     * Rendering follows the activity lifecycle: it is paused here and resumed in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        filterLayout.pauseRendering();
    }

    @Override
    protected void onResume() {
        super.onResume();
        filterLayout.resumeRendering();
    }

    /**
     * Bitmaps are recycled before super.onDestroy and then nulled. The watermark, filter helper
     * and CommandCenter registrations are released afterwards, each null-guarded because onCreate
     * can return before creating them.
     */
    @Override
    protected void onDestroy() {
        if (editedBitmap != null) {
            editedBitmap.recycle();
        }
        editedBitmap = null;

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;
        
        super.onDestroy();

        if (watermarkLayout != null) {
            watermarkLayout.release();
        }
        if (filterLayout != null) {
            filterLayout.releaseFilterHelper();
        }
        if (listenerManager != null) {
            listenerManager.clearCategory(listenerKey);
        }
    }

    /**
     * Back and the close button both leave through exitEditor, which finishes without setting a
     * result, so the caller receives the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        exitEditor();
    }

    /**
     * 推荐直接退出编辑，退出就不保存了
     */
    private void exitEditor() {
        finish();

    }

    /**
     * 将编辑好的图片导出
     *
     * @return 保存的图片的绝对路径
     */
    private String exportImage(boolean sendResultBack, boolean writeDDCWatermark) {
        // Each compose step returns the bitmap to carry forward and recycles the one it replaced,
        // so editedBitmap must be reassigned after every call. The call order sets the stacking:
        // stickers sit above the watermark, which sits above the graffiti.
        String imagePath = null;
        // 底图+滤镜
        editedBitmap = filterLayout.getProcessedBitmap();
        if (editedBitmap != null) {
            // 涂鸦
            editedBitmap = composeGraffiti(editedBitmap);
            // 水印
            editedBitmap = composeWatermark(editedBitmap);
            //贴纸
            mergeChartlets();
            // The extra resource watermark is drawn last, above every other layer, with 80 and 40
            // passed to ImageUtils.addWatermark.
            if (writeDDCWatermark) {
                Bitmap oriWaterMark = BitmapFactory.decodeResource(this.getResources(), R.drawable.r0);
                editedBitmap = ImageUtils.addWatermark(editedBitmap, oriWaterMark, 80, 40, null);
            }
            imagePath = saveToFile();
            // With sendResultBack false, as from the download button, the activity stays open and
            // only the path is returned.
            if (sendResultBack) {
                finishWithResult(imagePath);
            }
        }

        return imagePath;
    }

    /**
     * A fresh result model is created on every export, so GIF entries and the audio URL from an
     * earlier attempt are dropped; finishWithResult reads this model afterwards.
     */
    private void mergeChartlets() {
        resultModel = new ImageEditResultModel();
        editedBitmap = composeChartlets(editedBitmap, chartletLayout.getChartletItemViewList(), resultModel);
    }
    /**
     * 合成贴纸
     */
    private Bitmap composeChartlets(Bitmap mEditedBitmap, List<ChartletView> chartletItemViewList, ImageEditResultModel mResultModel) {

        // With no base bitmap or no stickers, the input is returned untouched and is not recycled.
        if (mEditedBitmap == null || chartletItemViewList == null || chartletItemViewList.size() <= 0) {
            return mEditedBitmap;
        }
        // Stickers are drawn onto a same-sized copy so the input can be recycled at the end.
        Bitmap canvasBitmap = Bitmap.createBitmap(mEditedBitmap.getWidth(), mEditedBitmap.getHeight(), mEditedBitmap.getConfig());

        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(mEditedBitmap, new Matrix(), null);

        // Sticker positions are in view coordinates. Subtracting the layout offset and dividing by
        // scale maps them onto bitmap pixels: position 500, offset 100 and scale 0.5 give 800.
        int offsetX = ImageLayoutState.getInstance().getOffsetX();
        int offsetY = ImageLayoutState.getInstance().getOffsetY();
        float scale = ImageLayoutState.getInstance().getScale();

        for (ChartletView chartletItemView : chartletItemViewList) {
            int centerX = (int) ((chartletItemView.getPositionX() - offsetX) / scale);
            int centerY = (int) ((chartletItemView.getPositionY() - offsetY) / scale);

            // The aspect ratio stays 1 when the drawable is neither a GIF nor a bitmap.
            float widthDivideHeight = 1; //图片的宽度除以高度
            Drawable mDawable = chartletItemView.getEmoiImageView().getDrawable();
            if (mDawable instanceof GifDrawable) {
                GifDrawable chartletDrawable = (GifDrawable) mDawable;
                widthDivideHeight = (float) chartletDrawable.getIntrinsicWidth() / (float) chartletDrawable.getIntrinsicHeight();
            } else if (mDawable instanceof BitmapDrawable) {
                Bitmap chartletBitmap = ((BitmapDrawable) mDawable).getBitmap();
                widthDivideHeight = (float) chartletBitmap.getWidth() / (float) chartletBitmap.getHeight();
            }

            // A 200x300 view at scale 0.5 takes the width branch, giving realWidth 400; with a 2:1
            // image, realHeight is then 200.
            int realHeight;
            int realWidth;
            // 以较短边为基准，按宽高比换算贴纸在原图上的尺寸
            if (chartletItemView.getImageViewWidth() < chartletItemView.getImageViewHeight()) {
                realWidth = (int) (chartletItemView.getImageViewWidth() / scale);
                realHeight = (int) (realWidth / widthDivideHeight);
            } else {
                realHeight = (int) (chartletItemView.getImageViewHeight() / scale);
                realWidth = (int) (realHeight * widthDivideHeight);
            }

            // GIFs are not drawn into the bitmap. Each is recorded in the result model with its
            // bitmap-space center, its size, a zero angle, and the base URL plus .gif.
            if (mDawable instanceof GifDrawable) {

                EmoiDetailModel chartletModel = chartletItemView.getEmoiDetailModel();
                ImageEditResultModel.ImageEditGifModel gifModel = new ImageEditResultModel.ImageEditGifModel();

                gifModel.mPositionX = centerX;
                gifModel.mPositionY = centerY;

                gifModel.mWidth = realWidth;
                gifModel.mHeight = realHeight;
                gifModel.mGifUrl = chartletModel.getImgBaseUrl() + ".gif";
                gifModel.mAngle = 0;
                mResultModel.mImageEditGifList.add(gifModel);

                // A sticker with sound sets the background audio to its base URL plus .amr; when
                // several have sound, the last one in list order wins.
                if (chartletItemView.getEmoiDetailModel().isHasSound()) {
                    mResultModel.mBgAudioUrl = chartletModel.getImgBaseUrl() + ".amr";
                }

            } else if (mDawable instanceof BitmapDrawable) {
                Bitmap chartletBitmap = ((BitmapDrawable) chartletItemView.getEmoiImageView().getDrawable()).getBitmap();
                // 静态图
                Bitmap destBitmap = Bitmap.createScaledBitmap(chartletBitmap, realWidth, realHeight, true);
                // The scaled sticker is offset by half its width and height so that its center
                // lands on centerX, centerY.
                canvas.drawBitmap(destBitmap, centerX - (realWidth >> 1), centerY - (realHeight >> 1), null);
            }

            // A statistics event is sent for every composed sticker, GIF or static.
            StatsTracker.clickButtonWithArgs("pic_edit_sticker", new String[]{"sticker_id=" + chartletItemView.getEmoiDetailModel().getCid(), "id=" + chartletItemView.getEmoiDetailModel().getDataId()});
        }


        // The input is recycled here, so callers must use only the returned bitmap.
        mEditedBitmap.recycle();
        return canvasBitmap;
    }

    /**
     * 合成涂鸦
     */
    private Bitmap composeGraffiti(Bitmap mEditedBitmap) {
        // Runs only when the graffiti view has saved paths. The captured view is overlaid through
        // ImageLayoutState, and the input is recycled only when the overlay succeeds; otherwise it
        // is returned unchanged.
        if (graffitiView.getSavePathCount() > 0) {
            Bitmap bitmap = UiUtils.captureView(graffitiView);
            if (bitmap != null) {
                Bitmap canvasBitmap = ImageLayoutState.getInstance().overlayBitmap(mEditedBitmap, bitmap);
                if (canvasBitmap != null) {
                    mEditedBitmap.recycle();
                    mEditedBitmap = canvasBitmap;
                }
            }
        }

        return mEditedBitmap;
    }

    /**
     * 合成水印
     */
    private Bitmap composeWatermark(Bitmap mEditedBitmap) {
        // Applied only while the watermark text is visible, and resetState runs before the
        // capture. An exception from the overlay is printed and the unwatermarked input is kept.
        if (watermarkLayout.isTextVisible()) {
            watermarkLayout.resetState();
            Bitmap bitmap = UiUtils.captureView(watermarkLayout);
            if (bitmap != null) {
                Bitmap canvasBitmap = null;
                try {
                    canvasBitmap = ImageLayoutState.getInstance().overlayBitmap(mEditedBitmap, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (canvasBitmap != null) {
                    mEditedBitmap.recycle();
                    mEditedBitmap = canvasBitmap;
                }
            }
        }

        return mEditedBitmap;
    }


    /**
     * 合成后的图片保存到文件
     *
     * @return 保存的图片的绝对路径
     */
    private String saveToFile() {
        if (editedBitmap == null) {
            return null;
        }

        // The file name is the current millis, width and height; a 1080x1920 image gives
        // millis_1080_1920.jpg.
        StringBuilder builder = new StringBuilder();
        // 时间戳_宽_高.jpg
        builder.append(System.currentTimeMillis()).append("_").append(editedBitmap.getWidth()).append("_")
                .append(editedBitmap.getHeight()).append(".jpg");
        String filename = builder.toString();
        // 保存
        boolean success = false;
        String path = null;
        try {
            if (NetworkUtils3.isWifiConnected(this)) {
                success = ImageUtils.saveBitmap(FileUtils.getStorageDir(this).toString(), filename, editedBitmap, defaultQuality);
            } else {
                success = ImageUtils.saveBitmap(FileUtils.getStorageDir(this).toString(), filename, editedBitmap, defaultSize);
            }

            // The path is built after the save and is returned only when saveBitmap reported
            // success.
            path = FileUtils.getStorageDir(this) + "/" + filename;
        } catch (Exception e) {
            success = false;
        }

        // 回收
        if (editedBitmap != null) {
            // editedBitmap is recycled after every save attempt, so an export leaves no bitmap
            // behind and callers work only with the file.
            editedBitmap.recycle();
        }
        editedBitmap = null;

        if (success) {
            return path;
        } else {
            return null;
        }
    }

    private int filterIndex;

    /**
     * A null path cancels. Otherwise chat callers get the file as a data URI plus extras via
     * setResult, while other callers get filePath and the result model, either as the activity
     * result or by starting the supplied from intent with fromFilter set. The source file is
     * deleted on both paths before finishing.
     */
    private void finishWithResult(String imagePath) {
        if (imagePath == null) {
            setResult(RESULT_CANCELED);
            deleteSourceFile();
            finish();
        } else {
            File file = new File(imagePath);
            // 编辑完成
            resultModel.mBgImageFile = file;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (getIntent().getBooleanExtra("isFromChat", false)) {
                Uri uri = Uri.fromFile(file);
                intent.putExtra("isProcessPic", true);
                intent.putExtra("file", file);
                // Evaluates to burnImage && burnEnabled, the same value the other branch writes.
                intent.putExtra("is_burn_image", !burnImage ? false : (burnEnabled ? true : false));
                bundle.putSerializable("imageEditResult", resultModel);
                intent.putExtras(bundle);
                intent.setData(uri);
                setResult(Activity.RESULT_OK, intent);
            } else {
                if (fromIntent != null) {
                    intent = fromIntent;
                    intent.putExtra("fromFilter", true);
                }

                intent.putExtra("filePath", file.getAbsolutePath());
                intent.putExtra("filterIndex", filterIndex);
                intent.putExtra("is_burn_image", burnImage && burnEnabled ? true : false);
                bundle.putSerializable("imageEditResult", resultModel);
                intent.putExtras(bundle);
                if (getIntent().getBooleanExtra("isPreview", false)) {
                    intent.putExtra("isPreview", true);
                }
                if (fromIntent == null) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    startActivity(intent);
                }
            }
            deleteSourceFile();
            finish();
        }
    }

    /**
     * 删除原始图片文件
     */
    private void deleteSourceFile() {
        // Deletes the source only when its path lies under the app temp directory, so files
        // outside it are kept; the work runs on a pool thread and any error is ignored.
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = imageUri.getPath();
                    File tmpDirectory = FileUtils.getTempDir(ImageEditActivity.this);
                    if (tmpDirectory != null && path.startsWith(tmpDirectory.getAbsolutePath())) {
                        File delFile = new File(path);
                        if (delFile.exists()) {
                            delFile.delete();
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Only a successful result for request 10031 is handled; a returned LocationName replaces the
     * watermark location, and a null data intent is caught by the exception handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10031:
                    try {
                        String locationName = data.getStringExtra("LocationName");
                        if (locationName != null) {
                            watermarkLayout.setLocation(locationName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
