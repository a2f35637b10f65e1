package com.alibaba.android.babylon.model;

/**
 * 箭头来源的标记
 * 
 */
public enum TaskFromCategory {
    /**
     * 右上角+
     */
    RECENT_IM,
    /**
     * 单聊界面箭头
     */
    SINGLE,
    /**
     * 群聊界面箭头
     */
    GROUP,
    /**
     * 剩余入口
     */
    SHARE

}
