/*
 * Names bit positions within the app.switch.lwp switch; each constant's ordinal is the bit index
 * that ConfigFactory tests.
 */
package com.selrovel.protocol.config;

public enum LwpSwitchEnum {
    OPEN_ALIVE_TIME,
    OPEN_LOGCAT_FILE;
}
