/*
 * Shows one page of share units as rows, each with the unit's title and an icon background. The
 * page is copied out once in the constructor, so later changes to the source list are not seen.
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

import java.util.ArrayList;
import java.util.List;

public class ShareItemAdapter extends BaseAdapter {
	private Context context;
	private List<ShareUnit> items;

    public ShareItemAdapter(Context context, List<ShareUnit> shareUnitList,int pageNum,int pageSize) {
		super();
		this.context = context;
		this.items = new ArrayList<ShareUnit>();
		// Copies indices from pageNum*pageSize up to the end of the page or the end of the list.
		// With 12 units, pageNum 1 and pageSize 8, this takes indices 8 to 11, four items.
		for(int i=(pageNum*pageSize);i<shareUnitList.size() && i<(pageNum+1)*pageSize;i++){
			items.add(shareUnitList.get(i));
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions within this page, not within the full list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.oo, null);
			holder.title = (TextView) convertView.findViewById(R.id.ajk);
			holder.icon = (ImageView) convertView.findViewById(R.id.ajj);
			convertView.setTag(holder);
		}
		// The holder is read from the tag for both newly inflated and recycled rows.
		ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title.setText(items.get(position).getShareUnitInfo().getTitle());
		holder.icon.setBackgroundResource(items.get(position).getShareUnitInfo().getIcon());
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView icon;
		TextView title;
	}

}
