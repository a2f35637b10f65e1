/*
 * Holds the string error codes that the service layer puts into ServiceException for unknown, I/O
 * and JSON failures.
 */
package com.selrovel.account.bridge.exception;

public class ExceptionCode {

    public static final String UNKNOWN_EXCEPTION = "900001";

    public static final String MISS_DATE = "900002";

    public static final String IO_EXCEPTION = "900010";

    public static final String JSON_EXCEPTION = "900011";

}
