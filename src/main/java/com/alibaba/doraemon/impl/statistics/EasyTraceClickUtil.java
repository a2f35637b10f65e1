/*
 * Reads the click listener currently set on a View by reflection on its private fields. The
 * constructor resolves the fields once for the running API level. On API 14 and above these are
 * View.mListenerInfo and ListenerInfo.mOnClickListener; below that, View.mOnClickListener. Each
 * field is made accessible. A failed lookup is logged and leaves that field null.
 * getOnClickListener picks the reader for the API level. Each reader returns null when its fields
 * were not resolved, when reading them fails, or when the view holds no ListenerInfo.
 */
package com.alibaba.doraemon.impl.statistics;

import android.os.Build;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Easy Trace Click
 * 
 * 
 */
public class EasyTraceClickUtil {

	/**
	 * These fields stay null until the constructor resolves them. Only one group is ever filled,
	 * chosen by API level: mFieldView_mOnClickListener below API 14, the ListenerInfo pair from
	 * API 14 on.
	 */
	Class<View> mClassView = null;
	Field mFieldView_mOnClickListener = null;
	Field mFieldView_mListenerInfo = null;
	
	Class<?> mClassViewListenerInfo = null;
	Field mFieldViewListenerInfo_mOnClickListener = null;
	
	/**
	 * Created lazily on the first getInstance call and reused afterwards, so the reflective
	 * lookups run once per process.
	 */
	private static EasyTraceClickUtil traceClickUtil = null;
	public static EasyTraceClickUtil getInstance() {
		if (traceClickUtil == null) {
			traceClickUtil = new EasyTraceClickUtil();
		}
		return traceClickUtil;
	}

	private EasyTraceClickUtil() {
		try {
			// The cast to Class<View> is unchecked. If the lookup fails, mClassView stays null and
			// every later field lookup is skipped.
			mClassView = (Class<View>) Class.forName("android.view.View");
		} catch (ClassCastException e) {
			Log.e("Cast", "Class of view cast exception.");		
		} catch (ClassNotFoundException e) {
			Log.e("Reflection", "Class Not Found.");
		}
		// From API 14 the click listener sits inside a ListenerInfo holder, so two hops are
		// needed. Earlier levels keep it directly on View.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (mClassView != null) {
				try {
					mFieldView_mListenerInfo = mClassView.getDeclaredField("mListenerInfo");
					if(!mFieldView_mListenerInfo.isAccessible()){
						mFieldView_mListenerInfo.setAccessible(true);
					}
				} catch (NoSuchFieldException e) {
					Log.e("Reflection", "No Such Field.");
				}
			}
			if (mClassView != null) {
				try {
					// The '$' binary name is needed for Class.forName to find a nested class.
					mClassViewListenerInfo = Class.forName("android.view.View$ListenerInfo");
					mFieldViewListenerInfo_mOnClickListener = mClassViewListenerInfo.getDeclaredField("mOnClickListener");
					if(!mFieldViewListenerInfo_mOnClickListener.isAccessible()){
						mFieldViewListenerInfo_mOnClickListener.setAccessible(true);
					}
				} catch (NoSuchFieldException e) {
					Log.e("Reflection", "No Such Field.");
				} catch (ClassNotFoundException e) {
					Log.e("Reflection", "Class Not Found.");
				}
			}
		} else {
			if (mClassView != null) {
				try {
					mFieldView_mOnClickListener = mClassView.getDeclaredField("mOnClickListener");
					if(!mFieldView_mOnClickListener.isAccessible()){
						mFieldView_mOnClickListener.setAccessible(true);
					}
				} catch (NoSuchFieldException e) {
					Log.e("Reflection", "No Such Field.");
				}
			}	
		}
	}

	/**
	 * Returns null whenever the fields for this API level could not be resolved, so callers must
	 * handle a null listener.
	 */
	public View.OnClickListener getOnClickListener(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getOnClickListenerV14(v);
		} else {
			return getOnClickListenerV(v);
		}
	}

	@SuppressWarnings("unchecked")
	private View.OnClickListener getOnClickListenerV(View v) {
		View.OnClickListener retrievedListener = null;
		if(mFieldView_mOnClickListener == null){
			return retrievedListener;
		}else{
			try {
				retrievedListener = (android.view.View.OnClickListener)mFieldView_mOnClickListener.get(v);
			} catch (IllegalAccessException e) {
				Log.e("Reflection", "Illegal Access.");
			}
			return retrievedListener;
		}	
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private View.OnClickListener getOnClickListenerV14(View v) {
		View.OnClickListener retrievedListener = null;
		if(mFieldView_mListenerInfo == null || mFieldViewListenerInfo_mOnClickListener == null){
			return retrievedListener;
		}else{
			try {
				// A view with no ListenerInfo object yields null rather than an exception.
				Object listenerInfo = mFieldView_mListenerInfo.get(v);
				if (listenerInfo != null) {
					retrievedListener = (android.view.View.OnClickListener) mFieldViewListenerInfo_mOnClickListener.get(listenerInfo);
				}
			} catch (IllegalAccessException e) {
				Log.e("Reflection", "Illegal Access.");
			}
			return retrievedListener;
		}	
	}
}
