package unnamed;

import android.content.Context;

import rx.functions.Action1;

final class GetCacheTask implements Runnable {
	private final Context context;
	private final String key;
	private final Action1 callback;

	public static Runnable create(Context context, String key, Action1 callback) {
		return new GetCacheTask(context, key, callback);
	}

	private GetCacheTask(Context context, String key, Action1 callback) {
		this.context = context;
		this.key = key;
		this.callback = callback;
	}

	/**
	 * Reads the cache off the main thread, then posts the result to the main thread through the
	 * shared handler.
	 */
	@Override
	public void run() {
		final Object result = DataCache.get(context, key);
		DataCache.getMainHandler().post(DeliverResultTask.create(callback, result));
	}
}
