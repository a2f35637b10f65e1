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
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionModel.SessionType;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CacheRepositoryBase;
import unnamed.SessionDbHelper;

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

    /**
     * Public account sessions stored in one batch while a chat's session is stored on another
     * thread, the batch reaching the lock just after the single store took it: both are kept.
     */
    @Test
    public void batchOfSessionsStoredWhileAChatIsStored() throws Exception {
        SessionModel pub = session(SessionType.PublicPlatform, "300000001", "Daily news");
        SessionModel chat = session(SessionType.Chat, "200000009", "Cai");
        Thread batch = new Thread(() -> SessionDbHelper.bulkMergeSessions(AppTests.app(), "10001",
                Collections.singletonList(pub), true, false));
        Thread single = new Thread(() -> {
            synchronized (CacheRepositoryBase.LOCK) {
                batch.start();
                long end = System.currentTimeMillis() + 10_000;
                while (!waitsFor(batch, CacheRepositoryBase.LOCK) && System.currentTimeMillis() < end) {
                    Thread.yield();
                }
                SessionDbHelper.mergeSessionModel(AppTests.app(), "10001", chat, true, false);
            }
        });
        batch.setDaemon(true);
        single.setDaemon(true);
        single.start();
        single.join(10_000);
        batch.join(10_000);
        assertFalse("the single store still waits", single.isAlive());
        assertFalse("the batch still waits", batch.isAlive());
        assertNotNull(SessionDbHelper.queryBySessionId("10001", SessionType.PublicPlatform, "300000001"));
        assertNotNull(SessionDbHelper.queryBySessionId("10001", SessionType.Chat, "200000009"));
    }

    private static SessionModel session(SessionType type, String id, String title) {
        SessionModel model = SessionModel.createEmptyModel();
        model.setDataType(type);
        model.setDataId(id);
        model.setSessionTitle(title);
        model.setLstModify(System.currentTimeMillis());
        return model;
    }

    private static boolean waitsFor(Thread thread, Object lock) {
        ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId());
        return info != null && info.getLockInfo() != null
                && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock);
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
