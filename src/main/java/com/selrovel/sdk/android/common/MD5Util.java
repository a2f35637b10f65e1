package com.selrovel.sdk.android.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The MD5 of the UTF-8 bytes of text, as 32 hex digits (upper case when upperCase is set).
     */
    public static String md5(String text, boolean upperCase) {
        try {
            return md5(text.getBytes("UTF-8"), upperCase);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(byte[] data, boolean upperCase) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(data), upperCase);
    }

    /**
     * The MD5 of a file's content in lower-case hex, or null when it can't be read.
     */
    public static String md5sum(String filePath) {
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest(), false);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes, boolean upperCase) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        String hex = new String(out);
        return upperCase ? hex.toUpperCase() : hex;
    }
}
