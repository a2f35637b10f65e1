package android.taobao.apirequest;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import unnamed.Logger4;

/**
 * Sends the API calls over HTTP, one at a time on the caller's thread.
 */
public class ApiRequestMgr {

    private static final String TAG = "ApiRequestMgr";
    private static final int TIMEOUT = 15 * 1000;
    private static final ApiRequestMgr sInstance = new ApiRequestMgr();

    private Context context;

    private ApiRequestMgr() {
    }

    public static ApiRequestMgr getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void destroy() {
        context = null;
    }

    /**
     * Asks the helper's URL and hands the body to the helper's parser; an answer that failed is
     * parsed as an empty body.
     */
    public Object syncConnect(ConnectorHelper helper, ApiProperty property) {
        ApiResult result = syncConnect(helper.getApiUrl(), property);
        return helper.syncPaser(result.isSuccess() ? result.bytedata : new byte[0]);
    }

    /**
     * GETs the URL, trying again up to the property's retry times when no answer comes.
     */
    public ApiResult syncConnect(String url, ApiProperty property) {
        if (property == null) {
            property = new ApiProperty();
        }
        ApiResult result = new ApiResult(-1);
        for (int attempt = 0; attempt <= property.getRetryTimes(); attempt++) {
            try {
                return connect(url, property);
            } catch (IOException e) {
                Logger4.warn(TAG, "connect " + url + " failed: " + e);
                result.errDescription = e.toString();
            }
        }
        return result;
    }

    private ApiResult connect(String url, ApiProperty property) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(property.isFollowRedirects());
            Map<String, String> header = property.getConnectionHeader();
            if (header != null) {
                for (Map.Entry<String, String> e : header.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
            }
            ApiResult result = new ApiResult(conn.getResponseCode());
            if (header != null) {
                for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                    if (e.getKey() != null && !e.getValue().isEmpty()) {
                        header.put(e.getKey().toLowerCase(), e.getValue().get(0));
                    }
                }
                header.put("response-code", String.valueOf(result.resultCode));
            }
            InputStream in = result.resultCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            result.bytedata = in == null ? new byte[0] : readAll(in);
            return result;
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
