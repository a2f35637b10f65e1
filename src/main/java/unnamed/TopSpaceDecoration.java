/*
 * Gives every RecyclerView item a 10 dp top gap, converted to pixels on each call, and no offset
 * on the other sides.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopSpaceDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = DisplayUtils.dipToPx(view.getContext(), 10.0F);
        outRect.set(0, space, 0, 0);
    }
}
