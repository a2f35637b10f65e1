/*
 * On each broadcast, applies a proxy host and port taken from the first of urlConfig's URIs that
 * UrlHelper.parseUri resolves to a map.
 */
package android.taobao.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import unnamed.UriProvider;
import unnamed.UrlHelper;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private UriProvider urlConfig;

	@Override
	public void onReceive(Context context, Intent intent) {
		HashMap<String, String> map = null;
		Uri provider[] = urlConfig.getUris();
		for (int i=0; i<provider.length; i++) {

			if (provider[i] != null) {
				map = UrlHelper.parseUri(context, provider[i]);
			}

			// Because the loop stops at the first non-null map, map is null here whenever an
			// earlier entry was skipped.
			if (map != null) {
				String host = map.get("host");
				String port = map.get("port");

				UrlHelper.applyProxy(host, port);
				break;
			}
		}
	}
}
