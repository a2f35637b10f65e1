package com.alibaba.android.babylon.biz.login;

import static com.alibaba.android.babylon.AppTests.click;
import static com.alibaba.android.babylon.AppTests.follow;
import static com.alibaba.android.babylon.AppTests.nextStarted;
import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserSession;

/** The profile that ends a registration: a name, a gender and a picture, uploaded and sent with it. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoSettingProfileActivityTest {

    private TaobaoSettingProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        servers().reset();
        // a number validated with the code sent to it, as the code screen leaves it
        servers().ask(null, "/internal/register/verify_code/send", "mobile", "+86-13800000066");
        String token = com.alibaba.fastjson.JSON.parseObject(servers().ask(null, "/internal/register/verify_code/validate",
                "mobile", "+86-13800000066", "code", servers().sentCode("13800000066"))).getString("token");
        TaobaoSettingProfileActivity.startRegister(AppTests.caller(), "mia-pass-6", "+86-13800000066", token);
        profile = follow(TaobaoSettingProfileActivity.class);
    }

    /** The next screen the program starts, of whatever class, and that class's simple name. */
    private static Intent started(String simpleName) {
        Intent intent = shadowOf(AppTests.app()).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().endsWith("." + simpleName));
        return intent;
    }

    @Test
    public void aPictureChosenIsUploadedAndSentWithTheRegistration() throws Exception {
        File picture = new File(AppTests.app().getCacheDir(), "mia.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(profile, R.id.lk);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = started("AlbumsActivity");
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = started("CropImage");
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image_uri", Uri.fromFile(picture)));
        assertTrue(profile.findViewById(R.id.lj).isShown());

        type(profile, R.id.ll, "Mia");
        click(profile, R.id.lm);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(profile, R.id.lp);
        nextStarted(MainActionBarActivity.class);
        String uid = UserSession.getInstance().getUid();
        com.alibaba.fastjson.JSONObject held = com.alibaba.fastjson.JSON.parseObject(servers().ask(uid, "/user/profile/get"));
        assertEquals("Mia", held.getString("name"));
        assertEquals("female", held.getString("gender"));
        assertTrue(held.toJSONString(), String.valueOf(held.getString("avatar")).contains("/files/"));
    }

    @Test
    public void aNameOrGenderMissingIsRefusedBeforeSending() {
        click(profile, R.id.lp);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.ll, "M");
        click(profile, R.id.lp);
        assertEquals("昵称必须由2-20位的中文、数字、字母以及_组成", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.ll, "Mia");
        click(profile, R.id.lp);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(AppTests.app()).getNextStartedActivity());
    }
}
