package com.alibaba.android.babylon.biz.setting;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.ChoosePeopleActivity;
import com.alibaba.android.babylon.biz.login.LoginActivity;
import com.alibaba.android.babylon.biz.login.ProtocolActivity;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.ConnectionVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.FileUtils;
import unnamed.GlobalCache;
import unnamed.PreferenceUtils;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        servers().reset();
        signIn("13800000001", "ann-pass-1");
    }

    private static SettingActivity settings() {
        SettingActivity.start(caller());
        return follow(SettingActivity.class);
    }

    private static PrivacyActivity privacy() {
        click(settings(), R.id.ae_);
        return follow(PrivacyActivity.class);
    }

    private static boolean holds(String path, String uid) {
        return JSON.parseArray(servers().ask("10001", path)).toJSONString().contains("\"" + uid + "\"");
    }

    /** Adds Bob to the list through the member picker, then removes him again, as a person would. */
    private static void addAndRemoveBob(PrivacySettingActivity list, String path) {
        GridView grid = list.findViewById(R.id.f7);
        waitFor("the grid", () -> grid.isShown() && grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);
        // the member picker is app-common's screen: it hands the chosen friends back as it does
        Intent picker = nextStarted(ChoosePeopleActivity.class);
        assertTrue(picker.getBooleanExtra("launchForResult", false));
        ConnectionVO bob = new ConnectionVO();
        bob.setId("10002");
        bob.setName("Bob");
        GlobalCache.connections.add(bob);
        shadowOf(list).callOnActivityResult(10003, Activity.RESULT_OK, null);
        waitFor("Bob held", () -> holds(path, "10002"));
        waitFor("Bob shown", () -> shownTexts(list).contains("Bob"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(null, 0, 0);
        waitFor("Bob no longer held", () -> !holds(path, "10002"));
        waitFor("Bob no longer shown", () -> !shownTexts(list).contains("Bob"));
    }

    @Test
    public void privacyTogglesAreHeldByTheServer() {
        PrivacyActivity privacy = privacy();
        SettingItemView onlyNear = privacy.findViewById(R.id.aca);
        assertFalse(onlyNear.isChecked());
        click(privacy, R.id.aca);
        waitFor("the setting held", () -> JSON.parseObject(servers().ask("10001", "/internal/usersetting/privacy_settings"))
                .getBooleanValue("onlySmFriend"));
        waitFor("the box checked", onlyNear::isChecked);
        PrivacyActivity again = privacy();
        waitFor("the setting shown", () -> ((SettingItemView) again.findViewById(R.id.aca)).isChecked());
    }

    @Test
    public void blackListAddsAndRemovesAUser() {
        PrivacyActivity privacy = privacy();
        click(privacy, R.id.v2);
        addAndRemoveBob(follow(BlackListActivity.class), "/internal/usersetting/blockuserlist");
    }

    @Test
    public void hiddenListAddsAndRemovesAUser() {
        PrivacyActivity privacy = privacy();
        click(privacy, R.id.v3);
        addAndRemoveBob(follow(HideListActivity.class), "/internal/usersetting/hideuserlist");
    }

    @Test
    public void chatFontSizeAndEarphoneModeAreKept() {
        ChatEnvSettingActivity chat;
        click(settings(), R.id.aea);
        chat = follow(ChatEnvSettingActivity.class);
        SettingItemView earphone = chat.findViewById(R.id.os);
        boolean before = earphone.isChecked();
        click(chat, R.id.os);
        assertEquals(!before, earphone.isChecked());

        clickText(chat, chat.getString(R.string.f4));
        ChatFontSizeSettingActivity font = follow(ChatFontSizeSettingActivity.class);
        assertTrue(((SettingItemView) font.findViewById(R.id.ow)).isChecked());
        click(font, R.id.ox);
        ChatFontSizeSettingActivity.start(caller());
        ChatFontSizeSettingActivity again = follow(ChatFontSizeSettingActivity.class);
        assertTrue(((SettingItemView) again.findViewById(R.id.ox)).isChecked());
        assertFalse(((SettingItemView) again.findViewById(R.id.ow)).isChecked());
        android.widget.TextView chatText = new android.widget.TextView(again);
        ChatFontSizeSettingActivity.applyPreferredFontSize(chatText);
        assertEquals(((SettingItemView) again.findViewById(R.id.ox)).getSettingNameText().getTextSize(), chatText.getTextSize(), 0.01f);
    }

    @Test
    public void pushSettingsAreHeldByTheServer() {
        SettingActivity settings = settings();
        clickText(settings, settings.getString(R.string.a50));
        SystemSettingActivity push = follow(SystemSettingActivity.class);
        SettingItemView comments = push.findViewById(R.id.a7w);
        waitFor("the server's settings", comments::isChecked);
        click(push, R.id.a7w);
        waitFor("comments off on the server", () -> !remind().getBooleanValue("comment"));
        waitFor("comments off", () -> !comments.isChecked());

        // all reminders off: the server is told so for each row, and the rows then ignore taps
        click(push, R.id.a7r);
        SettingItemView chat = push.findViewById(R.id.a7v);
        waitFor("chat off on the server", () -> !remind().getBooleanValue("chat"));
        waitFor("chat off", () -> !chat.isChecked());
        click(push, R.id.a7v);
        waitFor("a while", () -> true);
        assertFalse(chat.isChecked());
        assertFalse(remind().getBooleanValue("chat"));
    }

    /** A remind row tapped twice before the server answers shows what the server then holds. */
    @Test
    public void aRemindRowTappedTwiceShowsTheServersState() {
        SettingActivity settings = settings();
        clickText(settings, settings.getString(R.string.a50));
        SystemSettingActivity push = follow(SystemSettingActivity.class);
        SettingItemView comments = push.findViewById(R.id.a7w);
        waitFor("the server's settings", comments::isChecked);
        comments.performClick();
        comments.performClick();
        waitFor("comments off on the server", () -> !remind().getBooleanValue("comment"));
        long answered = System.currentTimeMillis() + 1000;
        waitFor("both answers", () -> System.currentTimeMillis() > answered);
        assertFalse(comments.isChecked());
    }

    private static com.alibaba.fastjson.JSONObject remind() {
        return JSON.parseObject(servers().ask("10001", com.selrovel.sdk.android.support.APIUrls.urls.get("internal.6")));
    }

    @Test
    public void clearingTheAudioCacheEmptiesIt() throws Exception {
        SettingActivity settings = settings();
        File audio = new File(FileUtils.getAudioCacheDir(settings), "voice.amr");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[1024 * 1024]);
        }
        click(settings, R.id.h5);
        ClearSdCardCacheActivity clear = follow(ClearSdCardCacheActivity.class);
        waitFor("the audio cache size", () -> shownTexts(clear).contains("(1.00MB)"));
        click(clear, R.id.h6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the audio cache emptied", () -> !audio.exists() && !shownTexts(clear).contains("(1.00MB)"));
    }

    @Test
    public void aboutOpensTheTermsButNotTheDevSettingsOfThisBuild() {
        click(settings(), R.id.aed);
        AboutActivity about = follow(AboutActivity.class);
        click(about, R.id.e2);
        ProtocolActivity terms = follow(ProtocolActivity.class);
        assertTrue(shownTexts(terms), shownTexts(terms).contains(terms.getString(R.string.zc)));
        for (int i = 0; i < 6; i++) {
            click(about, R.id.e0);
        }
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            assertNotEquals(DevSettingActivity.class.getName(), target(next));
        }
    }

    @Test
    public void devSettingsRefuseABadAddress() {
        DevSettingActivity dev = launch(new Intent(caller(), DevSettingActivity.class));
        android.widget.EditText api = dev.findViewById(R.id.uk).findViewById(R.id.uj);
        api.setText("no port here");
        dev.findViewById(R.id.uk).findViewById(R.id.uj).getOnFocusChangeListener().onFocusChange(api, false);
        waitFor("the refusal", () -> "数据格式错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        api.setText("127.0.0.1:8080");
        api.getOnFocusChangeListener().onFocusChange(api, false);
        waitFor("the address kept", () -> "127.0.0.1:8080".equals(PreferenceUtils.getInstance().getStringWithDefault(DevSettingActivity.apiBindKey, null)));
    }

    /** The update check against the stand-in's release: the app's own version offers nothing, a newer one the upgrade. */
    @Test
    public void updateCheckOffersOnlyANewerVersion() {
        SettingActivity settings = settings();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        servers().release("1.0");
        settings.findViewById(R.id.aec).performClick();
        assertTrue(checking());
        waitFor("the check answered", () -> !checking());
        assertSame(before, ShadowDialog.getLatestDialog());

        servers().release("1.0.1");
        click(settings, R.id.aec);
        waitFor("the offer", () -> ShadowDialog.getLatestDialog() != before);
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(offer.getWindow().getDecorView()).contains(settings.getString(R.string.ai)));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the download", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && settings.getString(R.string.ah).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        waitFor("the package in the app's own folder", () -> new File(settings.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "selrovel_1.0.1.apk").exists());
    }

    /** Whether the update check's loading popup shows. */
    private static boolean checking() {
        return android.view.WindowManagerGlobal.getInstance().getWindowViews().stream().anyMatch(view -> view.findViewById(R.id.r_) != null);
    }

    @Test
    public void signingOutClearsTheSessionAndOpensTheLoginScreen() {
        assertTrue(UserSession.getInstance().isLoggedIn());
        SettingActivity settings = settings();
        click(settings, R.id.r2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        nextStarted(LoginActivity.class);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }
}
