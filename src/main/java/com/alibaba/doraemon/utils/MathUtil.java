package com.alibaba.doraemon.utils;

/**
 * Number checks.
 */
public class MathUtil {

    /** True when the text is a decimal number, such as "12", "-3" or "4.5". */
    public static boolean isRealNumber(String text) {
        return text != null && text.matches("[-+]?\\d+(\\.\\d+)?");
    }
}
