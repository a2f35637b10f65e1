package com.alibaba.android.babylon.biz.im.chat.presenter;

import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static com.alibaba.android.babylon.AppTests.waitServed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat: messages sent, received over the link, and the attach panel's kinds. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    private MainActionBarActivity tabs;

    @Before
    public void setUp() {
        servers().reset();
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

    static void dump(android.view.View v, String in) {
        System.out.println(in + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + (v instanceof android.widget.AdapterView ? " count=" + ((android.widget.AdapterView) v).getCount() : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), in + "  ");
    }

    @Test
    public void textSentReachesTheServer() {
        ChatListActivity chat = open("Bob");
        try { waitFor("the history", () -> AppTests.shownTexts(chat).contains("See you there.")); } finally { System.out.println("SHOWN0\n" + AppTests.shownTexts(chat));  }
        System.out.println("SHOWN\n" + AppTests.shownTexts(chat));
        keyboardUp(chat);
        AppTests.type(chat, R.id.p5, "Noon works.");
        clickText(chat, "Send");
        waitServed("the message on the server", () -> servers().ask("10002", "/message/list",
                "conversationId", "200000001").contains("Noon works."));
        System.out.println("SHOWN\n" + AppTests.shownTexts(chat));
        for (Object o : chat.getChatAdapter().getItems()) { com.alibaba.android.babylon.model.ChatModel m = (com.alibaba.android.babylon.model.ChatModel) o; System.out.println("ITEM " + m.getDataId() + " " + m.getLstModify() + " " + ((com.selrovel.openapi.model.MessageVO) m.getContent()).getContent()); }
    }
}
