package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A {@link BitmapDrawable} which handles recycling of the {@link android.graphics.Bitmap} it
 * holds.
 * <p/>
 * In Android, Bitmap's are recycled by calling {@link Bitmap#recycle()} to claim back the native
 * memory held by it. This is useful if you want better control of memory to avoid unpredictable GC.
 * However, if the Bitmap is recycled and then used to draw or set on a view, you will get an error.
 * This class allows you to mark when it is being displayed, and only when not being
 * displayed or cached, do we recycle it.
 */

public class CountingBitmapDrawable extends BitmapDrawable {

    private int cacheRefs;
    private int displayRefs;
    private boolean displayed;

    /**
     * 表示是否被显示过
     *
     * @param hasBeenDisplayed
     */
    public void setDisplayed(boolean hasBeenDisplayed) {
        // Counter updates are synchronized, but the recycle check runs after this block releases
        // the lock. recycleIfUnused takes the same lock again.
        synchronized (this) {
            if (hasBeenDisplayed) {
                displayRefs++;
                displayed = true;
            } else {
                displayRefs--;
            }
        }
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // The displayed flag stops a drawable that was never shown from being recycled, even when
        // both counts are at zero or below.
        if (cacheRefs <= 0 && displayRefs <= 0 && displayed && hasLiveBitmap()) {
            Logger2.debug(CountingBitmapDrawable.class.getSimpleName(), "No longer being used or cached so recycling. " + toString());
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasLiveBitmap() {
        final Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
