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

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.LogoutHandler;
import unnamed.UserSession;

/** A forgotten password, reset with a code sent to the account's phone. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordLoginActivityTest {

    @Before
    public void setUp() {
        servers().reset();
    }

    @After
    public void tearDown() {
        servers().reset();
    }

    @Test
    public void resetWithTheCodeSentThenSignedInWithTheNewPassword() {
        PhoneLoginActivity.start(AppTests.caller());
        PhoneLoginActivity phone = follow(PhoneLoginActivity.class);
        type(phone, R.id.s8, "13800000001");
        click(phone, R.id.kh);
        waitFor("the password panel", () -> phone.findViewById(R.id.kl).isShown());
        click(phone, R.id.kl);

        ValidateCodeActivity validate = follow(ValidateCodeActivity.class);
        String code = servers().sentCode("13800000001");
        assertNotNull(code);
        type(validate, R.id.ah2, code);
        click(validate, R.id.ah4);

        ForgetPasswordLoginActivity reset = follow(ForgetPasswordLoginActivity.class);
        type(reset, R.id.aki, "ann-new-pass");
        type(reset, R.id.akk, "ann-new-pass");
        click(reset, R.id.akl);
        nextStarted(MainActionBarActivity.class);
        assertEquals("10001", UserSession.getInstance().getUid());

        // the server holds the new password: signing in with it works
        new LogoutHandler(AppTests.app()).clearSession();
        assertNotNull(AppTests.signIn("13800000001", "ann-new-pass"));
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void aNumberWithoutAccountIsRefusedAndNoCodeIsSent() {
        PhoneLoginActivity.startWithType(AppTests.caller(), 1);
        PhoneLoginActivity phone = follow(PhoneLoginActivity.class);
        type(phone, R.id.s8, "13800000099");
        click(phone, R.id.kh);
        waitFor("the refusal", () -> "No account uses this phone number".equals(
                String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(null, servers().sentCode("13800000099"));
    }
}
