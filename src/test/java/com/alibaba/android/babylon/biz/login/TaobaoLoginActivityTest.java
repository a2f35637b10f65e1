package com.alibaba.android.babylon.biz.login;

import static com.alibaba.android.babylon.AppTests.click;
import static com.alibaba.android.babylon.AppTests.follow;
import static com.alibaba.android.babylon.AppTests.nextStarted;
import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.LogoutHandler;
import unnamed.UserSession;

/** The partner-account screens: signing in by the account's name, or by the phone's account, and authorizing another app. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoLoginActivityTest {

    @Before
    public void setUp() {
        servers().reset();
        new LogoutHandler(AppTests.app()).clearSession();
    }

    @Test
    public void signInByAccountNameAndPassword() {
        TaobaoLoginActivity.start(AppTests.caller());
        TaobaoLoginActivity screen = follow(TaobaoLoginActivity.class);
        type(screen, R.id.g4, "ann");
        type(screen, R.id.g5, "ann-pass-1");
        click(screen, R.id.g6);
        nextStarted(MainActionBarActivity.class);
        assertEquals("10001", UserSession.getInstance().getUid());
    }

    /** A partner's account new to the app goes to its profile step; the profile sent makes its account, signed in. */
    @Test
    public void aNewPartnerAccountCompletesItsProfileAndIsSignedIn() {
        TaobaoLoginActivity.start(AppTests.caller());
        TaobaoLoginActivity screen = follow(TaobaoLoginActivity.class);
        type(screen, R.id.g4, "dan_shop");
        type(screen, R.id.g5, "dan-pass-4");
        click(screen, R.id.g6);
        TaobaoSettingProfileActivity profile = follow(TaobaoSettingProfileActivity.class);
        type(profile, R.id.ll, "Dan");
        click(profile, R.id.lm);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(profile, R.id.lp);
        nextStarted(MainActionBarActivity.class);
        String uid = UserSession.getInstance().getUid();
        assertEquals("Dan", JSON.parseObject(servers().ask(uid, "/user/profile/get")).getString("name"));
    }

    @Test
    public void anEmptyAccountOrPasswordSendsNothing() {
        TaobaoLoginActivity.start(AppTests.caller());
        TaobaoLoginActivity screen = follow(TaobaoLoginActivity.class);
        click(screen, R.id.g6);
        assertEquals(screen.getString(R.string.qr), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.g4, "ann");
        click(screen, R.id.g6);
        assertEquals(screen.getString(R.string.ui), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.g6).isEnabled());
    }

    @Test
    public void signInToThePhonesAccountWithItsPassword() {
        TaobaoLoginFromPhoneActivity.start(AppTests.caller(), "Bob", "+86-13800000002");
        TaobaoLoginFromPhoneActivity screen = follow(TaobaoLoginFromPhoneActivity.class);
        assertTrue(AppTests.shownTexts(screen).contains("Bob"));
        type(screen, R.id.g_, "bob-pass-2");
        click(screen, R.id.g6);
        nextStarted(MainActionBarActivity.class);
        assertEquals("10002", UserSession.getInstance().getUid());
    }

    @Test
    public void authorizingAnotherAppAsksForASignInFirst() {
        Intent asked = new Intent("com.selrovel.com.game.oauth").setPackage(AppTests.app().getPackageName())
                .putExtra("client_id", "game-1").putExtra("scheme", "game1");
        org.robolectric.android.controller.ActivityController<EmpowerActivity> controller =
                org.robolectric.Robolectric.buildActivity(EmpowerActivity.class, asked).setup();
        EmpowerActivity empower = controller.get();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请先登录"));
        Intent login = nextStarted(LoginActivity.class);
        assertEquals(asked.getAction(), ((Intent) login.getParcelableExtra("jumpParam")).getAction());

        // signed in, the person comes back to the authorization page, which now loads
        AppTests.signIn("13800000001", "ann-pass-1");
        controller.pause().stop().restart();
        ShadowWebView page = shadowOf((android.webkit.WebView) empower.findViewById(R.id.zu));
        assertEquals("https://api.service.example/oauth/sso/authorize.htm?client_id=game-1&access_token="
                + UserSession.getInstance().getAccessToken(), page.getLastLoadedUrl());
    }
}
