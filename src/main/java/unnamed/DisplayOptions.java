/*
 * Holds the settings for one image request as public, mutable fields: decode options, a drawable,
 * and flags for circle shape and memory or disk caching.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class DisplayOptions {
	public BitmapFactory.Options decodeOptions;
	public BitmapDrawable stubDrawable;
	public int fadeDuration = 20;
	public int sampleSize = 1;
	public int imageScaleType;
	public boolean needCircle;
	public boolean cacheInMemory;
	public boolean cacheOnDisk;

	/**
	 * Sets only the decode options and drawable; fadeDuration stays 20, sampleSize stays 1, and
	 * every other field stays zero or false.
	 */
	public DisplayOptions(BitmapFactory.Options options,
			BitmapDrawable drawable) {
		this.decodeOptions = options;
		this.stubDrawable = drawable;
	}

	public DisplayOptions(BitmapFactory.Options options,
			BitmapDrawable drawable, boolean needCircle) {
		this.decodeOptions = options;
		this.stubDrawable = drawable;
		this.needCircle = needCircle;
	}
}
