/*
 * Upgrades an already connected socket to an SSL client socket for the given host and port. The
 * handshake runs under the configured read timeout, and the earlier timeout is restored
 * afterwards. Before the handshake, config tries, through reflection, to offer no compression,
 * enable session tickets and set the server host name on socket classes that expose those methods.
 * The handshake time is recorded in ConnectStatistics.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Preconditions;
import com.selrovel.protocol.statistics.ConnectStatistics;
import com.selrovel.protocol.statistics.DataType;

import java.net.Socket;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * @description SSL握手处理
 */
public class SSLHandshake implements Function<Socket, SSLSocket>, HandshakeCompletedListener {

    protected final SSLSocketFactory socketFactory;
    protected final String host;
    protected final int port;
    protected final int timeout;

    public SSLHandshake(SSLSocketFactory sslSocketFactory, String host, int port, int timeoutMillis) {
        Preconditions.checkNotNull(sslSocketFactory, "SSLHandshake.sslSocketFactory should not be null");
        Preconditions.checkArgument(host != null && host.length() > 0, "SSLHandshake.host should not be null or empty");
        Preconditions.checkArgument(port > 0, "SSLHandshake.port should greater than zero");
        Preconditions.checkArgument(timeoutMillis > 0, "SSLHandshake.timeoutMillis should greater than zero");
        socketFactory = sslSocketFactory;
        this.host = host;
        this.port = port;
        timeout = timeoutMillis;
    }

    @Override
    public SSLSocket apply(Socket socket) throws Exception {
        long start = System.currentTimeMillis();
        // The final true means closing the SSL socket also closes the plain socket it wraps.
        SSLSocket sslSocket = (SSLSocket)socketFactory.createSocket(socket, host, port, true);
        config(sslSocket);
        sslSocket.setUseClientMode(true);
        sslSocket.addHandshakeCompletedListener(this);
        int pre = sslSocket.getSoTimeout();
        // Bounds each read during the handshake. If it times out, the exception propagates, the
        // earlier timeout is not restored and no time is recorded.
        sslSocket.setSoTimeout(timeout);
        //触发握手动作
        sslSocket.startHandshake();
        sslSocket.setSoTimeout(pre);
        ConnectStatistics.addUseTime(DataType.TLS_HANDSHAKE, start);
        return sslSocket;
    }

    /**
     * Registered as a listener in apply, but it takes no action.
     */
    @Override
    public void handshakeCompleted(HandshakeCompletedEvent event) {

    }

    protected void config(SSLSocket sslSocket) throws Exception {
        // All three calls share one try block, so if one method is missing, the calls after it are
        // skipped and the handshake proceeds without them.
        try {
            Class<?> socketClass = sslSocket.getClass();
            // Offers no compression, enables session tickets and sets the host name for server
            // name indication.
            socketClass.getMethod("setEnabledCompressionMethods", String[].class)
                    .invoke(sslSocket, new Object[]{new String[]{"NULL"}});
            socketClass.getMethod("setUseSessionTickets", boolean.class)
                    .invoke(sslSocket, true);
            socketClass.getMethod("setHostname", String.class)
                    .invoke(sslSocket, host);
        } catch (Exception e) {
        }

    }

    @Override
    public String toString() {
        return "SSLHandshake{" +
                "socketFactory=" + socketFactory +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", timeoutMillis=" + timeout +
                '}';
    }
}
