package com.alibaba.android.babylon.biz.im.chat.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.ChooseSinglePeopleActivity;
import com.alibaba.android.babylon.biz.friend.activity.GroupActivity;
import com.alibaba.android.babylon.biz.im.activity.RecentIMListActivity;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.alibaba.android.babylon.model.ChatBackgroundModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionSettings;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatBackgroundManager;
import unnamed.FriendsCache;
import unnamed.SelrovelChatShareUnit;
import unnamed.SessionDbHelper;
import unnamed.ShareContent;
import unnamed.SessionSettingsCache;
import unnamed.UriRouter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat settings' screens, on the group chat Picnic (200000002: Cai its owner, Ann, Bob). */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    private static final String PICNIC = "200000002";

    @Before
    public void setUp() {
        AppTests.servers().reset();
    }

    /** The group's members as the chat settings hold them (the server's participants). */
    private static List<UserVO> members(String uid) {
        return JSON.parseObject(AppTests.servers().ask(uid, "/message/conversation/base_info", "conversationId", PICNIC),
                ConversationVO.class).getParticipants();
    }

    /** The owner sees the members, switches to removing and removes Bob: the server no longer has him, and the settings learn so. */
    @Test
    public void ownerRemovesAMember() {
        AppTests.signIn("13800000003", "cai-pass-3");
        ChatParticipantsActivity.start(AppTests.caller(), members("10003"), 3, true, PICNIC, 7);
        ChatParticipantsActivity screen = AppTests.follow(ChatParticipantsActivity.class);
        AppTests.waitFor("the members", () -> AppTests.shownTexts(screen).contains("Members (3)") && AppTests.shownTexts(screen).contains("Bob"));

        AppTests.clickText(screen, "Remove");
        ListView list = screen.findViewById(R.id.ea);
        int bob = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof UserVO && "10002".equals(((UserVO) list.getItemAtPosition(i)).getId())) {
                bob = i;
            }
        }
        list.getChildAt(bob - list.getFirstVisiblePosition()).findViewById(R.id.qq).performClick();
        AppTests.waitFor("Bob removed", () -> !AppTests.shownTexts(screen).contains("Bob") && AppTests.shownTexts(screen).contains("Members (2)"));
        assertFalse(AppTests.servers().ask("10003", "/message/conversation/base_info", "conversationId", PICNIC).contains("\"10002\""));

        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("[10002]", String.valueOf(shadowOf(screen).getResultIntent().getStringArrayListExtra("mRemovePartipantsIds")));
    }

    /** Removing refused by the server (Ann's screen still thinks she owns the chat): the refusal is told, and Bob stays. */
    @Test
    public void removalRefusedKeepsTheMember() {
        AppTests.signIn("13800000001", "ann-pass-1");
        ChatParticipantsActivity.start(AppTests.caller(), members("10001"), 3, true, PICNIC, 7);
        ChatParticipantsActivity screen = AppTests.follow(ChatParticipantsActivity.class);
        AppTests.waitFor("the members", () -> AppTests.shownTexts(screen).contains("Bob"));
        AppTests.clickText(screen, "Remove");
        ListView list = screen.findViewById(R.id.ea);
        for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
            if (list.getItemAtPosition(i) instanceof UserVO && "10002".equals(((UserVO) list.getItemAtPosition(i)).getId())) {
                list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.qq).performClick();
            }
        }
        AppTests.waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("not_owner"));
        assertTrue(AppTests.shownTexts(screen).contains("Bob"));
        assertTrue(AppTests.servers().ask("10001", "/message/conversation/base_info", "conversationId", PICNIC).contains("\"10002\""));
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** A member who is not the owner sees the members but has no way to remove one. */
    @Test
    public void memberCannotRemove() {
        AppTests.signIn("13800000001", "ann-pass-1");
        ChatParticipantsActivity.start(AppTests.caller(), members("10001"), 3, false, PICNIC, 7);
        ChatParticipantsActivity screen = AppTests.follow(ChatParticipantsActivity.class);
        AppTests.waitFor("the members", () -> AppTests.shownTexts(screen).contains("Cai"));
        assertFalse(AppTests.shownTexts(screen).contains("Remove"));
        assertTrue(AppTests.servers().ask("10001", "/message/conversation/base_info", "conversationId", PICNIC).contains("\"10002\""));
    }

    /** Ann, renamed with no Latin letters (an empty pinyin), is listed with the others, and Bob after her. */
    @Test
    public void memberWithoutPinyinListed() {
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.servers().ask("10001", "/user/profile/update", "name", "\u5b89");
        ChatParticipantsActivity.start(AppTests.caller(), members("10001"), 3, false, PICNIC, 7);
        ChatParticipantsActivity screen = AppTests.follow(ChatParticipantsActivity.class);
        AppTests.waitFor("the members", () -> AppTests.shownTexts(screen).contains("\u5b89") && AppTests.shownTexts(screen).contains("Bob"));
    }

    /** "@" in the group chat opens the member picker: the members come from the server, and the one tapped goes back to the chat. */
    @Test
    public void memberPickedToMention() {
        AppTests.signIn("13800000001", "ann-pass-1");
        ChatSelectPeopleActivity.start(AppTests.caller(), PICNIC, new java.util.ArrayList<UserVO>(), 4);
        ChatSelectPeopleActivity screen = AppTests.follow(ChatSelectPeopleActivity.class);
        AppTests.waitFor("the members", () -> AppTests.shownTexts(screen).contains("Bob"));
        assertTrue(AppTests.shownTexts(screen).contains("Choose people"));

        ListView list = screen.findViewById(R.id.ea);
        for (int i = 0; i < list.getCount(); i++) {
            if ("Bob".equals(((UserVO) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("10002", ((UserVO) shadowOf(screen).getResultIntent().getSerializableExtra("selectedUserVO")).getId());
        assertTrue(screen.isFinishing());
    }

    /** The background for every chat: one of the app's backgrounds is chosen, and the settings keep it once the screen is left. */
    @Test
    public void backgroundChosenForEveryChat() {
        AppTests.signIn("13800000001", "ann-pass-1");
        ChatBgEntryActivity.startGlobal(AppTests.caller(), 153);
        ActivityController<ChatBgEntryActivity> entry = Robolectric.buildActivity(ChatBgEntryActivity.class,
                AppTests.nextStarted(ChatBgEntryActivity.class)).setup();
        AppTests.clickText(entry.get(), "Choose a background");
        ChatBackgroundsActivity chooser = AppTests.follow(ChatBackgroundsActivity.class);
        GridView grid = chooser.findViewById(R.id.of);
        AppTests.waitFor("the backgrounds", () -> grid.getChildCount() > 1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ChatBackgroundModel chosen = (ChatBackgroundModel) grid.getItemAtPosition(1);
        chooser.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        shadowOf(entry.get()).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        entry.get().onBackPressed();
        entry.pause().stop().destroy();
        assertEquals(chosen.getBigResKey(), ChatBackgroundManager.getSessionSettings(entry.get(), "10001").getBackgroundFileName());
    }

    /** The next person signed in on the device has the default background, not the one chosen before him. */
    @Test
    public void nextPersonSignedInHasHisOwnBackground() {
        AppTests.signIn("13800000001", "ann-pass-1");
        SessionSettings chosen = new SessionSettings();
        chosen.setBackgroundFileName("static_bg03");
        ChatBackgroundManager.saveSessionSettings(AppTests.app(), "10001", chosen);
        AppTests.signIn("13800000002", "bob-pass-2");
        assertEquals(ChatBackgroundManager.getDefaultBgKey(),
                ChatBackgroundManager.getSessionSettings(AppTests.app(), "10002").getBackgroundFileName());
    }

    /** The group's QR code card shows the chat's code; its owner resets the code, and the server holds the new one. */
    @Test
    public void ownerResetsTheQrCode() {
        AppTests.signIn("13800000003", "cai-pass-3");
        ConversationVO picnic = JSON.parseObject(AppTests.servers().ask("10003", "/message/conversation/base_info", "conversationId", PICNIC),
                ConversationVO.class);
        String before = JSON.parseObject(AppTests.servers().ask("10003", "/message/conversation/base_info", "conversationId", PICNIC)).getString("code");
        SessionSettings settings = new SessionSettings();
        settings.setCode(before);
        ChatQrcodeActivity.start(AppTests.caller(), PICNIC, settings, picnic.getTitle(), new ArrayList<UserVO>(picnic.getParticipants()), true);
        ChatQrcodeActivity card = AppTests.follow(ChatQrcodeActivity.class);
        assertTrue(AppTests.shownTexts(card).contains("Picnic"));
        assertTrue(((ImageView) card.findViewById(R.id.gv)).getDrawable() != null);

        shadowOf(card).clickMenuItem(4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTests.waitFor("the new code", () -> "QR code refreshed. The old code no longer works.".equals(ShadowToast.getTextOfLatestToast()));
        String after = JSON.parseObject(AppTests.servers().ask("10003", "/message/conversation/base_info", "conversationId", PICNIC)).getString("code");
        assertFalse(after.equals(before));
        assertEquals(after, SessionSettingsCache.loadSettings("10003", SessionModel.SessionType.Chat, PICNIC).getCode());
        assertTrue(card.findViewById(R.id.gw).isShown());
    }

    /** A page passed on into a chat (the share to a friend): Ann picks Bob, adds a word and sends; the link and the word reach their chat. */
    @Test
    public void sharedPagePassedOnToAFriend() {
        AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.waitFor("the friends synced", () -> FriendsCache.getCachedFriendIds().contains("10002"));
        ShareContent page = new ShareContent();
        page.setTitle("Ten rides along the river");
        page.setContent("The club's favourite routes for the spring.");
        page.setLinkUrl("http://127.0.0.1:9/news/rides.html");
        new SelrovelChatShareUnit(AppTests.caller()).share(page);
        RecentIMListActivity recent = AppTests.follow(RecentIMListActivity.class);
        ((View) recent.findViewById(R.id.rg).getParent()).performClick();
        ChooseSinglePeopleActivity choose = AppTests.follow(ChooseSinglePeopleActivity.class);
        AppTests.waitFor("Bob to choose", () -> AppTests.shownTexts(choose).contains("Bob"));
        ListView list = ((PullToRefreshListView) choose.findViewById(R.id.kx)).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            if ("10002".equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        RepeatDialogActivity repeat = AppTests.follow(RepeatDialogActivity.class);
        assertTrue(AppTests.shownTexts(repeat).contains("Ten rides along the river"));
        AppTests.type(repeat, R.id.adk, "For Saturday?");
        AppTests.click(repeat, R.id.adn);
        AppTests.waitServed("the page and the word in Ann and Bob's chat", () -> {
            String chat = AppTests.servers().ask("10002", "/message/list", "conversationId", "200000001");
            return chat.contains("http://127.0.0.1:9/news/rides.html") && chat.contains("For Saturday?");
        });
    }

    /** The share into a chat names this app, so the message with the app's key and secret goes to no other app. */
    @Test
    public void sharedPageGoesToThisAppsChats() {
        AppTests.signIn("13800000001", "ann-pass-1");
        ShareContent page = new ShareContent();
        page.setLinkUrl("http://127.0.0.1:9/news/rides.html");
        new SelrovelChatShareUnit(AppTests.caller()).share(page);
        assertEquals(AppTests.app().getPackageName(), AppTests.nextStarted(RecentIMListActivity.class).getPackage());
    }

    /** A public account recommended into a recent chat: Ann taps her chat with Bob, confirms, and the account's card reaches the chat. */
    @Test
    public void accountRecommendedIntoARecentChat() {
        AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.link();
        AppTests.waitFor("the chats synced", () -> SessionDbHelper.queryBySessionId("10001", SessionModel.SessionType.Chat, "200000001") != null);
        Bundle account = new Bundle();
        account.putString("pub_id", "1783101");
        account.putString("pub_name", "Helper");
        RecentIMListActivity.start(AppTests.caller(), account, "com.selrovel.recent.im.introduce.friend");
        RecentIMListActivity recent = AppTests.follow(RecentIMListActivity.class);
        ListView list = recent.findViewById(R.id.ea);
        AppTests.waitFor("the chat with Bob", () -> AppTests.shownTexts(recent).contains("Bob"));
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof SessionModel && "200000001".equals(((SessionModel) list.getItemAtPosition(i)).getDataId())) {
                list.performItemClick(null, i, 0);
            }
        }
        RepeatConfimActivity confirm = AppTests.follow(RepeatConfimActivity.class);
        assertTrue(AppTests.shownTexts(confirm), AppTests.shownTexts(confirm).contains("Helper\nBob"));
        AppTests.click(confirm, R.id.s2);
        AppTests.waitServed("the account's card in Ann and Bob's chat", () -> AppTests.servers()
                .ask("10002", "/message/list", "conversationId", "200000001").contains("1783101"));
    }

    /** The place chooser opened from a chat while the phone's location is off: it says so, and nothing can be sent until a place is known. */
    @Test
    public void placeChooserTellsLocationIsOff() {
        AppTests.signIn("13800000001", "ann-pass-1");
        LocationManager locations = (LocationManager) AppTests.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(false);
        UriRouter.openPathForResultNoAction(AppTests.caller(), R.string.wg, 10037);
        MyMapActivity map = AppTests.follow(MyMapActivity.class);
        AppTests.waitFor("the tip", () -> AppTests.shownTexts(map).contains("Location is off."));
        assertFalse(map.findViewById(R.id.s2).isEnabled());

        shadowOf(locations).setLocationEnabled(true);
        AppTests.waitFor("the tip gone", () -> !AppTests.shownTexts(map).contains("Location is off."));
    }

    /** A page passed on into a group chat: from the friends, Ann goes to her group chats, picks Picnic and sends; the link reaches Picnic. */
    @Test
    public void sharedPagePassedOnToAGroup() {
        AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.link();
        AppTests.waitFor("the chats synced", () -> SessionDbHelper.queryBySessionId("10001", SessionModel.SessionType.Chat, PICNIC) != null);
        ShareContent page = new ShareContent();
        page.setTitle("Ten rides along the river");
        page.setLinkUrl("http://127.0.0.1:9/news/rides.html");
        new SelrovelChatShareUnit(AppTests.caller()).share(page);
        RecentIMListActivity recent = AppTests.follow(RecentIMListActivity.class);
        ((View) recent.findViewById(R.id.rg).getParent()).performClick();
        ChooseSinglePeopleActivity choose = AppTests.follow(ChooseSinglePeopleActivity.class);
        AppTests.waitFor("the group chats entry", () -> AppTests.shownTexts(choose).contains(choose.getString(R.string.a3p)));
        ListView friends = ((PullToRefreshListView) choose.findViewById(R.id.kx)).getRefreshableView();
        AppTests.clickText(friends, choose.getString(R.string.a3p));
        GroupActivity groups = AppTests.follow(GroupActivity.class);
        AppTests.waitFor("Picnic", () -> AppTests.shownTexts(groups).contains("Picnic"));
        ListView list = groups.findViewById(R.id.ea);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof SessionModel && PICNIC.equals(((SessionModel) list.getItemAtPosition(i)).getDataId())) {
                list.performItemClick(null, i, 0);
            }
        }
        RepeatDialogActivity repeat = AppTests.follow(RepeatDialogActivity.class);
        AppTests.click(repeat, R.id.adn);
        AppTests.waitServed("the page in Picnic", () -> AppTests.servers().ask("10003", "/message/list", "conversationId", PICNIC)
                .contains("http://127.0.0.1:9/news/rides.html"));
    }
}
