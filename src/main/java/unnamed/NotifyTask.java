/*
 * Reports a finished file to the listener's onLoadSuccess, whether run on the local executor or
 * posted to a handler.
 */
package unnamed;

import java.io.File;

public class NotifyTask implements Runnable {

	private final File file;
	private final LoadListener listener;

	public NotifyTask(File file, LoadListener listener) {
		this.file = file;
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.onLoadSuccess(file);
	}

}
