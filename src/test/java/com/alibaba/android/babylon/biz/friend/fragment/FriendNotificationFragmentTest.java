package com.alibaba.android.babylon.biz.friend.fragment;

import android.view.View;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsRequestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendNotificationFragmentTest {

    @Before
    public void setUp() {
        AppTests.servers();
    }

    /** Bob asks Ann while she is signed in: the push marks the contacts tab, and she accepts in the requests list. */
    @Test
    public void requestArrivingByPushIsConfirmed() {
        MainActionBarActivity main = AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        main.selectTab(1);
        AppTests.link();
        AppTests.servers().ask("10002", "/relationship/friend/remove", "friendId", "10001");
        AppTests.servers().ask("10002", "/internal/friends/request", "ruid", "10001", "remark", "Bob from the harbor");
        AppTests.waitFor("the new-request badge", () -> main.findViewById(R.id.agz).isShown());
        ((View) main.findViewById(R.id.agy).getParent()).performClick();
        FriendsRequestActivity requests = AppTests.follow(FriendsRequestActivity.class);
        AppTests.waitFor("Bob's request", () -> AppTests.shownTexts(requests).contains("Bob\nBob from the harbor"));
        AppTests.click(requests, R.id.a1w);
        AppTests.waitFor("Ann and Bob friends", () -> AppTests.servers().ask("10001", "/friend/list").contains("\"10002\""));
    }
}
