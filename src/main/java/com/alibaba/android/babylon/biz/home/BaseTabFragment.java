/*
 * Base for home tab fragments. It reads its tab index from the arguments and keeps the hosting
 * MainTabContainer while attached, so it can ask whether it is the current tab or switch tabs.
 */
package com.alibaba.android.babylon.biz.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;

import unnamed.MainTabContainer;
import unnamed.ToggleListener;

public abstract class BaseTabFragment extends FragmentBase implements ToggleListener {
	
	private int tabIndex;
	MainTabContainer tabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle localData = getArguments();
		if(localData != null){
			// Without arguments, or without the _index key, the index stays 0.
			tabIndex = localData.getInt("_index");
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		if(activity instanceof MainTabContainer){
			tabHost = (MainTabContainer) activity;
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		tabHost = null;
	}
	
	@Override
	public void onToggle(boolean listened) {
		
	}
	
	/**
	 * True when no container is attached, or when the container's current tab is this fragment's
	 * index.
	 */
	public boolean isRecording(){
		return (tabHost == null || tabHost.getCurrentTab() == tabIndex);
	}
	
	public void selectTab(int index){
		if(tabHost != null){
			tabHost.selectTab(index);
		}
	}
	
	public CharSequence getTabTitle(Context context) {
		return context.getString(R.string.qa);
	}
}
