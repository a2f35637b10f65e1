package com.alibaba.android.babylon.biz.upgrade;

import static com.alibaba.android.babylon.AppTests.click;
import static com.alibaba.android.babylon.AppTests.nextStarted;
import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.login.PhoneLoginActivity;
import com.alibaba.android.babylon.biz.login.RegisterPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch video, then the ways in. The video file is not in this build's assets, so the player
 * has nothing to play; the screen moves on after its two seconds all the same.
 */
@RunWith(RobolectricTestRunner.class)
public class LauchVideoActivityTest {

    @Before
    public void setUp() {
        servers();
        // a first start: nobody signed in, no video played (the program's static state outlives a test)
        new unnamed.LogoutHandler(AppTests.app()).clearSession();
        unnamed.PreferenceUtils.getInstance().put("have_play_video2_6.6.2", false);
    }

    private LauchVideoActivity open() {
        return AppTests.launch(new Intent(AppTests.app(), LauchVideoActivity.class));
    }

    @Test
    public void theVideoGivesWayToTheSignInOnce() {
        LauchVideoActivity first = open();
        assertTrue(first.getSupportFragmentManager().findFragmentById(R.id.j1) instanceof LauchVideoFragment);
        assertFalse(first.findViewById(R.id.j3).isShown());
        waitFor("the ways in", () -> first.findViewById(R.id.j3).isShown());
        click(first, R.id.j6);
        nextStarted(PhoneLoginActivity.class);
        assertTrue(first.isFinishing());

        // the video was played: the next time the ways in show at once, over the picture
        LauchVideoActivity again = open();
        assertTrue(again.findViewById(R.id.j3).isShown() && again.findViewById(R.id.j2).isShown());
        click(again, R.id.j5);
        nextStarted(RegisterPhoneActivity.class);
    }
}
