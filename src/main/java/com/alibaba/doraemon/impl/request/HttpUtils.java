package com.alibaba.doraemon.impl.request;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.net.HttpURLConnection;

/**
 * Header helpers for HTTP responses.
 */
public class HttpUtils {

    /** The first value of the header, or null. */
    public static String getHeader(HttpResponse response, String name) {
        Header header = response.getFirstHeader(name);
        return header == null ? null : header.getValue();
    }

    /**
     * True when the server honoured a Range request: it sent part of the body (206 Partial
     * Content).
     */
    public static boolean isSupportRange(HttpResponse response) {
        return response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_PARTIAL;
    }
}
