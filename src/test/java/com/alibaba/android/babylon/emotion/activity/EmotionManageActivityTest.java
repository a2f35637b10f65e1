package com.alibaba.android.babylon.emotion.activity;

import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.os.Environment;
import android.app.AlertDialog;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmotionManageActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        // a device with its shared storage mounted, where the packages are unpacked
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    /**
     * The store lists the server's packages; one downloaded is marked so and is among mine; removed
     * from mine, after the question, the store offers it again.
     */
    @Test
    public void packageDownloadedFromTheStoreIsMineAndRemoved() {
        EmotionStoreActivity.start(AppTests.caller());
        EmotionStoreActivity store = AppTests.follow(EmotionStoreActivity.class);
        AppTests.waitFor("the Happy faces package", () -> AppTests.shownTexts(store).contains("Happy faces"));
        AppTests.click(store, R.id.wg);
        AppTests.waitFor("the package downloaded", () -> store.findViewById(R.id.wh).isShown());
        store.onRightMenuClick();
        EmotionManageActivity manage = AppTests.follow(EmotionManageActivity.class);
        AppTests.waitFor("the package among mine", () -> AppTests.shownTexts(manage).contains("Happy faces"));
        AppTests.click(manage, R.id.w8);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTests.waitFor("the package gone from mine", () -> !AppTests.shownTexts(manage).contains("Happy faces"));
        AppTests.waitFor("the store offering it again", () -> store.findViewById(R.id.wg).isShown());
        assertFalse(store.findViewById(R.id.wh).isShown());
    }
}
