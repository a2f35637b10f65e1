/*
 * Holds one inflated gallery row, made of a title and a GridLayout of thumbnail cells for a
 * VideoGroupItem. The root view carries the holder as its tag, so a recycled row can find its
 * holder again. bindGroup grows or shrinks the list of GalleryGridItem cells from the end to match
 * the group's video count, reusing existing cells, and then binds each cell to one entry.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GalleryGroupHolder {

    private final View rootView;
    private final TextView titleView;
    private final GridLayout gridView;

    private final VideoFileManager manager;
    private final View.OnClickListener clickListener;
    private ThumbnailLoader imageLoader;
    private VideoFileEntry [] items;

    public GalleryGroupHolder(VideoFileManager manager,
                              ViewGroup parent,
                              View.OnClickListener clickListener,
                              ThumbnailLoader imageLoader) {

        this.manager = manager;
        this.imageLoader = imageLoader;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        rootView = inflater.inflate(R2.Layout2.gallery_group_item,
                parent,
                false);
        // The adapter reads this tag back when the list hands it a recycled view.
        rootView.setTag(this);
        titleView = (TextView)rootView.findViewById(R2.Ids.gallery_group_item_text);
        gridView = (GridLayout)rootView.findViewById(R2.Ids.gallery_group_item_grid);
        this.clickListener = clickListener;
    }

    public void bindGroup(VideoGroupItem group) {
        Context context = gridView.getContext();
        // A null group removes every cell and leaves the title as it was.
        int itemsRequired = (group == null ? 0 : group.getVideos().length);
        // For example, 3 cells and 5 videos adds two cells wired to the shared click listener,
        // while 5 cells and 2 videos removes the last three.
        while (itemViews.size() < itemsRequired) {
            GalleryGridItem item = new GalleryGridItem(
                    context,
                    gridView,
                    imageLoader);
            item.getView().setOnClickListener(clickListener);
            itemViews.add(item);
            gridView.addView(item.getView());
        }
        while (itemViews.size() > itemsRequired) {
            GalleryGridItem item = itemViews.remove(itemViews.size() - 1);
            gridView.removeView(item.getView());
        }
        if (group != null) {
            titleView.setText(group.getTitle(context));
            items = group.getVideos();

            // After the two loops, itemViews.size() equals items.length, so each index i is in
            // range.
            for (int i = 0; i < itemViews.size(); ++i) {
                itemViews.get(i).bind(items[i]);
            }
        }
    }

    /**
     * Cells currently in the grid, in display order. Cells are added to and removed from the end
     * of this list and of gridView together.
     */
    private final ArrayList<GalleryGridItem> itemViews =
            new ArrayList<GalleryGridItem>();

    public View getRootView() {
        return rootView;
    }
}
