/*
 * Keeps one process-wide set of lazy holders for the image options, the image loader and the
 * bitmap cache. The first getInstance call stores the application context and installs all three
 * holders, and the static getters read through them. getInstance must therefore run before any
 * getter, because the holders stay null until then. ImageLoader depends on this order too: it
 * reads getImageOptions().retryRequest whenever a caller passes null options.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public class ImageLoaderManager {

	private static ImageLoaderManager instance;
	/**
	 * Static, so each holder's create method can reach it after the constructor returns.
	 */
	private static Context appContext;

	private static LazyValue<ImageDrawableFactory> imageOptionsHolder;
	private static LazyValue<ImageLoader> imageLoaderHolder;
	private static LazyValue<BitmapManager> cacheHolder;

	private ImageLoaderManager(Context context) {
		appContext = context.getApplicationContext();
		// init options
		initImageOptions();
		// init image loaders
		initImageLoader();
		// init cache
		initCache();
	}

	private void initImageOptions() {
		// The null checks mean a holder is installed once and never replaced.
		if (imageOptionsHolder == null) {
			imageOptionsHolder = new LazyValue<ImageDrawableFactory>() {
				@Override
				protected ImageDrawableFactory create() {
					return createImageOptions();
				}

				protected ImageDrawableFactory createImageOptions() {
					ImageDrawableFactory bblImageOptions = new ImageDrawableFactory(
							appContext);
					DisplayMetrics dm = appContext.getResources()
							.getDisplayMetrics();
					// The options factory is initialised with the screen's display metrics taken
					// from the stored context.
					bblImageOptions.initialize(appContext, dm);
					return bblImageOptions;
				}
			};
		}
	}

	private void initImageLoader() {
		if (imageLoaderHolder == null) {
			imageLoaderHolder = new LazyValue<ImageLoader>() {
				@Override
				protected ImageLoader create() {
					return createImageLoader();
				}

				protected ImageLoader createImageLoader() {
					// Both statics must be set before ImageLoader.getInstance, because
					// ImageLoader's constructor passes them into ImageFetcher.getInstance.
					ImageLoader.cacheConfig = ImageLoaderHolder
							.getInstance(appContext.getApplicationContext());
					ImageLoader.diskCacheEnabled = true;
					return ImageLoader.getInstance(appContext);
				}
			};
		}
	}

	private void initCache() {
		if (cacheHolder == null) {
			cacheHolder = new LazyValue<BitmapManager>() {
				@Override
				protected BitmapManager create() {
					return createBitmapManager();
				}

				protected BitmapManager createBitmapManager() {
					return BitmapManager.getInstance(appContext);
				}
			};
		}
	}

	public static ImageLoaderManager getInstance(Context context) {
		// Only the first caller's context is used; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new ImageLoaderManager(context);
		}
		return instance;
	}

	public static ImageLoader getImageLoader() {
		return imageLoaderHolder.get();
	}

	public static ImageDrawableFactory getImageOptions() {
		return imageOptionsHolder.get();
	}

	public static BitmapManager getCache() {
		return cacheHolder.get();
	}
}
