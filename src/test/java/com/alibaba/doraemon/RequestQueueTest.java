package com.alibaba.doraemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.request.ResponseReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestQueueTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // answers with what it received: the method, the path and the query
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    if (exchange.getRequestURI().getPath().contains("moved")) {
                        exchange.getResponseHeaders().add("Location", url("/hello.txt"));
                        exchange.sendResponseHeaders(302, -1);
                        exchange.close();
                        return;
                    }
                    byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI()).getBytes("UTF-8");
                    exchange.getResponseHeaders().add("Content-Type", "text/plain");
                    exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200,
                            body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.start();
        Doraemon.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String read(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Starts a request and waits for its end; the body is read while the receiver holds it. */
    private String[] run(String url) throws Exception {
        return run(url, false);
    }

    private String[] run(String url, boolean cacheable) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String[]> result = new AtomicReference<String[]>();
        Request request = (Request) Doraemon.getArtifact("REQUEST");
        request.setRequestUrl(url).setCacheable(cacheable).setResponseReceiver(new ResponseReceiver() {
            @Override
            public void onRequestStarted(Request request) {
            }

            @Override
            public void onProgressChange(Request request, long totalSize, long downloadSize) {
            }

            @Override
            public void onRequestFinsh(Request request, Response response) {
                String body = null;
                if (response.isSuccess()) {
                    byte[] bytes = response.getResponseBody().toBytes();
                    // a large body is not held in memory, so it is read from its stream
                    body = bytes != null ? new String(bytes) : read(response.getResponseBody());
                }
                result.set(new String[] {String.valueOf(response.isSuccess()), body, response.getErrorDescription()});
                done.countDown();
            }
        });
        request.start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test(timeout = 60000)
    public void requestIsQueuedAndAnswered() throws Exception {
        String[] ok = run(url("/hello.txt?name=doraemon"));
        assertEquals(ok[2], "true", ok[0]);
        assertEquals("GET /hello.txt?name=doraemon", ok[1]);

        // an error status ends as a failed response after the retries
        String[] failed = run(url("/missing.txt"));
        assertEquals("false", failed[0]);
    }

    @Test(timeout = 60000)
    public void redirectIsFollowed() throws Exception {
        String[] moved = run(url("/moved.txt"));
        assertEquals(moved[2], "true", moved[0]);
        assertEquals("GET /hello.txt", moved[1]);
    }

    /** A cached body too large to hold in memory comes whole again when fetched a second time. */
    @Test(timeout = 60000)
    public void largeCachedBodyIsFetchedAgainWhole() throws Exception {
        StringBuilder big = new StringBuilder();
        while (big.length() <= 600 * 1024) {
            big.append("line of a large download\n");
        }
        final byte[] body = big.toString().getBytes("UTF-8");
        server.createContext("/big.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    exchange.getResponseHeaders().add("Content-Type", "text/plain");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        String[] first = run(url("/big.txt"), true);
        assertEquals(first[2], "true", first[0]);
        assertEquals(body.length, first[1].length());
        // without cache headers the stored copy is stale, so it is dropped and fetched anew
        String[] second = run(url("/big.txt"), true);
        assertEquals(second[2], "true", second[0]);
        assertEquals(body.length, second[1].length());
    }
}
