package com.alibaba.android.babylon;

import static com.alibaba.android.babylon.AppTests.servers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.view.View;

import com.alibaba.android.babylon.biz.setting.AboutActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.CrashHandler3;
import unnamed.HotPatchLoader;
import unnamed.FileUtils;

/** What the application sets up at its start: the crash log, the hot patches. */
@RunWith(RobolectricTestRunner.class)
public class BBLApplicationTest {

    private static final String GROUP = "android_selrovel_hotpatch";

    @Before
    public void setUp() {
        servers();
    }

    /** The crash reports the stand-in holds, as one text. */
    private static String crashReports() {
        StringBuilder text = new StringBuilder();
        for (Object report : JSON.parseArray(servers().reports("report"))) {
            if ("/internal/report/crash".equals(((JSONObject) report).getString("path"))) {
                text.append(((JSONObject) report).getString("msg"));
            }
        }
        return text.toString();
    }

    @Test
    public void anUncaughtExceptionIsLoggedReportedAndEndsTheProcess() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler3);
        AppTests.signIn("13800000001", "ann-pass-1");
        // the phone's storage mounted, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(FileUtils.getAppDir(AppTests.app()), "crash.log");
        // the handler ends the process (killProcess, then System.exit): here the exit is refused
        SecurityManager refuseExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the test's process goes on");
            }
        };
        System.setSecurityManager(refuseExit);
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("the test's crash");
            });
            crashing.start();
            crashing.join(AppTests.WAIT_MS);
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the log (device info and stack) reaches the server, which holds it, and is then deleted
        AppTests.waitFor("the crash reported", () -> crashReports().contains("the test's crash"));
        String report = crashReports();
        assertTrue(report, report.contains("IllegalStateException") && report.contains(android.os.Build.MODEL));
        AppTests.waitFor("the reported log deleted", () -> !log.exists());
    }

    @Test
    public void aHotPatchThatTheServerNamesIsDownloadedAndRecorded() throws Exception {
        HotPatchLoader patches = HotPatchLoader.getInstance();
        ShadowStatFs.registerStats(AppTests.app().getFilesDir(), 1 << 16, 1 << 16, 1 << 16);
        AboutActivity.start(AppTests.caller());
        View logo = AppTests.follow(AboutActivity.class).findViewById(R.id.e0);
        // on the mobile network, a long press on the about screen's logo asks: the server names none
        // (its patch goes over wifi), none is loaded
        logo.performLongClick();
        AppTests.waitFor("the mobile network's patch query answered", () -> servers().reports("hotpatch-query").contains("\"netStatus\":\"1\""));
        assertFalse(servers().reports("hotpatch-query").contains("\"named\""));
        assertEquals("", patches.getPatchVersion(GROUP));
        assertNull(patches.getClassLoader(GROUP));

        // on wifi, asked again: the patch is named, downloaded, recorded and opened
        ConnectivityManager network = (ConnectivityManager) AppTests.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        logo.performLongClick();
        AppTests.waitFor("the patch recorded and opened",
                () -> "2".equals(patches.getPatchVersion(GROUP)) && patches.getClassLoader(GROUP) != null);

        // a downloaded file handed over with no checksum is not recorded
        File unchecked = new File(AppTests.app().getFilesDir(), "unchecked.apk");
        Files.write(unchecked.toPath(), "not checked".getBytes());
        patches.loadPatch(GROUP, unchecked.getPath(), "3", null, false);
        assertEquals("2", patches.getPatchVersion(GROUP));
    }
}
