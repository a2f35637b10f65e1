/*
 * One-shot gate: threads calling await block until release is called, and status lets the
 * releasing side report failure as -1.
 */
package unnamed;

public class ResLock {
	public int status = 0;
	private boolean locked = true;

	public synchronized void await() {
		// Loops so that spurious wakeups and swallowed interrupts cannot let a waiter through
		// before release.
		while (locked) {
			try {
				wait();
			} catch (InterruptedException e) { }
		}
	}
	
	public synchronized void release() {
		// Releasing twice is harmless; only the first call wakes waiters.
		if (locked) {
			locked = false;
			notifyAll();
		}
	}
}
