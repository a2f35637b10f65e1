/*
 * Maps the network type name to a code: "10" for wifi, "1" otherwise.
 */
package unnamed;

import android.content.Context;

public class NetworkType2 {

	public static String getNetworkType(Context context) {
		String ret = "1";
		String netName = NetworkUtils3.getNetworkTypeName(context);
		if("wifi".equals(netName)){
			ret = "10";
		}
		return ret;
	}

}
