package com.alibaba.android.babylon.biz.friend.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.SettingItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SourceLabels;

@RunWith(RobolectricTestRunner.class)
public class FriendsInforActivityTest {

    @Before
    public void setUp() {
        AppTests.servers().reset();
    }

    /** Bob opens Cai's page from a chat's members (not friends yet): her city and words show; he asks to be her friend with a word, and the request is at Cai's. */
    @Test
    public void strangersPageAsksToBeFriends() {
        AppTests.signIn("13800000002", "bob-pass-2");
        FriendsInforActivity.launchWithSource(AppTests.caller(), "10003", SourceLabels.sourceCode11);
        FriendsInforActivity page = AppTests.follow(FriendsInforActivity.class);
        AppTests.waitFor("Cai's page", () -> AppTests.shownTexts(page).contains("Suzhou") && AppTests.shownTexts(page).contains("Add friend"));
        assertTrue(AppTests.shownTexts(page).contains("Paints on weekends."));

        AppTests.clickText(page, "Add friend");
        Dialog greeting = ShadowDialog.getLatestDialog();
        ((EditText) greeting.findViewById(R.id.input_dialog_text)).setText("Bob from the picnic");
        greeting.findViewById(R.id.input_dialog_ok).performClick();
        AppTests.waitFor("the request at Cai's", () -> AppTests.servers()
                .ask("10003", "/notification/friend/list_timestamp").contains("Bob from the picnic"));
    }

    /** A friend's moments settings: Ann stops Bob seeing her moments and hides his, the server keeps both, and she takes the first back. */
    @Test
    public void friendsMomentsSettings() {
        AppTests.signIn("13800000001", "ann-pass-1");
        DynamicSettingActivity.start(AppTests.caller(), "10002");
        DynamicSettingActivity settings = AppTests.follow(DynamicSettingActivity.class);
        SettingItemView block = settings.findViewById(R.id.v2);
        SettingItemView hide = settings.findViewById(R.id.v3);
        assertTrue(AppTests.shownTexts(settings).contains("Moments settings"));
        assertFalse(block.isChecked() || hide.isChecked());

        block.performClick();
        AppTests.waitFor("Bob blocked", () -> block.isChecked());
        hide.performClick();
        AppTests.waitFor("Bob hidden", () -> hide.isChecked());
        assertTrue(AppTests.servers().ask("10001", "/internal/usersetting/blockuserlist").contains("10002"));
        assertTrue(AppTests.servers().ask("10001", "/internal/usersetting/hideuserlist").contains("10002"));

        block.performClick();
        AppTests.waitFor("Bob no longer blocked", () -> !block.isChecked());
        assertFalse(AppTests.servers().ask("10001", "/internal/usersetting/blockuserlist").contains("10002"));
    }
}
