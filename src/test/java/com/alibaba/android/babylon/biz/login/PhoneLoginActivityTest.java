package com.alibaba.android.babylon.biz.login;

import static com.alibaba.android.babylon.AppTests.click;
import static com.alibaba.android.babylon.AppTests.follow;
import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.type;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserSession;

/** Signing in by phone: the number first, then its password, or the code sent to a new number. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

    @Before
    public void setUp() {
        servers().reset();
    }

    private PhoneLoginActivity open(String phone) {
        PhoneLoginActivity.start(AppTests.caller());
        PhoneLoginActivity screen = follow(PhoneLoginActivity.class);
        type(screen, R.id.s8, phone);
        click(screen, R.id.kh);
        return screen;
    }

    @Test
    public void signInByNumberAndPassword() {
        assertNotNull(AppTests.signIn("13800000002", "bob-pass-2"));
        assertEquals("10002", UserSession.getInstance().getUid());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        PhoneLoginActivity screen = open("13800000002");
        waitFor("the password field", () -> screen.findViewById(R.id.kk).isShown());
        type(screen, R.id.kk, "not-bobs");
        click(screen, R.id.g6);
        waitFor("the refusal", () -> "The password is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(screen.findViewById(R.id.g6).isEnabled());
    }

    @Test
    public void emptyNumberSendsNothing() {
        PhoneLoginActivity screen = open("");
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.kh).isShown());
        assertEquals(null, shadowStarted());
    }

    private static Object shadowStarted() {
        return org.robolectric.Shadows.shadowOf(AppTests.app()).getNextStartedActivity();
    }

    @Test
    public void aNewNumberGetsACodeAndRegisters() {
        open("13800000055");
        ValidateCodeActivity validate = follow(ValidateCodeActivity.class);
        type(validate, R.id.ah2, servers().sentCode("13800000055"));
        // coming from the sign-in, the terms are asked for here
        click(validate, R.id.ah4);
        assertEquals(validate.getString(R.string.d2), ShadowToast.getTextOfLatestToast());
        ((CheckBox) validate.findViewById(R.id.ad6)).setChecked(true);
        click(validate, R.id.ah4);

        RegisterPhoneActivityTest.passwordAndProfile("lee-pass-5", "Lee", 0);
        assertEquals("Lee", UserSession.getInstance().getName());
        assertEquals("male", servers().ask(UserSession.getInstance().getUid(), "/user/profile/get")
                .replaceAll(".*\"gender\":\"([a-z]*)\".*", "$1"));
    }
}
