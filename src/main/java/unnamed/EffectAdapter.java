/*
 * Feeds a list of Contact2 entries to a list view, one row per entry with an icon and a label. The
 * icon is the drawable whose resource name equals the entry's number field, and the label is its
 * name.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import java.util.List;

public class EffectAdapter extends BaseAdapter {
	private Context context;
	private List<Contact2> effects;
	private String packageName;

	public EffectAdapter(Context context, List<Contact2> effects) {
		this.context = context;
		this.effects = effects;
		this.packageName = context.getPackageName();
	}

	@Override
	public int getCount() {
		// A null list behaves as empty, and getItem returns null for it or for a position out of
		// range.
		return effects != null ? effects.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return effects != null && i >= 0 && i < effects.size() ? effects.get(i)
				: null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given, and its two views are cached in a
		// ViewHolder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ny, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.aig);
			holder.label = (TextView) convertView.findViewById(R.id.aih);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Contact2 effectBean = (Contact2) getItem(i);
		if (effectBean != null) {
			// getIdentifier returns 0 when no drawable has that name.
			int resId = context.getResources().getIdentifier(
					effectBean.number, "drawable", packageName);
			holder.icon.setImageResource(resId);

			holder.label.setText(effectBean.name);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
