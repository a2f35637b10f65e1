package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.bean.VideoEditBean;

import java.util.ArrayList;

/**
 * One grid cell per filter (type 161) or background music (type 162) of the video editor: the
 * entry's picture, looked up by the drawable name the entry carries, and its name. The selected
 * entry gets the highlight background; the first entries are "no filter" and "no music", selected
 * at first. When the clips' own sound is muted, the original-sound entry (id 0) shows its muted
 * picture.
 */
public class VideoEditAdapter extends BaseAdapter {

	class ViewHolder {
		public ImageView image;
		public TextView name;
	}

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<VideoEditBean> items;
	private int type;
	private int selectedId = 1;
	private boolean muted = false;

	public VideoEditAdapter(Context context, ArrayList<VideoEditBean> items, int type) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.type = type;
	}

	public void setSelectedId(int id) {
		selectedId = id;
		notifyDataSetChanged();
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R2.Layout2.filters_item_view, parent, false);
			holder.image = (ImageView) convertView.findViewById(R2.Ids.filterImg);
			holder.name = (TextView) convertView.findViewById(R2.Ids.filterName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VideoEditBean bean = items.get(position);
		boolean selected = bean.videoId == selectedId;
		int image;
		if (type == VideoEditBean.VIDEO_AUDIO_TYPE && bean.videoId == 0 && muted) {
			image = R2.Drawable2.music_bg_yy_c;
		} else {
			String name = selected ? bean.videoSelBg : bean.videoUnSelBg;
			image = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		}
		holder.image.setImageResource(image);
		holder.image.setBackgroundResource(selected ? R2.Drawable2.filter_item_bg : 0);
		holder.name.setText(bean.videoName);
		holder.name.setTextColor(context.getResources().getColor(
				selected ? R2.Colors.yellow : R2.Colors.settings_gray_item));
		return convertView;
	}
}
