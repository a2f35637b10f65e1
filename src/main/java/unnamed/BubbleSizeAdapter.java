/*
 * Supplies a list of BubbleSize entries to a list-style view, one row per entry, reusing inflated
 * rows through a holder stored in each row's tag. Each row's image is resized to its entry's
 * background size. The row at the selected position gets a highlight background on its button, and
 * every other row has that background cleared. The selected row's holder is remembered for
 * callers. setSelectedPosition only stores the index, so the highlight moves only when rows are
 * next bound.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;

import java.util.List;

public class BubbleSizeAdapter extends BaseAdapter {

    public class BubbleViewHolder {
        public ImageView imageView;
        public Button selectionButton;
    }

    private Context context;
    private List<BubbleSize> sizes;
    /**
     * Starts at 0, so the first row is highlighted until another position is set.
     */
    private int selectedPosition;

    /**
     * Set whenever the selected row is bound; not cleared when that row's view is later reused for
     * another position.
     */
    private BubbleViewHolder lastViewHolder;

    public BubbleSizeAdapter(Context c, List<BubbleSize> colors) {
        context = c;
        sizes = colors;
    }

    @Override
    public int getCount() {
        return sizes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the BubbleSize entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BubbleViewHolder holder = null;
        if (convertView == null) {
            holder = new BubbleViewHolder();
            convertView = View.inflate(context, R.layout.nn, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.ag1);
            holder.selectionButton = (Button) convertView.findViewById(R.id.agf);
            convertView.setTag(holder);
        } else {
            holder = (BubbleViewHolder) convertView.getTag();
        }

        // The cast requires the image's parent to be a LinearLayout. Width and height both take
        // the background size, so the image is square, e.g. a background size of 48 gives a 48 by
        // 48 pixel image.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
        params.width = sizes.get(position).getBackgroundSize();
        params.height = sizes.get(position).getBackgroundSize();
        holder.imageView.setLayoutParams(params);

        if (position == selectedPosition) {
            holder.selectionButton.setBackgroundResource(R.drawable.tq);
            lastViewHolder = holder;
        } else {
            // Resource 0 removes the background, which a reused row may still carry from an
            // earlier selected position.
            holder.selectionButton.setBackgroundResource(0);
        }

        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setLastViewHolder(BubbleViewHolder lastViewHolder) {
        this.lastViewHolder = lastViewHolder;
    }

    public BubbleViewHolder getLastViewHolder() {
        return lastViewHolder;
    }
}
