/*
 * Binds a fixed list of filter entries to item views that show an icon and a name. The entry at
 * selectedPosition shows its second icon and the C15 background. The view for position 0 is kept
 * and reused for that position, and the holder bound at the selected position is remembered for
 * callers. A tap on a row goes to the registered OnItemClickListener with that row's position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

	private Context context;

	private List<FilterItem> filters;

	private View cachedView;

	private int selectedPosition;

	private AdapterView.OnItemClickListener itemClickListener;

	private ViewHolder selectedHolder;

	public FilterAdapter(Context context, List<FilterItem> filters) {
		this.context = context;
		this.filters = filters;
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	/**
	 * Returns the boxed position, not the FilterItem.
	 */
	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (position == 0) {
			// Position 0 ignores convertView and, after its first bind, always gets the same view
			// object.
			if (cachedView == null) {
				convertView = createItemView();
				holder = (ViewHolder) convertView.getTag();
				cachedView = convertView;
			} else {
				convertView = cachedView;
				holder = (ViewHolder) convertView.getTag();
			}
		} else {
			if (convertView == null) {
				convertView = createItemView();
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = (ViewHolder) convertView.getTag();
				// createItemView marks every holder stale, so any recycled view is dropped and a
				// new one inflated. As a result, the cached position-0 view never gets rebound to
				// another position.
				if (holder.stale) {
					convertView = createItemView();
					holder = (ViewHolder) convertView.getTag();
				}
			}
		}
		FilterItem imagetFilter = filters.get(position);
		holder.icon.setImageResource(imagetFilter.getIconResId());
		holder.selectedIcon.setImageResource(imagetFilter.getIconResId());

		if (position == selectedPosition) {
			holder.icon.setVisibility(View.INVISIBLE);
			holder.selectedIcon.setVisibility(View.VISIBLE);
			holder.nameView.setBackgroundColor(context.getResources().getColor(ResourceIds3.ColorIds.C15));
			// Set on each bind of the selected position, so it holds the most recent holder shown
			// there.
			selectedHolder = holder;
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.selectedIcon.setVisibility(View.INVISIBLE);
			holder.nameView.setBackgroundColor(context.getResources().getColor(ResourceIds3.ColorIds.colorUnselected));
		}

		holder.nameView.setText(imagetFilter.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The parent passed is null and the ID is -1, so a listener can rely only on
					// the position.
					itemClickListener.onItemClick(null, v, position, -1);
				}
			}
		});
		return convertView;
	}

	private View createItemView() {
		ViewHolder viewHolder = new ViewHolder();
		View convertView = View.inflate(context, ResourceIds3.EditLayoutIds.image_edit_footer_filter_item, null);
		viewHolder.icon = (ImageView) convertView.findViewById(ResourceIds3.ViewIds.filter_icon);
		viewHolder.selectedIcon = (ImageView) convertView.findViewById(ResourceIds3.ViewIds.filter_icon2);
		viewHolder.nameView = (TextView) convertView.findViewById(ResourceIds3.ViewIds.filter_name);
		viewHolder.stale = true;
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Only stores the value; rows change when getView next runs, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedHolder(ViewHolder lastViewHolder) {
		this.selectedHolder = lastViewHolder;
	}

	public ViewHolder getSelectedHolder() {
		return this.selectedHolder;
	}

	/**
	 * Null until position 0 has been bound once.
	 */
	public ViewHolder getCachedHolder() {
		return cachedView != null ? (ViewHolder) cachedView.getTag() : null;
	}

	public class ViewHolder {
		public ImageView icon;
		public ImageView selectedIcon;
		public TextView nameView;
		public boolean stale = false;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.itemClickListener = onItemClickListener;
	}
}
