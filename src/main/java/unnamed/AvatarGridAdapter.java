/*
 * Binds a list of avatar URL strings to a grid of user avatar views, at most two columns wide,
 * with cell size and spacing set in the constructors from dp values. getView reuses a recycled
 * cell when one is given and otherwise creates one sized from itemWidth and itemHeight converted
 * to pixels.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.widget.LWUserAvatarImage;

/**
 * 群头像adapter
 * 
 */
public class AvatarGridAdapter extends GridListAdapter<String> {
	private int itemWidth = 80;
	private int itemHeight = 80;

	public AvatarGridAdapter(Activity context) {
		super(context);
		
		setItemSize(DisplayUtils.toPixels(context, 24.0F),
				DisplayUtils.toPixels(context, 24.0F));
		setMaxColumns(2);
		setSpan(DisplayUtils.toPixels(context, 2.0F),
				DisplayUtils.toPixels(context, 1.0F));
    }
	
	/**
	 * width and height are dp values, converted to pixels here.
	 */
	public AvatarGridAdapter(Activity context, int width, int height) {
		super(context);
		setItemSize(DisplayUtils.toPixels(context, width),
				DisplayUtils.toPixels(context,height));
		setMaxColumns(2);
		setSpan(DisplayUtils.toPixels(context, 2.0F),
				DisplayUtils.toPixels(context, 1.0F));
    }	

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		LWUserAvatarImage item = (LWUserAvatarImage) view;
		if (item == null) {
			item = new LWUserAvatarImage(context);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DisplayUtils.toPixels(context, itemWidth),DisplayUtils.toPixels(context, itemHeight) );
			item.setLayoutParams(lp);
		}
		String url = items.get(i);
		item.loadAvatarDirect(url);
		return item;
	}
}
