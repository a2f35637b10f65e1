/*
 * Generic result callback: only onSuccess must be implemented, and the start, progress and error
 * hooks default to doing nothing.
 */
package unnamed;

public abstract class ResultCallback2<T> {

	public void onStart() {

	}

	abstract public void onSuccess(T result, int httpCode);
	
	public void onProgress(int progress) {
		
	}

	public void onError(int httpCode, String errMsg) {
		
	}
}
