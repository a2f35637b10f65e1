package android.taobao.apirequest;

import java.util.Map;

/**
 * Options of one connection. The header map is sent with the request and then receives the
 * answer's headers (lower-case names) and its "response-code".
 */
public class ApiProperty {

    private Map<String, String> connectionHeader;
    private boolean followRedirects = true;
    private int retryTimes;

    public Map<String, String> getConnectionHeader() {
        return connectionHeader;
    }

    public void setConnectionHeader(Map<String, String> header) {
        this.connectionHeader = header;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }
}
