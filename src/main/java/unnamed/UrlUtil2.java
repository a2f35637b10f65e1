package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.Locale;
import java.util.Map;

/**
 * Host and cookie helpers of the web screens.
 */
public class UrlUtil2 {

    /**
     * The host of the URL, lower case; null when it has none.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        return host == null ? null : host.toLowerCase(Locale.US);
    }

    public static String extractDomain(String url) {
        return getHost(url);
    }

    /**
     * The site the URL belongs to: the last two labels of its host ("m.example.com" gives
     * "example.com"); an address of digits is kept whole.
     */
    public static String getDomain(String url) {
        String host = getHost(url);
        if (host == null) {
            return null;
        }
        if (host.matches("[0-9.]+")) {
            return host;
        }
        String[] labels = host.split("\\.");
        if (labels.length <= 2) {
            return host;
        }
        return labels[labels.length - 2] + "." + labels[labels.length - 1];
    }

    /**
     * Sets the cookies for the URL's site in the web views' cookie store.
     */
    public static void setCookies(Context context, String url, Map<String, String> cookies) {
        if (TextUtils.isEmpty(url) || cookies == null) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        String domain = getDomain(url);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            String value = cookie.getKey() + "=" + (cookie.getValue() == null ? "" : cookie.getValue());
            if (domain != null) {
                value += "; domain=" + domain + "; path=/";
            }
            manager.setCookie(url, value);
        }
        manager.flush();
    }

    /**
     * Removes every cookie of the web views (sign-out).
     */
    public static void clearCookies(Context context) {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(null);
        manager.flush();
    }
}
