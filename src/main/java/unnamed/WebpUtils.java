/*
 * Decides whether an image URL should be rewritten to a WebP variant by appending a "_.webp"
 * suffix, and recognizes WebP data by its header bytes.
 */
package unnamed;

import android.os.Build;

public class WebpUtils {

    /**
     * Fixed once at class load from the device's API level.
     */
    private static boolean WEBP_ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;

    public static boolean isWebpUri(String uri) {
        if (uri == null) {
            return false;
        } else {
            return uri.endsWith("_.webp");
        }
    }

    public static boolean shouldUseWebp(String uri) {
        // Rewriting applies only to non-null, non-GIF URLs that are not already suffixed and that
        // contain a /tfs/ or /media/ path. For example, ".../media/a.jpg" becomes
        // ".../media/a.jpg_.webp".
        return WEBP_ENABLED
                && !isWebpUri(uri)
                && uri != null
                && !uri.endsWith(".gif")
                && (uri.indexOf("/tfs/") != -1 || uri.indexOf("/media/") != -1);
    }

    public static boolean isWebpData(byte[] data) {
        // the header is read from bytes 8..11
        if (data == null || data.length < 12) {
            return false;
        }

        byte[] header = new byte[4];
        System.arraycopy(data, 8, header, 0, 4);
        String webpHeader = new String(header);

        return "WEBP".equals(webpHeader);
    }

    public static String toWebpUrl(String url) {
        // URLs that fail any of the checks, including null, are returned unchanged.
        return shouldUseWebp(url) ? (url + "_.webp") : url;
    }

}
