package com.alibaba.android.babylon.biz.event.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.PlatformViewAnimator;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.ChoosePeopleActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvanix.xiamisdk.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.FriendsCache;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformViewAnimator.class)
public class EventSettingsActivityTest {

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.bindable(PlayService.class);
    }

    /** The creator renames the event (an empty name refused) and subscribes to it: the server keeps both. */
    @Test
    public void changesSettingsTheServerKeeps() {
        EventSettingsActivity settings = open("13800000001", "ann-pass-1");
        AppTests.click(settings, R.id.agi);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.sw);
        name.setText("  ");
        ShadowDialog.getLatestDialog().findViewById(R.id.hd).performClick();
        assertEquals(settings.getString(R.string.nd), ShadowToast.getTextOfLatestToast());
        name.setText("Weekend walkers");
        ShadowDialog.getLatestDialog().findViewById(R.id.hd).performClick();
        AppTests.waitFor("the new name on the server", () -> "Weekend walkers".equals(event("10001").getString("title")));
        AppTests.waitFor("the new name shown", () -> AppTests.shownTexts(settings).contains("Weekend walkers"));

        AppTests.click(settings, R.id.agp);
        AppTests.waitFor("the subscription on the server", () -> event("10001").getBooleanValue("subscribed"));
    }

    /**
     * The creator's private settings (no requests to join, then requests accepted at once) and the
     * bulletin she writes: the server keeps them.
     */
    @Test
    public void privateSettingsAndBulletinTheServerKeeps() {
        EventSettingsActivity settings = open("13800000001", "ann-pass-1");
        AppTests.click(settings, R.id.t0);
        EventPrivateSettingActivity own = AppTests.follow(EventPrivateSettingActivity.class);
        AppTests.click(own, R.id.hj);
        AppTests.waitFor("no requests taken", () -> Boolean.FALSE.equals(setting("isAllowApply")));
        AppTests.click(own, R.id.hj);
        AppTests.click(own, R.id.hl);
        AppTests.waitFor("requests accepted at once", () -> Boolean.TRUE.equals(setting("isAutoAcceptApply"))
                && Boolean.TRUE.equals(setting("isAllowApply")));

        AppTests.click(settings, R.id.agj);
        Intent asked = AppTests.nextStarted(EventBullentinActivity.class);
        EventBullentinActivity bulletin = AppTests.launch(asked);
        AppTests.type(bulletin, R.id.x1, "Meet at eight by the north gate");
        bulletin.onOptionsItemSelected(shadowOf(bulletin).getOptionsMenu().findItem(1002));
        shadowOf(settings).receiveResult(asked, shadowOf(bulletin).getResultCode(), shadowOf(bulletin).getResultIntent());
        AppTests.waitFor("the bulletin on the server", () -> "Meet at eight by the north gate".equals(event("10001").getString("bulletin")));
    }

    /** A member who signed in to the event hides her name there behind a nick: the server keeps it as hers. */
    @Test
    public void hidesHerNameBehindANick() {
        AppTests.servers().ask("10001", "/event/signin", "eventId", "400000001");
        EventSettingsActivity settings = open("13800000001", "ann-pass-1");
        AppTests.click(settings, R.id.agm);
        EventHideNameActivity hide = AppTests.follow(EventHideNameActivity.class);
        AppTests.click(hide, R.id.y1);
        AppTests.type(hide, R.id.y2, "TrailFox");
        hide.onOptionsItemSelected(shadowOf(hide).getOptionsMenu().findItem(1002));
        AppTests.waitFor("her nick on the server", () -> "TrailFox".equals(event("10001").getString("newNick")));
        assertEquals(1, event("10001").getIntValue("nickSwitch"));
        assertEquals(2, JSON.parseObject(AppTests.servers().ask("10002", "/event/favorite/list"))
                .getJSONArray("values").getJSONObject(0).getIntValue("nickSwitch"));
    }

    /** The creator has removed the event when a member saves his nick there: he is told, and the screen stays. */
    @Test
    public void keepsTheNickScreenWhenTheServerRefusesIt() {
        AppTests.servers().ask("10002", "/event/signin", "eventId", "400000001");
        EventSettingsActivity settings = open("13800000002", "bob-pass-2");
        AppTests.click(settings, R.id.agm);
        EventHideNameActivity hide = AppTests.follow(EventHideNameActivity.class);
        AppTests.servers().ask("10001", "/event/remove", "eventId", "400000001");
        AppTests.click(hide, R.id.y1);
        AppTests.type(hide, R.id.y2, "RiverOtter");
        hide.onOptionsItemSelected(shadowOf(hide).getOptionsMenu().findItem(1002));
        AppTests.waitFor("the refusal shown", () -> "No such event".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(hide.isFinishing());
    }

    /** The event's card (EventCardActivity) from its settings: its name and QR code; sharing copies its link. */
    @Test
    public void showsTheEventsCard() {
        EventSettingsActivity settings = open("13800000001", "ann-pass-1");
        AppTests.click(settings, R.id.agn);
        EventCardActivity card = AppTests.follow(EventCardActivity.class);
        AppTests.waitFor("the QR code", () -> ((ImageView) card.findViewById(R.id.x5)).getDrawable() != null);
        assertTrue(AppTests.shownTexts(card).contains("Weekend hikers"));
        AppTests.click(card, R.id.x7);
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://social.example/event/400000001", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    /** The creator invites a friend from the event's settings: the friend is invited, and a member once she accepts. */
    @Test
    public void invitesAFriend() {
        // her friends come with the main tabs, as before any event is opened
        AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.waitFor("her friends synced", () -> FriendsCache.getCachedFriendIds().contains("10003"));
        EventSettingsActivity settings = open("13800000001", "ann-pass-1");
        AppTests.click(settings, R.id.ago);
        ChoosePeopleActivity picker = AppTests.follow(ChoosePeopleActivity.class);
        AppTests.waitFor("Cai to pick", () -> AppTests.shownTexts(picker).contains("Cai"));
        AppTests.clickText(picker, "Cai");
        picker.onOptionsItemSelected(shadowOf(picker).getOptionsMenu().findItem(1002));
        AppTests.waitFor("the invitation sent", picker::isFinishing);
        AppTests.servers().ask("10003", "/event/invite_pass", "eventId", "400000001");
        assertTrue(AppTests.servers().ask("10001", "/event/members", "eventId", "400000001").contains("\"10003\""));
    }

    /** A member leaves the event from its settings: the server no longer holds him among its members. */
    @Test
    public void leavesTheEvent() {
        EventSettingsActivity settings = open("13800000002", "bob-pass-2");
        AppTests.click(settings, R.id.agv);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTests.waitFor("Bob gone from the members", () -> !AppTests.servers()
                .ask("10001", "/event/members", "eventId", "400000001").contains("\"10002\""));
        AppTests.waitFor("the settings closed", settings::isFinishing);
        assertTrue(AppTests.servers().ask("10001", "/event/members", "eventId", "400000001").contains("\"10001\""));
    }

    /** The event's post list, signed in as this user, with its side menu opened. */
    static EventPostListActivity sideMenu(String phone, String password) {
        AppTests.signIn(phone, password);
        AppTests.runServices();
        EventPostListActivity.start(AppTests.caller(), "400000001");
        EventPostListActivity posts = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the event", () -> AppTests.shownTexts(posts).contains("Weekend hikers"));
        Menu menu = shadowOf(posts).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("设置".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                posts.onOptionsItemSelected(menu.getItem(i));
            }
        }
        return posts;
    }

    /** The event's settings as the program opens them: from its post list's side menu. */
    private static EventSettingsActivity open(String phone, String password) {
        EventPostListActivity posts = sideMenu(phone, password);
        AppTests.click(posts, R.id.yy);
        EventSettingsActivity settings = AppTests.follow(EventSettingsActivity.class);
        AppTests.waitFor("the settings", () -> AppTests.shownTexts(settings).contains("Weekend hikers"));
        return settings;
    }

    /** A setting of the event as the server keeps it (null while never set). */
    private static Boolean setting(String name) {
        JSONObject settings = event("10001").getJSONObject("eventSettings");
        return settings == null ? null : settings.getBoolean(name);
    }

    /** The event as its creator's list on the server holds it. */
    private static JSONObject event(String uid) {
        return JSON.parseObject(AppTests.servers().ask(uid, "/event/create/list")).getJSONArray("values").getJSONObject(0);
    }
}
