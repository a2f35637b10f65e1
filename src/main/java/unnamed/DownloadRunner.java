package unnamed;

import android.app.Application;

/**
 * Feeds the image pool with downloads: while scheduled, the pool asks the listener for up to
 * count requests at a time and reports each result and progress back to it.
 */
public abstract class DownloadRunner {

	protected final String name;
	protected final Application context;
	protected final int count;
	protected final int cacheType;
	private DownloadRunner listener;
	private int inFlight = 0;

	public DownloadRunner(String prioritySuit, Application context, int count, int cacheType) {
		this.name = prioritySuit;
		this.context = context;
		this.count = count;
		this.cacheType = cacheType;
	}

	public void setListener(DownloadRunner listener) {
		this.listener = listener;
	}

	DownloadRunner getListener() {
		return listener;
	}

	/** Registers with the pool, paused until it is scheduled. */
	public void start() {
		ImagePool.getInstance().schedule(this, name, 2);
	}

	/** Downloads handed to the pool and not finished yet. */
	public synchronized int getQueueSize() {
		return inFlight;
	}

	synchronized boolean hasRoom() {
		return inFlight < Math.max(1, count);
	}

	synchronized void changeQueue(int delta) {
		inFlight += delta;
	}

	public abstract DownloadRequest nextRequest();

	public abstract void onDownloadResult(int result, String URI, int index);

	public abstract void onProgress(String desc, int current, int max, String imageHandler, int requestId);

	@Override
	public String toString() {
		return "DownloadRunner[" + name + "]";
	}
}
