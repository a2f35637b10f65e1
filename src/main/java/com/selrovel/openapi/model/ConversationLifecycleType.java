/*
 * Two uppercase string constants for a conversation's activity state.
 */
package com.selrovel.openapi.model;

public class ConversationLifecycleType {

    public static final String LIFECYCYE_ACTIVATED = "ACTIVATED"; // 聊天活跃状态
    public static final String LIFECYCYE_PASSIVATED = "PASSIVATED"; // 聊天不活跃状态（离线）
}
