package com.selvanix.xiamisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selvanix.xiamisdk.asynctasks.IResponseInneListener;
import com.selvanix.xiamisdk.asynctasks.SearchSongAsyncTask;
import com.selvanix.xiamisdk.data.SearchSong;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.data.SongInfo;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.service.PlayService;
import com.selvanix.xiamisdk.source.SimpleListSource;
import com.selvanix.xiamisdk.util.Preferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A song searched and read through the SDK against a loopback API peer, then played from the
 * address the peer gave, paused and stopped through PlayService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XiamiPlaybackTest {

    private HttpServer server;
    private final List<String> methods = new ArrayList<String>();

    @Before
    public void startPeer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", this::answerApi);
        server.createContext("/song.wav", ex -> send(ex, "audio/wav", wav(8000, 2)));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        Preferences.setString(app, XiamiOAuth.PREF_API_URL, base() + "/api");
    }

    @After
    public void stopPeer() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers each API method from the query it receives. */
    private void answerApi(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
        }
        String method = q.get("method");
        synchronized (methods) {
            methods.add(method);
        }
        String data;
        if ("Search.songs".equals(method)) {
            data = "{\"songs\":[{\"song_id\":77,\"song_name\":\"" + q.get("key") + " song\",\"artist_name\":\"Band\"}],"
                    + "\"next\":1}";
        } else if ("Songs.detail".equals(method)) {
            data = "{\"song\":{\"song_id\":" + q.get("id") + ",\"song_name\":\"Rain song\",\"artist_name\":\"Band\","
                    + "\"album_name\":\"Weather\",\"listen_file\":\"" + base() + "/song.wav\"}}";
        } else {
            data = "{}";
        }
        send(ex, "application/json", ("{\"status\":\"ok\",\"data\":" + data + "}").getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Mono 16-bit PCM silence of the given length. */
    private static byte[] wav(int rate, int seconds) throws IOException {
        int n = rate * 2 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes());
        le(out, 36 + n, 4);
        out.write("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.write("data".getBytes());
        le(out, n, 4);
        out.write(new byte[n]);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >> (8 * i) & 0xff);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void searchReadPlayPauseStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XiamiAPI api = XiamiAPI.getInstatce();
        assertTrue(api.registerApi(app, "key", "secret"));
        XiamiOAuth oauth = XiamiOAuth.getInstance(app, "key", "secret");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("key", "rain");
        final AtomicReference<SearchSong> found = new AtomicReference<SearchSong>();
        SearchSongAsyncTask search = new SearchSongAsyncTask(oauth, params);
        search.setResponseListener(new IResponseInneListener<SearchSong>() {
            @Override
            public void onResponse(SearchSong result) {
                found.set(result);
            }
        });
        search.execute();
        waitFor(() -> found.get() != null);
        Song hit = found.get().getSongs().get(0);
        assertEquals("rain song", hit.getSongName());

        final AtomicReference<SongInfo> info = new AtomicReference<SongInfo>();
        api.getSongInfoWithId(hit.getSongId(), info::set);
        waitFor(() -> info.get() != null);
        assertEquals("Rain song", info.get().getSongName());
        assertEquals("Band", info.get().getArtistName());

        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        ArrayList<Song> songs = new ArrayList<Song>();
        songs.add(hit);
        service.playSource(new SimpleListSource(oauth, songs));
        waitFor(() -> service.isPlaying() && service.getMillistimes().first > 0);
        assertEquals(2000L, (long) service.getMillistimes().first);
        assertEquals("Rain song", service.getCurrentSongName());

        service.pauseNow();
        assertFalse(service.isPlaying());
        service.stop();
        assertFalse(service.isPlaying());
        assertTrue(methods.contains("Songs.detail"));
        service.onDestroy();
    }
}
