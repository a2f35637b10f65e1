/*
 * Per-request record of timing, byte counts, HTTP status and error code for one network event.
 * Both constructors read the commit and perf switches from LWSdkCustomUT once; the error-code and
 * byte setters do nothing unless commit is on, the byte ones also needing perf. Callers fill it in
 * as the request proceeds, from request headers, response headers and the bytes counted by
 * FlushedInputStream or LWThreadSafeClientConnManager, then pass it to LWSdkCustomUT.networkEvent.
 */
package com.selrovel.sdk.android.lwut;

import com.selrovel.protocol.Request;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.httpclient.LWThreadSafeClientConnManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class UTHttpTransportMetric {

    public long sendByteCount = 0l;
    public long receiveByteCount = 0l;
    /**
     * -1 means the declared length is unknown; networkEvent reports cl and rl only when this is
     * positive.
     */
    public long receiveContentLength = -1l;
    public long receiveRealyContentLength = 0l;
    private long startTime = 0;
    private String errorCode = "0";
    public int httpStatusCode = 0;
    private long headerLength = 0;
    private boolean isEvented = false;
    private boolean isNetworkCommit = false;
    private boolean isPerf = false;
    private String url;
    private String rid;

    /**
     * The request's start line serves as both url and rid, and the error code starts as
     * lwp_success ("50") rather than "0".
     */
    public UTHttpTransportMetric(Request request) {
        isNetworkCommit = LWSdkCustomUT.isCommitEvent();
        isPerf = LWSdkCustomUT.isTestUser();
        if (isNetworkCommit) {
            url = request.startLine().toString();
            rid = url;
            errorCode = NetWorkCause.lwp_success.toString();
            if (isPerf)
                startTime = System.currentTimeMillis();
        }
    }

    /**
     * rid is only the path of the url; with perf on and isHttpClient true the metric registers on
     * this thread's connection manager, which fills both byte counts on release.
     */
    public UTHttpTransportMetric(String url, boolean isHttpClient) {
        isNetworkCommit = LWSdkCustomUT.isCommitEvent();
        isPerf = LWSdkCustomUT.isTestUser();
        if (isNetworkCommit) {
            this.url = url;
            rid = pathOf(url);
            if (isPerf) {
                startTime = new Date().getTime();
                if (isHttpClient) {
                    LWThreadSafeClientConnManager.initLHTM(this);
                }
            }
        }
    }

    public UTHttpTransportMetric(String url) {
        this(url, true);
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    /**
     * Milliseconds since construction; startTime is set only when commit and perf are both on.
     */
    public long getTime() {
        return new Date().getTime() - startTime;
    }

    public void setNetWorkCause(NetWorkCause netWorkCause) {
        if (isNetworkCommit) {
            errorCode = netWorkCause.toString();
        }
    }

    public void setNetWorkCause(NetworkException e) {
        NetWorkCause netWorkCause = NetWorkCause.getCause(e);
        setNetWorkCause(netWorkCause);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        if (isNetworkCommit) {
            this.errorCode = errorCode;
        }
    }

    public void setErrorCode(ServiceException e) {
        setErrorCode(e.getError());
    }


    /**
     * Call after setReceiveHeaderLength and after the body has been read, since it sums both
     * stored values.
     */
    public void setReceiveByteCount() {
        if (isNetworkCommit && isPerf)
            receiveByteCount = headerLength + receiveRealyContentLength + 12;
    }

    public void setReceiveHeaderLength(Map<String, List<String>> headerFields) {
        if (isNetworkCommit && isPerf)
            headerLength = getMessageHeaderLength(headerFields);
    }

    public void setSendByteCount(Map<String, List<String>> requestProperties, long bodyLength, String url, boolean isPost) {
        if (isNetworkCommit && isPerf) {
            StringBuffer sb = new StringBuffer();
            if (isPost)
                sb.append("POST ");
            else
                sb.append("GET ");
            String path = pathOf(url);
            sb.append(path).append(" HTTP/1.1").append("\r\n");
            for (String key : requestProperties.keySet()) {
                if (null != key)
                    sb.append(key).append(": ");
                for (String value : requestProperties.get(key)) {
                    sb.append(value);
                }
                sb.append("\r\n");
            }
            int hostStart = url.indexOf("://") + "://".length();
            int hostEnd = url.indexOf('/', hostStart);
            // A url with no path after the host takes the host to the end of the string.
            String host = url.substring(hostStart, hostEnd < 0 ? url.length() : hostEnd);
            sb.append("Host: ").append(host).append("\r\n");
            if (isPost)
                sb.append("Content-Length: ").append(bodyLength).append("\r\n");
            sb.append("\r\n");
            sendByteCount = sb.length() + bodyLength;
        }
    }
    // The path: from the first "/" after the host, or "" when there is none.
    private static String pathOf(String url) {
        int hostEnd = url.indexOf('/', url.indexOf("://") + "://".length());
        return hostEnd < 0 ? "" : url.substring(hostEnd);
    }

    /**
     * Uses the constructor's url and always counts as POST, so a Content-Length line is included.
     */
    public void setSendByteCount(Map<String, List<String>> requestProperties, long bodyLength) {
        setSendByteCount(requestProperties, bodyLength, url, true);
    }


    private int getMessageHeaderLength(Map<String, List<String>> properties) {
        StringBuffer sb = new StringBuffer();
        for (String key : properties.keySet()) {
            // Headers whose name contains X-Android are left out of the count; a null key adds
            // only its values.
            if (null == key || !key.contains("X-Android")) {
                if (null != key)
                    sb.append(key).append(": ");
                for (String value : properties.get(key)) {
                    sb.append(value);
                }
                sb.append("\r\n");
            }
        }
        sb.append("\r\n");
        return sb.length();
    }

    public boolean isEvented() {
        return isEvented;
    }

    public void setEvented(boolean isEvented) {
        this.isEvented = isEvented;
    }

    public boolean isNetworkCommit() {
        return isNetworkCommit;
    }

    public boolean isPerf() {
        return isPerf;
    }

}
