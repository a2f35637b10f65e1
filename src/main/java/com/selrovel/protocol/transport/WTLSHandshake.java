/*
 * Wraps a connected socket in a client-mode SSLSocket from WTLSSocketFactory and runs its
 * handshake. The server name comes from the URI's sni parameter and falls back to "default". The
 * same name selects the key bytes passed to the factory. The handshake time is recorded in
 * ConnectStatistics.
 */
package com.selrovel.protocol.transport;

import android.text.TextUtils;

import com.selrovel.protocol.statistics.ConnectStatistics;
import com.selrovel.protocol.statistics.DataType;
import com.selrovel.protocol.util.LWTlsUtil;
import com.selrovel.protocol.util.URIUtil;
import com.selrovel.wtls.WTLSSocketFactory;

import java.net.Socket;
import java.net.URI;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

public class WTLSHandshake implements Function<Socket, SSLSocket>, HandshakeCompletedListener {

    private static final String DEFAULT_DER = "default";

    private URI uri;
    private int timeout;

    public WTLSHandshake(URI uri, int timeout) {
        this.uri = uri;
        this.timeout = timeout;
    }

    @Override
    public SSLSocket apply(Socket input) throws Exception {
        String sni = getSNI();
        byte[] pubKey = LWTlsUtil.getSign(sni);
        // Without key bytes for the chosen name no socket is created, and the exception message
        // names the URI.
        if (pubKey == null) {
            throw new Exception("pub key required " + uri);
        }
        long start = System.currentTimeMillis();
        SSLSocket s = WTLSSocketFactory.createSocket(input, sni, pubKey);
        s.setUseClientMode(true);
        s.addHandshakeCompletedListener(this);
        // The configured timeout covers only startHandshake; the previous value is put back after
        // a successful handshake.
        int pre = s.getSoTimeout();
        s.setSoTimeout(timeout);
        s.startHandshake();
        s.setSoTimeout(pre);
        ConnectStatistics.addUseTime(DataType.LWS_HANDSHAKE, start);
        return s;
    }

    private String getSNI() {
        String sni = URIUtil.parseParams(uri).get("sni");
        if (sni == null || TextUtils.isEmpty(sni)) {
            sni = DEFAULT_DER;
        }

        return sni;
    }

    @Override
    public void handshakeCompleted(HandshakeCompletedEvent event) {

    }
}
