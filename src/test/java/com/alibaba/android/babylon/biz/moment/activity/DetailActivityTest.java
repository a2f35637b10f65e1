package com.alibaba.android.babylon.biz.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvanix.xiamisdk.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private DetailActivity screen;

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.bindable(PlayService.class);
        AppTests.signIn("13800000001", "ann-pass-1");
        DetailActivity.launch(AppTests.caller(), "300000002", "10001");
        screen = AppTests.follow(DetailActivity.class);
        AppTests.waitFor("the post", () -> AppTests.shownTexts(screen).contains("Which book?"));
    }

    /** The post shows; a comment and a like reach the server; the user's own comment is then deleted. */
    @Test
    public void commentsLikesAndDeletesOwnComment() {
        assertTrue(AppTests.shownTexts(screen).startsWith("Me\n"));
        assertTrue(AppTests.shownTexts(screen).contains("Tea and a good book this afternoon."));
        AppTests.type(screen, R.id.p5, "The one about lighthouses");
        AppTests.click(screen, R.id.a5d);
        AppTests.waitFor("the comment shown", () -> AppTests.shownTexts(screen).contains("The one about lighthouses"));
        assertEquals(2, comments().size());

        AppTests.click(screen, R.id.f8);
        ViewGroup faces = org.robolectric.Shadows.shadowOf(AppTests.app()).getLatestPopupWindow().getContentView().findViewById(R.id.a_);
        faces.getChildAt(0).performClick();
        AppTests.waitFor("the like on the server", () -> post().getJSONArray("emotions").toJSONString()
                .contains("{\"id\":\"10001\""));
        assertEquals(2, post().getIntValue("emotionCount"));

        AppTests.clickText(screen.getWindow().getDecorView(), "The one about lighthouses");
        AppTests.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.h1));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTests.waitFor("the comment gone", () -> !AppTests.shownTexts(screen).contains("The one about lighthouses"));
        assertEquals(1, comments().size());
        assertFalse(comments().toJSONString().contains("lighthouses"));
    }

    /** A comment of spaces only is not sent. */
    @Test
    public void sendsNoEmptyComment() {
        AppTests.type(screen, R.id.p5, "   ");
        AppTests.click(screen, R.id.a5d);
        AppTests.waitFor("the post still shown", () -> AppTests.shownTexts(screen).contains("Which book?"));
        assertEquals(1, comments().size());
    }

    /**
     * A post opened by its link after Bob removed it never loads; report (confirmed) and share in
     * its menu then send nothing and end nothing.
     */
    @Test
    public void menuOfAPostNotLoadedSendsNothing() {
        AppTests.servers().ask("10002", "/post/remove", "postId", "300000001");
        DetailActivity.launch(AppTests.caller(), "300000001", "10002");
        DetailActivity gone = AppTests.follow(DetailActivity.class);
        AppTests.waitFor("the error page", () -> ((ViewFlipper) gone.findViewById(R.id.jp)).getDisplayedChild() == 1);
        Shadows.shadowOf(gone).clickMenuItem(5);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(gone).clickMenuItem(7);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gone.isFinishing());
        assertFalse(AppTests.servers().reports("report").contains("/internal/report/add"));
    }

    private static JSONArray comments() {
        return JSON.parseObject(AppTests.servers().ask("10001", "/post/comment/list", "postId", "300000002",
                "publisherId", "10001")).getJSONArray("values");
    }

    private static JSONObject post() {
        return JSON.parseObject(AppTests.servers().ask("10001", "/post/get", "postId", "300000002", "publisherId", "10001"));
    }
}
