package com.alibaba.android.babylon.biz.event.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.selvanix.xiamisdk.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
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
}
