package unnamed;

import android.content.Context;

import java.io.Serializable;

/**
 * Wraps DataCache.put so it runs on the async pool. It holds the application context that putAsync
 * passes in.
 */
final class PutCacheTask implements Runnable {
	public static Runnable create(Context context, String key, Serializable object) {
		return new PutCacheTask(context, key, object);
	}

	private final Context context;
	private final Serializable object;
	private final String key;

	private PutCacheTask(Context context, String key, Serializable object) {
		this.context = context;
		this.key = key;
		this.object = object;
	}

	@Override
	public void run() {
		DataCache.put(context, key, object);
	}

}
