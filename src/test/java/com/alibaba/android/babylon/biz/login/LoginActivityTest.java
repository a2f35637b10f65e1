package com.alibaba.android.babylon.biz.login;

import static com.alibaba.android.babylon.AppTests.click;
import static com.alibaba.android.babylon.AppTests.follow;
import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.type;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LogoutHandler;
import unnamed.UserSession;

/** Signing in again on the login screen, to the account the session keeps, with its password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        servers();
        // signed in once by phone, then signed out: the session keeps the account, not the token
        assertNotNull(AppTests.signIn("13800000001", "ann-pass-1"));
        new LogoutHandler(AppTests.app()).clearSession();
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    private LoginActivity open() {
        LoginActivity.start(AppTests.caller());
        return follow(LoginActivity.class);
    }

    @Test
    public void signInWithPasswordKeepsTokenAndOpensMainTabs() {
        LoginActivity screen = open();
        assertTrue(AppTests.shownTexts(screen).contains("Ann"));
        type(screen, R.id.g5, "ann-pass-1");
        click(screen, R.id.g6);
        AppTests.nextStarted(MainActionBarActivity.class);
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("10001", UserSession.getInstance().getUid());
        // the token kept is one the server knows: it answers Ann's own profile
        String me = servers().ask(null, "/user/profile/get", "access_token", UserSession.getInstance().getAccessToken());
        assertTrue(me, me.contains("Ann"));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        LoginActivity screen = open();
        type(screen, R.id.g5, "not-her-password");
        click(screen, R.id.g6);
        waitFor("the refusal", () -> "The password is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(screen.findViewById(R.id.g6).isEnabled());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnythingIsSent() {
        LoginActivity screen = open();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        click(screen, R.id.g6);
        assertEquals(screen.getString(R.string.ui), ShadowToast.getTextOfLatestToast());
        // no sign-in started: no progress shown, the button stays usable
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertTrue(screen.findViewById(R.id.g6).isEnabled());
    }
}
