package com.alibaba.android.babylon.biz.im.chat.presenter;

import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static com.alibaba.android.babylon.AppTests.waitServed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.MessageVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatMessageDao;

/** A chat: messages sent, received over the link, and the attach panel's kinds. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    private MainActionBarActivity tabs;

    @Before
    public void setUp() {
        servers().reset();
        AppTests.freshStart();
        tabs = AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.link();
    }

    /** Opens a chat from the chats tab, as a person taps its row. */
    private ChatListActivity open(String title) {
        ListView list = tabs.findViewById(R.id.session_list);
        waitFor("the chat " + title, () -> row(list, title) >= 0);
        int at = row(list, title);
        list.performItemClick(list.getChildAt(at), at, 0);
        return AppTests.follow(ChatListActivity.class);
    }

    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.yq)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void messagePushedOverTheLinkIsStoredShownAndCountedUnread() {
        TextView badge = (TextView) ((ViewGroup) tabs.findViewById(R.id.ami)).getChildAt(2);
        waitFor("the unread of the chats the link brought", () -> "2".equals(badge.getText().toString()));
        servers().ask("10002", "/message/mini/text/send", "conversationId", "200000001", "content", "Ten minutes late.");
        waitFor("the pushed message counted unread", () -> "3".equals(badge.getText().toString()));
        ChatModel stored = ChatMessageDao.queryLatestModifiedChat("10001", "0", "200000001");
        assertEquals("Ten minutes late.", ((MessageVO) stored.getContent()).getContent());
        ChatListActivity chat = open("Bob");
        waitFor("the pushed message shown", () -> AppTests.shownTexts(chat).contains("Ten minutes late."));
    }

    @Test
    public void aMessageThatFailsShowsSoAndIsSentAgain() {
        servers().ask("10002", "/internal/usersetting/blockuser", "uids", "10001");
        ChatListActivity chat = open("Bob");
        waitFor("the last message", () -> AppTests.shownTexts(chat).contains("See you there."));
        keyboardUp(chat);
        AppTests.type(chat, R.id.p5, "Are you there?");
        clickText(chat, "Send");
        waitServed("the failure shown", () -> rowWith(chat, "Are you there?").findViewById(R.id.s).isShown());
        servers().ask("10002", "/internal/usersetting/unblockuser", "uid", "10001");
        rowWith(chat, "Are you there?").findViewById(R.id.s).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        waitServed("the message sent again", () -> servers().ask("10002", "/message/list",
                "conversationId", "200000001").contains("Are you there?"));
        waitFor("the mark gone", () -> !rowWith(chat, "Are you there?").findViewById(R.id.s).isShown());
    }

    @Test
    public void anEmptyTextSendsNothing() {
        ChatListActivity chat = open("Bob");
        waitFor("the last message", () -> AppTests.shownTexts(chat).contains("See you there."));
        int shown = chat.getChatAdapter().getCount();
        keyboardUp(chat);
        AppTests.type(chat, R.id.p5, "   ");
        clickText(chat, "Send");
        AppTests.waitServed("a moment", () -> true);
        assertEquals(shown, chat.getChatAdapter().getCount());
        assertEquals(3, JSON.parseObject(servers().ask("10002", "/message/list", "conversationId", "200000001"))
                .getJSONArray("values").size());
    }

    @Test
    public void textSentReachesTheServerAndShowsAsSent() {
        ChatListActivity chat = open("Bob");
        waitFor("the last message", () -> AppTests.shownTexts(chat).contains("See you there."));
        keyboardUp(chat);
        AppTests.type(chat, R.id.p5, "Noon works.");
        clickText(chat, "Send");
        waitServed("the message on the server", () -> servers().ask("10002", "/message/list",
                "conversationId", "200000001").contains("Noon works."));
        View row = rowWith(chat, "Noon works.");
        waitFor("the message shown as sent", () -> !row.findViewById(R.id.a7).isShown());
        assertFalse(row.findViewById(R.id.s).isShown());
        assertEquals("", ((TextView) chat.findViewById(R.id.p5)).getText().toString());
    }

    /** The soft keyboard up, as a tap into the text box brings it: the window resized above it. */
    static void keyboardUp(android.app.Activity activity) {
        activity.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels - 200);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The row of the message list that shows this text. */
    static View rowWith(ChatListActivity chat, String text) {
        ListView messages = chat.findViewById(R.id.a1);
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (withText(messages.getChildAt(i), text) != null) {
                return messages.getChildAt(i);
            }
        }
        throw new AssertionError("no message shows " + text);
    }

    /** Clicks the shown view whose text this is. */
    static void clickText(android.app.Activity activity, String text) {
        android.view.View view = withText(activity.getWindow().getDecorView(), text);
        org.junit.Assert.assertNotNull("nothing shows " + text, view);
        view.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static android.view.View withText(android.view.View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
