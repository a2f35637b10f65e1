/*
 * Wraps the map library's MapView so a listener can watch touches on the map. dispatchTouchEvent
 * passes each non-move event to the listener before the map handles it. The listener cannot
 * consume or change the event, because the map always receives it afterwards.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.api.maps.MapView;

public class MapViewEx extends MapView {
	
	public interface TouchEventListener {
		void onMapTouch(MotionEvent ev);
	}
	
	private Context mContext = null;
	private TouchEventListener mOnTouchEvent = null;

	/**
	 * 高德地图MapView封装
	 * @param context 上下文
	 */
	public MapViewEx(Context context) {
	    super(context);
	    mContext = context;
	}
	
	/**
	 * 高德地图MapView封装
	 * @param context 上下文
	 * @param attributeSet xml中地图扩展属性
	 */
	public MapViewEx(Context context, AttributeSet attributeSet){
	    super(context, attributeSet);
	    mContext = context;
	}
	
	/**
	 * 高德地图MapView封装
	 * @param context 上下文
	 * @param attributeSet xml中地图扩展属性
	 * @param defStyle 地图扩展类型
	 */
	public MapViewEx(Context context, AttributeSet attributeSet, int defStyle){
	    super(context, attributeSet, defStyle);
	    mContext = context;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are filtered out, so the listener sees every other action, such as down and
		// up, but not drags.
		if (ev.getAction() != MotionEvent.ACTION_MOVE && mOnTouchEvent != null) {
			mOnTouchEvent.onMapTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void setOnTouchEvent(TouchEventListener l) {
		mOnTouchEvent = l;
	}
}
