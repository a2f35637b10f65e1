/*
 * Stands in for the servers the app talks to, which are outside the program: its API servers (the
 * hosts of com.selrovel.sdk.android.support.Settings: API, HTTPS, OAuth, IM, story, fodder, upload,
 * search, configuration, video call) and its LWP server, all on loopback.
 *
 * - HTTP and HTTPS (com.sun.net.httpserver; HTTPS with the certificate and key in standin.p12 beside
 *   this file, whose certificate is the app's lw.cer asset) answer the API calls through Api;
 * - LWP (LwpPeer, plain) answers /reg, heartbeats, the API calls the SDK sends over the link
 *   (/http/get/..., /http/post/..., /msg/t/...), the remote calls (/r/...) and the slice uploads
 *   (/up/...), and pushes stored messages, notices, friend requests and event changes to the
 *   recipient's connected clients on the /im path with their push topic (and, as a user's link
 *   comes up, the settings push naming the configuration topics of its data).
 *
 * Everything answers from one Store, loaded from servers-data.json beside this file (found under
 * the working directory or a parent, or -Dstandin.dir). The ports are those the settings name:
 * lw_settings.properties on the class path (API_HOST_NAME gives the HTTP port, HTTPS_HOST_NAME the
 * HTTPS port, LWP_SERVER the LWP address); a port another JVM holds gives way to a free one, and the
 * settings the SDK has loaded follow it. start(context) runs them once per JVM and points the app at
 * them (pointApp; the app fetches the LWP address at VIP_URL); ask(), push(),
 * sentCode() and reset() serve the tests; main() runs them on their own.
 */
package com.selrovel.servers;

import android.content.Context;

import com.selrovel.protocol.peer.LwpPeer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    static final Logger LOG = Logger.getLogger("stand-in");
    /** The key store beside this file: alias "standin", password "standin". */
    static final String KEY_FILE = "standin.p12";
    static final String DATA_FILE = "servers-data.json";

    private static StandInServers running;

    final Store store;
    final Api api;
    private final HttpServer http;
    private final HttpsServer https;
    private final Link lwp;

    /** Starts the servers once per JVM, on the ports the settings name. */
    public static synchronized StandInServers start() {
        if (running == null) {
            try {
                Properties settings = settings();
                int httpPort = port(settings.getProperty("API_HOST_NAME"));
                int httpsPort = port(settings.getProperty("HTTPS_HOST_NAME"));
                int lwpPort = port(settings.getProperty("LWP_SERVER"));
                try {
                    running = new StandInServers(free(httpPort), free(httpsPort), free(lwpPort), file(DATA_FILE));
                } catch (java.net.BindException taken) {
                    // another program took a port between the check and the bind: any free ports then
                    LOG.warning("stand-in: " + taken.getMessage() + ", other ports are used and the settings follow them");
                    running = new StandInServers(0, 0, 0, file(DATA_FILE));
                }
                repoint(httpPort, running.httpPort());
                repoint(httpsPort, running.httpsPort());
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in servers cannot start", e);
            }
        }
        return running;
    }

    /** Starts the servers (once per JVM) and points the app of this context at them. */
    public static StandInServers start(Context context) {
        StandInServers servers = start();
        servers.pointApp(context);
        return servers;
    }

    public StandInServers(int httpPort, int httpsPort, int lwpPort, File data) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file(KEY_FILE));
        try {
            keys.load(in, "standin".toCharArray());
        } finally {
            in.close();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        store = new Store(data, this::fileUrl);
        api = new Api(this);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        // the first TLS provider: Conscrypt where Robolectric installs it (the JDK's own TLS
        // cannot start beside it), the JDK's otherwise
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(daemon("stand-in-http")));
            server.start();
        }
        // plain LWP (the app connects with a tcp:// address, which its non-release build takes)
        lwp = new Link(null, lwpPort);
        LOG.info("stand-in servers: http " + httpPort() + ", https " + httpsPort() + ", lwp " + lwpPort()
                + ", data " + data);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public int lwpPort() {
        return lwp.port();
    }

    /** The LWP address the app connects to. */
    public String lwpAddress() {
        return "tcp://127.0.0.1:" + lwpPort();
    }

    /** Where an uploaded file is served back. */
    String fileUrl(String name) {
        return "http://127.0.0.1:" + httpPort() + "/files/" + name;
    }

    /**
     * Points the app at the stand-in: the SDK's settings take effect (no debug URL overriding the
     * hosts). The app's push service finds the LWP address itself, in the server list that
     * ServerListService fetches from VIP_URL (answered by Api).
     */
    public void pointApp(Context context) {
        // the SDK's one-URL override of every host would take the app elsewhere
        com.selrovel.sdk.android.support.Settings.debug_url = null;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            lwp.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (StandInServers.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /** Runs the servers until the process ends. */
    public static void main(String[] args) throws Exception {
        StandInServers servers = start();
        System.out.println("stand-in servers: http " + servers.httpPort() + ", https " + servers.httpsPort()
                + ", lwp " + servers.lwpAddress());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ for the tests

    /**
     * A call of one of the stand-in's paths made as a user, and its answer (JSON text): what the
     * stand-in holds as that user sees it, e.g. ask("10001", "/feed/main/list", "size", "5"), or
     * what another user does, e.g. ask("10002", "/message/mini/text/send", "conversationId",
     * "200000001", "content", "Hi") stores Bob's message and pushes it to Ann's connected clients.
     */
    public String ask(String uid, String path, String... params) {
        Api.Call call = new Api.Call("GET", path);
        call.uid = uid;
        for (int i = 0; i + 1 < params.length; i += 2) {
            add(call.params, params[i], params[i + 1]);
        }
        return new String(api.answer(call).body, StandardCharsets.UTF_8);
    }

    /**
     * Forgets all the app sent and holds the data file's content again (who was signed in to an
     * account of the data stays signed in; connected clients stay connected).
     */
    public void reset() {
        synchronized (store) {
            try {
                store.reset();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Offers this version to the update check from now on, as a new release would. */
    public void release(String version) {
        synchronized (store) {
            store.update.put("v", version);
        }
    }

    /** The last validation code sent to a phone number (as written to the log), or null. */
    public String sentCode(String phone) {
        synchronized (store) {
            String key = Store.samePhone(store.sent, phone);
            return key == null ? null : store.sent.get(key);
        }
    }

    /** The characters that the picture of an image check (its session id) shows a person, or null. */
    public String shownCode(String sessionId) {
        synchronized (store) {
            return store.imageCodes.get(sessionId);
        }
    }

    /** What the app reported to the server of one kind (a web sign-in confirmed, a share...), as JSON. */
    public String reports(String kind) {
        synchronized (store) {
            com.alibaba.fastjson.JSONArray found = new com.alibaba.fastjson.JSONArray();
            for (com.alibaba.fastjson.JSONObject report : store.reports) {
                if (kind.equals(report.getString("kind"))) {
                    found.add(report);
                }
            }
            return found.toJSONString();
        }
    }

    /** The paths the API answers. */
    public java.util.Set<String> paths() {
        return java.util.Collections.unmodifiableSet(api.paths());
    }

    // ------------------------------------------------------------------ pushes

    /**
     * Pushes a payload with a push topic (one of push.Topics) to a user's connected clients, as the
     * server does with what it stores: a kick-out, a configuration, a terminal instruction... False
     * if none of the user's clients is connected.
     */
    public boolean push(String uid, String topic, String payload) {
        return push(uid, topic, payload.getBytes(StandardCharsets.UTF_8));
    }

    /** Pushes to every connected client of a user on the /im path; false if none is connected. */
    boolean push(String uid, String topic, byte[] payload) {
        boolean sent = false;
        for (LwpPeer.Client client : lwp.clients(uid)) {
            try {
                Map<String, String> headers = new LinkedHashMap<String, String>();
                headers.put("topic", topic);
                client.push("/im", headers, payload);
                sent = true;
            } catch (IOException e) {
                // that connection is gone
            }
        }
        return sent;
    }

    /** A file the server holds (as one uploaded to it), given by its bytes; its link. */
    public String file(byte[] bytes, String extension) {
        return api.keep(bytes, extension);
    }

    /** Whether a client registered with this user's token is connected on the LWP link. */
    public boolean connected(String uid) {
        return !lwp.clients(uid).isEmpty();
    }

    /** Drops the LWP connections of a user's clients, as a network does; false if none was connected. */
    public boolean drop(String uid) {
        boolean dropped = false;
        for (LwpPeer.Client client : lwp.clients(uid)) {
            try {
                client.close();
                dropped = true;
            } catch (IOException e) {
                // already gone
            }
        }
        return dropped;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) {
        try {
            URI uri = exchange.getRequestURI();
            Api.Call call = new Api.Call(exchange.getRequestMethod(), uri.getPath());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                call.token = auth.replace("Bearer ", "").trim();
            }
            call.etag = exchange.getRequestHeaders().getFirst("If-None-Match");
            call.hdns = exchange.getRequestHeaders().getFirst("hdns");
            form(uri.getRawQuery(), call.params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type, call);
            } else {
                form(new String(body, StandardCharsets.UTF_8), call.params);
            }
            call.raw = body;
            Api.Answer answer = api.answer(call);
            if (Boolean.getBoolean("standin.trace")) {
                LOG.info("stand-in: " + call.method + " " + uri + " " + call.params + " -> " + answer.status);
            }
            if (answer.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            }
            if (answer.etag != null) {
                exchange.getResponseHeaders().set("ETag", answer.etag);
            }
            answer.httpHeaders.forEach(exchange.getResponseHeaders()::set);
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            exchange.getResponseBody().write(answer.body);
        } catch (Throwable e) {
            LOG.warning("stand-in: " + exchange.getRequestURI() + " failed: " + e);
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // already answered
            }
        } finally {
            exchange.close();
        }
    }

    static void form(String encoded, Map<String, List<String>> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                add(into, decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static void add(Map<String, List<String>> into, String name, String value) {
        List<String> values = into.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            into.put(name, values);
        }
        values.add(value);
    }

    /** Reads a multipart/form-data body: text parts into the parameters, file parts into the files. */
    private static void multipart(byte[] body, String type, Api.Call call) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
            byte[] value = part.substring(split + 4, Math.max(split + 4, end)).getBytes(StandardCharsets.ISO_8859_1);
            String name = between(head, "name=\"");
            if (head.contains("filename=\"")) {
                call.files.put(name, value);
                call.fileNames.put(name, between(head, "filename=\""));
            } else if (name != null) {
                add(call.params, name, new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        return text.substring(from, text.indexOf('"', from));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ LWP

    /** The LWP side: registrations by token, and every request answered through Api. */
    private final class Link extends LwpPeer {
        private final Map<String, List<Client>> byUser = new LinkedHashMap<String, List<Client>>();

        Link(java.security.PrivateKey key, int port) throws IOException {
            super(key, port);
        }

        @Override
        protected boolean keepsFrames() {
            return false;
        }

        synchronized List<Client> clients(String uid) {
            List<Client> open = new ArrayList<Client>();
            List<Client> all = byUser.get(uid);
            if (all != null) {
                for (Client client : all) {
                    if (client.isOpen()) {
                        open.add(client);
                    }
                }
                all.retainAll(open);
            }
            return open;
        }

        @Override
        protected Reply register(Frame registration, final Client client) {
            String token = registration.header("token");
            final String uid = token == null || token.trim().isEmpty() ? null : store.uidOfToken(token.trim());
            if (token != null && !token.trim().isEmpty() && uid == null) {
                return new Reply(401, null);
            }
            bind(uid, client);
            return new Reply(200, ("{\"time\":" + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8));
        }

        /** The link is the user's (by its registration or a later /subscribe): pushes reach it. */
        private void bind(final String uid, Client client) {
            if (uid != null) {
                synchronized (this) {
                    List<Client> all = byUser.get(uid);
                    if (all == null) {
                        all = new ArrayList<Client>();
                        byUser.put(uid, all);
                    }
                    all.add(client);
                }
                // what the user has not received yet (taken now: a message pushed live meanwhile moves the
                // mark past it) and the configuration, once the client reads its link again
                final byte[] pending = api.pending(uid);
                Thread later = new Thread(() -> {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (pending != null) {
                        StandInServers.this.push(uid, "selrovel/msgs/uid/", pending);
                    }
                    api.pushSettings(uid);
                }, "stand-in-pending");
                later.setDaemon(true);
                later.start();
            }
        }

        @Override
        protected Reply answer(Frame request, Client client) {
            String path = request.startLine.substring(4).trim();
            Api.Call call;
            if (path.startsWith("/http/")) {
                // an API call: /http/<method>/<path after the host>
                String rest = path.substring("/http/".length());
                int slash = rest.indexOf('/');
                String method = rest.substring(0, slash).toUpperCase();
                String target = rest.substring(slash);
                int query = target.indexOf('?');
                call = new Api.Call(method, query < 0 ? target : target.substring(0, query));
                if (query >= 0) {
                    form(target.substring(query + 1), call.params);
                }
                form(new String(request.body, StandardCharsets.UTF_8), call.params);
            } else if (path.startsWith("/msg/")) {
                // an IM send by its short route: /msg/<kind>/<first path segment>
                String kind = path.substring(5, 6);
                call = new Api.Call("POST", "/message/mini/" + Api.IM_ROUTES.get(kind) + "/send");
                form(new String(request.body, StandardCharsets.UTF_8), call.params);
            } else if (path.startsWith("/r/") || path.startsWith("/up/")) {
                call = new Api.Call("LWP", path);
            } else {
                // a call sent as is over the link (doLwpRequest): the path and its query
                int query = path.indexOf('?');
                call = new Api.Call("GET", query < 0 ? path : path.substring(0, query));
                if (query >= 0) {
                    form(path.substring(query + 1), call.params);
                }
            }
            call.raw = request.body;
            call.token = request.header("token");
            call.etag = request.header("match");
            call.lwpHeaders = request.headers;
            Frame registration = client.registration();
            if (registration != null) {
                call.linkToken = registration.header("token");
            }
            Api.Answer answer = api.answer(call);
            if ("/subscribe".equals(call.path) && call.token != null && store.uidOfToken(call.token) != null) {
                bind(store.uidOfToken(call.token), client);
            }
            if (Boolean.getBoolean("standin.trace")) {
                LOG.info("stand-in: LWP " + call.method + " " + call.path + " " + call.params + " -> " + answer.status);
            }
            Reply reply = new Reply(lwpStatus(answer.status), answer.body);
            reply.headers.putAll(answer.lwpHeaders);
            if (answer.etag != null) {
                reply.headers.put("etag", answer.etag);
            }
            return reply;
        }
    }

    /** The LWP status for an HTTP one: the link knows only its own codes. */
    private static int lwpStatus(int status) {
        switch (status) {
            case 200: case 304: case 400: case 401: case 404: case 500: case 503:
                return status;
            default:
                return status >= 500 ? 500 : 400;
        }
    }

    // ------------------------------------------------------------------ files and settings

    /**
     * A file of the stand-in (beside this source file): under the directory the system property
     * "standin.dir" names, else stubs/com/selrovel/servers under the working directory or one of
     * its parents.
     */
    static File file(String name) throws IOException {
        String dir = System.getProperty("standin.dir");
        if (dir != null) {
            return new File(dir, name);
        }
        for (File at = new File(System.getProperty("user.dir")).getAbsoluteFile(); at != null; at = at.getParentFile()) {
            File candidate = new File(at, "stubs/com/selrovel/servers/" + name);
            if (candidate.isFile()) {
                return candidate;
            }
        }
        throw new IOException("no " + name + " under stubs/com/selrovel/servers (set -Dstandin.dir)");
    }

    /** The app's own settings file on the class path, which names the stand-in's addresses. */
    static Properties settings() throws IOException {
        Properties properties = new Properties();
        InputStream in = StandInServers.class.getClassLoader().getResourceAsStream("lw_settings.properties");
        if (in != null) {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
        return properties;
    }

    /** The port if it is free on loopback, else 0 (any free one: another JVM holds it). */
    private static int free(int port) {
        if (port == 0) {
            return 0;
        }
        try {
            new java.net.ServerSocket(port, 1, java.net.InetAddress.getByName("127.0.0.1")).close();
            return port;
        } catch (IOException e) {
            LOG.warning("stand-in: port " + port + " is taken, another is used and the settings follow it");
            return 0;
        }
    }

    /**
     * When a settings port was taken and another one is used, the settings the SDK has loaded
     * (com.selrovel.sdk.android.support.Settings) are pointed at the port in use, so that the app
     * still finds the stand-in (the LWP address goes out in the server list answered at VIP_URL).
     */
    private static void repoint(int named, int used) {
        if (named == 0 || named == used) {
            return;
        }
        try {
            java.lang.reflect.Field field = com.selrovel.sdk.android.support.Settings.class.getDeclaredField("properties");
            field.setAccessible(true);
            Properties loaded = (Properties) field.get(null);
            for (String key : loaded.stringPropertyNames()) {
                loaded.setProperty(key, loaded.getProperty(key).replace("127.0.0.1:" + named, "127.0.0.1:" + used));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot point the settings at port " + used, e);
        }
    }

    /** The loopback port of an address, 0 (any free port) when there is none. */
    static int port(String address) {
        if (address == null || address.trim().isEmpty()) {
            return 0;
        }
        URI uri = URI.create(address.trim());
        if (!"127.0.0.1".equals(uri.getHost()) && !"localhost".equals(uri.getHost())) {
            return 0;
        }
        return Math.max(uri.getPort(), 0);
    }

    static java.util.concurrent.ThreadFactory daemon(final String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
