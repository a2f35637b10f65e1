/*
 * Builds a GET-style URL by appending each name and value pair after a question mark, URL-encoding
 * only the values as UTF-8.
 */
package com.selrovel.sdk.android.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestURLUtil {

    public static String buildURL(String url, String[][] parameters) {
        StringBuilder stb = new StringBuilder();
        stb.append(url).append("?");
        // The flag places an ampersand only before the second and later pairs, so {{"a","1
        // 2"},{"b","x"}} yields url?a=1+2&b=x.
        boolean isFirst = false;

        try {
            for (String[] parametersSet : parameters) {
                if (!isFirst)
                    isFirst = true;
                else
                    stb.append("&");
                    stb.append(parametersSet[0]).append("=")
                            .append(URLEncoder.encode(parametersSet[1], "UTF-8"));

            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // Empty parameters give the base URL followed by a bare question mark.
        return stb.toString().trim();
    }
}
