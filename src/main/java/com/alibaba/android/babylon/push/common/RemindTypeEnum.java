/*
 * Pairs the two remind types, DYNAMIC and EVENT, with the strings getValue returns.
 */
package com.alibaba.android.babylon.push.common;

public enum RemindTypeEnum {

    //提醒的类型
    //dynamic动态，event圈子
    DYNAMIC("dynamic"),
    EVENT("event");

    private String value;

    RemindTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
