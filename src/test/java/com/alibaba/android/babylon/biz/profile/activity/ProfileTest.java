package com.alibaba.android.babylon.biz.profile.activity;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.profile.wheel.WheelView;
import com.alibaba.laiwang.tide.album.app.AlbumsActivity;
import com.alibaba.laiwang.tide.crop.CropImage;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Intent mainTabs;

    @Before
    public void setUp() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        servers();
        mainTabs = signIn("13800000001", "ann-pass-1");
    }

    private static JSONObject held() {
        return JSON.parseObject(servers().ask("10001", "/user/profile/get", "userId", "10001"));
    }

    private static EditProfileActivity editProfile() {
        EditProfileActivity.start(caller(), UserSession.getInstance().getUid(), UserSession.getInstance().getAvatar());
        EditProfileActivity edit = follow(EditProfileActivity.class);
        waitFor("the name", () -> shownTexts(edit).contains(held().getString("name")));
        return edit;
    }

    /** Hands the screen that the parent started for a result (its request code) what it finished with. */
    private static void answer(Activity parent, int requestCode, Activity child) {
        shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void pick(Activity list, int position) {
        ListView rows = list.findViewById(R.id.list_content);
        waitFor("the rows", () -> rows.getAdapter() != null && rows.getCount() > position + 1);
        // the first row is the list's blank header
        rows.performItemClick(null, position + 1, 0);
    }

    @Test
    public void profileCardShowsTheSignedInUser() {
        ProfileCardActivity.start(caller());
        ProfileCardActivity card = follow(ProfileCardActivity.class);
        waitFor("the QR code", () -> card.findViewById(R.id.qr_code_image).isShown());
        assertTrue(shownTexts(card), shownTexts(card).contains("Ann"));
    }

    @Test
    public void editProfileChangesTheNameHeldByTheServer() {
        EditProfileActivity edit = editProfile();
        click(edit, R.id.v5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.sw)).setText("Ann Lee");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the new name", () -> "Ann Lee".equals(held().getString("name")));
        waitFor("the new name shown", () -> shownTexts(edit).contains("Ann Lee"));

        click(edit, R.id.lm);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the gender", () -> "female".equals(held().getString("gender")));

        click(edit, R.id.v9);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) picker.findViewById(R.id.afy)).setCurrentItem(1990 - 1900);
        ((WheelView) picker.findViewById(R.id.afz)).setCurrentItem(4);
        ((WheelView) picker.findViewById(R.id.ag0)).setCurrentItem(16);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the birthday", () -> "1990-5-17".equals(held().getString("birthday")));

        click(edit, R.id.vc);
        MultiStageCitySelector provinces = follow(MultiStageCitySelector.class);
        pick(provinces, 0);
        MultiStageCitySelector cities = follow(MultiStageCitySelector.class);
        pick(cities, 1);
        answer(provinces, 2, cities);
        answer(edit, 3, provinces);
        waitFor("the city", () -> "北京 西城区".equals(held().getString("city")));
        waitFor("the city shown", () -> shownTexts(edit).contains("北京 西城区"));
    }

    /** The name changed on the profile screen is the one the drawer menu then shows. */
    @Test
    public void editedNameShowsInTheDrawer() {
        MainActionBarActivity main = launch(mainTabs);
        EditProfileActivity edit = editProfile();
        click(edit, R.id.v5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.sw)).setText("Ann Lake");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(Gravity.START, false);
        Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.main_drawer_menu);
        waitFor("the new name in the drawer", () -> shownTexts(menu.getView()).startsWith("Ann Lake\n"));
    }

    /** Signed in by phone: the account row shows the phone, with the password row and phone binding. */
    @Test
    public void phoneAccountShowsItsPhoneAndPassword() {
        EditProfileActivity edit = editProfile();
        assertEquals(edit.getString(R.string.st), ((TextView) edit.findViewById(R.id.vj)).getText().toString());
        assertEquals("13800000001", ((TextView) edit.findViewById(R.id.vk)).getText().toString());
        assertTrue(edit.findViewById(R.id.vm).isShown());
        assertTrue(edit.findViewById(R.id.vi).isEnabled());
    }

    @Test
    public void editProfileUploadsTheAvatar() throws Exception {
        String before = held().getString("avatar");
        EditProfileActivity edit = editProfile();
        edit.onContextItemSelected(new RoboMenuItem(2));
        nextStarted(AlbumsActivity.class);
        File photo = new File(edit.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).callOnActivityResult(10009, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        nextStarted(CropImage.class);
        shadowOf(edit).callOnActivityResult(10020, Activity.RESULT_OK, new Intent().putExtra("image_uri", Uri.fromFile(photo)));
        waitFor("the new avatar", () -> !String.valueOf(before).equals(held().getString("avatar")));
    }

    @Test
    public void hisEventsListsTheEventsOfAUser() {
        Intent intent = new Intent(caller(), HisEventsActivity.class).putExtra("uid", "10002").putExtra("eventsPublic", true);
        HisEventsActivity events = launch(intent);
        waitFor("the events", () -> shownTexts(events).contains("Weekend hikers"));
    }

    @Test
    public void hisEventsOfAUserWhoKeepsThemPrivateShowsTheHint() {
        HisEventsActivity events = launch(new Intent(caller(), HisEventsActivity.class).putExtra("uid", "10002"));
        assertTrue(shownTexts(events), shownTexts(events).contains(events.getString(R.string.profile_public_privacy_hint)));
        assertFalse(shownTexts(events).contains("Weekend hikers"));
    }

    @Test
    public void editProfileRefusesABlankNameAndAFutureBirthday() {
        JSONObject before = held();
        EditProfileActivity edit = editProfile();
        click(edit, R.id.v5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.sw)).setText("   ");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the refused name", () -> "昵称必须由1-20位的中文、数字、字母以及_组成".equals(ShadowToast.getTextOfLatestToast()));

        click(edit, R.id.v9);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) picker.findViewById(R.id.afy)).setCurrentItem(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1 - 1900);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refused birthday", () -> "生日不能设置成未来".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before.getString("name"), held().getString("name"));
        assertEquals(before.getString("birthday"), held().getString("birthday"));
    }
}
