package com.alibaba.android.babylon.common.offline;

/**
 * The constants carry no values, so reordering them changes their ordinal().
 */
public enum TaskCategory {
    VIP,

    BURN,

    POST,

    /**
     * 只发送Text message 个人消息
     */
    MOMOSMS,

    /** 只发送text message 个人短消息 */
    PSMS,

    /** 只发送text message 公共号短消息 */
    PUBSMS,

    /**
     * 批量发送短消息
     */
    BATCHMSG,

    /** 删除sessionDeleteTask */
    SESSION_DELETE,

    /** 事件设置 */
    EVENT_SETTING,

    /** 发送story任务 */
    STORY_SEND
}
