package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Network helpers for connecting over the carrier's network: the kind of connection in use, and
 * the HTTP proxy that the carrier's access point asks for.
 */
public class UrlHelper {

    /**
     * "wifi" over Wi-Fi, "gprs" over the mobile network, "none" without a connection.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "gprs";
    }

    /**
     * Reads the proxy of the current access point from an APN provider uri: a map with "host"
     * and "port", or null when the access point has no proxy or cannot be read.
     */
    public static HashMap<String, String> parseUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"proxy", "port"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String host = cursor.getString(0);
                String port = cursor.getString(1);
                if (!TextUtils.isEmpty(host)) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("host", host);
                    map.put("port", TextUtils.isEmpty(port) ? "80" : port);
                    return map;
                }
            }
        } catch (Exception e) {
            Logger2.error("UrlHelper", "parseUri " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Makes HTTP connections of this process go through host:port; a null or empty host clears
     * the proxy.
     */
    public static void applyProxy(String host, String port) {
        if (TextUtils.isEmpty(host)) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", TextUtils.isEmpty(port) ? "80" : port);
        }
    }
}
