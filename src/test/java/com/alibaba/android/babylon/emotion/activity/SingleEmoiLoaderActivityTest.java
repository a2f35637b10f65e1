package com.alibaba.android.babylon.emotion.activity;

import android.os.Environment;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.selrovel.openapi.model.MessageMagicFaceVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleEmoiLoaderActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    /**
     * A magic face Bob sent, from a package Ann has not got, opens the face's loader as the chat opens
     * it; its files are on the faces' own static host, which is not reached here, and the screen says so.
     */
    @Test
    public void faceMissingHereIsFetchedAndItsFailureShown() {
        MessageMagicFaceVO face = new MessageMagicFaceVO();
        face.setCid("600000001");
        face.setId("1");
        face.setImgExt("png");
        face.setHasGif(true);
        SingleEmoiLoaderActivity.launch(AppTests.caller(), EmoiDetailModel.createModel(face), "602000001");
        SingleEmoiLoaderActivity loader = AppTests.follow(SingleEmoiLoaderActivity.class);
        AppTests.waitFor("the failed animation download shown", () -> AppTests.shownTexts(loader).contains("表情动画下载失败"));
    }
}
