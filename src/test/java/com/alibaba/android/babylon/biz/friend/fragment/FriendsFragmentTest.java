package com.alibaba.android.babylon.biz.friend.fragment;

import static org.junit.Assert.assertTrue;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.biz.MainActionBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    @Before
    public void setUp() {
        AppTests.servers();
    }

    /** The contacts tab lists the friends the server sent at sign-in, each letter heading its friends. */
    @Test
    public void contactsTabListsFriendsFromServerWithLetters() {
        MainActionBarActivity main = AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        main.selectTab(1);
        AppTests.waitFor("Bob and Cai under their letters", () -> AppTests.shownTexts(main).contains("B\nBob\nC\nCai\n"));
        assertTrue(AppTests.shownTexts(main).contains("Contacts(2)"));
    }
}
