/*
 * Base adapter for CustomGridList that holds the item list and the layout settings the grid reads
 * through getters: cell size, span and column limit. Subclasses still supply the per-item views
 * and ids that BaseAdapter requires.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import com.alibaba.android.babylon.widget.CustomGridList;

import java.util.List;

/**
 * Adapter for CustomGridList. items starts null (no rows: the grid takes the adapter before its
 * items), so setItems must be called before getItem.
 */
abstract public class GridListAdapter<T extends Object> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    protected CustomGridList gridList;

    /**
     * Defaults are cells of 180 by 180, each item spanning one column and one row, and at most
     * three columns.
     */
    private int itemWidth = 180;
    private int itemHeight = 180;
    private int spanX = 1;
    private int spanY = 1;
    private int maxColumns= 3;

    public GridListAdapter(Activity atx) {
        context = atx;
    }

    @Override
    public T getItem(int position) {
        return this.items.get(position);
    }

    public void setGridList(CustomGridList listview) {
        this.gridList = listview;
    }

    /**
     * Keeps the caller's list object, so later changes to that list show up in getCount and
     * getItem.
     */
    public void setItems(List<T> itemlist) {
        this.items = itemlist;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Requires setGridList first; otherwise it throws IllegalArgumentException instead of
     * refreshing.
     */
    public void refresh() {
        if (gridList == null)
            throw new IllegalArgumentException("Apater has not been atatch to any BlockListView");
        gridList.refreshLayout();
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows rather than failing.
        return items == null ? 0 : items.size();
    }

    public void setSpan(int spanx, int spany) {
        spanX = spanx;
        spanY = spany;
    }

    public int getSpanX() {
        return spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public void setItemSize(int itemwidth, int itemheight) {
        itemWidth = itemwidth;
        itemHeight = itemheight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setMaxColumns(int maxcolumns){
        this.maxColumns = maxcolumns;
    }
    public int getMaxColumns(){
        return this.maxColumns;
    }
}
