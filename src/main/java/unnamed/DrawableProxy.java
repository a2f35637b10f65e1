package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * What the binder sets on a view: draws the loaded drawable for one URL. It counts as loaded once
 * bound to a view; cancel gives the drawable back to the binder that made it.
 */
public class DrawableProxy extends Drawable {

	private Drawable drawable;
	private final String url;
	private final ImageBinder binder;
	private boolean bound = false;
	private WeakReference<View> view;

	private DrawableProxy(Drawable drawable, String url, ImageBinder binder) {
		this.drawable = drawable;
		this.url = url;
		this.binder = binder;
	}

	public static DrawableProxy create(Drawable drawable, String url, ImageBinder binder) {
		return new DrawableProxy(drawable, url, binder);
	}

	public String getUrl() {
		return url;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	/** The drawable once a view shows it; null before that and after cancel. */
	public Drawable getLoadedDrawable() {
		return bound ? drawable : null;
	}

	/** True once cancelled: the image must be bound again. */
	public boolean isLoading() {
		return drawable == null;
	}

	public void bindTo(View view) {
		this.view = new WeakReference<View>(view);
		this.bound = true;
	}

	public void cancel() {
		if (drawable != null) {
			binder.releaseDrawable(drawable);
			drawable = null;
		}
		bound = false;
		view = null;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		if (drawable != null) {
			drawable.setBounds(bounds);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable == null ? -1 : drawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable == null ? -1 : drawable.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		if (drawable != null) {
			drawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (drawable != null) {
			drawable.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {
		return drawable == null ? PixelFormat.TRANSPARENT : drawable.getOpacity();
	}
}
