/*
 * Shows the user's events on two tabs, all events and created events. Each tab is backed by a
 * fragment that is added to one shared container the first time its tab is chosen, and is then
 * only shown or hidden. selectTab sets the tab colours, the slider width and position, and
 * fragment visibility in a single transaction. The first selection is posted 10 ms after onCreate
 * and is ignored if the activity has been destroyed by then. Activity results go only to the
 * current tab's fragment. A switch menu item returns to the feed screen and stores true for the
 * flow preference.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.fragment.EventAllListFragment;
import com.alibaba.android.babylon.biz.event.fragment.EventCreateListFragment;
import com.alibaba.android.babylon.biz.notification.activity.NotificationActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;

import unnamed.CommandCenter;
import unnamed.PreferenceUtils;
import unnamed.RemindCache;
import unnamed.RemindModel;
import unnamed.StatsTracker;
import unnamed.UserSession;

/**
 * 活动tab
 */
public class MyEventTabActivity extends BaseActionbarActivity implements View.OnClickListener {

    private TextView allTab;
    private TextView createTab;
    private View slider;
    /**
     * Set at the start of onDestroy so that a selectTab posted earlier does nothing once teardown
     * has begun.
     */
    private boolean destroyed = false;
    /**
     * Both fragments stay null until their tab is first selected; toggleFragment skips null ones.
     */
    private EventAllListFragment allFragment;
    private EventCreateListFragment createFragment;
    /**
     * 0 means all events and 1 means created events. It starts at 0 before any selection.
     */
    private int currentTab;

    private BroadcastReceiver remindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshRemindCount();
        }
    };

    public static void start( Context c){
        Intent i = new Intent(c, MyEventTabActivity.class);
        c.startActivity(i);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatsTracker.clickButton("event_my_event_list");

        setContentView(R.layout.iy);
        setTitle(R.string.sw);

        allTab = (TextView) findViewById(R.id.a6f);
        createTab = (TextView) findViewById(R.id.a6g);
        slider = findViewById(R.id.a6h);
        allTab.setOnClickListener(this);
        createTab.setOnClickListener(this);

        // The first tab is chosen 10 ms later through a Handler on the current thread's looper;
        // selectTab checks destroyed in case the activity has ended first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectTab(0);
            }
        }, 10L);

        RemindCache.registerObserver(this, RemindCache.class, remindReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshRemindCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        int show = MenuItem.SHOW_AS_ACTION_ALWAYS;
    	// Adds the only item created here. Its title, R.string.k1, is what onOptionsItemSelected
    	// matches to open event creation.
    	menu.add(getString(R.string.k1)).setIcon(R.drawable.a3q).setShowAsAction(show);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        CharSequence title = item.getTitle();
        // Items are matched by title text, so their titles must stay equal to these string
        // resources.
        if (getString(R.string.k1).equals(title)) {
            CreateEventActivity.start(this);
        } else if (getString(R.string.l7).equals(title)) {
            openNotifications();
        }else if( getString(R.string.kz).equals(title)){ // 切换
            MyEventFlowActivity.start(this);
            // Stores true under "event_show_flow_type"; the feed screen stores false when it
            // switches here.
            PreferenceUtils.getInstance().put("event_show_flow_type",true);
            finish();
        }
    	return true;
    }

    private View badgeView;
    /**
     * Inflates the badge layout once and tags it with its R.id.xi child, which refreshRemindCount
     * reads as the count label.
     */
    private View applyContentInsets() {
        if (badgeView != null) {
            return badgeView;
        }
        badgeView = LayoutInflater.from(this).inflate(R.layout.fr, null);
        View v = badgeView.findViewById(R.id.xi);
        badgeView.setTag(v);
        return badgeView;
    }

    /**
     * The same display rule as the feed screen: 0 hides the label, 42 shows "42", and 100 shows
     * "99+".
     */
    private void refreshRemindCount() {
        TextView tv = (TextView) applyContentInsets().getTag();
        int c = RemindCache.getRemindCount(getApplicationContext(),
                UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue());
        if (c > 0) {
            tv.setVisibility(View.VISIBLE);
            if (c > 99) {
                tv.setText("99+");
            } else {
                tv.setText(String.valueOf(c));
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Captures whether unread reminders exist before resetting the event count, and passes that
     * flag to the notifications screen with request code 1.
     */
    private void openNotifications() {
        StatsTracker.clickButton("event_notice_click");
        RemindModel rm = RemindCache.query(this,
                UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue());
        int re = 0;
        if (rm != null) {
            re = rm.getRemindCount();
        }

        if (re > 0) {
            NotificationActivity.launchForResult(this, true, 1);
        } else {
            NotificationActivity.launchForResult(this, false, 1);
        }

        RemindCache.resetCount(this,
                UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue(), true);
    }

    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
    }
    
    @Override
    public void onDestroy() {
        // Set before super.onDestroy, so any later posted selectTab returns at once.
        destroyed = true;
        
        super.onDestroy();
        // Clears whatever CommandCenter holds under this class's full name as its category.
        CommandCenter.getInstance().clearCategory(this.getClass().getName());

        RemindCache.unregisterObserver(this, remindReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the fragment of the visible tab receives the result; the other tab's fragment gets
        // nothing.
        if (currentTab == 0 ) {
        	dispatchActivityResult(allFragment, requestCode, resultCode, data);
        } else if (currentTab == 1) {
        	dispatchActivityResult(createFragment, requestCode, resultCode, data);
        }
    }


    @Override
	public void onBackPressed() {
		finish();
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zm:
                onBackPressed();
                break;
            case R.id.zp:
                CreateEventActivity.start(this);
                break;
            case R.id.a6f:
                // Tapping the tab that is already current does nothing and logs no click.
                if (currentTab != 0) {
                    selectTab(0);
                    StatsTracker.clickButton("event_my_event_all");
                }
                break;
            case R.id.a6g:
                if (currentTab != 1) {
                    selectTab(1);
                    StatsTracker.clickButton("event_my_event_my");
                }
                break;
        }
    }

    /**
     * Example: on a 1080 px wide screen with a 24 px padding, w is 540, the slider is 540 - 48 =
     * 492 px wide, and its left margin is 24 for tab 0 or 564 for tab 1. A type other than 0 or 1
     * still resets both tab colours and commits without changing any fragment.
     */
    private void selectTab(int type) {
        if (destroyed) {
            return;
        }
        currentTab = type;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        allTab.setTextColor(getResources().getColor(R.color.s));
        createTab.setTextColor(getResources().getColor(R.color.s));

        final int w = getResources().getDisplayMetrics().widthPixels / 2;
        int padding = getResources().getDimensionPixelSize(R.dimen.cp);
        int sliderWidth = w - 2 * padding;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slider.getLayoutParams();
        params.width = sliderWidth;

        if( type == 0){
            allTab.setTextColor(getResources().getColor(R.color.a6));
            params.leftMargin = padding;
            if (allFragment == null) {
                allFragment = new EventAllListFragment();
                transaction.add(R.id.a0w, allFragment, "all");
            }
            updateFragments(transaction,0);
        }else if( type == 1){
            createTab.setTextColor(getResources().getColor(R.color.a6));
            params.leftMargin = padding + w;

            if (createFragment == null) {
                createFragment = new EventCreateListFragment();
                transaction.add(R.id.a0w, createFragment, "create");
            }
            updateFragments(transaction,1);
        }
        slider.setLayoutParams(params);
        // commitAllowingStateLoss lets the commit go through even after the state is saved, though
        // that change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the fragment matching which and hides the other one; fragments not yet created are
     * skipped.
     */
    private void updateFragments(FragmentTransaction transaction,int which){
        toggleFragment(transaction,which,allFragment,0);
        toggleFragment(transaction,which,createFragment,1);
    }

    private void toggleFragment(FragmentTransaction transaction,int which,Fragment fragment,int type){
        if( fragment != null){
            if(which == type) {
                transaction.show(fragment);
            }else{
                transaction.hide(fragment);
            }
        }
    }
}
