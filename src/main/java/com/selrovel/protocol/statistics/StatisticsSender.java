/*
 * Sends statistics to fixed collectors. Text logs from every logError, logWarn and logInfo
 * overload become a JSON object with uid, code, ver and message. send then picks UDP for encodings
 * under 1400 bytes and an HTTP POST otherwise, while files go up as multipart HTTP posts. The work
 * runs through AsyncTasks. The resolved UDP address, the HTTP client, the MessageWriter and the
 * LogWriter buffer are static and shared across tasks.
 */
package com.selrovel.protocol.statistics;

import android.os.Build;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.MessageWriter;
import com.selrovel.protocol.android.AsyncTasks;
import com.selrovel.protocol.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * Sends statistics logs: small messages over UDP, large messages and files over HTTP.
 */
public class StatisticsSender {
    /**
     * These are public and mutable, but a change to UDP_HOST after the first successful lookup has
     * no effect, because getAddress caches the address.
     */
    public static String UDP_HOST = "stats-udp.example";
    public static int UDP_PORT = 5000;
    public static HttpHost HTTP_HOST = new HttpHost("stats-http.example", 80);
    public static Charset UTF_8 = Charset.forName("UTF-8");
    static InetAddress address;
    static HttpClient httpClient;
    static MessageWriter messageWriter = new MessageWriter();
    /**
     * A single buffer is shared by all UDP tasks; toBytes and reset empty it between messages.
     */
    static LogWriter logWriter = new LogWriter();

    /**
     * The uid argument is not used; the payload takes LWPConfig._CURRENT_UID instead.
     */
    public static void logError(String uid, String actionId, String statistics) {
        logError(actionId, statistics);
    }

    public static void logWarn(String uid, String actionId, String statistics) {
        logWarn(actionId, statistics);
    }

    public static void logInfo(String uid, String actionId, String statistics) {
        logInfo(actionId, statistics);
    }

    /**
     * Error, warn and info send identical payloads; the level is not recorded.
     */
    public static void logError(String actionId, String statistics) {
        log(actionId, statistics);
    }

    public static void logWarn(String actionId, String statistics) {
        log(actionId, statistics);
    }

    public static void logInfo(String actionId, String statistics) {
        log(actionId, statistics);
    }

    /**
     * Builds the client once: plain http on port 80, a 20 s connect timeout, a 40 s read timeout,
     * expect-continue off and a thread-safe connection pool. If setup throws, a fresh default
     * client is returned without being cached, so the next call tries the full setup again.
     */
    private static HttpClient getHttpClient() {
        if (null == httpClient) {
            try {
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http",
                        PlainSocketFactory.getSocketFactory(), 80));

                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "utf-8");
                //set req timeout
                params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
                //set read timeout
                params.setParameter(HttpConnectionParams.SO_TIMEOUT, 40000);
                params.setBooleanParameter("http.protocol.expect-continue", false);
                ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, schemeRegistry);
                httpClient = new DefaultHttpClient(mgr, params);
            } catch (Exception e) {
                return new DefaultHttpClient();
            }
        }
        return httpClient;
    }

    /**
     * By default the file is deleted after the upload returns.
     */
    public static void sendFile(String uid, String actionId, File file) {
        sendFile(uid, actionId, file, true);
    }

    public static void sendFile(String uid, String actionId, File file, boolean deleteFile) {
        // Directories are skipped with no upload. As in the log methods, uid is ignored, and "u"
        // comes from LWPConfig._CURRENT_UID.
        if (!file.isDirectory()) {
            //u=uid&c=actionId	upload
            Map<String, String> params = new HashMap<String, String>();
            params.put("u", LWPConfig._CURRENT_UID);
            params.put("c", actionId);
            sendFile(params, file, deleteFile);
        }
    }

    /**
     * clientCode is the actionId given to the log methods; it goes out as "code", alongside the
     * current uid and version.
     */
    private static void log(String clientCode, String message) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", LWPConfig._CURRENT_UID);
        data.put("code", clientCode);
        data.put("ver", LWPConfig._CURRENT_VERSION);
        data.put("message", message);

        JSONObject jsonObject = new JSONObject(data);
        String messageJson = jsonObject.toString();
        send(messageJson);
    }

    /**
     * Splits a char into big-endian bytes: 'A' (0x0041) gives {0x00, 0x41}.
     */
    public static byte[] charToByte(char c) {
        byte[] b = new byte[2];
        b[0] = (byte) ((c & 0xFF00) >> 8);
        b[1] = (byte) (c & 0xFF);
        return b;
    }

    private static void send(String message) {
        if (!LWPConfig.NOT_SEND_STATISTICS_LOG) {
            byte[] bytes;
            // API level 8 and below use the platform default charset here instead of UTF_8.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                bytes = message.getBytes();
            } else {
                bytes = message.getBytes(UTF_8);
            }

            Runnable sendTask;
            // The size test is on the encoded bytes, before any zipping: 1399 bytes go by UDP, and
            // 1400 go by HTTP.
            if (bytes.length < 1400) {
                sendTask = new UdpSendTask(bytes);
            } else {
                sendTask = new HttpUploadTask(bytes);
            }

            AsyncTasks.execute(sendTask);
        }
    }

    /**
     * A failed lookup leaves address null, so each later call retries, and UdpSendTask sends
     * nothing in the meantime.
     */
    static InetAddress getAddress() {
        if (address == null) {
            try {
                address = InetAddress.getByName(UDP_HOST);
            } catch (UnknownHostException e) {

            }
        }
        return address;
    }

    private static void sendFile(Map<String, String> params, File file, boolean deleteFile) {
        AsyncTasks.execute(new HttpUploadTask(params, file, deleteFile));
    }

    /**
     * Chooses one of three bodies, checked in this order: raw bytes, then an existing file, then
     * form fields from params. Raw bytes are gzipped into a multipart part named "_file" with
     * Content-Encoding gzip, and params are not added. A file goes as the "_file" part plus one
     * string part per non-null param. Otherwise params are URL-encoded as UTF-8, skipping null
     * values. The path is relative because the host is passed separately at execute time.
     */
    public static HttpPost buildRequest(Map<String, String> params, File file, byte[] bytes) throws UnsupportedEncodingException, FileNotFoundException {
        HttpPost post = new HttpPost("/log");
        if (bytes != null) {
            bytes = FileUtil.zip(bytes);
            MultipartEntity multipartEntity = new MultipartEntity();
            ContentBody contentBody = new BytesBody(bytes);
            multipartEntity.addPart("_file", contentBody);
            post.addHeader("Content-Encoding", "gzip");
            post.setEntity(multipartEntity);
        } else if (file != null && file.exists()) {
            MultipartEntity multipartEntity = new MultipartEntity();

            ContentBody contentBody = new FileBody(file);
            multipartEntity.addPart("_file", contentBody);

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    multipartEntity
                            .addPart(entry.getKey(), new StringBody(String.valueOf(entry
                                    .getValue())));
                }
            }

            post.setEntity(multipartEntity);

        } else {
            List<NameValuePair> parameterPairs = new ArrayList<NameValuePair>(
                    params.size());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    parameterPairs.add(new BasicNameValuePair(entry.getKey(),
                            entry.getValue()));
                }
            }
            post.setEntity(new UrlEncodedFormEntity(parameterPairs,
                    "utf-8"));
        }
        return post;
    }

    static class UdpSendTask implements Runnable {

        byte[] message;

        UdpSendTask(byte[] message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                InetAddress address = getAddress();
                if (address != null) {
                    LWPLogger.d("send udp data");

                    byte[] content = message;
                    Map<String, List<String>> _headers = new HashMap<String, List<String>>();

                    // Payloads of 150 bytes or more are zipped and flagged with a "zip" header;
                    // smaller ones go raw.
                    if (message.length >= 150) {
                        content = FileUtil.zip(message);
                        _headers.put("zip", Arrays.asList("true"));
                    }

                    LWPLogData lwpLogData = new LWPLogData(_headers, Content.content(content));
                    try {
                        messageWriter.write(lwpLogData, logWriter);
                    } catch (Exception e) {
                        // Clearing the shared buffer keeps partial output from a failed write out
                        // of the next datagram.
                        logWriter.reset();
                        return;
                    }
                    // toBytes also resets the buffer for the next task.
                    byte[] data = logWriter.toBytes();

                    DatagramPacket dataGramPacket = new DatagramPacket(
                            data, data.length, address, UDP_PORT);
                    // A new socket is used for each datagram and closed in finally, even if send
                    // throws; IOExceptions are only logged and not retried.
                    DatagramSocket socket = new DatagramSocket();
                    try {
                        socket.send(dataGramPacket);
                    } finally {
                        socket.close();
                    }
                }
            } catch (IOException e) {
                LWPLogger.d("send error " + e);
            }
        }
    }

    /**
     * Runs in one of two modes set by its constructors: a prebuilt byte payload, or a file with
     * form params and a delete flag.
     */
    static class HttpUploadTask implements Runnable {
        Map<String, String> params;
        File file;
        boolean deleteFile;
        byte[] bytes;

        HttpUploadTask(byte[] bytes) {
            this.bytes = bytes;
        }

        HttpUploadTask(Map<String, String> params, File file, boolean deleteFile) {
            this.params = params;
            this.file = file;
            this.deleteFile = deleteFile;
        }

        @Override
        public void run() {
            try {
                HttpPost post = buildRequest(params, file, bytes);
                LWPLogger.d("send http data");
                HttpResponse response = getHttpClient().execute(HTTP_HOST, post);
                // Consuming the entity releases the pooled connection for reuse by the shared
                // client.
                if (response.getEntity() != null) response.getEntity().consumeContent();
                // The file is deleted whenever execute returns, whatever the status code; an
                // IOException skips the deletion and is swallowed.
                if (file != null && deleteFile) file.delete();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Collects serialized message bytes in memory for one datagram at a time.
     */
    public static class LogWriter implements MessageWriter.Writable {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        @Override
        public void write(String string) throws IOException {
            if (string != null) {
                // Uses the platform default charset; a null string writes nothing.
                out.write(string.getBytes());
            }
        }

        @Override
        public void write(char value) throws IOException {
            // ByteArrayOutputStream keeps only the low 8 bits, so '\n' writes 0x0A, and a char
            // above 0xFF loses its high byte.
            out.write(value);
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            out.write(bytes);
        }

        public byte[] toBytes() {
            byte[] bytes = out.toByteArray();
            reset();
            return bytes;
        }

        public void reset() {
            out.reset();
        }
    }
}
