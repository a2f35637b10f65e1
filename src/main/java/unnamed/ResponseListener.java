/*
 * Callback through which a finished download delivers its body, its headers and the lock to
 * release.
 */
package unnamed;

import java.util.Map;

public interface ResponseListener {
	public void onResponse(byte[] data, Map<String, String> headers, ResLock lock);
}
