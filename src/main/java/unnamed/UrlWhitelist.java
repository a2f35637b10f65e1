/*
 * Decides whether URLs may be loaded. isAllowedUrl rejects a fixed set of exact URLs and URL
 * prefixes. isWhiteLink accepts three kinds of URL: one marked as not needing login, a local file
 * under the H5 root directory, or one whose host equals or is a subdomain of a whitelisted domain.
 * The domain list is loaded from the cache on first need and kept in a static field for later
 * calls.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Whitelist for urls.
 */
public class UrlWhitelist {

    /**
     * Loaded whenever it is null or empty, so an empty cache result is retried on every call.
     */
    private static String[] hostWhitelist;

    public static boolean isAllowedUrl(String url) {
        // A null URL passes: it matches none of the exact values, and the prefix checks skip it.
        return
                !"http://u.m.shop-app.example/reg/retrieve_pwd_index.htm".equals(url) &&
                !"http://m.social-app.example/market/h5/widget/help/emo.php".equals(url) &&
                !"http://m.social-app.example/market/app/app-slide-test.php".equals(url) &&
                (url == null || !url.startsWith("https://files.social-app.example/h5/springfestival2018/index.html?")) &&
                (url == null || !url.startsWith("http://m.social-app.example/market/app/plead.php?showmenu=false"));
    }

    /**
     * Whether the url is a white link: a page that does not need login, a local H5 file,
     * or a url whose domain is one of the whitelisted domains or a subdomain of one.
     */
    public static boolean isWhiteLink(final Context context, final String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            final Uri uri = Uri.parse(url);
            if (uri != null) {
                try {
                    // Any isLogin value other than the exact string "true", such as "false" or
                    // "TRUE", makes the URL a white link. A missing or empty value falls through
                    // to the other checks.
                    String isLogined = uri.getQueryParameter("isLogin");
                    if (!TextUtils.isEmpty(isLogined)) {
                        boolean isLogin = "true".equals(isLogined) ? true : false;
                        if (!isLogin) {
                            result = true;
                            return result;
                        }
                    }
                } catch (UnsupportedOperationException e) {
                    // Thrown for uris that have no query part.
                    Logger2.errorOrFile("WHITELINK", "iswhitelink error:"+url, e, true);
                    return result;
                }
                if ("file".equals(uri.getScheme())) {
                    if (!TextUtils.isEmpty(uri.getPath())) {
                        // The ".." segment check keeps a path that starts with the root directory
                        // from climbing out of it.
                        if (uri.getPath().startsWith(H5Updater.getRootDir())
                                && !uri.getPathSegments().contains("..")) {
                            result = true;
                            return result;
                        }
                    }
                }
                if (hostWhitelist == null || hostWhitelist.length == 0) {
                    hostWhitelist = WhiteLinkCache.loadDomains(context);
                    if (hostWhitelist == null || hostWhitelist.length == 0) {
                        return result;
                    }
                }
                final String host = UrlUtil2.extractDomain(url);
                if (!TextUtils.isEmpty(host)) {
                    for (String px : hostWhitelist) {
                        if (!TextUtils.isEmpty(px) && isHostInDomain(host, px.trim())) {
                            result = true;
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    private static boolean isHostInDomain(final String host, final String domain) {
        final String h = host.toLowerCase(Locale.US);
        String d = domain.toLowerCase(Locale.US);
        // A leading dot is dropped, so ".b.c" and "b.c" both match host "b.c" and "a.b.c". Neither
        // matches "xb.c", because the suffix test includes the dot.
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (TextUtils.isEmpty(d)) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }
}
