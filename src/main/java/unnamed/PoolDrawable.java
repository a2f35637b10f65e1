package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable from the image pool; its handler goes back to the pool when it is released.
 */
public class PoolDrawable extends BitmapDrawable {

	private final ImageHandler imageHandler;

	@SuppressWarnings("deprecation")
	public PoolDrawable(Bitmap bitmap, ImageHandler imageHandler) {
		super(bitmap);
		this.imageHandler = imageHandler;
	}

	public ImageHandler getImageHandler() {
		return imageHandler;
	}
}
