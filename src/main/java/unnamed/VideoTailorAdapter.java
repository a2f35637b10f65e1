/*
 * Supplies a horizontal strip of frame thumbnails, one item per started second of the video, each
 * a tenth of the screen wide. Each bound row asks the extractor for the frame at its second, in
 * microseconds, and the row's holder receives the bitmap. As frames arrive, the seek bar's right
 * limit widens step by step until it spans about one screen width.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duanqu.qupai.media.BitmapSample;
import com.duanqu.qupai.media.FrameExtractor10;
import com.duanqu.qupai.view.VideoSliceSeekBar;

public class VideoTailorAdapter extends BaseAdapter {
	class FrameHolder implements FrameExtractor10.Callback {
		public FrameLayout frameLayout;
		public ImageView imageView;
		public BitmapSample currentSample;
		public AsyncTask<Void, Void, BitmapSample> loadTask;

		@Override
		public void onFrameExtracted(BitmapSample sample) {
			if (sample != null && sample.getPayload() != null) {
				currentSample = sample;
				imageView.setImageBitmap(sample.getPayload());
			}

			// Each frame widens the bar by a tenth of the screen while the step is below 1.1
			// screen widths: on a 1080 px screen the step goes 108, 216 up to 1080, with right
			// progress from 10 to 100, and stops at 1188.
			if (frameStep < screenWidth + (screenWidth / 10)) {
				seekBar.setLeftProgress(0);
				seekBar.setRightProgress(frameStep * 100 / screenWidth);
				seekBar.setThumbMaxSliceRightx(frameStep);
				frameStep += screenWidth / 10;
			}
		}
	}

	private LayoutInflater inflater = null;
	private Context context;
	private int duration;
	private FrameExtractor10 extractor;
	private VideoSliceSeekBar seekBar;
	private int screenWidth;
	private int frameStep;
	private int lastItemWidth = 0;

	public VideoTailorAdapter(Context context, int duration,
			FrameExtractor10 extractor, VideoSliceSeekBar seekBar) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.duration = duration;
		this.extractor = extractor;
		this.seekBar = seekBar;

		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		frameStep = screenWidth / 10;
	}

	@Override
	public int getCount() {
		// Duration is in milliseconds: 2500 gives 3 items, for seconds 0, 1 and 2.
		return duration / 1000 + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameHolder holder;

		if (convertView == null) {
			holder = new FrameHolder();
			convertView = inflater.inflate(R.layout.video_tailor_image_item,
					parent, false);

			holder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.video_tailor_frame);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.video_tailor_img_item);
			convertView.setTag(holder);
		} else {
			// A recycled row cancels its earlier load and releases its old sample before being
			// bound again.
			holder = (FrameHolder) convertView.getTag();
			holder.loadTask.cancel(false);
			holder.imageView.setImageBitmap(null);
			if (holder.currentSample != null) {
				holder.currentSample.release();
				holder.currentSample = null;
			}
		}

		int perWidth = screenWidth / 10;

		ViewGroup.LayoutParams lParam = holder.frameLayout.getLayoutParams();
        lParam.width = (int) (perWidth * 1.0);
        lastItemWidth = lParam.width;
		holder.frameLayout.setLayoutParams(lParam);

		// The item's second in microseconds: position 3 requests the frame at 3,000,000.
		holder.loadTask = extractor.newTask(holder, position * 1000 * 1000);
		return convertView;
	}

}
