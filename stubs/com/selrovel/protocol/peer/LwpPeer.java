/*
 * Stands in for the LWP server, which is outside the program: a plain LWP peer on loopback.
 * It reads and writes the LWP wire format itself (start line, name:value header lines, "len" and
 * the body, a blank line or lone LF as heartbeat), optionally under WTLS (the server side of the
 * handshake, with the private key of the certificate the client holds for the SNI).
 * It answers from what it is sent: "/reg" and "/!" get 200, a path starting with "/slow" is never
 * answered, "/drop" closes the connection, anything else gets 200 with the request's body echoed.
 * push() sends a request to the most recently registered client; the client's answers are kept.
 * A subclass answers from its own data instead: register() answers "/reg" and answer() any other
 * request (null keeps the answers above); each registered connection is a Client it can push to.
 * A body the client gzipped (header "zip") is read unzipped.
 */
package com.selrovel.protocol.peer;

import com.selrovel.wtls.Attribute;
import com.selrovel.wtls.DataRequest;
import com.selrovel.wtls.HelloRequest;
import com.selrovel.wtls.HelloResponse;
import com.selrovel.wtls.Packet;
import com.selrovel.wtls.StreamCipher;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class LwpPeer implements Closeable {

    /** One message as read from the wire. */
    public static class Frame {
        public final String startLine;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        public final boolean wtls;

        Frame(String startLine, Map<String, List<String>> headers, byte[] body, boolean wtls) {
            this.startLine = startLine;
            this.headers = headers;
            this.body = body;
            this.wtls = wtls;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return startLine + " " + headers + " " + text();
        }
    }

    /** An answer: the status code, extra headers and the body. */
    public static class Reply {
        public final int status;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public final byte[] body;

        public Reply(int status, byte[] body) {
            this.status = status;
            this.body = body == null ? new byte[0] : body;
        }
    }

    /** A connection of a client. */
    public interface Client {
        /** The client's "/reg", or null before it registered. */
        Frame registration();

        /** Sends a request to this client and returns its mid id. */
        String push(String path, Map<String, String> headers, byte[] body) throws IOException;

        boolean isOpen();

        /** Ends this connection, as a network drop does. */
        void close() throws IOException;
    }

    private final ServerSocket server;
    private final PrivateKey wtlsKey;
    private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
    private final AtomicLong pushIds = new AtomicLong(1000);
    private volatile Connection registered;
    /** Requests the clients sent. */
    public final BlockingQueue<Frame> requests = new LinkedBlockingQueue<Frame>();
    /** The registrations ("/reg") the clients sent, one per connection. */
    public final BlockingQueue<Frame> registrations = new LinkedBlockingQueue<Frame>();
    /** Responses the clients sent to pushes. */
    public final BlockingQueue<Frame> responses = new LinkedBlockingQueue<Frame>();

    /**
     * @param wtlsKey the private key for WTLS clients, or null to take plain LWP only
     */
    public LwpPeer(PrivateKey wtlsKey) throws IOException {
        this(wtlsKey, 0);
    }

    /**
     * @param port the loopback port to listen on, 0 for any free one
     */
    public LwpPeer(PrivateKey wtlsKey, int port) throws IOException {
        this.wtlsKey = wtlsKey;
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        sockets.add(socket);
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "lwp-peer-conn");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "lwp-peer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Sends a request to the most recently registered client and returns its mid id. */
    public String push(String path, Map<String, String> headers, byte[] body) throws IOException {
        Connection connection = registered;
        if (connection == null) {
            throw new IOException("no client registered");
        }
        return connection.push(path, headers, body);
    }

    /** Whether the frames read are kept in the queues above (a subclass that only answers keeps none). */
    protected boolean keepsFrames() {
        return true;
    }

    /** Answers "/reg": 200 and no body; a subclass checks the token and answers from its data. */
    protected Reply register(Frame registration, Client client) {
        return new Reply(200, null);
    }

    /** Answers a request other than "/reg" and "/!"; null keeps the peer's own answers. */
    protected Reply answer(Frame request, Client client) {
        return null;
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private void serve(Socket socket) {
        try {
            PushbackInputStream raw = new PushbackInputStream(socket.getInputStream(), 1);
            int first = raw.read();
            if (first < 0) {
                return;
            }
            raw.unread(first);
            Connection connection;
            // a plain client starts with "LWP", a WTLS client with a hello packet (command 1)
            if ((first >> 4) == Packet.CMD_REQ_HELLO && wtlsKey != null) {
                connection = new Connection(socket, raw, socket.getOutputStream(), handshake(raw, socket.getOutputStream()));
            } else {
                connection = new Connection(socket, raw, socket.getOutputStream(), null);
            }
            connection.loop();
        } catch (Exception e) {
            // the connection ends
        } finally {
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** The server side of the WTLS hello: takes the client's AES key and signs it. */
    private StreamCipher handshake(InputStream in, OutputStream out) throws Exception {
        byte[] body = readPacket(new DataInputStream(in), Packet.CMD_REQ_HELLO);
        StreamCipher cipher = new StreamCipher();
        cipher.initPrivateRsaKey(wtlsKey);
        HelloRequest hello = new HelloRequest(cipher);
        byte[] key = null;
        for (int pos = 0; pos < body.length; ) {
            Attribute attribute = hello.parseAttribute(body, pos);
            pos += 2 + attribute.data.length;
            if (attribute.attr == Attribute.ATTR_KEY) {
                key = cipher.decryptKey(attribute.data);
            }
        }
        HelloResponse response = new HelloResponse(cipher);
        if (key == null) {
            response.setResultCode((short) 400);
        } else {
            cipher.initAESKey(key);
            response.setResultCode((short) 200);
            response.setSign(cipher.signData(key));
        }
        out.write(response.dumps());
        out.flush();
        if (key == null) {
            throw new IOException("hello without key");
        }
        return cipher;
    }

    private static byte[] readPacket(DataInputStream in, int command) throws IOException {
        short header = in.readShort();
        in.readShort();
        byte[] body = new byte[header & 0x0FFF];
        in.readFully(body);
        if (((header & 0xF000) >> 12) != command) {
            throw new IOException("unexpected WTLS packet");
        }
        return body;
    }

    private static byte[] gunzip(byte[] zipped) throws IOException {
        java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(zipped));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private class Connection implements Client {
        final Socket socket;
        volatile Frame registration;
        final InputStream in;
        final OutputStream out;
        final StreamCipher cipher;
        private byte[] plain = new byte[0];
        private int position;

        Connection(Socket socket, InputStream in, OutputStream out, StreamCipher cipher) {
            this.socket = socket;
            this.in = in;
            this.out = out;
            this.cipher = cipher;
        }

        void loop() throws Exception {
            while (true) {
                String startLine = readLine();
                if (startLine.isEmpty()) {
                    writeRaw("\n".getBytes(StandardCharsets.UTF_8)); // heartbeat back
                    continue;
                }
                Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
                byte[] body = new byte[0];
                String line;
                while (!(line = readLine()).isEmpty()) {
                    int colon = line.indexOf(':');
                    String name = line.substring(0, colon);
                    headers.computeIfAbsent(name, k -> new ArrayList<String>()).add(line.substring(colon + 1));
                    if (name.equals("len")) {
                        readLine();
                        body = readBytes(Integer.parseInt(line.substring(colon + 1).trim()));
                        readLine();
                        break;
                    }
                }
                List<String> zip = headers.get("zip");
                if (zip != null && !"false".equals(zip.get(0).trim()) && !"0".equals(zip.get(0).trim())) {
                    body = gunzip(body);
                }
                Frame frame = new Frame(startLine, headers, body, cipher != null);
                if (startLine.startsWith("LWP ")) {
                    answer(frame);
                } else {
                    if (keepsFrames()) {
                        responses.add(frame);
                    }
                }
            }
        }

        void answer(Frame request) throws IOException {
            String path = request.startLine.substring(4).trim();
            Map<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("mid", request.header("mid"));
            if (path.equals("/reg")) {
                registration = request;
                Reply reply = register(request, this);
                // answered before it is told, so a push sent once the registration is seen
                // cannot reach the client ahead of the answer its registration waits for
                write(reply, headers);
                registered = this;
                if (keepsFrames()) {
                    registrations.add(request);
                }
                return;
            }
            if (path.equals("/!")) {
                write("200", headers, new byte[0]);
                return;
            }
            if (keepsFrames()) {
                requests.add(request);
            }
            Reply reply = LwpPeer.this.answer(request, this);
            if (reply != null) {
                write(reply, headers);
                return;
            }
            if (path.startsWith("/slow")) {
                return;
            }
            if (path.equals("/drop")) {
                socket.close();
                return;
            }
            write("200", headers, request.body);
        }

        public Frame registration() {
            return registration;
        }

        public boolean isOpen() {
            return !socket.isClosed();
        }

        public void close() throws IOException {
            socket.close();
        }

        public String push(String path, Map<String, String> headers, byte[] body) throws IOException {
            String id = String.valueOf(pushIds.incrementAndGet());
            Map<String, String> all = new LinkedHashMap<String, String>(headers);
            all.put("mid", id + " 0");
            all.put("via", "tcp://127.0.0.1:" + port());
            write("LWP " + path, all, body);
            return id;
        }

        void write(Reply reply, Map<String, String> headers) throws IOException {
            headers.putAll(reply.headers);
            write(String.valueOf(reply.status), headers, reply.body);
        }

        synchronized void write(String startLine, Map<String, String> headers, byte[] body) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            StringBuilder head = new StringBuilder(startLine).append('\n');
            for (Map.Entry<String, String> header : headers.entrySet()) {
                head.append(header.getKey()).append(':').append(header.getValue()).append('\n');
            }
            if (body.length > 0) {
                head.append("len:").append(body.length).append("\n\n");
            }
            message.write(head.toString().getBytes(StandardCharsets.UTF_8));
            message.write(body);
            message.write('\n');
            writeRaw(message.toByteArray());
        }

        private void writeRaw(byte[] bytes) throws IOException {
            if (cipher == null) {
                out.write(bytes);
            } else {
                for (int off = 0; off < bytes.length; off += 4000) {
                    DataRequest data = new DataRequest(cipher);
                    byte[] chunk = java.util.Arrays.copyOfRange(bytes, off, Math.min(bytes.length, off + 4000));
                    data.put(chunk, chunk.length);
                    try {
                        out.write(data.dumps());
                    } catch (java.security.GeneralSecurityException e) {
                        throw new IOException(e);
                    }
                }
            }
            out.flush();
        }

        private int read() throws IOException {
            if (cipher == null) {
                return in.read();
            }
            while (position >= plain.length) {
                DataRequest data = new DataRequest(cipher);
                try {
                    data.loads(readPacket(new DataInputStream(in), Packet.CMD_DATA));
                } catch (EOFException e) {
                    return -1;
                } catch (java.security.GeneralSecurityException e) {
                    throw new IOException(e);
                }
                plain = data.body;
                position = 0;
            }
            return plain[position++] & 0xFF;
        }

        private String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = read()) != '\n') {
                if (b < 0) {
                    throw new EOFException();
                }
                line.write(b);
            }
            return new String(line.toByteArray(), StandardCharsets.UTF_8);
        }

        private byte[] readBytes(int length) throws IOException {
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int b = read();
                if (b < 0) {
                    throw new EOFException();
                }
                bytes[i] = (byte) b;
            }
            return bytes;
        }
    }
}
