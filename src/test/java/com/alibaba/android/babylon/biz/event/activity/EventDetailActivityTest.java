package com.alibaba.android.babylon.biz.event.activity;

import static org.junit.Assert.assertTrue;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.PlatformViewAnimator;
import com.alibaba.android.babylon.R;
import com.selvanix.xiamisdk.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformViewAnimator.class)
public class EventDetailActivityTest {

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.bindable(PlayService.class);
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
    }

    /** She praises a post that Cai praised before: the server holds both, and the praise list shows them. */
    @Test
    public void praisesAPostAndListsWhoPraisedIt() {
        AppTests.servers().ask("10003", "/post/emotion/add", "postId", "300000003", "publisherId", "10002", "emotionId", "1");
        EventDetailActivity detail = open();
        AppTests.click(detail, R.id.ww);
        AppTests.waitFor("her praise on the server", () -> AppTests.servers().ask("10001", "/event/post/emotions",
                "postId", "300000003").contains("\"10001\""));
        AppTests.click(detail, R.id.zs);
        PraiseMemberActivity praised = AppTests.follow(PraiseMemberActivity.class);
        AppTests.waitFor("who praised it", () -> AppTests.shownTexts(praised).contains("Ann")
                && AppTests.shownTexts(praised).contains("Cai"));
    }

    /** A post of the event opened from its list shows with its event; a comment reaches the server and shows. */
    @Test
    public void showsAPostAndTakesAComment() {
        EventDetailActivity detail = open();
        String shown = AppTests.shownTexts(detail);
        assertTrue(shown, shown.contains("Bob") && shown.contains("Weekend hikers"));

        AppTests.type(detail, R.id.p5, "I will be there");
        AppTests.click(detail, R.id.a5d);
        AppTests.waitFor("the comment on the server", () -> AppTests.servers().ask("10001", "/post/comment/list",
                "postId", "300000003", "publisherId", "10002").contains("I will be there"));
        AppTests.waitFor("the comment shown", () -> AppTests.shownTexts(detail).contains("I will be there"));
    }

    /** Bob's post in the event, opened from the event's post list. */
    private static EventDetailActivity open() {
        EventPostListActivity.start(AppTests.caller(), "400000001");
        EventPostListActivity posts = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the event's posts", () -> AppTests.shownTexts(posts).contains("Saturday at eight by the north gate?"));
        AppTests.clickText(posts, "Saturday at eight by the north gate?");
        EventDetailActivity detail = AppTests.follow(EventDetailActivity.class);
        AppTests.waitFor("the post", () -> AppTests.shownTexts(detail).contains("Saturday at eight by the north gate?"));
        return detail;
    }
}
