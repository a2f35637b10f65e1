/*
 * Declares only a private native method taking paragraph, keyword and context word count.
 */
package com.alibaba.android.babylon.biz.localsearch.models;

public class Util {
    private static native String native_highlight_abstract(String paragraph, String keyword, int contextWordNum);
}
