/*
 * Supplies a list of hex color strings to a list-style view, one swatch row per color, reusing
 * rows through a holder kept in each row's tag. Each row's button is filled with its color. The
 * mark image shows only on the selected position. The selected row's holder is kept for callers.
 * setSelectedPosition stores the index only, so the mark moves when rows are next bound.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;

import java.util.List;

public class ColorPickerAdapter extends BaseAdapter {

    public class ColorViewHolder {
        public ImageView colorMark;
        public Button colorButton;
    }

    private Context context;
    private List<String> colors;
    /**
     * Defaults to 0, so the first color shows as selected until set otherwise.
     */
    private int selectedPosition;

    private ColorViewHolder lastViewHolder;

    public ColorPickerAdapter(Context c, List<String> colors) {
        this.context = c;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the color string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ColorViewHolder holder = null;
        if (convertView == null) {
            holder = new ColorViewHolder();
            convertView = View.inflate(context, R.layout.nl, null);
            holder.colorMark = (ImageView) convertView.findViewById(R.id.ag1);
            holder.colorButton = (Button) convertView.findViewById(R.id.ag2);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }

        // Entries are stored without a leading '#', so "FF0000" becomes "#FF0000".
        // Color.parseColor throws IllegalArgumentException when the result is not a valid color
        // string.
        holder.colorButton.setBackgroundColor(Color.parseColor("#" + colors.get(position)));
        if (position == selectedPosition) {
            holder.colorMark.setVisibility(View.VISIBLE);
            lastViewHolder = holder;
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so row layout does not shift as
            // the selection moves.
            holder.colorMark.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setLastViewHolder(ColorViewHolder lastViewHolder) {
        this.lastViewHolder = lastViewHolder;
    }

    public ColorViewHolder getLastViewHolder() {
        return lastViewHolder;
    }

}
