package com.alibaba.android.babylon.biz.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.moment.activity.MomentActivity;
import com.alibaba.android.babylon.biz.moment.activity.MomentActivityTest;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A post's pictures shown big from the moments, paged through, and a comment added to one. */
@RunWith(RobolectricTestRunner.class)
public class PicViewWithCommentActivityTest {

    private String postId;

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
        String files = "http://127.0.0.1:" + AppTests.servers().httpPort() + "/files/";
        postId = JSON.parseObject(AppTests.servers().ask("10002", "/post/addwithpics", "content", "Sunset over the lake",
                "pics", files + "river.png," + files + "river.png;" + files + "cai.png," + files + "cai.png")).getString("id");
    }

    /** The second picture of Bob's post opens big; the pictures page; a comment reaches the post. */
    @Test
    public void pagesThroughAPostsPicturesAndCommentsOnOne() {
        MomentActivity.start(AppTests.caller());
        MomentActivity moments = AppTests.follow(MomentActivity.class);
        MomentActivityTest.pullToRefresh(moments);
        AppTests.waitFor("Bob's post", () -> AppTests.shownTexts(moments).contains("Sunset over the lake"));
        AdapterView<?> pictures = moments.findViewById(R.id.afs);
        pictures.performItemClick(pictures.getChildAt(1), 1, pictures.getItemIdAtPosition(1));
        PicViewWithCommentActivity big = AppTests.follow(PicViewWithCommentActivity.class);
        // a tap on the picture shows the bars: where in the post, its text, its comments
        AppTests.click(big, R.id.album_photo);
        assertTrue(AppTests.shownTexts(big), AppTests.shownTexts(big).startsWith("2/2\nDone\nSunset over the lake\n"));
        ((ViewPager) big.findViewById(R.id.m9)).setCurrentItem(0);
        AppTests.waitFor("the first picture", () -> AppTests.shownTexts(big).startsWith("1/2\n"));

        // The comment button embeds the comment screen through the viewer's LocalActivityManager,
        // which Robolectric cannot run (ActivityThread.startActivityNow asks the system's package
        // manager): the comment screen is started alone, from the intent the viewer builds for it.
        Intent panel = AlbumPhotoCommentActivity.createIntent(big, ReflectionHelpers.getField(big, "currentPhoto"),
                ReflectionHelpers.getField(big, "ownerId"), true, ReflectionHelpers.getField(big, "commentListener"));
        AlbumPhotoCommentActivity comment = AppTests.launch(panel);
        assertTrue(AppTests.shownTexts(comment).startsWith("Comments\nNo comments yet\n"));
        AppTests.type(comment, R.id.p5, "  ");
        AppTests.click(comment, R.id.a5d);
        // "write a comment first": nothing is sent
        assertEquals("请填写评论内容...", ShadowToast.getTextOfLatestToast());
        AppTests.type(comment, R.id.p5, "Lovely light on the water");
        AppTests.click(comment, R.id.a5d);
        AppTests.waitFor("the comment shown", () -> AppTests.shownTexts(comment).startsWith("Comments(1)\nMe\n"));
        assertEquals(1, comments().size());
        assertEquals("Lovely light on the water", comments().getJSONObject(0).getString("content"));
        // the viewer counts it too
        assertTrue(AppTests.shownTexts(big).endsWith("Sunset over the lake\nComments(1)\n"));
    }

    private JSONArray comments() {
        return JSON.parseObject(AppTests.servers().ask("10001", "/post/comment/list", "postId", postId,
                "publisherId", "10002")).getJSONArray("values");
    }
}
