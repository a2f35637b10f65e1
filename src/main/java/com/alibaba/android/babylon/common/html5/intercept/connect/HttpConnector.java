package com.alibaba.android.babylon.common.html5.intercept.connect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import unnamed.HttpRequest2;
import unnamed.HttpResult;
import unnamed.Logger2;
import unnamed.StreamUtils;

/**
 * Fetches a web resource for the page cache over HTTP(S): the request's method, headers, body,
 * timeouts and redirect choice are used as given, and a failed connection is tried again up to
 * the request's retry count.
 */
public class HttpConnector {

    private static final String TAG = "HttpConnector";

    /**
     * @return the status, headers (names lower case) and body; null when no connection could be
     * made
     */
    public HttpResult connect(HttpRequest2 request) {
        int attempts = Math.max(1, request.getRetryCount());
        IOException last = null;
        for (int i = 0; i < attempts; i++) {
            try {
                return connectOnce(request);
            } catch (IOException e) {
                last = e;
            }
        }
        Logger2.warn(TAG, "cannot fetch " + request.getUri(), last);
        return null;
    }

    private HttpResult connectOnce(HttpRequest2 request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setInstanceFollowRedirects(request.isFollowRedirect());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = request.getBody();
            if (body != null && body.length > 0) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    StreamUtils.close(out);
                }
            }
            HttpResult result = new HttpResult();
            result.setStatusCode(connection.getResponseCode());
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                    result.putHeader(header.getKey().toLowerCase(), header.getValue().get(0));
                }
            }
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
            if (in != null) {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    StreamUtils.copy(in, bytes);
                    result.setBody(bytes.toByteArray());
                } finally {
                    StreamUtils.close(in);
                }
            }
            return result;
        } finally {
            connection.disconnect();
        }
    }
}
