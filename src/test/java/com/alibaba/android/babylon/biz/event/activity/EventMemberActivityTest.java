package com.alibaba.android.babylon.biz.event.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.selvanix.xiamisdk.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventMemberActivityTest {

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.bindable(PlayService.class);
    }

    /** From the event's side menu: the members the server holds, the one who joined last too, and their count. */
    @Test
    public void listsTheMembers() {
        AppTests.servers().ask("10001", "/event/updatesetting", "eventId", "400000001", "index", "9", "value", "true");
        AppTests.servers().ask("10003", "/event/apply", "eventId", "400000001");
        EventPostListActivity posts = EventSettingsActivityTest.sideMenu("13800000001", "ann-pass-1");
        AppTests.click(posts, R.id.yx);
        EventMemberActivity members = AppTests.follow(EventMemberActivity.class);
        AppTests.waitFor("the members", () -> AppTests.shownTexts(members).contains("Cai"));
        String shown = AppTests.shownTexts(members);
        assertTrue(shown, shown.contains("Ann") && shown.contains("Bob"));
        assertEquals("Members (3)", String.valueOf(members.getTitle()));
    }
}
