package com.alibaba.android.babylon.biz.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.moment.fragment.MomentFragment;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.FeedVO;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.FriendsCache;

@RunWith(RobolectricTestRunner.class)
public class MomentActivityTest {

    @Before
    public void setUp() {
        AppTests.servers().reset();
        // a new install: no friend starred by an earlier test
        AppTests.freshStart();
    }

    /** A pull down on the moments lists the friends' posts newest first; scrolling to the end pages in the older ones. */
    @Test
    public void listsThePostsNewestFirstAndPagesIn() {
        AppTests.signIn("13800000001", "ann-pass-1");
        for (int i = 1; i <= 20; i++) {
            AppTests.servers().ask("10002", "/post/add", "content", "Ride number " + i);
        }
        MomentActivity.start(AppTests.caller());
        MomentActivity screen = AppTests.follow(MomentActivity.class);
        pullToRefresh(screen);
        AppTests.waitFor("the newest post", () -> AppTests.shownTexts(screen).contains("Ride number 20"));
        MomentFragment moments = (MomentFragment) screen.getSupportFragmentManager().findFragmentById(R.id.a_j);
        List<FeedVO> shown = moments.getFeedAdapter().getItems();
        assertEquals(20, shown.size());
        assertEquals("Ride number 19", shown.get(1).getContent());

        ListView list = ((PullToRefreshListView) moments.getView().findViewById(R.id.ea)).getRefreshableView();
        list.smoothScrollToPosition(list.getCount() - 1);
        AppTests.waitFor("the next page", () -> moments.getFeedAdapter().getItems().size() == 22);
        assertEquals("First ride of the spring along the river.", moments.getFeedAdapter().getItems().get(21).getContent());
    }

    /** The title's switch opens its menu; choosing the starred friends lists only their posts. */
    @Test
    public void listsOnlyTheStarredFriendsPosts() {
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.servers().ask("10001", "/relationship/friend/markstar", "friendId", "10003", "isStar", "true");
        AppTests.servers().ask("10003", "/post/add", "content", "Painting the old bridge");
        // the contacts as the main tabs sync them: the switch is there once a friend is starred
        FriendsCache.syncFriends(AppTests.app(), null);
        AppTests.waitFor("the starred friend", FriendsCache::hasCachedFriends);
        MomentActivity.start(AppTests.caller());
        MomentActivity screen = AppTests.follow(MomentActivity.class);
        AppTests.clickText(screen, screen.getString(R.string.dc));
        AppTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.a42));
        pullToRefresh(screen);
        MomentFragment moments = (MomentFragment) screen.getSupportFragmentManager().findFragmentById(R.id.a_j);
        AppTests.waitFor("Cai's post alone", () -> moments.getFeedAdapter().getItems().size() == 1
                && "Painting the old bridge".equals(moments.getFeedAdapter().getItems().get(0).getContent()));
        assertTrue(AppTests.shownTexts(screen).contains(screen.getString(R.string.a42)));
    }

    /** A friend's picture with a voice note shows the picture and plays the note; a link post shows its link. */
    @Test
    public void showsAVoicePostAndALinkPost() {
        AppTests.signIn("13800000001", "ann-pass-1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String picture = AppTests.servers().file(png.toByteArray(), ".png");
        AppTests.servers().ask("10002", "/post/addwith_audio_pic_link", "content", "Hear the river", "picLinks",
                picture + "," + picture, "audioLink", AppTests.servers().file("#!AMR\n".getBytes(), ".amr"), "duration", "3000");
        AppTests.servers().ask("10002", "/post/add_with_link", "link", "http://127.0.0.1:9/news/rides.html",
                "title", "Ten rides along the river", "description", "The club's routes");
        MomentActivity.start(AppTests.caller());
        MomentActivity screen = AppTests.follow(MomentActivity.class);
        pullToRefresh(screen);
        AppTests.waitFor("the link", () -> AppTests.shownTexts(screen).contains("Ten rides along the river\nThe club's routes"));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.ea)).getRefreshableView();
        list.setSelection(list.getHeaderViewsCount() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        View voiceRow = list.getChildAt(0);
        assertTrue(AppTests.shownTexts(voiceRow).contains("Hear the river\n3''"));
        assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.aff).getVisibility());
        AppTests.clickText(voiceRow, "3''");
        SeekBar progress = ((AudioPlayView) voiceRow.findViewById(R.id.wu).getParent().getParent()).getSeekBar();
        AppTests.waitFor("the note playing", () -> progress.getMax() == 3000 && progress.getProgress() > 0);
    }

    /** Bob's moments show Ann's post that he likes in the server's data, with his like's icon on its row. */
    @Test
    public void showsTheUsersOwnLikeOnAPost() {
        View row = annsPostSeenByBob();
        assertTrue(AppTests.shownTexts(row).contains("Tea and a good book this afternoon."));
        ImageView like = row.findViewById(R.id.f9);
        assertEquals(R.drawable.ka, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    /** Bob reports Ann's post with the reason the dialog has checked at first. */
    @Test
    public void reportsAPostWithTheFirstReason() {
        annsPostSeenByBob().findViewById(R.id.a35).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTests.waitFor("the report", () -> AppTests.servers().reports("report").contains("/internal/report/add"));
        assertEquals("1:广告信息", JSON.parseArray(AppTests.servers().reports("report")).getJSONObject(0).getString("reason"));
    }

    /** Bob's moments, scrolled to Ann's post: its row. */
    private static View annsPostSeenByBob() {
        AppTests.signIn("13800000002", "bob-pass-2");
        MomentActivity.start(AppTests.caller());
        MomentActivity screen = AppTests.follow(MomentActivity.class);
        pullToRefresh(screen);
        AppTests.waitFor("Ann's post", () -> AppTests.shownTexts(screen).contains("Tea and a good book this afternoon."));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.ea)).getRefreshableView();
        list.setSelection(list.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0);
    }

    /** A finger drags the moments list down past its header and lets go. */
    public static void pullToRefresh(MomentActivity screen) {
        PullToRefreshListView pull = screen.findViewById(R.id.ea);
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, step[0], 100, step[1], 0));
        }
    }
}
