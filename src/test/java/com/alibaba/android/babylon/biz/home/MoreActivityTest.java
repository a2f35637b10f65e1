package com.alibaba.android.babylon.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.biz.web.CommonRedirectActivity;
import com.alibaba.android.babylon.biz.web.WhiteLinkLoadActivity;
import com.alibaba.android.babylon.emotion.activity.EmotionStoreActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceUtils;
import unnamed.UserSession;

/** The "more" screen of a signed-in user: check-in, emotion store, the assistant's chat. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    @Test
    public void moreOpensTheCheckInPageTheEmotionStoreAndTheAssistant() {
        MoreActivity.startMoreActivity(AppTests.caller());
        MoreActivity more = AppTests.follow(MoreActivity.class);
        assertTrue(AppTests.shownTexts(more).contains("Daily check-in\nEmotion store\nAssistant\n"));

        AppTests.click(more, R.id.jh);
        Intent page = AppTests.nextStarted(CommonRedirectActivity.class);
        String url = Uri.parse(page.getDataString()).getQueryParameter("url");
        assertTrue(url, url.startsWith("https://www.checkin.example/registration/index.htm?"));
        assertTrue(url, url.endsWith("&token=" + UserSession.getInstance().getAccessToken()));

        AppTests.click(more, R.id.ji);
        AppTests.follow(EmotionStoreActivity.class);

        AppTests.click(more, R.id.akz);
        Intent chat = AppTests.nextStarted(PubAccountChatListActivity.class);
        assertEquals("1783101", chat.getStringExtra("conversationId"));
    }

    @Test
    public void aCheckInPageInstalledWithTheWebPagesOpensLocallyWithTheToken() throws Exception {
        // the web pages the program unpacked: their folder holds the check-in page
        File pages = new File(AppTests.app().getFilesDir(), "h5");
        File index = new File(pages, "app.checkin/index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "<html></html>".getBytes("UTF-8"));
        PreferenceUtils.getInstance().getEditor().putString("html5_root_dir", pages.getPath()).commit();
        try {
            MoreActivity.startMoreActivity(AppTests.caller());
            AppTests.click(AppTests.follow(MoreActivity.class), R.id.jh);
            String url = AppTests.nextStarted(WhiteLinkLoadActivity.class).getStringExtra("url");
            assertTrue(url, url.startsWith(index.toURI() + "?app_net="));
            assertTrue(url, url.endsWith("&showtabbar=false&token=" + UserSession.getInstance().getAccessToken()));
        } finally {
            PreferenceUtils.getInstance().getEditor().remove("html5_root_dir").commit();
        }
    }
}
