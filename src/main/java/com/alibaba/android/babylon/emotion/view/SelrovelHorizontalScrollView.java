/*
 * A horizontal scroll view that fills its single inflated child container with the views of a
 * BaseAdapter. Setting an adapter registers a data observer, and each change notification removes
 * every child and rebuilds all items from getView. addItemAt and removeViewAt change one child at
 * a time through a post. setAnimateEnabled chooses between a layout transition and a per-item
 * property animation. Items go into the first child found at inflation, so without an inflated
 * child container nothing is shown.
 */
package com.alibaba.android.babylon.emotion.view;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;

import unnamed.DisplayUtils;

public class SelrovelHorizontalScrollView extends HorizontalScrollView {
	// 数据
	private BaseAdapter adapter;

	/**
	 * onChanged rebuilds every item view; onInvalidated does nothing, so invalidated data leaves
	 * the current items in place.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshItems();
			SelrovelHorizontalScrollView.this.invalidate();
		}

		@Override
		public void onInvalidated() {
		}
	};

	// 视图
	private View contentView;

	/**
	 * 是否对新增的item播放属性动画
	 */
	private Boolean animateItems;

	public SelrovelHorizontalScrollView(Context context) {
		super(context);
	}

	public SelrovelHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelrovelHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// 获取scrollview唯一的子元素
		if (getChildCount() > 0)
			contentView = getChildAt(0);

		super.onFinishInflate();
	}

	/**
	 * The previous adapter's observer is unregistered first, so only the current adapter triggers
	 * rebuilds; items are then loaded at once.
	 */
	public void setAdapter(BaseAdapter myAdapter) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(dataObserver);

		adapter = myAdapter;
		adapter.registerDataSetObserver(dataObserver);

		// 将所有view加载到contentView中
		refreshItems();
	}

	// 重新加载所有item
	private void refreshItems() {
		// Views are requested with a null convertView, so nothing is recycled: each rebuild
		// creates new views for all positions.
		if (contentView != null && adapter != null
				&& contentView instanceof ViewGroup) {
			((ViewGroup) contentView).removeAllViews();

			for (int i = 0; i < adapter.getCount(); i++) {
				View itemView = adapter.getView(i, null, (ViewGroup) contentView);
				((ViewGroup) contentView).addView(itemView);
			}
		}
	}

	// 获取子元素
	public View getItemView(int position) {
		View itemView = null;
		// Returns null when there is no container or adapter, or when the position has no child.
		if (contentView != null && adapter != null && position >= 0
				&& position <= adapter.getCount())
			itemView = ((ViewGroup) contentView).getChildAt(position);

		return itemView;
	}

	// 有动画效果的
	public void addItemAt(int position) {
		// Negative positions are ignored and positions past the end are clamped to the count, so 7
		// with 5 items becomes 5. The view is created now but inserted later, through post.
		if (contentView != null && adapter != null && position >= 0) {
			if (position > adapter.getCount())
				position = adapter.getCount();

			if (contentView instanceof ViewGroup) {
				final View itemView = adapter.getView(position,null, (ViewGroup) contentView);
				final int loaction = position;
				post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) contentView).addView(itemView, loaction);
						// 增加的动画效果
						setObjcetAnimator(itemView);
					}
				});
			
			}
		}
	}

	// 滚动至某个元素
	public void scrollToItem(int position) {
		// Scrolls so the item's left edge sits at the start of the view; a position with no child
		// does nothing.
		if (contentView != null && adapter != null) {
			View itemView = ((ViewGroup) contentView).getChildAt(position);
			if (itemView != null) {
				this.scrollTo(itemView.getLeft(), 0);
			}
		}
	}

	// 移除某个元素
	@Override
	public void removeViewAt(final int position) {
		// Overrides the scroll view's own removeViewAt so the child is removed from the container
		// instead; the index must be below the adapter count, and the removal is posted.
		if (contentView != null && adapter != null && position >= 0 && position < adapter.getCount()) {
			if (contentView instanceof ViewGroup) {
				post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) contentView).removeViewAt(position);
					}
				});
			}
		}
	}

	private void setObjcetAnimator(View itemView) {
		// Runs only when animateItems is true, which setAnimateEnabled sets only below Honeycomb.
		// Scale X then alpha play in sequence, each for 800 ms because AnimatorSet.setDuration
		// applies to every child; the 0, 0, 1 values hold the width at zero for the first part of
		// the scale.
		if (animateItems != null && animateItems) {
			AnimatorSet set = new AnimatorSet();
			set.playSequentially(ObjectAnimator.ofFloat(itemView, "scaleX", 0, 0, 1),
					ObjectAnimator.ofFloat(itemView, "alpha", 0, 1));
			set.setDuration(800).start();
		}
	}

	// 是否启用布局动画
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setAnimateEnabled(boolean animateEnabled) {
		// Below Honeycomb this sets the per-item animator flag and skips layout transitions;
		// animateEnabled is ignored on that branch.
		if (!DisplayUtils.checkSdkVersion(Build.VERSION_CODES.HONEYCOMB)) {
			animateItems = true;
			return;
		}

		if (contentView instanceof ViewGroup) {
			try {
				// The transition lasts 800 ms. Removals animate neither the leaving item nor the
				// shift of the others, and new items appear after a 600 ms delay.
				LayoutTransition mTransitioner = new LayoutTransition();
				mTransitioner.setDuration(800);
				mTransitioner.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);  
				mTransitioner.setAnimator(LayoutTransition.DISAPPEARING, null);  
				mTransitioner.setStartDelay(LayoutTransition.APPEARING, 600);  

				if (animateEnabled) {
					((ViewGroup) contentView).setLayoutTransition(mTransitioner);
				} else {
					((ViewGroup) contentView).setLayoutTransition(null);
				}
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}
}
