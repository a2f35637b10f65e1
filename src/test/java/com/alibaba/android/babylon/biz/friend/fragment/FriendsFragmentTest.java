package com.alibaba.android.babylon.biz.friend.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FriendContactDao;
import unnamed.FriendsCache;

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

    /** An update that also names someone not stored here still renames the friends that are. */
    @Test
    public void anUpdateNamingAnUnknownFriendStillRenamesTheOthers() {
        AppTests.signIn("13800000001", "ann-pass-1");
        FriendsCache.syncFriends(AppTests.app(), null);
        AppTests.waitFor("Ann's friends", () -> FriendsCache.getFriend("10002") != null);
        FriendContactDao.partialUpdateFriends("10001",
                JSON.parseArray("[{\"id\":\"10099\",\"name\":\"Dan\"},{\"id\":\"10002\",\"name\":\"Bobby\"}]"));
        try {
            assertEquals("Bobby", FriendContactDao.queryContactBeansByUid("10001", "10002").get(0).name);
        } finally {
            FriendContactDao.partialUpdateFriends("10001", JSON.parseArray("[{\"id\":\"10002\",\"name\":\"Bob\"}]"));
        }
    }
}
