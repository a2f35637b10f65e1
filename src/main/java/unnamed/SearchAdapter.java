/*
 * Adapts a list of SearchItem rows to a ListView; each item chooses its own layout and ItemHolder
 * through its view type. A new row view is inflated once, stores its holder as the view tag, and
 * is rebound on every getView. The adapter also keeps a set of flag keys whose count getDataCount
 * subtracts from getCount.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.android.babylon.biz.search.ESearchViewType;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private List<SearchItem> items = new ArrayList<SearchItem>();
	private List<Object> flagItems = new ArrayList<Object>();
	private Context context;
	private FlagRegistry flagRegistry;
	private Activity activity;
	@Override
	public Object getItem(int i) {
		return getEntry(i);
	}

	/**
	 * The given list is kept by reference, so setItems and clearItems also change the caller's
	 * list.
	 */
	public SearchAdapter(Context context, Activity activity, List<SearchItem> items) {
		this.items = items;
		this.context = context;
		this.activity = activity;
		this.flagRegistry = new FlagRegistry();
	}

	/**
	 * addItems sends the change notice, so one refresh covers both the clear and the add.
	 */
	public void setItems(List<SearchItem> items) {
		this.items.clear();
		addItems(items);
	}

	public void addItems(List<SearchItem> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clearItems() {
		this.items.clear();
		clearFlags();
		notifyDataSetChanged();
	}

	public List<SearchItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public SearchItem getEntry(int index) {
		return items.get(index);
	}

	@Override
	public int getItemViewType(int position) {
		// ListView hands back only a convertView of the same type, so each value must lie between
		// 0 and the number of ESearchViewType constants minus one.
		return items.get(position).getViewType().value();
	}

	@Override
	public int getViewTypeCount() {
		return ESearchViewType.values().length;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so IDs do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated; a recycled row already holds its holder in the tag and is
		// just rebound.
		if (convertView == null) {
			convertView = createItemView(context, getEntry(pos));
		}
		bindItemView(context, convertView, getEntry(pos), pos);
		return convertView;
	}

	private View createItemView(Context context, SearchItem itemData) {
		View view = null;

		if (itemData == null) {
			return view;
		}

		view = inflateView(context, itemData.getLayoutId());
		ESearchViewType viewType = itemData.getViewType();
		ItemHolder viewHolder = viewType.getViewHolderByType(activity);
        // A view type without a holder stops here with an exception instead of returning an
        // unbound row.
        if(viewHolder == null) throw new NullPointerException("Invalid view type");

		viewHolder.init(view);
		view.setTag(viewHolder);

		return view;
	}

	private void bindItemView(Context context, View view, SearchItem itemData, int pos) {
		ItemHolder viewHolder = (ItemHolder)view.getTag();
		viewHolder.bind(context, view, itemData, pos, getCount());
	}

	/**
	 * 膨胀布局
	 */
	private View inflateView(Context context, int layoutId) {
		// With no parent given, the layout root is inflated without a parent's layout params.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	/**
	 * Returns true when the key was not yet registered. Flags are told apart by key, so two items
	 * with the same key count once.
	 */
	public boolean addFlag(KeyedItem flag) {
		boolean isContains = flagRegistry.contains(flag);
		if(!isContains){
			flagRegistry.add(flag);
		}
		return !isContains;
	}

	public int getDataCount(){
		return getCount() - getFlagCount();
	}

	public int getFlagCount(){
		return flagRegistry.size() + flagItems.size();
	}
	
	public void clearFlags() {
		if( flagRegistry != null ) flagRegistry.clear();
		if( flagItems != null ) flagItems.clear();
	}

	class FlagRegistry {
		private List<String> flagIds;
		
		public FlagRegistry(){
			flagIds = new ArrayList<String>();
		}

		public void add(KeyedItem searchFlagItem) {
			if(searchFlagItem != null){
				String key = searchFlagItem.getKey();
				// Items with an empty key are logged and not stored.
				if (TextUtils.isEmpty(key)) {
					Logger2.error("Error in SearchAdapter",
							"if you want to manage Flags for SearchAdapter, please insert a valid param (#Class) to the constructor method of SearchFlagItem.");
					return;
				}
				if (!flagIds.contains(key)) {
					flagIds.add(key);
				}
			}
		}

		public boolean contains(KeyedItem searchFlagItem) {
			return flagIds.contains(searchFlagItem.getKey());
		}

		public int size() {
			return flagIds.size();
		}

		public void clear() {
			flagIds.clear();
		}
	}
	
}
