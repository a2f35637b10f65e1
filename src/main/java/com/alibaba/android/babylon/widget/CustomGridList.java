package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import unnamed.GridListAdapter;

/**
 * A grid that sits inside a list row (group avatars, post thumbnails, emotion pages): it does
 * not scroll and is as tall as all its rows. Given a {@link GridListAdapter}, it takes its
 * column count and item size from the adapter each time the adapter asks for a refresh.
 */
public class CustomGridList extends GridView {

    public CustomGridList(Context context) {
        super(context);
    }

    public CustomGridList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with all rows laid out, since the list around it does the scrolling.
        int expandedHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandedHeight);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof GridListAdapter) {
            ((GridListAdapter<?>) adapter).setGridList(this);
            applyAdapterLayout((GridListAdapter<?>) adapter);
        }
    }

    /**
     * Lays the grid out again from the adapter's items, column limit and item size.
     */
    public void refreshLayout() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof GridListAdapter) {
            applyAdapterLayout((GridListAdapter<?>) adapter);
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        requestLayout();
    }

    private void applyAdapterLayout(GridListAdapter<?> adapter) {
        int count = adapter.getItems() == null ? 0 : adapter.getCount();
        int columns = Math.max(1, Math.min(count, adapter.getMaxColumns()));
        setNumColumns(columns);
        if (adapter.getItemWidth() > 0) {
            setColumnWidth(adapter.getItemWidth() * Math.max(1, adapter.getSpanX()));
        }
    }
}
