package com.selvanix.xiamisdk.ui;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.moment.activity.DetailActivity;
import com.alibaba.fastjson.JSON;
import com.selvanix.musicapi.MusicApiStandIn;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.service.PlayService;
import com.selvanix.xiamisdk.source.SimpleListSource;
import com.selvanix.xiamisdk.util.FileUtil;
import com.selvanix.xiamisdk.util.URLUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The player screen, opened from a post's song (the post detail's song header): it plays the
 * catalogue's song and shows its cover and lyric pages; its play / pause changes state. A song the
 * catalogue lacks is told.
 */
@RunWith(RobolectricTestRunner.class)
public class SelroVelPlayerActivityTest {

    private PlayService player;

    @Before
    public void setUp() {
        servers().reset();
        // the phone's storage, where the music SDK keeps covers and lyrics
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MusicApiStandIn.start(app());
        player = bindable(PlayService.class);
        signIn("13800000001", "ann-pass-1");
    }

    /** Ann's post of a song, as the composer sends it (its link made by URLUtil.song), opened in its detail. */
    private static DetailActivity postOf(long songId, String description) {
        String id = JSON.parseObject(servers().ask("10001", "/post/addwithmusic", "content", "Listen to this",
                "link", URLUtil.song(songId), "description", description)).getString("id");
        DetailActivity.launch(caller(), id, "10001");
        DetailActivity detail = follow(DetailActivity.class);
        waitFor("the post's song", () -> shownTexts(detail).contains(description));
        return detail;
    }

    @Test
    public void aPostedSongPlaysInThePlayerScreen() throws Exception {
        clickText(postOf(1004, "Paper Moon Waltz-Odile Brandt"), "Paper Moon Waltz-Odile Brandt");
        SelroVelPlayerActivity screen = follow(SelroVelPlayerActivity.class);
        waitFor("the song playing", () -> player.isPlaying() && shownTexts(screen).contains("Paper Moon Waltz\nOdile Brandt"));
        assertTrue(shownTexts(screen).startsWith(screen.getString(R.string.xiami_song_playing)));
        TextView state = screen.findViewById(R.id.xiami_textview_state);
        assertEquals(screen.getString(R.string.xiami_song_pause), state.getText().toString());
        ImageView cover = screen.findViewById(R.id.xiami_imageview_cover);
        waitFor("the cover page", () -> cover.getDrawable() != null);
        // the lyric page has the song's timed lyric (fetched and kept), not the no-lyric text
        File lrc = new File(FileUtil.getLrcDir(app()), "1004.lrc");
        waitFor("the lyric page", () -> String.valueOf(FileUtil.getFlatFileText(lrc)).contains("Paper Moon Waltz"));
        assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.lrc_switcher)).getDisplayedChild());

        click(screen, R.id.xiami_play_state_layout);
        waitFor("paused", () -> !player.isPlaying() && screen.getString(R.string.xiami_song_play).equals(state.getText().toString()));
        click(screen, R.id.xiami_play_state_layout);
        waitFor("playing again", () -> player.isPlaying() && screen.getString(R.string.xiami_song_pause).equals(state.getText().toString()));
    }

    @Test
    public void aSongTheCatalogueLacksIsTold() {
        clickText(postOf(1999, "Lost Tune-Nobody"), "Lost Tune-Nobody");
        waitFor("the message", () -> app().getString(R.string.xiami_can_not_get_song).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player.isPlaying());
    }

    @Test
    public void theTurnedPlayerScreenStillShowsTheSongsCover() {
        Song song = new Song();
        song.setSongId(1004L);
        player.playSource(new SimpleListSource(XiamiOAuth.getInstance(app(), "YOUR_XIAMI_APP_KEY", "YOUR_XIAMI_APP_SECRET"),
                java.util.Collections.singletonList(song)));
        ActivityController<SelroVelPlayerActivity> screen = Robolectric.buildActivity(SelroVelPlayerActivity.class).setup();
        waitFor("the song", () -> shownTexts(screen.get()).contains("Paper Moon Waltz\nOdile Brandt"));
        // the screen turned: the system builds it anew, its pages restored
        screen.recreate();
        waitFor("the cover page", () -> {
            ImageView cover = screen.get().findViewById(R.id.xiami_imageview_cover);
            return cover != null && cover.getDrawable() != null;
        });
    }
}
