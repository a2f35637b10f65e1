/*
 * Reports whether the device offers OpenGL ES 2.0 or later.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;

public abstract class GlUtils {

	public static void logOperation(String tag, String operation) {

	}

	public static boolean supportsGlEs2(Context context) {
		boolean glEs2Supported = false;
		// Only API levels above ECLAIR_MR1 are queried. reqGlEsVersion keeps the major version in
		// its upper 16 bits, so 0x20000 is 2.0, and 0x30000 passes too.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			final ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			final ConfigurationInfo configurationInfo = activityManager
					.getDeviceConfigurationInfo();
			if (configurationInfo.reqGlEsVersion >= 0x20000) {
				glEs2Supported = true;
			}
		}

		return glEs2Supported;
	}
}
