package com.alibaba.android.babylon.biz.offline;

import static com.alibaba.android.babylon.AppTests.app;
import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitServed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.model.OfflineTaskModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.sdk.android.support.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.OfflineTaskManager;
import unnamed.SessionHelper;

/**
 * A chat deleted while the network is down: the server's part of it is kept as a job, and sent when
 * the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SendJobServiceTest {

    @Before
    public void setUp() {
        servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    @After
    public void tearDown() {
        Settings.debug_url = null;
    }

    /** The network as the device sees it, told to the app as the system tells it. */
    private void network(boolean up) {
        // down, every host is unreachable (the SDK's one-address override, at a closed port)
        Settings.debug_url = up ? null : "http://127.0.0.1:1";
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private int keptJobs() {
        return OfflineTaskManager.getTasks(app(), "10001", 100).size();
    }

    private String messages() {
        return servers().ask("10001", "/message/list", "conversationId", "200000001", "size", "20");
    }

    @Test
    public void aJobMadeOfflineIsKeptAndSentWhenTheNetworkReturns() {
        assertTrue(messages().contains("lunch on Friday"));
        network(false);
        SessionHelper.deleteSession(app(), "200000001", "10001", SessionModel.SessionType.Chat);
        waitServed("the job kept", () -> keptJobs() == 1
                && OfflineTaskManager.getTasks(app(), "10001", 100).get(0).getSdcount() > 0);
        assertTrue("the server got nothing", messages().contains("lunch on Friday"));

        network(true);
        waitServed("the job sent", () -> keptJobs() == 0);
        assertTrue(messages(), !messages().contains("lunch on Friday"));
    }

    @Test
    public void aJobSavedAgainIsListedAfterTheJobsSavedSince() {
        long now = System.currentTimeMillis();
        OfflineTaskManager.saveTask(app(), "10001", task("first", now), false);
        OfflineTaskManager.saveTask(app(), "10001", task("second", now + 1), false);
        OfflineTaskManager.saveTask(app(), "10001", task("first", now + 2), false);
        assertEquals("second", OfflineTaskManager.getTasks(app(), "10001", 100).get(0).getDataId());
    }

    private static OfflineTaskModel task(String id, long savedAt) {
        OfflineTaskModel task = new OfflineTaskModel(id);
        task.setTaskType("POST");
        task.setLstModify(savedAt);
        return task;
    }
}
