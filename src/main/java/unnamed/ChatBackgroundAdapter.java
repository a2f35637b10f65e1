/*
 * Shows selectable chat background thumbnails in fixed-size cells and marks the selected model
 * with a check icon and a mask icon. Selection lives in each model's selected flag. selectItem
 * leaves exactly one item selected and redraws. getView records the index of the last selected
 * item it binds in selectedPosition, and clearSelection uses that index to unset the item's flag.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.ChatBackgroundModel;

public class ChatBackgroundAdapter extends ListItemAdapter<ChatBackgroundModel> {
    private final Resources resources;
    /**
     * This width and height are applied to each cell's container on every bind, whether the cell
     * is new or recycled.
     */
    private int itemWidth;
    private int itemHeight;
    // 记录选中项的索引值
    private int selectedPosition = -1;

    public ChatBackgroundAdapter(Activity context, int itemWidth, int itemHeight) {
        super(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        resources = context.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BackgroundViewHolder viewHolder;
        View view = convertView;

        if (view == null) {
            view = getActivity2().getLayoutInflater().inflate(R.layout.ce, null);
            viewHolder = new BackgroundViewHolder();

            viewHolder.container = (RelativeLayout) view.findViewById(R.id.og);
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.oh);
            viewHolder.checkIcon = (ImageView) view.findViewById(R.id.oi);
            viewHolder.maskIcon = (ImageView) view.findViewById(R.id.oj);

            view.setTag(viewHolder);
        } else {
            viewHolder = (BackgroundViewHolder) view.getTag();
        }

        ChatBackgroundModel cg = items.get(position);

        // Any failure while loading the thumbnail is swallowed, so the cell still gets its size
        // and selection state.
        try {
            viewHolder.thumbnail.setImageDrawable(resources.getDrawable(cg.getThumbnailResId()));
        } catch (Throwable t) {

        }

        // A container with no layout params gets new AbsListView params of the fixed size;
        // otherwise its existing params are resized in place.
        ViewGroup.LayoutParams params = viewHolder.container.getLayoutParams();

        if (null == params) {
            params = new AbsListView.LayoutParams(itemWidth, itemHeight);
            viewHolder.container.setLayoutParams(params);
        } else {
            params.width = itemWidth;
            params.height = itemHeight;
        }

        // 状态控制
        if (cg.isSelected()) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.maskIcon.setVisibility(View.VISIBLE);
            // selectedPosition changes only when a selected item is bound, so it holds the last
            // selected row that was drawn and stays -1 until then.
            selectedPosition = position;
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
            viewHolder.maskIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Every flag is cleared before one is set, so at most one model is selected. position must be
     * a valid index, or get throws after all flags are already cleared.
     */
    public void selectItem(View view, int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
        items.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Only unsets the model's flag and does not redraw, so the check and mask icons stay until the
     * list refreshes. Does nothing while selectedPosition is -1 or out of range.
     */
    public void clearSelection() {
        if (selectedPosition >= 0 && selectedPosition < items.size()) { // 之前有选中
            items.get(selectedPosition).setSelected(false);
        }
    }

    static class BackgroundViewHolder {
        RelativeLayout container;
        ImageView thumbnail;
        ImageView checkIcon;
        ImageView maskIcon;

        private BackgroundViewHolder() {}
    }
}
