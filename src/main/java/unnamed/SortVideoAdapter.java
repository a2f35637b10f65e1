/*
 * Backs a list with one row per video folder, showing the folder's display name, the number of
 * videos whose file lies directly in it, and a micro thumbnail. Tapping a row opens the video list
 * screen for that folder, passing the full video list, and waits for a result with request code
 * 100. The count is recomputed by scanning every video each time a row is bound.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.bean.VideoInfoBean;
import com.duanqu.qupai.tailor.SortVideoActivity;
import com.duanqu.qupai.tailor.VideoListActivity;

import java.util.ArrayList;

public class SortVideoAdapter extends BaseAdapter {
	/**
	 * Holds the row's child views in the view's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		public LinearLayout container;
		public ImageView thumbnail;
		public TextView dirNameView;
		public TextView fileCountView;
	}

	private LayoutInflater inflater = null;
	private Context context;
	private Activity activity;
	private ArrayList<VideoInfoBean> videos;
	private ArrayList<SortVideoActivity.VideoDir> dirs;

	public SortVideoAdapter(Activity activity, Context context,
			ArrayList<VideoInfoBean> videos, ArrayList<SortVideoActivity.VideoDir> dirs) {
		this.activity = activity;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.videos = videos;
		this.dirs = dirs;
	}

	@Override
	public int getCount() {
		return dirs.size();
	}

	@Override
	public Object getItem(int position) {
		return dirs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so layout params declared on the row's root element are
			// not applied.
			convertView = inflater.inflate(R.layout.sort_video_item, null);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.sort_video_layout);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.thuimb_image);
			holder.dirNameView = (TextView) convertView
					.findViewById(R.id.video_dir_name);
			holder.fileCountView = (TextView) convertView
					.findViewById(R.id.video_file_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Two reserved folder names are shown through string resources; any other name is shown as
		// stored.
		if (dirs.get(position).dirName.equals("selrovel_video"))
			holder.dirNameView.setText(R.string.video_list_selrovel);
		else if (dirs.get(position).dirName.equals("qupai_video"))
			holder.dirNameView.setText(R.string.video_list_qupai);
		else
			holder.dirNameView.setText(dirs.get(position).dirName);

		// 计算该文件下共有多少视频
		final int videoNum = countVideosInDir(dirs.get(position).dirPath);
		holder.fileCountView.setText(String.valueOf(videoNum));

		// A thumbnail is fetched, synchronously and by videoId, only when the folder has a sample
		// file path; the default icon covers both a missing path and a null bitmap.
		if (dirs.get(position).filePath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
					context.getContentResolver(),
					dirs.get(position).videoId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
			if (bitmap == null)
				holder.thumbnail.setImageResource(R.drawable.import_default_icon);
			else
				holder.thumbnail.setImageBitmap(bitmap);
		} else {
			holder.thumbnail.setImageResource(R.drawable.import_default_icon);
		}

		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The folder passed on comes from the sample file, everything before its last
				// slash, so /sdcard/DCIM/a.mp4 gives /sdcard/DCIM.
				String dirPath = dirs.get(position).filePath.substring(0, dirs
						.get(position).filePath.lastIndexOf("/"));
				intent.putExtra("dirPath", dirPath);
				// The whole video list is passed, not only this folder's entries.
				intent.putExtra("dataList", videos);
				intent.putExtra("dirName", dirs.get(position).dirName);
				intent.putExtra("videoCount", videoNum);
				activity.startActivityForResult(intent, 100);
			}
		});
		return convertView;
	}

	private int countVideosInDir(String path) {
		int count = 0;
		for (int i = 0; i < videos.size(); i++) {
			String tmpFile = videos.get(i).getFilePath();
			// The parent folder is everything before the last slash and must equal path exactly,
			// so a trailing slash on either side stops a match; a file path without a slash makes
			// substring throw.
			String tmpDir = tmpFile.substring(0, tmpFile.lastIndexOf("/"));
			if (path.equals(tmpDir))
				count++;
		}
		return count;
	}
}
