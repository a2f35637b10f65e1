package com.selvanix.xiamisdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP helpers of the SDK.
 */
public class HttpUtil {

    public static final String USER_AGENT = "xiamisdk-android";

    private static final int TIMEOUT = 15000;

    /**
     * GETs the URL and returns the body as UTF-8 text, line breaks kept, or null when the server answers with an error
     * status.
     */
    public static String doGet(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestProperty("User-Agent", USER_AGENT);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream is = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                is.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
