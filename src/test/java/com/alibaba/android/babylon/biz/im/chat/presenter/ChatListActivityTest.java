package com.alibaba.android.babylon.biz.im.chat.presenter;

import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static com.alibaba.android.babylon.AppTests.waitServed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.friend.activity.ChooseSinglePeopleActivity;
import com.alibaba.android.babylon.biz.im.activity.RecentIMListActivity;
import com.alibaba.android.babylon.biz.im.chat.viewholder.ChatItemFrameToView;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.biz.web.CommonRedirectActivity;
import com.alibaba.android.babylon.biz.web.WhiteLinkLoadActivity;
import com.alibaba.android.babylon.biz.web.bridge.JsBridgeWebView;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.graffiti.activity.GraffitiActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.laiwang.tide.album.app.AlbumsActivity;
import com.amap.api.services.core.ServiceThread;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.service.LWAPIService;
import com.selvanix.musicapi.MusicApiStandIn;
import com.selvanix.xiamisdk.service.PlayService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BurnStateManager;
import unnamed.ChatMessageDao;
import unnamed.SelrovelCacheHelper;

/** A chat: messages sent, received over the link, and the attach panel's kinds. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    private MainActionBarActivity tabs;

    @Before
    public void setUp() {
        servers().reset();
        AppTests.freshStart();
        tabs = AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.link();
    }

    /** Opens a chat from the chats tab, as a person taps its row. */
    private ChatListActivity open(String title) {
        return open(tabs, title);
    }

    static ChatListActivity open(MainActionBarActivity tabs, String title) {
        ListView list = tabs.findViewById(R.id.session_list);
        waitFor("the chat " + title, () -> row(list, title) >= 0);
        int at = row(list, title);
        list.performItemClick(list.getChildAt(at), at, 0);
        return AppTests.follow(ChatListActivity.class);
    }

    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.yq)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void messagePushedOverTheLinkIsStoredShownAndCountedUnread() {
        TextView badge = (TextView) ((ViewGroup) tabs.findViewById(R.id.ami)).getChildAt(2);
        waitFor("the unread of the chats the link brought", () -> "2".equals(badge.getText().toString()));
        servers().ask("10002", "/message/mini/text/send", "conversationId", "200000001", "content", "Ten minutes late.");
        waitFor("the pushed message counted unread", () -> "3".equals(badge.getText().toString()));
        ChatModel stored = ChatMessageDao.queryLatestModifiedChat("10001", "0", "200000001");
        assertEquals("Ten minutes late.", ((MessageVO) stored.getContent()).getContent());
        ChatListActivity chat = open("Bob");
        waitFor("the pushed message shown", () -> AppTests.shownTexts(chat).contains("Ten minutes late."));
    }

    /** Cai's line that waited for Ann and one Cai sends right after Ann's sign-in both show in the group chat. */
    @Test
    public void aLineThatWaitedShowsWithOneSentRightAfterSignIn() {
        servers().ask("10003", "/message/mini/text/send", "conversationId", "200000002", "content", "I have one.");
        ChatListActivity chat = open("Picnic");
        waitFor("both lines", () -> AppTests.shownTexts(chat).contains("Who brings the blanket?")
                && AppTests.shownTexts(chat).contains("I have one."));
    }

    /** Bob's avatar in his chat opens his profile from that chat, though the group chat opened since. */
    @Test
    public void anAvatarOpensTheProfileFromItsOwnChat() {
        ChatListActivity chat = ready();
        ChatListActivity picnic = open("Picnic");
        waitFor("the group's line", () -> AppTests.shownTexts(picnic).contains("Who brings the blanket?"));
        rowWith(chat, "See you there.").findViewById(R.id.oe).performClick();
        assertEquals("200000001", AppTests.nextStarted(FriendsInforActivity.class).getStringExtra("sourceId"));
    }

    /** A link Bob shares into the chat without its address shows with its title. */
    @Test
    public void aSharedLinkWithoutAnAddressShows() {
        servers().ask("10002", "/external/media_message/share", "conversationId", "200000001", "type", "link", "title", "Harbor clip");
        ChatListActivity chat = open("Bob");
        waitFor("the shared link", () -> AppTests.shownTexts(chat).contains("Harbor clip"));
    }

    /** A chat paused and then closed is not held on by the burn texts' state. */
    @Test
    public void aClosedChatIsNotHeldByTheBurnTextState() {
        ListView list = tabs.findViewById(R.id.session_list);
        waitFor("the chat Bob", () -> row(list, "Bob") >= 0);
        list.performItemClick(list.getChildAt(row(list, "Bob")), row(list, "Bob"), 0);
        Robolectric.buildActivity(ChatListActivity.class, AppTests.nextStarted(ChatListActivity.class)).setup().pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(BurnStateManager.getInstance(), "listener"));
    }

    @Test
    public void aMessageThatFailsShowsSoAndIsSentAgain() {
        servers().ask("10002", "/internal/usersetting/blockuser", "uids", "10001");
        ChatListActivity chat = open("Bob");
        waitFor("the last message", () -> AppTests.shownTexts(chat).contains("See you there."));
        keyboardUp(chat);
        AppTests.type(chat, R.id.p5, "Are you there?");
        clickText(chat, "Send");
        waitServed("the failure shown", () -> rowShows(chat, "Are you there?", R.id.s));
        servers().ask("10002", "/internal/usersetting/unblockuser", "uid", "10001");
        rowWith(chat, "Are you there?").findViewById(R.id.s).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        waitServed("the message sent again", () -> servers().ask("10002", "/message/list",
                "conversationId", "200000001").contains("Are you there?"));
        waitFor("the mark gone", () -> AppTests.shownTexts(chat).contains("Are you there?")
                && !rowShows(chat, "Are you there?", R.id.s));
    }

    @Test
    public void anEmptyTextSendsNothing() {
        ChatListActivity chat = open("Bob");
        waitFor("the last message", () -> AppTests.shownTexts(chat).contains("See you there."));
        int shown = chat.getChatAdapter().getCount();
        keyboardUp(chat);
        AppTests.type(chat, R.id.p5, "   ");
        clickText(chat, "Send");
        AppTests.waitServed("a moment", () -> true);
        assertEquals(shown, chat.getChatAdapter().getCount());
        assertEquals(3, JSON.parseObject(servers().ask("10002", "/message/list", "conversationId", "200000001"))
                .getJSONArray("values").size());
    }

    @Test
    public void textSentReachesTheServerAndShowsAsSent() {
        ChatListActivity chat = open("Bob");
        waitFor("the last message", () -> AppTests.shownTexts(chat).contains("See you there."));
        keyboardUp(chat);
        AppTests.type(chat, R.id.p5, "Noon works.");
        clickText(chat, "Send");
        waitServed("the message on the server", () -> servers().ask("10002", "/message/list",
                "conversationId", "200000001").contains("Noon works."));
        View row = rowWith(chat, "Noon works.");
        waitFor("the message shown as sent", () -> !row.findViewById(R.id.a7).isShown());
        assertFalse(row.findViewById(R.id.s).isShown());
        assertEquals("", ((TextView) chat.findViewById(R.id.p5)).getText().toString());
    }

    @Test
    public void aPictureFromTheAlbumIsSentAndShown() throws Exception {
        ChatListActivity chat = ready();
        item(chat, 3).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // the album hands the picked picture, at its original size, back to the chat
        Intent back = AppTests.nextStarted(AlbumsActivity.class).getParcelableExtra("key_album_from_intent");
        back.putStringArrayListExtra("album_select_picture_urls", new ArrayList<String>(Arrays.asList(picture())));
        back.putExtra("album_hd_origin_image", true);
        chat.onNewIntent(back);
        waitServed("the picture on the server", () -> "image".equals(lastMessage().getString("attachmentType")));
        assertTrue(sentRow(chat).findViewById(R.id.pw).isShown());
    }

    /** A burn-after-reading picture from the album: once Bob has read it, it is burned from Ann's chat. */
    @Test
    public void aBurnPictureSentIsBurnedOnceRead() throws Exception {
        ChatListActivity chat = ready();
        int shown = chat.getChatAdapter().getCount();
        item(chat, 3).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent back = AppTests.nextStarted(AlbumsActivity.class).getParcelableExtra("key_album_from_intent");
        back.putStringArrayListExtra("album_select_picture_urls", new ArrayList<String>(Arrays.asList(picture())));
        back.putExtra("album_hd_origin_image", true);
        back.putExtra("key_album_never_burn", false);
        chat.onNewIntent(back);
        waitServed("the picture on the server", () -> "read_burned".equals(lastMessage().getString("flag")));
        assertTrue(lastMessage().getJSONArray("attachments").getJSONObject(0).getString("burnPictureUrl").startsWith("http"));
        waitFor("the picture in the chat", () -> chat.getChatAdapter().getCount() == shown + 1);
        // Bob reads it no sooner than Ann's chat shows it sent (her row then holds the message's id)
        sentRow(chat);
        servers().ask("10002", "/message/read", "messageId", lastMessage().getString("id"));
        waitFor("the picture burned from the chat", () -> chat.getChatAdapter().getCount() == shown);
    }

    /** A burn-after-reading picture from Bob shows; opened, it counts down and Bob's is marked read. */
    @Test
    public void aBurnPictureReceivedShowsAndIsReadWhenOpened() {
        String picture = JSON.parseObject(servers().ask("10002", "/user/profile/get")).getString("avatar");
        String id = JSON.parseObject(servers().ask("10002", "/message/mini/image/send", "conversationId", "200000001",
                "picture", picture, "flag", "read_burned")).getString("messageId");
        ChatListActivity chat = open("Bob");
        ListView messages = chat.findViewById(R.id.a1);
        View[] row = new View[1];
        waitFor("the burn picture in the chat", () -> {
            for (int i = 0; i < messages.getChildCount(); i++) {
                row[0] = messages.getChildAt(i).findViewWithTag("burn#tag#" + id) != null ? messages.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.pc).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageBurnShowDialog);
        waitServed("the picture read", () -> lastMessage().getBooleanValue("read"));
    }

    @Test
    public void aDrawingIsSentAndShown() {
        ChatListActivity chat = ready();
        item(chat, 4).performClick();
        GraffitiActivity paint = AppTests.follow(GraffitiActivity.class);
        View canvas = paint.findViewById(R.id.ag5);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 160, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 160, 0));
        AppTests.click(paint, R.id.a1k);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(paint).getResultIntent());
        waitServed("the drawing on the server", () -> "dooble".equals(lastMessage().getString("attachmentType")));
        assertTrue(sentRow(chat).findViewById(R.id.pw).isShown());
    }

    @Test
    public void aLocationIsSentAndShown() throws Exception {
        ChatListActivity chat = ready();
        item(chat, 5).performClick();
        attachItem(chat, 0).performClick();
        Intent started = AppTests.nextStarted(MyMapActivity.class);
        // the device's fix by the lake, in the city its geocoder names
        shadowOf(AppTests.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Address lake = new Address(Locale.CHINA);
        lake.setAdminArea("浙江省");
        lake.setLocality("杭州市");
        lake.setAddressLine(0, "1 Lake Road");
        shadowOf(ServiceThread.geocoder(AppTests.app())).setFromLocation(Arrays.asList(lake));
        ShadowLocationManager locations = shadowOf((LocationManager) AppTests.app().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MyMapActivity map = AppTests.launch(started);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        // the places nearby come from the stand-in's search; one is picked and sent
        waitFor("the places nearby", () -> AppTests.shownTexts(map).contains("Lakeside Tea House"));
        assertFalse(AppTests.shownTexts(map).contains("Harbor Tools"));
        AppTests.clickText(map, "Lakeside Tea House");
        AppTests.click(map, R.id.s2);
        shadowOf(chat).receiveResult(started, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        waitServed("the location on the server", () -> "location".equals(lastMessage().getString("attachmentType")));
        assertTrue(AppTests.shownTexts(sentRow(chat)).contains("杭州市 · Lakeside Tea House"));
    }

    @Test
    public void aUserCardIsSentAndShown() {
        ChatListActivity chat = ready();
        item(chat, 5).performClick();
        attachItem(chat, 1).performClick();
        Intent picker = AppTests.nextStarted(ChooseSinglePeopleActivity.class);
        // the picker hands the chosen friend back, as it does
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("uid", "10003")
                .putExtra("name", "Cai").putExtra("avatar", ""));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send the contact card of Cai?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitServed("the card on the server", () -> "namecard".equals(lastMessage().getString("attachmentType")));
        assertTrue(AppTests.shownTexts(sentRow(chat)).contains("Cai"));
    }

    @Test
    public void anEmotionIsSentAndShown() {
        ChatListActivity chat = ready();
        item(chat, 1).performClick();
        waitFor("the emoticons", () -> chat.findViewById(R.id.vw) != null && page(chat) != null
                && page(chat).getChildCount() > 0);
        GridView page = page(chat);
        page.performItemClick(page.getChildAt(0), 0, 0);
        // the emoticon's key goes into the text box, and shows there as its picture
        String typed = ((TextView) chat.findViewById(R.id.p5)).getText().toString();
        assertTrue(typed, typed.matches("\\[.+\\]"));
        clickText(chat, "Send");
        waitServed("the emoticon on the server", () -> typed.equals(lastMessage().getString("content")));
        Spanned shown = (Spanned) ((TextView) sentRow(chat).findViewById(R.id.pm)).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }

    /** A voice note sent shows; tapped, it plays (its icon animates, no error) to its end; tapped while it plays, it stops. */
    @Test
    public void aVoiceNoteIsSentShownAndPlays() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ChatListActivity chat = ready();
        // held for two seconds, then let go on the button
        View mic = hold(chat);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        waitServed("the voice note on the server", () -> "audio".equals(lastMessage().getString("attachmentType")));
        assertTrue(lastMessage().getJSONArray("attachments").getJSONObject(0).getString("link").endsWith(".aac"));
        VoicePlayView note = sentRow(chat).findViewById(R.id.ph);
        assertTrue(note.isShown());
        View icon = note.findViewById(R.id.ajr);
        note.performClick();
        waitFor("the note playing", () -> icon.getBackground() instanceof AnimationDrawable
                && ((AnimationDrawable) icon.getBackground()).isRunning());
        waitFor("the note played to its end", () -> !note.isPlaying());
        assertNull(ShadowToast.getTextOfLatestToast());
        note.performClick();
        waitFor("the note playing again", () -> icon.getBackground() instanceof AnimationDrawable);
        note.performClick();
        assertFalse(note.isPlaying());
        assertNull(icon.getBackground());
    }

    @Test
    public void aVoiceNoteSlidOffTheButtonIsDropped() throws Exception {
        ChatListActivity chat = ready();
        int shown = chat.getChatAdapter().getCount();
        View mic = hold(chat);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, 10, -400, 0));
        assertTrue(AppTests.shownTexts(chat).contains("Release to cancel"));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 2100, MotionEvent.ACTION_UP, 10, -400, 0));
        AppTests.waitServed("a moment", () -> true);
        assertEquals(shown, chat.getChatAdapter().getCount());
        assertEquals(3, JSON.parseObject(servers().ask("10002", "/message/list", "conversationId", "200000001"))
                .getJSONArray("values").size());
    }

    /** A voice note whose recording came out empty shows as failed, not as sending for ever. */
    @Test
    public void anEmptyVoiceNoteShowsAsFailed() throws Exception {
        ChatListActivity chat = ready();
        View mic = hold(chat);
        // the recorder wrote nothing into the board's file
        new FileOutputStream((File) ReflectionHelpers.getField(mic.getParent(), "outputFile")).close();
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        ListView messages = chat.findViewById(R.id.a1);
        waitServed("the voice note shown as failed", () -> {
            for (int i = messages.getChildCount() - 1; i >= 0; i--) {
                View row = messages.getChildAt(i);
                if (row instanceof ChatItemFrameToView) {
                    return row.findViewById(R.id.ph).isShown() && row.findViewById(R.id.s).isShown();
                }
            }
            return false;
        });
    }

    /** A voice note held to the time limit is sent by itself; a second after it, the button records again. */
    @Test
    public void aVoiceNoteHeldToTheTimeLimitIsSentAndTheButtonRecordsAgain() throws Exception {
        ChatListActivity chat = ready();
        View mic = hold(chat);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        waitServed("the voice note on the server", () -> "audio".equals(lastMessage().getString("attachmentType")));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 62000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        mic.dispatchTouchEvent(MotionEvent.obtain(63000, 63000, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(AppTests.shownTexts(chat).contains("Slide up to cancel"));
    }

    /** The voice board's button held down for two seconds, recording. */
    private static View hold(ChatListActivity chat) throws Exception {
        // a phone with room on its storage (else the recordings' trimmer clears the new one)
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        shadowOf(AppTests.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        item(chat, 2).performClick();
        waitFor("the record button", () -> chat.findViewById(R.id.ajw) != null && chat.findViewById(R.id.ajw).isShown());
        View mic = chat.findViewById(R.id.ajw);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // what the platform recorder writes into the board's file (Robolectric's records nothing)
        File recording = ReflectionHelpers.getField(mic.getParent(), "outputFile");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[2048]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return mic;
    }

    /** The music app shares a song; Ann sends it to Bob, and in their chat its play area plays it from the music API. */
    @Test
    public void aSongSharedIntoTheChatPlaysThere() {
        MusicApiStandIn.start(AppTests.app());
        PlayService player = AppTests.bindable(PlayService.class);
        Intent share = new Intent("com.selrovel.recent.im.share.sdk").setPackage(AppTests.app().getPackageName())
                .putExtra("title", "Paper Moon Waltz").putExtra("content", "Odile Brandt")
                .putExtra("contentUrl", "http://www.selvanix.com/song/1004").putExtra("clientId", LWAPIService.sXiamiAppToken)
                .putExtra("shareType", "SMS").putExtra("reqeustTYPE", 6);
        ListView chats = tabs.findViewById(R.id.session_list);
        waitFor("the chats", () -> row(chats, "Bob") >= 0);
        RecentIMListActivity recent = AppTests.launch(share);
        AppTests.clickText(recent.getWindow().getDecorView(), "Bob");
        AppTests.click(AppTests.follow(RepeatDialogActivity.class), R.id.adn);
        waitServed("the song in the chat", () -> lastMessage().toString().contains("www.selvanix.com/song/1004"));
        ChatListActivity chat = open("Bob");
        waitFor("the song's play area", () -> chat.findViewById(R.id.afl) != null && chat.findViewById(R.id.afl).isShown());
        AppTests.click(chat, R.id.afl);
        waitFor("the song playing", () -> player.isPlaying() && "Paper Moon Waltz".equals(player.getCurrentSongName()));
    }

    @Test
    public void aGiftOpensTheGiftPageForThisChatAndNothingIsPaid() {
        // the server's configuration had turned the gift on for this phone
        SelrovelCacheHelper.getInstance().saveShowSendGiftFlag(true, "isShowSendGift");
        ChatListActivity chat = ready();
        item(chat, 5).performClick();
        attachItem(chat, 2).performClick();
        AppTests.follow(CommonRedirectActivity.class);
        // the gift page opens for this chat; nothing is paid here (the page's payment answers
        // unpaid: WebTest.aPaymentAskedByAPageIsNotMade), so no gift goes into the chat
        WhiteLinkLoadActivity gift = AppTests.follow(WhiteLinkLoadActivity.class);
        JsBridgeWebView web = gift.findViewById(R.id.sf);
        waitFor("the gift page", () -> String.valueOf(web.getUrl()).endsWith("?sessionId=200000001"));
        AppTests.waitServed("a moment", () -> true);
        assertEquals(3, JSON.parseObject(servers().ask("10002", "/message/list", "conversationId", "200000001"))
                .getJSONArray("values").size());
    }

    /** The emotion panel's first page. */
    private static GridView page(ChatListActivity chat) {
        return chat.findViewById(R.id.vw).findViewWithTag("page#0");
    }

    /** The last message this user sent, once it shows as sent (neither sending nor failed). */
    static View sentRow(ChatListActivity chat) {
        ListView messages = chat.findViewById(R.id.a1);
        View[] row = new View[1];
        waitFor("the message shown as sent", () -> {
            row[0] = null;
            for (int i = messages.getChildCount() - 1; i >= 0 && row[0] == null; i--) {
                if (messages.getChildAt(i) instanceof ChatItemFrameToView) {
                    row[0] = messages.getChildAt(i);
                }
            }
            return row[0] != null && !row[0].findViewById(R.id.a7).isShown() && !row[0].findViewById(R.id.s).isShown();
        });
        return row[0];
    }

    /** An item of the attach row that the input panel's "more" opens. */
    static View attachItem(ChatListActivity chat, int index) {
        ViewGroup panel = (ViewGroup) chat.findViewById(R.id.p6).getParent();
        return ((ViewGroup) panel.findViewById(R.id.p7)).getChildAt(index);
    }

    /** The soft keyboard up, as a tap into the text box brings it: the window resized above it. */
    static void keyboardUp(android.app.Activity activity) {
        activity.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels - 200);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The row of the message list that shows this text. */
    static View rowWith(ChatListActivity chat, String text) {
        ListView messages = chat.findViewById(R.id.a1);
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (withText(messages.getChildAt(i), text) != null) {
                return messages.getChildAt(i);
            }
        }
        throw new AssertionError("no message shows " + text);
    }

    /** Whether the row that shows this text shows this view too (not while no row shows the text). */
    static boolean rowShows(ChatListActivity chat, String text, int id) {
        ListView messages = chat.findViewById(R.id.a1);
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (withText(messages.getChildAt(i), text) != null) {
                return messages.getChildAt(i).findViewById(id).isShown();
            }
        }
        return false;
    }

    /** The chat with Bob opened, its messages shown. */
    private ChatListActivity ready() {
        ChatListActivity chat = open("Bob");
        waitFor("the last message", () -> AppTests.shownTexts(chat).contains("See you there."));
        return chat;
    }

    /** A picture in the device's storage. */
    private static String picture() throws Exception {
        File file = new File(AppTests.app().getCacheDir(), "kite.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** An item of the chat's input panel, by its place in the row. */
    static View item(ChatListActivity chat, int index) {
        return ((ViewGroup) chat.findViewById(R.id.p6)).getChildAt(index);
    }

    /** The newest message of the chat with Bob, as the server holds it. */
    static com.alibaba.fastjson.JSONObject lastMessage() {
        return JSON.parseObject(servers().ask("10002", "/message/list", "conversationId", "200000001"))
                .getJSONArray("values").getJSONObject(0);
    }

    /** Clicks the shown view whose text this is. */
    static void clickText(android.app.Activity activity, String text) {
        android.view.View view = withText(activity.getWindow().getDecorView(), text);
        org.junit.Assert.assertNotNull("nothing shows " + text, view);
        view.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static android.view.View withText(android.view.View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
