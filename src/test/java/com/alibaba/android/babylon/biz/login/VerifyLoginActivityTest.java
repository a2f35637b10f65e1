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

import android.content.Intent;
import android.widget.ImageView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.LogoutHandler;
import unnamed.UserSession;

/** After three wrong passwords the server asks for the characters of a picture as well. */
@RunWith(RobolectricTestRunner.class)
public class VerifyLoginActivityTest {

    private LoginActivity screen;

    @Before
    public void setUp() {
        servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
        new LogoutHandler(AppTests.app()).clearSession();
        LoginActivity.start(AppTests.caller());
        screen = follow(LoginActivity.class);
        for (int i = 0; i < 3; i++) {
            type(screen, R.id.g5, "wrong-" + i);
            click(screen, R.id.g6);
            waitFor("the refusal", () -> "The password is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                    && screen.findViewById(R.id.g6).isEnabled());
            ShadowToast.reset();
        }
    }

    /** The fourth attempt, with the right password, opens the image check. */
    private VerifyLoginActivity check() {
        type(screen, R.id.g5, "ann-pass-1");
        click(screen, R.id.g6);
        Intent opened = nextStarted(VerifyLoginActivity.class);
        VerifyLoginActivity verify = AppTests.launch(opened);
        ImageView picture = verify.findViewById(R.id.ah9);
        waitFor("the picture", () -> picture.getDrawable() != null);
        return verify;
    }

    @Test
    public void theCharactersOfThePictureLetTheSignInThrough() {
        VerifyLoginActivity verify = check();
        String shown = servers().shownCode(verify.getIntent().getStringExtra("sessionId"));
        assertNotNull(shown);
        type(verify, R.id.ah8, shown);
        click(verify, R.id.ah4);
        nextStarted(MainActionBarActivity.class);
        assertEquals("10001", UserSession.getInstance().getUid());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void emptyCharactersSendNothingAndWrongOnesAreRefused() {
        VerifyLoginActivity verify = check();
        click(verify, R.id.ah4);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.ah8, "zzzz");
        click(verify, R.id.ah4);
        waitFor("the refusal", () -> "The characters do not match the picture".equals(
                String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(!UserSession.getInstance().isLoggedIn());
    }
}
