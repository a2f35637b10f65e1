/*
 * Spaces the cells of a grid RecyclerView by adapter position: the column comes from position %
 * spanCount, and each cell gets a share of horizontalSpacing on its left and right so that
 * neighbouring cells together leave one full gap. With includeEdge, the outer columns get a full
 * gap, the first row gets top space and every cell gets bottom space. Without it, only rows after
 * the first get top space.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean includeEdge;

    public SpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing,
                          boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // E.g. 4 columns and spacing 90: column 0 gets left 90 and right 22, and column 3 gets
            // left 23 and right 90.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            // E.g. 4 columns and spacing 90: left/right by column are 0/68, 22/45, 45/23 and 67/0,
            // so each neighbouring pair adds up to 90 and the outer edges get 0.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }
}
