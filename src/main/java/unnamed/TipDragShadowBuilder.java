/*
 * Creates the floating image a DragSortListView drags around: a bitmap copy of the touched row
 * shown in a reused ImageView over a settable background color. onCreateFloatView makes the copy
 * and onDestroyFloatView frees it, so each destroy must follow a create that returned a view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.android.babylon.emotion.view.DragSortListView;

public class TipDragShadowBuilder implements DragSortListView.FloatViewManager {
    /**
     * Default fill behind the copied row image; change it with setBackgroundColor before a drag
     * starts.
     */
    private int backgroundColor = Color.BLACK;
    private Bitmap dragBitmap;
    private ImageView floatView;
    private ListView listView;

    public TipDragShadowBuilder(ListView lv) {
        listView = lv;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public View onCreateFloatView(int position) {
        // Maps an adapter position to a visible child index, e.g. position 5 with 1 header and
        // first visible position 3 gives child 3.
        View v = listView.getChildAt(position
                + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());

        // A row that is off screen has no child view, so no float view is made.
        if (v == null) {
            return null;
        }
        // Clears the pressed state so the copied image does not show the row as pressed.
        v.setPressed(false);

        // Create a copy of the drawing cache so that it does not get recycled
        // by the framework when the list tries to clean up memory
        v.setDrawingCacheEnabled(true);
        dragBitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        // One ImageView is reused across drags; only its bitmap, color and size change.
        if (floatView == null) {
            floatView = new ImageView(listView.getContext());
        }
        floatView.setBackgroundColor(backgroundColor);
        floatView.setPadding(0, 0, 0, 0);
        floatView.setImageBitmap(dragBitmap);
        floatView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(),
                v.getHeight()));

        return floatView;
    }

    @Override
    public void onDragFloatView(View floatView, Point position, Point touch) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);

        // Needs the bitmap from the matching onCreateFloatView; a second destroy without a create
        // meets a null bitmap.
        dragBitmap.recycle();
        dragBitmap = null;
    }
}
