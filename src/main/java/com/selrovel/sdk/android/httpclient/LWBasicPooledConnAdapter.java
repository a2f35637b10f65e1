/*
 * Pooled connection adapter whose only change is making getWrappedConnection public, so
 * LWThreadSafeClientConnManager can read the underlying connection's HttpConnectionMetrics when a
 * connection is handed out and released.
 */
package com.selrovel.sdk.android.httpclient;

import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.impl.conn.AbstractPoolEntry;
import org.apache.http.impl.conn.tsccm.BasicPooledConnAdapter;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public class LWBasicPooledConnAdapter extends BasicPooledConnAdapter {

    protected LWBasicPooledConnAdapter(
            ThreadSafeClientConnManager tsccm,
            AbstractPoolEntry entry) {
        super(tsccm, entry);
    }

    @Override
    public  OperatedClientConnection getWrappedConnection() {
        return super.getWrappedConnection();
    }
}
