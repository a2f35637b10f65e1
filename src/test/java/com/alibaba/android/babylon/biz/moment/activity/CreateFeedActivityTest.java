package com.alibaba.android.babylon.biz.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.moment.fragment.MomentFragment;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.laiwang.tide.album.app.AlbumsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateFeedActivityTest {

    private ActivityController<CreateFeedActivity> controller;
    private CreateFeedActivity screen;

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
        CreateFeedActivity.startFeed(AppTests.caller());
        controller = Robolectric.buildActivity(CreateFeedActivity.class, AppTests.nextStarted(CreateFeedActivity.class)).setup();
        screen = controller.get();
    }

    /** A text with two pictures from the album: the pictures are uploaded, the post sent, and the moments show it. */
    @Test
    public void postsATextWithPictures() throws Exception {
        AppTests.type(screen, R.id.sw, "Kites on the hill today");
        ((ViewGroup) screen.findViewById(R.id.t8)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // the album hands the picked pictures back to this screen
        Intent back = AppTests.nextStarted(AlbumsActivity.class).getParcelableExtra("key_album_from_intent");
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture("kite-1.png"));
        picked.add(picture("kite-2.png"));
        back.putStringArrayListExtra("album_select_picture_urls", picked);
        controller.newIntent(back);
        MenuItem send = send();
        AppTests.waitFor("the pictures", send::isEnabled);
        assertTrue(AppTests.shownTexts(screen).contains("2/9"));

        screen.onOptionsItemSelected(send);
        JSONObject[] post = new JSONObject[1];
        AppTests.waitFor("the post on the server", () -> {
            AppTests.runServices();
            post[0] = JSON.parseObject(AppTests.servers().ask("10001", "/feed/main/list")).getJSONArray("values").getJSONObject(0);
            return "Kites on the hill today".equals(post[0].getString("content"));
        });
        assertEquals(2, post[0].getJSONArray("attachments").size());
        assertTrue(post[0].getJSONArray("attachments").getJSONObject(0).getString("picture").startsWith("http"));

        MomentActivity.start(AppTests.caller());
        MomentActivity moments = AppTests.follow(MomentActivity.class);
        MomentFragment list = (MomentFragment) moments.getSupportFragmentManager().findFragmentById(R.id.a_j);
        MomentActivityTest.pullToRefresh(moments);
        // newest first: the new post heads the list (the header above it shows the user's name once loaded)
        AppTests.waitFor("the new post in the moments", () -> !list.getFeedAdapter().getItems().isEmpty()
                && "Kites on the hill today".equals(list.getFeedAdapter().getItems().get(0).getContent())
                && AppTests.shownTexts(moments).contains("Kites on the hill today"));
    }

    /** Send stays off for an empty post; a post of spaces only is refused with a word and not sent. */
    @Test
    public void refusesAnEmptyPost() {
        assertFalse(send().isEnabled());
        AppTests.type(screen, R.id.sw, "   ");
        screen.onOptionsItemSelected(send());
        assertEquals(screen.getString(R.string.yj), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(2, JSON.parseObject(AppTests.servers().ask("10001", "/feed/main/list")).getJSONArray("values").size());
    }

    /** A photo the album hands back as its result (its camera cell) is added to the post. */
    @Test
    public void addsThePhotoTheAlbumHandsBack() throws Exception {
        ((ViewGroup) screen.findViewById(R.id.t8)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = AppTests.nextStarted(AlbumsActivity.class);
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picture("kite-3.png")))));
        AppTests.waitFor("the photo", send()::isEnabled);
        assertTrue(AppTests.shownTexts(screen).contains("1/9"));
    }

    private MenuItem send() {
        return shadowOf(screen).getOptionsMenu().findItem(1002);
    }

    private static String picture(String name) throws Exception {
        File file = new File(AppTests.app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
