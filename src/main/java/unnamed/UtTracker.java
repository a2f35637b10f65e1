/*
 * Keeps the tracking config and a lazily created SDK object whose commitEvent overloads all
 * forward their arguments unchanged to StatsTracker. startTracking pushes the current config into
 * the SDK and StatsTracker and restarts the upload timers. shouldSample draws a random number
 * against the configured rate.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.common.lwut.LWConfigBean;
import com.selrovel.sdk.android.lwut.LWSdkCustomUT;

public class UtTracker {
	public static boolean enabled = true;
	public static LWConfigBean config;
	public static LWSdkCustomUT sdk;

	public static LWSdkCustomUT getSdk() {
		if (sdk == null) {
			sdk = new LWSdkCustomUT() {

				@Override
				public void commitEvent(int eventId, Object arg1, Object arg2, Object arg3, String... args) {
					StatsTracker.commitEvent(eventId, arg1, arg2, arg3, args);
				}

				@Override
				public void commitEvent(int eventId, Object arg1, Object arg2, Object arg3) {
					StatsTracker.commitEvent(eventId, arg1, arg2, arg3);
				}

				@Override
				public void commitEvent(int eventId, Object arg1, Object arg2) {
					StatsTracker.commitEvent(eventId, arg1, arg2);
				}

				@Override
				public void commitEvent(int eventId, Object arg1) {
					StatsTracker.commitEvent(eventId, arg1);
				}

				@Override
				public void commitEvent(int eventId) {
					StatsTracker.commitEvent(eventId);
				}
			};
			// Without a config, the SDK is initialised with every switch off and a rate of 0.
			if(config == null){
				sdk.initConfig(61002, false, false, false, 0);
			}else{
				sdk.initConfig(61002, config.getTrack().getStatus(),
					config.getTrack().getError(), config.getTrack().getPerf(), config.getTrack().getRate());
			}
		}
		return sdk;
	}

	public static void startTracking(Context context){
		startTrackingPush(false, context);
	}


	public static void startTrackingPush(boolean isPush, Context context){
		// sdk and config are dereferenced without checks, so getSdk must have created the SDK and
		// config must be set before this runs.
		sdk.initConfig(61002, config.getTrack().getStatus(),
			config.getTrack().getError(), config.getTrack().getPerf(), config.getTrack().getRate());
		StatsTracker.configure(61002,
				config.getTrack().getStatus(), config.getTrack().getError(), config.getTrack().getPerf(),
				config.getTrack().getRate());

		UploadTimer.restartUploads(isPush, context);
	}


	public static boolean shouldSample() {
		// Math.random is below 1, so r ranges from 0 to 99. A rate of 30 passes for r from 0 to
		// 29, about 30 percent of calls. A rate of 0 never passes, 100 or more always passes, and
		// a null config always fails.
		int r = (int) (Math.random() * 100);
		return (config != null) && (r < config.getTrack().getRate());
	}



}
