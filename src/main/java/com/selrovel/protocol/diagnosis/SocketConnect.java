/*
 * Diagnostic task that opens a plain TCP connection to the host and port of a fixed lws URI, using
 * its 30-second budget as the connect timeout. It writes a success line or the stack trace and
 * then closes the socket without sending data.
 */
package com.selrovel.protocol.diagnosis;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class SocketConnect extends Task {

    static URI HOST = URI.create("lws://lws.service.example:443");

    @Override
    int maxMillis() {
        return 30 * 1000;
    }

    @Override
    void execute(DiagnosisWriter out) {
        // Created before the try so the finally block can close it whether or not the connect
        // succeeds.
        Socket socket = new Socket();
        InetSocketAddress address = new InetSocketAddress(HOST.getHost(), HOST.getPort());
        try {
            socket.connect(address, maxMillis());
            out.appendLine("connect to " + HOST +" success");
        } catch (IOException e) {
            e.printStackTrace(new PrintWriter(out));
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
