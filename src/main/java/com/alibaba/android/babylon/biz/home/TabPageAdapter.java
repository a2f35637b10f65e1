/*
 * Supplies the home pager with one fragment per MainTab, created by class name and given its
 * position under _index, which BaseTabFragment reads.
 */
package com.alibaba.android.babylon.biz.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import unnamed.GlobalCache;

public class TabPageAdapter extends FragmentPagerAdapter{

	MainTab[] tabs;
	private Context context;
	
	public TabPageAdapter(Context context, FragmentManager fm) {
		super(fm);
		tabs = MainTab.values();
		this.context = context;
	}

	@Override
	public Fragment getItem(int index) {
		final Bundle bundle = new Bundle();
		bundle.putInt("_index", index);
		// FragmentPagerAdapter calls getItem only when it needs a new fragment, so GlobalCache is
		// cleared each time the contact tab's fragment is created.
		if(index == MainTab.CONTACT.getTabId()){
			GlobalCache.connections.clear();
			GlobalCache.cache.clear();
		}
		// The array index is used directly; it matches the tab because MainTab ids follow
		// declaration order.
		return Fragment.instantiate(context, tabs[index].getTabClass().getName(), bundle);
	}

	@Override
	public int getCount() {
		return tabs.length;
	}
}
