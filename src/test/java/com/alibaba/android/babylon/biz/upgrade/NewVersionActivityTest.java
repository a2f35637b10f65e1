package com.alibaba.android.babylon.biz.upgrade;

import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.push.Topics;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A newer version the server announces: its notice opens the page that downloads it and offers the install. */
@RunWith(RobolectricTestRunner.class)
public class NewVersionActivityTest {

    private String apkUrl;

    @Before
    public void setUp() {
        servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
        // the push service the application starts, run as the system runs it
        AppTests.link();
        // a file the server serves stands for the package
        apkUrl = com.alibaba.fastjson.JSON.parseObject(servers().ask("10001", "/user/profile/get")).getString("avatar");
    }

    /** The server pushes the announcement; the notice's intent is what a tap on it starts. */
    private Intent announced(String version, String apkUrl) {
        String payload = "{\"pushType\":\"upgrade\",\"type\":\"upgrade_push\",\"headline\":\"A new version\",\"context\":{\"verName\":\"" + version
                + "\",\"verDesc\":\"Faster chats.\",\"appDownloadUrl\":\"" + apkUrl + "\"}}";
        waitFor("the push connection", () -> servers().push("10001", Topics.UPGRADE, payload));
        NotificationManager manager = (NotificationManager) AppTests.app().getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] shown = new Notification[1];
        waitFor("the notice", () -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (n.contentIntent != null && "com.alibaba.android.selrovel.newversion".equals(
                        shadowOf(n.contentIntent).getSavedIntent().getAction())) {
                    shown[0] = n;
                }
            }
            return shown[0] != null;
        });
        return shadowOf(shown[0].contentIntent).getSavedIntent();
    }

    @Test
    public void theNoticeOpensThePageThatDownloadsAndInstalls() {
        NewVersionActivity page = AppTests.launch(announced("9.9.9", apkUrl));
        String shown = AppTests.shownTexts(page);
        assertTrue(shown, shown.contains(page.getString(R.string.tt, "9.9.9")) && shown.contains("Faster chats."));
        Button action = page.findViewById(R.id.kc);
        action.performClick();
        waitFor("the download", () -> page.getString(R.string.py).contentEquals(action.getText()));
        Intent installer = null;
        for (Intent next; (next = shadowOf(AppTests.app()).getNextStartedActivity()) != null; ) {
            installer = Intent.ACTION_VIEW.equals(next.getAction()) ? next : installer;
        }
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(new File(installer.getData().getPath()).length() > 0);
        assertEquals(page.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), new File(installer.getData().getPath()).getParentFile());
    }

    @Test
    public void aFailedDownloadOffersToTryAgain() {
        NewVersionActivity page = AppTests.launch(announced("9.9.10", apkUrl.replaceAll("/files/.*", "/files/gone.apk")));
        Button action = page.findViewById(R.id.kc);
        action.performClick();
        waitFor("the failure", () -> page.getString(R.string.iq).contentEquals(action.getText()) && action.isEnabled());
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("9.9.10"));
    }
}
