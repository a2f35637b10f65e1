/*
 * Downloads a single emotion file into the local emotion cache: a package zip or icon, or one
 * sound, gif, b or s entry. start works out the folder and file name from cid, id, url and type,
 * deletes any file already there, and runs a FileDownloaderTask with callback as its listener.
 * Each listener event records its values in one shared DownloaderData and sets status. Every event
 * except onStart then hands params and takeSnapshot to the single observer, so the observer and
 * params should be set before start to see each event.
 */
package com.alibaba.android.babylon.emotion.loader;

import android.text.TextUtils;

import com.alibaba.android.babylon.common.file.FileDownloaderTask;
import com.alibaba.android.babylon.emotion.file.EmotionFileStruct;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;

import java.io.File;
import java.util.HashMap;

import unnamed.EmoiFileCache;
import unnamed.Logger2;

public class EmoiDownloader {

	private static final String TAG = EmoiDownloader.class.getSimpleName();

	/**
	 * Current state; it reaches data.status only when takeSnapshot runs.
	 */
	protected DownloadStatus status = DownloadStatus.Init;
	
	private String							url				= null;
	private String							cid				= null;
	private String							id				= null;
	private DownloadType					type			= null;
	private FileDownloaderTask 				downloader 		= null;
	private DownloaderData 					data;
	private StatusListener 					observer;
	/**
	 * Handed back unchanged with every update so the observer can tell which download reported.
	 */
	private HashMap<String, Object>			params;
	
	private String							storePath		= null;
	private String							fileName		= null;

	public EmoiDownloader(String cid, String id, String url, DownloadType type) {
		this.id = id;
		this.url = url;
		this.cid = cid;
		this.type = type;
		this.data = new DownloaderData();
	}

	public EmoiDownloader(String cid, String url, DownloadType type) {
		this(cid, null, url, type);
	}
	
	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}
	
	private FileDownloaderTask.DownloadListener2 callback = new FileDownloaderTask.DownloadListener2() {

		@Override
		public void onStart() {
			// Only resets the status; no observer call is made until the headers arrive.
			setStatus(DownloadStatus.Init);
		}

		@Override
		public void onHeaders(long totalLength, String playLoadId) {
			// totalLength stays -1 until this point.
			data.totalLength = totalLength;
			setStatus(DownloadStatus.Start);
			if ( observer != null) {
				observer.onUpdate(params, takeSnapshot());
			}
		}

		@Override
		public void onProgress(int progress, long length) {
			data.length = length;
			data.progress = progress;
			setStatus(DownloadStatus.Downloading);
			if ( observer != null) {
				observer.onUpdate(params, takeSnapshot());
			}
		}

		@Override
		public void onSuccess(String fileDir, String playLoadId) {
			Logger2.debug(TAG, "onDownloadFinished: fileDir" + fileDir + ", fileName: " + playLoadId);
			data.fileDir = fileDir;
			data.fileName = playLoadId;
			setStatus(DownloadStatus.Success);
			if ( observer != null) {
				observer.onUpdate(params, takeSnapshot());
			}
		}

		@Override
		public void onError(FileDownloaderTask.DownloaderError error) {
			Logger2.debug(TAG, "onDownloadError: error" + error);
			data.error = error;
			setStatus(DownloadStatus.Error);
			if ( observer != null) {
				observer.onUpdate(params, takeSnapshot());
			}
		}

		@Override
		public void onCancel() {
			setStatus(DownloadStatus.Cancel);
			if ( observer != null) {
				observer.onUpdate(params, takeSnapshot());
			}
		}
		
	};

	public void start() {
		// With a null or empty cid, start does nothing and no callbacks ever fire.
		if (!TextUtils.isEmpty(cid)) {
			EmotionFileStruct.EmotionSuffix suffix = null;
			switch (type) {
			case b:
				suffix = EmotionFileStruct.EmotionSuffix.b;
				break;

			case gif:
				suffix = EmotionFileStruct.EmotionSuffix.gif;
				break;

			case s:
				suffix = EmotionFileStruct.EmotionSuffix.s;
				break;

			case sound:
				suffix = EmotionFileStruct.EmotionSuffix.sound;
				break;

			case zip:
			case icon:
			default:
				break;
			}

			// zip and icon types have no suffix: they go into the cid's own directory, named from
			// cid and url. Entry types go into their suffix folder under the cid, named from id
			// and the suffix.
			if (suffix == null) {
				storePath = EmoiFileCache.getCidDir(cid);
				if (type == DownloadType.zip) {
					fileName = EmoiFileCache.buildZipName(cid, url);
				} else {
					fileName = EmoiFileCache.buildIconName(cid, url);
				}
			} else {
				storePath = EmoiFileCache.getFolderPath(cid, suffix.getFolder());
				fileName = EmoiFileCache.buildEntryName(id, suffix);
			}
			
			Logger2.debug(TAG, "mStorePath: " + storePath + ", mFileName: " + fileName + ", mUrl: " + url);

			/*
			 * 如果文件已经存在，则删除文件
			 */
			File tempFile = new File(storePath, fileName);
			// Clears an earlier copy so the new download is not mixed with an old file.
			if (tempFile.exists() && tempFile.isFile()) {
				tempFile.delete();
			}

			downloader = new FileDownloaderTask(HttpClientFactory.getReadClient());
			downloader.setCheckLength(true);
			downloader.setListener(callback);
			downloader.startDownload(url, storePath, fileName);
		}
	}

	public void cancel() {
		// A no-op before start, or when start skipped the download for an empty cid.
		if ( downloader != null) {
			downloader.cancel();
		}
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public DownloaderData takeSnapshot() {
		// Moves the previous snapshot's status into preStatus before storing the current one.
		// Example: Start reported, then Downloading, gives preStatus Start and status Downloading;
		// a second Downloading then gives Downloading for both.
		if ( data.preStatus != data.status ) {
			data.preStatus = data.status;
		}
		data.status = this.status;
		// The same object is returned each time, so a later event overwrites what an earlier
		// observer call received.
		return this.data;
	}
	public static class DownloaderData {
		/**
		 * Remains -1 until onHeaders reports the total length; progress and length come from each
		 * onProgress event.
		 */
		public long totalLength = -1;
		public long length = 0;
		public int progress = 0;
		public String fileDir;
		public String fileName;
		public FileDownloaderTask.DownloaderError error;
		public DownloadStatus preStatus;
		public DownloadStatus status;
		
		@Override
		public String toString() {
			return "DownloaderData [totalLength=" + totalLength + ", length="
					+ length + ", progress=" + progress + ", fileDir="
					+ fileDir + ", fileName=" + fileName + ", error=" + error
					+ ", preStatus=" + preStatus + ", status=" + status + "]";
		}
		
	}

	public interface StatusListener {
		public void onUpdate(HashMap<String, Object> params, DownloaderData data);
	}
	
	public void setObserver(StatusListener obs) {
		this.observer = obs;
	}

	/**
	 * A download moves through Init on start, Start on headers and Downloading on each progress
	 * event, and ends in Success, Error or Cancel.
	 */
	public static enum DownloadStatus {
		Init, Success, Error, Start, Cancel, Downloading;
	}

	public static enum DownloadType {
		sound, gif, b, s, icon, zip
	}

}
