/*
 * Reports whether the device has an active network connection that is currently available, using
 * ConnectivityManager.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils2 {

	/**
	 * 检查当前网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean netStatus = false;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectManager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null and the method returns false.
		if (connectManager.getActiveNetworkInfo() != null) {
			netStatus = connectManager.getActiveNetworkInfo().isAvailable();
		}
		return netStatus;
	}

}
