/*
 * Shows one image full screen and lets the user save it or return it as a selection. A URL
 * containing ".gif" is wrapped in a small HTML page and shown in a WebView; any other URL goes
 * through WebpUtils.toWebpUrl and the image loader into a zoomable view, retrying once with picUrl
 * when the first load fails. Saving copies the view's drawing cache for still images, or downloads
 * the GIF on a pool thread and adds it to the gallery; both paths send message 0 carrying the file
 * path to the main-thread handler, which shows the result toast. For still images the save and
 * select buttons hide again 3000 ms after they are shown.
 */
package com.alibaba.android.babylon.biz.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;
import com.alibaba.android.babylon.common.image.ImageDownloaderWithCache;
import com.alibaba.android.babylon.common.image.zoom.ImageViewTouch;
import com.alibaba.android.babylon.tools.FailReason;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.ProgressTextBar;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;

import java.io.File;

import unnamed.BackgroundManager;
import unnamed.ImageLoaderManager;
import unnamed.ImageLoadingListener;
import unnamed.Logger2;
import unnamed.ThreadPools;
import unnamed.ToastUtils;
import unnamed.WebpUtils;

public class PicViewActivity extends BaseActivity {
    private static final String TAG = PicViewActivity.class.getSimpleName();
    private ImageViewTouch imageView;
    public static String IMAGE_URI = "ImageUri";

    private ImageView downloadButton, selectButton;
    private ProgressTextBar progressBar;
    private ViewFlipper viewFlipper;
    private String originalUrl, picUrl;
    private boolean showTuya;
    private ImageDownloaderWithCache downloader;
    private WebView webView;

    /**
     * Milliseconds the buttons stay visible after showControls for a non-GIF image before
     * hideBarsRunnable hides them.
     */
    private int hideDelay = 3000;
    /**
     * Private temporary file named tmp plus the current time in milliseconds with a .jpg suffix;
     * its non-null value also gates the save button, and onDestroy deletes it.
     */
    private File tempFile = null;
    /**
     * Set in loadImageFromIntent; it selects the WebView display, the download-based save path,
     * and exemption from auto-hiding.
     */
    boolean isGif = false;

    /**
     * Passes only originalUrl, so there is no fallback URL, showTuya is false and the save button
     * can appear.
     */
    public static void startViewer(Context context, String url){
        Intent intent = new Intent(context, PicViewActivity.class);
        intent.putExtra("originalUrl", url);
        context.startActivity(intent);
    }

    /**
     * isNoShowSave is set to the opposite of hasResult, so callers without a result hide the save
     * button; with SINGLE_TOP, no new instance is created when one is already on top.
     */
    public static void startForResult(Activity activity, String originalUrl, String url, boolean showTuya, boolean hasResult,int requestCode){
        Intent intent = new Intent(activity, PicViewActivity.class);
        intent.putExtra("originalUrl", originalUrl);
        intent.putExtra("picUrl", url);
        intent.putExtra("showTuya", showTuya);
        intent.putExtra("isNoShowSave",!hasResult);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent,requestCode);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filePath = "tmp" + System.currentTimeMillis() + ".jpg";
        tempFile = getFileStreamPath(filePath);

        setContentView(R.layout.li);

        imageView = (ImageViewTouch) this.findViewById(R.id.ac4);
        imageView.setScaleType(ScaleType.MATRIX);

        webView = (WebView) this.findViewById(R.id.ac3);

        downloadButton = (ImageView) this.findViewById(R.id.ac6);
        downloadButton.setVisibility(View.GONE);
        selectButton = (ImageView) this.findViewById(R.id.ac7);
        selectButton.setVisibility(View.GONE);

        initListeners();

        // Tapping the image closes the viewer when saving is hidden; otherwise it shows the
        // controls again and restarts the hide timer.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoShowSave){
                    finish();
                }
                showControls();
            }
        };
        imageView.setOnClickListener(clickListener);
        progressBar = (ProgressTextBar) this.findViewById(R.id.jr);
        progressBar.setTextColor(Color.WHITE);
        viewFlipper = (ViewFlipper) this.findViewById(R.id.jp);
        // Child 2 stays displayed until a load completes, which switches to child 0; a failure or
        // cancel switches back to 2.
        viewFlipper.setDisplayedChild(2);

        downloader = new ImageDownloaderWithCache(this);

        // Runs last, because it reads the views, listeners and loader set up above.
        loadImageFromIntent();
    }

    /**
     * With save hidden, only the download button is hidden and nothing is scheduled. Otherwise any
     * pending hide is removed before a new one is posted, so each tap restarts the full 3000 ms;
     * GIFs never auto-hide and never get the select button.
     */
    private void showControls(){
        if (isNoShowSave){
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            if (!isGif){
                handler.removeCallbacks(hideBarsRunnable);
                handler.postDelayed(hideBarsRunnable, hideDelay);
            }

            if (!isGif && showTuya) {
                selectButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null without saving when the zoomable view is hidden, as it is for GIFs, or when
     * saving throws; otherwise it returns the path that BackgroundManager wrote the drawing cache
     * to.
     */
    public String saveOrigUrlImage() {
        if (imageView.getVisibility() != View.VISIBLE)
            return null;

        String filePath = null;
        try {
            imageView.buildDrawingCache();
            filePath = BackgroundManager.saveBitmapToFile(imageView.getDrawingCache(), this, false);
        } catch (Exception e) {
            Logger2.debug(TAG, "saveOrigUrlImage", e);
        }
        return filePath;
    }

    private void initListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For a still image the save happens at once on the click thread; only a GIF is
                // downloaded in the background.
                if (tempFile != null || isGif) {
                    if (!isGif) {
                        // saveOrigUrlImage reads the view, so it runs here on the main thread.
                        handler.obtainMessage(0, saveOrigUrlImage()).sendToTarget();
                        return;
                    }

                    // The GIF is fetched again from originalUrl into a new download file, because
                    // the WebView exposes no copy of it.
                    ThreadPools.getAsyncPool().execute(new Runnable() {

                        @Override
                        public void run() {
                            String filePath = null;
                            if (isGif) {
                                final String mimeType = "image/gif";
                                File copyTo = BackgroundManager
                                        .createDownloadFile(isGif);
                                boolean isSaveGifSccussfully = downloader
                                        .downloadFile(
                                                HttpClientFactory
                                                        .getReadClient(),
                                                originalUrl, copyTo);
                                // Only a successful download is added to the gallery as image/gif
                                // and reported by path.
                                if (isSaveGifSccussfully) {
                                    BackgroundManager.insertToGallery(
                                            PicViewActivity.this, copyTo.getAbsolutePath(),
                                            mimeType);
                                    filePath = copyTo.getAbsolutePath();
                                }

                            }
                            // filePath stays null when the download fails; the message is posted
                            // in either case, so the handler always reports a result on the main
                            // thread.
                            PicViewActivity.this.handler.obtainMessage(0, filePath).sendToTarget();
                        }
                    });

                }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the URI that last finished loading (the converted originalUrl, or picUrl
                // after a fallback), or null if none finished.
                intent.putExtra("currentShowUrl", currentShowUrl);
                PicViewActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void loadImageFromIntent() {
        Intent intent = getIntent();
        originalUrl = intent.getStringExtra("originalUrl");
        picUrl = intent.getStringExtra("picUrl");
        showTuya = intent.getBooleanExtra("showTuya", false);
        try {
            fromFilePath = intent.getBooleanExtra("fromFilePath", false);
            isNoShowSave = intent.getBooleanExtra("isNoShowSave",false);
        }catch (Exception e){}

        // A file path is turned into a URI and loaded as is, skipping the GIF check and WebP
        // conversion.
        if (fromFilePath) {
            ImageLoaderManager.getImageLoader().displayImage(ImageUtils.toUri(originalUrl), imageView, null, imageLoadListener);
        } else {
            // check original url is gif or not
            if (originalUrl.contains(".gif")) {
                isGif = true;
                viewFlipper.setDisplayedChild(0);
                webView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                // The URL is HTML-escaped so quotes or angle brackets in it cannot end the src
                // attribute early.
                String data = "<html><body STYLE=\"BACKGROUND-COLOR:#000000;\"><center><img src=\"" + TextUtils.htmlEncode(originalUrl) + "\"></center></body></html>";
                webView.loadDataWithBaseURL(originalUrl, data, "text/html", "UTF-8", "");
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                showControls();
            } else {
                isGif = false;
                // The loader is given the converted URI; onLoadingFailed compares against this
                // same conversion to decide whether to retry.
                String _uri = WebpUtils.toWebpUrl(originalUrl);
                ImageLoaderManager.getImageLoader().displayImage(_uri, imageView, null, imageLoadListener);
            }
        }

    }

    private Runnable hideBarsRunnable = new Runnable() {

        @Override
        public void run() {
            downloadButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
        }
    };

    /**
     * Created on the main thread, so messages sent from the pool thread are handled there, where
     * the toast can be shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String filePath = (String) msg.obj;
                    ToastUtils.showSaveResultToast(PicViewActivity.this, filePath);
                    break;
                default:
                    break;
            }
        }
    };

    private String currentShowUrl = null;
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onProgressUpdate(String imageUri, int percent) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // The viewer falls back to picUrl only when the failed URI is the one loaded for
            // originalUrl and picUrl is another, non-empty address. Any other failure shows the
            // error toast.
            if(imageUri != null && imageUri.equals(WebpUtils.toWebpUrl(originalUrl)) && !TextUtils.isEmpty(picUrl) && !picUrl.equals(originalUrl)) {
                String _uri = WebpUtils.toWebpUrl(picUrl);
                // The retry reuses this listener, so a failure of picUrl's URI goes to the else
                // branch unless its converted URI equals originalUrl's.
                ImageLoaderManager.getImageLoader().displayImage(_uri, imageView, null, imageLoadListener);
            } else {
                Toast toast = Toast.makeText(PicViewActivity.this, "图片加载出错", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Clearing showTuya keeps the select button hidden after a failed load.
                showTuya = false;
                viewFlipper.setDisplayedChild(2);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Records the URI that actually loaded so the select button returns it.
            currentShowUrl = imageUri;
            viewFlipper.setDisplayedChild(0);
            showControls();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            viewFlipper.setDisplayedChild(2);
        }

    };
    private boolean fromFilePath = false;
    private boolean isNoShowSave = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temporary file when the activity is destroyed.
        if (tempFile != null) {
            tempFile.delete();
        }
    }
}
