package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.common.image.ImageFetcher;
import com.alibaba.android.babylon.tools.FailReason;
import com.selrovel.protocol.media.MediaIdEncodingException;
import com.selrovel.protocol.media.MediaIdManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Process-wide loader wrapping one ImageFetcher; it holds the application context.
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();
	private static ImageLoader instance = null;

	private Context context;

	/**
	 * Read only by the constructor and by decodeBitmap; set before the first getInstance.
	 */
	public static SpdyHttpClient cacheConfig;
	public static boolean diskCacheEnabled;

	private ImageFetcher fetcher = null;
	private String cacheDirName = "event_img";
	private int imageSize = 200;

	private Handler mainHandler;

	private ImageLoader(Context context) {
		this.context = context;
		fetcher = ImageFetcher.getInstance(context, imageSize, cacheConfig, diskCacheEnabled);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, cacheDirName);
		// 0.1 is passed as the memory cache share.
		cacheParams.setMemoryCachePercent(0.1f);// 设置百分比
		fetcher.initCache(cacheParams);
	}

	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Displays the image at the given URI in the ImageView, using the
	 * default display options.
	 * 
	 * @param uri
	 *            Image URI
	 * @param imageView
	 *            {@link ImageView} which should display image
	 */
	public void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, null);
	}

	/**
	 * Displays the image at the given URI in the ImageView. Load failures are
	 * logged.
	 * 
	 * @param uri
	 *            Image URI
	 * @param imageView
	 *            {@link ImageView} which should display image
	 * @param options
	 *            {@link DisplayOptions} for image display. Pass null to use
	 *            the default display options
	 */
	public void displayImage(String uri, ImageView imageView,
			DisplayOptions options) {
		// The default listener only logs failures, using the URI path without its query. It falls
		// back to the whole string if parsing throws.
		displayImage(uri, imageView, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onProgressUpdate(String imageUri, int process) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				String p = imageUri;
				try {
					Uri u = Uri.parse(imageUri);
					p = u.getPath();
				} catch (Exception e) {
				}
				Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_UI-003"),
						"image load failed:" + p, true);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	public void displayImage(String uri, ImageView imageView,
			DisplayOptions options, ImageLoadingListener listener) {
		// Defaults isRefresh to true and the protocol to HTTP.
		displayImage(uri, imageView, options, true, DownloadProtocol.HTTP,
				listener);
	}

	public void displayImage(String uri, ImageView imageView,
			DisplayOptions options, boolean isRefresh,
			DownloadProtocol downloadProtocol, ImageLoadingListener listener) {
		displayImage(uri, imageView, options, isRefresh, downloadProtocol,
				listener, true);
	}

	/**
	 * Posts the load to the main thread when init is true, otherwise loads
	 * right away.
	 *
	 * @param uri
	 *            图片url
	 * @param imageView
	 * @param options
	 * @param isRefresh
	 * @param downloadProtocol
	 * @param listener
	 * @param init
	 */
	public void displayImage(String uri, ImageView imageView, DisplayOptions options,
			boolean isRefresh, DownloadProtocol downloadProtocol,
			ImageLoadingListener listener, boolean init) {
		// With init true, the load is posted to the main looper and runs later, even when called
		// on the main thread. With init false, it runs on the calling thread.
		if (init) {
			getMainHandler().post(
					LoadImageTask.create(this, uri, imageView, options, isRefresh,
							downloadProtocol, listener));
		} else {
			loadImage(uri, imageView, options, isRefresh, downloadProtocol,
					listener);
		}
	}

	void loadImageNow(String uri, ImageView imageView, DisplayOptions options,
			boolean isRefresh, DownloadProtocol downloadProtocol,
			ImageLoadingListener listener) {
		loadImage(uri, imageView, options, isRefresh, downloadProtocol, listener);
	}

	private Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private void loadImage(String uri, ImageView imageView, DisplayOptions options,
			boolean isRefresh, DownloadProtocol downloadProtocol,
			ImageLoadingListener listener) {
		DisplayOptions mOptions = null;
		if (options == null) {
			// Null options fall back to the shared retryRequest options, so ImageLoaderManager
			// must already be initialised.
			mOptions = ImageLoaderManager.getImageOptions().retryRequest;
		} else {
			mOptions = options;
		}
		try {
			// Media ids are turned into HTTP URLs. If encoding fails, the raw uri is loaded as-is.
			this.fetcher.loadImage(MediaIdManager.transferToHttpUrl(uri),
					imageView, mOptions, isRefresh,
					NetworkUtils3.getNetworkTypeName(context), downloadProtocol,
					listener);
		} catch (MediaIdEncodingException e) {
			this.fetcher.loadImage(uri, imageView, mOptions, isRefresh,
					NetworkUtils3.getNetworkTypeName(context), downloadProtocol,
					listener);
		}
	}

	public void displayResource(int resid, ImageView imageView,
			DisplayOptions options) {
		DisplayOptions mOptions = null;
		if (options == null) {
			mOptions = ImageLoaderManager.getImageOptions().retryRequest;
		} else {
			mOptions = options;
		}
		// Network type comes from imageView's context, so imageView must be non-null here.
		this.fetcher.loadImage(resid, imageView, mOptions, true,
				NetworkUtils3.getNetworkTypeName(imageView.getContext()), null, null);
	}

	/**
	 *
	 * @param uri
	 * @return true-不从网络加载
	 */
	public boolean cancelDisplayTask(String uri) {
		// Only queries the fetcher's cache and cancels nothing. It returns false when there is no
		// fetcher.
		if (fetcher == null) {
			return false;
		}
		return fetcher.isInCache(uri);
	}

	public boolean cancelDisplayTask(String uri, boolean interupt) {// 取消url关联的Task
		if (fetcher == null) {
			return false;
		}
		// Flags the task tied to this URL, passing interupt through.
		return fetcher.setUrlCancelFlag(uri, interupt);
	}

	public void displayImage(String picUrl,
			ImageLoadingListener imageLoadingListener) {
		// There is no view, so the result arrives only through the listener.
		displayImage(picUrl, null, null, imageLoadingListener);
	}

	public void setPaused(boolean flag) {
		fetcher.setPauseWork(flag);
	}

	public void clearMemoryCache() {
		fetcher.getCache().clear();
	}

	public Bitmap getBitmapFromMemory(String url) {
		return fetcher.getCache().get(url);
	}

	public void putBitmapToMemory(String url, Bitmap bitmap) {
		fetcher.getCache().put(url, bitmap);
	}

	public Bitmap decodeBitmap(String filePath, BitmapFactory.Options options,
			int targetWidth, int targetHeight) {
		return fetcher.getCache().getFromDisk(filePath, options,
				ImageLoader.cacheConfig, targetWidth, targetHeight);
	}

	public byte[] getBytesFromDisk(String filePath) {
		return fetcher.getCache().getBytes(filePath);
	}

	public void putBitmapWithDrawable(String url, Bitmap bitmap) {
		fetcher.getCache().putDrawable(url, new BitmapDrawable(bitmap));
	}
	
	public void decodeFileToMemory(final String url, File mTotalFile) {
		ThreadPools.getAsyncPool().execute(new Runnable() {

			@Override
			public void run() {
				try (FileInputStream in = new FileInputStream(mTotalFile)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The decoder rounds 5 down to 4, so a 2000x1600 file decodes to 500x400. A
					// missing file is ignored on the pool thread.
					options.inSampleSize = 5;
					BitmapDrawable drawable = new BitmapDrawable(
							BitmapFactory.decodeStream(in, null, options));
					fetcher.getCache().putDrawable(url, drawable);
				} catch (IOException e) {
				}
			}
		});
	}

	/**
	 * The picture at url on the calling thread, for work that needs the pixels (a QR scan, a
	 * saved copy), decoded to at most 1024 px a side: from memory, else from the disk cache, else
	 * (off the main thread only, which may not open a connection) downloaded. Null when it cannot
	 * be had.
	 */
	public Bitmap loadBitmap(String url) {
		Bitmap bitmap = getBitmapFromMemory(url);
		if (bitmap == null && Looper.myLooper() == Looper.getMainLooper()) {
			bitmap = decodeBitmap(url, null, 1024, 1024);
		} else if (bitmap == null) {
			bitmap = fetcher.processBitmap(url, null, null, DownloadProtocol.HTTP, null, 1024, 1024, null);
		}
		return bitmap;
	}
}
