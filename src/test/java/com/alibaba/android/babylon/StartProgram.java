package com.alibaba.android.babylon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alibaba.android.babylon.biz.login.PhoneLoginActivity;
import com.alibaba.android.babylon.biz.upgrade.SlideForNewVersionActivity;
import com.selvanix.musicapi.MusicApiStandIn;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command, not a test (surefire runs it only when it is named):
 * {@code mvn -q test -Dtest=StartProgram [-Daccount=13800000001 -Dpassword=ann-pass-1] [-Dlog=true]}.
 * It starts the stand-in servers, then the program under Robolectric from the launcher intent that the
 * manifest declares, as a device would, and prints each screen it reaches: the activity and the texts it
 * shows. It acts as a person: it allows the permissions the program asks for, and with an account and
 * password it goes from the intro slides to the phone sign-in screen, types them and signs in, then
 * goes on to the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    private final String account = System.getProperty("account", "");
    private final String password = System.getProperty("password", "");
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        AppTests.servers();
        MusicApiStandIn.start(AppTests.app());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppTests.app().getPackageName());
        ResolveInfo found = AppTests.app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        Activity screen = AppTests.launch(launcher);
        for (int step = 0; step < 10 && screen != null; step++) {
            settle();
            print(screen);
            screen = act(screen);
        }
    }

    /** What a person does on the screen; the screen the program then starts, or null to stop. */
    private Activity act(Activity screen) {
        if (screen instanceof SlideForNewVersionActivity && account.isEmpty()) {
            AppTests.click(screen, R.id.j6);
        } else if (screen instanceof SlideForNewVersionActivity) {
            AppTests.click(screen, R.id.j6);
        } else if (screen instanceof PhoneLoginActivity) {
            if (account.isEmpty()) {
                return null;
            }
            AppTests.type(screen, R.id.s8, account);
            AppTests.click(screen, R.id.kh);
            AppTests.waitFor("the password field", () -> screen.findViewById(R.id.kk).isShown());
            AppTests.type(screen, R.id.kk, password);
            AppTests.click(screen, R.id.g6);
        }
        return nextScreen(screen);
    }

    private Activity nextScreen(Activity screen) {
        long deadline = System.currentTimeMillis() + 10000;
        ShadowActivity shadow = shadowOf(screen);
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            AppTests.runServices();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                String[] asked = request.requestedPermissions;
                System.out.println("  (allows " + Arrays.toString(asked) + ")");
                shadowOf(AppTests.app()).grantPermissions(asked);
                int[] granted = new int[asked.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                screen.onRequestPermissionsResult(request.requestCode, asked, granted);
            }
            Intent next = shadowOf(AppTests.app()).getNextStartedActivity();
            if (next != null && AppTests.target(next) != null) {
                return AppTests.launch(next);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /** The screen's first seconds: what it loads comes, and the services the program starts run, as the system runs them. */
    private static void settle() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            AppTests.runServices();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        for (String line : AppTests.shownTexts(screen).split("\n")) {
            if (!line.isEmpty()) {
                System.out.println("   " + line);
            }
        }
    }
}
