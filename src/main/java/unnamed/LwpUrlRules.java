package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Which web requests of the LWP domains may go through the long-lived LWP channel: API calls and
 * page documents (static files such as images, scripts and styles keep plain HTTP), and the name
 * under which a page load is tracked.
 */
public final class LwpUrlRules {

    private static final String[] PAGE_SUFFIXES = {".htm", ".html", ".php", ".jsp"};

    private LwpUrlRules() {
    }

    /**
     * A JSON API call: a path under /api/ or ending in .json, or an "api" host.
     */
    public static boolean isApiUrl(String url) {
        Uri uri = parse(url);
        if (uri == null) {
            return false;
        }
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
        String path = lowerPath(uri);
        return host.startsWith("api.") || path.startsWith("/api/") || path.endsWith(".json");
    }

    /**
     * A page document: a path ending in a page suffix, or a folder ("/" or no extension).
     */
    public static boolean isPageUrl(String url) {
        Uri uri = parse(url);
        if (uri == null) {
            return false;
        }
        String path = lowerPath(uri);
        for (String suffix : PAGE_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        String last = uri.getLastPathSegment();
        return path.isEmpty() || path.endsWith("/") || (last != null && last.indexOf('.') < 0);
    }

    /**
     * Host and path of the url, without query and fragment, e.g. "m.example.com/a/b.html".
     */
    public static String toTrackingName(String url) {
        Uri uri = parse(url);
        if (uri == null) {
            return url == null ? "" : url;
        }
        return (uri.getHost() == null ? "" : uri.getHost()) + (uri.getPath() == null ? "" : uri.getPath());
    }

    private static Uri parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) ? uri : null;
    }

    private static String lowerPath(Uri uri) {
        return uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
    }
}
