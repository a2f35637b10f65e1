package com.alibaba.android.babylon.biz.event.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.PlatformViewAnimator;
import com.alibaba.android.babylon.R;
import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformViewAnimator.class)
public class MyEventTabActivityTest {

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
    }

    /** Her events' flow (MyEventFlowActivity, as her own page opens it): the categories above the posts of her events. */
    @Test
    public void flowShowsTheCategoriesAndThePostsOfHerEvents() {
        // A device lays the screen out before a server's answer comes; the stand-in on loopback
        // answers before Robolectric attaches the window, so (the link up) its answers wait until
        // the screen is up.
        AppTests.link();
        MyEventFlowActivity.start(AppTests.caller());
        MyEventFlowActivity flow;
        synchronized (ReflectionHelpers.getField(AppTests.servers(), "store")) {
            flow = AppTests.follow(MyEventFlowActivity.class);
        }
        AppTests.waitFor("the posts and the categories", () -> AppTests.shownTexts(flow).contains("Saturday at eight by the north gate?")
                && AppTests.shownTexts(flow).contains("Sports"));
    }

    /** The user's events: all she is in (one a friend invited her to, accepted), and in the second tab the ones she created. */
    @Test
    public void listsAllHerEventsAndTheOnesSheCreated() {
        String id = JSON.parseObject(AppTests.servers().ask("10002", "/event/add", "title", "Book swap", "withId", "10001")).getString("id");
        AppTests.servers().ask("10001", "/event/invite_pass", "eventId", id);
        MyEventTabActivity.start(AppTests.caller());
        MyEventTabActivity screen = AppTests.follow(MyEventTabActivity.class);
        AppTests.waitFor("all her events", () -> AppTests.shownTexts(screen).contains("Book swap")
                && AppTests.shownTexts(screen).contains("Weekend hikers"));

        AppTests.click(screen, R.id.a6g);
        AppTests.waitFor("the events she created", () -> screen.getSupportFragmentManager().findFragmentByTag("create") != null
                && AppTests.shownTexts(screen.getSupportFragmentManager().findFragmentByTag("create").getView()).contains("Weekend hikers"));
        String created = AppTests.shownTexts(screen.getSupportFragmentManager().findFragmentByTag("create").getView());
        assertFalse(created, created.contains("Book swap"));
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("all").isHidden());
    }

    /** Opened again, the list shows each of her events once (the kept ones, then the server's in their place). */
    @Test
    public void openedAgainShowsEachEventOnce() {
        MyEventTabActivity.start(AppTests.caller());
        MyEventTabActivity first = AppTests.follow(MyEventTabActivity.class);
        AppTests.waitFor("her event", () -> AppTests.shownTexts(first).contains("Weekend hikers"));
        first.finish();
        AppTests.servers().ask("10001", "/event/add", "title", "Kite day");
        MyEventTabActivity.start(AppTests.caller());
        MyEventTabActivity again = AppTests.follow(MyEventTabActivity.class);
        AppTests.waitFor("the new event", () -> AppTests.shownTexts(again).contains("Kite day"));
        String shown = AppTests.shownTexts(again);
        assertEquals(shown, shown.indexOf("Weekend hikers"), shown.lastIndexOf("Weekend hikers"));
    }
}
