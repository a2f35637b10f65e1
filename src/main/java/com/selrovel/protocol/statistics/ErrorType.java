/*
 * Connection error kinds; ConnectStatistics.logError records the fixed code, 1 to 4, not the
 * ordinal.
 */
package com.selrovel.protocol.statistics;

public enum  ErrorType {
    VIP_EXCEPTION(1),
    VIP_RESULT_CODE(2),
    REG_ERROR(3),
    CONNECT_ERROR(4);

    private int code;
    ErrorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
