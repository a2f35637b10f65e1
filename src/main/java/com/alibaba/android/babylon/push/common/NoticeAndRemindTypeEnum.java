/*
 * Lists the post and event notice-and-remind types, each paired with the lowercase string that
 * getValue returns, for example EVENT_APPLY with event_apply.
 */
package com.alibaba.android.babylon.push.common;

public enum NoticeAndRemindTypeEnum {

    //新的推送提醒类型
    POST("post"),//新的post，一般特指，给人画像的
    POST_EMOTION("post_emotion"),
    EVENT("event"),
    EVENT_EMOTION("event_emotion"),
    EVENT_INVITE("event_invite"),//邀请并入 乐群
    EVENT_APPLY("event_apply"),//申请加入乐群
    EVENT_DEPUTY("event_deputy")//任命侧管
    ;

    private String value;

    NoticeAndRemindTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
