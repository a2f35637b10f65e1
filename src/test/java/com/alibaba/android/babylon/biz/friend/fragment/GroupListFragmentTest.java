package com.alibaba.android.babylon.biz.friend.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.friend.activity.GroupListActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupListFragmentTest {

    @Before
    public void setUp() {
        AppTests.servers();
    }

    /** The group chats Ann saved are listed from the server, and one tapped opens its chat. */
    @Test
    public void savedGroupIsListedAndOpensItsChat() {
        AppTests.servers().ask("10001", "/message/conversation/addressbook/save", "conversationId", "200000002");
        MainActionBarActivity main = AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        main.selectTab(1);
        ((View) main.findViewById(R.id.agx).getParent()).performClick();
        GroupListActivity groups = AppTests.follow(GroupListActivity.class);
        AppTests.waitFor("the Picnic group", () -> AppTests.shownTexts(groups).contains("Group chats\nPicnic"));
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.kx)).getRefreshableView();
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Intent chat = AppTests.nextStarted(ChatListActivity.class);
        assertEquals("200000002", chat.getStringExtra("conversationId"));
        assertEquals("MTM", chat.getStringExtra("conversationType"));
    }
}
