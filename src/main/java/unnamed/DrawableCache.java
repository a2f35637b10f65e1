/*
 * Caches drawables by resource id in one shared instance. Callers get copies made from each cached
 * drawable's constant state, never the cached object itself. A cached bitmap drawable whose bitmap
 * was recycled is dropped and loaded again from resources. clear recycles the cached bitmaps and
 * empties the cache.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.util.ArrayList;

public class DrawableCache {
    private SparseArray<Drawable> drawables = new SparseArray<Drawable>();
    /**
     * Records every id put in the cache, in order, for use by clear; an id reloaded after its
     * bitmap was recycled is recorded again.
     */
    private ArrayList<Integer> resourceIds = new ArrayList<Integer>();
    private static final DrawableCache instance = new DrawableCache();

    private DrawableCache() {
    }

    public static DrawableCache getInstance() {
        return instance;
    }

    public Drawable getDrawable(Context context, int resId) {
        Resources resources = context.getResources();
        Drawable drawable = drawables.get(resId);
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                Bitmap bitmap = bd.getBitmap();
                // A bitmap drawable with a null bitmap is neither returned nor removed; it falls
                // through to a fresh load that replaces the entry.
                if (bitmap != null) {
                    if (bitmap.isRecycled()) {
                        drawables.remove(resId);
                    } else {
                        return copyDrawable(drawable);
                    }
                }
            } else {
                return copyDrawable(drawable);
            }
        }
        // Load failures are printed, not rethrown.
        try {
            drawable = resources.getDrawable(resId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (drawable != null) {
            drawables.put(resId, drawable);
            resourceIds.add(resId);
        }
        return copyDrawable(drawable);
    }

    /**
     * Returns null for a null drawable or for one without a constant state.
     */
    public static Drawable copyDrawable(Drawable originalDrawable) {
        Drawable newDrawable = null;
        if (originalDrawable != null) {
            Drawable.ConstantState state = originalDrawable.getConstantState();
            if (state != null) {
                newDrawable = state.newDrawable();
            }
        }
        return newDrawable;
    }

    public void clear() {
        if (resourceIds.size() > 0) {
            for (Integer resId : resourceIds) {
                try {
                    Drawable drawable = drawables.get(resId);
                    if (drawable != null) {
                        if (drawable instanceof BitmapDrawable) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            // Copies handed out earlier were built from the same constant state,
                            // so they share the bitmap recycled here.
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }
        resourceIds.clear();
        drawables.clear();
    }
}
