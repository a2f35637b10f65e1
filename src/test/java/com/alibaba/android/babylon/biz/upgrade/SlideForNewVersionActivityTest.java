package com.alibaba.android.babylon.biz.upgrade;

import static com.alibaba.android.babylon.AppTests.click;
import static com.alibaba.android.babylon.AppTests.follow;
import static com.alibaba.android.babylon.AppTests.nextStarted;
import static com.alibaba.android.babylon.AppTests.servers;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.login.PhoneLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The welcome screen a new install shows before anything else: on to the sign-in, or in for one signed in. */
@RunWith(RobolectricTestRunner.class)
public class SlideForNewVersionActivityTest {

    @Before
    public void setUp() {
        servers();
    }

    @Test
    public void aNewInstallGoesOnToThePhoneSignIn() {
        new unnamed.LogoutHandler(AppTests.app()).clearSession(); // nobody signed in (the session outlives a test)
        SlideForNewVersionActivity.launch(AppTests.caller());
        SlideForNewVersionActivity welcome = follow(SlideForNewVersionActivity.class);
        assertTrue(welcome.findViewById(R.id.j4).isShown());
        assertFalse(welcome.findViewById(R.id.j7).isShown());
        click(welcome, R.id.j6);
        PhoneLoginActivity phone = follow(PhoneLoginActivity.class);
        assertTrue(phone.findViewById(R.id.s8).isShown());
    }

    @Test
    public void oneStillSignedInGoesIn() {
        AppTests.signIn("13800000001", "ann-pass-1");
        SlideForNewVersionActivity.launch(AppTests.caller());
        SlideForNewVersionActivity welcome = follow(SlideForNewVersionActivity.class);
        assertFalse(welcome.findViewById(R.id.j4).isShown());
        click(welcome, R.id.j7);
        nextStarted(MainActionBarActivity.class);
    }
}
