/*
 * Shows a zoomable image loaded from a media id or http URL, and reports loading to one
 * RemoteImageLoaderListener. The loadImage, loadImageWithProtocol and loadImageWithOptions calls
 * all end in loadImageInternal. It turns the id into an http URL and uses the thumbnail form
 * unless hd is asked for. It then passes the URL to the ImageLoader, with an adapter that turns
 * loader callbacks into listener events. lastLoadedUrl is set on completion and lets a repeat
 * request for the same string be skipped. loadImageWithMagician is a separate path through an
 * ImageMagician artifact whose events are translated in a similar way.
 */
package com.alibaba.android.babylon.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.android.babylon.common.image.zoom.ImageViewTouch;
import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageEventListener;
import com.alibaba.doraemon.image.ImageMagician;
import com.selrovel.protocol.media.MediaIdEncodingException;
import com.selrovel.protocol.media.MediaIdManager;

import com.alibaba.android.babylon.tools.FailReason;
import unnamed.ImageLoadingListener;
import unnamed.ImageLoader;
import unnamed.ImageLoaderManager;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import unnamed.UrlUtils;

/**
 * 支持放大缩小的远程图片ImageView
 *
 */

public class ZoomRemoteImageView extends ImageViewTouch {


    /**
     * Set to the URI the loader reports in onLoadingComplete, or to the raw imageUrl when Magician
     * progress reaches 100. The load methods compare it with the caller's unconverted string.
     */
    private String lastLoadedUrl;

    /**
     * Built once per view by initLoadingListener in each constructor and reused for every
     * loadImageInternal call.
     */
    private ImageLoadingListener imageLoadingListener;

    public ZoomRemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingListener();
    }

    public ZoomRemoteImageView(Context context) {
        super(context);
        initLoadingListener();
    }

    /**
     * May be null. Every callback checks the field when it fires, so whichever listener is set at
     * that moment receives the event.
     */
    public void setRemoteImageLoaderListener(RemoteImageLoaderListener listener){
        remoteListener = listener;
    }

    private void initLoadingListener() {
        imageLoadingListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if(remoteListener != null){
                    remoteListener.onLoadStart();
                }
            }

            @Override
            public void onProgressUpdate(String imageUri, int percent) {
                if(remoteListener != null){
                    remoteListener.onProgress(percent);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if(remoteListener != null){
                    // 0: IO error, 1: out of memory, 3: other
                    int errorType = 3;
                    // A null reason or null type keeps the default, so the listener gets 3 instead
                    // of an exception.
                    if(failReason != null && failReason.getType() != null){
                        if(failReason.getType().equals(FailReason.FailType.IO_ERROR)){
                            errorType = 0;
                        }else if(failReason.getType().equals(FailReason.FailType.OUT_OF_MEMORY)){
                            errorType = 1;
                        }
                    }
                    remoteListener.onLoadFailed(errorType);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Recorded before notifying. If onLoadComplete then asks to load the same string
                // again, that load is skipped.
                lastLoadedUrl = imageUri;
                if(remoteListener != null){
                    remoteListener.onLoadComplete();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if(remoteListener != null){
                    remoteListener.onLoadCancel();
                }
            }
        };
    }

    /**
     * Protected hooks. loadImageInternal and loadImageCancelable get their loader through
     * getImageLoader, so a subclass can replace it.
     */
    protected ImageLoadingListener getImageLoadingListener(){
        return imageLoadingListener;
    }

    protected ImageLoader getImageLoader(){
        return ImageLoaderManager.getImageLoader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     *  加载网络图片
     */
    private void loadImageInternal(ImageLoader imageLoader, String path, DownloadProtocol protocol, boolean isHd,
                                          boolean asyncLoad) {

        // A null path always passes this check. Example: once a load of "x" completes with URI
        // "x", a second loadImage("x") does nothing.
        if (path == null || !path.equals(lastLoadedUrl)) {
            try {
                // If conversion throws, the exception is swallowed and the load still runs with
                // the value path held at that point, such as the caller's original string.
                path = MediaIdManager.transferToHttpUrl(path);
                if (!isHd) {
                    path = UrlUtils.toThumbnailUrl(path);
                }
            } catch (MediaIdEncodingException e) {
            }

            // Display options are null, and the shared adapter listener is attached, so
            // remoteListener receives this load's callbacks.
            imageLoader.displayImage(path, this, null /*displayImageOptions*/, asyncLoad, protocol,
                    getImageLoadingListener());
        }
    }

    /**
     * 从网络加载默认缩略图
     * @param url   php id or http url
     */
    public void loadImage(String url) {
        // This ends up as a thumbnail (isHd false), asynchronous, HTTP load.
        loadImageWithProtocol(url, DownloadProtocol.HTTP);
    }
    
    /**
     * 强制并取消上一次的图片加载
     * @param url   
     * @param isHd 到底要加载原图(true)还是缩略图(false)
     * @param isForce 强制
     */
    public void loadImageCancelable( String url, boolean isHd, boolean isForce )
    {
        // Same guard as loadImageInternal. isForce goes to the loader in the position where
        // loadImageInternal passes asyncLoad.
        if ( url == null || !url.equals(lastLoadedUrl) )
        {
            try
            {
                url = MediaIdManager.transferToHttpUrl(url);
                if ( !isHd )
                {
                    url = UrlUtils.toThumbnailUrl(url);
                }
                // This call sits inside the try, so a conversion failure skips the load entirely,
                // unlike loadImageInternal, and is reported as errorType 3. The loader call does not
                // attach the loading listener, so remoteListener gets no loader callbacks from it.
                getImageLoader().displayImage(url, this, null, isForce, DownloadProtocol.HTTP, null);
            } catch (MediaIdEncodingException e)
            {
                if(remoteListener != null){
                    remoteListener.onLoadFailed(3);
                }
            }
        }
    }
    
    /**
     *
     * @param path   php id or http url
     * @param protocol
     */
    public void loadImageWithProtocol(String path, DownloadProtocol protocol) {
        // Fixes isHd to false and isAsyncLoad to true.
        loadImageWithOptions(path, protocol, false, true);
    }


    /**
     * errorType is 0, 1 or 3 on the loader path, and always 0 on the Magician path. Progress is a
     * loader percent, or a Magician value below 100.
     */
    public interface RemoteImageLoaderListener{
        void onLoadStart();

        void onProgress(int progress);

        void onLoadComplete();

        void onLoadFailed(int errorType);

        void onLoadCancel();
    }

    /**
     * Null until setRemoteImageLoaderListener is called. With no listener, load events are
     * dropped.
     */
    private RemoteImageLoaderListener remoteListener;

    /**
     *  显示图片
     * @param url http url
     * @param isHd     原图还是缩略图
     * @param isAsyncLoad  是否异步
     */
    public void loadImageWithOptions(String url, DownloadProtocol protocol, boolean isHd, boolean isAsyncLoad){
        // The loader comes from getImageLoader, so an override applies here as well.
        loadImageInternal(getImageLoader(),
                url,  protocol, isHd, isAsyncLoad);
    }

    /**
     * Unlike the other load methods, there is no lastLoadedUrl check, and each call registers a
     * new ImageEventListener before handing this view to the artifact.
     */
    public void loadImageWithMagician(final String imageUrl){
        ImageMagician imageMagician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        imageMagician.registerEventListener(new ImageEventListener() {
            @Override
            public void onImageProcessListener(int event, View view, String requestKey, long size) {
                // Only event value 2 maps to onLoadStart. Other values are ignored.
                if(remoteListener != null && 2 == event){
                    remoteListener.onLoadStart();
                }
            }

            @Override
            public void onError(int code, String message, String imageURI, View view) {
                // Every error code and message is reported as errorType 0.
                if(remoteListener != null){
                    remoteListener.onLoadFailed(0);
                }
            }

            @Override
            public void onDownloadProgressListener(View view, int progress, String requestKey) {
                // Example: progress 99 calls onProgress(99). Progress 100 or higher records
                // imageUrl and calls onLoadComplete instead.
                if(progress < 100){
                    if(remoteListener != null){
                        remoteListener.onProgress(progress);
                    }
                }else{
                    lastLoadedUrl = imageUrl;
                    if(remoteListener != null){
                        remoteListener.onLoadComplete();
                    }

                }
            }

            @Override
            public void onMemoryOverflow(long maxMemorySize, long currentMemorySize, String[] extraInfo) {

            }
        });
        // The third argument is passed as null.
        imageMagician.setImageDrawable(this, imageUrl, null);
    }
}
