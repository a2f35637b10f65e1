package com.selrovel.protocol;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Values joined by one space, and text split on runs of whitespace.
 */
public final class WhiteSpace {

    public static String join(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public static Iterator<String> split(String value) {
        String trimmed = value.trim();
        return trimmed.isEmpty()
                ? Arrays.<String>asList().iterator()
                : Arrays.asList(trimmed.split("\\s+")).iterator();
    }

    private WhiteSpace() {}
}
