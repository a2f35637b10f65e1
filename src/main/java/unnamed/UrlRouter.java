/*
 * Routes a URL string to a screen. The app's own scheme goes straight to a VIEW intent, and two
 * in-app page prefixes become internal navigations carrying feed or event ids. Shopping links may
 * open installed third-party apps, and any other URL is URL-encoded into an in-app web page deep
 * link. The class also checks for installed packages, extracts ids with regex lists, builds small
 * JSON extra strings by concatenation and reads the app's version name.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统级别的工具类.
 **/
public class UrlRouter {
    private static String TAG = "SystemUtils";
    /** 天猫商品页可能的URL. */
    private static String TMALL_ITEM_PATTERNS[] = {
            "(?i)^http[s]?://a\\.m\\.tmall\\.com/i(\\d+)\\.htm",
            "(?i)^http[s]?://detail\\.tmall\\.com.*id=(\\d+).*",
            "(?i)^http[s]?://detail\\.m\\.tmall/item\\.htm.*id=(\\d+).*",
            "(?i)^http[s]?://detail\\.tmall\\.com/item\\.htm.*id=(\\d+).*" };

    /** 天猫商店页可能的URL. */
    private static String TMALL_SHOP_PATTERNS[] = {
            "(?i)^http[s]?://shop\\.m\\.tmall.com/shop/shop_index\\.htm.*shop_id=(\\d+).*",
            "(?i)^http[s]?://shop\\.m\\.taobao.com/shop/shop_index\\.htm.*shop_id=(\\d+).*" };

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is treated as not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // default false
            isInstalled = false;
        }

        return isInstalled;
    }

    public static void openUrl(Activity context, String url) {
        openUrl(context, url, null);
    }

    /**
     * extraParams is appended unencoded, and only on the web page fallback. The other branches
     * ignore it.
     */
    public static void openUrl(Activity context, String url, String extraParams) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Any URL with a non-empty lwfrom query parameter is logged as a share open, whichever
            // branch handles it next.
            if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("lwfrom"))) {
                StatsTracker.clickButtonWithArgs("share_open", new String[]{"share_source=" + uri.getQueryParameter("lwfrom")});
            }

            if (uri != null) {
                String scheme = uri.getScheme();
                // Branch order matters. The scheme is checked first, then the two page prefixes by
                // exact leading text, then third-party apps, and the web page comes last.
                if ("selrovel".equals(scheme)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } else if (url.startsWith("http://www.app.example/event/feed.htm")) {
                    String feedId = uri.getQueryParameter("feedId");
                    String userId = uri.getQueryParameter("userId");
                    // feedId and userId are passed even when null. Unlike the event branch, there
                    // is no emptiness check here.
                    UriRouter.openPathWithAction(context, R.string.vi, FeedExtraSetter.create(feedId, userId));
                } else if (url.startsWith("http://www.app.example/event/share.htm")) {
                    String eventId = uri.getQueryParameter("eventId");
                    if (!TextUtils.isEmpty(eventId)) {
                        // Without an eventId, this URL opens nothing.
                        UriRouter.openPathWithAction(context, R.string.vl, EventExtraSetter.create(eventId));
                    }
                } else {
                    // The first shopping app is tried only for URLs with its mobile prefix. If its
                    // launch intent is null, routing moves on to the next checks.
                    if (url.startsWith("http://a.m.taobao.com/") && isPackageInstalled(context, "com.taobao.taobao")) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.taobao.taobao");
                        if (intent != null) {
                            Uri data = Uri.parse(url);
                            intent.setData(data);
                            context.startActivity(intent);
                            return;
                        }
                    }
                    if (isPackageInstalled(context, "com.tmall.wireless")) {
                        // When both lists match, the shop id wins over the item id. With neither,
                        // routing falls through to the web page.
                        String shopid = matchFirstGroup(url, TMALL_SHOP_PATTERNS);
                        String itemid = matchFirstGroup(url, TMALL_ITEM_PATTERNS);
                        String tamllurl = "";
                        if (!TextUtils.isEmpty(shopid)) {
                            Intent intent = new Intent();
                            // The id holds only the digits captured by (\d+), so it is inserted
                            // into the app link as is.
                            tamllurl = "tmall://tmallclient/?{\"action\":\"internal:url=tmall://mobile.tmall.com/page/shopDetail?shopId=" + shopid + "\"}";
                            intent.setPackage("com.tmall.wireless");
                            intent.setData(Uri.parse(tamllurl));
                            intent.setAction("android.intent.action.VIEW");
                            context.startActivity(intent);
                            return;
                        } else if (!TextUtils.isEmpty(itemid)) {
                            Intent intent = new Intent();
                            tamllurl = "tmall://tmallclient/?{\"action\":\"internal:url=tmall://mobile.tmall.com/page/itemDetail?itemId=" + itemid + "\"}";
                            intent.setPackage("com.tmall.wireless");
                            intent.setData(Uri.parse(tamllurl));
                            intent.setAction("android.intent.action.VIEW");
                            context.startActivity(intent);
                            return;
                        }
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    try {
                        // The whole URL is encoded so it can sit inside the url parameter. For
                        // example, "a?b=1" becomes "a%3Fb%3D1".
                        url = URLEncoder.encode(url, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String params = "";
                    if (!TextUtils.isEmpty(extraParams)) {
                        params = "&extra=" + extraParams;
                    }
                    intent.setData(Uri.parse(
                            "selrovel://go/web_page?" + "url=" + url + params));
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Patterns are compiled on every call and tried in order. matches() requires the whole text to
     * match. The first non-null group 1 is returned, and null if nothing matches.
     */
    public static String matchFirstGroup(String text, String[] patterns) {
        for (String engine : patterns) {
            Pattern pattern = Pattern.compile(engine);
            Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                String groupValue = matcher.group(1);
                if (groupValue != null) {
                    return groupValue;
                }
            }
        }
        return null;
    }

    /**
     * For example, uid 42 gives {"authorUid":"42"}, and a null uid puts the text null between the
     * quotes.
     */
    public static String buildAuthorExtra(String uid) {
        return "{\"authorUid\":\"" + uid + "\"}";
    }

    /**
     * Empty fields are left out, and the comma appears only when both are present. ("42", "s1")
     * gives {"authorUid":"42","sessionId":"s1"}, ("", "s1") gives {"sessionId":"s1"}, and two
     * empties give {}.
     */
    public static String buildExtraJson(String uid, String sessionId) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");
        if (!TextUtils.isEmpty(uid)) {
            jsonBuilder.append("\"authorUid\":");
            jsonBuilder.append("\"");
            jsonBuilder.append(uid);
            jsonBuilder.append("\"");
        }
        if (!TextUtils.isEmpty(sessionId)) {
            if (!TextUtils.isEmpty(uid)) {
                jsonBuilder.append(",");
            }
            jsonBuilder.append("\"sessionId\":");
            jsonBuilder.append("\"");
            jsonBuilder.append(sessionId);
            jsonBuilder.append("\"");
        }

        jsonBuilder.append("}");
        return jsonBuilder.toString();
    }

    /**
     * 获取软件的版本名.
     *
     * @return the app version name, or an empty string if it cannot be found.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            // Looks up the app's own package info. A null versionName keeps the empty default.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi.versionName != null) {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
