package com.alibaba.android.babylon.common.offline;

/**
 * APP运行状态
 */
public enum AppRuningState {
    /** 在前台连线状态 */
    ON_LINE,

    /** 在后台或灭屏或锁屏 */
    OFF_LINE
}
