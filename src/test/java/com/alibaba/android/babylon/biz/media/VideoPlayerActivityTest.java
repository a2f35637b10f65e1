package com.alibaba.android.babylon.biz.media;

import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.VideoView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The video player: a video the server holds, fetched and played. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Before
    public void setUp() {
        servers().reset();
        AppTests.freshStart();
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    @Test
    public void withoutAStorageCardTellsTheUserAndCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        VideoPlayerActivity.start(AppTests.caller(), false, servers().file(new byte[16], ".mp4"), 3, null, "Kites", null, null);
        VideoPlayerActivity player = AppTests.follow(VideoPlayerActivity.class);
        assertEquals("未检测到SD卡,视频无法播放", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void playsAVideoFromTheServer() throws Exception {
        byte[] video = new byte[4096];
        video[4] = 'f';
        String link = servers().file(video, ".mp4");
        // a device with its storage card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VideoPlayerActivity.start(AppTests.caller(), false, link, 3, null, "Kites", null, null);
        VideoPlayerActivity player = AppTests.follow(VideoPlayerActivity.class);
        // not on wifi: the person agrees to play over the mobile network
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        VideoView view = player.findViewById(R.id.ls);
        ShadowVideoView shown = shadowOf(view);
        waitFor("the video fetched and set", () -> shown.getVideoPath() != null);
        assertArrayEquals(video, Files.readAllBytes(new File(shown.getVideoPath()).toPath()));
        shown.getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());
    }

    /** The person closes the player while the video is still being fetched: the fetch stops, no file is kept. */
    @Test
    public void closedWhileTheVideoIsFetchedStopsTheFetch() {
        String link = servers().file(new byte[32 << 20], ".mp4");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VideoPlayerActivity.start(AppTests.caller(), false, link, 3, null, "Kites", null, null);
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                AppTests.nextStarted(VideoPlayerActivity.class)).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the fetch under way", () -> player.get().findViewById(R.id.jr).isShown());
        player.get().onBackPressed();
        player.pause().stop().destroy();
        // longer than a whole fetch takes over loopback
        long fetched = System.currentTimeMillis() + 3000;
        waitFor("the fetch's time", () -> System.currentTimeMillis() > fetched);
        File[] kept = new File(Environment.getExternalStorageDirectory(), "mediadown").listFiles();
        assertFalse(kept != null && kept.length > 0);
    }
}
