/*
 * Thread-safe HttpClient connection manager that measures, per thread, how many bytes one request
 * sent and received over a pooled connection. UTHttpTransportMetric registers itself through
 * initLHTM, which also clears the previous snapshot; requestConnection wraps each pool entry in an
 * LWBasicPooledConnAdapter and stores the connection's cumulative counters in startMetrics;
 * releaseConnection compares the counters against that snapshot before returning the connection to
 * the pool. Measuring runs only when the thread's metric has both commit and perf on, and any
 * Throwable it raises is swallowed.
 */
package com.selrovel.sdk.android.httpclient;

import com.selrovel.sdk.android.lwut.UTHttpTransportMetric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpConnectionMetrics;
import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.BasicPoolEntry;
import org.apache.http.impl.conn.tsccm.PoolEntryRequest;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class LWThreadSafeClientConnManager extends ThreadSafeClientConnManager {

    /**
     * Metric of the request on the current thread; the counts are found only if the connection is
     * acquired and released on the thread that called initLHTM.
     */
    public static final ThreadLocal<UTHttpTransportMetric> lhtm = new ThreadLocal<UTHttpTransportMetric>();
    /**
     * Checkout snapshot of the connection's cumulative counters and its metrics hash code; null
     * when the connection had no metrics object.
     */
    public static final ThreadLocal<Map> startMetrics = new ThreadLocal<Map>();

    public LWThreadSafeClientConnManager(final HttpParams params,
                                         final SchemeRegistry schreg) {
        super(params, schreg);
    }


    public ClientConnectionRequest requestConnection(
            final HttpRoute route, final Object state) {

        final PoolEntryRequest poolRequest = connectionPool.requestPoolEntry(
                route, state);

        return new ClientConnectionRequest() {

            public void abortRequest() {
                poolRequest.abortRequest();
            }

            public ManagedClientConnection getConnection(long timeout,
                                                         final TimeUnit tunit) throws InterruptedException, ConnectionPoolTimeoutException {
                if (route == null) {
                    throw new IllegalArgumentException("Route may not be null.");
                }

                // Blocks up to the timeout for a free entry; the snapshot is taken here, before
                // any request is sent on this checkout.
                BasicPoolEntry entry = poolRequest.getPoolEntry(timeout, tunit);
                LWBasicPooledConnAdapter adapter = new LWBasicPooledConnAdapter(LWThreadSafeClientConnManager.this,
                        entry);
                setStartMetrics(adapter);
                return adapter;
            }
        };

    }

    public void releaseConnection(ManagedClientConnection conn,
                                  long validDuration, TimeUnit timeUnit) {
        // Measured before super.releaseConnection, while the adapter is still attached to its
        // connection.
        setLog_HttpTransportMetric(conn);
        super.releaseConnection(conn, validDuration, timeUnit);
    }


    private void setLog_HttpTransportMetric(ManagedClientConnection conn) {
        try {
            UTHttpTransportMetric lm = lhtm.get();
            if (lm != null && lm.isNetworkCommit() && lm.isPerf()) {
                // The cast fails for connections not built by requestConnection; the exception is
                // caught below and no counts are set.
                LWBasicPooledConnAdapter adapter = (LWBasicPooledConnAdapter) conn;
                HttpConnectionMetrics currentMetrics = adapter.getWrappedConnection().getMetrics();
                if (null != currentMetrics && currentMetrics.getRequestCount() >= 1) {
                    int sMetricsHashcode = -1;
                    Map sMetrics = startMetrics.get();
                    if (null != sMetrics) {
                        sMetricsHashcode = (Integer) sMetrics.get("sMetricsHashcode");
                    }
                    // First request on a connection other than the snapshotted one (compared by
                    // metrics hash code, -1 when there is no snapshot): the cumulative totals are
                    // exactly this request's bytes.
                    if (1 == currentMetrics.getRequestCount() && (sMetricsHashcode != currentMetrics.hashCode())) {
                        lm.sendByteCount = currentMetrics.getSentBytesCount();
                        lm.receiveByteCount = currentMetrics.getReceivedBytesCount();
                        lhtm.set(lm);
                    } else {
                        // Otherwise subtract the checkout snapshot, using zero when none exists;
                        // each count is set only when exactly one request or response was added,
                        // e.g. a snapshot of 3 requests and 500 sent bytes against current 4 and
                        // 820 gives sendByteCount 320.
                        long startRequestCount = 0;
                        long startResponseCount = 0;
                        long startSentBytesCount = 0;
                        long startReceivedBytesCount = 0;
                        if (null != sMetrics) {
                            startRequestCount = (Long) sMetrics.get("requestCount");
                            startResponseCount = (Long) sMetrics.get("responseCount");
                            startSentBytesCount = (Long) sMetrics.get("sentBytesCount");
                            startReceivedBytesCount = (Long) sMetrics.get("receivedBytesCount");
                        }
                        if ((currentMetrics.getRequestCount() - startRequestCount) == 1) {
                            lm.sendByteCount = currentMetrics.getSentBytesCount() - startSentBytesCount;
                        }
                        if ((currentMetrics.getResponseCount() - startResponseCount) == 1) {
                            lm.receiveByteCount = currentMetrics.getReceivedBytesCount() - startReceivedBytesCount;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Stores null when the connection exposes no metrics, so the release step falls back to raw
     * totals or zero baselines.
     */
    private void setStartMetrics(LWBasicPooledConnAdapter adapter) {
        try {
            UTHttpTransportMetric lm = lhtm.get();
            if (lm != null && lm.isNetworkCommit() && lm.isPerf()) {
                HttpConnectionMetrics metrics = adapter.getWrappedConnection().getMetrics();
                Map map = null;
                if (null != metrics) {
                    map = new HashMap();
                    map.put("requestCount", metrics.getRequestCount());
                    map.put("responseCount", metrics.getResponseCount());
                    map.put("sentBytesCount", metrics.getSentBytesCount());
                    map.put("receivedBytesCount", metrics.getReceivedBytesCount());
                    map.put("sMetricsHashcode", metrics.hashCode());
                }
                startMetrics.set(map);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Removing the old snapshot first keeps a previous request's counters from becoming this
     * request's baseline.
     */
    public static void initLHTM(UTHttpTransportMetric utMetric) {
        try {
            lhtm.remove();
            startMetrics.remove();
            lhtm.set(utMetric);
        } catch (Throwable e) {
        }
    }


}
