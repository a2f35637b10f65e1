/*
 * Holds a typed item list for a ListView adapter, reporting its size and items by position and
 * using the position itself as the item id. The replace and append methods change the list in
 * place and then call notifyDataSetChanged so attached views redraw; subclasses supply the views.
 */
package unnamed;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListItemAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Activity activity;
    protected ListView listView;

    public Activity getActivity2() {
        return activity;
    }

    public ListItemAdapter(Activity context) {
        this.activity = context;
        this.items = new ArrayList<>();
    }

    /**
     * The given list is kept as is, not copied, so replaceItems later clears and refills that same
     * list object.
     */
    public ListItemAdapter(Activity context, List<T> items) {
        this.activity = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    public void setItems(List<T> items) {
        replaceItems(items);
    }

    /**
     * Reuses the held list, creating one only if it is null, so a null argument leaves the adapter
     * empty.
     */
    public void replaceItems(List<T> items) {
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }

        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
