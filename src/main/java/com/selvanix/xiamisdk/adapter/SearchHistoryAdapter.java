/*
 * Shows past search strings, one TextView per row, from a list the caller hands in and keeps
 * sharing with the adapter.
 */
package com.selvanix.xiamisdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

	public final static int SEARCH_HISTORY_CLEAR = 0;
	public final static int SEARCH_HISTORY_QUERY = 1;

	/**
	 * Held by reference from setData, so clearData empties the caller's list too.
	 */
	private List<String> mQueryList;
	private int mLayoutId;
	private LayoutInflater mLayoutInflater;

	public SearchHistoryAdapter(Context context, int layoutId) {
		super();
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutId = layoutId;
	}

	public void clearData() {
		if (mQueryList != null) {
			mQueryList.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Null is accepted and makes the adapter report zero rows.
	 */
	public void setData(List<String> querys) {
		mQueryList = querys;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mQueryList == null || mQueryList.isEmpty() ? 0 : mQueryList
				.size();
	}

	@Override
	public String getItem(int position) {
		// Returns null for a null list or any position outside 0 to size minus 1 instead of
		// throwing.
		return mQueryList == null || position < 0
				|| position >= mQueryList.size() ? null : mQueryList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Every row reports SEARCH_HISTORY_QUERY, matching the single type from getViewTypeCount, so
	 * all rows recycle through one pool.
	 */
	@Override
	public int getItemViewType(int position) {
		return SEARCH_HISTORY_QUERY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView item;
		if (convertView != null) {
			item = (TextView) convertView;
		} else {
			// The layout's root must be a TextView, since the inflated view is cast to one.
			item = (TextView) mLayoutInflater.inflate(mLayoutId, null);
		}

		if (getItemViewType(position) == SearchHistoryAdapter.SEARCH_HISTORY_CLEAR) {
			if (mQueryList == null || mQueryList.isEmpty()) {
				item.setGravity(Gravity.CENTER);
				item.setText("");
			} else {
				item.setGravity(Gravity.CENTER);
				item.setText("清除历史记录");
			}
		} else {

			if (mQueryList != null && !mQueryList.isEmpty()) {
				String query = mQueryList.get(position);
				item.setText(query);

				// Gravity is set again on each bind because a recycled row keeps whatever gravity
				// it had before.
				item.setGravity(Gravity.LEFT);
			}
		}
		return item;
	}

}
