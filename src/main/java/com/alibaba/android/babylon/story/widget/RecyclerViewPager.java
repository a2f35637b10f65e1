package com.alibaba.android.babylon.story.widget;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.RecyclerPagerAdapterWrapper;

/**
 * A RecyclerView that pages: each item is sized to the pager (through RecyclerPagerAdapterWrapper)
 * and a fling or drag settles with one item in the middle.
 */
public class RecyclerViewPager extends RecyclerView {

    private RecyclerPagerAdapterWrapper<?> wrapper;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setAdapter(Adapter adapter) {
        wrapper = adapter == null ? null : new RecyclerPagerAdapterWrapper(this, adapter);
        super.setAdapter(wrapper);
    }

    /**
     * The position of the item nearest the middle of the pager; -1 when there is none.
     */
    public int getCurrentPosition() {
        int center = getLayoutManager() != null && getLayoutManager().canScrollHorizontally()
                ? getWidth() / 2 : getHeight() / 2;
        boolean horizontal = getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2 : (child.getTop() + child.getBottom()) / 2;
            int distance = Math.abs(childCenter - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getChildAdapterPosition(child);
            }
        }
        return best;
    }
}
