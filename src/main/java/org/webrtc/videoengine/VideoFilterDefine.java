/*
 * Holds one lazily created list of video filter types in a fixed order, and turns a filter type
 * into its enum name.
 */
package org.webrtc.videoengine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VideoFilterDefine {
	private static VideoFilterDefine mVideoFilterDefine;
	private List<FilterType> mFilters;
	private Context mContext;

	/**
	 * The first call creates the instance with its context; later calls return that instance and
	 * ignore their context argument.
	 */
	public static VideoFilterDefine getInstance(Context context) {
		if (mVideoFilterDefine == null) {
			mVideoFilterDefine = new VideoFilterDefine(context);
		}
		return mVideoFilterDefine;
	}

	private VideoFilterDefine(Context context) {
		mContext = context;
		init();
	}

	/**
	 * Clears before filling, so calling it again rebuilds the list instead of adding duplicates.
	 */
	private void init() {
		if (mFilters == null) {
			mFilters = new ArrayList<FilterType>();
		} else {
			mFilters.clear();
		}
		mFilters.add(FilterType.origin);
		mFilters.add(FilterType.beauty);
		mFilters.add(FilterType.earlybird);
		mFilters.add(FilterType.rise);
		mFilters.add(FilterType.holiga);
		mFilters.add(FilterType.ink);
	}

	protected String getVideoFilterName(FilterType type) {
		if (type != null) {
			return type.name();
		}
		return null;
	}

	/**
	 * Returns the live list, so a caller's changes are seen by every later caller.
	 */
	public List<FilterType> getVideoFilters() {
		return mFilters;
	}

	public enum FilterType {
		origin(0),
		beauty(1),
		earlybird(2),
		/**
		 * Value() differs from declaration order: rise is declared fourth (ordinal 3) but returns
		 * 5, while holiga returns 3.
		 */
		rise(5),
		holiga(3),
		ink(4);
		private int value;

		private FilterType(int value) {
			this.value = value;
		}

		public int Value() {
			return this.value;
		}
	}
}
