package com.alibaba.android.babylon.biz.login;

import static com.alibaba.android.babylon.AppTests.click;
import static com.alibaba.android.babylon.AppTests.follow;
import static com.alibaba.android.babylon.AppTests.nextStarted;
import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.type;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.upgrade.SlideForNewVersionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserSession;

/** Registering by phone, in four steps: the number, the code sent to it, a password, a profile. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPhoneActivityTest {

    @Before
    public void setUp() {
        servers().reset();
    }

    private RegisterPhoneActivity open() {
        SlideForNewVersionActivity.launch(AppTests.caller());
        click(follow(SlideForNewVersionActivity.class), R.id.j5);
        return follow(RegisterPhoneActivity.class);
    }

    /** The country picked in the list comes back to the screen that asked for it. */
    private void pickCountry(RegisterPhoneActivity screen, String name) {
        click(screen, R.id.s5);
        Intent asked = nextStarted(ChooseDistrictCodeActivity.class);
        ChooseDistrictCodeActivity list = AppTests.launch(asked);
        ListView countries = list.findViewById(R.id.h2);
        waitFor("the countries", () -> countries.getAdapter() != null);
        assertTrue(AppTests.shownTexts(list).contains("Argentina\n+54"));
        int at = -1;
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if (name.equals(((unnamed.CityEntry) countries.getAdapter().getItem(i)).getName())) {
                at = i;
            }
        }
        assertTrue("no " + name, at >= 0);
        shadowOf(countries).performItemClick(at);
        assertTrue(list.isFinishing());
        shadowOf(screen).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void registerByPhoneThenSignedIn() {
        RegisterPhoneActivity screen = open();
        pickCountry(screen, "United Kingdom");
        assertTrue(AppTests.shownTexts(screen).contains("+44"));
        type(screen, R.id.s8, "7700900123");
        ((CheckBox) screen.findViewById(R.id.ad6)).setChecked(true);
        click(screen, R.id.kh);

        ValidateCodeActivity validate = follow(ValidateCodeActivity.class);
        String code = servers().sentCode("+44-7700900123");
        assertNotNull("no code was sent", code);
        type(validate, R.id.ah2, code);
        click(validate, R.id.ah4);

        passwordAndProfile("kate-pass-3", "Kate", 1);
        assertTrue(UserSession.getInstance().isLoggedIn());
        String uid = UserSession.getInstance().getUid();
        String held = servers().ask(uid, "/user/profile/get", "userId", uid);
        assertTrue(held, held.contains("Kate") && held.contains("\"+44\"") && held.contains("\"7700900123\""));
        assertEquals("Kate", UserSession.getInstance().getName());
    }

    /**
     * The guide after registering (started by its class: no screen of the program opens it): its
     * skip opens the main tabs; finding friends in the contacts only closes it.
     */
    @Test
    public void theGuideAfterRegisteringSkipsToTheMainTabs() {
        Intent intent = new Intent(AppTests.app(), RegisterGuideActivity.class);
        RegisterGuideActivity guide = AppTests.launch(intent);
        assertTrue(AppTests.shownTexts(guide).contains(guide.getString(R.string.ct)));
        AppTests.clickText(guide, guide.getString(R.string.a40));
        nextStarted(MainActionBarActivity.class);
        assertTrue(guide.isFinishing());

        RegisterGuideActivity again = AppTests.launch(intent);
        click(again, R.id.ad5);
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(AppTests.app()).getNextStartedActivity());
    }

    /** The first step done with a Chinese number: the code screen the program then opens. */
    private ValidateCodeActivity codeScreenFor(String phone) {
        RegisterPhoneActivity screen = open();
        type(screen, R.id.s8, phone);
        ((CheckBox) screen.findViewById(R.id.ad6)).setChecked(true);
        click(screen, R.id.kh);
        return follow(ValidateCodeActivity.class);
    }

    @Test
    public void termsNotAcceptedSendNoCode() {
        RegisterPhoneActivity screen = open();
        type(screen, R.id.s8, "13800000077");
        click(screen, R.id.kh);
        assertEquals(screen.getString(R.string.d2), ShadowToast.getTextOfLatestToast());
        assertEquals(null, servers().sentCode("13800000077"));
    }

    @Test
    public void wrongCodeShowsTheServersRefusal() {
        ValidateCodeActivity validate = codeScreenFor("13800000078");
        String code = servers().sentCode("13800000078");
        type(validate, R.id.ah2, code.equals("000000") ? "111111" : "000000");
        click(validate, R.id.ah4);
        waitFor("the refusal", () -> "The validation code is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(!validate.isFinishing());
    }

    @Test
    public void aNumberWithAnAccountOffersToSignInToIt() {
        ValidateCodeActivity validate = codeScreenFor("13800000002");
        type(validate, R.id.ah2, servers().sentCode("13800000002"));
        click(validate, R.id.ah4);
        // (the progress dialog shown while the code is checked comes first)
        waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && validate.getString(R.string.a5h).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        nextStarted(MainActionBarActivity.class);
        assertEquals("10002", UserSession.getInstance().getUid());
    }

    @Test
    public void passwordsOfTheWrongLengthOrNotTheSameAreRefused() {
        WritePasswordActivity.startWithToken(AppTests.caller(), 1, "+86-13800000079", "no-token");
        WritePasswordActivity password = follow(WritePasswordActivity.class);
        type(password, R.id.aki, "short");
        type(password, R.id.akk, "short");
        click(password, R.id.akl);
        assertEquals("密码最少6位，最多16位", ShadowToast.getTextOfLatestToast());
        type(password, R.id.aki, "long-enough-1");
        type(password, R.id.akk, "long-enough-2");
        click(password, R.id.akl);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(AppTests.app()).getNextStartedActivity());
    }

    /** A new account's password, then its name and gender (the gender list's item), and on to the main tabs. */
    static void passwordAndProfile(String password, String name, int gender) {
        WritePasswordActivity screen = follow(WritePasswordActivity.class);
        type(screen, R.id.aki, password);
        type(screen, R.id.akk, password);
        click(screen, R.id.akl);
        TaobaoSettingProfileActivity profile = follow(TaobaoSettingProfileActivity.class);
        type(profile, R.id.ll, name);
        click(profile, R.id.lm);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(gender);
        click(profile, R.id.lp);
        nextStarted(MainActionBarActivity.class);
    }
}
