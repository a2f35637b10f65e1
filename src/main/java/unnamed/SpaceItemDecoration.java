/*
 * Adds a right gap of intervalSpace dp after each RecyclerView item except the last, so items are
 * spaced without a trailing gap.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private float intervalSpace;

    public SpaceItemDecoration(float intervalSpace) {
        this.intervalSpace = intervalSpace;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses the layout position, and the gap is converted to pixels for every item on each
        // pass.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (position != parent.getAdapter().getItemCount() - 1)//最后一个不需要
        {
            int offsetRight = DisplayUtils.dpToPx(view.getContext(), intervalSpace);
            outRect.set(0, 0, offsetRight, 0);
        }
    }
}
