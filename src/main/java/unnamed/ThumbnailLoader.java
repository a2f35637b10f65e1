/*
 * Loads video micro thumbnails by path on one worker thread that the constructor starts. A caller
 * gets a cached bitmap at once, or null while a task is queued; the worker fetches the thumbnail,
 * caches it through a soft reference and posts the task to a handler, which runs the callback on
 * the thread that built the loader, so that thread must have a Looper. stop ends the worker loop.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailLoader {

	class LoadTask {
		String path;
		int thumbId;
		Bitmap bitmap;
		ThumbnailCallback callback;

		/**
		 * Tasks match by path alone, so a request for a path still in the queue is dropped
		 * together with its callback.
		 */
		@Override
		public boolean equals(Object obj) {
			LoadTask task = (LoadTask) obj;
			if (task != null && task.path != null)
				return TextUtils.equals(task.path, this.path);
			return false;
		}
	}

	private Map<String, SoftReference<Bitmap>> cache;
	private List<LoadTask> pendingTasks;
	private boolean running = false;
	private ContentResolver resolver;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LoadTask task = (LoadTask) msg.obj;
			task.callback.onThumbnailLoaded(task.path, task.bitmap);
		}
	};

	public ThumbnailLoader(ContentResolver resolver) {
		this.resolver = resolver;
		cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		pendingTasks = new ArrayList<ThumbnailLoader.LoadTask>();

		running = true;
		new Thread(loaderRunnable).start();
	}

	public void displayThumbnail(ImageView imageView, String path, int thumbId,
			int defResId) {
		// The tag records the path this view now expects, so a late callback for an earlier path
		// leaves the view alone.
		imageView.setTag(path);
		Bitmap bitmap = loadThumbnail(path, thumbId,
				createCallback(imageView, defResId));
		if (bitmap == null)
			imageView.setImageResource(defResId);
		else
			imageView.setImageBitmap(bitmap);
	}

	public Bitmap loadThumbnail(String path, int thumbId,
			ThumbnailCallback callback) {

		// 检查缓存中是否有数据
		if (cache.containsKey(path)) {
			// A cleared soft reference is removed and null is returned without queuing; only the
			// next call for that path queues a new load.
			Bitmap bitmap = cache.get(path).get();
			if (bitmap != null)
				return bitmap;
			else
				cache.remove(path);
		} else {
			LoadTask task = new LoadTask();
			task.path = path;
			task.thumbId = thumbId;
			task.callback = callback;

			// The runnable's monitor guards the queue and is the same one the worker waits on, so
			// notify wakes it.
			synchronized (loaderRunnable) {
				if (!pendingTasks.contains(task)) {
					pendingTasks.add(task);
					loaderRunnable.notify();
				}
			}
		}
		return null;
	}

	private ThumbnailCallback createCallback(final ImageView imageView,
			final int defResId) {
		return new ThumbnailCallback() {

			@Override
			public void onThumbnailLoaded(String path, Bitmap bitmap) {
				if (path.equals(imageView.getTag().toString())) {
					if (bitmap == null)
						imageView.setImageResource(defResId);
					else
						imageView.setImageBitmap(bitmap);
				}
			}
		};
	}

	public void stop() {
		synchronized (loaderRunnable) {
			running = false;
			loaderRunnable.notify();
		}
	}

	private Runnable loaderRunnable = new Runnable() {

		@Override
		public void run() {
			while (running) {
				while (pendingTasks.size() > 0) {
					LoadTask task;
					synchronized (loaderRunnable) {
						task = pendingTasks.remove(0);
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;

					task.bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver,
							task.thumbId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
					// A null thumbnail is cached too; the next lookup for that path then removes
					// the entry and returns null, and only the call after that queues another
					// load.
					cache.put(task.path, new SoftReference<Bitmap>(task.bitmap));

					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.obj = task;
						handler.sendMessage(msg);
					}
				}
				// Waits only while still running with nothing queued; loadThumbnail and stop both
				// notify this monitor.
				synchronized (this) {
					try {
						if (running && pendingTasks.isEmpty())
							wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public static interface ThumbnailCallback {
		void onThumbnailLoaded(String pathOrUrl, Bitmap bitmap);
	}
}
