package com.alibaba.android.babylon.biz.web;

import static com.alibaba.android.babylon.AppTests.app;
import static com.alibaba.android.babylon.AppTests.servers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.push.common.NotificationType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.UserPreferences;
import unnamed.UserSession;

/**
 * The daily check-in reminder: the check-in page turns it on through the bridge (its setPrefernce
 * "check_in" "true", which also sets the alarm); the alarm starts the service, which posts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInNotificationServiceTest {

    @Before
    public void setUp() {
        servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
        UserPreferences.putBoolean("check_in", true);
    }

    /** The alarm goes off: the system starts the service with the alarm's intent. */
    private Notification alarmRings() {
        AppTests.service(CheckInNotificationService.class)
                .onStartCommand(new Intent(app(), CheckInNotificationService.class), 0, 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationType.CHECK_IN_NOTIFICATION_ID);
    }

    @Test
    public void theReminderOpensTheCheckInPage() {
        Notification reminder = alarmRings();
        Intent tapped = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(WhiteLinkLoadActivity.class.getName(), AppTests.target(tapped));
        assertTrue(tapped.getStringExtra("url"), tapped.getStringExtra("url")
                .endsWith("/registration/index.htm?token=" + UserSession.getInstance().getAccessToken()));
    }

    @Test
    public void noReminderOnceCheckedInToday() {
        // the page tells the date of the check-in as it does (setPrefernce "check_in_date")
        UserPreferences.putString("check_in_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertNull(alarmRings());
    }
}
