/*
 * Captures the arguments of one displayImage call so ImageLoader can post the load to its
 * main-thread Handler. When the posted task runs, it forwards those arguments unchanged to
 * loadImageNow, which performs the load.
 */
package unnamed;

import android.widget.ImageView;

import com.alibaba.android.babylon.common.file.DownloadProtocol;

final class LoadImageTask implements Runnable {

	private final String uri;

	private final ImageView imageView;

	private final DisplayOptions options;

	private final ImageLoader loader;

	private final ImageLoadingListener listener;

	/**
	 * Receives displayImage's isRefresh argument.
	 */
	private final boolean withAsyncLoading;

	private final DownloadProtocol protocol;

	private LoadImageTask(ImageLoader loader, String uri, ImageView imageView,
			DisplayOptions options, boolean withAsyncLoading,
			DownloadProtocol protocol, ImageLoadingListener listener) {
		this.loader = loader;
		this.uri = uri;
		this.imageView = imageView;
		this.options = options;
		this.withAsyncLoading = withAsyncLoading;
		this.protocol = protocol;
		this.listener = listener;
	}

	/**
	 * Returns a plain Runnable, so callers only post it and cannot reach the captured state.
	 */
	public static Runnable create(ImageLoader loader, String uri,
			ImageView imageView, DisplayOptions options,
			boolean withAsyncLoading, DownloadProtocol protocol,
			ImageLoadingListener listener) {
		return new LoadImageTask(loader, uri, imageView, options, withAsyncLoading,
				protocol, listener);
	}

	@Override
	public void run() {
		// withAsyncLoading fills the isRefresh slot, mirroring how displayImage passed isRefresh
		// into create.
		loader.loadImageNow(uri, imageView, options, withAsyncLoading, protocol,
				listener);
	}
}
