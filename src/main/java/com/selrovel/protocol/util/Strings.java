package com.selrovel.protocol.util;

import java.io.UnsupportedEncodingException;
import java.util.List;

public final class Strings {

    public static final String UTF8 = "UTF8";

    public static byte[] toBytes(String value) {
        try {
            return toBytes(value, UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] toBytes(String value, String charset) throws UnsupportedEncodingException {
        return value.getBytes(charset);
    }

    public static String toString(byte[] bytes, String charset) throws UnsupportedEncodingException {
        return new String(bytes, charset);
    }

    public static String toString(byte[] bytes, int offset, int length, String charset) throws UnsupportedEncodingException {
        return new String(bytes, offset, length, charset);
    }

    public static String join(List<String> values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(value);
        }
        return sb.toString();
    }

    private Strings() {}
}
