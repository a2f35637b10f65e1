/*
 * Lists venues by name and address, with an icon visible only on the row whose position equals
 * selectedIndex. Each row's VenueViewHolder is created and bound to its child views once, when the
 * row is inflated. It is then rebound with the item and position on every getView call.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.selrovel.openapi.model.VenueVO;

import java.util.List;

public class VenueAdapter extends ListItemAdapter<VenueVO> {

	/**
	 * -1 means no row shows the icon.
	 */
	private int selectedIndex = -1;
	private Activity activity2 = null;
	private LayoutInflater inflater = null;

	public VenueAdapter(Activity activity) {
		super(activity);
		this.activity2 = activity;
		this.inflater = LayoutInflater.from(activity2);
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	public void resetSelection() {
		// Unlike setSelectedIndex, this does not notify, so the change appears only on the next
		// rebind; it selects position 0 rather than clearing the selection.
		selectedIndex = 0;
	}

	@Override
	public void replaceItems(List<VenueVO> items) {
		super.replaceItems(items);
		// Scrolls the inherited listView back to the top after a non-empty replacement; a null
		// listView is skipped.
		if (listView != null && items != null && items.size() > 0) {
			listView.setSelection(0);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VenueVO poi = getItems().get(position);
		// A null item skips binding and returns convertView as it was received.
		if (poi != null) {
			VenueViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.j8, null);
				holder = new VenueViewHolder(convertView);
				holder.bindViews();
				convertView.setTag(holder);
			} else {
				holder = (VenueViewHolder) convertView.getTag();
			}
			holder.bind(poi, position);
		}
		return convertView;
	}

	class VenueViewHolder {
		private ImageView iconView = null;
		private TextView nameView = null;
		private TextView addressView = null;
		private View rootView = null;

		public VenueViewHolder(View view) {
			rootView = view;
		}

		public void bindViews() {
			if (rootView != null) {
				iconView = (ImageView) rootView.findViewById(R.id.a6z);
				nameView = (TextView) rootView.findViewById(R.id.a70);
				addressView = (TextView) rootView.findViewById(R.id.a71);
			}
		}

		public void bind(VenueVO poiInfo, int path) {
			if (rootView != null && poiInfo != null) {
				String name = poiInfo.getName();
				nameView.setText(name);
				addressView.setText(poiInfo.getAddress());
				iconView.setVisibility(path == selectedIndex ? View.VISIBLE
						: View.GONE);
			}
		}
	}
}
