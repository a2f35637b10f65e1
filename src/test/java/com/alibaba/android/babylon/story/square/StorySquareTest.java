package com.alibaba.android.babylon.story.square;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import unnamed.FriendsCache;
import unnamed.UriRouter;

/** The story square and the story player. */
@RunWith(RobolectricTestRunner.class)
public class StorySquareTest {

    @Before
    public void setUp() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        // animations (a picture snip's time on screen) follow the program's clock
        ShadowChoreographer.setPaused(true);
        // the device has 1 GB free and plays any video file for 3 s
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        servers();
        signIn("13800000001", "ann-pass-1");
        // the contacts as the main tabs sync them: the player offers a chat with friends only
        FriendsCache.syncFriends(app(), null);
        waitFor("Ann's friends", () -> FriendsCache.getFriend("10002") != null);
    }

    /** Bob's snips as the server holds them, oldest first. */
    private static JSONArray bobsSnips() {
        JSONArray snips = JSON.parseObject(servers().ask("10002", "/story/mySnip/list")).getJSONArray("values");
        java.util.Collections.reverse(snips);
        return snips;
    }

    /** The person looks at the screen for a while. */
    private static void watch(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void squareListsFriendsStoriesAndPlaysOneInOrder() {
        // Bob has a picture snip (the data's) and now sends a video clip after it
        String picture = bobsSnips().getJSONObject(0).getString("picture");
        servers().ask("10002", "/story/snip/sendVideo", "video", picture, "coverImgUrl", picture,
                "duration", "3", "videoWidth", "64", "videoHeight", "64");

        UriRouter.openPath(caller(), R.string.bf);
        StorySquareActivity square = follow(StorySquareActivity.class);
        ListView friends = ((PullToRefreshListView) square.findViewById(R.id.ao8)).getRefreshableView();
        // the header (recommended stories), then friends and followed users, the latest story first: Bob's
        waitFor("Bob's row", () -> friends.getChildCount() > 2 && shownTexts(friends.getChildAt(1)).startsWith("Bob"));
        friends.getChildAt(1).performClick();
        ActivityController<StoryVideoActivity> shown = Robolectric.buildActivity(StoryVideoActivity.class,
                nextStarted(StoryVideoActivity.class)).setup();
        StoryVideoActivity player = shown.get();

        ImageView pictureView = player.findViewById(R.id.la);
        waitFor("Bob's picture", () -> pictureView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pictureView.getDrawable()).getBitmap() != null);
        assertTrue(shownTexts(player).contains("Morning at the harbor"));

        // praised, and sent to Bob's chat with a word
        click(player, R.id.apb);
        click(player, R.id.apg);
        waitFor("the chat input", () -> player.findViewById(R.id.a1e).getWidth() > 0);
        type(player, R.id.a8o, "Lovely harbor");
        click(player, R.id.a1k);
        waitFor("the snip handed to Bob's chat", () -> "已发到聊天群".equals(ShadowToast.getTextOfLatestToast()));

        // the picture's time runs out, then the video plays through the player
        watch(6000);
        waitFor("the video", () -> player.findViewById(R.id.l_).isShown() && !pictureView.isShown());
        TextureView video = player.findViewById(R.id.l_);
        // the display gives the video view its surface, as a device's compositor does
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        watch(4000);
        waitFor("the end of the story", () -> shownTexts(player).contains("Play again"));

        shown.pause();
        waitFor("Bob's snips read", () -> {
            JSONArray snips = bobsSnips();
            return snips.getJSONObject(0).getIntValue("readCount") == 1 && snips.getJSONObject(1).getIntValue("readCount") == 1;
        });
        waitFor("Bob's picture praised", () -> bobsSnips().getJSONObject(0).getIntValue("praiseCount") == 1);
    }

    /** A snip sent to a friend's chat arrives there as a plain picture, not one that burns. */
    @Test
    public void snipSentToAChatIsAPlainPicture() {
        UriRouter.openPath(caller(), R.string.bf);
        StorySquareActivity square = follow(StorySquareActivity.class);
        ListView friends = ((PullToRefreshListView) square.findViewById(R.id.ao8)).getRefreshableView();
        waitFor("Bob's row", () -> friends.getChildCount() > 2 && shownTexts(friends.getChildAt(1)).startsWith("Bob"));
        friends.getChildAt(1).performClick();
        StoryVideoActivity player = Robolectric.buildActivity(StoryVideoActivity.class,
                nextStarted(StoryVideoActivity.class)).setup().get();
        waitFor("Bob's snip", () -> shownTexts(player).contains("Morning at the harbor"));
        click(player, R.id.apg);
        waitFor("the chat input", () -> player.findViewById(R.id.a1e).getWidth() > 0);
        type(player, R.id.a8o, "Lovely harbor");
        click(player, R.id.a1k);
        waitServed("the snip in Bob's chat", () -> servers().ask("10002", "/message/list", "conversationId", "200000001")
                .contains("\"attachmentType\":\"image\""));
        JSONObject sent = JSON.parseObject(servers().ask("10002", "/message/list", "conversationId", "200000001"))
                .getJSONArray("values").stream().map(JSONObject.class::cast)
                .filter(m -> "image".equals(m.getString("attachmentType"))).findFirst().get();
        assertEquals("general", sent.getString("flag"));
    }
}
