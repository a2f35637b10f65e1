/*
 * Two remind types, each carrying the string returned by getValue.
 */
package com.alibaba.android.babylon.model;

/**
 * 活动消息通知remindType的取值枚举
 */
public enum RemindTypeEnum {
    DYNAMIC("dynamic"),
    EVENT("event");

    private String value;

    private RemindTypeEnum(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
