/*
 * Wraps a fixed URL for the request manager, and hands back the response bytes unchanged, or null
 * when the body is empty.
 */
package unnamed;

import android.taobao.apirequest.ConnectorHelper;

public class ApiUrlConnector implements ConnectorHelper {
    private String url;

    public ApiUrlConnector(String url) {
        this.url = url;
    }

    @Override
    public String getApiUrl() {
        return url;
    }

    @Override
    public Object syncPaser(byte[] result) {
        // An empty array stands for no body, so callers get null instead.
        int length = result.length;
        if (length <= 0) {
            return null;
        } else {
            return result;
        }
    }

}
