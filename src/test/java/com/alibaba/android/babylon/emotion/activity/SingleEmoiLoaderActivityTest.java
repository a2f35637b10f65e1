package com.alibaba.android.babylon.emotion.activity;

import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.selrovel.openapi.model.MessageMagicFaceVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class SingleEmoiLoaderActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    /** Opens the loader of a face Bob sent, from a package Ann has not got, as the chat opens it. */
    private static SingleEmoiLoaderActivity open(String faceId) {
        MessageMagicFaceVO face = new MessageMagicFaceVO();
        face.setCid("600000001");
        face.setId(faceId);
        face.setImgExt("png");
        face.setHasGif(true);
        SingleEmoiLoaderActivity.launch(AppTests.caller(), EmoiDetailModel.createModel(face), "602000001");
        return AppTests.follow(SingleEmoiLoaderActivity.class);
    }

    /** The face's picture and animation come from the faces' static host (the stand-in), and it shows. */
    @Test
    public void faceIsFetchedAndShown() {
        SingleEmoiLoaderActivity loader = open("1");
        EmoiImageView face = loader.findViewById(R.id.pb);
        AppTests.waitFor("the face's animation shown", () -> face.getDrawable() instanceof GifDrawable);
        assertFalse(AppTests.shownTexts(loader).contains("表情动画下载失败"));
    }

    /** A face the static host does not hold: the screen says its animation failed. */
    @Test
    public void faceMissingThereShowsTheFailure() {
        SingleEmoiLoaderActivity loader = open("9");
        AppTests.waitFor("the failed animation download shown", () -> AppTests.shownTexts(loader).contains("表情动画下载失败"));
    }
}
