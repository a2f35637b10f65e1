/*
 * Lists the extension keys of a notification value object, each tied to the camelCase string that
 * getValue returns.
 */
package com.alibaba.android.babylon.biz.notification.common;

public enum NotificationVOExtensionKeyEnum {

    ACCEPTED("accepted"),
    EVENTID("eventId"),
    EVENTNAME("eventName"),//事件名
    POSTID("postId"),
    EMOTION("emotion"),
    PUBLISHERID("publisherId");


    private String value;

    private NotificationVOExtensionKeyEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
