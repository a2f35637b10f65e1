package com.alibaba.android.babylon.biz.terminal;

import static com.alibaba.android.babylon.AppTests.app;
import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.setting.DevSettingActivity;
import com.alibaba.android.babylon.biz.terminal.tasks.NotifyTaskActivity;
import com.alibaba.android.babylon.push.CMNSService;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.selrovel.sdk.android.support.APIUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.InstructionParser;
import unnamed.TaskEngine;
import unnamed.ThreadPools;

/** Instructions the server pushes to the device (topic lwp/report/uid/, text "$:command value"). */
@RunWith(RobolectricTestRunner.class)
public class TerminalInstructionTest {

    private static final String TOPIC = "lwp/report/uid/";

    @Before
    public void setUp() {
        servers().reset();
    }

    private NotificationManager notices() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * One test signs in and links (a request still on its way over the link when a test ends
     * would hold up the next test's first request in this JVM).
     */
    @Test
    public void aPushedNoticeOpensWhatItCarries() {
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.link();
        // a notice without its text, or an unknown command, does nothing
        waitFor("the push", () -> servers().push("10001", TOPIC, "$:notify"));
        assertTrue(servers().push("10001", TOPIC, "$:reboot now"));
        assertTrue(servers().push("10001", TOPIC, "$:notify {not-json}"));
        // an instruction that acts, so the ones before it have surely been handled
        assertTrue(servers().push("10001", TOPIC, "$:devset"));
        AppTests.nextStarted(DevSettingActivity.class);
        // the documented form, a space after the prefix, acts as well
        assertTrue(servers().push("10001", TOPIC, "$: devset"));
        AppTests.nextStarted(DevSettingActivity.class);
        assertEquals(null, shadowOf(notices()).getNotification(NotificationType.SYSTEM_NOTIFICATION_ID));

        assertTrue(servers().push("10001", TOPIC,
                "$:notify {\"title\":\"Maintenance\",\"content\":\"Tonight,from_one_to_two.\"}"));
        waitFor("the notice", () -> shadowOf(notices()).getNotification(NotificationType.SYSTEM_NOTIFICATION_ID) != null);
        Notification notice = shadowOf(notices()).getNotification(NotificationType.SYSTEM_NOTIFICATION_ID);
        Intent tapped = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(NotifyTaskActivity.class.getName(), AppTests.target(tapped));

        NotifyTaskActivity screen = AppTests.launch(tapped);
        String shown = AppTests.shownTexts(screen);
        assertTrue(shown, shown.contains("Maintenance") && shown.contains("Tonight,from_one_to_two."));
        AppTests.click(screen, R.id.ry);
        AppTests.nextStarted(MainActionBarActivity.class);
        assertTrue(screen.isFinishing());
    }

    /** The request form (no instruction or screen of the program opens it; started by its class). */
    @Test
    public void theFormBuildsTheAddressAndHoldsRows() {
        FormActivity form = AppTests.launch(new Intent(app(), FormActivity.class));
        Spinner paths = form.findViewById(R.id.akv);
        waitFor("the paths", () -> paths.getAdapter() != null && paths.getAdapter().getCount() > 0);
        Spinner hosts = form.findViewById(R.id.aku);
        String path = (String) paths.getAdapter().getItem(1);
        paths.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String url = ((TextView) form.findViewById(R.id.akx)).getText().toString();
        assertEquals(hosts.getSelectedItem() + APIUrls.urls.get(path), url);

        ViewGroup rows = form.findViewById(R.id.aks);
        AppTests.clickText(form, form.getString(R.string.form_add_row));
        AppTests.clickText(form, form.getString(R.string.form_add_row));
        assertEquals(2, rows.getChildCount());
        AppTests.clickText(form, form.getString(R.string.form_clear));
        assertEquals(0, rows.getChildCount());
    }

    /** The local push command, with no sessions stored to push to: its ten batches send nothing and end. */
    @Test
    public void aLocalPushWithNoSessionsSendsNothing() {
        AppTests.freshStart();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler kept = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.getAsyncPool();
            long done = pool.getCompletedTaskCount();
            TaskEngine.startTasks(app(), InstructionParser.parseLocal("$:push 1"), CMNSService.class);
            AppTests.runServices();
            waitFor("the batches", () -> pool.getCompletedTaskCount() >= done + 10 && pool.getActiveCount() == 0);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(kept);
        }
        assertEquals("[]", crashes.toString());
    }
}
