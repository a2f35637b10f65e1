package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One image held by the pool: its URL, its bitmap and how many drawables use it.
 */
public class ImageHandler {

	private final String url;
	private Bitmap bitmap;
	int references = 0;

	ImageHandler(String url, Bitmap bitmap) {
		this.url = url;
		this.bitmap = bitmap;
	}

	public String getUrl() {
		return url;
	}

	Bitmap getBitmap() {
		return bitmap;
	}

	void recycle() {
		bitmap = null;
	}

	public Drawable getDrawable() {
		return bitmap == null ? null : new PoolDrawable(bitmap, this);
	}

	/** The bitmap through filter, e.g. rounded or scaled, as the binder's convertor asks. */
	public Drawable getDrawable(BitmapFilter filter) {
		if (bitmap == null) {
			return null;
		}
		Bitmap converted = filter.apply(bitmap);
		return converted == null ? null : new PoolDrawable(converted, this);
	}
}
