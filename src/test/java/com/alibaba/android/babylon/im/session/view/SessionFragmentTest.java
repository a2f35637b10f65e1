package com.alibaba.android.babylon.im.session.view;

import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The chats tab: the conversations the push link brings and the local table holds. */
@RunWith(RobolectricTestRunner.class)
public class SessionFragmentTest {

    private MainActionBarActivity tabs;
    private ListView list;

    @Before
    public void setUp() {
        servers().reset();
        AppTests.freshStart();
        tabs = AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.link();
        list = tabs.findViewById(R.id.session_list);
    }

    @Test
    public void showsConversationsNewestFirstWithUnreadAndDeletesOne() {
        waitFor("both chats", () -> titles().size() == 2);
        assertEquals("[Picnic, Bob]", titles().toString());
        TextView badge = (TextView) ((android.view.ViewGroup) tabs.findViewById(R.id.ami)).getChildAt(2);
        waitFor("the unread badge", () -> "2".equals(badge.getText().toString()));
        assertTrue(row("Picnic").findViewById(R.id.ae2).isShown());

        row("Picnic").performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the chat gone", () -> titles().size() == 1);
        assertEquals("[Bob]", titles().toString());
        AppTests.waitServed("the chat cleared on the server", () -> !servers().ask("10001", "/message/list",
                "conversationId", "200000002").contains("blanket"));
        waitFor("the badge", () -> "1".equals(badge.getText().toString()));
    }

    /** A chat pinned on another of Ann's devices: the configuration push (topic 2) brings its setting, and it goes to the top. */
    @Test
    public void aChatPinnedElsewhereComesToTheTop() {
        waitFor("both chats", () -> titles().size() == 2);
        assertEquals("[Picnic, Bob]", titles().toString());
        servers().ask("10001", "/internal/lwsession/setting", "id", "200000001", "type", "message", "field", "1", "value", "1");
        assertTrue(servers().push("10001", "selrovel/conf/uid/", "{\"2\":" + System.currentTimeMillis() + "}"));
        AppTests.waitServed("Bob's chat on top", () -> "[Bob, Picnic]".equals(titles().toString()));
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.yq)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        return list.getChildAt(titles().indexOf(title));
    }
}
