package com.alibaba.android.babylon.biz.notification.activity;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.android.babylon.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        servers().reset();
        signIn("13800000001", "ann-pass-1");
    }

    /** Whether every notice of the kind that the server holds for Ann is read (asked without marking). */
    private static boolean allRead(String type) {
        JSONObject list = JSON.parseObject(servers().ask("10001", "/notification/list", "type", type, "markRead", "false"));
        for (Object notice : list.getJSONArray("values")) {
            if (!((JSONObject) notice).getJSONObject("extension").getBooleanValue("read")) {
                return false;
            }
        }
        return !list.getJSONArray("values").isEmpty();
    }

    @Test
    public void postNoticesAreListedAndMarkedRead() {
        assertFalse(allRead("post"));
        NotificationActivity.launch(caller(), true, 2);
        NotificationActivity screen = follow(NotificationActivity.class);
        waitFor("the comment notice", () -> shownTexts(screen).contains("Which book?"));
        assertTrue(allRead("post"));
    }

    @Test
    public void eventNoticesAreListedAndMarkedRead() {
        servers().ask("10002", "/event/add", "title", "Book club", "withId", "10001");
        assertFalse(allRead("event"));
        NotificationActivity.launchForResult(caller(), true, 1);
        NotificationActivity screen = follow(NotificationActivity.class);
        waitFor("the invitation", () -> shownTexts(screen).contains("Book club"));
        assertFalse(shownTexts(screen).contains("Which book?"));
        assertTrue(allRead("event"));
    }

    /** Ann is in Bob's event once she accepts his invitation, not before. */
    @Test
    public void anInvitationIsAcceptedFromItsNotice() {
        String id = JSON.parseObject(servers().ask("10002", "/event/add", "title", "Book club", "withId", "10001")).getString("id");
        NotificationActivity.launchForResult(caller(), true, 1);
        NotificationActivity screen = follow(NotificationActivity.class);
        waitFor("the invitation", () -> shownTexts(screen).contains("Book club"));
        assertFalse(servers().ask("10002", "/event/members", "eventId", id).contains("10001"));
        clickText(screen, screen.getString(R.string.cj));
        waitFor("the accepted invitation", () -> shownTexts(screen).contains(screen.getString(R.string.d3)));
        assertTrue(servers().ask("10002", "/event/members", "eventId", id).contains("10001"));
    }

    @Test
    public void clearingRemovesTheNoticesTheServerHolds() {
        NotificationActivity.launch(caller(), false, 2);
        NotificationActivity screen = follow(NotificationActivity.class);
        waitFor("the comment notice", () -> shownTexts(screen).contains("Which book?"));
        clickText(screen, screen.getString(R.string.gr));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the notices gone", () -> JSON.parseObject(servers().ask("10001", "/notification/list", "type", "post"))
                .getJSONArray("values").isEmpty());
        waitFor("the list emptied", () -> !shownTexts(screen).contains("Which book?"));
    }
}
