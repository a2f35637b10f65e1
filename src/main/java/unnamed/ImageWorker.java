package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.android.babylon.common.file.DownloadProtocol;
import android.os.AsyncTask;
import com.alibaba.android.babylon.tools.FailReason;

import java.lang.ref.WeakReference;

/**
 * This class wraps up completing some arbitrary long running work when loading
 * a bitmap to an ImageView. It handles things like using a memory and
 * disk cache, running the work in a background thread and setting a placeholder
 * image.
 */
public abstract class ImageWorker {
    
    private ImageCache imageCache;
    private boolean mInitialized = false;
    /**
     * When true, pending tasks skip the disk and processing steps and deliverResult drops their
     * result.
     */
    private boolean exitTasksEarly = false;

    /**
     * Thread should wait if is true.
     */
    protected boolean pauseWork = false;
    /**
     * Guards pauseWork. Background tasks wait on this lock while work is paused.
     */
    private final Object pauseLock = new Object();

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a url to its cancel flag, holding up to 100 entries. A task removes its entry when it
     * delivers.
     */
    protected LruCache<String, Boolean> memoryCache = new LruCache<>(100);

    protected Resources resources;

    /**
     * Init ImageWorker.
     *
     * @param context the context for initialization.
     */
    protected ImageWorker(Context context) {
        this.resources = context.getResources();
    }

    public void loadImage(Object data, ImageView imageView,
                          DisplayOptions options, boolean withAsyncLoading, String netType,
                          DownloadProtocol protocol, ImageLoadingListener listener) {
        // Null data is ignored, and the view keeps its current drawable.
        if (data == null) {
            return;
        }

        // A resource id is set directly. If the id is not found, it falls through and is loaded
        // like any other data by its string form.
        if (data instanceof Integer) {
            try {
                Drawable value = resources.getDrawable((Integer) data);
                setImageDrawableSafe(imageView, value);
                return;
            } catch (Resources.NotFoundException e) {
            }
        }

        // The stub bitmap becomes the placeholder shown inside the AsyncDrawable.
        Bitmap stubBitmap = null;
        if (options != null && options.stubDrawable != null) {
            BitmapDrawable drawable = options.stubDrawable;
            stubBitmap = drawable.getBitmap();
        }

        BitmapDrawable value = null;
        Bitmap bitmap = null;
        String imgUrl = String.valueOf(data);
        if (imageCache != null) {
            // With cacheInMemory set, the memory key gets the blur suffix, so blurred and plain
            // entries for one url stay apart.
            imgUrl = getBlurUrl(options, imgUrl);
            bitmap = imageCache.get(imgUrl);
            // Built even when bitmap is null; it is only used once the bitmap is found usable.
            value = new BitmapDrawable(resources, bitmap);
        }

        if (imageView != null) {
            imageView.setTag(data);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            setImageDrawableSafe(imageView, value);
            if (listener != null) {
                listener.onProgressUpdate(String.valueOf(data), 100);
                listener.onLoadingComplete(String.valueOf(data), imageView,
                        value.getBitmap());
            }
        } else if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, listener, netType,
                    protocol, withAsyncLoading);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, stubBitmap, task);
            // Without async loading the view holds no AsyncDrawable, so cancelPotentialWork cannot
            // find this task later.
            if (withAsyncLoading) {
                setImageDrawableSafe(imageView, asyncDrawable);
            }
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data, options);
        }
    }

    public boolean isInCache(Object data) {
        // Null data and resource ids count as cached, since loadImage never fetches them.
        if (data == null || (data instanceof Integer)) {
            return true;
        }
        return imageCache != null && imageCache.contains(String.valueOf(data));
    }

    public boolean setUrlCancelFlag(String url, boolean flag) {
        memoryCache.put(url, flag);
        return true;
    }

    /**
     * Initialize the image cache.
     */
    public void initCache(ImageCache.ImageCacheParams cacheParams) {
        // Only the first call creates the cache; parameters passed later are ignored.
        if (imageCache == null) {
            imageCache = new ImageCache(cacheParams);
            imageCache.initialize();
        }
    }

    public ImageCache getCache() {
        return imageCache;
    }

    /**
     * Returns true if the current download has been canceled or if there was no
     * download in progress on this image view. Returns false if the download in
     * progress deals with the same url. The download is not stopped in that
     * case.
     */
    public static boolean cancelPotentialWork(final Object data, final ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            // A task whose data is still null has not begun decodeImage yet. It is cancelled with
            // interruption just like a task for other data.
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
                Logger2.debug("ImageWorker",
                        "cancelPotentialWork - cancelled work for " + data);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * @param imageView
     * @return Retrieve the currently active work task (if any) associated with
     *         this imageView. null if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Only an AsyncDrawable links a view to its task.
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    private void setImageDrawableSafe(final ImageView imageView, final Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    private static final String TAG = "ImageWorker";

    /**
     * Called to process image data. Subclass must override this method to
     * process image data for the specific use. e.g. thumbnail processing
     * (cropping), resource processing, and etc.
     *
     * @param data          The data to identify which image to process, can be a url, file
     *                      name, resource id, etc.
     * @param decodeOptions options for decoding
     * @param disOptions    display options
     * @return The processed bitmap
     */
    public abstract Bitmap processBitmap(Object data,
            BitmapFactory.Options decodeOptions, String netType, DownloadProtocol protocol,
            DisplayOptions disOptions, int targetWidth, int targetHeight,
            ImageLoadingListener listener);

    public void setPauseWork(boolean pauseWork) {
        Log.d(TAG, "setPauseWork:" + pauseWork);
        // Setting false wakes every waiting task. Setting true blocks tasks that have not yet
        // reached the wait.
        synchronized (pauseLock) {
            this.pauseWork = pauseWork;
            if (!this.pauseWork) {
                pauseLock.notifyAll();
            }
        }
    }

    private String getBlurUrl(DisplayOptions options, String imgUrl) {
        //  add blur to url
        if (options != null && options.cacheInMemory) {
            // For example, "a.png" becomes "a.png_blur".
            imgUrl += "_blur";
        }
        return imgUrl;
    }

    protected String getCircleUrl(String imgUrl) {
        // add circle to url
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        if (isCircleImageUrl(imgUrl)) {
            imgUrl += "_circle";
        }
        return imgUrl;
    }

    public boolean isCircleImageUrl(String imgUrl) {
        // Only urls with this prefix get the circle suffix.
        return !TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http://open.example/");
    }

    /**
     * A custom BitmapDrawable that will be attached to the imageView while the
     * work is in progress. Contains a reference to the actual worker task, so
     * that it can be stopped if a new binding is required, and makes sure that
     * only the last started worker task can bind its result.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly so the drawable does not keep a finished or replaced task alive.
         */
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }

    /**
     * The actual AsyncTask that will asynchronously process the data and bind
     * the result bitmap to the ImageView.
     */
    class BitmapWorkerTask extends AsyncTask {
        private Object data;
        private Object extraParam;
        private String dataString;
        private DownloadProtocol protocol;
        private String netType;
        private boolean withAsyncLoading;
        private DisplayOptions displayOptions;
        private final ImageLoadingListener listener;

        /**
         * Held weakly so a pending task does not keep the view alive.
         */
        private final WeakReference<ImageView> imageViewRef;

        public BitmapWorkerTask(ImageView imageView, ImageLoadingListener listener, String netType,
                                DownloadProtocol protocol, boolean withAsyncLoading) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.listener = listener;
            this.netType = netType;
            this.protocol = protocol;
            this.withAsyncLoading = withAsyncLoading;
        }

        /**
         * Runs the work in the background.
         * 
         * @param params
         *            - data to download and configurations
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return decodeImage(params);
        }

        @Override
        protected void onPostExecute(Object value) {
            deliverResult((BitmapDrawable) value);
        }

        @Override
        protected void onCancelled(Object value) {
            finishLoad((BitmapDrawable) value);
        }

        /**
         * Background processing.
         */
        protected BitmapDrawable decodeImage(Object... params) {

            this.data = params[0];
            this.extraParam = params[1];
            // params[1] is used only when it is DisplayOptions; any other value leaves
            // displayOptions null.
            if (this.extraParam instanceof DisplayOptions) {
                this.displayOptions = (DisplayOptions) extraParam;
            }

            dataString = String.valueOf(data);
            BitmapDrawable value = null;
            if (TextUtils.isEmpty(dataString)) {
                if (listener != null) {
                    // This path calls the listener on the background thread; the other callbacks
                    // are posted to the main thread.
                    listener.onLoadingCancelled(dataString, getImageView());
                }
            } else {
                if (listener != null) {
                    final ImageView imageView = getImageView();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadingStarted(dataString, imageView);
                        }
                    });
                }

                Bitmap bitmap = null;
                BitmapFactory.Options options = null;
                if (displayOptions != null) {
                    options = displayOptions.decodeOptions;
                }
                if (options == null) {
                    options = new BitmapFactory.Options();
                }

                // pauseWork缺省为false，正常情况下不会运行下述代码。
                synchronized (pauseLock) {
                    // Waits until work resumes or the task is cancelled. finishLoad notifies the
                    // lock so a cancelled task stops waiting, and an interrupt just rechecks the
                    // loop.
                    while (pauseWork && !isCancelled()) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                // Stays -1 when the view is gone. Otherwise the target is the window's visible
                // frame, not the view size.
                int targetWidth = -1;
                int targetHeight = -1;
                if (imageViewRef != null) {
                    ImageView imageView = imageViewRef.get();
                    if (imageView != null) {
                        Rect windowRect = new Rect();
                        imageView.getWindowVisibleDisplayFrame(windowRect);
                        targetWidth = windowRect.width();
                        targetHeight = windowRect.height();
                    }
                }

                if (displayOptions != null && displayOptions.cacheOnDisk) {
                    // Scale the target size down by the configured factor
                    targetWidth = targetWidth / displayOptions.imageScaleType;
                    targetHeight = targetHeight / displayOptions.imageScaleType;
                }

                if (imageCache != null && !isCancelled()
                        && !exitTasksEarly) {
                    // The disk key adds the circle suffix first, then the blur suffix.
                    String url = getCircleUrl(dataString);
                    url = getBlurUrl(displayOptions, url);
                    bitmap = imageCache.getFromDisk(url, options, null, targetWidth, targetHeight);
                }
                if (bitmap == null && !isCancelled()
                        && !exitTasksEarly) {
                    bitmap = processBitmap(data, options, netType, protocol, displayOptions,
                            targetWidth, targetHeight, listener);
                } else if (bitmap != null && listener != null) {
                    listener.onProgressUpdate(String.valueOf(data), 100);
                }

                if (bitmap != null) {
                    value = new BitmapDrawable(resources, bitmap);
                    if (imageCache != null) {
                        // The memory key matches the one loadImage looks up.
                        String url = getBlurUrl(displayOptions, dataString);
                        imageCache.put(url, bitmap);
                    }
                }
            }

            return value;
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        protected void deliverResult(BitmapDrawable drawable) {
            Log.d(TAG, "onPostExecute - " + isCancelled() + " "
                    + exitTasksEarly);
            // The cancel flag for this url is cleared whether the result is shown or dropped.
            memoryCache.remove(dataString);
            // A cancelled or early-exit result is reported as a failure, not shown.
            if (isCancelled() || exitTasksEarly) {
                drawable = null;
            }

            // Null when the view now belongs to another task, so nothing is set on it.
            final ImageView imageView = getImageView();
            if (drawable == null) {
                if (listener != null) {
                    FailReason reason = new FailReason(FailReason.FailType.UNKNOWN, null);
                    listener.onLoadingFailed(dataString, imageView, reason);
                }
            } else {
                setImageDrawableSafe(imageView, drawable);
                if (listener != null) {
                    Bitmap loadedImage = drawable.getBitmap();
                    listener.onLoadingComplete(dataString, imageView,
                            loadedImage);
                }
            }
        }

        protected void finishLoad(BitmapDrawable value) {
            super.onCancelled(value);

            synchronized (pauseLock) {
                // Wakes paused tasks so this cancelled one can leave its wait.
                pauseLock.notifyAll();
            }

            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadingCancelled(dataString, getImageView());
                    }
                });
            }
        }

        /**
         * @return The ImageView associated with this task as long as the
         *         ImageView's task still points to this task as well. Returns
         *         null otherwise.
         */
        private ImageView getImageView() {
            ImageView imageView = imageViewRef.get();
            // With async loading the view is returned only while its drawable still points to this
            // task, so a reused view never gets an old image.
            if (withAsyncLoading) {
                BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask) {
                    return imageView;
                }
                return null;
            }
            return imageView;
        }
    }
}
