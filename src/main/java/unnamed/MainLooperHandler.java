package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the given looper (the main one, as its callers pass) that hands messages to the
 * callback.
 */
public class MainLooperHandler extends Handler {

	public MainLooperHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}
}
