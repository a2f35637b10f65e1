/*
 * Maps each kind of search list row to a fixed integer code and builds the matching row holder.
 * `getViewHolderByType` switches on the constant itself and passes the activity to every holder
 * except the flag one.
 */
package com.alibaba.android.babylon.biz.search;

import android.app.Activity;

import unnamed.EventMemberView;
import unnamed.EventViewHolder2;
import unnamed.FlagView;
import unnamed.FolderView;
import unnamed.HistoryView;
import unnamed.HotWordsView;
import unnamed.SearchEventPostView;
import unnamed.SearchMyEventsView;
import unnamed.ItemHolder;

public enum ESearchViewType {
	HISTORY(0),
	FLAG(1),
	EVENT(2),
	DETAIL(3),
	MY_EVENT(4),
	EVENT_MEMBER(5),
	FOLDER(6),
	HOT_WORDS(7);

	/**
	 * Set explicitly through the constructor, so reordering the constants does not change a code.
	 */
	private int value;

	private ESearchViewType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	public ItemHolder getViewHolderByType(Activity act) {
		switch (ESearchViewType.this) {
			case HISTORY:
				return new HistoryView(act);
			case FLAG:
				return new FlagView();
			case EVENT:
				return new EventViewHolder2(act);
			case DETAIL:
				return new SearchEventPostView(act);
			case MY_EVENT:
				return new SearchMyEventsView(act);
			case EVENT_MEMBER:
				return new EventMemberView(act);
			case FOLDER:
				return new FolderView(act);
			case HOT_WORDS:
				return new HotWordsView(act);
		}
		// Every constant has a returning case above, so this is reached only by a constant without
		// a case.
		return null;
	}
}
