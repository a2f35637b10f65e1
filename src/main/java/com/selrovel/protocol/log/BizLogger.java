package com.selrovel.protocol.log;

import com.selrovel.protocol.statistics.StatisticsSender;

/**
 * Reports business fault codes through the LWP statistics channel.
 */
public class BizLogger {

    public static void logErrCode(int errorCode) {
        StatisticsSender.logError("BIZ_ERR", String.valueOf(errorCode));
    }
}
