/*
 * Only holds OverFlowException, a checked exception; because it is an inner class, building one
 * needs a FileBuffer instance.
 */
package android.taobao.filecache;

public class FileBuffer {
	public class OverFlowException extends Exception {

		public OverFlowException() {
		}

		public OverFlowException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public OverFlowException(String detailMessage) {
			super(detailMessage);
		}

		public OverFlowException(Throwable throwable) {
			super(throwable);
		}

	}
}
