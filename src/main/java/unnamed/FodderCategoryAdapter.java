/*
 * Shows one category of fodder items as RecyclerView cells, with leading placeholder cells, and
 * keeps track of one selected cell. Position 0 is always a placeholder with id -1. In category 0,
 * position 1 is an extra placeholder with id -2. The remaining positions map onto items after that
 * offset. A shared click listener finds the holder through a keyed view tag and asks
 * OnFodderSelectListener whether to select it; it then moves the selection mask. selectedId
 * survives rebinds, while selectedHolder tracks which holder currently shows the mask. setCategory
 * and setSelectedId both trigger a full rebind.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.android.babylon.R;

import java.util.ArrayList;
import java.util.List;

public class FodderCategoryAdapter extends RecyclerView.Adapter {
    private List<FodderItem> items = new ArrayList<FodderItem>();
    /**
     * -1 means the first placeholder cell is selected, because bindHolder marks position 0
     * selected when selectedId equals -1.
     */
    private int selectedId = -1;
    /**
     * -1 until setCategory is called; 0 adds the extra -2 placeholder cell and changes the item
     * offset.
     */
    private int categoryId = -1;
    private LayoutInflater inflater;
    /**
     * The holder whose mask is visible, kept so the mask can be hidden when the selection moves.
     */
    private FodderViewHolder selectedHolder;
    private OnFodderSelectListener listener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The holder is stored under the layout id key, separately from the plain tag, which
            // bindHolder sets to the cell's id.
            FodderViewHolder holder = (FodderViewHolder) v.getTag(R.layout.k6);

            // Tapping the -2 placeholder only notifies the listener; selectedId and the mask are
            // left unchanged.
            if (holder.fodderId == -2) {
                if (listener != null) {
                    listener.onClearSelection();
                }
            } else {
                // Both checks are needed because holders are recycled: a holder that once showed
                // the selection may now be bound to a different id.
                if (selectedHolder != holder || holder.fodderId != selectedId) {
                    boolean select = false;
                    if (listener != null) {
                        // With no listener, select stays false, so nothing is selected.
                        select = listener.shouldSelect(holder.model);
                    }
                    if (select) {
                        if (selectedHolder != null) {
                            selectedHolder.setSelected(false);
                        }
                        holder.setSelected(true);
                        selectedId = holder.fodderId;
                        selectedHolder = holder;
                    }
                    // The tapped cell's icons are redrawn from its model's current status whether
                    // or not the selection was accepted.
                    holder.refresh();
                }
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((FodderViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createHolder(group, i);
    }

    public FodderCategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public FodderViewHolder createHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.k6, null);
        v.setOnClickListener(clickListener);
        return new FodderViewHolder(v);
    }


    public void bindHolder(FodderViewHolder holder, int i) {
        boolean isSelected = false;
        holder.itemView.setTag(R.layout.k6, holder);

        // Example: with categoryId 0 and 3 items, positions 0 and 1 are the -1 and -2 placeholders
        // and positions 2 to 4 map to items 0 to 2. In any other category, positions 1 to 3 map to
        // items 0 to 2.
        if (i == 0) {
            isSelected = selectedId == -1;
            holder.bindPlaceholder(-1);
            holder.itemView.setTag(-1);
        } else {
            boolean isMyCat = categoryId == 0;
            if (i == 1 && isMyCat) {
                isSelected = false;
                holder.bindPlaceholder(-2);
                holder.itemView.setTag(-2);
            } else {
                int offset = isMyCat ? 2 : 1;
                // Out-of-range positions return early, so the holder keeps its previous content
                // and mask.
                if (items.size() <= i - offset) {
                    return;
                }
                FodderItem model = items.get(i - offset);
                isSelected = selectedId == model.getFodderId();
                holder.bind(model);
                holder.itemView.setTag(model.getFodderId());
            }
        }
        // Hiding the old holder's mask first keeps at most one mask visible when a recycled holder
        // is bound to the selected id.
        if (isSelected) {
            if (selectedHolder != null) {
                selectedHolder.setSelected(false);
            }
            selectedHolder = holder;
        }
        holder.setSelected(isSelected);
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        if (categoryId == 0) {
            // Category 0 with no items still shows the -1 placeholder (count 1); otherwise it
            // shows 2 placeholders plus the items. Other categories show nothing when empty, else
            // 1 placeholder plus the items (3 items give 4).
            return size == 0 ? 1 : size + 2;
        }
        return size == 0 ? 0 : size + 1;
    }

    public void setCategory(int category, List<FodderItem> data) {
        categoryId = category;
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws the cell under the given view from its current model; views without a holder tag are
     * ignored.
     */
    public void refreshSelection(View v) {
        if (v == null)
            return;
        Object tag = v.getTag(R.layout.k6);
        if (tag != null && tag instanceof FodderViewHolder) {
            FodderViewHolder holder = (FodderViewHolder) tag;
            holder.refresh();
        }
    }

    /**
     * The full rebind lets bindHolder recompute which cell shows the mask; passing -1 selects the
     * first placeholder.
     */
    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }


    public void setListener(OnFodderSelectListener listener) {
        this.listener = listener;
    }

    public static class FodderViewHolder extends RecyclerView.ViewHolder {
        FodderItem model;
        ImageView icon;
        ImageView badge;
        ImageView statusIcon;
        View selectedMask;
        ProgressBar progress;

        /**
         * The item's id, or -1 or -2 for the placeholders; the click listener compares it with
         * selectedId.
         */
        int fodderId;

        public FodderViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.a9o);
            badge = (ImageView) itemView.findViewById(R.id.a9p);
            statusIcon = (ImageView) itemView.findViewById(R.id.a9q);
            selectedMask = itemView.findViewById(R.id.a9r);
            progress = (ProgressBar) itemView.findViewById(R.id.ack);
        }

        void setSelected(boolean selected) {
            selectedMask.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        /**
         * A null model takes the placeholder branch, where the icon depends on the -1 or -2 id and
         * every indicator is hidden. For real items, status 0 and 3 each show their own status
         * icon, status 2 shows the progress bar, and any other status shows neither.
         */
        void refresh() {
            if (model == null) {
                // set the state of placeholder item.
                if (fodderId == -1) {
                    icon.setImageResource(R.drawable.od);
                } else if (fodderId == -2) {
                    icon.setImageResource(R.drawable.oa);
                }
                badge.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            } else {
                int status = model.getStatus();
                if (status == 0) {
                    statusIcon.setImageResource(R.drawable.ob);
                    statusIcon.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                } else if (status == 3) {
                    statusIcon.setImageResource(R.drawable.oe);
                    statusIcon.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                } else if (status == 2) {
                    statusIcon.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                } else {
                    statusIcon.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                }
                // The badge is visible only when the music flag is set.
                badge.setVisibility(model.getMusicFlag() ? View.VISIBLE : View.GONE);
                ImageLoader.getInstance(icon.getContext()).displayImage(model.getIconUrl(), icon, ImageLoaderManager.getImageOptions().fodderIconOptions);
            }
        }

        void bind(FodderItem model) {
            this.model = model;
            this.fodderId = model.getFodderId();
            refresh();
        }

        /**
         * Clearing the model makes refresh take the placeholder branch; for an id other than -1 or
         * -2 the icon image is left as it was.
         */
        void bindPlaceholder(int id) {
            this.model = null;
            fodderId = id;
            refresh();
        }
    }

    public interface OnFodderSelectListener {
        // return false if selection is refused.
        boolean shouldSelect(FodderItem model);

        void onClearSelection();
    }

}
