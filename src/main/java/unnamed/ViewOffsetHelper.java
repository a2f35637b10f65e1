package unnamed;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewParent;

/**
 * Utility helper for moving a view around using
 * {@link ViewCompat#offsetLeftAndRight(View, int)} and
 * {@link ViewCompat#offsetTopAndBottom(View, int)}.
 * <p/>
 * Also the setting of absolute offsets (similar to translationX/Y),
 * rather than additive offsets.
 */
public class ViewOffsetHelper {

    private final View view;

    private int layoutTop;
    private int layoutLeft;
    private int topAndBottomOffset;
    private int leftAndRightOffset;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    /**
     * Call after every layout pass of the view. It records the laid-out position so offsets stay
     * absolute instead of adding up across layouts.
     */
    public void onViewLayout() {
        // Now grab the intended top
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();
        applyOffsets();
    }

    private void applyOffsets() {
        // Moves only by the difference from the current offset. With layoutTop 100, top now 110
        // and an offset of 25, the view moves by 15 to end at 125.
        ViewCompat.offsetTopAndBottom(view, topAndBottomOffset
                - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, leftAndRightOffset
                - (view.getLeft() - layoutLeft));

        // Nudging translation on these versions forces a redraw of the view and of a parent view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Manually invalidate the view before API 23 when changing one or both offsets.
            nudgeTranslation(view);
            // And if we're attached to a parent, invalidate that too.
            final ViewParent parent = view.getParent();
            if (parent instanceof View) {
                nudgeTranslation((View) parent);
            }
        }
    }

    // Invalidates the view by nudging its translationY a bit and setting it back.
    private static void nudgeTranslation(View view) {
        final float translationY = ViewCompat.getTranslationY(view);
        ViewCompat.setTranslationY(view, translationY + 1);
        ViewCompat.setTranslationY(view, translationY);
    }

    /**
     * Returns true only when the value changed and was applied. An equal value does nothing.
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (topAndBottomOffset != offset) {
            topAndBottomOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public boolean setLeftAndRightOffset(int offset) {
        if (leftAndRightOffset != offset) {
            leftAndRightOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getTopAndBottomOffset() {
        return topAndBottomOffset;
    }
}
