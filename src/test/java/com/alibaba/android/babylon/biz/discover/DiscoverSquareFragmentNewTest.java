package com.alibaba.android.babylon.biz.discover;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.event.activity.EventCategoryDetailActivity;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover square, the third of the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverSquareFragmentNewTest {

    private MainActionBarActivity main;

    @Before
    public void setUp() {
        AppTests.servers().reset();
        Intent tabs = AppTests.signIn("13800000001", "ann-pass-1");
        // the push link the program starts with the tabs carries the square's event posts
        AppTests.runServices();
        AppTests.link();
        main = AppTests.launch(tabs);
    }

    private DiscoverSquareFragmentNew square() {
        return (DiscoverSquareFragmentNew) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.m9 + ":2");
    }

    /** The square lists the server's stories, event categories and event posts; an item opens its screen. */
    @Test
    public void listsWhatTheServerOffersAndAnItemOpensItsScreen() {
        AppTests.click(main, R.id.amt);
        AppTests.waitFor("the stories and categories", () -> AppTests.shownTexts(square().getView())
                .contains("Stories\nAll stories\nAnn\nBob\nEvents\nMy events\nSports\nFood\n"));
        AppTests.waitFor("the event posts", () -> square().ensureAdapter().getCount() == 1);
        assertEquals("Saturday at eight by the north gate?", square().ensureAdapter().getItems().get(0).getContent());

        AppTests.clickText(square().getView(), "Food");
        Intent category = AppTests.nextStarted(EventCategoryDetailActivity.class);
        assertEquals("2", category.getStringExtra("event_category_id"));
        assertEquals("Food", category.getStringExtra("event_category_title"));

        AppTests.clickText(square().getView(), "Bob");
        Intent story = AppTests.nextStarted(StoryVideoActivity.class);
        assertEquals(10002L, story.getLongExtra("extra_storyid", 0));
    }
}
