package com.selvanix.xiamisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selvanix.musicapi.MusicApiStandIn;
import com.selvanix.xiamisdk.asynctasks.IResponseInneListener;
import com.selvanix.xiamisdk.asynctasks.SearchSongAsyncTask;
import com.selvanix.xiamisdk.data.SearchSong;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.data.SongInfo;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.service.PlayService;
import com.selvanix.xiamisdk.source.SimpleListSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A song of the music API stand-in's catalogue searched and read through the SDK, then played from
 * the address the stand-in gave, paused and stopped through PlayService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XiamiPlaybackTest {

    @Before
    public void pointAtStandIn() {
        MusicApiStandIn.start(RuntimeEnvironment.getApplication());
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
        assertTrue(api.registerApi(app, "YOUR_XIAMI_APP_KEY", "YOUR_XIAMI_APP_SECRET"));
        XiamiOAuth oauth = XiamiOAuth.getInstance(app, "YOUR_XIAMI_APP_KEY", "YOUR_XIAMI_APP_SECRET");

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
        assertEquals("Rain on the Tin Roof", hit.getSongName());

        final AtomicReference<SongInfo> info = new AtomicReference<SongInfo>();
        api.getSongInfoWithId(hit.getSongId(), info::set);
        waitFor(() -> info.get() != null);
        assertEquals("Rain on the Tin Roof", info.get().getSongName());
        assertEquals("The Paper Lanterns", info.get().getArtistName());

        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        ArrayList<Song> songs = new ArrayList<Song>();
        songs.add(hit);
        service.playSource(new SimpleListSource(oauth, songs));
        waitFor(() -> service.isPlaying() && service.getMillistimes().first > 0);
        assertEquals(2000L, (long) service.getMillistimes().first);
        assertEquals("Rain on the Tin Roof", service.getCurrentSongName());
        // the address to play came from Songs.detail (search answers none)
        assertTrue(service.getCurrentSong().getListenFile().endsWith("/audio/1001.wav"));

        service.pauseNow();
        assertFalse(service.isPlaying());
        service.stop();
        assertFalse(service.isPlaying());
        service.onDestroy();
    }

    /** A song played to its end: the service hears of the end and no longer counts itself playing. */
    @Test
    public void aSongPlayedToItsEndIsOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(XiamiAPI.getInstatce().registerApi(app, "YOUR_XIAMI_APP_KEY", "YOUR_XIAMI_APP_SECRET"));
        Song rain = new Song();
        rain.setSongId(1001L);
        ArrayList<Song> songs = new ArrayList<Song>();
        songs.add(rain);
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        service.playSource(new SimpleListSource(XiamiOAuth.getInstance(app, "YOUR_XIAMI_APP_KEY", "YOUR_XIAMI_APP_SECRET"), songs));
        waitFor(() -> service.isPlaying() && service.getMillistimes().first > 0);
        waitFor(() -> !service.isPlaying());
        service.onDestroy();
    }

    /** Next asked for while the first song's address is still being fetched: the next song is the one that plays. */
    @Test
    public void nextAskedWhileTheSongLoadsPlaysTheNextSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(XiamiAPI.getInstatce().registerApi(app, "YOUR_XIAMI_APP_KEY", "YOUR_XIAMI_APP_SECRET"));
        ArrayList<Song> songs = new ArrayList<Song>();
        for (long id : new long[] {1001L, 1002L}) {
            Song song = new Song();
            song.setSongId(id);
            songs.add(song);
        }
        CountDownLatch fetching = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        AtomicBoolean first = new AtomicBoolean(true);
        SimpleListSource source = new SimpleListSource(XiamiOAuth.getInstance(app, "YOUR_XIAMI_APP_KEY", "YOUR_XIAMI_APP_SECRET"), songs) {
            @Override
            public String getAudioPath() {
                String path = super.getAudioPath();
                // the first song's address comes back slowly, as over a slow network
                if (first.getAndSet(false)) {
                    fetching.countDown();
                    try {
                        answered.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return path;
            }
        };
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        service.playSource(source);
        assertTrue(fetching.await(10, TimeUnit.SECONDS));
        service.playNextByUser();
        waitFor(() -> service.getCurrentSongId() == 1002L);
        answered.countDown();
        // Harbour Lights (1002) is three seconds long, Rain on the Tin Roof (1001) two
        waitFor(() -> service.getMillistimes().first == 3000L);
        service.onDestroy();
    }
}
