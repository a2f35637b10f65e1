/*
 * Contract for a socket-backed link that tracks its connection and authentication state.
 */
package com.selrovel.protocol.transport;

import java.net.Socket;

public interface Tunnel {

    Socket socket();

    boolean isConnected();

    boolean isAuthed();

    void close();

    void setConnected(boolean connected);
}
