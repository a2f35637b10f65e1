package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.doraemon.utils.UrlUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * URL helpers of the web page cache and the picture viewers.
 */
public class UrlUtils {

    /**
     * File types that do not change once published: they are cached for a long time and always
     * fetched directly.
     */
    private static final Set<String> STATIC_TYPES = new HashSet<String>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "svg", "ico", "woff", "woff2", "ttf", "eot"));

    private static String extension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    private static boolean isHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isStaticResource(String url) {
        return isHttp(url) && STATIC_TYPES.contains(extension(url));
    }

    /**
     * Whether a page's request goes through the local page cache: web files whose type is known
     * (pages, scripts, styles, pictures).
     */
    public static boolean shouldIntercept(String url) {
        return isHttp(url) && !TextUtils.isEmpty(getMimeType(url));
    }

    public static String getMimeType(String url) {
        return UrlUtil.getMimeType(url);
    }

    /**
     * The file name of the resource, the name its load time is recorded under.
     */
    public static String getResourceName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String last = Uri.parse(url).getLastPathSegment();
        return last == null ? "" : last;
    }

    /**
     * Picture links on the image CDN redirect to the stored file and are followed; other pages
     * hand their redirects to the web view.
     */
    public static boolean isRedirectAllowed(String url) {
        return BigPicUtils.isBigPicUrl(url);
    }

    /**
     * The screen-size form of a picture for viewing when the full picture is not asked for.
     */
    public static String toThumbnailUrl(String url) {
        return BigPicUtils.buildSizedUrl(url, 640, 640);
    }

    /**
     * The key the image loader keeps the picture under in memory.
     */
    public static String toCacheKey(String url) {
        return ImageUtils.toFullUrl(url);
    }
}
