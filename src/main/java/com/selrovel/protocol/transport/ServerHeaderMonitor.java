/*
 * Checks header names against allowed sets when OPEN_HEADER_MONITOR is on. Any name outside the
 * set for a request or a response is reported to StatisticsSender under "E_H", together with the
 * request's start line. For example, a "/reg" response carrying headers mid and foo logs "/reg
 * foo".
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.statistics.StatisticsSender;

import java.util.HashSet;
import java.util.Set;

public class ServerHeaderMonitor {

    public static Set<String> REQUEST_HEADERS = new HashSet<String>();
    public static Set<String> RESPONSE_HEADERS = new HashSet<String>();

    static {
        REQUEST_HEADERS.add("mid");
        REQUEST_HEADERS.add("len");
        REQUEST_HEADERS.add("zip");
        REQUEST_HEADERS.add("topic");
        REQUEST_HEADERS.add("dt");

        RESPONSE_HEADERS.add("mid");
        RESPONSE_HEADERS.add("len");
        RESPONSE_HEADERS.add("zip");
        RESPONSE_HEADERS.add("dt");
        RESPONSE_HEADERS.add("keep-alive");
        RESPONSE_HEADERS.add("up-id");
        RESPONSE_HEADERS.add("up-frag");
        RESPONSE_HEADERS.add("up-idx");
        RESPONSE_HEADERS.add("up-thumb");
        RESPONSE_HEADERS.add("up-uri");
        RESPONSE_HEADERS.add("uip");
        RESPONSE_HEADERS.add("match");
        RESPONSE_HEADERS.add("etag");
    }

    /**
     * Called for outgoing requests; compares against REQUEST_HEADERS.
     */
    public static void request(Request request) {
        if (LWPConfig.OPEN_HEADER_MONITOR) {
            compare(request.startLine().toString(), REQUEST_HEADERS, request.headers().keySet());
        }
    }

    /**
     * The request's start line labels the report, so an unexpected response header can be traced
     * to the request that caused it.
     */
    public static void response(Request request, Response response) {
        if (LWPConfig.OPEN_HEADER_MONITOR) {
            compare(request.startLine().toString(), RESPONSE_HEADERS, response.headers().keySet());
        }
    }

    /**
     * Nothing is logged when every header name is allowed or there are no headers.
     */
    private static void compare(String startline, Set<String> allows, Set<String> exact) {
        StringBuilder sb = new StringBuilder(startline);
        boolean has = false;
        for (String e : exact) {
            if (!allows.contains(e)) {
                has = true;
                sb.append(" ").append(e);
            }
        }
        if (has) {
            StatisticsSender.logError("E_H", sb.toString());
        }
    }
}
