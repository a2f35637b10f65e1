/*
 * Maps each push message type to the string getValue returns, for pushes about unread counts,
 * sessions, feeds, friend changes, read receipts, config and upgrades. Names and values do not
 * always match: NEW_FEEDS is new_feed and MSG_READ is message_read.
 */
package com.alibaba.android.babylon.push.common;

/**
 * 推送的普通消息类型（不用于通知栏）
 */
public enum PushMessageTypeEnum {
    NOTICE("notice"),
    //未读数
    SESSION("session"),
    //会话更新
    SESSION_MODIFIED("session_modified"),
    //新的动态
    NEW_FEEDS("new_feed"),
    //添加好友确认
    FRIEND_CONFIRM("friend_confirm"),
    //好友关系更新
    FRIEND_UPDATE("friend_update"),
    //关系聚集过程中产生次类的推送
    FRIEND_GLUE_ALERT("friend_glue_alert"),
    //好友删除
    FRIEND_DELETE("friend_delete"),
    //好友分组映射
    FRIEND_GROUP_MAPPING("friend_group_mapping"),
    //直发助手消息数据
    DS_MESSAGE("ds_message"),
    MSG_READ("message_read"),
    CONFIG("config"),
    UPGRADE("upgrade"),
    //获取到实际推送内容不为空时的广播
    CONTENT_UPDATE("content_update");
    private String value;

    PushMessageTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
