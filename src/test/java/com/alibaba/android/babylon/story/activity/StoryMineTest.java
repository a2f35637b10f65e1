package com.alibaba.android.babylon.story.activity;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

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
        // her snip opens in the player, where she removes it
        snips.getChildAt(0).findViewById(R.id.aa6).performClick();
        StoryVideoActivity player = follow(StoryVideoActivity.class);
        click(player, R.id.y3);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the snip removed", () -> !servers().ask("10001", "/story/mySnip/list").contains("Lakeside sunrise"));
        waitFor("her list emptied", () -> mine.findViewById(R.id.fd).isShown());
    }
}
