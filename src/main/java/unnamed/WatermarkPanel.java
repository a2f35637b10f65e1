/*
 * Horizontal watermark picker. It fills a WatermarkAdapter with the manager singleton's shared
 * model list and turns row clicks into WatermarkClickListener callbacks. Row 0 is the no-watermark
 * entry: clicking it, or the row already selected, resets the selection to row 0, and any other
 * row becomes the new selection. Highlighting is switched directly on the cached holders instead
 * of rebinding the list.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.emotion.view.SelrovelHorizontalScrollView;

import java.util.List;

public class WatermarkPanel extends LinearLayout {

    public interface WatermarkClickListener {

        /**
         * The callback when a watermark selected.
         */
        void onWatermarkSelected(String watermarkId, int position);

        /**
         * The callback to reset the watermark.
         */
        void onWatermarkReset();

        /**
         * The visibility is changed.
         * @param visible True if it is visible.
         */
        void onLocationVisibilityChanged(boolean visible);

        /**
         * When selection changed
         */
        void onSelectionChanged();

    }

    private Activity activity;
    private LayoutInflater inflater;
    private SelrovelHorizontalScrollView scrollView;
    private WatermarkAdapter adapter;
    private WatermarkClickListener listener;
    private List<WatermarkModel> watermarks;

    public WatermarkPanel(final Activity activity) {
        super(activity);
        this.activity = activity;

        inflater = this.activity.getLayoutInflater();
        adapter = new WatermarkAdapter(activity);

        View filterPanel = inflater.inflate(ResourceIds3.EditLayoutIds.image_edit_footer_watermark_panel, null);
        scrollView = (SelrovelHorizontalScrollView) filterPanel.findViewById(ResourceIds3.ViewIds.watermark_container);
        scrollView.setAdapter(adapter);
        addView(scrollView);

        watermarks = WatermarkManager.getInstance(activity).getWatermarkModels();
        adapter.setItems(watermarks);
        // itemClickListener is a field initializer, which Java runs before this constructor body,
        // so it is already set here even though it is declared below.
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Must be called before any row click, since onItemClick calls listener without a null check.
     * While the watermark_hint preference is false and there are more than two watermarks, it
     * preselects position 2, reports it, and rebinds so row 2 shows highlighted; this class only
     * reads that preference.
     */
    public void setWatermarkItemClick(final WatermarkClickListener click) {
        this.listener = click;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean watermarkHint = preferences.getBoolean("watermark_hint", false);
        if (!watermarkHint && watermarks != null && watermarks.size() > 2) {
            adapter.setSelectedPosition(2);
            listener.onWatermarkSelected(watermarks.get(2).getWatermarkId(), 2);
            adapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewHolder lastViewHolder = adapter.getSelectedHolder();
            int lastSelectedPosition = adapter.getSelectedPosition();
            // True when the selected row is clicked again or row 0 is clicked: with 3 selected,
            // clicking 3 or 0 resets, and with 0 selected, clicking 0 resets again.
            if (lastSelectedPosition == position || (position == 0 && lastSelectedPosition != position)) {
                // Click the selected watermark.
                adapter.setSelectedPosition(0);

                if (lastViewHolder != null) {
                    lastViewHolder.selectorView.setSelected(false);
                }

                ViewHolder firstViewHolder = adapter.getFirstHolder();
                if (firstViewHolder != null) {
                    firstViewHolder.selectorView.setSelected(true);
                }

                // Reset the watermark. (Click the selected one again.)
                listener.onWatermarkReset();

                // The row-0 holder becomes the remembered selection, or null if row 0 was never
                // bound.
                adapter.setSelectedHolder(firstViewHolder);
            } else {
                // Click a new watermark.
                ViewHolder currentViewHolder = (ViewHolder) view.getTag();
                adapter.setSelectedPosition(position);

                if (currentViewHolder != null) {
                    currentViewHolder.selectorView.setSelected(true);
                }

                if (lastViewHolder != null) {
                    lastViewHolder.selectorView.setSelected(false);
                }

                // Keeps an out-of-range position from reaching watermarks.get; the selection and
                // highlight are still updated.
                if (position < watermarks.size()) {
                    listener.onWatermarkSelected(watermarks.get(position).getWatermarkId(), position);
                }

                adapter.setSelectedHolder(currentViewHolder);
            }

            // Sent after either branch, following the reset or select callback.
            listener.onSelectionChanged();
        }
    };

}
