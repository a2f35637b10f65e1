package com.alibaba.android.babylon.biz.im.pp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.webkit.WebView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PubAccountChatListActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    /** The helper account's messages are listed; its menu's Questions button sends the command, and the account's answer shows. */
    @Test
    public void accountMessagesListedAndMenuCommandSent() {
        AppTests.link();
        PubAccountChatListActivity.open(AppTests.caller(), "1783101", "Helper");
        PubAccountChatListActivity chat = AppTests.follow(PubAccountChatListActivity.class);
        AppTests.waitFor("the account's messages", () -> AppTests.shownTexts(chat).contains("Welcome! Ask me anything about the app.")
                && AppTests.shownTexts(chat).contains("New: share pictures from other apps into a chat."));
        AppTests.waitFor("the account's menu", () -> AppTests.shownTexts(chat).contains("Questions"));
        AppTests.clickText(chat, "Questions");
        AppTests.waitFor("the account's answer", () -> AppTests.servers().ask("10001", "/pp/list_shared_msg", "pubUid", "1783101")
                .contains("Most asked: how to add a friend."));
        AppTests.waitFor("the answer in the chat", () -> AppTests.shownTexts(chat).contains("Most asked: how to add a friend."));
        // the menu's waiting overlay goes once the answer is in
        assertFalse(chat.findViewById(R.id.acq).isShown());
    }

    /** An event's public account: its header's entry opens the event it stands for. */
    @Test
    public void eventAccountsHeaderOpensItsEvent() {
        PubAccountChatListActivity.open(AppTests.caller(), "1790001", "Ride Club");
        PubAccountChatListActivity chat = AppTests.follow(PubAccountChatListActivity.class);
        AppTests.waitFor("the event's header", () -> chat.findViewById(R.id.acn).isShown());
        AppTests.click(chat, R.id.acp);
        assertEquals("400000001", AppTests.nextStarted(com.alibaba.android.babylon.biz.event.activity.EventPostListActivity.class)
                .getStringExtra("eventId"));
    }

    /** An account's news items show their titles, each item of a message of several too; a tap opens its page in the news screen. */
    @Test
    public void newsItemOpensItsPage() {
        PubAccountChatListActivity.open(AppTests.caller(), "1790001", "Ride Club");
        PubAccountChatListActivity chat = AppTests.follow(PubAccountChatListActivity.class);
        AppTests.waitFor("the news items", () -> AppTests.shownTexts(chat).contains("Ten rides along the river")
                && AppTests.shownTexts(chat).contains("Club night on Friday\nFixing a flat in five minutes"));
        AppTests.clickText(chat, "Ten rides along the river");
        NewsDetailActivity news = AppTests.follow(NewsDetailActivity.class);
        WebView page = news.findViewById(R.id.sf);
        AppTests.waitFor("the item's page", () -> page != null && String.valueOf(page.getUrl()).startsWith("http://127.0.0.1:9/news/rides.html"));
    }
}
