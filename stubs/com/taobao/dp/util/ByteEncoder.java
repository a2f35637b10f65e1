// Stands in for com.taobao.dp.util.ByteEncoder of the device-security SDK: writes bytes as
// lower-case hex text, two digits a byte.
package com.taobao.dp.util;

public class ByteEncoder {

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
