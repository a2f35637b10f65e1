package com.alibaba.android.babylon.push;

import java.nio.charset.Charset;

/**
 * Turns a pushed payload into its text: the bytes read as UTF-8. A null payload gives "".
 */
public class Payload2String {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String byteArry2String(byte[] payload) {
        if (payload == null) {
            return "";
        }
        return new String(payload, UTF8);
    }
}
