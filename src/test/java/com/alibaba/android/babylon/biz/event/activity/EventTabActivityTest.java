package com.alibaba.android.babylon.biz.event.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.PlatformViewAnimator;
import com.alibaba.android.babylon.R;
import com.selvanix.xiamisdk.service.PlayService;

import unnamed.UriRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformViewAnimator.class)
public class EventTabActivityTest {

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.bindable(PlayService.class);
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
    }

    /**
     * The events' tabs (no screen of the program opens them; its manifest entry does): the feeds tab
     * lists the posts of her events, newest first; her events' list opens from it.
     */
    @Test
    public void listsThePostsOfHerEvents() {
        AppTests.servers().ask("10002", "/event/post/addwith_audio_pic_link", "eventId", "400000001", "content", "Bring water, it will be hot");
        EventTabActivity screen = AppTests.launch(new Intent(AppTests.app(), EventTabActivity.class));
        AppTests.click(screen, R.id.a0t);
        AppTests.waitFor("the events' posts", () -> AppTests.shownTexts(screen).contains("Bring water, it will be hot")
                && AppTests.shownTexts(screen).contains("Saturday at eight by the north gate?"));
        String shown = AppTests.shownTexts(screen);
        assertTrue(shown, shown.indexOf("Bring water") < shown.indexOf("Saturday at eight"));

        AppTests.click(screen, R.id.s3);
        AppTests.nextStarted(MyEventTabActivity.class);
    }

    /** A user's posts in events (UserEventPostActivity, which only its manifest entry opens): Bob's post in the hikers' event. */
    @Test
    public void listsAUsersPostsInEvents() {
        UserEventPostActivity posts = AppTests.launch(new Intent(AppTests.app(), UserEventPostActivity.class).putExtra("uid_key", "10002"));
        AppTests.waitFor("Bob's post in the event", () -> AppTests.shownTexts(posts).contains("Saturday at eight by the north gate?"));
    }

    /** A category's page, opened by its path as the discover square does: the events filed under it; one opens. */
    @Test
    public void listsTheEventsOfACategory() {
        AppTests.servers().ask("10002", "/event/add", "title", "Ball games", "eventCategory", "102");
        AppTests.servers().ask("10002", "/event/add", "title", "Noodle nights", "eventCategory", "201");
        UriRouter.route(AppTests.caller(), R.string.bb).navigate(intent -> {
            intent.putExtra("event_category_id", "1");
            intent.putExtra("event_category_title", "Sports");
        });
        EventCategoryDetailActivity category = AppTests.follow(EventCategoryDetailActivity.class);
        AppTests.waitFor("the category's events", () -> AppTests.shownTexts(category).contains("Ball games")
                && AppTests.shownTexts(category).contains("Weekend hikers"));
        assertFalse(AppTests.shownTexts(category).contains("Noodle nights"));
        AppTests.clickText(category, "Weekend hikers");
        AppTests.nextStarted(EventPostListActivity.class);
    }
}
