/*
 * Shows user avatars in a recycling image view. It turns a stored avatar url into a sized url and
 * hands it to the shared image loader, or shows the local drawable l5 when the url is empty or in
 * the placeholder set. buildAvatarUrl does the url rewriting and is also used statically by
 * toDisplayUrl and loadAvatarInto, so code without a view gets the same urls. initView runs from
 * every constructor: it sets center-crop scaling and creates the load listener whose callbacks
 * keep currentImageUri in step with the loader. The image-setting overrides log any Throwable at
 * debug level instead of letting it propagate.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.common.image.RecyclingImageView;
import com.alibaba.android.babylon.tools.FailReason;
import com.alibaba.android.babylon.tools.ImageUtils;

import java.util.HashMap;

import unnamed.ImageLoaderManager;
import unnamed.ImageLoadingListener;
import unnamed.Logger2;
import unnamed.WebpUtils;

public class LWUserAvatarImage extends RecyclingImageView {

    private static final String logTag = LWUserAvatarImage.class.getSimpleName();

    /**
     * Holds the loader's uri once a load completes, and is cleared on failure, on cancellation or
     * when a local resource is set.
     */
    private String currentImageUri = null;

    private ImageLoadingListener imageLoadListener;

    /**
     * Used as a set: only containsKey is checked, so the Boolean values carry no meaning.
     * loadAvatar, loadAvatarDirect and toDisplayUrl never send a url listed here to the loader.
     */
    private static final  HashMap<String, Boolean> placeholderAvatarUrls = new HashMap<String, Boolean>();

    /**
     * Both stay 80 because nothing in this class changes them; for a non-tfs url, buildAvatarUrl
     * turns 80 into 120.
     */
    private int defaultWidth = 80;
    private int defaultHeight = 80;

    static {
        placeholderAvatarUrls.put("http://img.example/image/avatar35x35.gif", true);
        placeholderAvatarUrls.put("http://img.example/image/avatar50x50.gif", true);
        placeholderAvatarUrls.put("http://img.example/111/image/avatar50x50.gif", true);
    }

    public LWUserAvatarImage(Context context) {
        super(context);

        initView();
    }

    public LWUserAvatarImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public LWUserAvatarImage(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Null, empty and placeholder urls fall back to drawable l5 without touching the loader. A
     * RuntimeException thrown by displayImage is logged and swallowed rather than reaching the
     * caller.
     */
    public void loadAvatar(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)
                && !placeholderAvatarUrls.containsKey(avatarUrl)) {
            String userUrl = buildAvatarUrl(avatarUrl, defaultWidth, defaultHeight, true);
            try {
                ImageLoaderManager.getImageLoader().displayImage(userUrl,
                        this,
                        ImageLoaderManager.getImageOptions().avatarOptions,
                        true,
                        DownloadProtocol.HTTP,
                        imageLoadListener,
                        false);
            } catch (RuntimeException ex) {
                Logger2.error(logTag, "imageLoader.displayImage ex: ", ex);
            }
        } else {
            this.setImageResource(R.drawable.l5);
        }
    }

    public void loadResource(int resId) {
        ImageLoaderManager.getImageLoader().displayResource(resId,
                this,
                ImageLoaderManager.getImageOptions().avatarOptions);
    }

    /**
     * Builds the display url of an avatar at the default size.
     *
     * @param displayUrl avatar url
     * @return <tt>displayUrl</tt> itself if it is empty or a placeholder
     * image url, otherwise the url built by {@link #buildAvatarUrl(String, int, int, boolean)}
     */
    public static String toDisplayUrl(String displayUrl) {
        if (!TextUtils.isEmpty(displayUrl) && !placeholderAvatarUrls.containsKey(displayUrl)) {
            // Uses the literal 80 rather than the instance fields, so a non-tfs http url comes
            // back sized 120 by 120.
            return buildAvatarUrl(displayUrl, 80, 80, true);
        }
        return displayUrl;
    }

    /**
     * Same path as loadAvatar but without the try/catch, so a RuntimeException from displayImage
     * reaches the caller.
     */
    public void loadAvatarDirect(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)
                && !placeholderAvatarUrls.containsKey(avatarUrl)) {
            String userUrl = buildAvatarUrl(avatarUrl, defaultWidth, defaultHeight, true);
            ImageLoaderManager.getImageLoader().displayImage(userUrl,
                    this,
                    ImageLoaderManager.getImageOptions().avatarOptions,
                    true,
                    DownloadProtocol.HTTP,
                    imageLoadListener,
                    false);
        } else {
            this.setImageResource(R.drawable.l5);
        }
    }

    /**
     * Any Throwable, errors as well as exceptions, is logged at debug level instead of
     * propagating.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        try {
            super.setImageBitmap(bm);
        } catch (Throwable tr) {
            Logger2.debug(logTag, "setImageBitmap--->>", tr);
        }
    }

    /**
     * Decodes the resource itself and hands the bitmap to the parent's setImageBitmap, bypassing
     * this class's override. Clearing currentImageUri first records that no loaded url is shown.
     * Any Throwable from decoding or setting is logged and dropped.
     */
    @Override
    @Deprecated
    public void setImageResource(int resId) {
        try {
            this.currentImageUri = null;
            super.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        } catch (Throwable tr) {
            Logger2.debug(logTag, "setImageResource--->>", tr);
        }
    }

    /**
     * Only non-empty urls starting with "http" are rewritten; anything else, null included, is
     * returned unchanged. Example: a non-tfs url with width 80 and height 40 becomes 120 by 120,
     * because either side being 80 switches both to 80*3/2; a url containing "/tfs/" keeps 80 by
     * 40. Circle urls go through ImageUtils.buildUserAvatarUrl unless they start with the
     * open-platform prefix. Those urls, and all non-circle urls, get a thumbnail url that is then
     * converted to WebP.
     */
    public static String buildAvatarUrl(String avatarUrl, int width,
                                        int height, boolean isUserCircle) {
        if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
            boolean isTfs = avatarUrl.contains("/tfs/");

            if (!isTfs) {
                if ((width == 80) || (height == 80)) {
                    width = 80*3/2;
                    height = width;
                }
            }

            boolean isOpenPlatform = avatarUrl.startsWith("http://open.portal.example/") ? true : false;
            if (!isOpenPlatform && isUserCircle) {
                avatarUrl = ImageUtils.buildUserAvatarUrl(avatarUrl, width, height);
            } else {
                avatarUrl = ImageUtils.buildThumbnailUrl(avatarUrl, width, height);
                avatarUrl = WebpUtils.toWebpUrl(avatarUrl);
            }

        }
        return avatarUrl;
    }

    /**
     * Passes false for the circle flag, so the url always takes the thumbnail-plus-WebP branch.
     */
    public static String buildAvatarUrl(String avatarUrl, int width,
                                        int height) {
        return buildAvatarUrl(avatarUrl, width, height, false);
    }

    /**
     * Static helper for any ImageView: a null view is ignored and an empty url shows drawable l5.
     * Unlike the instance loaders, it does not check the placeholder set, and it uses the loader
     * overload that takes no listener.
     */
    public static void loadAvatarInto(final ImageView iv,
                                      final String avatarUrl) {
        if(iv != null) {
            if (TextUtils.isEmpty(avatarUrl)) {
                iv.setImageResource(R.drawable.l5);
            } else {
                String url = buildAvatarUrl(avatarUrl, 80, 80, true);
                ImageLoaderManager.getImageLoader().displayImage(url,
                        iv,
                        ImageLoaderManager.getImageOptions().avatarOptions);
            }
        }

    }

    private void initView() {
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Completion stores the uri the loader reports; failure and cancellation reset it to null,
        // so a non-null value is always the url of a finished load.
        imageLoadListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onProgressUpdate(String imageUri, int percent) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                currentImageUri = null;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                currentImageUri = imageUri;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                currentImageUri = null;
            }
        };
    }
}
