package com.alibaba.android.babylon.biz.im.chat.presenter;

import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.shownTexts;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.friend.activity.ChoosePeopleActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.UserVO;
import com.alibaba.android.babylon.push.cmns.SettingPushConsumer;
import com.selrovel.sdk.android.support.Settings;
import com.selrovel.servers.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AvatarAdapter;
import unnamed.FriendsCache;

/** The chat settings page, opened from the chat's settings button: on Picnic (200000002: Cai its owner, Ann, Bob) and Ann's chat with Bob. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest {

    private static final String PICNIC = "200000002";

    @Before
    public void setUp() {
        servers().reset();
        AppTests.freshStart();
        // a message the members have not taken yet, so the chat is in each one's chats tab
        servers().ask("10002", "/message/mini/text/send", "conversationId", PICNIC, "content", "I have one.");
    }

    /** Signs in, and opens the chat from the chats tab as a person taps its row. */
    private static ChatListActivity open(String phone, String password, String title) {
        MainActionBarActivity tabs = AppTests.launch(AppTests.signIn(phone, password));
        AppTests.link();
        return ChatListActivityTest.open(tabs, title);
    }

    /** The chat's settings button tapped: the page it starts, with the chat's members loaded. */
    private static ActivityController<ChatSettingActivity> settings(ChatListActivity chat, String member) {
        AppTests.click(chat, R.id.chat_settings);
        ActivityController<ChatSettingActivity> page = Robolectric.buildActivity(ChatSettingActivity.class,
                AppTests.nextStarted(ChatSettingActivity.class)).setup();
        waitFor("the members", () -> shownTexts(page.get()).contains(member));
        return page;
    }

    /** The page left with back: its answer goes to the chat under the request the chat opened it with. */
    private static void leave(ChatListActivity chat, ChatSettingActivity page) {
        page.onBackPressed();
        assertTrue(page.isFinishing());
        shadowOf(chat).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** The grid's item of a kind (1 a member, 2 add, 4 remove), clicked. */
    private static void clickAvatar(ChatSettingActivity page, int type, String name) {
        GridView grid = page.findViewById(R.id.f7);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            AvatarAdapter.AvatarItem item = (AvatarAdapter.AvatarItem) grid.getAdapter().getItem(i);
            if (item.type == type && (name == null || name.equals(item.user.getName()))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + type + " " + name);
    }

    private static com.alibaba.fastjson.JSONObject picnic(String uid) {
        return JSON.parseObject(servers().ask(uid, "/message/conversation/base_info", "conversationId", PICNIC));
    }

    /** The owner renames the group from its row: the server and the chat's title have the new name. */
    @Test
    public void groupRenamed() {
        ChatListActivity chat = open("13800000003", "cai-pass-3", "Picnic");
        ChatSettingActivity page = settings(chat, "Bob").get();
        AppTests.clickText(page, "Group chat name");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_text)).setText("Picnic by the lake");
        dialog.findViewById(R.id.input_dialog_ok).performClick();
        waitFor("the new name on the page", () -> shownTexts(page).contains("Picnic by the lake"));
        assertEquals("Picnic by the lake", picnic("10001").getString("title"));
        waitFor("the chat's new title", () -> "Picnic by the lake".equals(((TextView) chat.findViewById(R.id.chat_title)).getText().toString()));
    }

    /** The owner adds Ann (out of the group) through the grid's add item and the people picker; the chat adds her on the server. */
    @Test
    public void memberAdded() {
        servers().ask("10003", "/message/conversation/participant/kick", "conversationId", PICNIC, "participantId", "10001");
        ChatListActivity chat = open("13800000003", "cai-pass-3", "Picnic");
        ChatSettingActivity page = settings(chat, "Bob").get();
        assertFalse(shownTexts(page).contains("Ann"));
        waitFor("Cai's friends synced", () -> FriendsCache.getCachedFriendIds().contains("10001"));
        clickAvatar(page, 2, null);
        ChoosePeopleActivity picker = AppTests.follow(ChoosePeopleActivity.class);
        waitFor("Ann to pick", () -> shownTexts(picker).contains("Ann"));
        AppTests.clickText(picker, "Ann");
        picker.onOptionsItemSelected(shadowOf(picker).getOptionsMenu().findItem(1002));
        shadowOf(page).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), null);
        assertEquals(10017, shadowOf(page).getResultCode());
        shadowOf(chat).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor("Ann in the group", () -> picnic("10003").getJSONArray("participants").toJSONString().contains("\"10001\""));
    }

    /** A member turns the nicknames off: the server keeps it and the chat no longer names the senders. */
    @Test
    public void nicknameDisplaySwitched() {
        ChatListActivity chat = open("13800000001", "ann-pass-1", "Picnic");
        waitFor("Cai named over his message", () -> shownTexts(chat).contains("Cai\nWho brings the blanket?"));
        ChatSettingActivity page = settings(chat, "Bob").get();
        AppTests.clickText(page, "Show members' nicknames");
        // the nickname switch is the session setting field 2, sent as 0 for off
        waitFor("the setting kept", () -> JSON.parseObject(servers().ask("10001", "/internal/lwsession/sync_setting"))
                .getJSONArray("values").stream().map(JSONObject.class::cast)
                .anyMatch(kept -> PICNIC.equals(kept.getString("id")) && "0".equals(kept.getString("2"))));
        leave(chat, page);
        waitFor("the sender no longer named", () -> !shownTexts(chat).contains("Cai\n") && shownTexts(chat).contains("Who brings the blanket?"));
    }

    /** Ann mutes her chat with Bob; the chat settings push then comes while the API is out of reach: the failed upload is kept to be tried again. */
    @Test
    public void chatSettingsPushThatFailsIsKeptToRetry() {
        ChatListActivity chat = open("13800000001", "ann-pass-1", "Bob");
        ChatSettingActivity page = settings(chat, "Bob").get();
        AppTests.clickText(page, "Mute notifications");
        StandInServers server = servers();
        // the API out of reach (a host the push link does not carry, at a closed port); the push link stays up
        Settings.debug_url = "http://localhost:1";
        try {
            assertTrue(server.push("10001", "selrovel/conf/uid/", "{\"2\":7}"));
            waitFor("the chat settings kept to retry", () -> SettingPushConsumer.getFailSettings().stream()
                    .anyMatch(failed -> "2".equals(failed.topic) && failed.newVersion == 7));
        } finally {
            Settings.debug_url = null;
        }
    }

    /** The owner removes Bob in the grid and clears the history: the chat is handed both, and shows no message. */
    @Test
    public void answerAppliedInTheChat() {
        ChatListActivity chat = open("13800000003", "cai-pass-3", "Picnic");
        waitFor("the message", () -> shownTexts(chat).contains("I have one."));
        ChatSettingActivity page = settings(chat, "Bob").get();
        clickAvatar(page, 4, null);
        clickAvatar(page, 1, "Bob");
        waitFor("Bob removed", () -> !shownTexts(page.findViewById(R.id.f7)).contains("Bob"));
        assertFalse(picnic("10003").getJSONArray("participants").toJSONString().contains("\"10002\""));
        AppTests.clickText(page, "Clear chat history");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        leave(chat, page);
        Intent answer = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("[10002]", String.valueOf(answer.getStringArrayListExtra("RemovePartipantsIds")));
        assertTrue(answer.getBooleanExtra("isClearChatHistory", false));
        waitFor("the history gone", () -> !shownTexts(chat).contains("I have one."));
    }

    /** Ann's chat with Bob opened from his profile (the chat carries him), its settings page turned on its side, which makes it anew: the members and the one-to-one settings show again, each part once. */
    @Test
    public void pageTurnedShowsTheMembersAgain() {
        AppTests.signIn("13800000001", "ann-pass-1");
        UserVO bob = new UserVO();
        bob.setId("10002");
        bob.setName("Bob");
        ChatSettingActivity.start(AppTests.caller(), "200000001", "OTO", "Bob", null, new ArrayList<>(Arrays.asList(bob)), false, 10036);
        ActivityController<ChatSettingActivity> page = Robolectric.buildActivity(ChatSettingActivity.class,
                AppTests.nextStarted(ChatSettingActivity.class)).setup();
        waitFor("the members", () -> shownTexts(page.get()).contains("Ann"));
        page.recreate();
        waitFor("the members again", () -> shownTexts(page.get()).contains("Ann"));
        String shown = shownTexts(page.get());
        assertFalse(shown, shown.contains("Group chat name") || shown.contains("Leave the group chat"));
        assertEquals(2, page.get().getSupportFragmentManager().getFragments().size());
    }

    /** Ann's chat with Bob opens the same page: the two of them, the add item, and the one-to-one settings only. */
    @Test
    public void oneToOneChatOpensThePage() {
        ChatListActivity chat = open("13800000001", "ann-pass-1", "Bob");
        ChatSettingActivity page = settings(chat, "Bob").get();
        String shown = shownTexts(page);
        assertTrue(shown, shown.contains("Ann") && shown.contains("Pin to top") && shown.contains("Mute notifications")
                && shown.contains("Clear chat history"));
        assertFalse(shown, shown.contains("Group chat name") || shown.contains("Leave the group chat"));
        clickAvatar(page, 2, null);
        AppTests.nextStarted(ChoosePeopleActivity.class);
    }

    /** The owner writes the group's notice from its row: the server keeps it, and the page shows it when it is back. */
    @Test
    public void noticeSavedAndShown() {
        ChatListActivity chat = open("13800000003", "cai-pass-3", "Picnic");
        ActivityController<ChatSettingActivity> page = settings(chat, "Bob");
        AppTests.clickText(page.get(), "Group announcement");
        GroupAnnouncementActivity notice = AppTests.follow(GroupAnnouncementActivity.class);
        AppTests.type(notice, R.id.group_announcement_text, "Bring a blanket, Saturday at noon.");
        AppTests.click(notice, R.id.group_announcement_save);
        waitFor("the notice saved", () -> notice.isFinishing());
        assertEquals("Bring a blanket, Saturday at noon.", picnic("10001").getString("announcement"));
        page.pause().resume();
        waitFor("the notice on the page", () -> shownTexts(page.get()).contains("Bring a blanket, Saturday at noon."));
    }

    /** A notice the owner saves reaches a member's open chat, from its owner. */
    @Test
    public void noticeShownInAMembersChat() {
        ChatListActivity chat = open("13800000001", "ann-pass-1", "Picnic");
        waitFor("the chat's messages", () -> shownTexts(chat).contains("I have one."));
        servers().ask("10003", "/message/conversation/announcement/set", "conversationId", PICNIC,
                "announcement", "Bring a blanket, Saturday at noon.");
        waitFor("the notice in the chat", () -> shownTexts(chat).contains("Cai\nBring a blanket, Saturday at noon."));
    }
}
