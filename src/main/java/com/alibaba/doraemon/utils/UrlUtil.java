package com.alibaba.doraemon.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * URL helpers.
 */
public class UrlUtil {

    /**
     * The MIME type the extension of the URL's path names (query and fragment left out), or ""
     * when there is none or it is unknown.
     */
    public static String getMimeType(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            return "";
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            if ("jpg".equals(ext) || "jpeg".equals(ext)) {
                type = "image/jpeg";
            } else if ("png".equals(ext) || "gif".equals(ext) || "webp".equals(ext) || "bmp".equals(ext)) {
                type = "image/" + ext;
            }
        }
        return type == null ? "" : type;
    }

    /** Scheme, host and path of the URL, without port, query or fragment. */
    public static String simplifyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPath() == null ? "" : uri.getPath());
    }
}
