/*
 * Shows the album list as rows with a cover thumbnail, the name followed by the image count, and a
 * check mark on the row at selectedIndex. getView inflates or reuses a row with its
 * FolderViewHolder, then bindView fills it from the folders list passed to the constructor. Covers
 * load through the optional ImageController.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FolderAdapter extends BaseAdapter {


    private static final String TAG = FolderAdapter.class.getSimpleName();
    private List<ImageFolder> folders;
    private Context context;
    /**
     * -1 matches no position, so no mark shows until setSelectedIndex is called; the setter does
     * not notify, so callers redraw the list themselves.
     */
    private int selectedIndex = -1;
    private ImageController imageController;

    public FolderAdapter(Context context, List<ImageFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setImageController(ImageController imageController) {
        this.imageController = imageController;
    }

    public void setSelectedIndex(int selected) {
        this.selectedIndex = selected;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and bindView are not reached for it.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position itself.
        return i;
    }

    class FolderViewHolder {
        ImageView thumbnail;
        TextView nameText;
        ImageView checkMark;

        public FolderViewHolder(View view) {
            this.thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
            this.nameText = (TextView) view.findViewById(R.id.tv_folder_name);
            this.checkMark = (ImageView) view.findViewById(R.id.radio_button);
        }
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so the list supplies the row's layout params when it adds
            // the row.
            view = LayoutInflater.from(context).inflate(R.layout.pic_folder_item, null);
            holder = new FolderViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }
        bindView(holder, i, viewGroup);
        return view;
    }

    public void bindView(FolderViewHolder viewHolder, int position, ViewGroup viewGroup) {
        ImageFolder folder = folders.get(position);

        if (imageController != null) {
            imageController.loadImageInList(viewHolder.thumbnail, folder.getCoverPath(), viewGroup);
        }

        // Example: a folder named Camera holding 12 images shows Camera(12).
        viewHolder.nameText.setText(folder.getName() + "(" + folder.getCount() + ")");
        if (selectedIndex == position) {
            viewHolder.checkMark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so names line up across rows.
            viewHolder.checkMark.setVisibility(View.INVISIBLE);
        }
    }
}
