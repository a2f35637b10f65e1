/*
 * Enum of string keys that label kinds of cached data. Each constant holds its key text, which
 * getValue reads back. Several keys end in an underscore, for example "27_" and "32_" on the
 * constants named as prefixes. Because the keys are strings, they can mix digits and other
 * characters.
 */
package com.alibaba.android.babylon.model;

/**
 * 主要记录各种数据的格式key
 */
public enum SelrovelDataType {
    FEED("10"),
    EVENT_ATTENTION("21"),
    EVENT_CREATE("22"),
    EVENT_PUB("100_"),
    EVENT_POST("23"),
    EVENT_INVITE("24"),
    EVENT_CHOOSE("25"),
    EVENT_COMMEND("26"),
    EVENT_DETAIL_PREFIX("27_"),
    USER_FRIEND("31"),
    USER_DETAIL_PREFIX("32_"),
    USER_PROFILE_PREFIX("33_"),
    NEW_USER_PROFILE_PREFIX("34_"),
    PRIVATE_MESSAGE("41"),
    CONVERSATION("42"),
    FRIEDN_ACTIVE("43"),
    FRIEND_RECOMMEND("44"),
    SYSTEM_NOFIFICATION("91"),
    FRIEND_NOFIFICATION("92"),
    BANNER("93"),     //广告banner
    FRIEND_REQUEST("94"), //好友请求
    LAST_UPATE_TIME("101"), //上一次更新公告以及菜单的时间
    LAST_SYNC_FRIENDS_TIME("103"), //上一次通讯录好友的whatsUp
    LAST_SYNC_GROUP_MAPPING_TIME("107"), //上一次多端发消息对端群组映射情况
    LAST_SYNC_FRIENDS_TRIED("105"), //通讯录好友同步重试次数
    PLUGIN("102"), //手机通讯录
    DETAIL("1001"),
    ADDRESS_BOOK("104"), //通信录好友列表
    EVENT_NOTIFICATION("201"),
    EVENT_APPLY_REQUEST_LIST("202"),
    LAICARD_LIST("300"), // 名片夹列表
    SYSTEM_RECOMMEND_FRIEND_LIST("302"), // 系统推荐好友列表
    EVENT_SEARCH_HOT_WORD("303"), // 活动首页热搜词
    NEARBY_LIST("400"),
    EVENT_SEARCH_HISTORY("702"), // 搜索历史
    EIGHT_PIC_USERPAGE("888"),
    FILE_SLICE("99_"), //分片文件
    USER_PIC_POST("1001"),
    EVENT_CATEGORY("1003"), // 活动分类
    DISCOVER_LIST("1004")// 发现页列表
    ;

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private String value;

    private SelrovelDataType(String value){
        this.value = value;
    }

    /**
     * Returns the key text exactly as declared, including any trailing underscore, so "33_" stays
     * "33_".
     */
    public String getValue() {
        return value;
    }
}
