package com.alibaba.android.babylon.biz.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.profile.activity.ProfileCardActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The big picture of one image (an avatar), and saving it. */
@RunWith(RobolectricTestRunner.class)
public class PicViewActivityTest {

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    /** The user's card opens her avatar big; the download button saves it to the device. */
    @Test
    public void showsTheAvatarBigAndSavesIt() {
        ProfileCardActivity.start(AppTests.caller());
        ProfileCardActivity card = AppTests.follow(ProfileCardActivity.class);
        AppTests.click(card, R.id.iv_profile_avatar);
        PicViewActivity big = AppTests.follow(PicViewActivity.class);
        AppTests.waitFor("the picture shown", () -> big.findViewById(R.id.ac6).isShown());
        AppTests.click(big, R.id.ac6);
        AppTests.waitFor("the saved picture", () -> ShadowToast.getTextOfLatestToast() != null);
        // "saved, at:" and where
        String saved = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(saved, saved.startsWith("图片保存成功，保存在："));
        assertTrue(new File(saved.substring(saved.indexOf('：') + 1)).length() > 0);
    }

    /** A picture that cannot be loaded is told, and nothing is offered to save. */
    @Test
    public void aPictureThatDoesNotLoadIsToldAndNotOffered() {
        PicViewActivity.startViewer(AppTests.caller(), "http://127.0.0.1:" + AppTests.servers().httpPort() + "/files/gone.png");
        PicViewActivity big = AppTests.follow(PicViewActivity.class);
        AppTests.waitFor("the error", () -> "图片加载出错".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(big.findViewById(R.id.ac6).isShown());
    }

    /** A GIF that cannot be downloaded is told as not saved. */
    @Test
    public void aGifThatCannotBeSavedIsToldAsNotSaved() {
        PicViewActivity.startViewer(AppTests.caller(), "http://127.0.0.1:" + AppTests.servers().httpPort() + "/files/gone.gif");
        PicViewActivity big = AppTests.follow(PicViewActivity.class);
        AppTests.waitFor("the download button", () -> big.findViewById(R.id.ac6).isShown());
        AppTests.click(big, R.id.ac6);
        AppTests.waitFor("the result", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast().toString());
    }
}
