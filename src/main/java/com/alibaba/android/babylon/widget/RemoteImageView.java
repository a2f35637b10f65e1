/*
 * Image view that loads a URL through the shared ImageLoader and forwards loader events to an
 * optional RemoteLoadListener. currentUrl holds the last URL whose load completed; loadImage skips
 * a request for that same URL. Failure, cancellation, detach, a local resource or clearCurrentUrl
 * reset it so the next load goes through.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.common.image.RecyclingImageView;
import com.alibaba.android.babylon.tools.FailReason;

import unnamed.DisplayOptions;
import unnamed.ImageLoader;
import unnamed.ImageLoadingListener;

/**
 * 远程网络图片加载View
 * 
 */
public class RemoteImageView extends RecyclingImageView {

	public interface RemoteLoadListener {
		void onLoadStarted();

		void onLoadFailed(int failCode);

		void onLoadComplete();

		void onLoadCancelled();
	}

	private RemoteLoadListener remoteLoadListener;
	/**
	 * Created by every constructor and passed to each displayImage call; subclasses reach it
	 * through getImageLoadingListener.
	 */
	private ImageLoadingListener imageLoadingListener;
	// 标识当前View所关联的图片url. 用于判断当前View的此次加载是否为重复加载
	private String currentUrl;

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initImageLoadingListener();
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initImageLoadingListener();
	}

	public RemoteImageView(Context context) {
		super(context);
		initImageLoadingListener();
	}

	public void setRemoteImageLoaderListener(RemoteLoadListener listener) {
		remoteLoadListener = listener;
	}

	protected ImageLoadingListener getImageLoadingListener() {
		return imageLoadingListener;
	}

	private void initImageLoadingListener() {
		imageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (remoteLoadListener != null) {
					remoteLoadListener.onLoadStarted();
				}
			}

			@Override
			public void onProgressUpdate(String imageUri, int percent) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Cleared so that retrying the same URL is not skipped.
				currentUrl = null;
				if (remoteLoadListener != null) {
					// Code 0 for IO_ERROR, 1 for OUT_OF_MEMORY, and 3 for any other type or a
					// missing reason.
					int failCode = 3;
					if (failReason != null && failReason.getType() != null) {
						if (failReason.getType().equals(FailReason.FailType.IO_ERROR)) {
							failCode = 0;
						}
						else if (failReason.getType().equals(FailReason.FailType.OUT_OF_MEMORY)) {
							failCode = 1;
						}
					}
					remoteLoadListener.onLoadFailed(failCode);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Records the URI the loader reports, which later loadImage calls compare against.
				currentUrl = imageUri;
				if (remoteLoadListener != null) {
					remoteLoadListener.onLoadComplete();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				currentUrl = null;
				if (remoteLoadListener != null) {
					remoteLoadListener.onLoadCancelled();
				}
			}
		};
	}

	/**
	 * 加载图片
	 * 
	 * @param url 虚拟图片地址
	 */
	public void loadImage(String url) {
		loadImage(url, DownloadProtocol.HTTP);
	}
	
	public void loadImage(String url, DownloadProtocol dp) {
		// A null URL is always passed on; loadImage("a") after "a" completed does nothing, but
		// after "a" failed it loads again.
		if (url == null || !url.equals(currentUrl)) {
			ImageLoader.getInstance(getContext()).displayImage(url, this, null, true, dp, getImageLoadingListener());
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url 虚拟图片地址
	 * @param options 图片加载参数
	 */
	public void loadImage(String url, DisplayOptions options) {
		if (url == null || !url.equals(currentUrl)) {
			ImageLoader.getInstance(getContext()).displayImage(url, this, options, getImageLoadingListener());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cleared so a reattached view reloads even the same URL.
		currentUrl = null;
	}

	public void setImageResourceSafely(int resId) {
		try {
			setImageResource(resId);
			// Cleared only when setImageResource did not throw, since the view now shows a local
			// image instead of the URL.
			currentUrl = null;
		}
		catch (Throwable t) {
		}
	}
	
	public void clearCurrentUrl() {
		currentUrl = null;
	}
}
