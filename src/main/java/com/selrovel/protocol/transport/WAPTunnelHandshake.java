/*
 * Opens an HTTP CONNECT tunnel over an already connected socket and returns that same socket once
 * the proxy answers with success. apply writes the request built by connectRequest, reads the
 * header lines with readResponse under a temporary read timeout, and then has checkConnected judge
 * the status line. A refused or truncated reply surfaces as a SocketException instead of a socket.
 * Subclasses can override the protected steps to change the request or the acceptance rule.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Preconditions;
import com.selrovel.protocol.util.LineBuffer;
import com.selrovel.protocol.util.Stream;
import com.selrovel.protocol.util.Strings;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class WAPTunnelHandshake implements Function<Socket, Socket> {

    protected static final String CHARSET = "ASCII7";
    protected static final String CRLF = "\r\n";
    protected final int timeoutMillis;
    protected final String host;
    protected final int port;
    protected final String userAgent;

    public WAPTunnelHandshake(int timeoutMillis, String host, int port, String userAgent) {
        Preconditions.checkArgument(timeoutMillis > 0, "WAPTunnelHandshake.timeoutMillis should greater than zero");
        Preconditions.checkArgument(host != null && host.length() > 0, "WAPTunnelHandshake.host should not be null or empty");
        Preconditions.checkArgument(port > 0, "WAPTunnelHandshake.port should greater than zero");
        Preconditions.checkArgument(userAgent != null && userAgent.length() > 0, "WAPTunnelHandshake.userAgent should not be null or empty");

        this.timeoutMillis = timeoutMillis;
        this.host = host;
        this.port = port;
        this.userAgent = userAgent;
    }

    @Override
    public Socket apply(Socket input) throws Exception {
        OutputStream out = input.getOutputStream();
        out.write(Strings.toBytes(connectRequest(), CHARSET));
        out.flush();
        // The caller's read timeout is saved and then restored in the finally block. The handshake
        // limit therefore applies only while the proxy reply is read, whether that read succeeds
        // or throws.
        int pre = input.getSoTimeout();
        input.setSoTimeout(timeoutMillis);
        try {
            checkConnected(readResponse(input.getInputStream()));
        } finally {
            input.setSoTimeout(pre);
        }

        return input;
    }

    protected List<String> readResponse(InputStream in) throws IOException {
        LineBuffer buffer = new LineBuffer(CHARSET);
        List<String> response = new ArrayList<String>();
        try {
            String line;
            // Collects lines until readLine returns an empty string, which is the blank line that
            // ends the reply headers. That blank line is not stored.
            while ( (line = Stream.readLine(in, buffer)).length() != 0) {
                response.add(line);
            }
            return response;
        } catch (EOFException e) {
            if (response.isEmpty()) {
                throw new SocketException("CMWAP tunnel closed");
            } else {
                throw new SocketException("CMWAP tunnel closed, cause by\n" + Strings.join(response, CRLF));
            }
        }
    }

    protected void checkConnected(List<String> response) throws IOException {
        // Only the first line is checked. After trimming, it must start with "HTTP/1.1 200", so a
        // 200 reply in HTTP/1.0 form is rejected.
        if (!response.get(0).trim().startsWith("HTTP/1.1 200")) {
            throw new SocketException("CMWAP tunnel handshake failed, cause by\n" + Strings.join(response, CRLF));
        }
    }

    protected String connectRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CONNECT %s:%s HTTP/1.1", host, port)).append(CRLF);
        sb.append("User-Agent:").append(userAgent).append(CRLF);
        sb.append("Host:").append(host).append(CRLF).append(CRLF);
        return sb.toString();
    }

    @Override
    public String toString() {
        return "WAPTunnelHandshake{" +
                "userAgent='" + userAgent + '\'' +
                ", timeoutMillis=" + timeoutMillis +
                ", host='" + host + '\'' +
                ", port=" + port +
                '}';
    }
}
