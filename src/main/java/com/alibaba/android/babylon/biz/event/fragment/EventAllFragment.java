/*
 * Hosts three event tabs (a web-based square page, a flow view and the followed-events list) and
 * switches among them inside container R.id.y0 by adding, hiding and showing fragments.
 * onActivityCreated reads the network type first, because the square page URL embeds it. It then
 * drops any fragments still registered under the three tags, builds fresh instances, restores the
 * last tab index from preferences and adds that tab. Tab clicks go through switchTab, which hides
 * fragments but never removes them, so a revisited tab keeps its earlier state. The selected index
 * is written back to preferences on each pause.
 */
package com.alibaba.android.babylon.biz.event.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkUtils3;
import unnamed.PreferenceUtils;

public class EventAllFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Fragment tags indexed by tab number 0, 1, 2. The same index picks the fragment in
     * getFragment and the highlighted tab view, so the three orders must stay in step.
     */
    private static List<String> tabNames = new ArrayList<String>();
    private TextView squareTab;
    private TextView flowTab;
    private TextView listTab;

    private EventSquearWebFragment squareFragment;
    private EventFlowFragment flowFragment;
    private EventAllListFragment listFragment;
    private Fragment currentFragment; // 当前正在显示的Fragment

    private FragmentManager fragmentManager;
    private String eventUuid;
    private String network = "wifi";
    /**
     * Starts at 1 but is replaced by the stored index (default 0) in onActivityCreated before any
     * tab is shown.
     */
    private int selectedTab = 1;

    static {
        tabNames.add("square_fragment");
        tabNames.add("flow_fragment");
        tabNames.add("list_fragment");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fz;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadNetwork();
        fragmentManager = this.getFragmentManager();
        // Without this, fragments restored by the FragmentManager under the same tags would sit in
        // the container beside the new instances created next.
        removeOldFragments();
        initTabViews();
        initFragments();
        selectedTab = PreferenceUtils.getInstance().getIntWithDefault("last_tab_index_key", 0);
        showDefaultTab();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so the next creation reopens the tab last viewed.
        PreferenceUtils.getInstance().put("last_tab_index_key", selectedTab);
    }

    private void initFragments() {
        initSquareFragment();
        initFlowFragment();
        initListFragment();
    }

    /**
     * Any index outside 0–2 maps to the square fragment.
     */
    private Fragment getFragment(int eventTabIndex) {
        Fragment fragment;
        switch (eventTabIndex) {
            case 0:
                fragment = this.squareFragment;
                break;
            case 1:
                fragment = this.flowFragment;
                break;
            case 2:
                fragment = this.listFragment;
                break;
            default:
                fragment = this.squareFragment;
                break;
        }
        return fragment;
    }

    private void initSquareFragment() {
        // A missing uuid gives an empty lwid parameter; the page is still loaded.
        this.eventUuid = PreferenceUtils.getInstance().getStringWithDefault("event_uuid", "");
        String topicUrl = "https://m.selrovel.com/market/h5/widget/event/recommend/index.php?lwid="
                + eventUuid + "&network=" + network;
        this.squareFragment = EventSquearWebFragment
                .newInstance(topicUrl);
        this.squareFragment.setCookieEnable(true);
        this.squareFragment.setJsBridgeEnable(true);
        this.squareFragment.setBottomBarEnable(false);
        this.squareFragment.setTopBarEnable(false);
        this.squareFragment.setDisplayCenterLoading(true);
    }

    private

    void

    initFlowFragment() {
        this.flowFragment = new EventFlowFragment();
    }

    private void initListFragment() {
        this.listFragment = new EventAllListFragment();
    }

    private void initTabViews() {
        squareTab = (TextView) rootView.findViewById(R.id.xx);
        flowTab = (TextView) rootView.findViewById(R.id.xy);
        listTab = (TextView) rootView.findViewById(R.id.xz);

        squareTab.setOnClickListener(this);
        flowTab.setOnClickListener(this);
        listTab.setOnClickListener(this);
    }

    private void loadNetwork() {
        // A type name of "other" is sent to the square page as "wifi"; every other name passes
        // through unchanged.
        this.network = NetworkUtils3.getNetworkTypeName(hostActivity);
        if ("other".equals(network)) {
            this.network = "wifi";
        }
    }

    private void removeOldFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String name : tabNames) {
            Fragment fragment = fragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        // State loss is allowed so the removal still commits even if the host state was already
        // saved.
        transaction.commitAllowingStateLoss();
    }

    private void showDefaultTab() {
        this.updateTabSelection(selectedTab);
        Fragment fragment = this.getFragment(selectedTab);
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.add(R.id.y0, fragment, tabNames.get(selectedTab)).commitAllowingStateLoss();
        this.currentFragment = fragment;
    }

    private void switchTab(int eventTabIndex) {
        selectedTab = eventTabIndex;
        this.updateTabSelection(eventTabIndex);
        Fragment fragment = this.getFragment(eventTabIndex);
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // Plain add when nothing is tracked yet or neither fragment is attached. For example,
        // going from tab 0 to tab 2 for the first time, once square is attached, takes the next
        // branch: square is hidden and list is added under "list_fragment".
        if (this.currentFragment == null || (!this.currentFragment.isAdded() && !fragment.isAdded())) {
            transaction.add(R.id.y0, fragment, tabNames.get(eventTabIndex)).commitAllowingStateLoss();
            this.currentFragment = fragment;
        } else {
            if (!fragment.isAdded()) {
                transaction.hide(this.currentFragment)
                        .add(R.id.y0, fragment, tabNames.get(eventTabIndex))
                        .commitAllowingStateLoss();
            } else {
                // Both fragments are already added, so only visibility changes and the target
                // keeps its views and data.
                transaction.hide(this.currentFragment).show(fragment).commitAllowingStateLoss();
            }
            this.currentFragment = fragment;
        }
    }

    private void updateTabSelection(int eventTabIndex) {
        // Exactly one tab view is selected for indexes 0–2, and none for any other index.
        squareTab.setSelected(eventTabIndex == 0);
        flowTab.setSelected(eventTabIndex == 1);
        listTab.setSelected(eventTabIndex == 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xx:
                this.onSquareTabClick();
                break;
            case R.id.xy:
                this.onFlowTabClick();
                break;
            case R.id.xz:
                this.onListTabClick();
                break;
            default:
                break;
        }
    }

    private void onSquareTabClick() {
        // A click on the active tab does nothing, which avoids hiding and re-showing the same
        // fragment.
        if (this.selectedTab != 0) {
            switchTab(0);
        }
    }

    private void onFlowTabClick() {
        if (this.selectedTab != 1) {
            switchTab(1);
        }
    }

    private void onListTabClick() {
        if (this.selectedTab != 2) {
            switchTab(2);
        }
    }

}
