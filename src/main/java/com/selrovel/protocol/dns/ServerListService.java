/*
 * Keeps a process-wide ordered list of server URIs, each with an optional expiry time, and all
 * access to the list and its expiry map synchronizes on uris. next hands out the head of the list,
 * filling it from storage first, or from the HTTP list endpoint if storage is empty. A background
 * fetch starts whenever one or no entries remain. Each fetch appends the returned lines and saves
 * the whole list in a comma-separated form that load parses back.
 */
package com.selrovel.protocol.dns;

import android.text.TextUtils;

import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.LWPStorage;
import com.selrovel.protocol.statistics.ConnectStatistics;
import com.selrovel.protocol.statistics.ErrorType;
import com.selrovel.sdk.android.support.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServerListService {

    private static final String VIP_URL = "http://vip.server.example/lws?os=android";
    private static final URI LWS_DEFAULT_URI = URI.create("lws://lws.server.example:443");
    private static final List<URI> uris = new ArrayList<URI>();
    /**
     * Absolute expiry in epoch milliseconds; a URI with no entry never expires.
     */
    private static final Map<URI, Long> expiredTime = new HashMap<URI, Long>();
    /**
     * Allows at most one background fetch at a time.
     */
    private static final AtomicBoolean fetching = new AtomicBoolean(false);

    /**
     * Set by each next call and read by loadFromServer on the fetch thread for the query string.
     */
    private static String[] params = new String[2];
    private static final String PERF_KEY = "app.server.list";
    private static final String EXPIRED = "&expired=";

    /**
     * Returns the head of the list, or the default URI when the list is still empty after loading.
     * If the chosen URI has expired, every expired entry is purged, but the chosen URI is still
     * returned for this call.
     */
    public static URI next(String uid, String version) {
        params[0] = uid;
        params[1] = version;
        URI uri = LWS_DEFAULT_URI;
        synchronized (uris) {
            if (uris.isEmpty()) {
                load();
            }
            if (!uris.isEmpty()) {
                uri = uris.get(0);
            }
            Long expiredAt = expiredTime.get(uri);
            if (expiredAt != null && expiredAt < System.currentTimeMillis()) {
                // Iterates over a copy because remove deletes from expiredTime. remove re-enters
                // the monitor already held, and it may start a fetch.
                Map<URI, Long> tmp = new HashMap<URI, Long>(expiredTime);
                for (Map.Entry<URI, Long> entry : tmp.entrySet()) {
                    if (entry.getValue() < System.currentTimeMillis()) {
                        remove(entry.getKey());
                    }
                }
            }
        }
        // Runs outside the lock and starts a fetch only if one or no entries remain.
        tryFetch(false);
        return uri;
    }

    /**
     * After the clear, a next call made before the fetch adds entries finds the list empty and
     * reloads it from storage.
     */
    public static void refresh() {
        LWPLogger.d("ServerListService.refresh ");
        synchronized (uris) {
            uris.clear();
            expiredTime.clear();
        }
        tryFetch(true);
    }

    /**
     * A null argument is ignored.
     */
    public static void remove(URI uri) {
        if (uri != null) {
            LWPLogger.d("ServerListService remove uri: " + uri);
            synchronized (uris) {
                uris.remove(uri);
                expiredTime.remove(uri);
            }
            tryFetch(false);
        }
    }

    private static void load() {
        String list = LWPStorage.getServerList();
        LWPLogger.d("load server list from store: " + list);
        if (list != null) {
            String[] v = list.split(",");
            for (String u : v) {
                URI uri;
                int i = u.indexOf(EXPIRED);
                if (i > 0) {
                    uri = URI.create(u.substring(0, i));
                    long expiredAt = Long.valueOf(u.substring(i + EXPIRED.length()));
                    expiredTime.put(uri, expiredAt);
                } else {
                    uri = URI.create(u);
                }
                uris.add(uri);
            }
        } else {
            // Runs synchronously on the caller's thread, so next can block for the connect and
            // read timeouts while holding the lock.
            loadFromServer();
        }
    }

    private static void tryFetch(boolean force) {
        if (force || uris.size() <= 1) {
            // A caller that loses the race only logs, because a fetch is already running.
            if (fetching.compareAndSet(false, true)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadFromServer();
                        } catch (Throwable e) {

                        }
                        // Reached after success or failure, since every Throwable is caught above.
                        fetching.set(false);
                    }
                }).start();
            } else {
                LWPLogger.d("fetching from server");
            }
        }
    }


    private static void loadFromServer() {
        // The base URL can be replaced through Settings, and uid and ver are appended after it.
        StringBuilder sb = new StringBuilder(Settings.get("VIP_URL", VIP_URL));
        if (params.length >= 1) {
            sb.append("&uid=").append(params[0]);
        }
        if (params.length >= 2) {
            sb.append("&ver=").append(params[1]);
        }
        URI uri = URI.create(sb.toString());
        LWPLogger.d("get server list from server: " + uri.toString());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) uri.toURL().openConnection();
            conn.setConnectTimeout(LWPConfig.VIP_RESPONSE_TIMEOUT);
            conn.setReadTimeout(LWPConfig.VIP_RESPONSE_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ConnectStatistics.logError(ErrorType.VIP_RESULT_CODE);
                return;
            }
            long expired = 0L;
            String maxAge = conn.getHeaderField("Max-Age");
            LWPLogger.d("server list max-age " + maxAge);
            // Max-Age is taken as seconds from now, for example "3600" sets expiry to now plus
            // 3600000 ms. A missing or non-digit value leaves 0, which readUrisFrom treats as no
            // expiry, and a value too large for an int throws and is caught below.
            if (!TextUtils.isEmpty(maxAge) && TextUtils.isDigitsOnly(maxAge)) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, Integer.valueOf(maxAge));
                expired = calendar.getTimeInMillis();
            }
            InputStream is = conn.getInputStream();
            try {
                // New lines are appended after the existing entries, with no check for entries
                // already present.
                readUrisFrom(is, expired);
                // Builds the comma-separated form that load parses, adding "&expired=" only for
                // URIs that have an expiry.
                StringBuilder store = new StringBuilder();
                synchronized (uris) {
                    for (URI u : uris) {
                        store.append(u);
                        Long expiredAt = expiredTime.get(u);
                        if (expiredAt != null) {
                            store.append(EXPIRED).append(expiredAt);
                        }
                        store.append(",");
                    }
                }
                // save to storage
                LWPStorage.saveServerList(store.toString());
            } finally {
                is.close();
            }
        } catch (Exception e) {
            LWPLogger.e("get vip error", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Each line is trimmed and added as it is read. A line URI.create rejects throws, leaving
     * earlier lines added, and the exception skips the save in loadFromServer.
     */
    private static void readUrisFrom(InputStream is, long expired) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = reader.readLine()) != null) {
            URI uri = URI.create(line.trim());
            LWPLogger.d("lws server: " + uri.toString());
            synchronized (uris) {
                uris.add(uri);
                if (expired > 0) {
                    expiredTime.put(uri, expired);
                }
            }
        }
    }

}
