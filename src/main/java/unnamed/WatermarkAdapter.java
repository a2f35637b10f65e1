/*
 * Binds watermark models to thumbnail rows for a horizontal picker and tracks which row shows as
 * selected. getView reuses rows through a ViewHolder kept as each view's tag. Row 0 is the
 * exception: it is inflated once and cached in firstRowView. While binding, the row whose position
 * equals selectedPosition is highlighted and its holder remembered. Clicks are forwarded to the
 * listener from setOnItemClickListener. The adapter never changes selectedPosition on a click
 * itself; callers do that through the setters.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class WatermarkAdapter extends BaseListAdapter<WatermarkModel> {
    // Currently selected watermark index
    private int selectedPosition = 0;

    /**
     * Holder last bound or set as selected; the panel uses it to switch off the old highlight
     * without rebinding the list.
     */
    private ViewHolder selectedHolder;
    /**
     * Row 0 is built once and returned for every later position 0, whatever convertView is passed,
     * so its holder stays reachable through getFirstHolder.
     */
    private View firstRowView;
    private AdapterView.OnItemClickListener itemClickListener;

    public WatermarkAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WatermarkModel watermarkModel = items.get(position);
        if (watermarkModel == null) {
            return null;
        }
        ViewHolder holder;
        if (position == 0) {
            if (firstRowView == null) {
                convertView = createRowView(LayoutInflater.from(context));
                holder = (ViewHolder) convertView.getTag();
                firstRowView = convertView;
            } else {
                convertView = firstRowView;
                holder = (ViewHolder) convertView.getTag();
            }
        } else {
            if (convertView == null) {
                convertView = createRowView(LayoutInflater.from(context));
            }
            holder = (ViewHolder) convertView.getTag();
        }
        // Only built-in models set a drawable; other rows keep whatever image the reused view last
        // showed.
        if (watermarkModel.isBuiltIn()) {
            holder.thumbnailView.setImageResource(watermarkModel.getThumbnailResId());
        }
        // Check the currently selected one
        if (position == selectedPosition) {
            holder.selectorView.setSelected(true);
            selectedHolder = holder;
        } else {
            holder.selectorView.setSelected(false);
        }
        // A fresh listener is set on every bind; it reports the row with a null parent and id -1.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, position, -1);
                }
            }
        });
        return convertView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private static View createRowView(LayoutInflater inflater) {
        // Inflated without a parent; the holder is stored as the tag, which getView and the
        // panel's click handler read back.
        View row = inflater.inflate(ResourceIds3.EditLayoutIds.image_edit_footer_watermark_item, null);
        ViewHolder holder = new ViewHolder();
        holder.thumbnailView = (ImageView) row.findViewById(ResourceIds3.ViewIds.watermark_imageview);
        holder.selectorView = (ImageView) row.findViewById(ResourceIds3.ViewIds.watermark_selector_imageview);
        row.setTag(holder);
        return row;
    }

    public ViewHolder getSelectedHolder() {
        return selectedHolder;
    }

    public void setSelectedHolder(ViewHolder lastViewHolder) {
        selectedHolder = lastViewHolder;
    }

    public ViewHolder getFirstHolder() {
        return firstRowView != null ? ((ViewHolder) firstRowView.getTag()) : null;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }
}
