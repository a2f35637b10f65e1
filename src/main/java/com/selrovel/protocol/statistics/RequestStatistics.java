/*
 * Gathers per-path request results in memory and hands the batch to StatisticsSender once enough
 * calls have been logged. Nothing is recorded unless LWPConfig.LOG_REQUEST_TIME is set.
 */
package com.selrovel.protocol.statistics;

import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.transport.Ask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-path request log lines, e.g. path:status,elapsedMs;status,elapsedMs;
 */
public class RequestStatistics {

    private static final String S1 = ",";
    private static final String S2 = ";";

    private static Map<String, StringBuilder> requestLogger = new ConcurrentHashMap<String, StringBuilder>();
    private static int size = 0;

    public static void log(Ask ask, int response) {
        if (LWPConfig.LOG_REQUEST_TIME) {
            String method = ask.getRequest().startLine().toString();
            // The query string is cut off, so "/a?x=1" and "/a?y=2" share one line; a "?" at index
            // 0 is kept.
            int index = method.indexOf("?");
            if (index > 0) {
                method = method.substring(0, index);
            }

            StringBuilder line = requestLogger.get(method);
            if (line == null) {
                line = new StringBuilder(method).append(":");
                requestLogger.put(method, line);
            }

            line.append(response).append(S1);
            line.append(System.currentTimeMillis() - ask.getAskTime()).append(S2);
            // size counts calls, not paths, and the post-increment check first passes on the 22nd
            // call since the last flush.
            if (size++ > 20) {
                //send over 20 record to server
                Map<String, StringBuilder> loggerMap = new HashMap<String, StringBuilder>(requestLogger);
                requestLogger.clear();
                size = 0;
                StringBuilder reportStringBuilder = new StringBuilder();
                for (final StringBuilder stringBuilder : loggerMap.values()) {
                    reportStringBuilder.append(stringBuilder.toString()).append("\n");
                }
                StatisticsSender.logInfo(LWPConfig._CURRENT_UID, "LWP-REQ", reportStringBuilder.toString());
            }
        }
    }
}
