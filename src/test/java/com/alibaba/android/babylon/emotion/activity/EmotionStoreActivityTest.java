package com.alibaba.android.babylon.emotion.activity;

import android.os.Environment;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmotionStoreActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        // a device with its shared storage mounted, where the packages are unpacked
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    /** The store lists the server's packages; one downloaded is marked so. */
    @Test
    public void packageFromTheStoreIsDownloaded() {
        downloaded();
    }

    /** The store, opened as the program opens it, with the Happy faces package downloaded from it. */
    static EmotionStoreActivity downloaded() {
        EmotionStoreActivity.start(AppTests.caller());
        EmotionStoreActivity store = AppTests.follow(EmotionStoreActivity.class);
        AppTests.waitFor("the Happy faces package", () -> AppTests.shownTexts(store).contains("Happy faces"));
        AppTests.click(store, R.id.wg);
        AppTests.waitFor("the package downloaded", () -> store.findViewById(R.id.wh).isShown());
        return store;
    }
}
