/*
 * Describes an ordered set of clips for a drawer: a count, a total weight per numeric property, a
 * value per clip and property, and a drawable per clip.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface ClipAdapter {

    int getClipCount();

    float getTotalWeight(int property);

    float getClipValue(int clipIndex,int property);

    Drawable getClipDrawable(int clipIndex);

    /**
     * Every method throws UnsupportedOperationException, so a subclass must override each call its
     * drawer makes.
     */
    class EmptyClipAdapter implements ClipAdapter {

        public float getTotalWeight(int property) {
            throw new UnsupportedOperationException();
        }

        public float getClipValue(int clipIndex,int property) {
            throw new UnsupportedOperationException();
        }

        public Drawable getClipDrawable(int clipIndex) {
            throw new UnsupportedOperationException();
        }

        public int getClipCount() {
            throw new UnsupportedOperationException();
        }
    }
}
