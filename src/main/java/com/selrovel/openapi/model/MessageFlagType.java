/*
 * String values for message flags; FLAG_TIME_BURNED holds sender_timer_burned, so matching must
 * use the values, not the constant names.
 */
package com.selrovel.openapi.model;

/**
 * <pre>
 * 消息带的标志
 * FLAG_GENERAL普通消息
 * FLAG_VIP会员特权,留言加急
 * FLAG_EXIT_BURNED退出即焚
 * FLAG_READ_BURNED才看就焚
 * FLAG_TIME_BURNED定时焚
 * </pre>
 */
public class MessageFlagType {
    public static final String FLAG_GENERAL     = "general";
    public static final String FLAG_VIP         = "vip";
    public static final String FLAG_EXIT_BURNED = "exit_burned";
    public static final String FLAG_READ_BURNED = "read_burned";
    public static final String FLAG_TIME_BURNED = "sender_timer_burned";
}
