/*
 * Entry point for fetching a file by URL. Strings not starting with http are treated as local
 * paths and reported at once. An http URL whose cache file already exists is reported from disk,
 * and any other http URL is handed to a DownloadTask. Notifications for local and cached files run
 * on a single-thread executor, while downloads run on a fixed pool sized from the config. Both
 * executors are created lazily by load and recreated after shutdown, so load still works after
 * shutdown has been called.
 */
package unnamed;

import android.os.Handler;

import com.alibaba.android.babylon.common.file.DownloadProtocol;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLoader {

	public static final String TAG = FileLoader.class.getSimpleName();

	private ExecutorService downloadExecutor;
	private ExecutorService localExecutor;
	private FileLoaderConfig config;
	private LoadListener defaultListener;

	public FileLoader(FileLoaderConfig configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("FileLoader configuration can not be initialized with null");
		}

		if (this.config == null) {
			this.config = configuration;
			defaultListener = new EmptyLoadListener();
		}

	}

	public void load(String url, String netType, DownloadProtocol protocol,
			LoadListener listener) {
		// The request counter is incremented before any check, so calls with an empty URL are
		// counted too.
		MediaCacheStats.getAudioStats().incrementRequests();
		if (config == null) {
			throw new RuntimeException("FileLoader must be init with configuration before using");
		}

		if (listener == null) {
			listener = defaultListener;
		}
		if (url == null || url.length() == 0) {
			return;
		}

		// onLoadStart runs on the caller's thread before any task is queued.
		listener.onLoadStart();

		ensureExecutors();

		if (!url.toLowerCase().startsWith("http")) {
			localExecutor.submit(new NotifyTask(new File(url.replaceFirst("file://", "")), listener));
		} else {
			File file = config.fileCache.getFile(url);

			// In a limited cache, getFile has already refreshed this file's usage time. The same
			// file object becomes the download target when the file is missing.
			boolean isFileCachedOnDisc = file.exists();
			if (isFileCachedOnDisc) {
				MediaCacheStats.getAudioStats().incrementFileHits();
				localExecutor.submit(new NotifyTask(file, listener));
			} else {
				// new Handler() binds to the calling thread's Looper, so load must be called from
				// a thread that has one, and download callbacks are delivered back to that thread.
				downloadExecutor.submit(new DownloadTask(url, file, config,
						new Handler(), netType, protocol,
						listener));
			}
		}
	}

	public boolean deleteCachedFile(String url){

		try{
			if(config == null || config.fileCache == null) {
				return false;
			}
			File file = config.fileCache.getFile(url);
			// Any exception, including a null file from the cache, is swallowed and the method
			// returns false.
			boolean isFileCachedOnDisc = file.exists();
			if (isFileCachedOnDisc){
				return file.delete();
			}
		}catch (Throwable t){
			// ignored, reported as not deleted
		}
		return false;
	}

	private void ensureExecutors() {
		if (downloadExecutor == null || downloadExecutor.isShutdown()) {
			downloadExecutor = Executors.newFixedThreadPool(config.threadPoolSize,
					config.threadFactory);
		}
		if (localExecutor == null || localExecutor.isShutdown()) {
			localExecutor = Executors.newSingleThreadExecutor(config.threadFactory);
		}
	}

	public void shutdown() {
		if (downloadExecutor != null) {
			downloadExecutor.shutdown();
		}
		if (localExecutor != null) {
			localExecutor.shutdown();
		}
	}

}
