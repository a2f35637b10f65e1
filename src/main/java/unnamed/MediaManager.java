/*
 * Holds one process-wide PlayerEngine and PhoneStateMonitor behind a singleton that init creates
 * from a Context, and getInstance throws until init has run. It forwards completion and prepared
 * listeners to the engine, reports the monitor's ringing flag, and stops playback by releasing the
 * engine.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

public class MediaManager {
	private static MediaManager instance;

	/**
	 * Static and created only while null, so every MediaManager instance shares it and it outlives
	 * any one of them.
	 */
	public static PlayerEngine player = null;

	public PhoneStateMonitor phoneMonitor;




	public static MediaManager init(Context context){
		if(instance == null){
			instance = new MediaManager(context);
		}
		return instance;
	}

	private MediaManager(Context context) {
		if (player == null) {
			player = new PlayerEngine(context);
		}
		if (phoneMonitor == null) {
			phoneMonitor = new PhoneStateMonitor(context);
		}
	}

	public static synchronized MediaManager getInstance() {
		if(instance == null){
			throw new IllegalArgumentException("bblmedia need init");
		}
	    return instance;
	}

	public boolean isCallRinging() {
		return phoneMonitor != null ? phoneMonitor.isRinging() : false;
	}

	public void stop() {
		if (player != null) {
			try {
				// Any Throwable from release is swallowed, so stop never throws.
				player.release();
			} catch (Throwable e) {}
		}

	}



	public void setOnCompletionListener(OnCompletionListener listener) {
		if (player != null) {
			player.setOnCompletionListener(listener);
		}
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		if (player != null) {
			player.setOnPreparedListener(listener);
		}
	}


}
