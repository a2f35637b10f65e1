/*
 * Runs periodic disk and cache usage reports on one shared Timer configured from UtTracker.config.
 * restartUploads cancels any running timer and schedules the tasks afresh, so the latest config
 * takes effect.
 */
package unnamed;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class UploadTimer {
	public static Timer timer = null;

	private static void scheduleUploads(final Context context) {
		if(UtTracker.config == null){
			return;
		}

		// Nothing is scheduled when tracking status is off, so a restart under such a config
		// leaves uploads stopped. Rates are in seconds and serve as both first delay and period: a
		// rate of 60 runs the task after 60000 ms and then every 60000 ms. A rate of zero makes
		// Timer.schedule throw IllegalArgumentException.
		if (UtTracker.config.getTrack().getStatus() && timer == null) {
			timer = new Timer();

			if (UtTracker.config.getTrack().getDisk())
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						UsageReporter.reportDiskUsage();

					}
				}, UtTracker.config.getTrack().getDiskUTRate() * 1000, UtTracker.config.getTrack().getDiskUTRate() * 1000);

			if (UtTracker.config.getTrack().getCache())
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						UsageReporter.reportCacheUsage(context);
					}
				}, UtTracker.config.getTrack().getCacheUTRate() * 1000, UtTracker.config.getTrack().getCacheUTRate() * 1000);
		}


	}

	public static synchronized void restartUploads(boolean isPush, Context context) {
		// a push only restarts a timer that is already running
		if(isPush && (timer == null)){
			return;
		}
		if (timer != null) {
			timer.cancel();
			// Cleared after cancel so that scheduleUploads sees no timer and creates a new one; a
			// cancelled Timer cannot take new tasks.
			timer = null;
		}
		scheduleUploads(context);
	}
}
