package com.alibaba.android.babylon.biz.friend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.selrovel.openapi.model.UserVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import unnamed.ActivityLauncher;
import unnamed.FriendsCache;
import unnamed.GlobalCache;

/** The friend pickers, for Ann (friends: Bob and Cai). */
@RunWith(RobolectricTestRunner.class)
public class FriendPickersTest {

    @Before
    public void setUp() {
        AppTests.servers();
        AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.waitFor("the friends synced", () -> FriendsCache.getCachedFriendIds().contains("10002")
                && FriendsCache.getCachedFriendIds().contains("10003"));
    }

    /** Mentioning a friend in a post: the friends listed, a keyword narrows them, and the one tapped goes back to the post. */
    @Test
    public void friendChosenToMention() {
        final Intent[] chosen = new Intent[1];
        LocalBroadcastManager.getInstance(AppTests.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                chosen[0] = intent;
            }
        }, new IntentFilter(AtFriendsListActivity.ACTION_AT_FRIENDS_FILTER));
        AtFriendsListActivity.start(AppTests.caller());
        AtFriendsListActivity picker = AppTests.follow(AtFriendsListActivity.class);
        AppTests.waitFor("the friends", () -> AppTests.shownTexts(picker).contains("Bob") && AppTests.shownTexts(picker).contains("Cai"));

        AppTests.type(picker, R.id.n0, "ca");
        AppTests.waitFor("only Cai", () -> !AppTests.shownTexts(picker).contains("Bob") && AppTests.shownTexts(picker).contains("Cai"));
        ListView list = picker.findViewById(R.id.n1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppTests.waitFor("the friend handed back", () -> chosen[0] != null);
        assertEquals("10003", chosen[0].getStringExtra(AtFriendsListActivity.EXTRA_MEMBER_ID));
        assertTrue(picker.isFinishing());
    }

    /** Friends for a privacy list, none of them starred: all are offered, and the ones ticked go back. */
    @Test
    public void friendsChosenForAPrivacyList() {
        GlobalCache.connections.clear();
        ActivityLauncher.chooseMembers(AppTests.caller(), false, 10003, new ArrayList<UserVO>());
        ChoosePeopleActivity picker = AppTests.follow(ChoosePeopleActivity.class);
        AppTests.waitFor("Bob and Cai", () -> AppTests.shownTexts(picker).contains("Bob") && AppTests.shownTexts(picker).contains("Cai"));
        AppTests.clickText(picker, "Cai");
        picker.onOptionsItemSelected(shadowOf(picker).getOptionsMenu().findItem(1002));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("10003", GlobalCache.connections.get(0).getId());
        assertEquals(1, GlobalCache.connections.size());
    }

    /** A friend's card for a chat: the chat's card kind opens the picker, and the friend tapped goes back with their id and name. */
    @Test
    public void friendChosenForACard() {
        ChooseSinglePeopleActivity.launchForResult(AppTests.caller(), new Bundle(), "com.selrovel.choose.single.people", 10038);
        ChooseSinglePeopleActivity picker = AppTests.follow(ChooseSinglePeopleActivity.class);
        AppTests.waitFor("Bob to choose", () -> AppTests.shownTexts(picker).contains("Bob"));
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.kx)).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            if ("10002".equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("10002", shadowOf(picker).getResultIntent().getStringExtra("uid"));
        assertEquals("Bob", shadowOf(picker).getResultIntent().getStringExtra("name"));
    }
}
