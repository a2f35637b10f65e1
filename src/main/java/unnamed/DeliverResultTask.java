package unnamed;

import rx.functions.Action1;

final class DeliverResultTask implements Runnable {
	private final Action1 callback;
	private final Object result;

	private DeliverResultTask(Action1 callback, Object result) {
		this.callback = callback;
		this.result = result;
	}

	public static Runnable create(Action1 callback, Object result) {
		return new DeliverResultTask(callback, result);
	}

	/**
	 * Runs on the main thread. The callback gets null when nothing was cached, and the raw Action1
	 * leaves the type unchecked.
	 */
	@Override
	public void run() {
		callback.call(result);
	}
}
