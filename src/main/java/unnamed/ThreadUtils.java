/*
 * Blocks on join or wait and retries after each interrupt, swallowing it; the wait variant needs
 * the caller to hold the object's monitor.
 */
package unnamed;

public class ThreadUtils {

	public static void joinUninterruptibly(Thread thread) {
		while(true)
			try {
				thread.join();
				break;
			} catch (InterruptedException ex) {
				// ignore
			}
	}

	public static void waitUninterruptibly(Object object) {
		while(true)
			try {
				object.wait();
				break;
			} catch (InterruptedException ex) {
				// ignore
			}
	}
}
