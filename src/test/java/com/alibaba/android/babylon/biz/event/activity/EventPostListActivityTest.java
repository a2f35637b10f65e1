package com.alibaba.android.babylon.biz.event.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.moment.activity.CreateFeedActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvanix.xiamisdk.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventPostListActivityTest {

    private EventPostListActivity screen;

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.bindable(PlayService.class);
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
    }

    /** The event's posts are listed; a post made from the event reaches it and the list shows it. */
    @Test
    public void postsIntoTheEventAndListsItsPosts() {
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

    private static JSONArray eventPosts() {
        return JSON.parseObject(AppTests.servers().ask("10001", "/event/post/list", "eventId", "400000001"))
                .getJSONObject("resultCursorList").getJSONArray("values");
    }
}
