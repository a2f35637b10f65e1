package com.selrovel.wtls;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * A WTLS client over an already connected socket. The handshake sends a fresh AES key encrypted
 * with the server certificate's RSA key, together with the SNI name and user agent; the server
 * answers a result code and its signature of that key, encrypted with it. After that every write
 * goes out as encrypted DATA packets and every read comes from them.
 *
 * A packet is a 2-byte header (4-bit command, 12-bit body length), 2 zero bytes, then the body.
 */
public class WTLSSocket extends SSLSocket {

    private static final String PROTOCOL = "WTLS";
    private static final String CIPHER_SUITE = "WTLS_RSA_WITH_AES_256_ECB_MD5";
    private static final int RESULT_OK = 200;
    /**
     * Plain bytes per DATA packet: one pad-count byte and padding to the AES block keep the
     * encrypted body within the 12-bit length (4095).
     */
    static final int MAX_PLAIN = 4000;

    private final Socket socket;
    private final List<HandshakeCompletedListener> listeners = new CopyOnWriteArrayList<HandshakeCompletedListener>();
    private final StreamCipher streamCipher = new StreamCipher();
    private String sni = "";
    private String userAgent = "";
    private byte[] rsaPublicKey;
    private boolean clientMode = true;
    private volatile boolean handshaken;
    private InputStream in;
    private OutputStream out;

    public WTLSSocket(Socket socket) {
        this.socket = socket;
    }

    public void setSNI(String sni) {
        this.sni = sni == null ? "" : sni;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent == null ? "" : userAgent;
    }

    public void setRSAPublicKey(byte[] rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    @Override
    public synchronized void startHandshake() throws IOException {
        if (handshaken) {
            return;
        }
        if (!clientMode) {
            throw new SSLHandshakeException("WTLS socket only works in client mode");
        }
        if (rsaPublicKey == null) {
            throw new SSLHandshakeException("WTLS server certificate required");
        }
        OutputStream rawOut = socket.getOutputStream();
        DataInputStream rawIn = new DataInputStream(socket.getInputStream());
        try {
            streamCipher.initPublicRsaKey(rsaPublicKey);
            streamCipher.genAESKey();
            HelloRequest hello = new HelloRequest(streamCipher);
            hello.setAESKey();
            hello.setSNI(sni);
            hello.setUserAgent(userAgent);
            rawOut.write(hello.dumps());
            rawOut.flush();

            byte[] body = readPacket(rawIn, Packet.CMD_RESPONSE);
            HelloResponse response = new HelloResponse(streamCipher);
            response.loads(body);
            if (response.getResultCode() != RESULT_OK) {
                throw new SSLHandshakeException("WTLS handshake refused: " + response.getResultCode());
            }
            if (response.sign == null || !streamCipher.verifyData(streamCipher.getAESKey(), response.getSign())) {
                throw new SSLHandshakeException("WTLS server signature does not match " + sni);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            SSLHandshakeException ex = new SSLHandshakeException("WTLS handshake failed: " + e);
            ex.initCause(e);
            throw ex;
        }
        in = new DataInput(rawIn);
        out = new DataOutput(rawOut);
        handshaken = true;
        HandshakeCompletedEvent event = new HandshakeCompletedEvent(this, null);
        for (HandshakeCompletedListener listener : listeners) {
            listener.handshakeCompleted(event);
        }
    }

    /**
     * Reads one packet and returns its body; a packet of another command fails.
     */
    static byte[] readPacket(DataInputStream in, int command) throws IOException {
        short header = in.readShort();
        in.readShort();
        int cmd = (header & 0xF000) >> 12;
        int length = header & 0x0FFF;
        byte[] body = new byte[length];
        in.readFully(body);
        if (cmd != command) {
            throw new IOException("WTLS packet " + cmd + " where " + command + " was expected");
        }
        return body;
    }

    private class DataInput extends InputStream {
        private final DataInputStream raw;
        private byte[] buffer = new byte[0];
        private int position;

        DataInput(DataInputStream raw) {
            this.raw = raw;
        }

        private boolean fill() throws IOException {
            while (position >= buffer.length) {
                byte[] body;
                try {
                    body = readPacket(raw, Packet.CMD_DATA);
                } catch (java.io.EOFException e) {
                    return false;
                }
                DataRequest data = new DataRequest(streamCipher);
                try {
                    data.loads(body);
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
                buffer = data.body;
                position = 0;
            }
            return true;
        }

        @Override
        public int read() throws IOException {
            return fill() ? buffer[position++] & 0xFF : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (!fill()) {
                return -1;
            }
            int n = Math.min(len, buffer.length - position);
            System.arraycopy(buffer, position, b, off, n);
            position += n;
            return n;
        }

        @Override
        public int available() {
            return buffer.length - position;
        }

        @Override
        public void close() throws IOException {
            WTLSSocket.this.close();
        }
    }

    private class DataOutput extends OutputStream {
        private final OutputStream raw;
        private final byte[] pending = new byte[MAX_PLAIN];
        private int count;

        DataOutput(OutputStream raw) {
            this.raw = raw;
        }

        @Override
        public synchronized void write(int b) throws IOException {
            if (count == pending.length) {
                send();
            }
            pending[count++] = (byte) b;
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                if (count == pending.length) {
                    send();
                }
                int n = Math.min(len, pending.length - count);
                System.arraycopy(b, off, pending, count, n);
                count += n;
                off += n;
                len -= n;
            }
        }

        private void send() throws IOException {
            if (count == 0) {
                return;
            }
            DataRequest data = new DataRequest(streamCipher);
            data.put(pending, count);
            count = 0;
            try {
                raw.write(data.dumps());
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }

        @Override
        public synchronized void flush() throws IOException {
            send();
            raw.flush();
        }

        @Override
        public void close() throws IOException {
            try {
                flush();
            } finally {
                WTLSSocket.this.close();
            }
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        startHandshake();
        return in;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        startHandshake();
        return out;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        socket.connect(endpoint, timeout);
    }

    @Override
    public int getSoTimeout() throws SocketException {
        return socket.getSoTimeout();
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }

    @Override
    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    @Override
    public int getPort() {
        return socket.getPort();
    }

    @Override
    public InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    @Override
    public int getLocalPort() {
        return socket.getLocalPort();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return socket.getRemoteSocketAddress();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return socket.getLocalSocketAddress();
    }

    @Override
    public void shutdownInput() throws IOException {
        socket.shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException {
        socket.shutdownOutput();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[]{CIPHER_SUITE};
    }

    @Override
    public String[] getEnabledCipherSuites() {
        return getSupportedCipherSuites();
    }

    @Override
    public void setEnabledCipherSuites(String[] suites) {
    }

    @Override
    public String[] getSupportedProtocols() {
        return new String[]{PROTOCOL};
    }

    @Override
    public String[] getEnabledProtocols() {
        return getSupportedProtocols();
    }

    @Override
    public void setEnabledProtocols(String[] protocols) {
    }

    /**
     * WTLS keeps no resumable session.
     */
    @Override
    public SSLSession getSession() {
        return null;
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setUseClientMode(boolean mode) {
        clientMode = mode;
    }

    @Override
    public boolean getUseClientMode() {
        return clientMode;
    }

    @Override
    public void setNeedClientAuth(boolean need) {
    }

    @Override
    public boolean getNeedClientAuth() {
        return false;
    }

    @Override
    public void setWantClientAuth(boolean want) {
    }

    @Override
    public boolean getWantClientAuth() {
        return false;
    }

    @Override
    public void setEnableSessionCreation(boolean flag) {
    }

    @Override
    public boolean getEnableSessionCreation() {
        return true;
    }

    @Override
    public String toString() {
        return "WTLSSocket{" + socket + ", sni=" + sni + '}';
    }
}
