/*
 * Hosts two event tabs in one container: a plaza tab showing a recommendation web page and a feeds
 * tab showing EventFlowFragment, switched by hiding one fragment and showing or adding the other.
 * The last tab is saved to preferences on pause and restored in onCreate (1 opens feeds, anything
 * else plaza), and an "event_tab_do_change" command can switch tabs from elsewhere. A badge shows
 * the event remind count, refreshed through a RemindCache observer registered in onCreate and
 * removed in onDestroy. The recommendation URL is built from the stored "event_uuid" and the
 * network type, and is reloaded when that uuid changes or when the network leaves 2g.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.fragment.EventFlowFragment;
import com.alibaba.android.babylon.biz.notification.activity.NotificationActivity;
import com.alibaba.android.babylon.biz.search.activity.event.SearchEventActivity;
import com.alibaba.android.babylon.biz.web.CommonWebviewFragment;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;

import java.util.ArrayList;
import java.util.Map;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.DisplayUtils;
import unnamed.NetworkUtils3;
import unnamed.PreferenceUtils;
import unnamed.RemindCache;
import unnamed.RemindModel;
import unnamed.ResultCallback;
import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * @ClassName EventTabActivity
 * @Description  广场Tab
 */
public class EventTabActivity extends BaseFragmentActivity implements View.OnClickListener, ResultCallback {

    private TextView feedsTab;
    private TextView plazaTab;

    private int currentTab;
    /**
     * Combined with the current uid in getFavoriteCountKey: uid "42" gives
     * "42FAVORITE_EVENTS_COUNT_1".
     */
    private static String favoriteCountKey = "FAVORITE_EVENTS_COUNT_1";

    private String eventUuid;
    private String userId;

    private EventFlowFragment flowFragment;
    private CommonWebviewFragment recommendFragment;
    private TextView remindBadge;
    private View searchView;

    private CommandCenter notifier;
    private String activityName;
    private Fragment currentFragment;
    private String pageId;
    /**
     * Lets one pause skip stopping audio: onFinished may set it false, and onPause sets it back to
     * true after using it.
     */
    private boolean stopAudioOnPause = true;
    private String network = "wifi";
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.h0);

        // Must run before setupRecommendFragment, which puts the network type into the URL;
        // otherwise the URL would carry the default "wifi".
        loadNetworkType();

        setupRecommendFragment();
        // Both fragments must exist before switchTab, which hands them to switchFragment.
        flowFragment = new EventFlowFragment();

        feedsTab = (TextView) findViewById(R.id.a0t);
        plazaTab = (TextView) findViewById(R.id.a0s);
        searchView = findViewById(R.id.a0u);
        searchView.setOnClickListener(this);
        feedsTab.setOnClickListener(this);
        plazaTab.setOnClickListener(this);
        findViewById(R.id.ry).setOnClickListener(this);
        findViewById(R.id.s3).setOnClickListener(this);
        remindBadge = (TextView) findViewById(R.id.a03);

        userId = UserSession.getInstance().getUid();

        RemindCache.registerObserver(this, RemindCache.class, remindReceiver);
        updateRemindBadge();

        registerTabListener();
        // A missing key gives TAB_INVALID (-1), which falls into the plaza branch, as do 0 and any
        // value other than 1.
        currentTab = PreferenceUtils.getInstance().getIntWithDefault("LAST_TAB_INDEX", TAB_INVALID);
        if (currentTab == 1) {
            switchTab(TAB_FEEDS);
        } else {
            switchTab(TAB_PLAZA);
        }
    }

    private static final int TAB_INVALID = -1;
    private static final int TAB_PLAZA = 0;
    private static final int TAB_FEEDS = 1;

    /**
     * A reported type of "other" is sent as "wifi"; "2g" is kept, which later lets
     * reloadRecommendIfOnline reload the page once the connection improves.
     */
    private void loadNetworkType() {
        network = NetworkUtils3.getNetworkTypeName(this);
        if ("other".equals(network)) {
            network = "wifi";
        }
    }

    private void registerTabListener() {
        notifier = CommandCenter.getInstance();
        activityName = this.getClass().getSimpleName();
        // The command data must hold an Integer under "lastEventTabIndex"; it goes straight to
        // switchTab, where 0 means plaza and any other value the feeds branch.
        notifier.registerHandler("event_tab_do_change", new CommandHandlerBase(activityName) {
            @Override
            public void execute(Map<String, Object> data, Bundle extras) {
                int lastEventTabIndex = (Integer) data.get("lastEventTabIndex");
                switchTab(lastEventTabIndex);
            }
        });
    }

    /**
     * Only builds and configures the fragment; it is not added here but by switchFragment on the
     * first switch to plaza.
     */
    private void setupRecommendFragment() {
        eventUuid = PreferenceUtils.getInstance().getStringWithDefault("event_uuid", "");
        String url = "http://m.app.example/market/h5/widget/event/recommend/index.php?lwid=" + eventUuid + "&network=" + network;
        recommendFragment = CommonWebviewFragment.newInstanceByUrl(url);
        recommendFragment.setPageName("EventRecommand");
        recommendFragment.setTopRightEnable(false);
        recommendFragment.setCookieEnable(true);
        recommendFragment.setJsBridgeEnable(true);
        recommendFragment.setBottomBarEnable(false);
        recommendFragment.setTopBarEnable(false);
        recommendFragment.setDisplayCenterLoading(true);
    }

    /**
     * Does not call super, so back only hides the soft keyboard and never closes this activity.
     */
    @Override
    public void onBackPressed() {
        DisplayUtils.hideSoftInput(this);
    }

    /**
     * Counts above 99 are capped: 150 shows "99+", 7 shows "7", and 0 or less hides the badge.
     */
    private void updateRemindBadge() {
        int count = RemindCache.getRemindCount(this, userId, RemindTypeEnum.EVENT.getValue());
        if (count > 0) {
            remindBadge.setVisibility(View.VISIBLE);
            if (count > 99) {
                remindBadge.setText("99+");
            } else {
                remindBadge.setText(String.valueOf(count));
            }
        } else {
            remindBadge.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver remindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRemindBadge();
        }
    };

    /**
     * Only request code 1, the one used when opening NotificationActivity, is passed on to the
     * feeds fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            dispatchActivityResult(flowFragment, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadRecommendIfOnline();
    }

    /**
     * Acts only when the last known type was "2g" and the new one differs: 2g then wifi reloads
     * with "network=wifi". Here "other" is not mapped to "wifi".
     */
    private void reloadRecommendIfOnline() {
        if ("2g".equals(network)) {
            network = NetworkUtils3.getNetworkTypeName(this);
            if (!"2g".equals(network)) {
                // The web view is null until the fragment's view exists, and then nothing is
                // loaded.
                if (recommendFragment != null && recommendFragment.getWebView() != null) {
                    eventUuid = PreferenceUtils.getInstance().getStringWithDefault("event_uuid", "");
                    String url = "http://m.app.example/market/h5/widget/event/recommend/index.php?lwid=" + eventUuid + "&network=" + network;
                    recommendFragment.getWebView().loadUrl(url);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // commit writes the preference synchronously, so the tab is stored before the activity may
        // be killed.
        SharedPreferences.Editor e = PreferenceUtils.getInstance().getEditor();
        e.putInt("LAST_TAB_INDEX", currentTab);
        e.commit();
        // The flag is reset right after use, so an onFinished(false) call spares audio for only
        // one pause.
        if (stopAudioOnPause) {
            AudioPlayView.stopAll();
        }
        stopAudioOnPause = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RemindCache.unregisterObserver(this, remindReceiver);
    }

    /**
     * Static, so it reads the uid from the session at each call instead of using this activity's
     * userId field.
     */
    public static String getFavoriteCountKey() {
        return UserSession.getInstance().getUid() + favoriteCountKey;
    }

    @Override
    public String getFilePath() {
        return pageId;
    }

    /**
     * The ResultCallback value decides whether the next onPause stops all audio.
     */
    @Override
    public void onFinished(boolean finished) {
        stopAudioOnPause = finished;
    }

    /**
     * Stores the id that getFilePath later returns.
     */
    @Override
    public void onPathReady(String id) {
        pageId = id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ry:
                StatsTracker.clickButton("event_notice_click");
                // The remind count is read before it is reset, so the notification screen learns
                // whether unread reminders existed; the count is then reset and marked read.
                int noticeNum = 0;
                RemindModel model = RemindCache.query(this
                        , UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue());
                if (model != null) {
                    noticeNum = model.getRemindCount();
                }
                if (noticeNum > 0) {
                    NotificationActivity.launchForResult(this, true, 1);
                } else {
                    NotificationActivity.launchForResult(this, false, 1);
                }
                //标记为已读
                RemindCache.resetCount(this, UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue(), true);
                break;
            case R.id.s3:
                MyEventTabActivity.start(this);
                break;
            case R.id.a0s:
                // Tapping the tab already shown scrolls the web page to the top instead of
                // switching, and logs no stats.
                if (currentTab == TAB_PLAZA) {
                    recommendFragment.scrollToTop();
                    return;
                }
                StatsTracker.clickButton("event_tab_plaza");
                switchTab(TAB_PLAZA);
                break;
            case R.id.a0t:
                // Likewise, tapping the feeds tab while it is shown refreshes the feed.
                if (currentTab == TAB_FEEDS) {
                    flowFragment.refresh2();
                    return;
                }
                StatsTracker.clickButton("event_tab_feeds");
                switchTab(TAB_FEEDS);
                break;
            case R.id.a0u:
                SearchEventActivity.startWithHotWords((Activity) this, (ArrayList) null);
                reportSearchSource();
                break;
        }
    }

    /**
     * Uses the tab shown when search was opened; a tab value that is neither plaza nor feeds logs
     * nothing.
     */
    private void reportSearchSource() {
        final String key;
        if (currentTab == TAB_PLAZA) {
            key = "event_search_from_plaza";
        } else if (currentTab == TAB_FEEDS) {
            key = "event_search_from_feeds";
        } else {
            key = null;
        }
        if (key != null) {
            StatsTracker.clickButton(key);
        }
    }

    /**
     * currentTab is set first so onPause saves it and a second tap on the same tab is recognised.
     */
    private void switchTab(int position) {
        currentTab = position;
        if (position == TAB_PLAZA) {
            AudioPlayView.stopAll();
            searchView.setVisibility(View.GONE);
            plazaTab.setTextColor(getResources().getColor(R.color.h));
            plazaTab.setBackgroundResource(R.drawable.cz);
            feedsTab.setTextColor(getResources().getColor(R.color.b));
            feedsTab.setBackgroundResource(R.drawable.cy);

            // Rebuilds the URL only when the stored uuid differs from the one last used. Before
            // the fragment is added the URL goes into its arguments; once added it is loaded into
            // the web view. If that view is null, eventUuid keeps its old value, so the next
            // switch tries again.
            String temuuid = PreferenceUtils.getInstance().getStringWithDefault("event_uuid", "");
            if (!eventUuid.equals(temuuid)) {
                String url = "http://m.app.example/market/h5/widget/event/recommend/index.php?lwid=" + temuuid + "&network=" + network;
                if (!recommendFragment.isAdded()) {
                    eventUuid = temuuid;
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    recommendFragment.setArguments(bundle);
                } else if (recommendFragment.getWebView() != null) {
                    eventUuid = temuuid;
                    recommendFragment.getWebView().loadUrl(url);
                }
            }
            recommendFragment.setPageName("EventRecommand");
            switchFragment(flowFragment, recommendFragment);
        } else {
            searchView.setVisibility(View.VISIBLE);
            feedsTab.setTextColor(getResources().getColor(R.color.h));
            feedsTab.setBackgroundResource(R.drawable.d0);
            plazaTab.setTextColor(getResources().getColor(R.color.b));
            plazaTab.setBackgroundResource(R.drawable.cx);
            switchFragment(recommendFragment, flowFragment);
        }
    }

    /**
     * The first call finds neither fragment added and replaces the container with fragment2
     * without setting currentFragment or calling loadFirstPage. Later calls hide fragment1 and
     * show or add fragment2. Traced: start on plaza replaces with the web page; switching to feeds
     * hides it and adds the flow; switching back hides the flow and shows the web page.
     */
    public void switchFragment(Fragment fragment1, Fragment fragment2) {
        if (fragment1 != null && fragment2 != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!fragment1.isAdded() && !fragment2.isAdded()) { // 先判断是否被add过
                transaction.replace(R.id.a0w, fragment2);
                // commitAllowingStateLoss does not throw when state has already been saved, at the
                // cost of the change possibly being lost if the activity is restored.
                transaction.commitAllowingStateLoss();
            } else if (currentFragment != fragment2) {
                currentFragment = fragment2;
                if (!fragment2.isAdded()) { // 先判断是否被add过
                    transaction.hide(fragment1).add(R.id.a0w, fragment2).commitAllowingStateLoss();
                } else {
                    transaction.hide(fragment1).show(fragment2).commitAllowingStateLoss();
                }
                // Runs on every switch to the feeds tab after the first call; any exception is
                // printed and swallowed, so the switch still completes.
                if (fragment2 instanceof EventFlowFragment) {
                    try {
                        ((EventFlowFragment) fragment2).loadFirstPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
