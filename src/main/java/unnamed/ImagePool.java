package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process's pool of downloaded images. Runners that are scheduled hand it download requests;
 * each finished download is kept under its URL and reported to its runner (0 done, -2 failed for
 * good). Images no drawable uses any more are dropped by trim.
 */
public class ImagePool {

	private static ImagePool instance;

	private final Map<String, ImageHandler> images = new HashMap<String, ImageHandler>();
	private final List<DownloadRunner> active = new ArrayList<DownloadRunner>();
	private final Map<Integer, Task> tasks = new HashMap<Integer, Task>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private DownloadRunner pumping;
	private Task started;
	private int nextId = 1;

	private static class Task {
		int id;
		String url;
		BitmapLoader loader;
		DownloadRunner runner;
		int index;
		boolean cancelled;
	}

	/** Sent with every download once init has set it. */
	private static volatile String userAgent;

	/**
	 * Called by TaoSDK.init: the user agent goes with every image download. The picture URL
	 * pattern is accepted for the SDK's callers; the pool fetches the URLs it is given as they are.
	 */
	public void init(Context context, String userAgent, String picPattern) {
		ImagePool.userAgent = userAgent;
	}

	public static synchronized ImagePool getInstance() {
		if (instance == null) {
			instance = new ImagePool();
		}
		return instance;
	}

	/** The image if it is in the pool, counted as used until released. */
	public synchronized ImageHandler peek(String url) {
		ImageHandler ih = images.get(url);
		if (ih == null || ih.getBitmap() == null) {
			return null;
		}
		ih.references++;
		return ih;
	}

	public ImageHandler obtain(String url, int cacheType) {
		return peek(url);
	}

	public synchronized void release(ImageHandler ih) {
		if (ih != null && ih.references > 0) {
			ih.references--;
		}
	}

	/** Drops unused images until at most keep of them are left. */
	public synchronized void trim(int keep) {
		int unused = 0;
		for (ImageHandler ih : images.values()) {
			if (ih.references == 0) {
				unused++;
			}
		}
		Iterator<ImageHandler> it = images.values().iterator();
		while (it.hasNext() && unused > keep) {
			ImageHandler ih = it.next();
			if (ih.references == 0) {
				ih.recycle();
				it.remove();
				unused--;
			}
		}
	}

	/** Downloads of url still running are not reported. */
	public synchronized void cancel(String url) {
		for (Task task : tasks.values()) {
			if (task.url.equals(url)) {
				task.cancelled = true;
			}
		}
	}

	/** Pauses runner: it is asked for no more requests. */
	public void schedule(DownloadRunner runner, String name, int priority) {
		synchronized (this) {
			active.remove(runner);
		}
	}

	/** Schedules runner and takes requests from it while it has room. */
	public void schedule(DownloadRunner runner, int priority, String name) {
		synchronized (this) {
			if (!active.contains(runner)) {
				active.add(runner);
			}
		}
		pump(runner);
	}

	public synchronized void unschedule(DownloadRunner runner) {
		active.remove(runner);
	}

	public int startDownload(String url, int cacheType) {
		return startDownload(url, cacheType, null);
	}

	/**
	 * Called by a runner's nextRequest while the pool asks it; with a loader the bitmap comes from
	 * it instead of the network.
	 */
	public synchronized int startDownload(String url, int cacheType, BitmapLoader loader) {
		Task task = new Task();
		task.id = nextId++;
		task.url = url;
		task.loader = loader;
		task.runner = pumping;
		tasks.put(task.id, task);
		started = task;
		return task.id;
	}

	private void pump(DownloadRunner runner) {
		while (true) {
			final Task task;
			synchronized (this) {
				DownloadRunner listener = runner.getListener();
				if (listener == null || !active.contains(runner) || !runner.hasRoom()) {
					return;
				}
				pumping = runner;
				started = null;
				DownloadRequest request = listener.nextRequest();
				pumping = null;
				if (request == null || started == null) {
					return;
				}
				task = started;
				task.index = request.index;
				runner.changeQueue(1);
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					finish(task, load(task));
				}
			});
		}
	}

	private static Bitmap load(Task task) {
		if (task.loader != null) {
			return task.loader.load(task.url);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Logger4.warn("TaoSdk.ImgPool", "download failed: " + task.url);
			return null;
		}
	}

	private void finish(Task task, Bitmap bitmap) {
		synchronized (this) {
			tasks.remove(task.id);
			if (bitmap != null && !images.containsKey(task.url)) {
				images.put(task.url, new ImageHandler(task.url, bitmap));
			}
		}
		DownloadRunner runner = task.runner;
		if (runner == null) {
			return;
		}
		runner.changeQueue(-1);
		DownloadRunner listener = runner.getListener();
		if (listener != null && !task.cancelled) {
			listener.onDownloadResult(bitmap != null ? 0 : -2, task.url, task.index);
		}
		pump(runner);
	}
}
