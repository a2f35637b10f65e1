package com.alibaba.android.babylon.biz.event.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.PlatformViewAnimator;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.moment.activity.CreateFeedActivity;
import com.alibaba.android.babylon.imageedit.home.activity.SelrovelImageFilterAndVoiceActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.FeedVO;
import com.selvanix.xiamisdk.service.PlayService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformViewAnimator.class)
public class EventPostListActivityTest {

    private EventPostListActivity screen;

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.bindable(PlayService.class);
    }

    /** The event's posts are listed; a post made from the event reaches it and the list shows it. */
    @Test
    public void postsIntoTheEventAndListsItsPosts() {
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
        EventPostListActivity.start(AppTests.caller(), "400000001");
        screen = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the event's posts", () -> AppTests.shownTexts(screen).contains("Saturday at eight by the north gate?"));
        assertTrue(AppTests.shownTexts(screen).startsWith("Weekend hikers\nCreated by Ann\nMembers: 2\n"));

        AppTests.click(screen, R.id.a_l);
        CreateFeedActivity post = AppTests.follow(CreateFeedActivity.class);
        AppTests.type(post, R.id.sw, "I will bring the map");
        post.onOptionsItemSelected(shadowOf(post).getOptionsMenu().findItem(1002));
        // shown at once (as sending), then sent
        AppTests.waitFor("the post shown", () -> AppTests.shownTexts(screen).contains("I will bring the map"));
        AppTests.waitFor("the post in the event", () -> {
            AppTests.runServices();
            return "I will bring the map".equals(eventPosts().getJSONObject(0).getString("content"));
        });
    }

    /** A like tapped on a post she liked before, after Cai, counts her once, as the server does. */
    @Test
    public void likesAPostLikedBeforeOnce() {
        AppTests.servers().ask("10003", "/post/emotion/add", "postId", "300000003", "publisherId", "10002", "emotionId", "1");
        AppTests.servers().ask("10001", "/post/emotion/add", "postId", "300000003", "publisherId", "10002", "emotionId", "1");
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
        EventPostListActivity.start(AppTests.caller(), "400000001");
        screen = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the event's posts", () -> AppTests.shownTexts(screen).contains("Saturday at eight by the north gate?"));
        FeedVO post = screen.feedAdapter.findFeedById("300000003");
        AppTests.click(screen, R.id.ww);
        AppTests.waitFor("her like first", () -> "10001".equals(post.getEmotions().get(0).getUser().getId()));
        assertEquals(2, post.getEmotionCount());
        assertEquals("2", String.valueOf(((TextView) screen.findViewById(R.id.ww)).getText()));
    }

    /** A photo taken from the post menu's voice item, with the voice note recorded on it, reaches the event with both. */
    @Test
    public void postsAPhotoWithAVoiceNote() throws Exception {
        // a device with storage for the camera and OpenGL ES 2 for the photo's editor
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) AppTests.app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
        EventPostListActivity.start(AppTests.caller(), "400000001");
        screen = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the event's posts", () -> AppTests.shownTexts(screen).contains("Saturday at eight by the north gate?"));
        AppTests.click(screen, R.id.a_o);
        shadowOf(AppTests.app()).getLatestPopupWindow().getContentView().findViewById(R.id.u9).performClick();
        shadowOf(screen).receiveResult(shadowOf(AppTests.app()).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent editor = AppTests.nextStarted(SelrovelImageFilterAndVoiceActivity.class);
        File photo = new File(AppTests.app().getCacheDir(), "hill.png");
        File voice = new File(AppTests.app().getCacheDir(), "hill.amr");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(voice.toPath(), "#!AMR\n".getBytes());
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, new Intent()
                .putExtra("filePath", photo.getPath()).putExtra("audioFile", voice).putExtra("duration", 3));
        AppTests.waitFor("the post in the event", () -> {
            AppTests.runServices();
            return eventPosts().getJSONObject(0).getJSONArray("attachments").size() == 2;
        });
        JSONArray attachments = eventPosts().getJSONObject(0).getJSONArray("attachments");
        assertEquals("photo", attachments.getJSONObject(0).getString("type"));
        assertEquals("audio", attachments.getJSONObject(1).getString("type"));
    }

    /** In the photo's editor, a voice note cut off by the screen going dark is recorded anew on the next tap. */
    @Test
    public void theEditorRecordsAgainAfterTheScreenWentDark() throws Exception {
        // OpenGL ES 2 for the photo's editor, and the microphone allowed
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) AppTests.app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        shadowOf(AppTests.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
        EventPostListActivity.start(AppTests.caller(), "400000001");
        screen = AppTests.follow(EventPostListActivity.class);
        AppTests.click(screen, R.id.a_o);
        shadowOf(AppTests.app()).getLatestPopupWindow().getContentView().findViewById(R.id.u_).performClick();
        File photo = new File(AppTests.app().getCacheDir(), "hill.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(shadowOf(AppTests.app()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        SelrovelImageFilterAndVoiceActivity editor = AppTests.launch(AppTests.nextStarted(SelrovelImageFilterAndVoiceActivity.class));
        AppTests.click(editor, R.id.a55);
        assertTrue(shadowOf(AppTests.app()).getLatestPopupWindow().isShowing());
        AppTests.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(AppTests.app()).getLatestPopupWindow().isShowing());
        AppTests.click(editor, R.id.a55);
        assertTrue(shadowOf(AppTests.app()).getLatestPopupWindow().isShowing());
    }

    /**
     * Cai, not a member, sees the event with its apply button; where the creator accepts requests
     * at once she joins, and the server then holds her among its members. Without that setting she
     * waits for the creator's yes.
     */
    @Test
    public void joinsAnEvent() {
        AppTests.servers().ask("10001", "/event/updatesetting", "eventId", "400000001", "index", "9", "value", "true");
        AppTests.signIn("13800000003", "cai-pass-3");
        AppTests.runServices();
        EventPostListActivity.start(AppTests.caller(), "400000001");
        screen = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the apply button", () -> AppTests.shownTexts(screen).contains(screen.getString(R.string.ld)));
        AppTests.clickText(screen, screen.getString(R.string.ld));
        AppTests.waitFor("Cai among the members", () -> members().contains("\"10003\""));
        AppTests.waitFor("the member's panel", () -> !AppTests.shownTexts(screen).contains(screen.getString(R.string.ld)));

        String other = JSON.parseObject(AppTests.servers().ask("10002", "/event/add", "title", "Book swap"))
                .getString("id");
        EventPostListActivity.start(AppTests.caller(), other);
        EventPostListActivity second = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the apply button", () -> AppTests.shownTexts(second).contains(second.getString(R.string.ld)));
        AppTests.clickText(second, second.getString(R.string.ld));
        AppTests.waitFor("the request waiting", () -> AppTests.shownTexts(second).contains(second.getString(R.string.la)));
        assertFalse(JSON.parseObject(AppTests.servers().ask("10002", "/event/members", "eventId", other))
                .toJSONString().contains("\"10003\""));

        // an event that takes no requests offers none
        String closed = JSON.parseObject(AppTests.servers().ask("10002", "/event/add", "title", "Quiet club")).getString("id");
        AppTests.servers().ask("10002", "/event/updatesetting", "eventId", closed, "index", "3", "value", "false");
        EventPostListActivity.start(AppTests.caller(), closed);
        EventPostListActivity third = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the event", () -> AppTests.shownTexts(third).contains("Quiet club"));
        assertFalse(AppTests.shownTexts(third).contains(third.getString(R.string.ld)));
    }

    /** Cai, invited by Ann, sees the event with a button that says it accepts the invitation; tapped, she is a member. */
    @Test
    public void acceptsAnInvitation() {
        AppTests.servers().ask("10001", "/event/invite_checkin", "eventId", "400000001", "inviteUserId", "10003");
        AppTests.signIn("13800000003", "cai-pass-3");
        AppTests.runServices();
        EventPostListActivity.start(AppTests.caller(), "400000001");
        screen = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the invitation's button", () -> AppTests.shownTexts(screen).contains("Accept the invitation"));
        AppTests.clickText(screen, "Accept the invitation");
        AppTests.waitFor("Cai among the members", () -> members().contains("\"10003\""));
    }

    /** A member checks in to the event: the panel shows her rank and her score of the level's score, as the server counts them. */
    @Test
    public void checksIn() {
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
        EventPostListActivity.start(AppTests.caller(), "400000001");
        screen = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the check-in button", () -> AppTests.shownTexts(screen).contains(screen.getString(R.string.mz)));
        AppTests.clickText(screen, screen.getString(R.string.mz));
        AppTests.waitFor("the check-in on the server", () -> signStatus().getBooleanValue("isSignedIn"));
        JSONObject status = signStatus();
        ProgressBar bar = (ProgressBar) screen.findViewById(R.id.ze);
        AppTests.waitFor("the bar filled to the score", () -> bar.getMax() > 0
                && bar.getProgress() * status.getIntValue("levelScore") == status.getIntValue("score") * bar.getMax());
        assertEquals(status.getString("score") + "/" + status.getString("levelScore"),
                String.valueOf(((TextView) screen.findViewById(R.id.zf)).getText()));
        assertTrue(screen.findViewById(R.id.zd).isShown());
    }

    private static JSONObject signStatus() {
        return JSON.parseObject(AppTests.servers().ask("10001", "/event/post/list", "eventId", "400000001"))
                .getJSONObject("eventVO").getJSONObject("memberSignStatus");
    }

    private static String members() {
        return JSON.parseObject(AppTests.servers().ask("10001", "/event/members", "eventId", "400000001")).toJSONString();
    }

    private static JSONArray eventPosts() {
        return JSON.parseObject(AppTests.servers().ask("10001", "/event/post/list", "eventId", "400000001"))
                .getJSONObject("resultCursorList").getJSONArray("values");
    }
}
