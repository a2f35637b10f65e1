package unnamed;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reading and writing the HTTP header values the web page cache uses: dates (RFC 1123),
 * Cache-Control max-age, and the type and charset of Content-Type.
 */
public final class HttpHeaderUtils {

    private static final String RFC_1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * The cache is written to the device's data partition; below this much free space it is off.
     */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    private HttpHeaderUtils() {
    }

    /**
     * Whether the page cache may store files: enough free space on the data partition.
     */
    public static boolean isCacheEnabled() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes() > MIN_FREE_BYTES;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static SimpleDateFormat rfc1123() {
        SimpleDateFormat format = new SimpleDateFormat(RFC_1123, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static String formatHttpDate(long millis) {
        return rfc1123().format(new Date(millis));
    }

    /**
     * Milliseconds of an RFC 1123 date; 0 when absent or unreadable.
     */
    public static long parseHttpDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0L;
        }
        try {
            return rfc1123().parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * max-age of a Cache-Control value in milliseconds; 0 when absent, no-cache or no-store.
     */
    public static long parseMaxAge(String cacheControl) {
        if (TextUtils.isEmpty(cacheControl)) {
            return 0L;
        }
        for (String part : cacheControl.split(",")) {
            String directive = part.trim().toLowerCase(Locale.US);
            if (directive.equals("no-cache") || directive.equals("no-store")) {
                return 0L;
            }
            if (directive.startsWith("max-age=")) {
                try {
                    return Math.max(0L, Long.parseLong(directive.substring("max-age=".length()).trim()) * 1000L);
                } catch (NumberFormatException e) {
                    return 0L;
                }
            }
        }
        return 0L;
    }

    /**
     * The media type of a Content-Type value, e.g. "text/html"; "" when absent.
     */
    public static String parseMimeType(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return "";
        }
        int semicolon = contentType.indexOf(';');
        String type = semicolon >= 0 ? contentType.substring(0, semicolon) : contentType;
        return type.trim().toLowerCase(Locale.US);
    }

    /**
     * The charset parameter of a Content-Type value; "" when absent.
     */
    public static String parseCharset(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return "";
        }
        for (String part : contentType.split(";")) {
            String parameter = part.trim();
            if (parameter.toLowerCase(Locale.US).startsWith("charset=")) {
                return parameter.substring("charset=".length()).replace("\"", "").trim();
            }
        }
        return "";
    }

    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("image/");
    }

    /**
     * Pages (HTML) change with each release of the site, so they keep a short expiry whatever
     * max-age they were served with.
     */
    public static boolean hasShortExpiry(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("text/html");
    }
}
