package com.selrovel.sdk.android.common;

import java.nio.charset.Charset;

public class CharsetUtil {

    /**
     * The named charset, or UTF-8 when the name is empty or unknown here.
     */
    public static Charset getCharset(String charsetName) {
        if (charsetName != null && charsetName.length() > 0) {
            try {
                return Charset.forName(charsetName);
            } catch (IllegalArgumentException e) {
                // falls back below
            }
        }
        return Charset.forName("UTF-8");
    }
}
