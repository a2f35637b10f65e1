/*
 * Maps each kind of event notification to the lowercase string code that getValue returns; the
 * enum holds no other state or behaviour.
 */
package com.alibaba.android.babylon.biz.notification.common;

public enum  EventNotificationTypeEnum {

    INVITE("invite"),
    APPLY_FOR("apply_for"),
    APPLY_FOR_SUB("apply_for_sub"),
    AT_REMIND("at_remind"),
    COMMENT("comment"),
    COMMENT_AT("comment_at"),
    CIRCUSEE("circusee"),
    EVENT_DEPUTY("event_deputy"),
    EVENT_KNOCK_SET("event_knock_set"),
    EVENT_KNOCK_HAS_SET("event_knock_has_set");

    private String value;

    private EventNotificationTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


}
