package com.alibaba.android.babylon.biz.event.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.PlatformViewAnimator;
import com.alibaba.android.babylon.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformViewAnimator.class)
public class CreateEventActivityTest {

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
        AppTests.runServices();
    }

    /**
     * A title, a description, a category and the settings (asking to join needs the creator's
     * yes): the server then holds the event so, and its post list opens.
     */
    @Test
    public void createsAnEventWithItsSettings() {
        CreateEventActivity.start(AppTests.caller());
        CreateEventActivity screen = AppTests.follow(CreateEventActivity.class);
        AppTests.type(screen, R.id.sw, "Lake swim");
        AppTests.type(screen, R.id.sy, "Early swims at the east beach");

        AppTests.click(screen, R.id.sz);
        Intent asked = AppTests.nextStarted(EventCategorySetActivity.class);
        EventCategorySetActivity categories = AppTests.launch(asked);
        AppTests.waitFor("the categories", () -> AppTests.shownTexts(categories).contains("Hiking"));
        AppTests.clickText(categories.getWindow().getDecorView(), "Hiking");
        categories.onOptionsItemSelected(shadowOf(categories).getOptionsMenu().findItem(1002));
        returnResult(screen, asked, categories);
        assertTrue(AppTests.shownTexts(screen).contains("Hiking"));

        AppTests.click(screen, R.id.t0);
        asked = AppTests.nextStarted(CreateEventSettingActivity.class);
        CreateEventSettingActivity settings = AppTests.launch(asked);
        AppTests.click(settings, R.id.hk);
        settings.onBackPressed();
        returnResult(screen, asked, settings);

        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(1002));
        EventPostListActivity posts = AppTests.follow(EventPostListActivity.class);
        AppTests.waitFor("the new event", () -> AppTests.shownTexts(posts).contains("Lake swim"));
        JSONObject[] event = new JSONObject[1];
        AppTests.waitFor("the settings on the server", () -> {
            event[0] = JSON.parseObject(AppTests.servers().ask("10001", "/event/create/list"))
                    .getJSONArray("values").getJSONObject(0);
            return event[0].getJSONObject("eventSettings").containsKey("isAutoAcceptApply");
        });
        assertEquals("Lake swim", event[0].getString("title"));
        assertEquals("Early swims at the east beach", event[0].getString("description"));
        assertEquals("101", event[0].getString("eventCategory"));
        assertEquals(Boolean.FALSE, event[0].getJSONObject("eventSettings").getBoolean("isAutoAcceptApply"));
        assertEquals(Boolean.TRUE, event[0].getJSONObject("eventSettings").getBoolean("isAllowAccess"));
    }

    /** No event without a title, nor without a category: the screen says which is missing. */
    @Test
    public void refusesAnEventWithoutTitleOrCategory() {
        CreateEventActivity.start(AppTests.caller());
        CreateEventActivity screen = AppTests.follow(CreateEventActivity.class);
        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(1002));
        assertEquals(screen.getString(R.string.nd), ShadowToast.getTextOfLatestToast());
        AppTests.type(screen, R.id.sw, "Lake swim");
        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(1002));
        assertEquals(screen.getString(R.string.js), ShadowToast.getTextOfLatestToast());
        // only the event the data starts with
        assertEquals(1, JSON.parseObject(AppTests.servers().ask("10001", "/event/create/list")).getJSONArray("values").size());
    }

    private static void returnResult(Activity caller, Intent asked, Activity done) {
        if (!done.isFinishing()) {
            done.finish();
        }
        shadowOf(caller).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
