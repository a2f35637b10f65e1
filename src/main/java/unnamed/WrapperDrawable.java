package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * <code>WrapperDrawable</code> is a wrapper for a
 * {@link android.graphics.drawable.Drawable} to easily extend a currently
 * existing <code>Drawable</code>.
 * 
 */
public class WrapperDrawable extends Drawable {

	/**
	 * Every call forwards to the wrapped drawable. A null target turns drawing and the setters
	 * into no-ops.
	 */
	private Drawable drawable;
	private boolean mutated;

	/**
	 * Creates a new <code>WrapperDrawable</code> to wrap the given
	 * <code>Drawable</code>.
	 * 
	 * @param target
	 *            the drawable to wrap
	 */
	public WrapperDrawable(final Drawable target) {
		drawable = target;
	}

	/**
	 * Returns the drawable this <code>WrapperDrawable</code> wraps.
	 * 
	 * @return this drawables inner wrapped <code>Drawable</code>
	 */
	public Drawable getDrawable() {
		return drawable;
	}

	@Override
	public void draw(final Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	@Override
	protected void onBoundsChange(final Rect bounds) {
		if (drawable != null) {
			drawable.setBounds(bounds);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 means no intrinsic size when nothing is wrapped.
		return drawable != null ? drawable.getIntrinsicWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable != null ? drawable.getIntrinsicHeight() : -1;
	}

	@Override
	public int getOpacity() {
		// -2 is PixelFormat.TRANSPARENT, reported when nothing is wrapped.
		return drawable != null ? drawable.getOpacity() : -2;
	}

	@Override
	public void setFilterBitmap(final boolean filter) {
		if (drawable != null) {
			drawable.setFilterBitmap(filter);
		}
	}

	@Override
	public void setDither(final boolean dither) {
		if (drawable != null) {
			drawable.setDither(dither);
		}
	}

	@Override
	public void setColorFilter(final ColorFilter colorFilter) {
		if (drawable != null) {
			drawable.setColorFilter(colorFilter);
		}
	}

	@Override
	public void setAlpha(final int alpha) {
		if (drawable != null) {
			drawable.setAlpha(alpha);
		}
	}

	@Override
	public Drawable mutate() {
		// Mutates the inner drawable at most once, and only when this drawable's own mutate
		// returns itself.
		if (drawable != null && !mutated && super.mutate() == this) {
			drawable.mutate();

			mutated = true;
		}

		return this;
	}
}
