package com.alibaba.android.babylon.biz.im.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.selrovel.sdk.openapi.LWAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelrovelShareActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    /** Another app shares a link through the SDK; Ann adds a word and it becomes her post. */
    @Test
    public void linkSharedThroughTheSdkIsPosted() {
        Intent share = new Intent().setClassName(AppTests.app(), SelrovelShareActivity.class.getName())
                .putExtras(LWAPIFactory.createComMessage("Harbor wrench", "The wrench Bob likes", null,
                        "http://tools.example/wrench", null, null, null, "Harbor Tools", null).toBundle());
        SelrovelShareActivity screen = AppTests.launch(share);
        assertTrue(AppTests.shownTexts(screen).contains("Harbor wrench\nThe wrench Bob likes"));
        AppTests.type(screen, R.id.adk, "Worth a look");
        AppTests.click(screen, R.id.adn);
        AppTests.waitServed("Ann's post of the link", () -> AppTests.servers().ask("10001", "/feed/main/list")
                .contains("http://tools.example/wrench"));
    }
}
