/*
 * Hosts three ranking pages in a ViewPager with a sliding tab strip. Each page is a RankFragment
 * whose "rank_type" argument is chosen by its position. createTabs must run before initPager,
 * because the adapter reads the tabs array for the page count and titles. The adapter reduces
 * every position modulo the tab count and records instantiated fragments in a map keyed by
 * position.
 */
package com.alibaba.android.babylon.story.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.story.widget.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

import unnamed.RankPrimaryClickListener;
import unnamed.RankSecondaryClickListener;
import unnamed.StatusBarUtils;
import unnamed.UriRouter;

/**
 * RankActivity为排行榜活动类，主要有事件热度榜、爆料榜、24小时热榜三个分支
 */
public class RankActivity extends BaseActionbarActivity{
    private static final String TAG = RankActivity.class.getSimpleName();
    private ViewPager viewPager;
    private PagerSlidingTabStrip slidingTabStrip; //用于展示滑动效果
    /**
     * Holds the titles in page order: 0 event heat, 1 user reports, 2 24-hour heat. The order must
     * match the position cases in createFragment.
     */
    private RankTab[] tabs; //表示一个tab icon
    private RankPagerAdapter pagerAdapter; //适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jr);
        StatusBarUtils.applyStatusBarPadding(this, findViewById(R.id.rn));

        applyContentInsets();

        createTabs();
        initPager();
    }

    public void onBackClick(View view) {
        finish();
    }

    public void applyContentInsets() {
        findViewById(R.id.aer).setOnClickListener(RankSecondaryClickListener.create(this));
        findViewById(R.id.aet).setOnClickListener(RankPrimaryClickListener.create(this));
    }

    public void onRankInfoClick(View view) {
        showRankRule();
    }

    private void createTabs() {
        // Every tab is created with rankId −1.
        RankTab eventHotTab = new RankTab(getResources().getString(R.string.a_6), -1);
        RankTab eventBaoliaoTab = new RankTab(getResources().getString(R.string.a_5), -1);
        RankTab hotTab = new RankTab(getResources().getString(R.string.a__), -1);
        tabs = new RankTab[3];
        tabs[0] = eventHotTab;
        tabs[1] = eventBaoliaoTab;
        tabs[2] = hotTab;
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.a8i);
        slidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.a8h);
        // A limit of 3 is at least the page count, so all three fragments stay alive once created
        // and are not rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new RankPagerAdapter(getSupportFragmentManager()); //将tags放入fragment实现滑动效果
        viewPager.setAdapter(pagerAdapter);
        slidingTabStrip.setShouldExpand(true);
        slidingTabStrip.setViewPager(viewPager);

    }

    /**
     * Maps a position to a rank type: 0 is event_hot, 1 is event_user_hot and 2 is 24_hot. Any
     * other position returns null without arguments; getItem avoids this by reducing the position
     * modulo 3.
     */
    private Fragment createFragment(int position) {
        Fragment fragment = null; //创建一个Fragment(动态布局)
        Bundle args = new Bundle(); //Fragment参数
        switch (position) {
            case 0:
                args.putString("rank_type", "event_hot");
                fragment = new RankFragment();
                break;
            case 1:
                args.putString("rank_type", "event_user_hot");
                fragment = new RankFragment();
                break;
            case 2:
                args.putString("rank_type", "24_hot");
                fragment = new RankFragment();
                break;

        }
        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void showRankRule() {
        UriRouter.openPath(getActivityContext(), R.string.bd);
    }

    class RankTab {
        public String title;
        public int rankId;

        public RankTab(String title, int rankId) {
            this.title = title;
            this.rankId = rankId;
        }
    }

    class RankPagerAdapter extends FragmentPagerAdapter {
        @SuppressLint("UseSparseArrays")
        private Map<Integer, Object> fragmentCache = new HashMap<Integer, Object>();

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // The map is updated after the superclass has found or created the fragment, so it
            // holds whatever object the pager actually uses at that position.
            fragmentCache.put(position, fragment); //加载fragment缓存

            Log.d(TAG, "tabs 加入fragment：" + position + ":" + fragmentCache.size());
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // With getCount equal to tabs.length, positions are already 0 to 2 and the modulo
            // leaves them unchanged. For example, 2 % 3 = 2.
            position = position % tabs.length;
            Fragment fragment = createFragment(position);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The reduced position is removed from the map, but the superclass still receives the
            // original position.
            int pos = position % tabs.length;
            fragmentCache.remove(pos); //删除fragment缓存
            Log.d(TAG, "tabs 移除fragment：" + pos + ":" + fragmentCache.size());
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return tabs.length; //返回tabs长度
        }

        @Override
        public long getItemId(int position) {
            // Returns the tab index as the stable id, so FragmentPagerAdapter can find a fragment
            // created earlier for the same page.
            position = position % tabs.length; //取余
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            position = position % tabs.length;
            return tabs[position].title; //返回tabs标题
        }

    }

}
