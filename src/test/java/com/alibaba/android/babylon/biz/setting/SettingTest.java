package com.alibaba.android.babylon.biz.setting;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.ChoosePeopleActivity;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.ConnectionVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.GlobalCache;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        servers().reset();
        signIn("13800000001", "ann-pass-1");
    }

    private static SettingActivity settings() {
        SettingActivity.start(caller());
        return follow(SettingActivity.class);
    }

    private static PrivacyActivity privacy() {
        click(settings(), R.id.ae_);
        return follow(PrivacyActivity.class);
    }

    private static boolean holds(String path, String uid) {
        return JSON.parseArray(servers().ask("10001", path)).toJSONString().contains("\"" + uid + "\"");
    }

    /** Adds Bob to the list through the member picker, then removes him again, as a person would. */
    private static void addAndRemoveBob(PrivacySettingActivity list, String path) {
        GridView grid = list.findViewById(R.id.f7);
        waitFor("the grid", () -> grid.isShown() && grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);
        // the member picker is app-common's screen: it hands the chosen friends back as it does
        Intent picker = nextStarted(ChoosePeopleActivity.class);
        assertTrue(picker.getBooleanExtra("launchForResult", false));
        ConnectionVO bob = new ConnectionVO();
        bob.setId("10002");
        bob.setName("Bob");
        GlobalCache.connections.add(bob);
        shadowOf(list).callOnActivityResult(10003, Activity.RESULT_OK, null);
        waitFor("Bob held", () -> holds(path, "10002"));
        waitFor("Bob shown", () -> shownTexts(list).contains("Bob"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(null, 0, 0);
        waitFor("Bob no longer held", () -> !holds(path, "10002"));
        waitFor("Bob no longer shown", () -> !shownTexts(list).contains("Bob"));
    }

    @Test
    public void privacyTogglesAreHeldByTheServer() {
        PrivacyActivity privacy = privacy();
        SettingItemView onlyNear = privacy.findViewById(R.id.aca);
        assertFalse(onlyNear.isChecked());
        click(privacy, R.id.aca);
        waitFor("the setting held", () -> JSON.parseObject(servers().ask("10001", "/internal/usersetting/privacy_settings"))
                .getBooleanValue("onlySmFriend"));
        waitFor("the box checked", onlyNear::isChecked);
        PrivacyActivity again = privacy();
        waitFor("the setting shown", () -> ((SettingItemView) again.findViewById(R.id.aca)).isChecked());
    }

    @Test
    public void blackListAddsAndRemovesAUser() {
        PrivacyActivity privacy = privacy();
        click(privacy, R.id.v2);
        addAndRemoveBob(follow(BlackListActivity.class), "/internal/usersetting/blockuserlist");
    }

    @Test
    public void hiddenListAddsAndRemovesAUser() {
        PrivacyActivity privacy = privacy();
        click(privacy, R.id.v3);
        addAndRemoveBob(follow(HideListActivity.class), "/internal/usersetting/hideuserlist");
    }
}
