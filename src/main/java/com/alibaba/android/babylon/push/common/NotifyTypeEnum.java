/*
 * Maps each push notification type to the string getValue returns, covering friends, messages,
 * event notices, feed updates, upgrades and operations pushes. Most values are lowercase words,
 * but EVENT_POST_UPDATE and DYNAMIC_POST_UPDATE use the numeric strings 1 and 2.
 */
package com.alibaba.android.babylon.push.common;

/**
 * 推送的通知类型
 */
public enum NotifyTypeEnum {
    FRIEND("friend"),
    CONTACTS_FRIEND("contacts_friend"),
    NOTIFICATION("notification"),
    REMIND("remind"), //通知属性公共定义

    MESSAGE("message"),
    PUBMESSAGE("pubmessage"),
    MOMO("momo"),
    EVENTNOTICE("eventnotice"), //乐群公共消息，比如踢人

    //新的范围动态（以前的是圈子动态）
    EVENT_POST_UPDATE("1"),
    //人画像动态
    DYNAMIC_POST_UPDATE("2"),

    //升级相关
    UPGRADE_NORMAL("normal"),       //常规升级消息
    UPGRADE_PUSH("upgrade_push"),   //升级包常规推送
    CLEAR_UPGRADE_FLAG("pull_enable"), //拉升级标志定
    //运维相关
    //运维（运营在后台点击推送）
    OPERATE("operate"),
    //运维（推送打开h5）
    OPEN_URL("open_url"),
    //清楚乐群活动缓存信息
    CLEARE_EVENT_WEBVIEW_CACHE("refresh");

    private String value;

    NotifyTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
