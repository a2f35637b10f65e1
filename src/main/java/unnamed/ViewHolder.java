package unnamed;

import android.widget.ImageView;

/**
 * Row views cached on each row's tag by WatermarkAdapter.createRowView.
 */
public class ViewHolder {
    /** Thumbnail image */
    public ImageView thumbnailView;
    /** Selected image */
    public ImageView selectorView;
}
