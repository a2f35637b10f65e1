package unnamed;

import java.util.Locale;

/**
 * Sorts a web page's request by the suffix of its url path (query and fragment left out): a page
 * (html), an image, or another static resource (script, style sheet, font, ...). The web view's
 * cache serves images and resources, and refreshes pages.
 */
public class ResourceTypes {

    private static final String[] PAGE_SUFFIXES = {"html", "htm", "shtml", "xhtml"};

    private static final String[] IMAGE_SUFFIXES = {"png", "jpg", "jpeg", "gif", "webp", "bmp", "ico"};

    private static final String[] RESOURCE_SUFFIXES = {"js", "css", "json", "woff", "ttf", "eot", "svg", "mp3", "manifest"};

    public static boolean isPage(String url) {
        return hasSuffix(url, PAGE_SUFFIXES);
    }

    public static boolean isImage(String url) {
        return hasSuffix(url, IMAGE_SUFFIXES);
    }

    public static boolean isResource(String url) {
        return hasSuffix(url, RESOURCE_SUFFIXES);
    }

    private static boolean hasSuffix(String url, String[] suffixes) {
        String suffix = suffixOf(url);
        if (suffix == null) {
            return false;
        }
        for (String item : suffixes) {
            if (item.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    private static String suffixOf(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < slash || dot == path.length() - 1) {
            return null;
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }
}
