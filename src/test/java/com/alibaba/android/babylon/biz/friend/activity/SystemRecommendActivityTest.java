package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Dialog;
import android.widget.EditText;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemRecommendActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    @After
    public void tearDown() {
        AppTests.servers().ask("10002", "/internal/friends/accept", "ruid", "10001");
    }

    /** A single person Ann may know is listed and asked to be a friend from the list. */
    @Test
    public void recommendedPersonIsAskedToBeAFriend() {
        AppTests.servers().ask("10001", "/relationship/friend/remove", "friendId", "10002");
        AddFriendActivity.start(AppTests.caller());
        AddFriendActivity add = AppTests.follow(AddFriendActivity.class);
        AppTests.click(add, R.id.go);
        SystemRecommendActivity recommend = AppTests.follow(SystemRecommendActivity.class);
        AppTests.waitFor("Bob recommended", () -> AppTests.shownTexts(recommend).contains("Bob\nYou may know Bob\nAdd"));
        AppTests.click(recommend, R.id.a1w);
        Dialog greeting = ShadowDialog.getLatestDialog();
        ((EditText) greeting.findViewById(R.id.input_dialog_text)).setText("Hello Bob");
        greeting.findViewById(R.id.input_dialog_ok).performClick();
        AppTests.waitFor("the request at Bob's", () -> AppTests.servers()
                .ask("10002", "/notification/friend/list_timestamp").contains("Hello Bob"));
    }
}
