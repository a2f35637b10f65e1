/*
 * Report codes for a network outcome; toString yields the numeric string sent as ec, and getCause
 * maps a NetworkException's error type to one, e.g. InvalidRespone to data_error, "31".
 */
package com.selrovel.sdk.android.lwut;

import com.selrovel.sdk.android.exception.NetworkException;

public enum NetWorkCause {
    success("0"),
    not_network("1"),//无网络
    connect_error_limited("2"),
    data_error("31"),//获取数据流异常
    lwp_success("50"),//lwp请求成功
    lwp_interrupted_exception("51"),
    lwp_other_error("52"),//lwp其它异常
    other_error("21");//其它网络错误
    private String cause = "";

    private NetWorkCause(String cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return this.cause;
    }

    public static NetWorkCause getCause(NetworkException e) {
        switch (e.getErrorType()) {
            case NetworkException.UnknownHost:
                return not_network;
            case NetworkException.InvalidInternet:
                return connect_error_limited;
            case NetworkException.InvalidRespone:
                return data_error;
            // Unrecognised error types fall to other_error, "21".
            default:
                return other_error;
        }
    }
}
