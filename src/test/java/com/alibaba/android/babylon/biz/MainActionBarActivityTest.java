package com.alibaba.android.babylon.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FindFriendsActivity;
import com.alibaba.android.babylon.biz.home.MoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main tabs and the drawer menu of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainActionBarActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
    }

    /** The texts the tab's page shows (the pager keeps every tab's fragment under its tag). */
    private static String tab(MainActionBarActivity main, int index) {
        Fragment page = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.m9 + ":" + index);
        return page == null || page.getView() == null ? "" : AppTests.shownTexts(page.getView());
    }

    @Test
    public void signedInUserSeesHerChatsContactsDiscoverMeAndTheDrawerMenu() {
        MainActionBarActivity main = AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        // the push service the program started connects and receives the stored conversation
        AppTests.runServices();
        AppTests.waitFor("Ann's conversation with Bob", () -> tab(main, 0).contains("Bob"));

        AppTests.click(main, R.id.amx);
        assertEquals(3, main.getCurrentTab());
        assertTrue(tab(main, 3).startsWith("Ann\n"));

        DrawerLayout drawer = main.findViewById(R.id.main_drawer);
        drawer.openDrawer(Gravity.START, false);
        Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.main_drawer_menu);
        AppTests.waitFor("the drawer menu", () -> AppTests.shownTexts(menu.getView()).startsWith("Ann\nFind friends\n"));
        AppTests.click(main, R.id.a0k);
        AppTests.nextStarted(FindFriendsActivity.class);
        AppTests.click(main, R.id.a0o);
        AppTests.follow(MoreActivity.class);
    }
}
