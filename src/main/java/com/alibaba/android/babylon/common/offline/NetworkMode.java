package com.alibaba.android.babylon.common.offline;

/**
 * 网络发送标准
 */
public enum NetworkMode {
    /** 只wifi网络下载 */
    ONLY_WIFI,

    /** 不区分网络 */
    ALL
}
