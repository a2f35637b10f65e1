/*
 * Looks up server URIs with an HTTP GET to a given URI and reads one URI per line of the response
 * body, dropping repeated lines. A positive "expired" header is turned into an absolute expiry
 * time, which is appended to every returned URI as an "expired" query parameter. A non-200
 * response is logged and yields an empty list. Subclasses can override httpURLConnection to supply
 * the connection.
 */
package com.selrovel.protocol.dns;

import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.statistics.ConnectStatistics;
import com.selrovel.protocol.statistics.ErrorType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ServiceDiscovery {

    /**
     * One hour in milliseconds, used as the minimum expiry interval.
     */
    public static final int DEFAULT_INTERVAL = 1000 * 3600;
    public static final String VIP_URI = "http://vip.server.example/lws";
    public static final URI DNS = URI.create(VIP_URI);

    public List<URI> lookupLwsUris(URI uri) throws Exception {
        HttpURLConnection conn = httpURLConnection(uri);
        try {
            return lookupLwsUris(conn);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sets only the timeouts; the request method and flags are set in the private lookupLwsUris.
     */
    protected HttpURLConnection httpURLConnection(URI uri) throws Exception {
        HttpURLConnection conn =
                (HttpURLConnection) uri.toURL().openConnection();
        conn.setConnectTimeout(LWPConfig.VIP_RESPONSE_TIMEOUT);
        conn.setReadTimeout(LWPConfig.VIP_RESPONSE_TIMEOUT);
        return conn;
    }

    private List<URI> lookupLwsUris(HttpURLConnection conn) throws Exception {
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.connect();
        List<URI> list = null;
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            ConnectStatistics.logError(ErrorType.VIP_RESULT_CODE);
            // Collections.emptyList is immutable, so callers cannot add to this result.
            list = Collections.emptyList();
            return list;
        }
        // The header is read as milliseconds, and any positive value under one hour is raised to
        // one hour; for example "60000" gives now plus 3600000. A zero, negative or unparsable
        // value leaves 0, so no expiry is appended.
        long expiredAt = 0;
        String intervalStr = conn.getHeaderField("expired");
        if (intervalStr != null) {
            try {
                int interval = Integer.valueOf(intervalStr);
                if (interval > 0) {
                    if (interval < DEFAULT_INTERVAL) {
                        interval = DEFAULT_INTERVAL;
                    }
                    expiredAt = System.currentTimeMillis() + interval;
                }
            } catch (NumberFormatException e) {

            }
        }
        InputStream is = conn.getInputStream();
        try {
            list = readUrisFrom(is, expiredAt);
        } finally {
            is.close();
        }
        return list;
    }

    private List<URI> readUrisFrom(InputStream is, long expired) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        List<URI> result = new LinkedList<URI>();
        Set<String> uris = new HashSet<String>();
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!uris.contains(line)) {
                uris.add(line);
                if (expired > 0) {
                    line = line + (line.contains("?") ? "&" : "?") + "expired=" + expired;
                }
                result.add(URI.create(line));
            }
        }
        return result;
    }
}
