/*
 * Displays one album photo in one of two ways and lets the caller save what is shown. displayPhoto
 * resolves the URL and works out the pixel size, either from the URL pattern or from the local
 * file. It then hands the URL to a ZoomRemoteImageView, or builds a small HTML page for an
 * embedded WebView when the photo is a GIF and animation is enabled, or when
 * BitmapManager.isExtremeSizeRatio flags the size. Progress on either path is passed to an
 * optional user listener, while the progress bar, error image and thumbnail views show the loading
 * state. The page calls back through a JavaScript bridge, and its callbacks are posted to the
 * handler made at construction.
 */
package com.alibaba.android.babylon.biz.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.image.ZoomRemoteImageView;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.protocol.media.MediaIdEncodingException;
import com.selrovel.protocol.media.MediaIdManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import unnamed.BitmapManager;
import unnamed.Logger;
import com.alibaba.android.babylon.tools.ImageUtils;
import unnamed.StringUtils;
import unnamed.UrlUtils;
import unnamed.BitmapUtils;
import unnamed.ImageLoaderManager;
import com.alibaba.android.babylon.biz.web.LwWebView;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.common.image.ImageFetcher;

public class AlbumPhotoView extends RelativeLayout {
    private static final String TAG = AlbumPhotoView.class.getSimpleName();

    private String imageUrl;
    private Bitmap thumbnailBitmap;
    private ZoomRemoteImageView remoteImage;
    private ProgressBar progressBar;
    private ImageView errorImage;
    private ImageView thumbnailImage;
    private OnClickListener clickListener;
    private LwWebView webView;
    private Handler handler;
    /**
     * The WebView path replaces this listener every time, even with null. The image path only
     * replaces it with a non-null listener, so an earlier listener stays in effect there.
     */
    private ZoomRemoteImageView.RemoteImageLoaderListener userListener = null;
    private boolean showThumbnailWhenOrgError = false;
    private boolean playGifAnimation = false;
    private String thumbPath = null;
    /**
     * True while the WebView shows a centred GIF and false while it shows a long picture.
     * saveOriginalImage uses it to choose between downloading the file and capturing the rendered
     * page.
     */
    private boolean gifMode = false;
    private boolean asyncLoading = true;
    private boolean useDoraemon = false;
    /**
     * True means the page's image reported an error. It is written by the JavaScript bridge, which
     * runs off the UI thread, and read in onProgressChanged, so it is volatile.
     */
    private volatile Boolean pageLoading = false;

    public AlbumPhotoView(Context context) {
        super(context);
        initView();
    }

    public AlbumPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The layout must be inflated before any lookup. The image view gets mainListener here, and
     * that listener then drives the loading state on the image path.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.album_photo_view, this);
        initWebView();

        remoteImage = (ZoomRemoteImageView) findViewById(R.id.album_photo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorImage = (ImageView) findViewById(R.id.photo_error);
        thumbnailImage = (ImageView) findViewById(R.id.photo_thumbnail);

        remoteImage.setRemoteImageLoaderListener(mainListener);
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        handler = new Handler();
        webView = (LwWebView) findViewById(R.id.album_webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.addJavascriptInterface(this, "photoView");
    }

    /**
     * The zoom image consumes its own touches, so it gets the listener too. The listener is also
     * kept for the WebView path, where a tap on the page arrives through onImageViewClick.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(l);
        remoteImage.setOnClickListener(l);
        clickListener = l;
    }

    public void setShowThumbnailWhenOrgError(boolean isShowThumbnailWhenOrgError) {
        this.showThumbnailWhenOrgError = isShowThumbnailWhenOrgError;
    }

    public void setPlayGifAnimation(boolean isPlayGifAnimation) {
        this.playGifAnimation = isPlayGifAnimation;
    }

    /**
     * Returns the saved path, or null if an exception reaches the outer catch. With the WebView
     * visible, a GIF is downloaded again from imageUrl into dcim/Camera under external storage,
     * given a random name and announced to the gallery as image/gif, while a long picture is
     * rendered to a bitmap and saved. Otherwise the image is read from memory cache, disk cache or
     * a local file, depending on the URL's prefix.
     */
    public String saveOriginalImage() {
        String filePath = null;
        try {
            if (webView.getVisibility() == VISIBLE) {
                if (gifMode) {
                    String newFileDir = Environment.getExternalStorageDirectory().toString()
                            + "/dcim/Camera/";
                    String fileName = UUID.randomUUID().toString()
                            + (gifMode ? ".gif" : ".jpg");
                    filePath = newFileDir + fileName;
                    File dirFile = new File(newFileDir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    downloadToFile(imageUrl, filePath);
                    BitmapUtils.notifyGallery(getContext(), filePath, "image/gif");
                } else {
                    Bitmap bmap = captureWebView(webView);
                    filePath = BitmapUtils.saveBitmap(bmap, getContext(), false);
                }
            } else {
                Bitmap bitmap = null;
                byte[] rawBytes = null;
                try {
                    // An http URL first tries the decoded bitmap in memory and falls back to the
                    // raw disk bytes only when none is found. File URLs lose their scheme before
                    // decoding, and bare /storage paths are decoded directly. Any other prefix
                    // leaves both values null.
                    if (imageUrl.startsWith("http")) {
                        bitmap = getBitmapFromMemCache();
                        if (bitmap == null) {
                            rawBytes = getBitmapBytesFormDiskCache();
                        }
                    } else if (imageUrl.startsWith("file")) {
                        String pathName = ImageFetcher.Scheme.FILE
                                .crop(imageUrl);
                        bitmap = BitmapFactory.decodeFile(pathName);
                    } else if (imageUrl.startsWith("/storage")) {
                        bitmap = BitmapFactory.decodeFile(imageUrl);
                    }

                    if (rawBytes != null) {
                        // 如果能从磁盘读取到原始数据，则直接输出
                        filePath = BitmapUtils.saveBytes(rawBytes, getContext(), true, false);
                    } else {
                        filePath = BitmapUtils.saveBitmap(bitmap, getContext(), false);
                    }
                } catch (Exception e) {
                } catch (Throwable e) {
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "saveOrigUrlImage", ex);
            filePath = null;
        }
        return filePath;
    }

    private Bitmap getBitmapFromMemCache() {
        return useDoraemon ? null : ImageLoaderManager.getImageLoader()
                .getBitmapFromMemory(UrlUtils.toCacheKey(imageUrl));
    }

    private byte[] getBitmapBytesFormDiskCache() {
        return useDoraemon ? null : ImageLoaderManager.getImageLoader().getBytesFromDisk(imageUrl);
    }

    /**
     * Sends a GET with a six-second connect timeout and writes the body to saveName in one write.
     * A status other than 200 raises an IOException carrying the code, and the connection is
     * closed in either case. The request runs on the calling thread.
     */
    private void downloadToFile(String path, String saveName) throws Exception {
        URL url = new URL(path);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setRequestMethod("GET");
            con.setConnectTimeout(6 * 1000);
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                byte[] b = readStream(inputStream);
                File file = new File(saveName);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    fileOutputStream.write(b);
                } finally {
                    fileOutputStream.close();
                }
            } else {
                throw new IOException("HTTP " + con.getResponseCode());
            }
        } finally {
            con.disconnect();
        }
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks, so the whole body is held in memory. The
     * input stream is closed even when reading fails.
     */
    private byte[] readStream(InputStream inputStream) throws Exception {
        byte[] b = new byte[1024];
        int len;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(b)) != -1) {
                byteArrayOutputStream.write(b, 0, len);
            }
            byteArrayOutputStream.close();
        } finally {
            inputStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Draws the WebView's whole captured picture into a new ARGB_8888 bitmap of the same size, at
     * four bytes per pixel. A 1080 by 5000 page therefore needs 1080 × 5000 × 4 = 21,600,000
     * bytes.
     */
    private Bitmap captureWebView(WebView webView) {
        Picture snapShot = webView.capturePicture();
        Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        snapShot.draw(canvas);
        return bmp;
    }

    /**
     * The margins are applied only when the image's params are RelativeLayout params. Missing or
     * other params leave the image unchanged.
     */
    public void setPhotoMargins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams vparams = remoteImage.getLayoutParams();
        if (vparams != null && vparams instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) remoteImage.getLayoutParams();
            params.setMargins(left, top, right, bottom);
        }
    }

    public boolean scrollBy(int delta) {
        if (remoteImage != null && remoteImage.getVisibility() == View.VISIBLE) {
            return remoteImage.canScrollBy(delta);
        }
        return false;
    }

    /**
     * Wraps a bare path as the original URL of a new PhotoVO and displays it with asynchronous
     * loading and no listener. Like loadPhotoAsync, it posts to a new Handler, so the calling
     * thread needs a Looper and the display happens in a later message on that thread.
     */
    public void loadFromPath(String path, final DownloadProtocol protocol) {
        final PhotoVO photoVo = new PhotoVO();
        photoVo.setOrigUrl(path);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                displayPhoto(photoVo, false, true, protocol, null);
            }
        });
    }

    public void loadPhoto(PhotoVO photoVo, final DownloadProtocol protocol) {
        loadPhotoAsync(photoVo, protocol, false, true, null);
    }

    public void loadPhotoAsync(final PhotoVO photoVo, final DownloadProtocol protocol, final boolean isHd,
            final boolean withAyncLoading,
            final ZoomRemoteImageView.RemoteImageLoaderListener listener) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                displayPhoto(photoVo, isHd, withAyncLoading, protocol, listener);
            }
        });
    }

    /**
     * Works in three stages. First it picks the HD or original URL and translates a media id to
     * http, keeping the raw URL if translation fails. Then it finds the pixel size, and finally it
     * chooses the WebView or the zoom image. A null photo or an empty original URL only sets the
     * failure drawable and returns, even when isHd is set.
     */
    @SuppressLint("NewApi")
    public void displayPhoto(PhotoVO photoVo, boolean isHd,
            boolean withAyncLoading, DownloadProtocol protocol,
            ZoomRemoteImageView.RemoteImageLoaderListener listener) {
        if ((photoVo == null) || TextUtils.isEmpty(photoVo.getOrigUrl())) {
            this.errorImage.setImageResource(R.drawable.album_failure);
            return;
        }

        String origUrl;
        if (isHd) {
            origUrl = photoVo.getHdUrl();
        } else {
            origUrl = photoVo.getOrigUrl();
        }

        try {
            imageUrl = MediaIdManager.transferToHttpUrl(origUrl);
        } catch (MediaIdEncodingException e) {
            imageUrl = origUrl;
        }

        int width = 0;
        int height = 0;

        if (imageUrl.startsWith("http://")) {
            String[] parts = imageUrl.split("\\d+_\\d+\\.jpg");
            if (parts != null) {
                if (parts.length > 0) {
                    if (!imageUrl.equals(parts[0])) {
                        String sizeDescription = imageUrl.replace(parts[0], "");
                        sizeDescription = sizeDescription.substring(0,
                                sizeDescription.indexOf(".jpg"));
                        String[] xy = sizeDescription.split("_");
                        if (xy != null && xy.length > 1) {
                            width = Integer.parseInt(xy[0]);
                            height = Integer.parseInt(xy[1]);
                        }
                    }
                }
            }
        } else {
            // Any other URL is treated as a local path. An existing file has only its bounds
            // decoded. For a missing path, the image loader decodes the file URI at this view's
            // size and its dimensions are used, which stay zero if it returns null.
            File localFile = new File(imageUrl.replace("file://", ""));

            if (!localFile.exists()) {
                String uriStr = "file://" + localFile.getPath();
                Bitmap bitmap = ImageLoaderManager.getImageLoader().decodeBitmap(uriStr, null, getWidth(),
                        getHeight());
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            } else {
                BitmapFactory.Options options = ImageLoaderManager.getCache().decodeBounds(
                        Uri.fromFile(localFile));
                width = options.outWidth;
                height = options.outHeight;
            }
        }

        boolean isLongPicture = BitmapManager.isExtremeSizeRatio(width, height);

        // The original URL is checked for .gif here even when the HD URL was the one loaded.
        if ((playGifAnimation && photoVo.getOrigUrl().endsWith(".gif"))
                || isLongPicture) {
            remoteImage.setVisibility(View.GONE);
            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("file://")) {
                imageUrl = "file://" + imageUrl;
            }

            // Cleared before the new page loads, so an error from an earlier page cannot block
            // completion of this one.
            pageLoading = false;
            StringBuilder stb = new StringBuilder();
            stb.append("<html>");
            stb.append("<script>");
            stb.append("function onImageClick(){window.photoView.onImageViewClick();}; ");
            // onerror clears itself after its first call, so a failing image reports through the
            // bridge only once.
            stb.append("function onError(img){window.photoView.onImageError();img.onerror = null;}; ");
            stb.append("</script>");
            stb.append("<body STYLE=\"BACKGROUND-COLOR:#000000;margin:0;padding:0;\">");
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                settings.setJavaScriptEnabled(true);
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            userListener = listener;

            if (!isLongPicture) {
                gifMode = true;
                // The GIF is centred at its own size. The URL is HTML-encoded, so quotes and
                // ampersands in it stay inside the src attribute.
                stb.append("<center><img src=\"" + TextUtils.htmlEncode(imageUrl)
                        + "\" onclick='onImageClick();' onerror='onError(this);'></center>");
                stb.append("</body></html>");
                webView.loadDataWithBaseURL(imageUrl, stb.toString(), "text/html",
                        "UTF-8", "");
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // 自3.0开始可设置是否隐藏右下角自带放大缩小按钮
                    settings.setDisplayZoomControls(false);
                }
                // 设置页面和浏览器适应(pinchImage)
                settings.setUseWideViewPort(false);
                // 设置是否允许页面缩放
                settings.setSupportZoom(false);
                // 设置是否允许页面缩放--通过界面上的控件实现
                settings.setBuiltInZoomControls(false);
                // 设置LayoutAlgorithm.SINGLE_COLUMN 将会把页面自适应手机屏幕，采用一个列的形式
                settings
                        .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                gifMode = false;
                stb.append("<img width=\"100%\" src=\"" + TextUtils.htmlEncode(imageUrl)
                        + "\" onclick='onImageClick();' onerror='onError(this);'>");
                stb.append("</body></html>");
                webView.loadDataWithBaseURL(imageUrl, stb.toString(), "text/html",
                        "UTF-8", "");
            }

            // Completion is signalled once progress reaches 100 and no image error has been
            // reported: the loading views are hidden, the WebView is shown and the user listener
            // is told. If onImageError fired first, none of this happens and the views left by
            // showLoadError remain.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (userListener != null) {
                        userListener.onProgress(newProgress);
                    }
                    if (newProgress >= 100 && !pageLoading) {
                        hideLoadingViews();
                        webView.setVisibility(View.VISIBLE);
                        if (userListener != null) {
                            userListener.onLoadComplete();
                        }
                    }
                }
            });
        } else {
            webView.setVisibility(View.GONE);
            remoteImage.setVisibility(View.VISIBLE);

            asyncLoading = withAyncLoading;
            if (listener != null) {
                userListener = listener;
            }

            if (useDoraemon) {
                remoteImage.loadImageWithMagician(imageUrl);
            } else {
                remoteImage.loadImageWithOptions(ImageUtils
                                .toValidUri(imageUrl), protocol,
                        isHd, withAyncLoading);
            }

            // The thumbnail URL is parsed now so that mainListener can fall back to it if the
            // original fails. When parsing yields nothing, thumbPath keeps whatever an earlier
            // call stored.
            String thumbUrl = photoVo.getThumbUrl();
            if (!TextUtils.isEmpty(thumbUrl)) {
                ImageUtils.PicInfo picInfo = ImageUtils.parseDefaultPicInfo(thumbUrl);
                if (picInfo != null) {
                    thumbPath = ImageUtils.toValidUri(picInfo.url);
                }
            }
        }
    }

    public void loadImage(String path, boolean resizeEnabled, boolean cacheable) {
        remoteImage.loadImageCancelable(path, resizeEnabled, cacheable);
    }

    public void release() {
        remoteImage.destroyDrawingCache();
        remoteImage.releaseImage();
        remoteImage.setImageDrawable(null);

        if (webView != null) {
            webView.releaseWebViewResouce(handler);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Bridge methods run on a WebView thread, so the click is posted to the handler and dispatched
     * there with this view as the source.
     */
    @JavascriptInterface
    public void onImageViewClick() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onClick(AlbumPhotoView.this);
                }
            }
        });
    }

    /**
     * The flag is set at once on the bridge thread so that a later onProgressChanged skips
     * completion. The error views are then updated on the handler's thread.
     */
    @JavascriptInterface
    public void onImageError() {
        pageLoading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoadError();
            }
        });
    }

    private void hideLoadingViews() {
        progressBar.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        thumbnailImage.setVisibility(View.GONE);
    }

    /**
     * A null bitmap is ignored, so the previous thumbnail stays. Once a thumbnail is stored,
     * showLoadError hides the error image and shows only the thumbnail.
     */
    public void setThumbnail(Bitmap bitmap) {
        if (bitmap != null) {
            thumbnailBitmap = bitmap;
            thumbnailImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Serves as the default loading state when no user listener is set. It hides the image and
     * shows the progress bar and thumbnail, with the failure drawable already set on the hidden
     * error image.
     */
    private void showFailure() {
        remoteImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.GONE);
        errorImage.setImageResource(R.drawable.album_failure);
        thumbnailImage.setVisibility(View.VISIBLE);
    }

    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        if (thumbnailBitmap == null) {
            errorImage.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.album_failure);
        } else {
            errorImage.setVisibility(View.GONE);
        }
        thumbnailImage.setVisibility(View.VISIBLE);
    }

    /**
     * Installed only for the thumbnail retry. Success shows the image and reinstalls mainListener
     * for later loads, while failure or cancellation shows the error state. This listener never
     * calls the user listener.
     */
    private ZoomRemoteImageView.RemoteImageLoaderListener fallbackListener = new ZoomRemoteImageView.RemoteImageLoaderListener() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onLoadFailed(int errorCode) {
            showLoadError();
        }

        @Override
        public void onLoadComplete() {
            remoteImage.setVisibility(View.VISIBLE);
            hideLoadingViews();
            remoteImage.setRemoteImageLoaderListener(mainListener);
        }

        @Override
        public void onLoadCancel() {
            showLoadError();
        }
    };

    private ZoomRemoteImageView.RemoteImageLoaderListener mainListener = new ZoomRemoteImageView.RemoteImageLoaderListener() {
        @Override
        public void onLoadStart() {
            // 未指定RemoteImageLoaderListener时，显示默认的加载状态
            if (userListener != null) {
                userListener.onLoadStart();
            } else {
                showFailure();
            }
        }

        @Override
        public void onProgress(int percent) {
            if (userListener != null) {
                userListener.onProgress(percent);
            }
        }

        // With asynchronous loading, a failure either retries with the thumbnail or shows the
        // error state. In both cases the user listener still receives the failure code, and a
        // later thumbnail success only changes the views; it does not call onLoadComplete.
        @Override
        public void onLoadFailed(int errorCode) {
            if (asyncLoading) {
                if (showThumbnailWhenOrgError && !TextUtils.isEmpty(thumbPath)) {
                    remoteImage.setRemoteImageLoaderListener(fallbackListener);
                    remoteImage.loadImage(thumbPath);
                } else {
                    showLoadError();
                }
            }

            if (userListener != null) {
                userListener.onLoadFailed(errorCode);
            }
        }

        @Override
        public void onLoadComplete() {
            remoteImage.setVisibility(View.VISIBLE);
            hideLoadingViews();

            if (userListener != null) {
                userListener.onLoadComplete();
            }
        }

        // Cancellation shows the error state and is not passed on to the user listener.
        @Override
        public void onLoadCancel() {
            showLoadError();
        }
    };

    public void setDoubleTapEnabled(boolean enable) {
        remoteImage.setDoubleTapEnabled(enable);
    }

    public void setUseDoraemon(boolean use) {
        useDoraemon = use;
    }
}
