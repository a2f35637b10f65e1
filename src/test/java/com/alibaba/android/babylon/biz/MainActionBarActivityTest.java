package com.alibaba.android.babylon.biz;

import static org.junit.Assert.assertTrue;

import com.alibaba.android.babylon.AppTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActionBarActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
    }

    @Test
    public void signedInUserReachesTheTabs() {
        MainActionBarActivity main = AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        System.out.println("SHOWN:\n" + AppTests.shownTexts(main));
        assertTrue(!main.isFinishing());
    }
}
