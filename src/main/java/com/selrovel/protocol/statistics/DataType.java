/*
 * ConnectStatistics records these by ordinal, so their order is part of the report.
 */
package com.selrovel.protocol.statistics;

public enum  DataType {
    VIP_DNS,
    VIP_RESPONSE,
    SOCKET_CONNECT,
    TLS_HANDSHAKE,
    LWS_HANDSHAKE,
    REG_RESPONSE,
    CONNECT_TOTAL,
    ZIP_TIME,
    ERROR
}
