/*
 * Keeps the items for an Android list in a list of its own and answers the count, item and ID
 * queries from it, leaving getView to subclasses. replaceItems refills that list and then notifies
 * observers, so bound views redraw from the new contents.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * The context when it is an Activity (as the list screens pass), else null.
     */
    protected Activity activity;
    protected List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        items = new ArrayList<T>();
    }

    public Activity getActivity2() {
        return activity;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    /**
     * The ID is just the position, so an item's ID changes whenever items before it are added or
     * removed.
     */
    public long getItemId(int i) {
        return i;
    }

    public void setItems(List<T> items) {
        replaceItems(items);
    }

    /**
     * The items are copied, not kept, so later edits to the caller's list don't reach the adapter;
     * passing null leaves the adapter empty.
     */
    public void replaceItems(List<T> newItems) {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<T>();
        }
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }
}
