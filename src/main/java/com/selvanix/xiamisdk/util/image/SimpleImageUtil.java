/*
 * Loads bitmaps into RecyclingImageView instances through three levels: an in-memory LruCache,
 * then a file in the image directory, then a download over URLConnection. getAsyncImage records
 * which key each view last asked for, and the background tasks decode the file at the view's size,
 * store the bitmap in the memory cache, and set it only if the view still maps to that key. The
 * key from getCacheKey is also the disk file name, so the memory and disk lookups for one url line
 * up. Started tasks are kept in mTaskList so destroy can cancel them and empty the memory cache.
 */
package com.selvanix.xiamisdk.util.image;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.selvanix.xiamisdk.exception.ExternalStorageException;
import com.selvanix.xiamisdk.ui.widget.RecyclingImageView;
import com.selvanix.xiamisdk.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SimpleImageUtil {
	/**
	 * Bounded by total bitmap bytes, not entry count, because sizeOf below reports bytes.
	 */
	private LruCache<String, Bitmap> mImageCache;
	private File mRootDirectory;
	/**
	 * Filled only by addToTaskListAndRun, which also prunes finished tasks, so the list holds
	 * running or pending tasks plus any that finished since the last add.
	 */
	List<AsyncTask> mTaskList = new ArrayList<AsyncTask>();
	// Cache key of the image last requested for each view.
	private final Map<RecyclingImageView, String> mViewKeys = new WeakHashMap<RecyclingImageView, String>();

	public SimpleImageUtil(Context context) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();
		// An eighth of the app's memory class, in bytes: a memory class of 64 gives 1024 * 1024 *
		// 64 / 8 = 8388608 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		mImageCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes held by the pixels, for example a 100x100 RGB_565 bitmap has 200 row
				// bytes, so 200 * 100 = 20000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {

			}
		};
		// If the image directory cannot be obtained, mRootDirectory stays null and getFileForKey
		// then returns null, so getAsyncImage always takes the download path.
		try {
			mRootDirectory = FileUtil.getImageDir(context);
		} catch (ExternalStorageException e) {

			e.printStackTrace();
		}
	}

	public enum ImageSize {
		little, middle, large, origin;
	}

	/**
	 * Memory hits are set at once on the calling thread; misses start a disk decode when the cache
	 * file exists, otherwise a download. A null or empty url is ignored and leaves the view's
	 * recorded key unchanged.
	 */
	public void getAsyncImage(String url, RecyclingImageView imageView,
			boolean isNeedBlur) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String key = getCacheKey(url);
		// Recorded before any lookup so a task still running for an earlier url on this recycled
		// view sees a different key and does not overwrite the newer image.
		mViewKeys.put(imageView, key);
		Bitmap bitmap = mImageCache.get(key);
		com.selvanix.xiamisdk.util.Log.e("tag" + url);
		if (bitmap != null) {

			imageView.setImageBitmap(bitmap);
		} else {
			File cacheFile = getFileForKey(url);

			if (cacheFile != null && cacheFile.exists()) {
				DiskCachAsyncTask asyncLoadLocalImageTask = new DiskCachAsyncTask(
						this, cacheFile.getAbsolutePath(), imageView,
						isNeedBlur);
				addToTaskListAndRun(asyncLoadLocalImageTask);
			} else {
				NetWorkAsyncTask asyncLoadImageTask = new NetWorkAsyncTask(
						this, url, imageView, isNeedBlur);
				addToTaskListAndRun(asyncLoadImageTask);
			}
		}
	}

	public void put(String url, Bitmap bitmap) {
		if (mImageCache != null) {
			String key = getCacheKey(url);
			mImageCache.put(key, bitmap);
		}
	}

	/**
	 * Cancels tracked tasks with interruption and empties the memory cache; files already written
	 * to the image directory are kept.
	 */
	public void destroy() {
		for (AsyncTask task : mTaskList) {
			if (task != null) {
				if (!task.isCancelled()
						|| task.getStatus() != AsyncTask.Status.FINISHED) {
					task.cancel(true);
				}
			}
		}
		mTaskList.clear();
		if (mImageCache != null) {
			mImageCache.evictAll();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public void addToTaskListAndRun(AsyncTask<Void, ?, ?> task) {
		if (task != null) {
			for (int i = mTaskList.size() - 1; i >= 0; i--) {
				if (mTaskList.get(i).getStatus() == AsyncTask.Status.FINISHED) {
					mTaskList.remove(i);
				}
			}
			this.mTaskList.add(task);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				task.execute();
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Returns the path for the url's key whether or not the file exists; callers check exists()
	 * themselves. mkdir creates only the last directory level, and any exception, including a null
	 * root directory, yields null.
	 */
	public File getFileForKey(String originalUrl) {
		File file = null;
		try {
			if (!mRootDirectory.exists()) {
				mRootDirectory.mkdir();
			}

			file = new File(mRootDirectory, getCacheKey(originalUrl));
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return file;
		}
	}

	/**
	 * Holds the view and the util through soft references so a pending decode does not keep either
	 * alive.
	 */
	static class DiskCachAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		private SoftReference<RecyclingImageView> mSoftReferenceRecyclingImageView;

		private String mPath;

		private SoftReference<SimpleImageUtil> mSoftReferenceSimpleImageUtil;
		private boolean mIsNeddBlur;

		public DiskCachAsyncTask(SimpleImageUtil simpleImageUtil, String path,
				RecyclingImageView imageview, boolean isNeddBlur) {

			this.mSoftReferenceRecyclingImageView = new SoftReference<RecyclingImageView>(
					imageview);
			this.mPath = path;
			this.mSoftReferenceSimpleImageUtil = new SoftReference<SimpleImageUtil>(
					simpleImageUtil);
			mIsNeddBlur = isNeddBlur;
			com.selvanix.xiamisdk.util.Log.e("tag DiskCachAsyncTask"
					+ "mIsNeddBlur" + mIsNeddBlur + "path" + path);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;

			RecyclingImageView imageview = mSoftReferenceRecyclingImageView
					.get();
			if (imageview != null) {
				// Read on the background thread; a view not yet laid out reports 0x0, which makes
				// getBitmapFromFile decode at full size.
				int width = imageview.getWidth();
				int height = imageview.getHeight();
				bitmap = getBitmapFromFile(mPath, width, height);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			if (result != null && mSoftReferenceRecyclingImageView != null) {
				RecyclingImageView imageView = mSoftReferenceRecyclingImageView
						.get();

				com.selvanix.xiamisdk.util.Log.e("tag DiskCachAsyncTask"
						+ "mIsNeddBlur" + mIsNeddBlur + "path" + mPath
						+ "imagview" + (imageView == null));
				if (imageView != null && mSoftReferenceSimpleImageUtil != null) {
					com.selvanix.xiamisdk.util.Log.e("tag DiskCachAsyncTask1"
							+ "mIsNeddBlur" + mIsNeddBlur + "path" + mPath
							+ "imagview" + (imageView == null));
					SimpleImageUtil util = mSoftReferenceSimpleImageUtil.get();
					if (util != null) {
						// The cache file was named by getCacheKey(url), so its name is the same
						// key getAsyncImage stored in mViewKeys.
						String key = new File(mPath).getName();
						// Cached before the view check, so the decode still serves later requests
						// even when this view has moved on.
						util.mImageCache.put(key, result);
						if (!key.equals(util.mViewKeys.get(imageView))) {
							return;
						}
						imageView.setImageBitmap(result);

						com.selvanix.xiamisdk.util.Log.e("tag DiskCachAsyncTask2"
								+ "mIsNeddBlur" + mIsNeddBlur + "path" + mPath
								+ "imagview" + (imageView == null));
						// The memory cache keeps the unblurred bitmap; the blurred copy goes only
						// to the view, after the plain one was set.
						if (mIsNeddBlur) {
							com.selvanix.xiamisdk.util.Log
									.e("tag DiskCachAsyncTask3" + "mIsNeddBlur"
											+ mIsNeddBlur + "path" + mPath
											+ "imagview" + (imageView == null));
							Bitmap bitmap = BlurUtil.blurImageAmeliorate(result);
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			}
		}
	}

	/**
	 * Downloads into the cache file first and decodes from that file, so the size-aware decode can
	 * read the image twice (bounds, then pixels).
	 */
	static class NetWorkAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		private SoftReference<SimpleImageUtil> mSoftReferenceSimpleImageUtil;

		private SoftReference<RecyclingImageView> mSoftReferenceRecyclingImageView;
		private String mUrl;

		private boolean mIsNeddBlur;

		public NetWorkAsyncTask(SimpleImageUtil simpleImageUtil, String url,
				RecyclingImageView imageview, boolean isNeddBlur) {

			this.mSoftReferenceSimpleImageUtil = new SoftReference<SimpleImageUtil>(
					simpleImageUtil);
			this.mSoftReferenceRecyclingImageView = new SoftReference<RecyclingImageView>(
					imageview);
			mIsNeddBlur = isNeddBlur;
			mUrl = url;
			com.selvanix.xiamisdk.util.Log.e("tag NetWorkAsyncTask" + "mIsNeddBlur"
					+ mIsNeddBlur + "url" + url);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(mUrl);
				URLConnection conn = url.openConnection();
				InputStream is = new BufferedInputStream(conn.getInputStream());
				if (mSoftReferenceSimpleImageUtil != null) {
					SimpleImageUtil simpleImageUtil = mSoftReferenceSimpleImageUtil
							.get();
					if (simpleImageUtil != null) {
						// saveFile closes the network stream whether or not the copy succeeds.
						File file = simpleImageUtil.saveFile(mUrl, is);
						if (file != null) {
							RecyclingImageView imageview = mSoftReferenceRecyclingImageView
									.get();
							if (imageview != null) {
								int width = imageview.getWidth();
								int height = imageview.getHeight();
								bitmap = getBitmapFromFile(
										file.getAbsolutePath(), width, height);
							}
						}
					}

				}
			} catch (MalformedURLException e) {

				// A bad url or failed download leaves the result null, and onPostExecute then does
				// nothing.
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null && mSoftReferenceRecyclingImageView != null) {
				RecyclingImageView imageView = mSoftReferenceRecyclingImageView
						.get();
				com.selvanix.xiamisdk.util.Log.e("tag NetWorkAsyncTask1"
						+ "mIsNeddBlur" + mIsNeddBlur + "url" + mUrl
						+ "imagview" + (imageView == null));
				if (imageView != null && mSoftReferenceSimpleImageUtil != null) {
					SimpleImageUtil util = mSoftReferenceSimpleImageUtil.get();
					com.selvanix.xiamisdk.util.Log.e("tag NetWorkAsyncTask2"
							+ "mIsNeddBlur" + mIsNeddBlur + "url" + mUrl
							+ "imagview" + (imageView == null));
					if (util != null) {
						// put derives the key with getCacheKey, matching the key compared against
						// mViewKeys just below.
						util.put(mUrl, result);
						if (!getCacheKey(mUrl).equals(util.mViewKeys.get(imageView))) {
							return;
						}
						imageView.setImageBitmap(result);
						com.selvanix.xiamisdk.util.Log
								.e("tag NetWorkAsyncTask3" + "mIsNeddBlur"
										+ mIsNeddBlur + "url" + mUrl
										+ "imagview" + (imageView == null));
						if (mIsNeddBlur) {
							com.selvanix.xiamisdk.util.Log
									.e("tag NetWorkAsyncTask4" + "mIsNeddBlur"
											+ mIsNeddBlur + "url" + mUrl
											+ "imagview" + (imageView == null));
							Bitmap bitmap = BlurUtil.blurImageAmeliorate(result);
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			}
		}
	}

	/**
	 * Rewrites a size suffix before a dot: "a_2.jpg" with large becomes "a_4.jpg" and with origin
	 * becomes "a.jpg". Only _1, _2 and _3 are matched, so "a_4.jpg" is returned unchanged; a null
	 * source gives null and a null type returns the source as is.
	 */
	public static String transferImgUrl(String source, ImageSize type) {
		if (source == null) {
			return null;
		}
		if (type == null) {
			return source;
		}
		String replacement = null;

		switch (type) {
		case little:
			replacement = "_1\\.";
			break;
		case middle:
			replacement = "_2\\.";
			break;
		case large:
			replacement = "_4\\.";
			break;
		case origin:
			replacement = "\\.";
			break;
		default:

		}
		if (replacement != null) {
			source = source.replaceAll("_[123]\\.", replacement);
		}
		return source;
	}

	// File name made of the hash codes of both halves of the url.
	public static String getCacheKey(String url) {
		// For "abcd" the halves are "ab" (hash 3105) and "cd" (hash 3169), giving "31053169". Hash
		// codes may be negative, so a key can contain '-', and a null url throws.
		int bitPoint = url.length() / 2;
		String key1 = url.substring(0, bitPoint);
		String key2 = url.substring(bitPoint);
		return new StringBuilder(String.valueOf(key1.hashCode())).append(
				String.valueOf(key2.hashCode())).toString();
	}

	private static int getResizedDimension(int maxPrimary, int maxSecondary,
			int actualPrimary, int actualSecondary) {
		// If no dominant value at all, just return the actual.
		if (maxPrimary == 0 && maxSecondary == 0) {
			return actualPrimary;
		}

		// If primary is unspecified, scale primary to match secondary's scaling
		// ratio.
		if (maxPrimary == 0) {
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}

		if (maxSecondary == 0) {
			return maxPrimary;
		}

		// Caps primary at maxPrimary, then shrinks it if the secondary would exceed its cap:
		// maxPrimary 200, maxSecondary 100, actual 400x400 gives ratio 1, 200 > 100, so 100.
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;
		if (resized * ratio > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	/**
	 * Largest power of two not above the smaller of the two ratios: actual 1000x800 and desired
	 * 240x190 give ratios 4.17 and 4.21, so n doubles 1, 2, 4 and stops since 8 > 4.17, returning
	 * 4.
	 */
	private static int findBestSampleSize(int actualWidth, int actualHeight,
			int desiredWidth, int desiredHeight) {
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}

	private static Bitmap getBitmapFromFile(String path, int reqWidth,
			int reqHeight) {

		Bitmap bitmap = null;

		if (TextUtils.isEmpty(path)) {
			return bitmap;
		}

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and has no alpha channel, halving memory against
		// ARGB_8888.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		if (reqWidth == 0 && reqHeight == 0) {

			bitmap = BitmapFactory.decodeFile(path, decodeOptions);
		} else {

			// First get the natural bounds.
			decodeOptions.inJustDecodeBounds = true;
			// With inJustDecodeBounds set this call returns no bitmap and only fills outWidth and
			// outHeight.
			BitmapFactory.decodeFile(path, decodeOptions);
			int width = decodeOptions.outWidth;
			int height = decodeOptions.outHeight;

			int desiredWidth = getResizedDimension(reqWidth, reqHeight, width,
					height);
			int desiredHeight = getResizedDimension(reqWidth, reqHeight,
					height, width);
			// Determine how much to scale down the image
			decodeOptions.inJustDecodeBounds = false;
			// inSampleSize only cuts by a power of two, so the decoded bitmap can still be larger
			// than desired; the step below scales it down exactly and recycles the intermediate.
			decodeOptions.inSampleSize = findBestSampleSize(width, height,
					desiredWidth, desiredHeight);
			Bitmap tempBitmap = BitmapFactory.decodeFile(path, decodeOptions);
			// If necessary, scale down to the maximal acceptable size.
			if (tempBitmap != null
					&& (tempBitmap.getWidth() > desiredWidth || tempBitmap
							.getHeight() > desiredHeight)) {
				bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth,
						desiredHeight, true);
				tempBitmap.recycle();
			} else {
				bitmap = tempBitmap;
			}
		}

		return bitmap;
	}

	/**
	 * Writes the stream into the cache file for the key and closes the stream.
	 * 
	 * @param key
	 * @param content
	 * @return the cache file, or null if it could not be resolved
	 */
	private File saveFile(String key, InputStream content) {
		File file = getFileForKey(key);
		if (file == null) {
			return file;
		}
		try {
			final FileOutputStream fileOutputStream = new FileOutputStream(
					file);
			// Writes through a 32 KB buffer over the file stream.
			final OutputStream outputStream = new BufferedOutputStream(
					fileOutputStream, 32 * 1024);
			try {
				// On a failed copy the partial file is deleted, so a later getAsyncImage does not
				// take it for a disk hit and tries the download again.
				Util.copyStream(content, outputStream);
			} catch (IOException e) {
				e.printStackTrace();
				Util.closeSilently(outputStream);
				file.delete();
				return null;
			} finally {
				Util.closeSilently(outputStream);
				Util.closeSilently(fileOutputStream);
			}
		} catch (Exception e) {
		} finally {
			Util.closeSilently(content);
		}
		return file;
	}
}
