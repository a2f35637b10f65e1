package com.selrovel.protocol.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.idl.service.ResultError;
import com.selrovel.idl.service.SRemote;
import com.selrovel.protocol.Content;
import com.selrovel.protocol.Context;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPStorage;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.peer.LwpPeer;
import com.selrovel.protocol.status.Android;
import com.selrovel.protocol.transport.Pendings;
import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;
import com.selrovel.protocol.util.LWTlsUtil;
import com.selrovel.wtls.WTLSSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The LWP jobs against the loopback peer: the service finds it through the stored server list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LwpJobsTest {

    private static LwpPeer peer;
    private TestLwpService service;

    @BeforeClass
    public static void startPeer() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = LwpJobsTest.class.getClassLoader().getResourceAsStream("lwtls/peer.p12");
        store.load(in, "peerpass".toCharArray());
        in.close();
        peer = new LwpPeer((PrivateKey) store.getKey("peer", "peerpass".toCharArray()));
        LWPConfig.NOT_SEND_STATISTICS_LOG = true;
    }

    @AfterClass
    public static void stopPeer() throws Exception {
        peer.close();
    }

    @Before
    public void startService() {
        service = Robolectric.buildService(TestLwpService.class).create().get();
        String local = "tcp://127.0.0.1:" + peer.port();
        // two entries, so the list is never short enough to be refetched
        LWPStorage.saveServerList(local + "," + local);
        peer.requests.clear();
        peer.responses.clear();
        peer.registrations.clear();
    }

    @After
    public void stopService() {
        LWP.close();
    }

    private void connectService() throws InterruptedException {
        service.tryConnect();
        for (int i = 0; i < 100 && !service.isConnected(); i++) {
            Thread.sleep(50);
        }
        assertTrue("service connected to the peer", service.isConnected());
        // waited for, so that a registration answered late cannot stand for the next test's
        assertNotNull("connection registered", peer.registrations.poll(10, TimeUnit.SECONDS));
    }

    private String peerUri() {
        return "tcp://127.0.0.1:" + peer.port();
    }

    @Test(timeout = 20000)
    public void askDeliversTheResponseToItsReplyOn() throws Exception {
        connectService();
        Replies replies = new Replies(5000);
        LWP.ask(peerUri(), LWP.request("/echo/greeting", Content.content("hello peer")), replies);

        Response response = replies.take();
        assertEquals(200, response.startLine().code());
        assertEquals("hello peer", new String(response.body().bytes(), "UTF-8"));
        assertTrue("answered through its Status(200) method", replies.byStatusMethod);
        assertEquals("LWP /echo/greeting", peer.requests.poll(5, TimeUnit.SECONDS).startLine);
    }

    @Test(timeout = 20000)
    public void pushFromThePeerReachesTheListenGivenToConnect() throws Exception {
        final BlockingQueue<String> pushed = new ArrayBlockingQueue<String>(4);
        LWP.connect(peerUri(), new NewsListen(pushed));
        assertNotNull("connection registered", peer.registrations.poll(10, TimeUnit.SECONDS));

        String mid = peer.push("/im", Collections.singletonMap("topic", "news"), "first story".getBytes("UTF-8"));

        assertEquals("news: first story", pushed.poll(10, TimeUnit.SECONDS));
        LwpPeer.Frame answer = peer.responses.poll(10, TimeUnit.SECONDS);
        assertEquals("200", answer.startLine);
        assertEquals(mid + " 0", answer.header("mid"));
        assertEquals("read first story", answer.text());
    }

    @Test(timeout = 20000)
    public void requestIsAnsweredOverTheWtlsHandshake() throws Exception {
        Pendings pendings = new Pendings();
        Connection connection = new Connection(service, pendings, new NewsListen(null));
        connection.connect(URI.create("lws://127.0.0.1:" + peer.port() + "?sni=test"));
        Replies replies = new Replies(5000);
        pendings.ask(LWP.request("/echo", Content.content("sealed words")), replies);

        assertEquals("sealed words", new String(replies.take().body().bytes(), "UTF-8"));
        LwpPeer.Frame request = peer.requests.poll(5, TimeUnit.SECONDS);
        assertTrue("the peer read it through WTLS", request.wtls);
        assertEquals("sealed words", request.text());
        connection.closeSocket();
    }

    @Test(timeout = 20000)
    public void messageWrittenOverWtlsIsSentWhenItsStreamIsClosed() throws Exception {
        Socket socket = new Socket("127.0.0.1", peer.port());
        OutputStream out = WTLSSocketFactory.createSocket(socket, "test", LWTlsUtil.getSign("test")).getOutputStream();
        out.write("LWP /echo\nlen:11\n\nshort words\n".getBytes("UTF-8"));
        out.close();
        LwpPeer.Frame request = peer.requests.poll(5, TimeUnit.SECONDS);
        assertNotNull("the peer read the message", request);
        assertEquals("short words", request.text());
    }

    @Test(timeout = 20000)
    public void idlCallIsPackedAndItsReplyUnpacked() throws Exception {
        connectService();
        Note note = new Note();
        note.text = "meet at noon";
        note.at = 1L << 40;
        note.tags = Arrays.asList(1, 300, -5);
        final BlockingQueue<Object> outcome = new ArrayBlockingQueue<Object>(1);

        ServiceFactory.get(NoteIService.class).echo(note, new BaseRequestHandler<Note>() {
            @Override
            public void onSuccess(Note reply) {
                outcome.add(reply);
            }

            @Override
            public void caught(ResultError error, Throwable cause) {
                outcome.add(String.valueOf(error) + " " + cause);
            }
        });

        Object reply = outcome.poll(10, TimeUnit.SECONDS);
        assertTrue("decoded a Note, got " + reply, reply instanceof Note);
        Note back = (Note) reply;
        assertEquals("meet at noon", back.text);
        assertEquals(Long.valueOf(1L << 40), back.at);
        assertEquals(Arrays.asList(1, 300, -5), back.tags);
        assertEquals("LWP /r/note/echo", peer.requests.poll(5, TimeUnit.SECONDS).startLine);
    }

    @Test(timeout = 20000)
    public void peerDroppingTheConnectionDisconnectsTheService() throws Exception {
        connectService();
        LWP.ask(peerUri(), LWP.request("/drop"), new Replies(10000));

        assertTrue("disconnect reported", service.disconnected.await(10, TimeUnit.SECONDS));
        assertFalse(service.isConnected());
        Replies after = new Replies(5000);
        LWP.ask(peerUri(), LWP.request("/echo"), after);
        assertEquals(Android.NETWORK_BROKEN, after.take().startLine());
    }

    @Test(timeout = 20000)
    public void pushWhoseHandlerFailsIsAnsweredOnce() throws Exception {
        new OnMessageReceived("/push/count") {
            @Override
            public Response receive(Request request) {
                int count = Integer.parseInt(new String(request.body().bytes()));
                return LWP.response(Android.OK, Content.content("count " + count));
            }
        };
        connectService();

        peer.push("/push/count", Collections.<String, String>emptyMap(), "none".getBytes("UTF-8"));

        assertEquals("500", peer.responses.poll(10, TimeUnit.SECONDS).startLine);
        assertNull("a second reply to the same push", peer.responses.poll(1, TimeUnit.SECONDS));
    }

    @Test(timeout = 20000)
    public void unansweredRequestTimesOut() throws Exception {
        connectService();
        Replies replies = new Replies(300);
        long start = System.currentTimeMillis();
        LWP.ask(peerUri(), LWP.request("/slow/report"), replies);

        assertEquals(Android.REQUEST_TIMEOUT, replies.take().startLine());
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals("LWP /slow/report", peer.requests.poll(5, TimeUnit.SECONDS).startLine);
    }

    @Test(timeout = 20000)
    public void uploadResumesFromTheSnapshotItsFailureGave() throws Exception {
        connectService();
        File picture = File.createTempFile("face", ".jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write("pixels".getBytes("UTF-8"));
        out.close();
        UploaderExtra extra = new UploaderExtra();
        extra.setFilePath(picture.getPath());
        extra.setUserAgent("test 1.0 (robolectric)");
        extra.setToken("token_42");
        final BlockingQueue<UploaderExtra> failed = new ArrayBlockingQueue<UploaderExtra>(4);
        Uploader.OnFileUploadListener listener = new Uploader.OnFileUploadListener() {
            public void onSuccess(Map<String, String> resMapping) { }
            public void onFailed(UploaderExtra snapshot, String reason) { failed.add(snapshot); }
            public void onUploadProcess(UploaderExtra snapshot, int total, int processed) { }
        };

        // the peer echoes /up/pre with no up-resp header, which the uploader takes as a failure
        Uploader.uploadFile(peerUri(), 5000, false, extra, listener);
        UploaderExtra snapshot = failed.poll(10, TimeUnit.SECONDS);
        assertEquals("LWP /up/pre", peer.requests.poll(5, TimeUnit.SECONDS).startLine);
        Uploader.uploadFile(peerUri(), 5000, false, snapshot, listener);

        LwpPeer.Frame resumed = peer.requests.poll(5, TimeUnit.SECONDS);
        assertNotNull("the resumed upload was sent", resumed);
        assertEquals("token_42", resumed.header("token"));
        picture.delete();
    }

    static class Replies extends ReplyOn {
        final BlockingQueue<Response> responses = new ArrayBlockingQueue<Response>(4);
        volatile boolean byStatusMethod;

        Replies(long timeoutMillis) {
            super(timeoutMillis);
        }

        @ReplyOn.Status(200)
        void ok(Response response) {
            byStatusMethod = true;
            responses.add(response);
        }

        @Override
        public void unhandled(Response response) {
            responses.add(response);
        }

        @Override
        public void caught(Throwable throwable) {
            throw new AssertionError(throwable);
        }

        Response take() throws InterruptedException {
            Response response = responses.poll(10, TimeUnit.SECONDS);
            assertNotNull("a response arrived", response);
            return response;
        }
    }

    static class NewsListen implements Listen.Sharable {
        private final BlockingQueue<String> pushed;

        NewsListen(BlockingQueue<String> pushed) {
            this.pushed = pushed;
        }

        @Listen.Path("/im")
        void news(Request request, Context context) throws Exception {
            String body = new String(request.body().bytes(), "UTF-8");
            pushed.add(request.peek(new com.selrovel.protocol.Header.StringHeader("topic")) + ": " + body);
            LWP.reply(context, LWP.response(Android.OK, Content.content("read " + body)));
        }

        @Override
        public void unhandled(Request request, Context context) {
            LWP.reply(context, LWP.response(Android.NOT_FOUND));
        }

        @Override
        public void caught(Throwable throwable, Context context) {
            LWP.reply(context, LWP.response(Android.INTERNAL_SERVER_ERROR));
        }
    }

    public interface NoteIService extends SRemote {
        void echo(Note note, RequestHandler<Note> handler);
    }

    public static class Note implements Marshal {
        @FieldId(1)
        public String text;
        @FieldId(2)
        public Long at;
        @FieldId(3)
        public List<Integer> tags;

        @Override
        @SuppressWarnings("unchecked")
        public void decode(int fieldId, Object value) {
            switch (fieldId) {
                case 1: text = (String) value; break;
                case 2: at = (Long) value; break;
                case 3: tags = (List<Integer>) value; break;
            }
        }
    }

    /** The app's LWPService as a debug build would run it, with a test user's values. */
    public static class TestLwpService extends LWPService {
        final CountDownLatch disconnected = new CountDownLatch(1);

        @Override
        protected Pendings pendings() {
            return new Pendings();
        }

        @Override
        public void onDisconnected(URI uri, Exception cause) {
            disconnected.countDown();
        }

        @Override
        public boolean isRelease() {
            return false;
        }

        @Override public String getToken() { return "token_42"; }
        @Override public List<String> getServerBind() { return Collections.emptyList(); }
        @Override public String getCacheHeader() { return null; }
        @Override public void onRegResponse(JSONObject data) { }
        @Override public String getLpnVersion() { return "14"; }
        @Override public String getUserAgent() { return "test 1.0 (robolectric)"; }
        @Override public String getNetType() { return "wifi"; }
        @Override public byte getStartCount() { return 0; }
        @Override public int getStartKind() { return 0; }
        @Override public String getStartAction() { return "test.lwp.START"; }
        @Override public char getFirstStartTime() { return 60; }
        @Override public IBinder onBind(Intent intent) { return null; }
    }
}
