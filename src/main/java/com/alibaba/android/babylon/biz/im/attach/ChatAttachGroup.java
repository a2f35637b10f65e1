/*
 * Enumerates the chat kinds whose attachment panels are configured separately, each with a fixed
 * integer id.
 */
package com.alibaba.android.babylon.biz.im.attach;

/**
 * 定义了功能键的分组
 */
public enum ChatAttachGroup {

    /**
     * 一对一会话功能
     */
    OTOCHAT(1),

    /**
     * 多人会话功能
     */
    MTMCHAT(2),

    /**
     * 公众号聊天功能
     */
    PUB(3),

    /**
     * 群发助手功能
     */
    BATCH(4),

    /**
     * 阅后即焚会话功能
     */
    BURNCHAT(5);

    /**
     * Used as the SparseArray key under which ChatAttachtManager stores this group's meters.
     */
    public final int groupId;

    private ChatAttachGroup(int groupId) {
        this.groupId = groupId;
    }

}
