package com.alibaba.android.babylon.biz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.discover.DiscoverSquareFragmentNew;
import com.alibaba.android.babylon.biz.home.ActionBarTabCategory;
import com.alibaba.android.babylon.biz.home.BaseTabFragment;
import com.alibaba.android.babylon.biz.home.InitUtils;
import com.alibaba.android.babylon.biz.home.MainTab;
import com.alibaba.android.babylon.biz.home.TabPageAdapter;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;
import com.duanqu.qupai.media.LibraryLoader;

import java.util.Map;

import unnamed.BackPressInterceptor;
import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.DisplayUtils;
import unnamed.EmotionPackages;
import unnamed.HotPatchManager;
import unnamed.Logger2;
import unnamed.MainActionBarRunnable;
import unnamed.MainTabContainer;
import unnamed.MainTabRemindManager;
import unnamed.QrResultHandler;
import unnamed.Refreshable;
import unnamed.DismissListener;
import unnamed.TaskScheduler;
import unnamed.ToggleListener;
import unnamed.TitleBarController;
import unnamed.UpdateManager;
import unnamed.ConfigProperties;
import unnamed.ActivityResultListener;
import unnamed.KeyInterceptor;
import unnamed.UsageReporter;
import unnamed.StatsTracker;
import unnamed.SessionDbHelper;
import unnamed.UserSession;
import unnamed.WindowFocusListener;

public class MainActionBarActivity extends BaseFragmentActivity implements MainTabContainer {

    private static final String TAG = MainActionBarActivity.class.getName();

    private ViewPager viewPager;

    private MainTabRemindManager tabBar;
    private TabPageAdapter pageAdapter;
    private TitleBarController actionBar;
    private InitUtils initUtils;

    private CommandCenter remindManager;

    private boolean restartPending = false;
    private boolean homeLoaded = false;

    private boolean initialized = false;


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActionBarActivity.class);
        // The caller is finished, so pressing back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private boolean isLibraryLoaded() {
        return LibraryLoader.initCheck(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A logged-out start finishes before any view exists. initialized stays false, so onResume
        // and onDestroy skip their view-dependent work.
        if (!UserSession.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        setContentView(getLayoutId());
        initComponents();
        initialized = true;

        int index;
        // Index priority: saved state, then menu_category, then tab_index, then 0.
        if (null != savedInstanceState) {
            index = savedInstanceState.getInt("index", 0);
        } else if (getIntent().hasExtra("menu_category")) {
            // The extra holds a tab category's id; the pager wants its position.
            ActionBarTabCategory category = ActionBarTabCategory.getMenuCategoryById(
                    getIntent().getIntExtra("menu_category", 0));
            index = null == category ? 0 : category.position;
        } else {
            index = getIntent().getIntExtra("tab_index", 0);
        }

        // Called directly because ViewPager fires onPageSelected only when the page changes. With
        // index 0 on a fresh pager, nothing would fire and the fragments would never get their
        // toggle state.
        setCurrentTab(index);
        viewPager.setCurrentItem(index, false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrovel.android.new.friends");
        registerReceiver(friendsReceiver, filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A notification intent carrying ACTION_CHANGE_INDEX reaches handleTabIndexIntent twice.
        // The second call finds the tab already current and does nothing.
        if (intent.getBooleanExtra("fromNotification", false)) {
            handleTabIndexIntent(intent);
        }

        final String action = intent.getAction();
        if ("com.alibaba.android.babylon.ACTION_CHANGE_INDEX".equals(action)) {
            handleTabIndexIntent(intent);
        } else {
            // Only intents without the index action replace the one getIntent returns.
            setIntent(intent);
        }
    }

    private void handleTabIndexIntent(Intent intent) {
        if (intent.hasExtra("tab_index")) {
            int current = getCurrentTab();
            int newIndex = intent.getIntExtra("tab_index", current);
            // Skipping the current tab avoids repeating tracking, title updates and refresh.
            if (newIndex != current) {
                selectTab(newIndex);
            }
        }
    }

    public int getLayoutId() {
        return R.layout.jo;
    }

    private void initComponents() {
        tabBar = new MainTabRemindManager(this);
        initViewPager();
        actionBar = new TitleBarController(this);
        initUtils = new InitUtils(this);
        initUtils.init();
        initChatRemind();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.m9);
        // Keeps four pages on each side of the current one alive, so their fragments stay findable
        // by tag.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        pageAdapter = new TabPageAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        tabBar.bindTabs(this);
    }

    private void setCurrentTab(int index) {
        // INVISIBLE rather than GONE keeps the icon's space in the title bar.
        actionBar.setIconVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        Fragment[] fragments = getFragments();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (null != fragment && fragment instanceof ToggleListener) {
                ((ToggleListener) fragment).onToggle(i == index);
            }
        }
        tabBar.onTabSelected(index);
    }

    @Override
    public void selectTab(int index) {
        // A failed library check is only logged. The tab still switches.
        if (index == 1 && !isLibraryLoaded()) {
            Logger2.errorOrFile("loadLibrary", "loadLibrary error", new Throwable(), true);
        }
        StatsTracker.clickButton("MainTab_" + MainTab.getClassNameByTabId(index) + "_click");
        viewPager.setCurrentItem(index, false);
        // The home tab is initialized lazily, once, on its first explicit selection.
        if (index == 0 && !homeLoaded) {
            homeLoaded = true;
            initUtils.initHomeTab();
        }
        actionBar.onTabChanged(index);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(
                getFragmentTag(viewPager.getId(), index));
        if (fragment instanceof BaseTabFragment) {
            CharSequence title = ((BaseTabFragment) fragment).getTabTitle(this);
            actionBar.setTitle(title);
        } else if (fragment instanceof DiscoverSquareFragmentNew) {
            actionBar.setTitle(((DiscoverSquareFragmentNew) fragment).getTitle(this));
        }

        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh2();
        }
    }

    @Override
    public void reselectTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(
                getFragmentTag(viewPager.getId(), index));
        if (null != fragment && fragment instanceof DismissListener) {
            ((DismissListener) fragment).onDismiss();
        }
    }

    /**
     * @param viewId id of the view pager
     * @param id item id
     * @return tag under which the pager adapter adds the fragment
     */
    @Deprecated
    private static String getFragmentTag(int viewId, long id) {
        // Must match the tag under which the pager adapter adds each page. Lookups return null for
        // pages not yet created, so callers null-check.
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", getCurrentTab());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
            // viewPager is null when onCreate finished early for a logged-out user.
            if (null != viewPager) {
                int index = savedInstanceState.getInt("index", getCurrentTab());
                setCurrentTab(index);
                viewPager.setCurrentItem(index, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10001 goes only to the QR handler. Every other result goes to each fragment that
        // listens.
        if (requestCode == 10001) {
            QrResultHandler.handleResult(this, resultCode, data);
        } else {
            Fragment[] fragments = getFragments();
            for (Fragment fragment : fragments) {
                if (null != fragment && fragment instanceof ActivityResultListener) {
                    dispatchActivityResult(fragment, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment[] fragments = getFragments();
        for (Fragment fragment : fragments) {
            if (null != fragment && fragment instanceof KeyInterceptor) {
                // The first fragment that returns true consumes the key, and later fragments do
                // not see it.
                if (((KeyInterceptor) fragment).onKey(keyCode, event)) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is offered to the slide menu first, then to each fragment. Only if none handles it
        // does the task move to the background; the activity is not finished.
        try {
            if (actionBar.closeSlideIfOpen()) {
                return;
            }
            Fragment[] fragments = getFragments();
            for (Fragment fragment : fragments) {
                if (null != fragment && fragment instanceof BackPressInterceptor) {
                    if (((BackPressInterceptor) fragment).handleBackPressed()) {
                        return;
                    }
                }
            }

            DisplayUtils.moveToBackground(this);
            // Marks the next onRestart as a return from background, so it runs the restart work.
            restartPending = true;
            exitApp();
        } catch (NullPointerException e) {
            Logger2.errorOrFile("COMMON", "null error", e, true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Fragment[] fragments = getFragments();
        for (Fragment fragment : fragments) {
            if (null != fragment && fragment instanceof WindowFocusListener) {
                ((WindowFocusListener) fragment).onWindowFocusChanged(hasFocus);
            }
        }
    }

    private void exitApp() {
        try {
            UsageReporter.reportTotalBytes(this);
        } catch (Throwable t) {
            Logger2.error(TAG, t.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initialized) {
            tabBar.refreshRemindDots(getCurrentTab());
            TaskScheduler.schedule(this, MainActionBarRunnable.create(this));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (restartPending) {
            // Reset first so the restart work runs once per trip to the background.
            restartPending = false;
            try {
                EmotionPackages.getInstance().checkNewPackagesDaily();
                initUtils.onAppRestart();
                StatsTracker.updateUserAccountIfPresent(UserSession.getInstance().getUid());
            } catch (Throwable t) {
                Logger2.error(TAG, t.getMessage());
            }

            // The update check is on unless the config sets this value to 0.
            int isMainPageCheckupdate = ConfigProperties.getIntProperty("isMainPageCheckupdate", 1);
            if (isMainPageCheckupdate != 0) {
                UpdateManager.getInstance().checkUpdate(this, false, null);
            }

            if (UserSession.getInstance().isLoggedIn()) {
                SendJobService.startSendService(getApplicationContext());
            }

            HotPatchManager.queryHotPatch(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // as on the logged-out early finish.
        try {
            unregisterReceiver(friendsReceiver);
        } catch (IllegalArgumentException e) {
            Logger2.errorOrFile("COMMON-UI", "unregisterRecevier fail", e, true);
        }

        if (initialized) {
            if (null != remindManager) {
                // The category name matches the one the chat handler was registered under in
                // initChatRemind.
                remindManager.clearCategory(MainActionBarActivity.class.getName());
            }
        }
    }

    private Fragment[] getFragments() {
        // Array length is the adapter count. Entries are null for pages not yet instantiated.
        Fragment[] arrays = new Fragment[pageAdapter.getCount()];
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            arrays[i] = fm.findFragmentByTag(getFragmentTag(viewPager.getId(), i));
        }

        return arrays;
    }

    @Override
    public int getCurrentTab() {
        // Reports tab 0 before the view pager exists.
        return (null == viewPager) ? 0 : viewPager.getCurrentItem();
    }

    private void initChatRemind() {
        remindManager = CommandCenter.getInstance();
        remindManager.registerHandler("chat_remind_update",
                new CommandHandlerBase(MainActionBarActivity.class.getName()) {
                    @Override
                    public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                        updateBadgeCount();
                    }
                });
    }

    private void updateBadgeCount() {
        int count = SessionDbHelper.queryUnreadCountExcludingEvents();
        tabBar.setUnreadCount(count);
    }

    public static void refreshBadge(MainActionBarActivity activity) {
        activity.updateBadgeCount();
    }

    private BroadcastReceiver friendsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.selrovel.android.new.friends".equals(intent.getAction())) {
                int newCount = intent.getIntExtra("friends_count", 0);
                // A count of 0 clears the contacts dot. Any other value shows it.
                if (newCount == 0) {
                    tabBar.clearContactRemind();
                } else {
                    tabBar.showContactRemind();
                }
            }
        }
    };
}
