package com.selrovel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.openapi.model.internal.CmnsVO;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.android.LWPService;
import com.selrovel.protocol.android.LwpJobsTest;
import com.selrovel.protocol.peer.LwpPeer;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallback;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.spi.oauth.OAuthToken;
import com.selrovel.sdk.android.spi.oauth.UserOAuthInfo;
import com.selrovel.sdk.android.support.APIUrls;
import com.selrovel.sdk.android.support.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's jobs against a loopback API server (HTTPS, its certificate bundled as the lw.cer test
 * asset) that answers from what it receives, and against the loopback LWP peer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SdkJobsTest {

    /** One request as the server read it. */
    static class Seen {
        String method, path, auth, fileName;
        Map<String, String> params = new LinkedHashMap<String, String>();
        Map<String, String> files = new LinkedHashMap<String, String>();
    }

    static final BlockingQueue<Seen> seen = new LinkedBlockingQueue<Seen>();
    static final Set<String> expired = ConcurrentHashMap.newKeySet();
    static final AtomicInteger grants = new AtomicInteger();
    static HttpsServer server;

    static final Map<String, OAuthToken> stored = new ConcurrentHashMap<String, OAuthToken>();
    static final BlockingQueue<String> lifecycle = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void startServer() throws Exception {
        // the machine trusts the test server's certificate, as it would a public one
        System.setProperty("javax.net.ssl.trustStore", new File(SdkJobsTest.class.getResource("/sdk/trust.p12").toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trustpass");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = SdkJobsTest.class.getResourceAsStream("/sdk/server.p12");
        keys.load(in, "serverpass".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, "serverpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new Api());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        Settings.debug_url = null;
    }

    @Before
    public void setUpSelrovel() {
        Application app = RuntimeEnvironment.getApplication();
        // as the application sets the SDK up at start: OAuth client, token store, lifecycle listener
        Selrovel.init(new UserOAuthInfo(OAuthProvider.CLIENT_ID, OAuthProvider.SECRET, "http://127.0.0.1/done", "all"),
                new OAuthProvider.OAuthTokenStore() {
                    public void store(OAuthToken token) { stored.put("token", token); }
                    public OAuthToken load() { return stored.get("token"); }
                    public void remove() { stored.remove("token"); }
                }, new Lifecycle(), null, null, app);
        HttpClientFactory.context = app;
        Settings.debug_url = "https://127.0.0.1:" + server.getAddress().getPort();
        LWPService.lws_available = false;
        seen.clear();
        lifecycle.clear();
    }

    @Test(timeout = 30000)
    public void signInObtainsATokenAndRefreshReplacesIt() throws Exception {
        OAuthToken token = login("ann");
        assertEquals("at-ann-" + grants.get(), token.getAccess_token());
        assertEquals(token.getAccess_token(), Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token());
        assertEquals(token.getAccess_token(), stored.get("token").getAccess_token());
        Seen grant = seen.take();
        assertEquals("POST /access_token", grant.method + " " + grant.path);
        assertEquals("password", grant.params.get("grant_type"));
        assertEquals(OAuthProvider.CLIENT_ID, grant.params.get("client_id"));

        Outcome<OAuthToken> refreshed = new Outcome<OAuthToken>() {};
        Selrovel.refreshAccessToken(refreshed);
        OAuthToken fresh = (OAuthToken) refreshed.take();
        assertEquals("at-ann-" + grants.get(), fresh.getAccess_token());
        assertFalse(fresh.getAccess_token().equals(token.getAccess_token()));
        assertEquals(fresh.getAccess_token(), stored.get("token").getAccess_token());
        Seen refresh = seen.take();
        assertEquals("refresh_token", refresh.params.get("grant_type"));
        assertEquals("rt-ann", refresh.params.get("refresh_token"));
    }

    @Test(timeout = 30000)
    public void serviceCallsCarryTheirParametersAndAnswerAsModels() throws Exception {
        String access = login("bob").getAccess_token();
        seen.clear();

        Outcome<UserProfileVO> profile = new Outcome<UserProfileVO>() {};
        Selrovel.getUserService().getUserProfile("u42", profile);
        assertEquals("u42", ((UserProfileVO) profile.take()).getId());
        Seen get = seen.take();
        assertEquals("GET", get.method);
        assertEquals("u42", get.params.get("userId"));
        assertEquals("Bearer " + access, get.auth);
        assertFalse("signed", get.params.get("_s_").isEmpty());

        Outcome<UserProfileVO> updated = new Outcome<UserProfileVO>() {};
        Selrovel.getUserService().updateUserProfile("Bob B", "m", "1990-02-03", "Oslo", "Acme", "hi there", updated);
        UserProfileVO vo = (UserProfileVO) updated.take();
        assertEquals("Bob B", vo.getName());
        assertEquals("Oslo", vo.getCity());
        assertEquals("hi there", vo.getBrief());
        assertEquals("POST", seen.take().method);

        File pic = File.createTempFile("face", ".png");
        FileOutputStream out = new FileOutputStream(pic);
        out.write("pixels".getBytes("UTF-8"));
        out.close();
        Outcome<UserProfileVO> uploaded = new Outcome<UserProfileVO>() {};
        Selrovel.getUserService().uploadAvatar(pic, uploaded);
        assertEquals(pic.getName() + ":pixels", ((UserProfileVO) uploaded.take()).getAvatar());
        Seen upload = seen.take();
        assertEquals("pixels", upload.files.get("pic"));
        assertEquals("Bearer " + access, upload.auth);
        pic.delete();
    }

    @Test(timeout = 30000)
    public void errorAnswersBecomeServiceExceptionsAndExpiredTokensAreRefreshed() throws Exception {
        String access = login("cy").getAccess_token();

        Outcome<UserProfileVO> rejected = new Outcome<UserProfileVO>() {};
        Selrovel.getUserService().updateUserProfile("", "f", null, null, null, null, rejected);
        ServiceException error = (ServiceException) rejected.take();
        assertEquals("invalid_name", error.getError());
        assertEquals("name is empty", error.getError_description());

        // a blocking call: BaseService.onServiceException refreshes, then the call is made again
        expired.add(access);
        seen.clear();
        CmnsVO cmns = Selrovel.getInternalService().getCmnsConnectInfo("group1");
        assertNotNull(cmns);
        assertEquals("access_token=" + access, "access_token=" + seen.take().params.get("access_token"));
        assertEquals("refresh_token", seen.take().params.get("grant_type"));
        String fresh = Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token();
        assertFalse(fresh.equals(access));
        assertEquals(fresh, seen.take().params.get("access_token"));

        // a callback call: the lifecycle listener is told, refreshes and redoes the call
        expired.add(fresh);
        Outcome<UserProfileVO> redone = new Outcome<UserProfileVO>() {};
        Selrovel.getUserService().getUserProfile("u7", redone);
        assertEquals("u7", ((UserProfileVO) redone.take()).getId());
        assertEquals("expired", lifecycle.poll(5, TimeUnit.SECONDS));
        assertFalse(fresh.equals(Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token()));
    }

    @Test(timeout = 30000)
    public void httpsGetCarriesItsParametersInTheQuery() throws Exception {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("api", "mtop.common.getTimestamp");
        params.put("v", "1.0");
        Outcome<com.alibaba.fastjson.JSONObject> answer = new Outcome<com.alibaba.fastjson.JSONObject>() {};
        new ServiceClientProxy(APIUrls.getHttpsURL(APIUrls.MTOP_APP_URL), false, false).doHttpsGet(params, answer);
        assertEquals("mtop.common.getTimestamp", ((com.alibaba.fastjson.JSONObject) answer.take()).getString("api"));
        Seen get = seen.take();
        assertEquals("GET", get.method);
        assertEquals("1.0", get.params.get("v"));
    }

    @Test(timeout = 30000)
    public void subscribeGoesOverTheLwpLink() throws Exception {
        String access = login("dee").getAccess_token();
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = SdkJobsTest.class.getClassLoader().getResourceAsStream("lwtls/peer.p12");
        store.load(in, "peerpass".toCharArray());
        in.close();
        LwpPeer peer = new LwpPeer((PrivateKey) store.getKey("peer", "peerpass".toCharArray()));
        LWPConfig.NOT_SEND_STATISTICS_LOG = true;
        try {
            PeerLwpService.peer = URI.create("tcp://127.0.0.1:" + peer.port());
            Robolectric.buildService(PeerLwpService.class).create().get().tryConnect();
            for (int i = 0; i < 100 && !LWPService.lws_available; i++) {
                Thread.sleep(50);
            }
            assertTrue("the long link is up", LWPService.lws_available);

            Selrovel.getUserService().subscribe();
            LwpPeer.Frame request = peer.requests.poll(10, TimeUnit.SECONDS);
            assertNotNull("the peer got the call", request);
            assertTrue(request.startLine, request.startLine.startsWith("LWP /subscribe"));
            assertTrue("the token rides along: " + request.headers, request.headers.toString().contains(access));
            // the call's task has read the answer once the tasks queued after it run
            final CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            LWP.close();
            LWPService.lws_available = false;
            peer.close();
        }
    }

    private OAuthToken login(String user) throws Exception {
        Outcome<OAuthToken> signedIn = new Outcome<OAuthToken>() {};
        Selrovel.login("password", user, "pw-" + user, null, null, "utdid-1", null, null, null, null, null, null, null, signedIn);
        return (OAuthToken) signedIn.take();
    }

    /** The app's LWP service, finding the loopback peer as its server (the server list is the protocol's). */
    public static class PeerLwpService extends LwpJobsTest.TestLwpService {
        static volatile URI peer;

        @Override
        protected URI lookupLwsUri() {
            return peer;
        }
    }

    /** What a callback was given: the model, or the exception. */
    abstract static class Outcome<T> extends GeneralCallback<T> {
        final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();

        @Override
        public void onSuccess(T result) {
            got.add(result);
        }

        @Override
        public void onServiceException(ServiceException exception) {
            got.add(exception);
        }

        @Override
        public void onNetworkException(NetworkException exception) {
            got.add(exception);
        }

        /** Waits on the main looper, where the answers are delivered. */
        Object take() throws InterruptedException {
            for (int i = 0; i < 400; i++) {
                ShadowLooper.idleMainLooper();
                Object result = got.poll(25, TimeUnit.MILLISECONDS);
                if (result != null) {
                    if (result instanceof NetworkException) {
                        throw new AssertionError("network failure", (NetworkException) result);
                    }
                    return result;
                }
            }
            throw new AssertionError("no answer");
        }
    }

    /** As the application answers an expired token: refresh it, then redo the call. */
    static class Lifecycle implements OAuthProvider.OAuthLifcycleListener {
        public void onAccessTokenExpired(final Selrovel.RedoTask redoTask) {
            lifecycle.add("expired");
            Selrovel.refreshAccessToken(new GeneralCallback<OAuthToken>() {
                public void onSuccess(OAuthToken token) {
                    redoTask.redo();
                }
            });
        }
        public void onRefreshTokenExpired() { lifecycle.add("refresh expired"); }
        public void onAccessTokenInvalid() { lifecycle.add("invalid"); }
        public void userBlocked() { lifecycle.add("blocked"); }
        public void userInBlackList() { lifecycle.add("black list"); }
    }

    /** The API server: token grants, and service calls answered from their parameters. */
    static class Api implements HttpHandler {
        public void handle(HttpExchange exchange) {
            try {
                Seen request = read(exchange);
                seen.add(request);
                JSONObject answer = new JSONObject();
                int status = 200;
                String token = request.auth != null ? request.auth.replace("Bearer ", "") : request.params.get("access_token");
                if (request.path.endsWith("/access_token")) {
                    String user = "password".equals(request.params.get("grant_type"))
                            ? request.params.get("username") : request.params.get("refresh_token").substring(3);
                    answer.put("access_token", "at-" + user + "-" + grants.incrementAndGet());
                    answer.put("refresh_token", "rt-" + user);
                    answer.put("expires_in", "3600");
                    answer.put("sign_token_secret", "secret-" + user);
                } else if (token != null && expired.contains(token)) {
                    status = 401;
                    answer.put("error", "expired_token").put("error_description", "access token expired");
                } else if ("".equals(request.params.get("name"))) {
                    status = 400;
                    answer.put("error", "invalid_name").put("error_description", "name is empty");
                } else {
                    for (Map.Entry<String, String> param : request.params.entrySet()) {
                        answer.put(param.getKey(), param.getValue());
                    }
                    answer.putOpt("id", request.params.get("userId"));
                    for (Map.Entry<String, String> file : request.files.entrySet()) {
                        answer.put("avatar", request.fileName + ":" + file.getValue());
                    }
                }
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        }

        private static Seen read(HttpExchange exchange) throws Exception {
            Seen request = new Seen();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.auth = exchange.getRequestHeaders().getFirst("Authorization");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form(exchange.getRequestURI().getRawQuery(), request.params);
            if (type != null && type.startsWith("multipart/form-data")) {
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0];
                for (String part : body.split(boundary)) {
                    int split = part.indexOf("\r\n\r\n");
                    if (split < 0) {
                        continue;
                    }
                    String head = part.substring(0, split);
                    String value = part.substring(split + 4, part.length() - 2);
                    String name = between(head, "name=\"");
                    if (head.contains("filename=\"")) {
                        request.files.put(name, value);
                        request.fileName = between(head, "filename=\"");
                    } else {
                        request.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
            } else {
                form(body, request.params);
            }
            return request;
        }

        private static String between(String text, String start) {
            int from = text.indexOf(start) + start.length();
            return text.substring(from, text.indexOf('"', from));
        }

        private static void form(String encoded, Map<String, String> into) throws Exception {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }
}
