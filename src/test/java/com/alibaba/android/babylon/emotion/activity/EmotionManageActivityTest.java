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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    /** A downloaded package is removed from my packages, after the question, and the store offers it again. */
    @Test
    public void downloadedPackageIsRemoved() {
        EmotionStoreActivity store = EmotionStoreActivityTest.downloaded();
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
