/*
 * Collects statistics for one HTTP request: estimated bytes sent and received, elapsed time, the
 * URL path and an error-cause string. The two tracking flags are read from StatsTracker once at
 * construction, and the recording methods do nothing unless both were on. Callers set the URL,
 * record request and response headers, and add body bytes through the public increment field and
 * accumulateReceivedBytes; getElapsedTime may also overwrite the error cause, so getErrorCause
 * reflects the limit check only after it runs.
 */
package unnamed;

import com.alibaba.android.babylon.common.lwut.NetWorkCause;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class NetworkStats {
    private String url;
    private long sentBytes = 0L;
    private long receivedBytes = 0L;
    /**
     * limit of -1 means no expected size; with it, the limited-connection check in getElapsedTime
     * can never fire because increment would have to be below -1.
     */
    public long limit = -1L;
    /**
     * Public and set by callers; each accumulateReceivedBytes call adds its current value again,
     * so it must be updated before every call.
     */
    public long increment = 0L;
    private long startTime = 0L;
    /**
     * "0" stays in place until setErrorCause is called with networkReady true or getElapsedTime
     * detects a short read.
     */
    private String errorCause = "0";

    public int count = 0;
    /**
     * Holds "501" until setUrl replaces it with the parsed path.
     */
    private String path = "501";
    private boolean evented = false;
    private boolean networkReady = false;
    private boolean statsEnabled = false;


    public NetworkStats() {
        networkReady = StatsTracker.isTrackingEnabled();
        statsEnabled = StatsTracker.isPerfEnabled();
        // When either flag is off, startTime stays 0 and getElapsedTime returns the current epoch
        // time in milliseconds rather than a duration.
        if (networkReady && statsEnabled) {
            startTime = new Date().getTime();
        }
    }

    public String getPath() {
        return path;
    }

    public long getElapsedTime() {
        // Marks the transfer as cut short when some bytes arrived but fewer than expected, e.g.
        // increment 512 with limit 1024; increment 0 or equal to limit leaves the cause alone.
        if (increment > 0L && increment < limit) {
            errorCause = NetWorkCause.connect_error_limited.toString();
        }
        return new Date().getTime() - startTime;
    }

    public void setErrorCause(NetWorkCause cause) {
        // Ignored when networkReady was false at construction; a null cause throws
        // NullPointerException.
        if (networkReady) {
            errorCause = cause.toString();
        }
    }

    public String getErrorCause() {
        return errorCause;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        this.path = url.substring(pathStart(url));
    }

    // Index where the path begins: the first "/" after the scheme, or the end when there is none.
    private static int pathStart(String url) {
        int scheme = url.indexOf("://");
        // The search starts after "://" so the slashes of the scheme are skipped; without a scheme
        // it starts at 0, so "a.com/x" gives 5 and "/x" gives 0.
        int slash = url.indexOf('/', scheme < 0 ? 0 : scheme + "://".length());
        return slash < 0 ? url.length() : slash;
    }

    public long getSentBytes() {
        return sentBytes;
    }

    public long accumulateReceivedBytes() {
        // Returns the running total, which includes header bytes added by recordResponseHeaders.
        receivedBytes += increment;
        return receivedBytes;
    }

    public void recordRequest(Map<String, List<String>> requestProperties, long length, String path, boolean isPost) {
        try {
            if (networkReady && statsEnabled) {
                // The body length is added on top of the header estimate, which itself already
                // counts the Content-Length header line for POST; any Throwable, including a null
                // map, is swallowed and leaves sentBytes unchanged.
                sentBytes = sentBytes + requestSize(requestProperties, length, path, isPost) + length;
            }
        } catch (Throwable ignored) {
        }
    }

    public void recordResponseHeaders(Map<String, List<String>> headerFields) {
        try {
            if (networkReady && statsEnabled) {
                this.receivedBytes += responseHeaderSize(headerFields);
            }
        } catch (Throwable ignored) {
        }
    }

    // Estimates the size of the response header block, skipping Android's own "X-Android" headers.
    private long responseHeaderSize(Map<String, List<String>> headerFields) {
        StringBuffer sb = new StringBuffer();
        for (String key : headerFields.keySet()) {
            if (key != null && key.contains("X-Android")) {
                continue;
            }
            // HttpURLConnection reports the status line under a null key, so it is appended
            // without a "key: " prefix; values of one header are joined with no separator.
            if (key != null) {
                sb.append(key).append(": ");
            }
            for (String value : headerFields.get(key)) {
                sb.append(value);
            }
            sb.append("\r\n");
        }
        // The final CRLF counts the blank line that ends the header block; the result is a
        // character count, which equals bytes only for single-byte text.
        sb.append("\r\n");
        return sb.length();
    }

    // Estimates the size of the request line and headers as they would be sent.
    private long requestSize(Map<String, List<String>> requestProperties, long length, String path, boolean isPost) {
        StringBuffer sb = new StringBuffer();
        if (isPost) {
            sb.append("POST ");
        } else {
            sb.append("GET ");
        }

        String realPath = path.substring(pathStart(path));
        sb.append(realPath).append(" HTTP/1.1").append("\r\n");

        for (String key : requestProperties.keySet()) {
            if (key != null) {
                sb.append(key).append(": ");
            }
            for (String value : requestProperties.get(key)) {
                sb.append(value);
            }
            sb.append("\r\n");
        }
        // The Host, Content-Length, Accept-Encoding and Connection lines are always added, even if
        // requestProperties already holds them, so such headers are counted twice.
        String host = path.substring(
                path.indexOf("://") + "://".length(),
                pathStart(path)
        );
        sb.append("Host: ").append(host).append("\r\n");
        if (isPost) {
            sb.append("Content-Length: ").append(length).append("\r\n");
        }
        sb.append("Accept-Encoding: ").append("gzip").append("\r\n");
        sb.append("Connection: ").append("Keep-Alive").append("\r\n");
        sb.append("\r\n");

        return sb.length();
    }

    public boolean isEvented() {
        return evented;
    }

    public void setEvented(boolean evented) {
        this.evented = evented;
    }

    public boolean isNetworkReady() {
        return networkReady;
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }
}
