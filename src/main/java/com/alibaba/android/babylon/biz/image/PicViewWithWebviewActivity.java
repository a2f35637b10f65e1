/*
 * Shows a swipeable gallery of image URLs passed in the intent, starting at a given index, with
 * top and bottom bars that slide in and out on a tap. WebViewPagerAdapter builds the pages from
 * the same photoUrls list and calls toggleBarsListener on a tap. The save button shows a
 * cancelable progress dialog, resolves the current page's image to a file on a pool thread, and
 * reports on the main thread through handler. The QR button resolves the image and starts
 * PicQrScanActivity with request code 10001, whose result onActivityResult passes to
 * QrResultHandler. The rotate button, hidden at start, toggles an orientation lock.
 */
package com.alibaba.android.babylon.biz.image;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageUriResolver;
import unnamed.QrResultHandler;
import unnamed.ThreadPools;
import unnamed.ToastUtils;
import unnamed.StatsTracker;

public class PicViewWithWebviewActivity extends BaseActivity implements View.OnClickListener {

    private List<String> photoUrls = new ArrayList<String>();
    /**
     * 初始展示的图片下标
     */
    private int startIndex = 1;
    /** handler对象，用于在主线程展示保存结果 */
    private Handler handler = new Handler();

    /** 进度条dialog，用在图片保存的时候 */
    private ProgressDialog progressDialog;
    /** 用来标记progress dialog是否被取消了 */
    private boolean downloadCancelled = false;

    /** 标记是否锁定了屏幕方向 */
    private boolean orientationLocked = false;

    /** 上下bar显示/隐藏的animation */
    private Animation topInAnim, topOutAnim, bottomInAnim, bottomOutAnim;

    /** view pager，用于展现图片所使用的控件 */
    private AlbumPhotoViewPager viewPager;
    /** 上下boarView相关控件 */
    private View topBar, bottomBar;

    /** top bar中的向左返回按钮 */
    private View backButton;
    /**
     * Save copies the current page's image to a file; QR sends that image to PicQrScanActivity.
     */
    private View saveButton;
    private View qrButton;

    /** adapter对象 */
    private WebViewPagerAdapter adapter;
    /** 旋转控件 */
    private View rotateButton;

    /**
     * index is the starting page, and urls is read back as a String array through
     * getSerializableExtra.
     */
    public static void start(Context activity, String[] urls, int index){
        Intent intent = new Intent(activity, PicViewWithWebviewActivity.class);
        intent.putExtra("urls", urls);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ow);
        Intent intent = getIntent();
        // 获取所要展示的图片下标
        startIndex = intent.getIntExtra("index", 1);
        // 获取可以展示的图片url array
        String[] urls = (String[]) intent.getSerializableExtra("urls");
        // 去掉url中的缩略图尺寸后缀
        if (null != urls) {
            // Removes the size suffix, so "a.620x10000.jpg" becomes "a.jpg"; URLs without it are
            // added unchanged.
            for (String url : urls) {
                url = url.replace(".620x10000.jpg", ".jpg");
                photoUrls.add(url);
            }
        }

        // Animations are built first because initViews ends with setBarsVisible(true), which
        // starts them.
        initAnimations();
        initViews();
    }

    /**
     * 设置topBar和bottomBar是否显示
     * 
     * @param isDisplayBar 是否显示
     */
    private void setBarsVisible(boolean isDisplayBar) {
        // Each bar starts its slide animation and then has its visibility set, so a hidden bar
        // still animates out before it disappears.
        if (isDisplayBar) {
            topBar.startAnimation(topInAnim);
            topBar.setVisibility(View.VISIBLE);

            bottomBar.startAnimation(bottomInAnim);
            bottomBar.setVisibility(View.VISIBLE);

        } else {
            topBar.startAnimation(topOutAnim);
            topBar.setVisibility(View.GONE);

            bottomBar.startAnimation(bottomOutAnim);
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * 锁定/解锁当前的屏幕方向
     */
    private void toggleOrientation() {
        // Locking pins the current landscape or portrait orientation; for any other configuration
        // value the flag flips but the requested orientation is left as is. Unlocking returns to
        // full sensor rotation.
        orientationLocked = !orientationLocked;
        if (orientationLocked) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /**
     * 初始化display barView所使用的animation
     */
    private void initAnimations() {
        // Offsets are fractions of the bar's own height: the top bar enters from -1.0 (one height
        // above) to 0, and the bottom bar from 1.0 (one height below).
        topInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        applyDuration(topInAnim);

        topOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        applyDuration(topOutAnim);

        bottomInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        applyDuration(bottomInAnim);

        bottomOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        applyDuration(bottomOutAnim);
    }

    /**
     * Every bar animation lasts 330 ms.
     */
    private void applyDuration(Animation anim) {
        anim.setDuration(330);
    }

    private void initViews() {
        viewPager = (AlbumPhotoViewPager) this.findViewById(R.id.m9);

        topBar = this.findViewById(R.id.l7);
        bottomBar = this.findViewById(R.id.kp);

        backButton = this.findViewById(R.id.mb);
        backButton.setOnClickListener(this);
        saveButton = this.findViewById(R.id.me);
        saveButton.setOnClickListener(this);
        qrButton = this.findViewById(R.id.mh);
        qrButton.setOnClickListener(this);

        rotateButton = this.findViewById(R.id.aka);
        rotateButton.setOnClickListener(this);
        rotateButton.setVisibility(View.GONE);

        // The adapter gets the same list instance as photoUrls, so both work from the same URLs.
        adapter = new WebViewPagerAdapter(this, this.photoUrls, this.toggleBarsListener);
        viewPager.setAdapter(adapter);
        // Jumps to startIndex without animation; the default of 1 is the second page.
        viewPager.setCurrentItem(startIndex, false);
        setBarsVisible(true);
    }

    /**
     * 显示/隐藏状态栏的监听器.
     */
    private View.OnClickListener toggleBarsListener = new View.OnClickListener() {
        public void onClick(View view) {
            // True when the top bar is not visible, so a tap shows hidden bars and hides visible
            // ones.
            boolean isCurrentVisible = topBar.getVisibility() != View.VISIBLE;
            setBarsVisible(isCurrentVisible);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // PicQrScanActivity的请求码
            case 10001:
                // 10001 is the request code PicQrScanActivity.startForResult uses.
                QrResultHandler.handleResult(this, resultCode, data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void showProgressDialog() {
        // Indeterminate and cancelable; cancelling only sets downloadCancelled, while the
        // background save continues.
        progressDialog = ProgressDialog.show(this, null, "正在处理...", true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                downloadCancelled = true;
            }
        });
    }

    private void dismissProgressDialog() {
        // Cleared after dismissal so a later call finds no dialog to dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mh:
                int position = viewPager.getCurrentItem();
                // The image is resolved on the click thread; when that returns null, no scan is
                // started.
                final String filePath = ImageUriResolver.resolveImage(photoUrls.get(position), this);
                if (filePath != null) {
                    StatsTracker.clickButton("event_scanningcode_success");
                    Bundle bundle = new Bundle();
                    bundle.putString("data_path", filePath);
                    PicQrScanActivity.startForResult(this, bundle);
                }
                break;
            case R.id.me:
                // 点击下载按钮时候显示一个进度dialog，提示用户正在下载图片
                showProgressDialog();
                // Resolving the file runs on a pool thread, and the result is posted back through
                // handler so the dialog and toasts are handled on the main thread.
                ThreadPools.getAsyncPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        final int downPosition = viewPager.getCurrentItem();
                        final String filePath = ImageUriResolver.resolveImage(photoUrls.get(downPosition),
                                PicViewWithWebviewActivity.this);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    // 如果dialog不是被手动取消的，则展现成功或失败的提示
                                    if (!downloadCancelled) {
                                        // An empty or null path counts as a failed download.
                                        if (!TextUtils.isEmpty(filePath)) {
                                            ToastUtils.showSaveResultToast(PicViewWithWebviewActivity.this, filePath);
                                        } else {
                                            Toast.makeText(PicViewWithWebviewActivity.this, "下载失败", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                    // Reset after every result, so a cancel silences only the save
                                    // that was running when the dialog was cancelled.
                                    downloadCancelled = false;
                                }
                            });
                    }
                });

                break;
            case R.id.mb:
                finish();
                break;
            case R.id.aka:
                toggleOrientation();
                break;
            default:
                break;
        }
    }
}
