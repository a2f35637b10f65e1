package com.alibaba.android.babylon.push.config;

/**
 * 统一维护userSwitch枚举
 */
public enum UserSwitchEnum {
    /**
     * Ordinals are lookup indexes, so append new entries and never reorder them.
     */
    LOCATION_PREFERENCE,//提升定位精准度相关设置
    MOMO_NOTIFY,//直发助手通知
    SEARCH_MODE_DOWNGRADE//搜索模式降级
}
