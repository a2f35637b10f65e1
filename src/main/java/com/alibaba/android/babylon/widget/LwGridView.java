/*
 * Makes a GridView whose layout height is wrap_content measure tall enough for all its rows
 * instead of being held to the parent's height spec.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 修改GridView以支持高度包裹内容.<br>
 */
public class LwGridView extends GridView {

	public LwGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LwGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LwGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = heightMeasureSpec;
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			// A MeasureSpec keeps its mode in the top two bits, so shifting by 2 gives the largest
			// size that fits. AT_MOST lets the grid take as much height as its rows need.
			// getLayoutParams must be set before measuring.
			expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
