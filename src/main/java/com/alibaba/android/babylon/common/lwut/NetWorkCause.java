/*
 * Lists request outcomes, each holding a numeric code as text that toString returns instead of the
 * constant name, e.g. data_error prints as "31".
 */
package com.alibaba.android.babylon.common.lwut;

public enum NetWorkCause {
    /* 成功 */
    success("0"),

    /* 网络连接错误*/
    not_network("1"),

    /* 请求过快，限流错误*/
    connect_error_limited("2"),

    /* 客户端请求数据错误 */
    data_error("31"),

    /*gw错误  协议解析*/
    spdu_error("41"),

    /*服务器错误*/
    other_error("21");


    private NetWorkCause(String cause) {
        this.cause = cause;
    }

    private String cause = "";

    @Override
    public String toString() {
        return this.cause;
    }
}
