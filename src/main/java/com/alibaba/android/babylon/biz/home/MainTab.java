/*
 * Four main tabs, each pairing an id with the fragment class shown for it; the ids 0 to 3 match
 * declaration order.
 */
package com.alibaba.android.babylon.biz.home;

import com.alibaba.android.babylon.biz.discover.DiscoverSquareFragmentNew;
import com.alibaba.android.babylon.biz.friend.fragment.FriendsFragment;
import com.alibaba.android.babylon.biz.profile.activity.MineFragment;
import com.alibaba.android.babylon.im.session.view.SessionFragment;

public enum MainTab {
	
	CHAT(0, SessionFragment.class), 
	CONTACT(1, FriendsFragment.class), 
	DISCOVER(2, DiscoverSquareFragmentNew.class),
	PROFILE(3, MineFragment.class);
	
	private int tabId;
	private Class<?> clz;
	
	private MainTab(int id,Class<?> clz){
		this.tabId = id;
		this.clz = clz;
	}
	
	public int getTabId() {
		return tabId;
	}
	/**
	 * The setters change the shared enum constant, so a new id or class is seen everywhere,
	 * including TabPageAdapter.
	 */
	public void setTabId(int tabId) {
		this.tabId = tabId;
	}
	public Class<?> getTabClass() {
		return clz;
	}
	public void setTabClass(Class<?> clz) {
		this.clz = clz;
	}
	
	/**
	 * Returns the simple class name of the first tab with this id, e.g. 1 gives FriendsFragment,
	 * or an empty string when none matches.
	 */
	public static String getClassNameByTabId(int ordinal) {
        for(MainTab tab : values()) {
        	if(ordinal == tab.tabId)
        		return tab.clz.getSimpleName();
        }
        return "";
	}
}
