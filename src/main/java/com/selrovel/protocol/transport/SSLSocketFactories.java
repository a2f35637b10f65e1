package com.selrovel.protocol.transport;

import javax.net.ssl.SSLSocketFactory;

/**
 * The one socket factory the tls scheme layers its sockets with: the platform default, which
 * checks the server against the system's trusted certificates.
 */
public final class SSLSocketFactories {

    public static SSLSocketFactory singleton() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    private SSLSocketFactories() {}
}
