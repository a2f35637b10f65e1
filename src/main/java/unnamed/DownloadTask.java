/*
 * Downloads one URL into a target file on a worker thread, checks it with the checksum verifier,
 * records it in the configured file cache, and reports the outcome by posting listener callbacks
 * to the given handler. run downloads once through downloadTo, which picks either the LWP loader
 * or a plain stream. If the checksum fails, downloadAndVerify makes a second attempt. A second
 * checksum failure deletes the file and reports CHECKSUM_FAIL. The verifier's state for the URL is
 * cleared in the finally block whatever the outcome.
 */
package unnamed;

import android.os.Handler;

import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.tools.FailReason;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.download.LWPFileLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadTask implements Runnable {

	private final String url;
	private final File targetFile;
	private final FileLoaderConfig config;
	private final Handler handler;
	private final LoadListener listener;
	private final String netType;
	private final DownloadProtocol protocol;


	public DownloadTask(String url, File targetFile, FileLoaderConfig configuration, Handler handler, String netType, DownloadProtocol protocol, LoadListener listener) {
		this.config = configuration;
		this.handler = handler;
		this.url = url;
		this.listener = listener;
		this.targetFile = targetFile;
		this.netType = netType;
		this.protocol = protocol;
	}

	private void downloadAndVerify() throws Throwable {
		if (LWPConfig.LWP_DOWNLOAD_SWITCH && url.toLowerCase().startsWith("http://")) {

			byte[] imgData = LWPFileLoader.loadingFileWithSync(url, netType, false);
			FileUtils.saveBytes(imgData, targetFile, false);
			config.fileCache.put(url, targetFile);
			handler.post(new NotifyTask(targetFile, listener));
		} else {
			downloadTo(targetFile);
			boolean check =  ChecksumVerifier.getInstance().verify(url);
			if (check) {
				config.fileCache.put(url, targetFile);
				handler.post(new NotifyTask(targetFile, listener));
			}  else {
				FailReason failReason = new FailReason(
						FailReason.FailType.CHECKSUM_FAIL, new IOException("checksum fail"));
				notifyFailure(failReason);
				// The rejected file is removed so a later FileLoader.load, which only checks
				// exists, does not report it as a cache hit.
				if (targetFile.exists()) {
					targetFile.delete();
				}
			}
		}
	}

	@Override
	public void run() {
		if (config.loggingEnabled) {
			Logger2.info("ImageLoader", String.format("Cache file on disc [%s]", targetFile.getName()));
		}

		try {
				downloadTo(targetFile);
				boolean check =  ChecksumVerifier.getInstance().verify(url);
				if (check) {
					config.fileCache.put(url, targetFile);
					handler.post(new NotifyTask(targetFile, listener));
				} else {
					// Exceptions thrown by the retry land in the same catch blocks below.
					downloadAndVerify();
				}
		} catch (IOException e) {
			Logger2.error("ImageLoader", e.getMessage(), e);

			FailReason failReason = new FailReason(
					FailReason.FailType.IO_ERROR, e);
			notifyFailure(failReason);
			// The partial file is deleted so it is not later taken as a complete cached file.
			if (targetFile.exists()) {
				targetFile.delete();
			}

		} catch (OutOfMemoryError e) {
			Logger2.error("ImageLoader", e.getMessage(), e);
			FailReason failReason = new FailReason(
					FailReason.FailType.OUT_OF_MEMORY, e);
			notifyFailure(failReason);
		} catch (Throwable e) {
			Logger2.error("ImageLoader", e.getMessage(), e);
			FailReason failReason = new FailReason(
					FailReason.FailType.UNKNOWN, e);
			notifyFailure(failReason);
		} finally {
			// Runs on success and on every failure path, so each attempt starts with no leftover
			// verifier state for this URL.
			ChecksumVerifier.getInstance().clearUrl(url);
		}
    }

    private void downloadTo(File targetFile) throws IOException {
        File parent = targetFile.getParentFile();
        // The parent directories must exist before FileOutputStream can create the target.
        if (parent != null && !parent.exists()){
        	targetFile.getParentFile().mkdirs();

        }

		if (DownloadProtocol.LWP.equals(protocol) && LWPConfig.LWP_DOWNLOAD_SWITCH && url.toLowerCase().startsWith("http://")) {
			byte[] imgData = LWPFileLoader.loadingFileWithSync(url, netType, false);
			if (imgData == null) {
				downloadViaStream();
			} else {
				FileUtils.saveBytes(imgData, targetFile, false);
			}
		} else {
			downloadViaStream();
		}
	}

	/**
	 * Opens through the config's UrlStreamOpener, so file URLs are read locally and other URLs
	 * take the network path with metrics. The nested finally blocks close both streams even when
	 * the copy throws.
	 */
	private void downloadViaStream() throws IOException {
		InputStream is = config.urlStreamOpener.open(new URL(url));
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile));

			try {
				FileUtils.copyStream(is, os);
			} finally {
				os.close();
			}

		} finally {
			is.close();
		}
	}

	/**
	 * Posting to the handler makes onLoadFailed run on the handler's thread, the same thread that
	 * receives the success callbacks posted as NotifyTask.
	 */
	private void notifyFailure(final FailReason failReason) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLoadFailed(failReason);
			}
		});
	}

}
