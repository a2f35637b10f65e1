/*
 * Four home action-bar tabs, each with a title resource, icon resource, numeric id and position 0
 * to 3, plus lookups by id or position.
 */
package com.alibaba.android.babylon.biz.home;

import com.alibaba.android.babylon.R;

public enum ActionBarTabCategory {
	
	CHAT(R.string.rv
			, R.drawable.hg, 69649, 0), 
			KNOCK(R.string.a57
					, R.drawable.hi, 69654, 1), 
					EVENT(R.string.a55
							, R.drawable.hj, 69651, 2),
							MINE(R.string.a58
									, R.drawable.hh, 69652, 3);
	
	public int titleRes;
	public int iconRes;
	public Integer id;
	public int position;
	private ActionBarTabCategory(int titleRes, int iconRes, Integer id, int position) {
		this.titleRes = titleRes;
		this.id = id;
		this.iconRes = iconRes;
		this.position = position;
	}
	
	public int getId() {
		return this.id;
	}
	
	/**
	 * Linear scan for the first constant whose id equals the argument, or null if none; the
	 * Integer field is unboxed for the comparison, e.g. 69652 gives MINE.
	 */
	public static ActionBarTabCategory getMenuCategoryById(int id) {
		ActionBarTabCategory rt = null;
		for(ActionBarTabCategory item : ActionBarTabCategory.values()) {
			if(item.id == id) {
				rt = item;
				break;
			}
		}
		return rt;
	}
	
	/**
	 * Same scan by position: 0 to 3 give CHAT, KNOCK, EVENT, MINE; anything else gives null.
	 */
	public static ActionBarTabCategory getMenuCategoryByPosition(int positon) {
		ActionBarTabCategory rt = null;
		for(ActionBarTabCategory item : ActionBarTabCategory.values()) {
			if(item.position == positon) {
				rt = item;
				break;
			}
		}
		return rt;
	}
}
