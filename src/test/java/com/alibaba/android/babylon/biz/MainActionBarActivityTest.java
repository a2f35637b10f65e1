package com.alibaba.android.babylon.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FindFriendsActivity;
import com.alibaba.android.babylon.biz.discover.DiscoverSquareFragmentNew;
import com.alibaba.android.babylon.biz.event.activity.MyEventFlowActivity;
import com.alibaba.android.babylon.biz.moment.activity.MomentActivity;
import com.alibaba.android.babylon.biz.profile.activity.EditProfileActivity;
import com.alibaba.android.babylon.biz.setting.SettingActivity;
import com.alibaba.android.babylon.biz.home.ActionBarTabCategory;
import com.alibaba.android.babylon.biz.home.MainTab;
import com.alibaba.android.babylon.biz.home.MoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ActivityLauncher;
import unnamed.PreferenceUtils;

/** The main tabs and the drawer menu of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainActionBarActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        AppTests.freshStart();
    }

    /** The texts the tab's page shows (the pager keeps every tab's fragment under its tag). */
    private static String tab(MainActionBarActivity main, int index) {
        Fragment page = page(main, index);
        return page == null || page.getView() == null ? "" : AppTests.shownTexts(page.getView());
    }

    private static Fragment page(MainActionBarActivity main, int index) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.m9 + ":" + index);
    }

    @Test
    public void signedInUserSeesHerChatsContactsDiscoverMeAndTheDrawerMenu() {
        MainActionBarActivity main = AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        // the push service the program started connects and receives the stored conversation
        AppTests.runServices();
        AppTests.waitFor("Ann's conversation with Bob", () -> tab(main, 0).contains("Bob"));

        AppTests.click(main, R.id.amm);
        AppTests.waitFor("Ann's friend Bob in the contacts", () -> tab(main, 1).contains("Bob"));
        AppTests.click(main, R.id.amt);
        // the discover page (its content is the feeds part's: event categories, stories, event posts)
        assertEquals(MainTab.DISCOVER.getTabId(), main.getCurrentTab());
        assertTrue(page(main, 2) instanceof DiscoverSquareFragmentNew && page(main, 2).getView().isShown());
        AppTests.click(main, R.id.amx);
        assertEquals(3, main.getCurrentTab());
        assertTrue(tab(main, 3).startsWith("Ann\n"));

        DrawerLayout drawer = main.findViewById(R.id.main_drawer);
        drawer.openDrawer(Gravity.START, false);
        Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.main_drawer_menu);
        AppTests.waitFor("the drawer menu", () -> AppTests.shownTexts(menu.getView()).startsWith("Ann\nFind friends\n"));
        AppTests.click(main, R.id.a0k);
        AppTests.nextStarted(FindFriendsActivity.class);
        AppTests.click(main, R.id.a0l);
        AppTests.nextStarted(MyEventFlowActivity.class);
        AppTests.click(main, R.id.a0m);
        AppTests.nextStarted(MomentActivity.class);
        AppTests.click(main, R.id.a0p);
        AppTests.nextStarted(SettingActivity.class);
        AppTests.click(main, R.id.xj);
        AppTests.nextStarted(EditProfileActivity.class);
        AppTests.click(main, R.id.a0o);
        AppTests.follow(MoreActivity.class);
    }

    @Test
    public void notificationsOpenTheirTabAndASignedOutStartEndsAtOnce() {
        // signed out (the preferences kept from an earlier test's sign-in emptied)
        PreferenceUtils.getInstance().getEditor().clear().commit();
        ActivityLauncher.openNewMainTab(AppTests.caller());
        assertTrue(AppTests.follow(MainActionBarActivity.class).isFinishing());

        AppTests.signIn("13800000001", "ann-pass-1");
        // the update notification opens the me tab, a chat notification the chats
        MainActionBarActivity main = AppTests.launch(new Intent("com.alibaba.android.selrovel.newmaintab")
                .putExtra("menu_category", ActionBarTabCategory.MINE.getId()));
        assertEquals(MainTab.PROFILE.getTabId(), main.getCurrentTab());
        assertTrue(main.findViewById(R.id.amx).isSelected());
        main = AppTests.launch(new Intent("com.alibaba.android.selrovel.newmaintab")
                .putExtra("menu_category", ActionBarTabCategory.CHAT.getId()));
        assertEquals(MainTab.CHAT.getTabId(), main.getCurrentTab());

        // the open main tabs asked by a story's screen (StoryVideoActivity) for the contacts
        main.onNewIntent(new Intent(AppTests.app(), MainActionBarActivity.class)
                .setAction("com.alibaba.android.babylon.ACTION_CHANGE_INDEX").putExtra("tab_index", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainTab.CONTACT.getTabId(), main.getCurrentTab());
    }
}
