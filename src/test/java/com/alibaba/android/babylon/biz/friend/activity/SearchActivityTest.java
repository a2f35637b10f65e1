package com.alibaba.android.babylon.biz.friend.activity;

import static org.junit.Assert.assertTrue;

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
public class SearchActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    @After
    public void tearDown() {
        // Bob and Ann friends again, as the data file has them
        AppTests.servers().ask("10002", "/internal/friends/accept", "ruid", "10001");
    }

    /** From add friends, a person found by name is asked to be a friend, with a greeting. */
    @Test
    public void userFoundByKeywordIsAskedToBeAFriend() {
        AppTests.servers().ask("10001", "/relationship/friend/remove", "friendId", "10002");
        AddFriendActivity.start(AppTests.caller());
        AddFriendActivity add = AppTests.follow(AddFriendActivity.class);
        AppTests.click(add, R.id.gq);
        SearchActivity search = AppTests.follow(SearchActivity.class);
        AppTests.type(search, R.id.ku, "bob");
        AppTests.click(search, R.id.st);
        AppTests.waitFor("Bob found", () -> AppTests.shownTexts(search).contains("Bob\nAdd"));
        AppTests.click(search, R.id.a7o);
        Dialog greeting = ShadowDialog.getLatestDialog();
        ((EditText) greeting.findViewById(R.id.input_dialog_text)).setText("Ann from the lake");
        greeting.findViewById(R.id.input_dialog_ok).performClick();
        AppTests.waitFor("the request at Bob's", () -> AppTests.servers()
                .ask("10002", "/notification/friend/list_timestamp").contains("Ann from the lake"));
        AppTests.waitFor("Bob shown as asked", () -> !AppTests.shownTexts(search).contains("Bob\nAdd"));
    }
}
