package com.cyrarex.kakalib.util;

import android.content.Context;
import android.net.Uri;

/**
 * Opens the shopping client's search list for a keyword, or the search page in a browser when
 * the client is not installed.
 */
public class KakaLibCallTaoBaoClientUtil {

    private static final String CLIENT_PACKAGE = "com.taobao.taobao";

    public static void goTaobaoClientSearchListActivity(Context context, String keyword) {
        String q = Uri.encode(keyword == null ? "" : keyword);
        if (KaKaLibUtils.isAppInstalled(context, CLIENT_PACKAGE)) {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("taobao://s.taobao.com/search?q=" + q));
            intent.setPackage(CLIENT_PACKAGE);
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            KaKaLibUtils.openAnUrlByBrowser(context, "http://s.m.taobao.com/search.htm?q=" + q);
        }
    }
}
