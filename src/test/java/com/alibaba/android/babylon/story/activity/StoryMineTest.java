package com.alibaba.android.babylon.story.activity;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.mine.MineSnipListActivity;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.SceneStorySnipCache;
import unnamed.UriRouter;

/** The user's own stories: her snips, and the ranking. */
@RunWith(RobolectricTestRunner.class)
public class StoryMineTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        servers();
        signIn("13800000001", "ann-pass-1");
    }

    @Test
    public void herSnipsListedAndOneRemoved() {
        UriRouter.openPath(caller(), R.string.wh);
        MyStoryListActivity mine = follow(MyStoryListActivity.class);
        RecyclerView snips = mine.findViewById(R.id.fe);
        waitFor("her snip", () -> snips.getChildCount() == 1);
        // the list of her snips with their praises (no screen of the program opens it: started by its name)
        MineSnipListActivity list = launch(new Intent(app(), MineSnipListActivity.class));
        RecyclerView rows = list.findViewById(R.id.fe);
        String none = list.getString(R.string.story_no_snips);
        waitFor("her snip in the list", () -> rows.getChildCount() == 2 && !shownTexts(list).contains(none));
        // her snip opens in the player, where she removes it
        snips.getChildAt(0).findViewById(R.id.aa6).performClick();
        StoryVideoActivity player = follow(StoryVideoActivity.class);
        click(player, R.id.y3);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the snip removed", () -> !servers().ask("10001", "/story/mySnip/list").contains("Lakeside sunrise"));
        waitFor("her list emptied", () -> mine.findViewById(R.id.fd).isShown());
        waitFor("the other list emptied", () -> shownTexts(list).contains(none));
    }

    /** Her snip tapped as the list is refreshed, before it is laid out again: the tap is let go. */
    @Test
    public void snipTappedAsTheListRefreshes() {
        servers().reset();
        MineSnipListActivity list = launch(new Intent(app(), MineSnipListActivity.class));
        RecyclerView rows = list.findViewById(R.id.fe);
        waitFor("her snip in the list", () -> rows.getChildCount() == 2 && !shownTexts(list).contains(list.getString(R.string.story_no_snips)));
        rows.getAdapter().notifyDataSetChanged();
        rows.getChildAt(1).findViewById(R.id.aa6).performClick();
        assertFalse(list.isFinishing());
    }

    /** A snip kept on the phone (its send failed) stays listed when the server's list of her snips comes back empty. */
    @Test
    public void aSnipNotSentStaysListed() {
        signIn("13800000003", "cai-pass-3");
        SceneStorySnipModel kept = new SceneStorySnipModel();
        kept.setSnipId(-System.currentTimeMillis());
        kept.setSenderId("10003");
        kept.setType("picture");
        kept.setGmtCreate(System.currentTimeMillis());
        kept.setSendStatus(-1);
        SceneStorySnipCache.insertSnip(kept).toBlocking().single();
        UriRouter.openPath(caller(), R.string.wh);
        MyStoryListActivity mine = follow(MyStoryListActivity.class);
        RecyclerView snips = mine.findViewById(R.id.fe);
        waitFor("the snip kept", () -> snips.getChildCount() == 1);
        long answered = System.currentTimeMillis() + 2000;
        waitFor("the server's list of her snips", () -> System.currentTimeMillis() > answered);
        assertEquals(1, snips.getChildCount());
        assertTrue(shownTexts(snips.getChildAt(0)).contains(mine.getString(R.string.a4l)));
    }

    @Test
    public void rankingListedAndAUserFollowed() {
        UriRouter.openPath(caller(), R.string.bc);
        RankActivity rank = follow(RankActivity.class);
        // the last tab: the users ranked by the praises and reads of their snips in 24 hours
        ((ViewPager) rank.findViewById(R.id.a8i)).setCurrentItem(2);
        String tab = "android:switcher:" + R.id.a8i + ":2";
        waitFor("the users' tab", () -> rank.getSupportFragmentManager().findFragmentByTag(tab) != null);
        RecyclerView users = rank.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.anf);
        waitFor("the ranking", () -> users.getChildCount() == 3);
        int row = 0;
        while (!shownTexts(users.getChildAt(row)).startsWith("Bob")) {
            row++;
        }
        View follow = users.getChildAt(row).findViewById(R.id.ann);
        follow.performClick();
        waitFor("Bob followed", () -> servers().ask("10001", "/story/myFollow/list").contains("Bob"));
        waitFor("the button to show it", follow::isActivated);
    }

    /** The ranking's rules: their picture, on configuration topic 9, shows. */
    @Test
    public void rankingRulesShowTheirPicture() {
        UriRouter.openPath(caller(), R.string.bc);
        RankActivity rank = follow(RankActivity.class);
        click(rank, R.id.aet);
        RankInfoActivity rules = follow(RankInfoActivity.class);
        waitFor("the rules' picture", () -> ((android.widget.ImageView) rules.findViewById(R.id.a0n)).getDrawable() != null);
    }
}
