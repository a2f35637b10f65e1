package com.alibaba.android.babylon.biz.im.pp.presenter;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.push.Topics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PubEventAccoutListActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    /** No event notices yet: the list says so; an event's notice pushed in batch shows as its session, which opens its chat. */
    @Test
    public void eventNoticeSessionsListedAndOpened() {
        PubEventAccoutListActivity.start(AppTests.caller());
        PubEventAccoutListActivity list = AppTests.follow(PubEventAccoutListActivity.class);
        AppTests.waitFor("the empty list's words", () -> list.findViewById(R.id.empty_tips_tv).isShown());

        AppTests.link();
        long now = System.currentTimeMillis();
        AppTests.servers().push("10001", Topics.BATCH_MSGS, "{\"values\":[{\"id\":\"event_5001\",\"bizType\":\"eventnotice\",\"type\":\"OTO\","
                + "\"title\":\"Spring ride\",\"icon\":\"http://127.0.0.1:9/ride.png\",\"unreadMessageList\":[{\"id\":\"9001\","
                + "\"content\":\"The ride starts at nine.\",\"createdAt\":" + now + ",\"sender\":{\"id\":\"event_5001\",\"name\":\"Spring ride\"}}]}]}");
        AppTests.waitFor("the event's session", () -> AppTests.shownTexts(list).contains("Spring ride"));
        ListView rows = list.findViewById(R.id.listview);
        rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
        PubAccountChatListActivity chat = AppTests.follow(PubAccountChatListActivity.class);
        assertEquals("event_5001", chat.getIntent().getStringExtra("conversationId"));
    }
}
