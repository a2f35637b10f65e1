package com.alibaba.doraemon.performance;

/**
 * Hands out empty string builders.
 */
public class DDStringBuilderProxy {

    public static DDStringBuilder getDDStringBuilder() {
        return new DDStringBuilder();
    }
}
