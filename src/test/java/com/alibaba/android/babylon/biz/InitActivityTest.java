package com.alibaba.android.babylon.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.login.PhoneLoginActivity;
import com.alibaba.android.babylon.biz.upgrade.SlideForNewVersionActivity;

import java.lang.reflect.Field;

import unnamed.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start from the launcher: splash, permission check, intro slides, sign-in. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTests.servers();
        // a first start of a fresh install: no one signed in, no version recorded (the preferences
        // that the program keeps from an earlier test's application are emptied), no splash run yet
        PreferenceUtils.getInstance().getEditor().clear().commit();
        Field initialized = InitActivity.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    /** Starts the activity that the manifest names for the launcher, as the home screen does. */
    private static InitActivity launchFromHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppTests.app().getPackageName());
        ResolveInfo found = AppTests.app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        return AppTests.launch(launcher);
    }

    @Test
    public void firstStartGoesFromTheSplashThroughTheSlidesToTheSignIn() {
        InitActivity init = launchFromHome();
        assertTrue(AppTests.shownTexts(init).contains("Selrovel"));
        String[] asked = AppTests.answerPermissions(init, true);
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        SlideForNewVersionActivity slides = AppTests.follow(SlideForNewVersionActivity.class);
        assertTrue(init.isFinishing());
        AppTests.click(slides, R.id.j6);
        PhoneLoginActivity login = AppTests.follow(PhoneLoginActivity.class);
        assertTrue(login.findViewById(R.id.s8).isShown());

        // the push link, opened at the start, is bound to Ann once she signs in: her chats come
        AppTests.runServices();
        AppTests.type(login, R.id.s8, "13800000001");
        AppTests.click(login, R.id.kh);
        AppTests.waitFor("the password field", () -> login.findViewById(R.id.kk).isShown());
        AppTests.type(login, R.id.kk, "ann-pass-1");
        AppTests.click(login, R.id.g6);
        MainActionBarActivity main = AppTests.follow(MainActionBarActivity.class);
        AppTests.waitServed("Ann's chats", () -> {
            android.support.v4.app.Fragment chats = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.m9 + ":0");
            return chats != null && chats.getView() != null && AppTests.shownTexts(chats.getView()).contains("Bob");
        });
    }

    @Test
    public void aDeniedPermissionShowsTheRationaleWhoseConfirmAsksAgain() {
        InitActivity init = launchFromHome();
        // once the person has denied, the system lets the program explain why it asks
        AppTests.waitFor("the first request", () -> shadowOf(init).getLastRequestedPermission() != null);
        shadowOf(AppTests.app().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        String[] first = AppTests.answerPermissions(init, false);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertTrue(AppTests.shownTexts(dialog.getWindow().getDecorView())
                .startsWith(init.getString(R.string.bg)));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertArrayEquals(first, AppTests.answerPermissions(init, true));
        AppTests.nextStarted(SlideForNewVersionActivity.class);
    }

    @Test
    public void permissionsDeniedForGoodGoOnWithoutThem() {
        InitActivity init = launchFromHome();
        AppTests.answerPermissions(init, false);
        // no rationale may be shown any more: no dialog, and the start goes on
        assertNull(ShadowDialog.getLatestDialog());
        AppTests.nextStarted(SlideForNewVersionActivity.class);
        assertTrue(init.isFinishing());
    }
}
