package android.taobao.util;

/**
 * A method that touches views was called off the main thread.
 */
public class CalledFromWrongThreadException extends RuntimeException {

	public CalledFromWrongThreadException() {
		super("Only the main thread may call this method.");
	}
}
