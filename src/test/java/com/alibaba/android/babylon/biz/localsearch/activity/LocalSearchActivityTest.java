package com.alibaba.android.babylon.biz.localsearch.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.friend.activity.SearchActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search of the contacts tab: the friends and group chats on this device for a keyword. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchActivityTest {

    private LocalSearchActivity screen;

    @Before
    public void setUp() {
        AppTests.servers().reset();
        Intent tabs = AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
        AppTests.link();
        MainActionBarActivity main = AppTests.launch(tabs);
        AppTests.click(main, R.id.amm);
        AppTests.waitFor("the friends", () -> AppTests.shownTexts(main).contains("Cai"));
        AppTests.click(main, R.id.sq);
        screen = AppTests.follow(LocalSearchActivity.class);
    }

    /** Taps the result row that shows the text, as a person taps a list's row. */
    private void tapRow(String text) {
        ListView list = screen.findViewById(R.id.a7e);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTests.shownTexts(list.getChildAt(i)).contains(text + "\n")) {
                int at = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), at, list.getItemIdAtPosition(at));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private String results() {
        return AppTests.shownTexts(screen.findViewById(R.id.a7e));
    }

    /** A keyword lists the friends and group chats that match, a row opens its screen; an empty keyword lists nothing. */
    @Test
    public void listsFriendsAndChatsForAKeywordAndNothingForNone() {
        AppTests.type(screen, R.id.ku, "bo");
        AppTests.waitFor("Bob found", () -> results().startsWith("Friends\nBob\nAdd friends\nLook for \"bo\" among new friends\n"));
        AppTests.type(screen, R.id.ku, "PIC ");
        AppTests.waitFor("the picnic chat found", () -> results().startsWith("Friends\nAdd friends\nLook for \"PIC\" among new friends\nGroup chats\nPicnic\n"));
        tapRow("Add friends");
        assertEquals("PIC", AppTests.nextStarted(SearchActivity.class).getStringExtra("searchText"));

        AppTests.type(screen, R.id.ku, " ");
        assertEquals(0, ((ListView) screen.findViewById(R.id.a7e)).getCount());
        AppTests.type(screen, R.id.ku, "bo");
        AppTests.waitFor("Bob found", () -> results().contains("Bob"));
        tapRow("Bob");
        assertEquals("200000001", AppTests.nextStarted(ChatListActivity.class).getStringExtra("conversationId"));
    }
}
